// Stand-in for Helpshift's support screens (not the real library): showFAQs starts the FAQ screen
// (FaqActivity) with the config as extras (maps as Bundles, string arrays as string lists); the
// delegate is told when that screen's session begins and ends; the notification count is the desk's
// unread replies, read from the setting horque.helpshiftNotificationCount (default 0).
package com.helpshift.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class Support {
    static Delegate delegate;

    public enum EnableContactUs { ALWAYS, AFTER_VIEWING_FAQS }

    public interface Delegate {
        void sessionBegan();
        void sessionEnded();
        void newConversationStarted(String newConversationMessage);
        void conversationEnded();
        void userRepliedToConversation(String newMessage);
        void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);
        void displayAttachmentFile(File attachmentFile);
        void didReceiveNotification(int newMessagesCount);
    }

    public static void setDelegate(Delegate delegate) {
        Support.delegate = delegate;
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        activity.startActivity(new Intent(activity, FaqActivity.class).putExtras(toBundle(config)));
    }

    public static Integer getNotificationCount() {
        return Integer.getInteger("horque.helpshiftNotificationCount", 0);
    }

    @SuppressWarnings("unchecked")
    private static Bundle toBundle(Map<String, Object> map) {
        Bundle b = new Bundle();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Boolean) b.putBoolean(e.getKey(), (Boolean) v);
            else if (v instanceof Map) b.putBundle(e.getKey(), toBundle((Map<String, Object>) v));
            else if (v instanceof String[]) b.putStringArrayList(e.getKey(), new ArrayList<>(Arrays.asList((String[]) v)));
            else b.putString(e.getKey(), String.valueOf(v));
        }
        return b;
    }
}
