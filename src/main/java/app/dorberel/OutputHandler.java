/*
 * Reuses ActivityBridge behaviour under its own type, adding nothing.
 */
package app.dorberel;

import app.config.ActivityBridge;

public class OutputHandler extends ActivityBridge {

}
