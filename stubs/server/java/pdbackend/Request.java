// Stand-in backend for the app (see PROJECT.md "The backend replacement"): one posted request.
package pdbackend;

import org.json.JSONObject;

/** The envelope of a POST /pdapi/json: p_id, t_id and data, plus the Host header it came to. */
public class Request {
    public final int pId;
    public final int tId;
    public final JSONObject data;
    /** "host:port" from the Host header, for building absolute URLs. */
    public final String host;

    public Request(int pId, int tId, JSONObject data, String host) {
        this.pId = pId;
        this.tId = tId;
        this.data = data;
        this.host = host;
    }
}
