/*
 * Sends name/value pairs as a UTF-8 form-encoded POST and parses the reply body as one JSON
 * object; readAll is also used by the URL shortener to read its replies.
 */
package db;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Posts form parameters to the server and reads its JSON reply.
 */
public class JSONParser {

    /**
     * Returns the reply as a JSONObject; with no usable reply, an empty one.
     */
    public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
        try {
            StringBuilder form = new StringBuilder();
            for (NameValuePair p : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Names and values are URL-encoded and a null value is sent as empty, so a pair
                // ("q", "a b") becomes q=a+b.
                form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(form.toString().getBytes("UTF-8"));
            os.close();
            // Any failure lands in the catch and yields an empty object: no connection, an error
            // status that makes getInputStream throw, or a body that is not JSON. Callers
            // therefore see missing keys rather than null.
            return new JSONObject(readAll(conn.getInputStream()));
        } catch (Exception e) {
            Log.e("JSON Parser", e.toString());
            return new JSONObject();
        }
    }

    /**
     * Reads a reply body as UTF-8 text.
     */
    public static String readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = is.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        is.close();
        // The bytes are decoded once at the end, so a multi-byte character split across two
        // 4096-byte reads still comes out whole.
        return out.toString("UTF-8");
    }
}
