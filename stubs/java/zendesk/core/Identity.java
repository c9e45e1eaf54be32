// Stand-in for the Zendesk SDK's identity (not the real SDK): whom the local desk files requests
// under (key), and whether the desk refuses it as an expired token.
package zendesk.core;

public interface Identity {
    String key();

    boolean expired();
}
