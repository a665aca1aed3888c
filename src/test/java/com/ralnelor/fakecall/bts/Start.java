/*
 * Boots the phone setup, brings up the server socket, launches the main activity and lets it
 * settle twice, then prints every visible view with its id and text. It then forces a 480x1600
 * layout, renders that frame to a PNG under target, and prints a fixed set of stored preference
 * strings. The steps depend on their order: the dump and drawing need a settled screen, and the
 * preferences are read through the activity only after it has run.
 */
package com.ralnelor.fakecall.bts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ralnelor.fakecall.bts.activities.MainActivity;
import com.ralnelor.fakecall.bts.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.BindException;

/**
 * Starts the app as a phone would, with the wallpaper server's stand-in running, and prints the
 * launcher screen: the visible views with their ids and texts, and target/start.png.
 * Run: mvn -q test -Dtest=Start  (see README.md)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Device.phone();
        // A java.net.BindException means the port is already taken, so the run goes on against
        // whatever already listens there instead of failing.
        try {
            Device.server();
        } catch (BindException alreadyServed) {
            System.out.println("The server stand-in is already running.");
        }
        MainActivity activity = Device.launch(MainActivity.class).get();
        Device.settle();
        // Once the screen is laid out, the previews' images load.
        Device.settle();
        View screen = activity.getWindow().getDecorView();
        // The dump runs before the forced measure below, so it shows the tree as the activity laid
        // it out itself.
        print(screen, "");
        // EXACTLY specs fix the decor view at 480x1600 whatever the emulated display size is. The
        // layout call must follow measure, and draw needs both, so the view's bounds match the
        // bitmap's size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 1600);
        Bitmap bitmap = Bitmap.createBitmap(480, 1600, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the run must start where a target
        // directory exists.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
        Prefs prefs = new Prefs(activity);
        for (String key : new String[]{Prefs.appTag, Prefs.firstAppKey, Prefs.firstBannerKey, Prefs.firstNativeKey,
                Prefs.firstInterstitialKey, Prefs.appAdvertKey, Prefs.appInterstitialKey}) {
            // The default is null, so a key that was never stored prints as "null".
            System.out.println("Prefs " + key + " = " + prefs.getStringValue(key, null));
        }
    }

    /**
     * Walks the tree depth first and adds two spaces of indent per level. A view that is not
     * VISIBLE is skipped together with its whole subtree. For example, a FrameLayout #content
     * holding a TextView "Hi" prints "FrameLayout #content" and then "  TextView "Hi"".
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids found in the resource table resolve to an entry name here; views without an id
        // print no "#" part.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        // Buttons and edit fields are TextView subclasses, so their text is printed as well.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
