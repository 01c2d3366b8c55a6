/*
 * Callback for the share information request; on success it fills the fragment's share fields,
 * then either opens the share screen at once or hands the image URL to BitmapLoadTask.
 */
package com.zenneza.zenneza;

import android.text.TextUtils;
import android.widget.Toast;

import com.http.request.callback.RequestCallback;

import org.json.JSONObject;

/**
 * 读取分享信息，加载分享图片后打开分享页面
 */
final class InviteShareCallback implements RequestCallback {

    private MainActivityFragment fragment;
    InviteShareCallback(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // title is required: getString throws when it is absent, and that lands in onFailure.
            fragment.shareTitle = json.getString("title");
            fragment.shareImgUrl = json.optString("imgurl");
            fragment.shareUrlCircle = json.optString("urlcircle");
            if (TextUtils.isEmpty(fragment.shareImgUrl)) {
                // With no image nothing else will load, so the progress dialog is closed here.
                fragment.progressDialog.cancel();
                MainActivityFragment.openShareScreen(fragment, null, json.optString("platform"));
            } else {
                new BitmapLoadTask(fragment).execute(new String[]{fragment.shareImgUrl});
            }
        } catch (Exception e) {
            // Malformed JSON takes the same path as a network failure.
            onFailure(e);
        }
    }

    @Override
    public final void onFailure(Exception e) {
        e.printStackTrace();
        fragment.progressDialog.cancel();
        Toast.makeText(fragment.context, "获取分享信息失败", Toast.LENGTH_SHORT).show();
    }
}
