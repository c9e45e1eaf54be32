// Stand-in for the Zendesk Support SDK (not the real SDK): its providers speak for the core SDK's
// identity at the time they are asked for.
package zendesk.support;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    private Zendesk zendesk;

    public void init(Zendesk zendesk) {
        this.zendesk = zendesk;
    }

    public Support provider() {
        return this;
    }

    public RequestProvider requestProvider() {
        return new RequestProvider(zendesk.getIdentity());
    }
}
