// Stand-in for UMP's form error (not the real SDK): the stand-in's consent flow never fails, so
// none is ever made.
package com.google.android.ump;

public abstract class FormError {
    public abstract int getErrorCode();

    public abstract String getMessage();
}
