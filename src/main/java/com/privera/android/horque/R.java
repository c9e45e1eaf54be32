package com.privera.android.horque;

public final class R {
    public static final class array {
        public static int com_google_firebase_crashlytics_build_ids_arch = 2130903040;
        public static int com_google_firebase_crashlytics_build_ids_build_id = 2130903041;
        public static int com_google_firebase_crashlytics_build_ids_lib = 2130903042;
    }

    public static final class color {
        public static int cutout_background_color = 2131099748;
    }

    public static final class drawable {
        public static int notification = 2131231209;
        public static int splash = 2131231226;
    }

    public static final class mipmap {
        public static int ic_background = 2131689472;
        public static int ic_foreground = 2131689473;
        public static int ic_launcher = 2131689474;
    }

    public static final class string {
        public static int admob_id = 2131886108;
        public static int app_misconfigured = 2131886110;
        public static int app_name = 2131886111;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886150;
        public static int com_google_firebase_crashlytics_version_control_info = 2131886151;
        public static int default_web_client_id = 2131886198;
        public static int facebook_app_id = 2131886227;
        public static int facebook_client_token = 2131886228;
        public static int firebase_database_url = 2131886236;
        public static int gamehelper_app_misconfigured = 2131886239;
        public static int gamehelper_license_failed = 2131886240;
        public static int gamehelper_sign_in_failed = 2131886241;
        public static int gamehelper_unknown_error = 2131886242;
        public static int gcm_defaultSenderId = 2131886243;
        public static int gms_id = 2131886245;
        public static int google_api_key = 2131886246;
        public static int google_app_id = 2131886247;
        public static int google_crash_reporting_api_key = 2131886248;
        public static int google_storage_bucket = 2131886249;
        public static int license_failed = 2131886258;
        public static int network_error = 2131886414;
        public static int project_id = 2131886436;
        public static int push_content_title = 2131886440;
        public static int sign_in_failed = 2131886495;
        public static int unknown_error = 2131886510;
    }

    public static final class style {
        public static int NewDialog = 2131951946;
        public static int ksTheme = 2131952894;
        public static int ksTranslucent = 2131952895;
        public static int ksTranslucentFullscreen = 2131952896;
        public static int ksTranslucentNoTitle = 2131952897;
    }

    public static final class xml {
        public static int locales_config = 2132082692;
        public static int my_backup_rules = 2132082693;
        public static int network_security_config = 2132082694;
    }
}
