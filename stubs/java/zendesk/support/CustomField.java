// Stand-in for the Zendesk Support SDK's ticket custom field (not the real SDK): a field id and its
// value, shown as id=value.
package zendesk.support;

public class CustomField {
    final long id;
    final String value;

    public CustomField(long id, String value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public String toString() {
        return id + "=" + value;
    }
}
