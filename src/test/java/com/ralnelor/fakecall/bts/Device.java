/*
 * Prepares the Robolectric environment that every test starts from and wraps the steps a phone
 * takes between activities: launching with the launcher intent, running Dexter's activity,
 * starting the activity asked for last, and draining the main looper. server() binds the test
 * wallpaper server to base_url's port, so the app's requests are answered from SERVER_FOLDER.
 * settle() is for screens whose network replies arrive on background threads.
 */
package com.ralnelor.fakecall.bts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;

import server.WallpaperServer;

/**
 * The phone's own parts, as Robolectric's shadows stand in for them, and the wallpaper server's
 * stand-in on the port the app's base_url names.
 */
public final class Device {
    /**
     * A path relative to the working directory. The server answers requests with files from this
     * folder.
     */
    public static final File SERVER_FOLDER = new File("stubs/server/www");
    /**
     * One absolute folder serves as both the external storage root and the public directories.
     */
    private static final File STORAGE = new File("target/phone-storage").getAbsoluteFile();

    private Device() {
    }

    /** A back and a front camera, external storage, media that plays for ten minutes (the default ringtone, the app's raw media), the app's permissions granted. */
    public static Application phone() {
        // A phone's Java VM is Dalvik: Retrofit then hands its replies to the main looper, not to OkHttp's thread.
        System.setProperty("java.vm.name", "Dalvik");
        Application app = RuntimeEnvironment.getApplication();
        // Id 0 is the back camera and id 1 the front. DesignTest relies on calls opening id 1
        // first.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // A phone's public folders (DCIM, ...) lie under its external storage.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
        // Every source reports a duration of 600000 ms and no preparation delay, so playback
        // neither fails nor ends during a test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Granted up front so Dexter's checks pass without prompting. A test that wants a denial
        // overrides this afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CALENDAR,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    /** Starts the server stand-in on the base_url's port. */
    public static WallpaperServer server() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Uri.getPort returns -1 when the URL names no port, so base_url needs an explicit port
        // for the server to bind where the app connects.
        int port = android.net.Uri.parse(app.getString(R.string.base_url)).getPort();
        return new WallpaperServer(SERVER_FOLDER, port);
    }

    /** Starts the launcher activity as the phone's launcher would. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> type) {
        // The launcher intent carries MAIN and LAUNCHER, so the activity sees what a real launch
        // gives it. type is not checked against the intent's component.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Lets a Dexter permission check run, as its transparent activity does on a phone. */
    public static void permissions(Activity activity) {
        // The tap queued DexterActivity's intent. Setting it up and idling lets its permission
        // callbacks run on the main looper.
        Intent dexter = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, dexter).setup();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that activity asked for last, as the phone would, checking that it is of the given type. */
    public static <T extends Activity> T next(Activity activity, Class<T> type) {
        // Checks the class before building, so a wrong screen fails on its name instead of
        // building the wrong activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the app's background replies have come in, waiting on a slow machine while a call is still out. */
    public static void settle() {
        // At least 50 rounds of idling and 20 ms sleeps, about one second. The loop keeps going
        // while an OkHttp call thread is alive, up to 1000 rounds, about twenty seconds.
        for (int i = 0; i < 50 || (i < 1000 && calling()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Also runs tasks posted up to one second ahead, such as delayed UI updates after the
        // replies.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** OkHttp names the thread that runs a call after the call's URL. */
    private static boolean calling() {
        // Any thread with that name prefix counts, so a lingering one keeps settle() looping up to
        // its cap.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().startsWith("OkHttp http"));
    }
}
