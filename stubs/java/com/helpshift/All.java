// Stand-in for Helpshift's API provider (not the real library): the one provider Core.init takes.
package com.helpshift;

public class All {
    private static final All INSTANCE = new All();

    public static All getInstance() {
        return INSTANCE;
    }
}
