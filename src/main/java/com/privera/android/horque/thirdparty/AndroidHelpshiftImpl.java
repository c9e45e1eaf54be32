/*
 * Connects Helpshift customer support to native commands. The static Init installs Helpshift for
 * the application with credentials from GameConfig, logging instead of throwing if install fails.
 * OnCreate registers this object as a command handler and as Helpshift's Support delegate. handle
 * builds an options map through an ordered set of commands: INIT_CUSTOM_DATA resets it;
 * SET_CUSTOM_DATA, SET_CUSTOM_TAG and SET_CUSTOM_CONTACTUS fill it; END_CUSTOM_DATA attaches
 * metadata and tags. HELPSHIFT_SHOW_FAQ then opens the FAQ screen with whatever mConfig holds at
 * that moment. Among the delegate callbacks, only sessionEnded acts, by notifying native code.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;
import android.util.Log;

import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueApplication;
import app.config.GameConfig;
import app.config.BundleHandler;
import com.privera.android.horque.NativeBindings;
import com.privera.android.horque.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AndroidHelpshiftImpl implements BundleHandler, Support.Delegate {

    public static void Init(HorqueApplication application)
    {
        HashMap<String, Object> config = new HashMap<String, Object>();

        // Sets the icon resource Helpshift uses for its notifications.
        config.put("notificationIcon", R.drawable.notification);

        // Initialize
        Core.init(All.getInstance());

        // Start Helpshift

        try
        {
            // Core.init has already supplied the provider that install relies on, which is why it
            // comes first.
            Core.install(application,
                GameConfig.HORQUE_HELPSHIFT_API_KEY,
                GameConfig.HORQUE_HELPSHIFT_DOMAIN,
                GameConfig.HORQUE_HELPSHIFT_APP_ID,
                config);
        } catch (InstallException e)
        {
            // The exception is only logged, so Init returns normally even when the credentials are
            // rejected.
            Log.e("Horque", "invalid install credentials : ", e);
        }

    }

    private HorqueActivity mActivity = null;

    public void OnCreate(HorqueActivity activity, Bundle savedInstanceState)
    {
        mActivity = activity;
        mActivity.registerHandler(this);
        // The delegate is set per activity, so the latest OnCreate receives Helpshift callbacks;
        // OnDestroy removes the handler but leaves the delegate set.
        Support.setDelegate(this);
    }

    public void OnDestroy()
    {
        mActivity.unregisterHandler(this);
    }

    /**
     * The options map passed to showFAQs; it stays empty until INIT_CUSTOM_DATA, so showing FAQs
     * first uses no options.
     */
    private HashMap<String, Object> mConfig = new HashMap<>();
    private HashMap<String, Object> mCustomMetadata = new HashMap<>();
    private ArrayList<String> mCustomTags = new ArrayList<>();

    private void InitCustomData()
    {
        // Each batch starts from new objects, discarding earlier metadata, tags and contact-us
        // choice before the two defaults are set.
        mConfig = new HashMap<>();
        mCustomMetadata = new HashMap<>();
        mCustomTags = new ArrayList<>();

        mConfig.put("requireEmail", true);
        mConfig.put("showSearchOnNewConversation", true);
    }

    private void SetCustomData(String key, String value)
    {
        // A repeated key replaces the earlier value.
        mCustomMetadata.put(key, value);
    }

    private void SetCustomTag(String tag)
    {
        // Tags are kept in arrival order, duplicates included.
        mCustomTags.add(tag);
    }

    private void SetCustomContactUs(String visibility)
    {
        // visibility must be non-null. Values other than "hide" or "show" leave any earlier setting
        // in place.
        if (visibility.equals("hide"))
        {
            // "hide" still offers contact, but only after the user has viewed FAQs.
            mConfig.put("enableContactUs", Support.EnableContactUs.AFTER_VIEWING_FAQS);
        }
        else if (visibility.equals("show"))
        {
            mConfig.put("enableContactUs", Support.EnableContactUs.ALWAYS);
        }
    }

    private void EndCustomData()
    {
        String[] customTags = new String[mCustomTags.size()];
        // Copies the tags into an array sized to the list.
        customTags = mCustomTags.toArray(customTags);

        // mConfig holds this same metadata map, so metadata set after END still reaches showFAQs,
        // but tags added later do not appear until END runs again.
        mCustomMetadata.put("hs-tags", customTags);

        mConfig.put("hs-custom-metadata", mCustomMetadata);
    }

    @Override
    public void sessionBegan()
    {

    }

    @Override
    public void sessionEnded()
    {
        Log.e("Horque", "helpshiftSessionEnded");
        // Lets native code know the support UI has closed.
        NativeBindings.SendNativeMessage("HELPSHIFT_SESSION_ENDED");
    }

    @Override
    public void newConversationStarted(String newConversationMessage)
    {

    }

    @Override
    public void conversationEnded()
    {

    }

    @Override
    public void userRepliedToConversation(String newMessage)
    {

    }

    @Override
    public void userCompletedCustomerSatisfactionSurvey(int rating, String feedback)
    {

    }

    @Override
    public void displayAttachmentFile(File file)
    {

    }

    @Override
    public void didReceiveNotification(int newMessagesCount)
    {

    }

    @Override
    public boolean handle(Bundle bundle) {
        // Stays false for a missing or unknown "what", so those bundles report unhandled.
        boolean handled = false;

        final String what = bundle.getString("what");
        if (what == null) return handled;

        switch(what)
        {
            case "HELPSHIFT_SHOW_FAQ":
                // Uses mConfig as currently built, so the custom-data commands must come first to
                // take effect.
                Support.showFAQs(mActivity, mConfig);
                handled = true;
                break;
            case "HELPSHIFT_INIT_CUSTOM_DATA":
                InitCustomData();
                handled = true;
                break;
            case "HELPSHIFT_SET_CUSTOM_DATA":
                {
                    String key = bundle.getString("arg0");
                    String value = bundle.getString("arg1");

                    SetCustomData(key, value);
                    handled = true;
                }
                break;
            case "HELPSHIFT_SET_CUSTOM_TAG":
                {
                    String tag = bundle.getString("arg0");
                    SetCustomTag(tag);
                    handled = true;
                }
                break;
            case "HELPSHIFT_SET_CUSTOM_CONTACTUS":
                {
                    String visibility = bundle.getString("arg0");
                    SetCustomContactUs(visibility);
                    handled = true;
                }
                break;
            case "HELPSHIFT_END_CUSTOM_DATA":
                EndCustomData();
                handled = true;
                break;
            case "HELPSHIFT_GET_NOTIFICATION_COUNT":
                // Posts the current unread count as the reply to this query.
                NativeBindings.PostNativeResult(Support.getNotificationCount());
                handled = true;
                break;
        }

        return handled;
    }
}
