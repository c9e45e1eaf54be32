/*
 * Connects the game's native layer to the Swrve SDK. handle() reads the "what" command from each
 * bundle and routes it to SDK start-up, the ad-availability check or showing an ad. The lifecycle
 * methods pass calls on to the SDK only after InitSDK has fully run, which mSDKReady records.
 * IsAdAvailable stores the SDK message for an ad zone in mSwrveMessageMap. ShowAd uses up that
 * stored entry, so an availability check must come before each show of a zone.
 */
package com.privera.android.horque.thirdparty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.privera.android.horque.HorqueActivity;
import app.config.GameConfig;
import app.config.BundleHandler;
import com.privera.android.horque.NativeBindings;
import com.swrve.sdk.SwrveSDK;
import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;
import com.swrve.sdk.messaging.SwrveMessage;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ALL")
public class AndroidSwrveImpl implements BundleHandler
{
	private HorqueActivity mActivity = null;
	/**
	 * Set true only at the end of a complete InitSDK run. It guards the lifecycle calls, makes
	 * later InitSDK calls do nothing, and is reset in OnDestroy so the SDK can be started again.
	 */
	private boolean mSDKReady = false;
	protected int previousOrientation;
	/**
	 * Keys are lowercased event names from buildEventName. IsAdAvailable fills this map and ShowAd
	 * removes entries from it.
	 */
	private Map<String, SwrveMessage> mSwrveMessageMap = new HashMap<>();

	public void OnCreate(HorqueActivity activity, Bundle savedInstanceState)
	{
		mActivity = activity;
		// Registering is what makes handle() receive the activity's bundles.
		mActivity.registerHandler(this);
	}

	public void OnDestroy()
	{
		mActivity.unregisterHandler(this);

		if (mSDKReady)
		{
			SwrveSDK.onDestroy(mActivity);
			mSDKReady = false;
		}
	}

	public void OnLowMemory()
	{
		if (mSDKReady) SwrveSDK.onLowMemory();
	}

	public void OnPause()
	{
		if (mSDKReady) SwrveSDK.onPause();
	}

	public void OnResume()
	{
		if (mSDKReady) SwrveSDK.onResume(mActivity);
	}

	public void OnNewIntent(Intent intent)
	{
		if (mSDKReady) AndroidSwrveGcmIntentService.forwardIntent(intent);
	}

	public void InitSDK(final String userId)
	{
		// The config is built on every call but only used on the first run.
		SwrveConfig swrveConfig = new SwrveConfig();

		if (!mSDKReady)
		{
			// Long.MAX_VALUE as the new-session interval means a timeout in effect never starts a
			// new session.
			swrveConfig.setNewSessionInterval(Long.MAX_VALUE);
			swrveConfig.setTalkEnabled(true);

			AndroidSwrveGcmIntentService.setConfig(swrveConfig);

			String swrveGameIDString;
			String swrveAPIKey;
			// The dev server gets the sandbox app id and key; every other case gets the production
			// pair.
			if (NativeBindings.IsDevServer())
			{
				swrveGameIDString = GameConfig.HORQUE_SWRVE_APPID_SANDBOX;
				swrveAPIKey = GameConfig.HORQUE_SWRVE_API_KEY_SANDBOX;
			}
			else
			{
				swrveGameIDString = GameConfig.HORQUE_SWRVE_APPID_PROD;
				swrveAPIKey = GameConfig.HORQUE_SWRVE_API_KEY_PROD;
			}

			// A non-numeric id throws NumberFormatException outside the try. InitSDK then exits
			// with mSDKReady still false.
			int swrveGameID = Integer.parseInt(swrveGameIDString);	
			swrveConfig.setUserId(userId);	
			try
			{
				// Create Swrve instance
				SwrveSDK.createInstance(mActivity, swrveGameID, swrveAPIKey, swrveConfig);
			}
			catch (IllegalArgumentException exp)
			{
				Log.e(">>>SWRVE INIT", "Could not initialize the Swrve SDK!", exp);
			}

			SwrveSDK.onCreate(mActivity);
			// On a custom button, native code first gets SWRVE_AD_DISMISSED and then
			// SWRVE_CUSTOM_ACTION with the action string, in that order.
			SwrveSDK.setCustomButtonListener(new ISwrveCustomButtonListener()
			{
				@Override
				public void onAction(String action)
				{
					Log.d("Horque", "<<< SWRVE >>> onAction ");
					NativeBindings.SendNativeMessage("SWRVE_AD_DISMISSED");
					Log.d("Horque", "<<< SWRVE >>> AndroidSwrve.CustomAction " + action);
					NativeBindings.SendNativeMessage("SWRVE_CUSTOM_ACTION", action);
				}
			});
			// Passes the activity's current intent to the intent service once the SDK is set up.
			AndroidSwrveGcmIntentService.handleActivityIntent(mActivity);

			mSDKReady = true;
		}
	}

