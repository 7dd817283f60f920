/*
 * Uploads the file at filePath as the only part of a multipart POST. It does this by overriding
 * WebRequest's JSON writeBody; sending and reading the reply stay in WebRequest.
 */
package com.Player.whatsthesongdevelopment.Utils.WebResources;

import android.content.Context;

import com.Player.whatsthesongdevelopment.Utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * POST of one file as multipart/form-data, in a part named "file" (the recorded sample to AudD).
 */
public class POST_UPLOAD extends WebRequest {

    private String filePath;

    public POST_UPLOAD(Context context, String url, Utils.TYPE type, Result result, String filePath) {
        super(url, "POST", null, null, type, result);
        this.filePath = filePath;
    }

    @Override
    protected void writeBody(HttpURLConnection connection) throws IOException {
        // The current time in milliseconds makes the boundary unlikely to appear inside the file's
        // bytes. The final boundary ends with "--" to close the form.
        String boundary = "----WebRequest" + System.currentTimeMillis();
        // A missing file makes FileInputStream throw IOException, which doInBackground turns into
        // status 0 and an empty body.
        File file = new File(filePath);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = connection.getOutputStream();
        out.write(("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        // copy closes the file stream; the connection's output is closed only after the closing
        // boundary is written.
        copy(new FileInputStream(file), out);
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }
}
