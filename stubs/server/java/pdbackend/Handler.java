// Stand-in backend for the app (see PROJECT.md "The backend replacement"): one p_id's handler.
package pdbackend;

/** Does the work of one p_id; returns the reply's data (null means {}), throws Fail for a business failure. */
public interface Handler {
    Object handle(Request r) throws Exception;
}
