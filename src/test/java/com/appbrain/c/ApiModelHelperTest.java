/*
 * Runs each ApiModelHelper call once under Robolectric and checks that its effect lands on the
 * platform object it was given. The calls covered are a content-trigger URI with its flags, a
 * foreground start on WorkManager's SystemForegroundService, a tracing config builder and a
 * display-cutout mode on window layout params.
 */
package com.appbrain.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.job.JobInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.view.WindowManager;

import androidx.work.impl.foreground.SystemForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each of the helper's calls works on the platform.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiModelHelperTest {

    @Test
    public void eachCallWorksOnThePlatform() {
        Uri uri = Uri.parse("content://media/external/audio");
        // The test passes only if the URI and flag come back from the platform's trigger object
        // unchanged.
        JobInfo.TriggerContentUri trigger = ApiModelHelper.newTriggerContentUri(uri,
                JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS);
        assertEquals(uri, trigger.getUri());
        assertEquals(JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS, trigger.getFlags());

        // get() hands back the service without running onCreate, which is enough here; the shadow
        // records the notification and id given to startForeground.
        SystemForegroundService service = Robolectric.buildService(SystemForegroundService.class).get();
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "work").build();
        ApiModelHelper.startForeground(service, 7, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        assertSame(notification, shadowOf(service).getLastForegroundNotification());
        assertEquals(7, shadowOf(service).getLastForegroundNotificationId());

        // This only checks that building the config returns an object.
        assertNotNull(ApiModelHelper.newTracingConfigBuilder().build());

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        ApiModelHelper.setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, params.layoutInDisplayCutoutMode);

        // These two calls pass as long as they throw nothing.
        ApiModelHelper.noOp();
        ApiModelHelper.noOp2();
    }
}
