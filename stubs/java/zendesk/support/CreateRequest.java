// Stand-in for the Zendesk Support SDK's new request (not the real SDK): what the user asks the
// desk, for RequestProvider.createRequest.
package zendesk.support;

import java.util.ArrayList;
import java.util.List;

public class CreateRequest {
    String subject;
    String description;
    List<String> tags = new ArrayList<>();
    List<CustomField> customFields = new ArrayList<>();

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }
}
