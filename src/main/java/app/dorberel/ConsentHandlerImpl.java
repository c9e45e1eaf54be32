/*
 * Makes the abstract consent handler instantiable without adding any behaviour.
 */
package app.dorberel;

public class ConsentHandlerImpl extends ConsentHandler {

}
