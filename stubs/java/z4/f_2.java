// Stand-in for the Zendesk SDK's callback, under the name the app uses (not the real SDK): the
// desk's answer, a result or an error.
package z4;

public abstract class f_2<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(a_2 error);
}
