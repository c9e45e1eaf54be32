package app.config;

import android.os.Bundle;

/**
 * A handler of the engine's messages. The activity offers each message Bundle ({what, arg0, arg1,
 * ...}) to its registered handlers in turn until one returns true.
 */
public interface BundleHandler {
    boolean handle(Bundle msg);
}
