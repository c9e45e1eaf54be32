/*
 * Handles messages that set up Zendesk support and open its screens. ZENDESK_INITIALIZE inits the
 * SDK with an anonymous identity and obtains the request provider.
 * ZENDESK_INITIALIZE_CUSTOM_CONFIG resets the custom fields and tags and fills in device details
 * such as battery, storage, network, carrier and OS. Callers may then add more fields and tags
 * before ZENDESK_BUILD_CUSTOM_CONFIG turns them into config. Creating a ticket or showing the help
 * center uses that config, so each step relies on the lists, provider and config made by the
 * earlier ones.
 */
package app.analytics;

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

import com.privera.android.horque.HorqueActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zendesk.configurations.Configuration;
import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;
import zendesk.support.CustomField;
import zendesk.support.Request;
import zendesk.support.RequestProvider;
import zendesk.support.Support;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

public class ZendeskBridge implements app.config.BundleHandler
{
    private HorqueActivity activity = null;
    private boolean initialized = false;
    private String userId = "";
    /**
     * Built by measureStorage as total sizes ("Internal: N MB", optionally followed by ",
     * External: N MB") and sent under fieldInternalStorage; storageAvailable holds the free sizes
     * and is sent under fieldExternalStorage.
     */
    private String storageTotal;
    private String storageAvailable;
    /**
     * Recreated by initCustomConfig and null until then, so adding fields or tags and building the
     * config require that message first.
     */
    private List<CustomField> customFields;
    private List<String> tags;
    /**
     * Each numeric id below is paired with a value in addCustomField to form one custom field on
     * the request.
     */
    private final long fieldProduct = 5066159029789L;
    private final long fieldGameName = 5066139753501L;
    private final long fieldPlatformName = 5066147242653L;
    private final long fieldBattery = 5066153159197L;
    private final long fieldBatteryStatus = 5066176939293L;
    private final long fieldDeviceModel = 5066152929565L;
    private final long fieldNetwork = 5066160852253L;
    private final long fieldInternalStorage = 5066177088669L;
    private final long fieldExternalStorage = 5066153794461L;
    private final long fieldCarrier = 5066170668957L;
    private final long fieldOsVersion = 5066160406813L;

    private RequestProvider requestProvider;
    private Configuration config;
    private final String productCode = "HH";
    private final String gameName = "Hero_Hunters";
    private final String platform = "android";
    private final String teamId = "Unknown_TeamID";
    private final String requestSubject = "Hero Hunters Android Ticket";
    /**
     * Added to the tag list only inside buildConfig, after any custom tags.
     */
    private final String[] defaultTags = { "herohunters", "android", "mobile" };
    private final String zendeskTag = "HH_ZENDESK";

    public ZendeskBridge(){}

    public void attach(HorqueActivity activity, Bundle savedInstanceState)
    {
        this.activity = activity;
        activity.registerHandler(this);
    }

    private void initZendesk(String userId){

        // An empty id is replaced by the teamId placeholder so the anonymous identity always has a
        // name.
        if (userId.isEmpty() || userId == "")
        {
            userId = teamId;
        }

        this.userId = userId;

        Zendesk zendesk = Zendesk.INSTANCE;
        zendesk.init(activity,
                app.config.GameConfig.zendeskUrl,
                app.config.GameConfig.zendeskAppId,
                app.config.GameConfig.zendeskClientId);

        AnonymousIdentity.Builder identityBuilder = new AnonymousIdentity.Builder();
        identityBuilder.withNameIdentifier(userId);
        zendesk.setIdentity(identityBuilder.build());

        Support support = Support.INSTANCE;
        support.init(zendesk);

        // createTicket needs this provider, so ZENDESK_INITIALIZE must run before
        // ZENDESK_CREATE_TICKET.
        requestProvider = support.provider().requestProvider();

        initialized = true;
    }

    private void addCustomField(long fieldId ,String value){
        customFields.add(new CustomField(fieldId, value));
    }

    private void buildConfig(){
        // tags is not reset here, so calling buildConfig twice appends the default tags a second
        // time.
        tags.addAll(Arrays.asList(defaultTags));
        String[] tagArray = new String[tags.size()];
        tagArray = tags.toArray(tagArray);

        // config captures the fields and tags as they are now; any added later need another build.
        config = RequestActivity.builder()
            .withRequestSubject(requestSubject)
            .withCustomFields(customFields)
            .withTags(tagArray)
            .config();
    }

    private void initCustomConfig(){

        customFields    = new ArrayList<>();
        tags            = new ArrayList<>();

        // This fills storageTotal and storageAvailable, which the storage fields below read.
        measureStorage();

        addCustomField(fieldProduct, productCode);
        addCustomField(fieldGameName, gameName);
        addCustomField(fieldPlatformName, platform);
        addCustomField(fieldBattery, batteryLevel());
        addCustomField(fieldBatteryStatus, batteryStatus());
        addCustomField(fieldDeviceModel, deviceModel());
        addCustomField(fieldNetwork, networkType());
        addCustomField(fieldInternalStorage, storageTotal);
        addCustomField(fieldExternalStorage, storageAvailable);
        addCustomField(fieldCarrier, carrierName());
        addCustomField(fieldOsVersion, osVersion());
    }

    private void addTag(String tag){
        tags.add(tag);
    }

