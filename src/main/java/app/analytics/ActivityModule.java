/*
 * Extends FacebookBridge and overrides initialize only to pass the activity and saved state
 * unchanged to the superclass.
 */
package app.analytics;

import android.os.Bundle;

import com.privera.android.horque.HorqueActivity;

public class ActivityModule extends FacebookBridge {
  @Override public void initialize(HorqueActivity activity, Bundle savedInstanceState)
  {
    super.initialize(activity, savedInstanceState);
  }
}
