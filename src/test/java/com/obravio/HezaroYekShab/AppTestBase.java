package com.obravio.HezaroYekShab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obravio.HezaroYekShab.DataBase.AppDatabase;
import com.obravio.HezaroYekShab.Network.APIClient;
import com.google.gson.Gson;
import com.obravio.HezaroYekShab.host.AppHost;
import com.obravio.HezaroYekShab.models.Ad;
import com.obravio.HezaroYekShab.utils.AdmobManager;
import com.obravio.HezaroYekShab.utils.AppBrainManager;
import com.obravio.HezaroYekShab.utils.Constants;
import com.obravio.HezaroYekShab.utils.MusicService;
import com.obravio.HezaroYekShab.utils.SharedManager;
import com.obravio.HezaroYekShab.utils.mUtils;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.StubServer;

/**
 * Each test gets a fresh app on the Robolectric host with the stand-in server beside it. The app's
 * singletons outlive Robolectric's per-test application, so they are cleared first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected SharedManager shared;
    protected HttpServer server;
    protected ServiceController<MusicService> musicService;

    @Before
    public void setUpHost() throws Exception {
        for (Object[] field : new Object[][]{{SharedManager.class, "mInstance"}, {AdmobManager.class, "mInstance"},
                {AppBrainManager.class, "mInstance"}, {AppDatabase.class, "instance"}, {APIClient.class, "retrofit"},
                {APIClient.class, "retrofitIP"}, {Picasso.class, "singleton"}, {mUtils.class, "progressDialog"},
                {com.google.android.ump.ConsentInformation.class, "canRequestAds"}}) {
            Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? (Object) false : null);
        }
        Constants.IS_GOOGLE_ADMOB = false;
        Constants.IS_GOOGLE_APPBRAIN = false;
        startServer(Set.of("127.0.0.1"));
        app = RuntimeEnvironment.getApplication();
        shared = SharedManager.getInstance(app);
        // MusicService as Android would create it for the app's startService and bindService.
        musicService = Robolectric.buildService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), musicService.get().onBind(null));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** (Re)starts the stand-in server; the IP check counts the given addresses as valid. */
    protected void startServer(Set<String> validAddresses) throws Exception {
        if (server != null) server.stop(0);
        server = StubServer.start(0, validAddresses);
        AppHost.prepare(server.getAddress().getPort());
    }

    /** Android's side of the app's startService: creates MusicService and hands it the start. */
    protected MusicService runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) throw new AssertionError("MusicService was not started");
        return musicService.create().withIntent(intent).startCommand(0, 1).get();
    }

    /** Saves an episode's audio as a finished download would. */
    protected void saveEpisodeFile(String link) throws Exception {
        Files.copy(Path.of("stubs/server/media", link), app.getFilesDir().toPath().resolve(link));
    }

    /** The settings the splash stores for this package, with the given text replacements made. */
    protected static Ad adSettings(String... replacements) throws Exception {
        String json = Files.readString(Path.of("stubs/server/ads/" + AppHost.PACKAGE + ".json"));
        for (int i = 0; i < replacements.length; i += 2) json = json.replace(replacements[i], replacements[i + 1]);
        return new Gson().fromJson(json, Ad.class);
    }

    protected static void waitFor(java.util.function.BooleanSupplier condition) {
        AppHost.runUntil(condition, 20_000);
    }

    /** Lets the main thread's clock run on. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static String shownText(Activity activity) {
        return String.join("\n", AppHost.shownTexts(activity.getWindow().getDecorView()));
    }

    protected static String shownText(Dialog dialog) {
        return String.join("\n", AppHost.shownTexts(dialog.getWindow().getDecorView()));
    }

    /** The receivers registered now that owner declares, a receiver registered twice counted twice. */
    protected List<BroadcastReceiver> receiversOf(Class<?> owner) {
        List<BroadcastReceiver> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver.getClass().getName().startsWith(owner.getName() + "$")) {
                receivers.add(wrapper.broadcastReceiver);
            }
        }
        return receivers;
    }

    /**
     * A playing screen registered each of its receivers once, and none of them, its binding to
     * MusicService or the timer of its time label outlives it.
     */
    protected void assertNothingOutlives(ActivityController<? extends Activity> controller, Class<?> screen, int timeLabel) {
        List<BroadcastReceiver> receivers = receiversOf(screen);
        assertEquals(new HashSet<>(receivers).size(), receivers.size());
        controller.pause().stop().destroy();
        assertTrue(receiversOf(screen).isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        TextView time = view(controller.get(), timeLabel);
        time.setText("left");
        idle(2000);
        assertEquals("left", time.getText().toString());
    }

    protected static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
