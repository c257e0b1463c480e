/*
 * Sends HTTP requests and returns the response body as a string. Both public methods for the app's
 * server prefix the path with Config.ServerAddress. CallWebMethodGet takes a full URL plus
 * coordinates and sends the reverse-geocoding key. All three go through Call, which hides every
 * failure behind a null return and logs it with Timber.
 */
package ir.dalberen.ips.Services;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ir.dalberen.ips.utils.Config;
import timber.log.Timber;

public class WebService {

    // POSTs the JSON to the server; the answer's body, or null when the server can't be reached or answers an error
    public String CallWebMethodWithJsonString(String method, String json) {
        return Call("POST", Config.ServerAddress + method, json, null);
    }

    public String CallWebMethod(String method) {
        return Call("GET", Config.ServerAddress + method, null, null);
    }

    /**
     * lat is appended directly to url. The caller's url must therefore already end in "?" or "&",
     * as in ".../reverse?" giving ".../reverse?lat=35.7&lng=51.4".
     */
    public String CallWebMethodGet(String url, String lat, String lng) {
        return Call("GET", url + "lat=" + lat + "&lng=" + lng, null, Config.NeshanApiKey);
    }

    private String Call(String verb, String address, String json, String apiKey) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            // A request waits at most 15 s to connect and 30 s between reads. After that it
            // throws, is logged below and returns null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(verb);
            // The bearer token is sent only to addresses under the app's server prefix, and only
            // once an operator with a token is set. Third-party URLs never receive it.
            if (address.startsWith(Config.ServerAddress) && Config.CurrentOperator != null && Config.CurrentOperator.getToken() != null)
                connection.setRequestProperty("Authorization", "Bearer " + Config.CurrentOperator.getToken());
            if (apiKey != null)
                connection.setRequestProperty("Api-Key", apiKey);
            if (json != null) {
                // setDoOutput makes HttpURLConnection send a request body. It must be set before
                // getOutputStream is called.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Any status outside 200–299, such as 401 or 500, gives null without reading the body.
            if (code < 200 || code >= 300) {
                Timber.w("%s %s answered %d", verb, address, code);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // The loop copies 8 KB chunks until read signals end of stream with -1.
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                // The body is always decoded as UTF-8, whatever charset the server declares.
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            Timber.e(e, "%s %s", verb, address);
            return null;
        } finally {
            // This runs on every path, including the early null returns, so the connection is
            // always released.
            if (connection != null) connection.disconnect();
        }
    }
}
