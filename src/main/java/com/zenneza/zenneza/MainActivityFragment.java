/*
 * Shows the home page in a WebView and collects the page data used for sharing, image saving and
 * app updates. onCreateView sets up the WebView with a JavaScript bridge, file chooser, long-press
 * handling and a 30-minute saved-state restore, then starts a version check. Callback and listener
 * objects get the fragment and write shared fields such as pageUrl, shareTitle and shareContent.
 * The static helpers read those fields: requestShareInfo checks for the share plugin and fetches
 * share data, and openShareScreen passes it on to ShareActivity. onAttach requires the host
 * activity to implement WebViewListener.
 */
package com.zenneza.zenneza;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.http.request.HttpRequest;
import com.http.request.callback.RequestCallback;
import com.stats.agent.StatsAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MainActivityFragment extends Fragment {

    /**
     * Creates packageManager on first use and reuses it. Returns 0 when the package is not
     * installed.
     */
    final int getVersionCode(String packname) {
        if (null == packageManager) {
            packageManager = getActivity().getPackageManager();
        }
        int versionCode = 0;
        try {
            PackageInfo pinfo = packageManager.getPackageInfo(packname, PackageManager.GET_META_DATA);
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsAgent.onPageStart(this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsAgent.onPageEnd(this.getClass().getName());
    }

    /**
     * Pending file chooser callback. onActivityResult delivers to it at most once and then clears
     * it.
     */
    ValueCallback filePathCallback;
    WebView webView;
    WebViewListener listener;
    LinearLayout layout;
    Button button;

    boolean hasChecked = false;

    final void loadData() {
        // homeUrl may already be replaced by the saved "homeurl" preference, because onCreateView
        // reads it before calling this.
        String url = homeUrl;
        webView.loadUrl(url);
    }

    boolean loaded = false;

    /**
     * Scales the bitmap to 100x100 and recycles the input, so callers must not use the original
     * afterwards. It encodes PNG first. While the bytes are 32768 or more, it re-encodes as JPEG
     * with quality 90, 80 and so on. For example, a 40 KB PNG is tried again at JPEG 90 and stops
     * as soon as the result is under 32 KB.
     */
    static Bitmap compressBitmap(Bitmap bitmap) {
        int size = 100;
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
        bitmap.recycle();

        final int max = 1024 * 32;
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        newBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        while (baos.toByteArray().length >= max) {//循环判断如果压缩后图片是否大于等于32kb,是则继续压缩
            baos.reset();//重置baos即清空baos

            quality -= 10;//每次都减少10

            // Starting at 100 and stepping by 10, quality reaches exactly 0 on the tenth pass. The
            // break then ends the loop even if the image is still too large.
            if (quality < 0) {
                quality = 0;
            }
            newBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);//按quality压缩，把压缩后的数据存放到baos中
            if (quality == 0) {
                break;
            }
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap compressedBitmap = BitmapFactory.decodeStream(isBm);//把ByteArrayInputStream数据生成图片

        try {
            baos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            isBm.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return compressedBitmap;

    }

    /**
     * Static, so a value loaded from preferences applies to every instance of the fragment.
     */
    static String homeUrl = "http://home.earn.example/index/home";
    // Property objects
    JSONObject pluginInfo;
    String pageUrl;
    String shareUrl;
    String shareUrlCircle;
    String shareTitle;
    String shareImgUrl;
    String shareContent;
    String imageUrl;

    /**
     * Removes script and style blocks together with their contents first, using lazy matches that
     * span newlines, then strips every remaining tag. Entities are left as they are. For example,
     * "<p>Hi<script>x</script></p>" becomes "Hi". A null content throws from Pattern.matcher.
     */
    public static String stripHtml(String content) {
        // 匹配<script>,字符串可能包含换行符
        Pattern p_script = Pattern.compile("<script[^>]*?>[\\s\\S]*?<\\/script>", Pattern.CASE_INSENSITIVE);
        Matcher m_script = p_script.matcher(content);
        content = m_script.replaceAll(""); // 过滤script标签
        // 匹配<style>
        Pattern p_style = Pattern.compile("<style[^>]*?>[\\s\\S]*?<\\/style>", Pattern.CASE_INSENSITIVE);
        Matcher m_style = p_style.matcher(content);
        content = m_style.replaceAll("");
        Pattern p_html = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(content);
        content = m_html.replaceAll(""); // 过滤html标签
        content = content.trim(); // 返回文本字符串
        return content;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    ProgressDialog progressDialog;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Records the save time next to the WebView state. onCreateView uses it to decide whether
        // to restore.
        webView.saveState(savedInstanceState);
        SharedPrefs.putLong(context, "savetime", System.currentTimeMillis());
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (!(activity instanceof WebViewListener)) {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
        listener = (WebViewListener) activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On Lollipop and later, the chooser result is parsed into URIs and delivered. On older
        // versions the callback is cleared without receiving a value.
        if (requestCode == 10000) {
            if (filePathCallback != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                    filePathCallback.onReceiveValue(results);
                }
                filePathCallback = null;
            }
        }
    }

    Context context = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialogs and SharedPrefs use this context, and it stays null until onCreate has run.
        context = this.getActivity();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        webView = (WebView) rootView.findViewById(R.id.webView);
        layout = (LinearLayout) rootView.findViewById(R.id.layout);
        button = (Button) rootView.findViewById(R.id.button);
        button.setOnClickListener(new FragmentClickListener(this));

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setOnKeyListener(new BackKeyListener(this));

        WebView webView2 = webView;
        webView2.setHttpAuthUsernamePassword("10.0.0.172", "", "", "");
        final WebSettings settings = webView2.getSettings();
        final StringBuilder sb = new StringBuilder();
        // Appends an app marker to the WebView's default user agent string.
        settings.setUserAgentString(sb.append(settings.getUserAgentString()).append(" kuaizhuanapp_android 1.5").toString());
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf8");
        settings.setAllowFileAccess(true);
        webView2.setTag("webView");

        // Page scripts reach InJavaScriptLocalObj.showSource under the name "local_obj".
        webView2.addJavascriptInterface(new InJavaScriptLocalObj(this), "local_obj");
        webView2.setWebChromeClient(new FileChooserChromeClient(this));
        webView2.setWebViewClient(new PageWebViewClient(this));
        webView2.setLongClickable(true);
        webView2.setOnLongClickListener(new ItemLongClickListener(this));

        String tmp = SharedPrefs.getString(context, "homeurl", "");
        if (TextUtils.isEmpty(tmp) == false) {
            homeUrl = tmp;
        }
        // Saved state is restored only if it was saved less than 1,800,000 ms ago. For example,
        // state saved 20 minutes earlier is restored. State saved 40 minutes earlier is neither
        // restored nor replaced by loadData, so nothing is loaded on that path.
        if (savedInstanceState != null) {
            long lastTime = SharedPrefs.getLong(context, "savetime");
            long now = System.currentTimeMillis();
            // 保存的状态超过30分钟则不恢复
            if (lastTime + 1000 * 60 * 30 > now) {
                webView2.restoreState(savedInstanceState);
            }
        } else {
            loadData();
        }

        // The check URL comes from preferences, with a built-in default. VersionCheckCallback
        // receives the fragment to act on the response.
        new HttpRequest().url(SharedPrefs.getString(context, "checkurl", "http://203.0.113.10/check.php")).enqueue(new VersionCheckCallback(this));

        return rootView;
    }
    View rootView;
    String apkUrl = "http://u.earn.example/down/zhushou.apk";

    public final void downloadApk(String apkUrl) {
        // The apkUrl parameter shadows the field of the same name.
        me.weltarix.updateapp.UpdateBuilder.create(apkUrl).setIcon(-1).setSmallIcon(-1).start(this.context);
    }

    PackageManager packageManager;
    String title = "";
    String message = "";
    int retryCount = 0;

    /**
     * 根据分享标题和分享链接生成分享令牌
     **/
    static String buildShareToken(String shareTitle, String shareUrl) {
        final String packname = "com.share.shareplugin";
        String msg = shareTitle + packname + shareUrl;
        String shareToken = null;
        try {
            shareToken = HmacSha256.hex(packname, msg);
        } catch (Exception ex) {
            ex.printStackTrace();
            shareToken = packname + "3967";
        }
        return shareToken;
    }

    /**
     * 检查分享插件是否已安装，未安装则提示下载，已安装则请求分享信息
     */
    static void requestShareInfo(MainActivityFragment fragment) {
        if (fragment.pluginInfo != null) {
            try {
                String packname = fragment.pluginInfo.getString("packname");
                if (fragment.packageManager == null) {
                    fragment.packageManager = fragment.getActivity().getPackageManager();
                }
                boolean installed = false;
                for (PackageInfo info : fragment.packageManager.getInstalledPackages(0)) {
                    if (info.packageName.equals(packname)) {
                        installed = true;
                        break;
                    }
                }
                if (!installed) {
                    String tipText = fragment.pluginInfo.getString("tiptext");
                    String downloadUrl = fragment.pluginInfo.getString("downloadurl");
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
                    builder.setTitle("提示").setMessage(tipText);
                    if (!fragment.getActivity().isFinishing()) {
                        builder.setPositiveButton("是", new InstallConfirmListener(fragment, downloadUrl))
                                .setNegativeButton("否", new InstallCancelListener(fragment)).setCancelable(false).show();
                    }
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        fragment.progressDialog = ProgressDialog.show(fragment.context, "", "正在获取分享信息...", false);
        HttpRequest request;
        RequestCallback callback;
        if (fragment.pageUrl.contains("Invite/index")) {
            fragment.shareUrl = fragment.pageUrl.replace("Invite/index", "AppInvite/index");
            request = new HttpRequest().url(fragment.shareUrl);
            callback = new InviteShareCallback(fragment);
        } else {
            fragment.shareUrl = fragment.pageUrl.replace("mod=index", "mod=app");
            request = new HttpRequest().url(fragment.shareUrl);
            callback = new InviteShareCallback(fragment);
        }
        request.enqueue(callback);
    }

    /**
     * 打开分享页面
     */
    static void openShareScreen(MainActivityFragment fragment, Bitmap bitmap, String platform) {
        try {
            if (platform == null || platform.trim().length() == 0) {
                platform = "WX|Circle";
            }
            Intent intent = new Intent(fragment.context, ShareActivity.class);
            intent.putExtra("ShareUrl", fragment.shareUrl);
            intent.putExtra("ShareTitle", fragment.shareTitle);
            intent.putExtra("ShareImgUrl", fragment.shareImgUrl);
            intent.putExtra("ShareContent", fragment.shareContent);
            intent.putExtra("ShareUrlCircle", fragment.shareUrlCircle);
            if (bitmap != null) {
                intent.putExtra("bitmap", bitmap);
            }
            intent.putExtra("token", buildShareToken(fragment.shareTitle, fragment.shareUrl));
            intent.putExtra("platform", platform);
            fragment.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(fragment.context, "分享失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 长按图片时询问是否保存图片
     */
    static void askToSaveImage(MainActivityFragment fragment, View view) {
        if (view instanceof WebView) {
            WebView.HitTestResult hitTestResult = ((WebView) view).getHitTestResult();
            if (hitTestResult != null) {
                int type = hitTestResult.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    fragment.imageUrl = hitTestResult.getExtra();
                    new AlertDialog.Builder(fragment.context).setMessage("是否保存图片？")
                            .setPositiveButton("是", new DownloadClickListener(fragment)).setNegativeButton("否", null).show();
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose one of the buttons. Nothing is shown
     * while the activity is finishing. The parameters shadow the title and message fields.
     */
    static void showUpdateDialog(MainActivityFragment fragment, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
        builder.setTitle(title).setMessage(message);
        if (!fragment.getActivity().isFinishing()) {
            builder.setPositiveButton("是", new DialogConfirmListener(fragment))
                    .setNegativeButton("否", new ExitDialogListener(fragment))
                    .setCancelable(false).show();
        }
    }

    /**
     * Sets loaded to true and returns true to the caller.
     */
    static boolean setLoaded(MainActivityFragment fragment, boolean value) {
        fragment.loaded = true;
        return true;
    }

    /**
     * 判断链接是否指向图片
     */
    static boolean isImageUrl(MainActivityFragment fragment, String url) {
        String lower = url.toLowerCase();
        if (lower.endsWith("?id=0")) {
            lower = lower.substring(0, lower.length() - 5);
        }
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif")
                || lower.endsWith(".bmp");
    }

    /**
     * WebView runs JavascriptInterface methods on a background thread, not the UI thread.
     */
    static final class InJavaScriptLocalObj {
        final MainActivityFragment fragment;
        InJavaScriptLocalObj(MainActivityFragment fragment) {
            this.fragment = fragment;
        }
        @JavascriptInterface
        public final void showSource(String html) {
            fragment.shareContent = MainActivityFragment.stripHtml(html);
            fragment.shareContent = fragment.shareContent.trim();
            if(fragment.shareContent.length()>30) {
                fragment.shareContent = fragment.shareContent.substring(0, 30);
                fragment.shareContent = fragment.shareContent.trim();
            }
        }
    }
}
