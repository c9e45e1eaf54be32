/*
 * Connects native game code to the Zendesk support SDK: handle reads a message name from each
 * bundle and runs the matching setup, data-gathering or UI step. Initialization sets up the SDK
 * and a user identity from a team key and caches a request provider. The custom-config messages
 * collect fixed values and a snapshot of device state into shared field and tag lists, which later
 * feed both the request-screen configuration and delete tickets. The delete-ticket path builds a
 * request by reflection, submits it, and may retry after re-running identity setup or without
 * custom fields before sending a boolean result back to native code. The custom config must be
 * initialized before fields or tags are added or the config is built, and Zendesk must be
 * initialized before a ticket can be created.
 */
package app.dorberel;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.config.BundleHandler;
import app.config.GameConfig;

import z4.a_2;
import z4.f_2;

import zendesk.configurations.Configuration;
import zendesk.core.AnonymousIdentity;
import zendesk.core.JwtIdentity;
import zendesk.core.Zendesk;
import zendesk.support.CreateRequest;
import zendesk.support.CustomField;
import zendesk.support.Request;
import zendesk.support.RequestProvider;
import zendesk.support.Support;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

/**
 * Implements BundleHandler so attachActivity can register it with the activity, after which every
 * bundle reaches handle.
 */
abstract public class ZendeskBridge implements BundleHandler {
    /**
     * Message names matched against the bundle's "what" value; as final fields set from literals
     * they are constant variables, which lets the switch in handle use them as case labels.
     */
    final private String ZENDESK_INITIALIZE = "ZENDESK_INITIALIZE";
    final private String ZENDESK_INITIALIZE_CUSTOM_CONFIG = "ZENDESK_INITIALIZE_CUSTOM_CONFIG";
    final private String ZENDESK_ADD_CUSTOM_FIELD = "ZENDESK_ADD_CUSTOM_FIELD";
    final private String ZENDESK_BUILD_CUSTOM_CONFIG = "ZENDESK_BUILD_CUSTOM_CONFIG";
    final private String ZENDESK_CREATE_TICKET = "ZENDESK_CREATE_TICKET";
    final private String ZENDESK_SHOW_TICKET_LIST = "ZENDESK_SHOW_TICKET_LIST";
    final private String ZENDESK_CREATE_DELETE_TICKET = "ZENDESK_CREATE_DELETE_TICKET";
    final private String ZENDESK_ADD_CUSTOM_TAG = "ZENDESK_ADD_CUSTOM_TAG";
    final private String ZENDESK_SHOW_HELPCENTER = "ZENDESK_SHOW_HELPCENTER";
    final private String ZENDESK_DELETE_TICKET_RESULT = "ZENDESK_DELETE_TICKET_RESULT";
    /**
     * Fallback identity used when native code passes a null or empty team key; it has no dots, so
     * it becomes an anonymous identifier rather than a JWT.
     */
    final private String teamId = "Unknown_TeamID";
    final private String ticketSubject = "Hero Hunters Android Ticket";
       
    final private String appCode = "HH";
    final private String gameName = "Hero_Hunters";
    final private String platform = "android";
        
    
    /**
     * Added to every delete-ticket request and appended to the custom tags when the request-screen
     * config is built.
     */
    final private String[] defaultTags = { "herohunters", "android", "mobile" };

    final private String logTag = "HH_ZENDESK";
    final private boolean enabled = true;
    /**
     * Pause in milliseconds between re-running identity setup and retrying the delete ticket.
     */
    final private long retryDelayMillis = 600;    

    /**
     * Team key from the last initializeZendesk call, after the fallback; reinitializeAndRetry
     * reuses it and gives up when it is empty.
     */
    private String teamKey = "";

    private HorqueActivity activity = null;
    private boolean initialized = false;
    private String anonymousIdentifier = "";
    /**
     * Null until initializeZendesk runs, which makes createDeleteTicketWithRetry report failure at
     * once.
     */
    private RequestProvider requestProvider;

    // Ticket delete flow:
    // 1) create ticket with the default, custom and "delete_account" tags and the custom fields
    // 2) on an auth error (400/401/403), reinitialize identity and retry once
    // 3) on 422, retry without custom fields
    // 4) report the result to native code

    // zendesk configurations
    private Configuration config;

    /**
     * Raw lists created by initializeCustomConfig; until then they are null, so adding fields or
     * tags or building the config needs that message first.
     */
    private List customFields;
    private List customTags;

