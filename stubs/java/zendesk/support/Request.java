// Stand-in for the Zendesk Support SDK's request (not the real SDK): a request the local desk
// filed, with the id it gave it.
package zendesk.support;

public class Request {
    final long id;
    final CreateRequest form;

    Request(long id, CreateRequest form) {
        this.id = id;
        this.form = form;
    }
}
