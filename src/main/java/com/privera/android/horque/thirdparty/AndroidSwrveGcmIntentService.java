/*
 * Routes push-notification data to native code: setConfig stores the static config, which must be
 * set and enabled before handleActivityIntent acts, and the callback handed to aa.a reports each
 * notification bundle to native code and keeps its DeepLink value.
 */
package com.privera.android.horque.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.config.GameConfig;
import com.privera.android.horque.NativeBindings;
import com.swrve.sdk.aa;
import com.swrve.sdk.config.a;
import com.swrve.sdk.gcm.b;

public class AndroidSwrveGcmIntentService extends AndroidSwrveGcmIntentServiceImpl
{
    private static a config = null;

    public static void forwardIntent(final Intent data)
    {
        aa.a(data);
    }

    public static void setConfig(final Object data)
    {
        // The cast throws if data is not an a, and a null data makes the next line throw.
        config = (a)data;
        config.a(GameConfig.swrveSenderId);
    }

    public static void handleActivityIntent(final Activity activity)
    {
        // Only handle the intent when Swrve is configured and enabled.
        if (config != null && config.b())
        {
            if (activity != null)
            {
                aa.a(new b()
                {
                    @Override
                    public void a(Bundle notification)
                    {
                        final String deepLink = notification.getString("DeepLink");
                        // A missing "_p" entry is sent as "unknown".
                        NativeBindings.SendNativeMessage("NOTE_TAPPED", "swrve", notification.getString("_p", "unknown"));

                        if (deepLink != null)
                        {
                            // Clearing before appending keeps only this notification's deep link
                            // in the shared buffer, rather than appending it to earlier ones.
                            NativeBindings.deepLinkBuffer.delete(0, NativeBindings.deepLinkBuffer.length() + 1);
                            NativeBindings.deepLinkBuffer.append(deepLink);
                        }
                    }
                });

                // Process the push data of the intent that started the activity.
                aa.a(activity.getIntent());
            }
        }
    }
}
