/*
 * Groups stateless static wrappers, each forwarding its arguments unchanged to one Android
 * framework call: content-URI job triggers, typed foreground starts, tracing configuration and
 * display-cutout layout; two methods do nothing.
 */
package com.appbrain.c;

import android.app.Notification;
import android.app.job.JobInfo;
import android.net.Uri;
import android.view.WindowManager;
import android.webkit.TracingConfig;

import androidx.work.impl.foreground.SystemForegroundService;

public final class ApiModelHelper {

    public static JobInfo.TriggerContentUri newTriggerContentUri(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    /**
     * The three-argument startForeground overload exists only from Android API 29.
     */
    public static void startForeground(SystemForegroundService service, int id, Notification notification, int foregroundServiceType) {
        service.startForeground(id, notification, foregroundServiceType);
    }

    public static void noOp() {}

    public static void noOp2() {}

    public static TracingConfig.Builder newTracingConfigBuilder() {
        return new TracingConfig.Builder();
    }

    public static void setLayoutInDisplayCutoutMode(
            WindowManager.LayoutParams view,
            final int config
    ) {
        // Mutates the caller's LayoutParams object in place rather than returning a copy.
        view.layoutInDisplayCutoutMode = config;
    }
}
