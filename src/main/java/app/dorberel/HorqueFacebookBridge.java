/*
 * Subclass of FacebookBridge whose initialize override only passes the activity and bundle to the
 * superclass.
 */
package app.dorberel;

import android.os.Bundle;

import com.privera.android.horque.HorqueActivity;

public class HorqueFacebookBridge extends FacebookBridge {

    @Override
    public void initialize(HorqueActivity activity, Bundle bundle) {		
		super.initialize(activity, bundle);        
    }
}
