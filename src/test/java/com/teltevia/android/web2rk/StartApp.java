/*
 * Starts the study server, boots MainActivity in Robolectric and follows the activities it hands
 * off to. It then prints every visible text of the final screen and renders that screen's decor
 * view into a PNG. The server is stopped in a finally block, so a launch or drawing failure still
 * leaves it stopped.
 */
package com.teltevia.android.web2rk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import studyserver.StudyServer;

/**
 * The README's start command: launches MainActivity under Robolectric (the host), follows the
 * activities it starts, prints what the screen shows and saves a PNG of it to target/start.png.
 * Run it alone: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StudyServer.start(StudyServer.PORT);
        try {
            show();
        } finally {
            // Stopping in finally rather than at the end of show means a failure while launching
            // or saving the picture does not leave the server running on its port.
            StudyServer.stop();
        }
    }

    private void show() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The loop continues only while the current activity is finishing, meaning it handed off
        // to another one. The cap of five hops ends a chain that keeps redirecting. A finishing
        // activity that started nothing ends the loop early and keeps that activity as the screen.
        for (int hops = 0; hops < 5 && activity.isFinishing(); hops++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, next).setup().get();
            // Idling the main looper runs the work the new activity posted, so its screen is
            // complete before it is printed or drawn.
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode on the
        // class makes draw produce real pixels for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews are not printed. Buttons and other TextView subclasses are printed under
        // their own simple class name.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
