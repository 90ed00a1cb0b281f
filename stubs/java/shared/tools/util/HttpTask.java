/*
 * Stand-in for the maker's HTTP helper (shared.tools.util.HttpTask): an AsyncTask that POSTs a
 * form body to a URL and hands the reply text to the callback on the main thread, "" on any
 * failure.
 */
package shared.tools.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTask extends AsyncTask<String, Void, String> {

    public interface Callback { void onResponse(String response); }

    private final Callback callback;

    public HttpTask(Context context, Callback callback) {
        this.callback = callback;
    }

    /** params[0] is the URL, params[1] the form body. */
    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params[1].getBytes("UTF-8"));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return "";
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return "";
        }
    }

    public static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }

    @Override
    protected void onPostExecute(String response) {
        callback.onResponse(response);
    }
}