    /**
     * Zendesk custom field ids paired with the values recorded in initializeCustomConfig.
     */
    private final long appCodeFieldId = 5066159029789L;
    private final long gameNameFieldId = 5066139753501L;
    private final long platformFieldId = 5066147242653L;

    private final long batteryFieldId = 5066153159197L;
    private final long chargingFieldId = 5066176939293L;
    private final long deviceFieldId = 5066152929565L;
    private final long networkFieldId = 5066160852253L;
    private final long storageFieldId = 5066177088669L;
    private final long storageFreeFieldId = 5066153794461L;
    private final long carrierFieldId = 5066170668957L;
    private final long osVersionFieldId = 5066160406813L;

    /**
     * Readable storage summaries written by loadStorageInfo just before they are added as custom
     * fields.
     */
    private String storageTotal;
    private String storageAvailable;
    
    /**
     * Retry step after an auth failure: on the UI thread it redoes identity setup with the stored
     * team key, then schedules the actual ticket retry with the original arguments.
     */
    class ReinitializeRunnable implements Runnable {
        final String subject;
        final String description;
        final boolean includeCustomFields;
        final ZendeskBridge bridge;

        ReinitializeRunnable(ZendeskBridge bridge, String subject, String description, boolean includeCustomFields) {
            this.subject = subject;
            this.description = description;
            this.includeCustomFields = includeCustomFields;
            this.bridge = bridge;
        }

        @Override
        public void run() {
            bridge.initializeZendesk(bridge.teamKey);

            // Posting to the decor view runs the retry on the UI thread retryDelayMillis after the
            // setup call above has returned.
            bridge.activity.getWindow().getDecorView().postDelayed(new RetryRunnable(this), ZendeskBridge.this.retryDelayMillis);
        }

        class RetryRunnable implements Runnable {

            final ReinitializeRunnable owner;
            
            RetryRunnable(ReinitializeRunnable owner) {
                this.owner = owner;
            }

            @Override
            public void run() {
                // Passes alreadyReinitialized as true, so a second auth failure ends as failure
                // instead of looping; the custom-fields choice is kept.
                owner.bridge.createDeleteTicketWithRetry(owner.subject, owner.description, true, owner.includeCustomFields);
            }
        }
    }

    /**
     * Stores the activity used for SDK init, system services and screen launches; detachActivity
     * removes the registration but keeps this reference.
     */
    public void attachActivity(HorqueActivity activity, Bundle bundle) {
        this.activity = activity;        
        activity.registerHandler(this);        
    }    

    public void detachActivity() {
        activity.unregisterHandler(this);
    }
    
    /**
     * Counts only status 400, 401 or 403; with no reason any of these qualifies, otherwise the
     * reason must mention auth, token, access denied or unauthorized. Example: 400 with "Invalid
     * token" qualifies, 400 with "Missing subject" does not.
     */
    private boolean isAuthFailure(a_2 error) {

        if (error == null) {
            return false;
        }

        int status = error.getStatus();
        String reason = error.getReason();

        if (status != 400 && status != 401 && status != 403) {
            return false;
        }

        if (reason == null) {
            return true;
        }

        // Locale.US keeps lowercasing independent of the device locale, so the keyword checks
        // behave the same on every device.
        String lc = reason.toLowerCase(Locale.US);

        return lc.contains("auth")
            || lc.contains("token")
            || lc.contains("access denied")
            || lc.contains("unauthorized");
    }

    /**
     * A 422 makes createDeleteTicketWithRetry resend the ticket without custom fields.
     */
    private boolean isUnprocessable(a_2 error) {
        return error != null && error.getStatus() == 422;
    }

    /**
     * Reports the delete-ticket outcome to native code as a boolean under
     * ZENDESK_DELETE_TICKET_RESULT; every failure branch in the flow calls it with false.
     */
    private void sendDeleteTicketResult(boolean success) {
		        
        if (enabled) {
            NativeBindings.SendNativeMessage(ZENDESK_DELETE_TICKET_RESULT, success);
        }
    }

    /**
     * Without an activity or stored team key there is nothing to redo setup with, so the flow ends
     * as failure; otherwise runOnUiThread moves the work to the UI thread whatever thread
     * delivered the error.
     */
    private void reinitializeAndRetry(String subject, String description, boolean includeCustomFields) {
        if (activity == null || teamKey == null || teamKey.isEmpty()) {
            sendDeleteTicketResult(false);
            return;
        }

        activity.runOnUiThread(new ReinitializeRunnable(this, subject, description, includeCustomFields));        
    }

