/*
 * Reads the version check reply into the fragment's update fields, stores a new home URL when one
 * is given, and offers the update dialog when the server's version code exceeds the installed one.
 */
package com.zenneza.zenneza;

import android.text.TextUtils;

import com.http.request.callback.RequestCallback;

import org.json.JSONObject;

/**
 * 读取版本检查的结果，有新版本时提示更新
 */
final class VersionCheckCallback implements RequestCallback {

    private MainActivityFragment fragment;
    VersionCheckCallback(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(String body) {
        try {
            JSONObject json = new JSONObject(body);
            String homeUrl = json.optString("homeurl");
            if (!TextUtils.isEmpty(homeUrl)) {
                // An empty or absent homeurl keeps the stored one.
                SharedPrefs.putString(fragment.context, "homeurl", homeUrl);
            }
            fragment.pluginInfo = json.optJSONObject("plugin");
            // An absent apkurl keeps the URL already on the fragment.
            fragment.apkUrl = json.optString("apkurl", fragment.apkUrl);
            fragment.title = json.optString("title");
            fragment.message = json.optString("message");
            fragment.retryCount = json.optInt("retrycount");
            // versioncode is required; if it is missing, getInt throws and the dialog is skipped.
            // E.g. 12 against an installed 11 shows it, 11 does not.
            if (json.getInt("versioncode") > fragment.getVersionCode(fragment.context.getPackageName())) {
                MainActivityFragment.showUpdateDialog(fragment, fragment.title, fragment.message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onFailure(Exception e) {
        e.printStackTrace();
    }
}
