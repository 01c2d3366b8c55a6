/*
 * Downloads an image over HTTP on a background thread, shrinks it with
 * MainActivityFragment.compressBitmap, and hands it to MainActivityFragment.openShareScreen on the
 * UI thread. The first execute argument must be the URL string. A non-200 response or any
 * exception yields null, and that null is still passed to the share screen after the fragment's
 * progress dialog is cancelled.
 */
package com.zenneza.zenneza;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class BitmapLoadTask extends AsyncTask {

    private MainActivityFragment fragment;
    BitmapLoadTask(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    private Bitmap loadBitmap(String... strings) {
        try {
            URL url = new URL(strings[0]);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            // Connecting may take up to 20 s and reading up to 300 s, which is five minutes.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(300000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                connection.disconnect();
                return MainActivityFragment.compressBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        // The array cast only succeeds when execute was given a real String[], so callers must
        // pass one rather than loose Object varargs.
        return loadBitmap((String[])objects);
    }

    @Override
    protected final void onPostExecute(Object object) {
        Bitmap bitmap = (Bitmap) object;
        // A dialog may not have been created, so it is checked before being cancelled.
        if (fragment.progressDialog != null) {
            fragment.progressDialog.cancel();
        }
        MainActivityFragment.openShareScreen(fragment, bitmap, "");
    }
}