	/**
	 * Example: adZone "Rewarded" becomes key "client.adzone.rewarded". A stored message is
	 * removed, then the event is raised and queued events are flushed. So each positive
	 * IsAdAvailable allows one show. With nothing stored, native code gets SWRVE_AD_FAIL.
	 */
	public void ShowAd(String adZone)
	{
		final String eventName = buildEventName(adZone);

		SwrveMessage message = mSwrveMessageMap.remove(eventName);
		if (message != null)
		{
			SwrveSDK.event(eventName, null);
			SwrveSDK.sendQueuedEvents();
		}
		else
		{
			NativeBindings.SendNativeMessage("SWRVE_AD_FAIL");
		}
	}

	protected void saveCurrentOrientation(Context ctx)
	{
		if (ctx != null)
		{
			try
			{
				WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
			   	Display display = wm.getDefaultDisplay();				
				previousOrientation = display.getRotation();
			}
			catch(Exception exp)
			{
				Log.e("Horque", "Could not obtain device orientation", exp);
			}
		}
	}

	/**
	 * A stored entry answers true without asking the SDK. Otherwise the SDK is asked for a message
	 * for the event, and any message found is stored for ShowAd. On a miss the event is still
	 * raised and flushed.
	 */
	public boolean IsAdAvailable(String adZone)
	{
		final String eventName = buildEventName(adZone);

		boolean adAvailable = false;
		if (mSwrveMessageMap.containsKey(eventName)) 
		{
			adAvailable = true;
		}
		else
		{
			SwrveMessage swrveMessage = SwrveSDK.getMessageForEvent(eventName);
			adAvailable = (swrveMessage != null);
			if (adAvailable)
			{
				mSwrveMessageMap.put(eventName, swrveMessage);
			}
			else
			{
				SwrveSDK.event(eventName, null);
				SwrveSDK.sendQueuedEvents();
			}
		}

		return adAvailable;
	}

	private String buildEventName(String adZone)
	{
		String result = "Client.AdZone." + adZone;
		// Lowercasing maps zones that differ only in case, such as "Rewarded" and "REWARDED", to
		// the same key.
		result = result.toLowerCase();

		return result;
	}

	@Override
	public boolean handle(Bundle data)
	{
		boolean consumed = false;
		// "what" picks the command and "arg0" carries its one argument. A missing or unknown
		// command returns false and leaves the bundle unconsumed.
		String what = data.getString("what");

		if (what!=null)
		{
			switch (what)
			{
				case "INIT_SWRVE_SDK":
				{
					String userID = data.getString("arg0");
					InitSDK(userID);
					consumed = true;
					break;
				}
				case "IS_SWRVE_AD_AVAILABLE":
				{
					String adZone = data.getString("arg0");
					boolean isAdAvailable = IsAdAvailable(adZone);
					// The yes/no answer goes to native code through PostNativeResult, not through
					// the return value, which only reports that the bundle was consumed.
					NativeBindings.PostNativeResult(isAdAvailable);
					consumed = true;
					break;
				}
				case "SHOW_SWRVE_AD":
				{
					String adZone = data.getString("arg0");
					ShowAd(adZone);
					consumed = true;
					break;
				}
			}
		}

		return consumed;
	}
}
