/*
 * Fluent builder that carries a download URL and optional icon resources to UpdateService as
 * intent extras and starts it.
 */
package me.weltarix.updateapp;

import android.content.Context;
import android.content.Intent;

/**
 * 启动下载服务的构建器，图标为 -1 时使用应用图标
 */
public final class UpdateBuilder {
    private String url;
    private int icon = -1;
    private int smallIcon = -1;

    private UpdateBuilder(String url) {
        this.url = url;
    }

    public static UpdateBuilder create(String url) {
        return new UpdateBuilder(url);
    }

    public final UpdateBuilder setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public final UpdateBuilder setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public final void start(Context context) {
        Intent intent = new Intent(context, UpdateService.class);
        // Keys must match those UpdateService reads: url, icon, smallIcon.
        intent.putExtra("url", url).putExtra("icon", icon).putExtra("smallIcon", smallIcon);
        // Each call starts a new download task in the service.
        context.startService(intent);
    }
}
