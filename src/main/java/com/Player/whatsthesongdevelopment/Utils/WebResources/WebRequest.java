package com.Player.whatsthesongdevelopment.Utils.WebResources;

import android.net.Uri;
import android.os.AsyncTask;

import com.Player.whatsthesongdevelopment.Utils.Utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The sending part shared by GET, GET_TOKEN, POST, POST_TOKEN, DELETE_TOKEN, POST_UPLOAD and
 * GET_AUDD. The request runs off the UI thread; its body and HTTP status reach
 * result.getWebResponse on the UI thread. When no reply comes (no connection, time out) the
 * result still gets called, with status 0 and an empty body, so callers hide their loading.
 */
abstract class WebRequest extends AsyncTask<Void, Void, String> {

    private static final int TIMEOUT = 30000;

    private String url;
    private String method;
    private JSONObject body;
    private String token;
    private Utils.TYPE type;
    private Result result;
    private int statusCode;

    /**
     * body is sent as JSON when not null; token goes out as "Authorization: Token <token>" when
     * not null.
     */
    WebRequest(String url, String method, JSONObject body, String token, Utils.TYPE type, Result result) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.token = token;
        this.type = type;
        this.result = result;
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            // Callers put query values in unencoded (spaces, non-ASCII artist names). Everything
            // else is escaped; the characters that structure a URL and existing %-escapes stay.
            connection = (HttpURLConnection) new URL(Uri.encode(url, ":/?&=%#+,;@!$'()*[]~")).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            if (token != null) {
                connection.setRequestProperty("Authorization", "Token " + token);
            }
            writeBody(connection);
            statusCode = connection.getResponseCode();
            InputStream in = statusCode >= 200 && statusCode < 300 ? connection.getInputStream() : connection.getErrorStream();
            return in == null ? "" : read(in);
        } catch (IOException e) {
            e.printStackTrace();
            statusCode = 0;
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String response) {
        result.getWebResponse(response, type, statusCode);
    }

    protected void writeBody(HttpURLConnection connection) throws IOException {
        if (body == null) {
            return;
        }
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copy(in, bytes);
        return bytes.toString("UTF-8");
    }

    /** Copies all of in to out, then closes in. */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
    }
}
