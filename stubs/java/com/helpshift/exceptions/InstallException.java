// Stand-in for Helpshift's install error (not the real library): bad install credentials.
package com.helpshift.exceptions;

public class InstallException extends Exception {
    public InstallException(String message) {
        super(message);
    }
}
