// Stand-in for Firebase Remote Config's values (not the real SDK): a fetched string, converted on
// request. Booleans: 1/true/t/yes/y/on are true and 0/false/f/no/n/off/empty are false, ignoring
// case; longs and doubles are parsed; anything else throws IllegalArgumentException.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }

    public boolean asBoolean() {
        if (value.matches("(?i)1|true|t|yes|y|on")) {
            return true;
        }
        if (value.matches("(?i)0|false|f|no|n|off|")) {
            return false;
        }
        throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a boolean.");
    }

    public long asLong() {
        return Long.parseLong(value);
    }

    public double asDouble() {
        return Double.parseDouble(value);
    }
}
