/*
 * Connects the Tapjoy SDK in OnCreate with a dev or production key. When the connection succeeds,
 * it creates one video placement for each configured name, plus an offer-wall placement. handle()
 * turns native commands into these actions: setting the user id, opening the offer wall, caching
 * and checking video ads, showing a video, and adding user tags. Caching needs the user id to be
 * set and the SDK to be connected. mPlacementsBeingQueried tracks requests still in progress, and
 * the request callbacks clear them. Show commands schedule a matching "_FINISHED" message 500 ms
 * later, and handle() then passes it on to native code.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;
import android.util.Log;

import com.privera.android.horque.HorqueActivity;
import app.config.GameConfig;
import app.config.BundleHandler;
import com.privera.android.horque.NativeBindings;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyConnectFlag;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

@SuppressWarnings("ALL")
public class AndroidTapjoyImpl implements BundleHandler, TJConnectListener, TJPlacementListener, TJVideoListener
{
	private HorqueActivity mActivity = null;
	/**
	 * Set only by SET_TAPJOY_USERID. Until then CanCacheVideoAd refuses every request.
	 */
	private boolean mUserIDSet = false;
	private String mSdkKey = "";
	/**
	 * The same name list is used to create placements in onConnectSuccess and to loop in
	 * TAPJOY_CACHE_ALL_VIDEOS.
	 */
	private String[] videoPlacementNames = GameConfig.HORQUE_TAPJOY_VIDEO_TYPES;
	/**
	 * Empty until onConnectSuccess. Before that, lookups return null, so availability is false and
	 * ShowVideoAd only logs.
	 */
	private final HashMap<String, TJPlacement> mVideoPlacements = new HashMap<String, TJPlacement>();
	/**
	 * Names of placements with a requestContent still in progress. While a name is here, it blocks
	 * a second request for the same placement.
	 */
	private final Vector<String> mPlacementsBeingQueried = new Vector<String>();
	/**
	 * Null until the connection succeeds, and ShowOfferWall does nothing while it is null.
	 */
	private TJPlacement mOfferWallPlacement = null;

	public void OnCreate(HorqueActivity activity, Bundle savedInstanceState)
	{
		mActivity = activity;

		mActivity.registerHandler(this);

		boolean isProduction = !NativeBindings.IsDevServer();

		if (isProduction)
		{
			mSdkKey = GameConfig.HORQUE_TAPJOY_SDK_KEY_PROD;
		}
		else
		{
			mSdkKey = GameConfig.HORQUE_TAPJOY_SDK_KEY_DEV;
		}

		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		connectFlags.putAll(TapjoyConnectFlag.CONNECT_FLAG_DEFAULTS);
		if (GameConfig.HORQUE_SKU == "amazon")
		{
			connectFlags.put("TJC_OPTION_DISABLE_ADVERTISING_ID_CHECK", "true");
		}

		// Extra SDK logging is turned on only off production.
		if (!isProduction) connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");

		// Passing this as the connect listener is what causes onConnectSuccess to build the
		// placements.
		Tapjoy.connect(mActivity, mSdkKey, connectFlags, this);

		Tapjoy.setVideoListener(this);
	}

	public void OnDestroy()
	{
		mActivity.unregisterHandler(this);
	}

	public void OnPause()
	{
	}

	public void OnStart()
	{
		Tapjoy.onActivityStart(mActivity);
	}

	public void OnStop()
	{
		Tapjoy.onActivityStop(mActivity);
	}

	public void OnResume()
	{
	}

	/**
	 * This only requests content. The wall is actually shown in onContentReady, once the content
	 * has arrived.
	 */
	public void ShowOfferWall()
	{
		if (mOfferWallPlacement != null)
		{
			mOfferWallPlacement.requestContent();
		}
	}

	@Override
	public boolean handle(Bundle data)
	{
		boolean consumed = false;
		String what = data.getString("what");

		if (what == null)
		{
			consumed = false;
		}
		else if (what.equals("SET_TAPJOY_USERID"))
		{
			String userId = data.getString("arg0");

			Tapjoy.setUserID(userId);
			mUserIDSet = true;

			consumed = true;
		}
		else if (what.equals("SHOW_TAPJOY_OFFERWALL"))
		{
			this.ShowOfferWall();

			// report the offerwall as finished after a short delay
			HorqueActivity.sendMessageDelayed("SHOW_TAPJOY_OFFERWALL_FINISHED", 500); // wait .5s

			consumed = true;
		}
		else if (GameConfig.HORQUE_TAPJOY_ACTION == 1 && what.equals("SHOW_TAPJOY_ACTION_COMPLETE"))
		{
			String engagementId = data.getString("arg0");
			Tapjoy.actionComplete(engagementId);

			consumed = true;
		}
		else if (what.equals("SHOW_TAPJOY_OFFERWALL_FINISHED"))
		{
			NativeBindings.SendNativeMessage("SHOW_TAPJOY_OFFERWALL_FINISHED");
			consumed = true;
		}
		else if (what.equals("TAPJOY_CACHE_VIDEO"))
		{
			String placementId = data.getString("arg0");
			// The posted result says whether a request was started, not whether a video is ready.
			boolean ok = CacheVideoAd(placementId);
			NativeBindings.PostNativeResult(ok);

			consumed = true;
		}
		else if (what.equals("TAPJOY_CACHE_ALL_VIDEOS"))
		{
			// Each per-placement result is ignored. Placements that are already ready or in
			// progress are skipped by CanCacheVideoAd.
			for (int i = 0; i < videoPlacementNames.length; ++i)
			{
				CacheVideoAd(videoPlacementNames[i]);
			}

			consumed = true;
		}
		else if (what.equals("IS_TAPJOY_VIDEO_AD_AVAILABLE"))
		{
			String placementId = data.getString("arg0");
			// An unknown id or a placement not yet created posts false.
			TJPlacement placement = mVideoPlacements.get(placementId);

			boolean videoAvailable = false;
			if (placement != null)
			{
				videoAvailable = placement.isContentReady();
			}

			NativeBindings.PostNativeResult(videoAvailable);
			consumed = true;
		}
		else if (what.equals("SHOW_TAPJOY_VIDEO_AD"))
		{
			String placementId = data.getString("arg0");
			this.ShowVideoAd(placementId);

			// report the video ad as finished after a short delay
			HorqueActivity.sendMessageDelayed("SHOW_TAPJOY_VIDEO_AD_FINISHED", 500); // wait .5s

			consumed = true;
		}
		else if (what.equals("SHOW_TAPJOY_VIDEO_AD_FINISHED"))
		{
			NativeBindings.SendNativeMessage("SHOW_TAPJOY_VIDEO_AD_FINISHED");
			consumed = true;
		}
		else if (what.equals("TAPJOY_ADD_TAG"))
		{
			String tag = data.getString("arg0");
			Tapjoy.addUserTag(tag);

			consumed = true;
		}

		return consumed;
	}

	// connect success/fail callbacks
	@Override
	public void onConnectSuccess()
	{
		// The size check stops a repeated connection success from replacing placements that
		// already exist.
		if (mVideoPlacements.size() == 0)
		{
			for (int i = 0; i < videoPlacementNames.length; ++i)
			{
				TJPlacement placement = new TJPlacement(mActivity, videoPlacementNames[i], this);
				mVideoPlacements.put(videoPlacementNames[i], placement);
			}
		}

		if (mOfferWallPlacement == null)
		{
			mOfferWallPlacement = new TJPlacement(mActivity, "OfferWall", this);
		}
	}

	@Override
	public void onConnectFailure()
	{
		// nop
	}

	// placement callbacks
	@Override
	public void onContentDismiss(final TJPlacement placement)
	{
		// Only video placements are re-cached after dismissal. The offer-wall placement is
		// requested again only through ShowOfferWall.
		if ((placement != null) && (mVideoPlacements.containsKey(placement.getName())))
		{
			// request new content for the dismissed video placement
			CacheVideoAd(placement.getName());
		}
	}

	@Override
	public void onContentReady(final TJPlacement placement)
	{
		// Compares object identity, so only the offer-wall placement is shown at once. Video
		// placements stay ready until ShowVideoAd is called.
		if (placement == mOfferWallPlacement)
		{
			placement.showContent();
			HorqueActivity.sendMessageDelayed("SHOW_TAPJOY_OFFERWALL_FINISHED", 500); // wait .5s
		}
	}

	@Override
	public void onContentShow(TJPlacement placement)
	{
		// nop
	}

	@Override
	public void onRequestSuccess(TJPlacement placement)
	{
		// Removing the name lets CacheVideoAd request this placement again. onRequestFailure does
		// the same, so a failed request can be retried.
		if (mPlacementsBeingQueried.contains(placement.getName()))
		{
			mPlacementsBeingQueried.remove(placement.getName());
		}
	}

	@Override
	public void onRequestFailure(TJPlacement placement, TJError error)
	{
		if (mPlacementsBeingQueried.contains(placement.getName()))
		{
			mPlacementsBeingQueried.remove(placement.getName());
		}
	}

	@Override
	public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId)
	{
		// nop
	}

	@Override
	public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity)
	{
		// nop
	}

	// video callbacks
	@Override
	public void onVideoComplete()
	{
		NativeBindings.SendNativeMessage("TAPJOY_VIDEO_END");
	}

	@Override
	public void onVideoError(int errorCode)
	{
	}

	@Override
	public void onVideoStart()
	{
		// nop
	}

	/**
	 * Checks run in this order: user id set, SDK connected, no request in progress, placement
	 * exists, content not already ready. For example, a placement whose content is ready returns
	 * false, so no second request is made.
	 */
	public boolean CanCacheVideoAd(String placementId)
	{
		boolean blCanCache = false;

		if (mUserIDSet == false)
		{
			Log.e("Horque-Tapjoy", "AndroidTapjoy::CacheVideoAd -- attempting to cache ad before user id set");
		}
		else if (!Tapjoy.isConnected())
		{
			Log.d("Horque-Tapjoy", "Tapjoy SDK must finish connecting before requesting content.");
		}
		else if (!mPlacementsBeingQueried.contains(placementId))
		{
			TJPlacement placement = mVideoPlacements.get(placementId);
			if (placement == null)
			{
				Log.d("Horque-Tapjoy", "CanCacheVideoAd: null placement: " + placementId);
			}
			else
			{
				blCanCache = !placement.isContentReady();
			}
		}

		return blCanCache;
	}

	public boolean CacheVideoAd(String placementId)
	{
		boolean ok = CanCacheVideoAd(placementId);

		if (!ok)
		{
			// nop
		}
		else
		{
			// Not null here, because CanCacheVideoAd returns true only for a placement it found in
			// the map.
			TJPlacement placement = mVideoPlacements.get(placementId);

			placement.requestContent();

			// Marked as in progress after the request is issued. onRequestSuccess or
			// onRequestFailure removes the mark.
			mPlacementsBeingQueried.add(placementId);
		}

		return ok;
	}

	/**
	 * Shows content only when the placement exists and is ready. Otherwise it just logs, and
	 * handle() still schedules SHOW_TAPJOY_VIDEO_AD_FINISHED.
	 */
	public void ShowVideoAd(final String placementName)
	{
		final TJPlacement placement = mVideoPlacements.get(placementName);
		if (placement == null)
		{
			Log.d("Horque-Tapjoy", "AndroidTapjoy::ShowVideoAd -- placement is null: " + placementName);
		}
		else if (!placement.isContentReady())
		{
			Log.d("Horque-Tapjoy", "AndroidTapjoy::ShowVideoAd -- video ad not available");
		}
		else
		{
			placement.showContent();
		}
	}
}
