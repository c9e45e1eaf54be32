// Stand-in for Helpshift's core (not the real library): init takes the API provider, before install;
// install checks the credentials (a non-empty api key, a domain NAME.helpshift.com) and throws
// InstallException otherwise; the installed config is kept in Core.config.
package com.helpshift;

import android.app.Application;

import com.helpshift.exceptions.InstallException;

import java.util.Map;

public class Core {
    public static Map<String, Object> config;
    private static All provider;

    public static void init(All provider) {
        Core.provider = provider;
    }

    public static void install(Application application, String apiKey, String domainName, String appId,
                               Map<String, Object> config) throws InstallException {
        if (provider == null)
            throw new IllegalStateException("Core.init comes before Core.install");
        if (apiKey == null || apiKey.isEmpty())
            throw new InstallException("empty api key");
        if (domainName == null || !domainName.matches("[A-Za-z0-9-]+\\.helpshift\\.com"))
            throw new InstallException("bad domain " + domainName);
        Core.config = config;
    }
}
