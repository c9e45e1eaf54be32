/*
 * Serves Firebase Remote Config values to native code by key. initialize registers the handler,
 * applies the fetch settings, and only after that step finishes starts fetchAndActivate. A
 * successful fetch stores a snapshot of all values, and every typed lookup reads from that
 * snapshot. Before the first successful fetch, or when a key is absent, a lookup returns the
 * default from the bundle's "arg1".
 */
package app.platform;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;

import java.util.Map;

import app.config.BundleHandler;

public class RemoteConfigBridge implements BundleHandler
{
	private HorqueActivity activity = null;

	private FirebaseRemoteConfig remoteConfig = null;
	/**
	 * Null until the first successful fetch, then replaced as a whole by a new getAll snapshot.
	 */
	private Map<String, FirebaseRemoteConfigValue> cachedValues = null;

	private boolean getBooleanValue(Bundle bundle)
	{

		// A missing key becomes "", and a missing default becomes false. Each typed getter follows
		// this pattern.
		String argKey = bundle.getString("arg0", "");
		boolean defaultValue = bundle.getBoolean("arg1", false);
		if (cachedValues != null)
		{
			FirebaseRemoteConfigValue value = cachedValues.get(argKey);
			if (value != null)
			{
				return value.asBoolean();
			}
		}
		return defaultValue;
	}

	private double getDoubleValue(Bundle bundle)
	{

		String argKey = bundle.getString("arg0", "");
		// For example, REMOTE_CONFIG_GET_FLOAT for an absent key with arg1 2.5 returns 2.5.
		double defaultValue = bundle.getDouble("arg1", 0);
		if (cachedValues != null)
		{
			FirebaseRemoteConfigValue value = cachedValues.get(argKey);
			if (value != null)
			{
				return value.asDouble();
			}
		}
		return defaultValue;
	}

	private long getLongValue(Bundle bundle)
	{

		String argKey = bundle.getString("arg0", "");
		long defaultValue = bundle.getLong("arg1", 0);
		if (cachedValues != null)
		{
			FirebaseRemoteConfigValue value = cachedValues.get(argKey);
			if (value != null)
			{
				return value.asLong();
			}
		}
		return defaultValue;
	}

	private String getStringValue(Bundle bundle)
	{


		String argKey = bundle.getString("arg0", "");
		String defaultValue = bundle.getString("arg1", "");
		if (cachedValues != null)
		{
			FirebaseRemoteConfigValue value = cachedValues.get(argKey);
			if (value != null)
			{
				return value.asString();
			}
		}
		return defaultValue;
	}

	private void onFetchComplete(Task<Boolean> task)
	{
		if (!task.isSuccessful())
		{
			Log.e("HH_REMOTE_CONFIG", "Failed to fetch remote config", task.getException());
		} else
		{
			Log.d("HH_REMOTE_CONFIG", "Fetched and activated remote config");
			// The snapshot is taken only here, so values activated after this point are not seen
			// by lookups.
			cachedValues = remoteConfig.getAll();
		}
	}

	/**
	 * The settings task is ignored: the fetch starts once it completes, whether or not it
	 * succeeded.
	 */
	private void fetchAndActivate(Task<Void> task)
	{
		// The listener is registered with the activity, which scopes it to that activity's
		// lifecycle. A completion after the activity stops is not delivered, and the cache stays
		// as it was.
		remoteConfig.fetchAndActivate().addOnCompleteListener(activity, t -> {
			onFetchComplete(t);
		});
	}

	@Override
	public boolean handle(Bundle bundle)
	{
		String what = bundle.getString("what");
		if (what == null)
		{
			return false;
		}

		switch (what)
		{
		case "REMOTE_CONFIG_GET_STRING":
			// Floats are answered as double and ints as long, matching the typed getters.
			NativeBindings.PostNativeResult(getStringValue(bundle));
			return true;
		case "REMOTE_CONFIG_GET_FLOAT":
			NativeBindings.PostNativeResult(getDoubleValue(bundle));
			return true;
		case "REMOTE_CONFIG_GET_INT":
			NativeBindings.PostNativeResult(getLongValue(bundle));
			return true;
		case "REMOTE_CONFIG_GET_BOOL":
			NativeBindings.PostNativeResult(getBooleanValue(bundle));
			return true;

		}

		return false;
	}

	public void initialize(HorqueActivity activity)
	{
		this.activity = activity;
		this.activity.registerHandler(this);

		remoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
		if (NativeBindings.IsDevServer())
		{
			// On the dev server, the minimum fetch interval of 0 lets every fetch reach the
			// server; otherwise the Firebase default interval applies.
			builder.setMinimumFetchIntervalInSeconds(0);
		}

		remoteConfig.setConfigSettingsAsync(builder.build()).addOnCompleteListener(this.activity, t -> {
			fetchAndActivate(t);
		});
	}

	public void unregister()
	{
		// Removes only the handler registration, so an ongoing fetch can still fill the cache.
		activity.unregisterHandler(this);
	}
}
