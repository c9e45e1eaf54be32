// Stand-in for the Zendesk SDK's error response, under the name the app uses (not the real SDK):
// the desk's HTTP status and its reason.
package z4;

public class a_2 {
    private final int status;
    private final String reason;

    public a_2(int status, String reason) {
        this.status = status;
        this.reason = reason;
    }

    public int getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }
}