    /**
     * Both screens receive config from buildCustomConfig, which is still null if that message has
     * not run.
     */
    private void showHelpCenter() {
        
        // load help center
        HelpCenterActivity.builder().show(activity, config);                    
    }


    private void showRequestList() {                

        // load ticket list
        RequestListActivity.builder().show(activity, config);
    }

    /**
     * Multiplies before dividing by 1024 twice, with integer truncation; e.g. 4096-byte blocks
     * times 2,621,440 blocks is 10,737,418,240 bytes, giving 10240 MB.
     */
    private long availableMegabytes(long blockSize, long blocks) {
        return blocks * blockSize / 1024 / 1024;
    }

    private long totalMegabytes(long blockSize, long blocks) {
        return blocks * blockSize / 1024 / 1024;
    }

    /**
     * Shape test only: true when the first dot is not at index 0, a second dot exists and is
     * neither right after the first nor the last character. "a.b.c" passes; "a..c" and "a.b."
     * fail.
     */
    private boolean looksLikeJwt(String value) {
        if (value == null) {
            return false;
        }
        int firstDot = value.indexOf('.');
        if (firstDot <= 0) {
            return false;
        }
        int secondDot = value.indexOf('.', firstDot + 1);
        return secondDot > firstDot + 1 && secondDot < value.length() - 1;
    }

    /**
     * Appends one field to customFields, which initializeCustomConfig must have created.
     */
    private void addCustomField(long customFieldId, String value) {
        
        if (enabled) {
            CustomField customField = new CustomField(customFieldId, value);
            customFields.add(customField);
        }
    }

    private void addCustomTag(String tag) {
        
        customTags.add(tag);
    }

    /**
     * Adds the default tags to customTags, then fixes subject, tags and fields into config; fields
     * or tags added later reach delete tickets but not this config until it is built again.
     */
    private void buildCustomConfig() {

        if (enabled) {

            customTags.addAll(Arrays.asList(defaultTags));

            // toArray fills and returns the presized array; the cast is needed because customTags
            // is a raw List.
            String[] tags = new String[customTags.size()];
            tags = (String[])customTags.toArray(tags);

            config = RequestActivity.builder()
                .withRequestSubject(ticketSubject)            
                .withTags(tags)
                .withCustomFields(customFields)
                .config();
        }
    }

    /**
     * Only setters that exist on CreateRequest are called, and a missing one is skipped. Tags are
     * the defaults, then custom tags, then "delete_account" once; custom fields are copied only
     * when withCustomFields is true, otherwise an empty list is set.
     */
    private Object buildCreateRequest(String subject, String description, boolean withCustomFields) throws IllegalAccessException, InstantiationException {
        CreateRequest createRequest = CreateRequest.class.newInstance();

        invokeSetter(createRequest, "setSubject", subject);
        // Falls back to setRequestDescription when no one-argument setDescription accepts the
        // value.
        if (!invokeSetter(createRequest, "setDescription", description)) {
            invokeSetter(createRequest, "setRequestDescription", description);
        }

        List tags = new ArrayList();
        tags.addAll(Arrays.asList(defaultTags));
        if (customTags != null) {
            tags.addAll(customTags);
        }
        // Skipped when a custom tag already supplied the marker, so it appears once.
        if (!tags.contains("delete_account")) {
            tags.add("delete_account");
        }
        invokeSetter(createRequest, "setTags", tags);

        List fields = new ArrayList();
        if (withCustomFields && customFields != null) {
            fields.addAll(customFields);
        }
        invokeSetter(createRequest, "setCustomFields", fields);

        return createRequest;
    }

    private void createDeleteTicket(String subject, String description) {
        createDeleteTicketWithRetry(subject, description, false, true);
    }

