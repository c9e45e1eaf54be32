/*
 * Concrete GameServicesBridge whose attach override just calls the inherited registration.
 */
package app.platform;

import com.privera.android.horque.HorqueSKUActivity;

public class GameServicesSkuBridge extends GameServicesBridge
{
	@Override
	public void attach(HorqueSKUActivity activity)
	{
		super.attach(activity);
	}
}
