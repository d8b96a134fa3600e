package com.jalsaza.forchildren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.forchildren.ui.landing.LandingActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part of the README's start command: starts SplashActivity against the stand-in
 * server and follows the activity that it starts. On the Landing screen it confirms the server
 * that is chosen. Each screen is saved under target/screens/ and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The host starts the content provider that Picasso gets its context from.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.jalsaza.forchildren.com.squareup.picasso");
        // Robolectric records the activity Splash starts without launching it, so follow builds it
        // from the intent.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity shown = follow(shadowOf(splash).getNextStartedActivity());
        if (shown instanceof LandingActivity) {
            show(shown, "landing");
            shown.findViewById(R.id.btnConfirm).performClick();
            shown = follow(shadowOf(shown).getNextStartedActivity());
        }
        show(shown, "main");
    }

    @SuppressWarnings("unchecked")
    private Activity follow(Intent intent) throws Exception {
        // The intent must name its component; an implicit intent makes getComponent() return null
        // here.
        Class<? extends Activity> next = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    private void show(Activity activity, String name) throws Exception {
        // Background calls run on real threads; their results arrive on the main looper.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        // The qualifiers fix the screen size: 360×640 dp at xhdpi's factor of 2 is 720×1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing gives real pixels only because the class runs in NATIVE graphics mode.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
        printTexts(root);
    }

    private void printTexts(View view) {
        // A hidden view and all of its children are skipped, and empty texts are not printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
