/*
 * Narrows attach to the SKU activity type and hands it straight to the parent's attach.
 */
package app.analytics;

import com.privera.android.horque.HorqueSKUActivity;

public class SkuBridge extends GameServicesBridge
{
    @Override
    public void attach(HorqueSKUActivity activity)
    {
        super.attach(activity);
    }
}
