/*
 * Small working replacement for the com.http.request HTTP client library, which can't be had here:
 * a GET off the main thread whose reply body, or failure, is handed to the callback on the main thread.
 */
package com.http.request;

import android.os.AsyncTask;

import com.http.request.callback.RequestCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {

    private String url;

    public HttpRequest url(String url) {
        this.url = url;
        return this;
    }

    public void enqueue(final RequestCallback callback) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return fetch();
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Exception) {
                    callback.onFailure((Exception) result);
                } else {
                    callback.onSuccess((String) result);
                }
            }
        }.execute();
    }

    private String fetch() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int read; (read = in.read(buf)) > 0; ) {
                body.write(buf, 0, read);
            }
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