    private void createTicket(){
        // With one or more existing requests the request list is shown, otherwise a new request
        // form opens; an error also falls back to the new form, and both paths use config.
        requestProvider.getAllRequests(new z4.f_2<List<Request>>() {
            @Override
            public void onSuccess(List<Request> requests) {
                //If the user has requests
                if (requests != null && requests.size() > 0) {
                    //Show the request list
                    RequestListActivity.builder().show(activity, config);
                } else {
                    //Open a new request
                    RequestActivity.builder().show(activity, config);
                }
            }

            @Override
            public void onError(z4.a_2 resultError) {
                // Open a new request
                RequestActivity.builder().show(activity, config);
            }
        });
    }

    private void showHelpCenter(){
        HelpCenterActivity.builder().show(activity, config);
    }

    @Override
    public boolean handle(Bundle b) {
        // Every recognised message returns true at once; only unknown or missing names return
        // false.
        String what = b.getString("what");

        if (what == null)
            return false;

        switch (what) {
            case "ZENDESK_INITIALIZE":
                String userId = b.getString("arg0");
                initZendesk(userId);
                return true;

            case "ZENDESK_INITIALIZE_CUSTOM_CONFIG":
                initCustomConfig();
                return true;

            case "ZENDESK_ADD_CUSTOM_FIELD":
                String id = b.getString("arg0");
                String value = b.getString("arg1");
                // arg0 must be a decimal id, because Long.parseLong throws NumberFormatException
                // on other text.
                addCustomField(Long.parseLong(id), value);
                return true;

            case "ZENDESK_ADD_CUSTOM_TAG":
                String tag = b.getString("arg0");
                addTag(tag);
                return true;

            case "ZENDESK_BUILD_CUSTOM_CONFIG":
                buildConfig();
                return true;

            case "ZENDESK_CREATE_TICKET":
                createTicket();
                return true;

            case "ZENDESK_SHOW_HELPCENTER":
                showHelpCenter();
                return true;

            default:
                return false;
        }
    }

    private String batteryLevel() {
        //Getter for the actual battery level
        Intent batteryStatus = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Integer division truncates: level 45 with scale 100 gives "45%", and level 2 with scale
        // 3 gives "66%".
        return level * 100 / scale + "%";
    }

    private String batteryStatus() {

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = activity.registerReceiver(null, ifilter);
        // A missing extra yields -1, which falls to the default case and reads "Unknown".
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        switch(status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return "Charging";
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return "Discharging";
            case BatteryManager.BATTERY_STATUS_FULL:
                return "Full";
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return "Not Charging";
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
            default:
                return "Unknown";
        }
    }

    private long totalMegabytes(long blockSize, long totalBlocks){
        // Example: block size 4096 with 2,621,440 blocks is 10,737,418,240 bytes, divided by
        // 1,048,576 gives 10240 MB; remainders are dropped.
        return (totalBlocks * blockSize) / (1024 * 1024);
    }

    private long availableMegabytes(long blockSize, long availableBlocks){
        return (availableBlocks * blockSize) / (1024 * 1024);
    }

    private void measureStorage(){

        //Internal
        File internalStorageLocation = Environment.getDataDirectory();
        StatFs iStat = new StatFs(internalStorageLocation.getPath());

        long blockSize, blockCount, availableBlocks;

            blockSize = iStat.getBlockSizeLong();
            blockCount = iStat.getBlockCountLong();
            availableBlocks = iStat.getAvailableBlocksLong();

        long iTotal =  totalMegabytes(blockSize, blockCount);
        long  iAvail = availableMegabytes(blockSize, availableBlocks);

        storageTotal = "Internal: " + iTotal + " MB";
        storageAvailable = "Internal: " + iAvail + " MB";

        //External
        String state = Environment.getExternalStorageState();
        // External sizes are appended only for removable storage that is mounted, read-write or
        // read-only; otherwise both strings stay internal-only.
        if (Environment.isExternalStorageRemovable()) {
            // Only measure mounted storage
            if (!state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
                return;

            File externalStorageLocation = Environment.getExternalStorageDirectory();
            StatFs eStat = new StatFs(externalStorageLocation.getPath());

                blockSize = eStat.getBlockSizeLong();
                blockCount = eStat.getBlockCountLong();
                availableBlocks = eStat.getAvailableBlocksLong();

            long  eTotal = totalMegabytes(blockSize, blockCount);
            long  eAvail = availableMegabytes(blockSize, availableBlocks);

            storageTotal += ", External: " + eTotal + " MB";
            storageAvailable += ", External: " + eAvail + " MB";
        }
    }

    private String networkType() {
        ConnectivityManager cm =
                (ConnectivityManager)activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Connected networks other than WiFi or mobile, as well as no network at all, report "Not
        // connected".
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
                return "WiFi";
            }
            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
                return "Mobile Data";
            }
        }
        return "Not connected";
    }

    private String deviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The case-insensitive prefix test avoids repeating the maker: manufacturer "Abc" with
        // model "abc 5" returns "abc 5", while model "M5" gives "Abc M5".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    private String carrierName() {

        TelephonyManager telephonyManager = (TelephonyManager)
                activity.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
    }

    private String osVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Stops message delivery to this bridge; attach must have set activity first.
     */
    public void unregister() {
        activity.unregisterHandler(this);
    }
}
