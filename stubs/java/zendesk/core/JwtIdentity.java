// Stand-in for the Zendesk SDK's JWT identity (not the real SDK): a user known by a JSON Web
// Token. It counts as expired once the token's exp claim (seconds) has passed, and when its
// payload does not decode.
package zendesk.core;

import android.util.Base64;

import org.json.JSONObject;

public class JwtIdentity implements Identity {
    private final String token;

    public JwtIdentity(String token) {
        this.token = token;
    }

    public String key() {
        return "jwt:" + token;
    }

    public boolean expired() {
        try {
            JSONObject claims = new JSONObject(new String(Base64.decode(token.split("\\.")[1], Base64.URL_SAFE), "UTF-8"));
            return claims.has("exp") && claims.getLong("exp") * 1000 < System.currentTimeMillis();
        } catch (Exception e) {
            return true;
        }
    }
}
