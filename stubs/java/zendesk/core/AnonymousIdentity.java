// Stand-in for the Zendesk SDK's anonymous identity (not the real SDK): a user known by a name
// identifier; it never expires.
package zendesk.core;

public class AnonymousIdentity implements Identity {
    private final String name;

    AnonymousIdentity(String name) {
        this.name = name;
    }

    public String key() {
        return "anonymous:" + name;
    }

    public boolean expired() {
        return false;
    }

    public static class Builder {
        private String name;

        public Builder withNameIdentifier(String name) {
            this.name = name;
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity(name);
        }
    }
}
