/*
 * Turns a URL and optional form fields and headers into a response body held fully in memory.
 * getStream wraps that body in a stream, and requestJson and requestJsonWithHeaders parse it as
 * UTF-8 JSON; all three go through the one private request method, so callers never hold an open
 * connection.
 */
package account;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Blocking HTTP for ApiClient, called from worker threads. With params the request is a form
 * POST, without them a GET. Every method returns null on failure.
 */
public class HttpUtil {

    /**
     * Used for both the connect and each read, so a stalled read throws after 15 seconds and the
     * request yields null.
     */
    private static final int TIMEOUT_MS = 15000;

    public static InputStream getStream(String url) {
        byte[] body = request(url, null, null);
        return body == null ? null : new ByteArrayInputStream(body);
    }

    public static JSONObject requestJson(String url, Map<String, String> params) {
        return requestJsonWithHeaders(url, params, null);
    }

    public static JSONObject requestJsonWithHeaders(String url, Map<String, String> params, Map<String, String> headers) {
        byte[] body = request(url, params, headers);
        try {
            // A body that is not a JSON object, such as an array or an empty reply, makes the
            // constructor throw and becomes null here.
            return body == null ? null : new JSONObject(new String(body, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only a null params map means GET; an empty map still gives a POST with an empty form.
     */
    private static byte[] request(String url, Map<String, String> params, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (params != null) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    // A null value is sent as an empty field, e.g. {name=null} becomes "name=", so
                    // the key is still present.
                    String value = param.getValue() == null ? "" : param.getValue();
                    form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
                }
                // These must be set before getOutputStream, which starts sending the request.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200, even another 2xx such as 204, gives null without reading
            // the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success, on a non-200 status and on an exception alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
