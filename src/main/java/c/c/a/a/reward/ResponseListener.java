package c.c.a.a.reward;

/**
 * Receives a server reply as JSON text, success or failure alike; "" when there was no network
 * or no reply.
 */
public interface ResponseListener {
    /**
     * "" is not valid JSON, so check for it before parsing.
     */
    void onResponse(String response);
}
