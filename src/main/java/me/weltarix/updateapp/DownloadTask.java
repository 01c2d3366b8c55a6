/*
 * Background download of one file into the update service's download directory, named after the
 * URL's last path segment. Progress goes to the service as whole percentages, and on the main
 * thread a result path triggers install while null triggers the failure notice. All service calls
 * go through a weak reference and are skipped once the service is gone.
 */
package me.weltarix.updateapp;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件并报告进度的任务
 */
final class DownloadTask extends AsyncTask {
    /**
     * Weak, so a running task does not keep a stopped service alive.
     */
    private WeakReference<UpdateService> serviceRef;

    public DownloadTask(UpdateService service) {
        this.serviceRef = new WeakReference<UpdateService>(service);
    }

    /**
     * Returns the file's absolute path, or null on a non-200 reply or any exception.
     */
    private String download(String... strings) {
        String urlStr = strings[0];
        File apkFile = new File(UpdateService.getDownloadDir(serviceRef.get()), UpdateService.getFileName(urlStr));
        File parentDir = apkFile.getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        FileOutputStream fileOutput = null;
        HttpURLConnection conn = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            // Any status other than 200 ends in null before the file is touched.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            // -1 when the server sends no length.
            int fileLength = conn.getContentLength();
            if (apkFile.exists()) {
                // An already complete file is reused
                if (fileLength == apkFile.length()) {
                    return apkFile.getAbsolutePath();
                }

                // A size mismatch means a partial or stale file, so it is replaced.
                apkFile.delete();
            }

            apkFile.createNewFile();
            inputStream = conn.getInputStream();
            fileOutput = new FileOutputStream(apkFile, false);
            int downLength = 0;
            int read = 0;

            byte[] buf = new byte[4096];
            while ((read = inputStream.read(buf)) > 0) {
                fileOutput.write(buf, 0, read);
                downLength += read;
                // With no known length nothing is published, so the notification stays at 0%.
                if (fileLength > 0) {
                    // The 100L makes the product long, so files over about 21 MB do not overflow;
                    // 2048 of 8192 bytes gives 204800 / 8192 = 25.
                    publishProgress(new Integer[]{Integer.valueOf((int) (downLength * 100L / fileLength))});
                }
            }

            return apkFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return null;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return download((String[])objects);
    }

    @Override
    protected final void onPostExecute(Object object) {
        // Runs on the main thread after download returns.
        String path = (String)object;
        super.onPostExecute(path);
        UpdateService service = serviceRef.get();
        if (service != null) {
            if (path != null) {
                UpdateService.install(service, path);
            } else {
                UpdateService.showFailure(service);
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        UpdateService service = serviceRef.get();
        if (service != null) {
            // Shows 0% before any bytes arrive.
            UpdateService.startProgress(service);
        }
    }

    @Override
    protected final void onProgressUpdate(Object[] objects) {
        Integer[] values = (Integer[])objects;
        super.onProgressUpdate(values);
        UpdateService service = serviceRef.get();
        if (service != null) {
            // values[0] is the single percentage published by download.
            UpdateService.showProgress(service, values[0].intValue());
        }
    }
}
