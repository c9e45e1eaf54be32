/*
 * Attaches to the activity exactly as the parent games handler does.
 */
package app.dorberel;

import com.privera.android.horque.HorqueSKUActivity;

public class SkuGamesHandler extends GamesServicesHandler
{

    @Override
    public void attach(HorqueSKUActivity activity) {
        super.attach(activity);
    }

}
