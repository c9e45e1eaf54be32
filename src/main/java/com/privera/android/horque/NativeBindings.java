/*
 * Bridge between Java and the native engine. The upper half holds static methods the native side
 * calls: getters for device and app values kept in public static fields that other code fills in,
 * and live queries of time zone, memory, audio routing and Wi-Fi. It also has hashing and ID
 * helpers, plus two calls that forward HTTP requests and messages to HorqueActivity. The lower
 * half declares native methods Java invokes for lifecycle events, HTTP progress, dialog results
 * and game-services callbacks. GetDeepLinkString returns and then empties whatever deepLinkBuffer
 * holds.
 */
package com.privera.android.horque;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.Surface;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeBindings {
	//--------------------------------------------------------------------------------
	// Native calls java
	//--------------------------------------------------------------------------------
	public static StringBuffer deepLinkBuffer = new StringBuffer();
	public static String GetDeepLinkString()
	{
		// return the buffer contents, then clear it
		String result = deepLinkBuffer.toString();
		// StringBuffer.delete clamps an end past the length, so length()+1 still clears
		// everything; an empty buffer yields "" and stays empty.
		deepLinkBuffer.delete(0, deepLinkBuffer.length()+1);
		return result;
	}
	
	/**
	 * Passes every argument unchanged to HorqueActivity.sendHttpRequest, including the native-side
	 * callback handle of type long.
	 */
	public static void HTTPSendJSONRequest(long callback, String url, String method, String body, byte[] request, Integer[] reqTimeoutCheckpoints, String[] reqHeadersKeys, String[] reqHeadersValues)
	{
		HorqueActivity.sendHttpRequest(callback, url, method, body, request, reqTimeoutCheckpoints, reqHeadersKeys, reqHeadersValues);	
	}
	
	/**
	 * Uses 0L as postMessage's callback argument, whereas HTTP requests carry one supplied by the
	 * caller.
	 */
	public static void SendJavaMessage(String message, Object[] args)
	{
		HorqueActivity.postMessage(message, 0L, args);
	}
	
	/**
	 * Assigned outside this class; each reads as null, or 0 for the numeric fields, until set, and
	 * the getters below return whatever is held at call time.
	 */
	public static String externalCacheDir;
	public static String appVersion;
	public static String externalDir;
	public static String internalDir;
	public static String language;
	public static String deviceId;
	public static String deviceMac;
	public static String deviceSerial;
	public static String androidId;
	public static String imei;
	public static String fcmRegId;
    public static int displayWidth;
    public static int displayHeight;
    public static float dpiWidth;
    public static float dpiHeight;
    public static String installerPackageName;

    public static String GetDeviceId()
	{
		return deviceId;
	}
    
    public static String GetDeviceMAC()
    {
    	return deviceMac;
    }
    
    public static String GetDeviceSerial()
    {
    	return deviceSerial;
    }
    
    public static String GetAndroidID()
	{
		return androidId;
	}
    
    public static String GetIMEI()
    {
    	return imei;
    }
    
    /**
     * Autoboxes the int field; these getters return Integer, Float, Long or Boolean objects rather
     * than primitives.
     */
    public static Integer GetDisplayWidth()
    {
    	return displayWidth;
    }
    
    public static Integer GetDisplayHeight()
    {
    	return displayHeight;
    }
    
    public static Float GetDpiWidth()
    {
    	return dpiWidth;
    }
    
    public static Float GetDpiHeight()
    {
    	return dpiHeight;
    }
    
    /**
     * Read from android.os.Build on each call rather than from a cached field, as is
     * GetDeviceType.
     */
    public static String GetOS() 
    {
    	return Build.VERSION.RELEASE;
    }
    
    public static String GetDeviceType() 
    {
    	return Build.MODEL; 
    }
    
    public static String GetAppVersion() {
		return appVersion;
	}

     
    public static String GetExternalCacheDir()
    {
    	return externalCacheDir;
    }
  
	public static String GetExternalDir()
	{   
		return externalDir;
	}
	
	public static String GetInternalDir()
	{
		return internalDir;
	}
	
	public static String GetInstallerPackageName() {
		return installerPackageName;
	}
	
	public static String GetLanguage() {
		return language;
	}
	
	public static String GetFcmRegId() {
		
		return fcmRegId;
	}
	
	/**
	 * Synchronized on the class, as is GetTimeZoneAbbreviation, so the two never run at once; both
	 * return "" when no default zone is returned.
	 */
	public static synchronized String GetTimeZoneName() 
	{
		TimeZone tz = TimeZone.getDefault();
		if (tz != null)
			return tz.getID();
		else
			return "";
	}
	
	public static synchronized String GetTimeZoneAbbreviation() 
	{
		TimeZone tz = TimeZone.getDefault();
		// The short name depends on whether daylight time is in effect at this moment, so one zone
		// can return two different abbreviations over the year.
		if (tz != null)
			return tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT);
		else
			return "";
	}
	
	/**
	 * The memory queries delegate to the live activity and return 0, or false for
	 * IsAvailableMemoryLow, when getInstance returns null.
	 */
	public static Long GetAllocatedMemory() {
		HorqueActivity instance = HorqueActivity.getInstance();
		if(instance!=null){
			return instance.getUsedMemory();
		}
		return 0L;
	}

	public static Long GetAvailableMemory() {
		HorqueActivity instance = HorqueActivity.getInstance();
		if(instance!=null){
			return instance.getAvailableMemory();
		}
		return 0L;
	}

	public static Boolean IsAvailableMemoryLow() {
		HorqueActivity instance = HorqueActivity.getInstance();
		if(instance!=null){
			return instance.isLowMemory();
		}
		return false;
	}

	
	/**
	 * True when audio is routed to Bluetooth A2DP or SCO; this method and IsConnectedToWifi
	 * dereference HorqueActivity.getInstance() without a check, so they need a live activity.
	 */
	public static Boolean ShouldChangeAudioOutputMode() {
		AudioManager audioManager = (AudioManager) HorqueActivity.getInstance().getSystemService(Context.AUDIO_SERVICE);
		return audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn();
	}
	
	public static Boolean IsConnectedToWifi()
	{
		ConnectivityManager connManager = (ConnectivityManager) HorqueActivity.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		// Needs an active network that is connected and of Wi-Fi type; no network, one still
		// connecting, or mobile data all give false.
		return activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
	}
	
	public static Boolean IsTablet() {
		HorqueActivity instance = HorqueActivity.getInstance();
		if(instance!=null){
			return instance.isLargeScreen();
		}
		return false;
	}
	
	/**
	 * Always returns an empty string.
	 */
	public static String GetUserName() {
		return "";
	}
	
	public static String GetUUID()
	{
		// Generates a new random UUID on each call, so repeated calls give different values and
		// nothing is stored.
		return UUID.randomUUID().toString();
	}
	
	public static String GetMD5(String valueToEncode) 
	{
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
		    md.update(valueToEncode.getBytes(StandardCharsets.UTF_8));
		    // BigInteger drops leading zeros, so %032x pads back to 32 hex digits; a digest
		    // starting with 0x0a would otherwise print only 31. Signum 1 keeps the value
		    // non-negative.
		    return String.format("%032x", new BigInteger(1, md.digest()));
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		
		// Reached only when MD5 is unavailable. A null input throws NullPointerException from
		// getBytes, which the catch does not handle.
		return "";
	}
	//--------------------------------------------------------------------------------
	// Java calls native
	//--------------------------------------------------------------------------------
	public static native void OnPreCreate();
	/**
	 * These are implemented in the loaded native library; calling one before that library is
	 * loaded throws UnsatisfiedLinkError.
	 */
	public static native void OnCreate(final Activity activity);
	public static native void OnStart();
	public static native void OnResume();
	public static native void HTTPPostComplete(long callback, boolean result, int responseCode);
	public static native boolean HTTPPostData(long callback, byte[] byteArray, int readNum);
	public static native void OnPause();
	public static native void OnStop();
	public static native void OnDestroy();
	public static native void OnRestart();
	public static native boolean IsDevServer();
	public static native boolean IsFinalBuild();
	public static native boolean IsConsumable(String sku);
	/**
	 * Takes any boxed value; the dialog listeners pass Integer 1 or 0.
	 */
	public static native void PostNativeResult(Object obj);
	/**
	 * A varargs call, so messages go with or without a payload, as with KEYBOARD_CANCELED (none)
	 * and KEYBOARD_COMPLETED (the typed text).
	 */
	public static native void SendNativeMessage(String message, Object... args);
	public static native void GoogleGameServicesPic(long callback, String player, String url, String pngpath);
	public static native void GoogleGameServicesFriendsList(long callback, String gaid, String url, String[] usernames, String[] userids, String[] profileURLs);
	public static native void GoogleGameServicesSignedIn(String userid, String username);
	public static native void GoogleGameServicesSignedOut();
	public static native String At(int index);
	
	public static native void OnSurfaceChanged(Surface surface, int width, int height);
	
	public static native void SetAssetManager(AssetManager mgr);
	public static AtomicBoolean initialized = new AtomicBoolean(false);
}
