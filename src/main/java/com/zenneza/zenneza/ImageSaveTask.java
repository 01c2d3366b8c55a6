/*
 * Downloads fragment.imageUrl in the background into the Download folder of external storage and
 * reports the outcome in a toast. saveImage never throws: every path returns a message for the
 * user, either success with the absolute file path or failure with the HTTP code or exception
 * text. onPostExecute shows that message with the application context unless the task was
 * cancelled.
 */
package com.zenneza.zenneza;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * 保存当前页图片
 */
final class ImageSaveTask extends AsyncTask {

    private MainActivityFragment fragment;
    ImageSaveTask(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    private String saveImage() {
        try {
            String rootDir = Environment.getExternalStorageDirectory().toString();
            File downloadDir = new File(rootDir + "/Download");
            if (!downloadDir.exists()) {
                // The result of mkdirs is not checked. If the folder still can't be made, the
                // FileOutputStream below throws and the catch turns that into a failure message.
                downloadDir.mkdirs();
            }

            int dot = fragment.imageUrl.lastIndexOf(".");
            String fileSuffix = dot > fragment.imageUrl.lastIndexOf("/") ? fragment.imageUrl.substring(dot) : "";
            // ".jpg?id=0" becomes ".jpg"; any other query text stays in the suffix.
            if (fileSuffix.endsWith("?id=0")) {
                fileSuffix = fileSuffix.replace("?id=0", "");
            }
            // The current time in epoch milliseconds names the file, so saving the same image
            // again creates a separate file.
            File targetFile = new File(rootDir + "/Download/" + (new Date()).getTime() + fileSuffix);
            InputStream inputStream = null;
            URL imgUrl = new URL(fragment.imageUrl);
            HttpURLConnection connection = (HttpURLConnection) imgUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(20000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "保存失败！" + connection.getResponseCode();
            }
            inputStream = connection.getInputStream();
            // Copies in 4 KB chunks. The finally block closes the file, the stream and the
            // connection even when a read or write fails.
            byte[] data = new byte[4096];
            FileOutputStream out = new FileOutputStream(targetFile);
            int count;
            try {
                while ((count = inputStream.read(data)) != -1) {
                    out.write(data, 0, count);
                }
            } finally {
                out.close();
                inputStream.close();
                connection.disconnect();
            }
            return "图片已保存至：" + targetFile.getAbsolutePath();
        } catch (Exception e) {
            return "保存失败！"+e.getLocalizedMessage();
        }
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return saveImage();
    }

    @Override
    protected final void onPostExecute(Object object) {
        String resultMessage = (String) object;
        try {
            if(isCancelled()) return;
            Toast.makeText(fragment.context.getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
