// Stand-in for the AppsFlyer SDK's request listener (not the real SDK): told how start() went.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int errorCode, String errorDesc);
}
