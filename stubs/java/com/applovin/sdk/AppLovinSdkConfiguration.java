// Stand-in for the AppLovin SDK's configuration handed to the initialized callback (not the real
// library): nothing in it is read.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
