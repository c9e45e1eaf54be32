// Stand-in for the Zendesk core SDK (not the real SDK): init succeeds; keeps the identity set last.
package zendesk.core;

import android.content.Context;

public enum Zendesk {
    INSTANCE;

    private Identity identity;

    public void init(Context context, String url, String appId, String clientId) {
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public Identity getIdentity() {
        return identity;
    }
}