    /**
     * alreadyReinitialized allows one identity retry and withCustomFields becomes false after a
     * 422, so at most three submissions happen; e.g. auth error then 422 gives: with fields, with
     * fields after setup, without fields.
     */
    private void createDeleteTicketWithRetry(String subject, String description, boolean alreadyReinitialized, boolean withCustomFields) {
        if (!enabled || !initialized || requestProvider == null) {
            sendDeleteTicketResult(false);
            return;
        }

        try {
            Object createRequest = buildCreateRequest(subject, description, withCustomFields);

            f_2<Request> callback = new f_2<Request>() {
                @Override
                public void onSuccess(Request request) {
                    sendDeleteTicketResult(true);
                }

                @Override
                public void onError(a_2 error) {
                    if (error != null) {
                        Log.w(logTag, "CreateDeleteTicket error reason=" + error.getReason() + " status=" + error.getStatus());
                    }
                    // The auth check comes first, so a qualifying 400, 401 or 403 triggers setup
                    // and retry even when fields were sent; the retry keeps the same
                    // withCustomFields.
                    if (!alreadyReinitialized && isAuthFailure(error)) {
                        Log.w(logTag, "CreateDeleteTicket retrying after identity reinitialize.");
                        reinitializeAndRetry(subject, description, withCustomFields);
                        return;
                    }
                    if (withCustomFields && isUnprocessable(error)) {
                        Log.w(logTag, "CreateDeleteTicket retrying without custom fields after 422.");
                        createDeleteTicketWithRetry(subject, description, alreadyReinitialized, false);
                        return;
                    }
                    sendDeleteTicketResult(false);
                }
            };

            // createRequest is looked up by reflection
            Method[] methods = requestProvider.getClass().getMethods();
            // createRequest is matched by name and a two-parameter count; the first overload whose
            // invoke does not throw is used, and the outcome is left to the callback.
            for (Method method : methods) {
                if (!"createRequest".equals(method.getName()) || method.getParameterTypes().length != 2) {
                    continue;
                }
                try {
                    method.invoke(requestProvider, createRequest, callback);
                    return;
                } catch (Exception ignored) {
                    continue;
                }
            }

            // Reached when no createRequest overload could be invoked.
            sendDeleteTicketResult(false);
        } catch (Exception e) {
            // Any exception while building or submitting, such as CreateRequest lacking an
            // accessible no-argument constructor, ends the flow as failure.
            sendDeleteTicketResult(false);
        }
    }

    /**
     * Invokes the first public one-parameter method named methodName that accepts value; returns
     * false when none exists or every candidate throws, e.g. a type mismatch raises
     * IllegalArgumentException and the next candidate is tried.
     */
    private boolean invokeSetter(Object target, String methodName, Object value) {
        if (target == null) {
            return false;
        }
        Method[] methods = target.getClass().getMethods();
        for (Method method : methods) {
            if (!methodName.equals(method.getName())) {
                continue;
            }
            if (method.getParameterTypes().length != 1) {
                continue;
            }
            try {
                method.invoke(target, value);
                return true;
            } catch (Exception ignored) {
                continue;
            }
        }
        return false;
    }

    /**
     * Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
     * subscribing to later broadcasts.
     */
    private String batteryLevelText() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = activity.registerReceiver(null, intentFilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Integer percentage; level 45 with scale 50 gives 90%.
        int batteryPct = level * 100 / scale;
                
        return batteryPct + "%";
    }

    /**
     * Any status not listed, including the -1 default, yields "Unknown".
     */
    private String chargingStatus() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Are we charging / charged?
        Intent batteryStatus = activity.registerReceiver(null, intentFilter);

        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return "Charging";
                
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return "Discharging";                
                
