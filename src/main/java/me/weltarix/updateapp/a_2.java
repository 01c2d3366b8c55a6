package me.weltarix.updateapp;

import android.content.Context;
import android.content.Intent;

/**
 * 启动下载服务的构建器，图标为 -1 时使用应用图标
 */
public final class a_2 {
    private String a;
    private int b = -1;
    private int c = -1;

    private a_2(String url) {
        this.a = url;
    }

    public static a_2 a(String url) {
        return new a_2(url);
    }

    public final a_2 a(int icon) {
        this.b = icon;
        return this;
    }

    public final a_2 b(int smallIcon) {
        this.c = smallIcon;
        return this;
    }

    public final void a(Context context) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("url", this.a).putExtra("icon", this.b).putExtra("smallIcon", this.c);
        context.startService(intent);
    }
}
