// Stand-in backend for the app (see PROJECT.md "The backend replacement"): a business failure.
package pdbackend;

/** Thrown by a handler: the reply gets result 0 and this message. */
public class Fail extends RuntimeException {
    public Fail(String msg) {
        super(msg);
    }
}