            case BatteryManager.BATTERY_STATUS_FULL:
                return "Full";
                
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return "Not Charging";                               
        }

        return "Unknown";
    }

    private String carrierName() {
        TelephonyManager manager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    /**
     * Avoids repeating the maker when the model already starts with it, ignoring case: maker
     * "Acme" with model "Acme X1" or model "X1" both give "Acme X1".
     */
    private String deviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * Only Wi-Fi and mobile are named; a connected network of another type keeps the "Not
     * connected" label.
     */
    private String networkType() {

        String networkStatus = "Not connected";

        ConnectivityManager cm = (ConnectivityManager)activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // Check if we are connected or not
        if(networkInfo != null && networkInfo.isConnected()) {

            // Are we on WiFi?
            if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkStatus = "WiFi";
            }
            // Or are we on Cell?
            else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                networkStatus = "Mobile Data";
            }
        }

        return networkStatus;
    }

    private String osVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Internal data storage is always reported; external storage is appended only when removable
     * and mounted, read-only included, e.g. "Internal: 10240 MB, External: 3000 MB".
     */
    private void loadStorageInfo() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long total = totalMegabytes(statFs.getBlockSizeLong(), statFs.getBlockCountLong());
        long available = availableMegabytes(statFs.getBlockSizeLong(), statFs.getAvailableBlocksLong());

        storageTotal = "Internal: " + total + " MB";
        storageAvailable = "Internal: " + available + " MB";

        String state = Environment.getExternalStorageState();
        if (Environment.isExternalStorageRemovable()
                && (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))) {
            StatFs ext = new StatFs(Environment.getExternalStorageDirectory().getPath());
            total = totalMegabytes(ext.getBlockSizeLong(), ext.getBlockCountLong());
            available = availableMegabytes(ext.getBlockSizeLong(), ext.getAvailableBlocksLong());
            storageTotal += ", External: " + total + " MB";
            storageAvailable += ", External: " + available + " MB";
        }
    }

    /**
     * Re-runnable: the delete retry calls it again with the stored key. JWT-shaped keys become a
     * JWT identity, anything else an anonymous name identifier; Support is then initialized and
     * the provider cached, and initialized is set nowhere else.
     */
    private void initializeZendesk(String teamKey) {
        if (enabled) {
            String zendeskUrl = GameConfig.supportUrl;
			String zendeskApiKey = GameConfig.supportApiKey;
			String appId = GameConfig.supportClientId;

            if (teamKey == null || teamKey.isEmpty()) {
                teamKey = teamId;
            }
            // Storing the resolved key lets reinitializeAndRetry repeat this setup later.
            this.teamKey = teamKey;

            Zendesk zendesk = Zendesk.INSTANCE;
            zendesk.init(activity, zendeskUrl, zendeskApiKey, appId);

            if (looksLikeJwt(teamKey)) {
                zendesk.setIdentity(new JwtIdentity(teamKey));
            } else {
                anonymousIdentifier = teamKey;
                AnonymousIdentity.Builder builder = new AnonymousIdentity.Builder();
                builder.withNameIdentifier(anonymousIdentifier);
                zendesk.setIdentity(builder.build());
            }

            Support support = Support.INSTANCE;
            support.init(zendesk);
            // Fetched on every call so a retry uses the provider from the latest setup.
            requestProvider = support.provider().requestProvider();
            initialized = true;
        }
    }

    /**
     * Replaces the field and tag lists, dropping anything added before, then records fixed values
     * and one snapshot of device state; readings are not refreshed when a ticket is sent.
     */
    private void initializeCustomConfig() {
        if (enabled) {
            customFields = new ArrayList();
            customTags = new ArrayList();

            // Must precede the storage fields below, which read the strings it writes.
            loadStorageInfo();
                        
            addCustomField(appCodeFieldId, appCode);
            addCustomField(gameNameFieldId, gameName);        
            addCustomField(platformFieldId, platform);
            addCustomField(batteryFieldId, this.batteryLevelText());
            addCustomField(chargingFieldId, this.chargingStatus());
            addCustomField(deviceFieldId, this.deviceModel());
            addCustomField(networkFieldId, this.networkType());
            addCustomField(storageFieldId, this.storageTotal);
            addCustomField(storageFreeFieldId, this.storageAvailable);
            addCustomField(carrierFieldId, this.carrierName());
            addCustomField(osVersionFieldId, this.osVersion());
        }
    }

    @Override
    public boolean handle(Bundle bundle) {
	    if (!enabled) {
            return false;
        }

        // Arguments for the chosen action arrive as strings under "arg0" and "arg1".
        String what = bundle.getString("what");
        if (what == null) {
            return false;
        }
        
        switch (what) {

            case ZENDESK_INITIALIZE:
                
                // initialize zendesk
                initializeZendesk(bundle.getString("arg0"));
                return true;
                
            case ZENDESK_INITIALIZE_CUSTOM_CONFIG:
                initializeCustomConfig();
                return true;        

            case ZENDESK_ADD_CUSTOM_FIELD:                
                // arg0 carries the field id as a decimal string; a non-numeric value throws
                // NumberFormatException out of handle.
                addCustomField(Long.parseLong(bundle.getString("arg0")), bundle.getString("arg1"));
                return true;    

            case ZENDESK_ADD_CUSTOM_TAG:
                addCustomTag(bundle.getString("arg0"));
                return true;    

            case ZENDESK_CREATE_DELETE_TICKET:
                createDeleteTicket(bundle.getString("arg0"), bundle.getString("arg1"));
                return true;
                
            case ZENDESK_BUILD_CUSTOM_CONFIG:
                buildCustomConfig();
                return true;    

            case ZENDESK_SHOW_HELPCENTER:
                showHelpCenter();
                return true;

            // Both message names open the request list screen.
            case ZENDESK_CREATE_TICKET:
            case ZENDESK_SHOW_TICKET_LIST:
                showRequestList();
                return true;    
        }

        // Any other name returns false, marking the bundle as not handled here.
        return false;
    }
}
