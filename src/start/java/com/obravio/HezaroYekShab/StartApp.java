package com.obravio.HezaroYekShab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obravio.HezaroYekShab.activities.MainActivity;
import com.obravio.HezaroYekShab.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command's run (start.sh): the app starts from its launcher intent, goes through the
 * splash to the main screen, and what that screen shows is printed and saved to
 * target/main-screen.png. The stand-in server runs beside it on port stubserver.port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        AppHost.prepare(Integer.parseInt(System.getProperty("stubserver.port", "8089")));
        Activity splash = AppHost.launch().get();
        System.out.println("Started " + splash.getClass().getSimpleName());
        Intent[] next = new Intent[1];
        AppHost.runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 30_000);
        Activity main = AppHost.start(next[0]).get();
        // Time for the covers to arrive.
        long end = System.currentTimeMillis() + 3000;
        AppHost.runUntil(() -> System.currentTimeMillis() > end, 10_000);

        View screen = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName() + " shows:");
        for (String text : AppHost.shownTexts(screen)) System.out.println("  " + text);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/main-screen.png");
        if (!(main instanceof MainActivity)) throw new AssertionError("the main screen did not open");
    }
}
