// Stand-in for the Zendesk Support SDK's request provider (not the real SDK): a support desk kept
// locally, per identity, answering on the main looper. createRequest refuses with 401 "Invalid
// token" for an expired identity, 422 for a blank description or a custom field id outside the
// desk's field list (the file named by horque.zendeskFields, default
// stubs/data/zendesk-fields.txt: an id, then its name, a line), else files the request under the
// identity with the next id. getAllRequests lists the identity's requests.
package zendesk.support;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import z4.a_2;
import z4.f_2;
import zendesk.core.Identity;

public class RequestProvider {
    private static final Map<String, List<Request>> desk = new HashMap<>();
    private static long lastId = 0;

    private final Identity identity;

    RequestProvider(Identity identity) {
        this.identity = identity;
    }

    public void createRequest(CreateRequest request, f_2<Request> callback) {
        a_2 error = identity.expired() ? new a_2(401, "Invalid token") : check(request);
        if (error != null) {
            post(() -> callback.onError(error));
            return;
        }
        Request filed = new Request(++lastId, request);
        requests().add(filed);
        post(() -> callback.onSuccess(filed));
    }

    public void getAllRequests(f_2<List<Request>> callback) {
        List<Request> mine = new ArrayList<>(requests());
        if (identity.expired()) {
            post(() -> callback.onError(new a_2(401, "Invalid token")));
        } else {
            post(() -> callback.onSuccess(mine));
        }
    }

    private List<Request> requests() {
        return desk.computeIfAbsent(identity.key(), key -> new ArrayList<>());
    }

    private static a_2 check(CreateRequest request) {
        if (request.description == null || request.description.trim().isEmpty()) {
            return new a_2(422, "Description: cannot be blank");
        }
        List<String> known = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("horque.zendeskFields", "stubs/data/zendesk-fields.txt")))) {
                known.add(line.trim().split("\\s+")[0]);
            }
        } catch (IOException e) {
            return new a_2(500, "The desk's field list is unreadable: " + e);
        }
        for (CustomField field : request.customFields) {
            if (!known.contains(String.valueOf(field.id))) {
                return new a_2(422, "Custom field " + field.id + " is not a field of this desk");
            }
        }
        return null;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
