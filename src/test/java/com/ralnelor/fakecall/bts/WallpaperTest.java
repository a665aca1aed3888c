/*
 * Drives the wallpaper screens under Robolectric against a local WallpaperServer. A tap on the
 * home preview row or on the WallpaperActivity grid must start ViewWallpaperActivity with the
 * tapped position and the whole list. The viewer's "Set as" button must download the shown image
 * into Prefs.getVideoFolderPath() and offer it through an ACTION_ATTACH_DATA chooser. setUp starts
 * a fresh server and points Prefs.appTag at base_url before every test, and tearDown stops
 * whichever server the field holds at the end.
 */
package com.ralnelor.fakecall.bts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralnelor.fakecall.bts.activities.MainActivity;
import com.ralnelor.fakecall.bts.activities.ViewWallpaperActivity;
import com.ralnelor.fakecall.bts.activities.WallpaperActivity;
import com.ralnelor.fakecall.bts.extratools.WallpaperItem;
import com.ralnelor.fakecall.bts.util.Prefs;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;

import server.WallpaperServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private Application app;
    /**
     * Reassigned by the empty-folder test, so tearDown stops the replacement and not the server
     * from setUp.
     */
    private WallpaperServer server;

    @Before
    public void setUp() throws Exception {
        app = Device.phone();
        server = Device.server();
        // The cut-off download test rewrites this value, so it is set again before each test.
        new Prefs(app).setStringValue(Prefs.appTag, app.getString(R.string.base_url));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static MainActivity home() {
        MainActivity home = Device.launch(MainActivity.class).get();
        Device.settle();
        return home;
    }

    private static WallpaperActivity list(Intent intent) {
        // Built from the intent the home screen started, since Robolectric records started
        // activities without launching them; the settle lets callers read the adapter at once.
        WallpaperActivity list = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        Device.settle();
        return list;
    }

    private static RecyclerView grid(WallpaperActivity list) {
        return list.findViewById(R.id.recyclerView);
    }

    @Test
    public void homePreviewTapOpensTheViewerAtThatWallpaperWithTheWholeList() {
        MainActivity home = home();
        RecyclerView row = home.findViewById(R.id.wallpaper_listView);
        // The holder is null unless position 2 has been laid out, which the settle in home() waits
        // for.
        row.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(ViewWallpaperActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getIntExtra("position", -1));
        // All eight wallpapers travel with the tap, not only the one at position 2, so the viewer
        // can page through them.
        assertEquals(8, viewer.getParcelableArrayListExtra("wallpaper").size());
    }

    @Test
    public void listShowsTheHomesWallpapersAndATapOpensTheViewerAfterLoading() {
        MainActivity home = home();
        home.findViewById(R.id.relative_wallpaper).performClick();
        // Stopping the server before the list is built shows that its eight items come from the
        // intent extras and not from a new fetch.
        server.stop();
        WallpaperActivity list = list(shadowOf(home).getNextStartedActivity());
        assertEquals(8, grid(list).getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(R.id.txt_notfound).getVisibility());

        grid(list).findViewHolderForAdapterPosition(5).itemView.performClick();
        AlertDialog loading = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading Ad...", ((TextView) loading.findViewById(android.R.id.message)).getText().toString());
        // The ad stubs report no fill on a task posted to the main looper, so the dialog can only
        // close, and the viewer start, once queued tasks run here.
        Device.idle();
        assertFalse(loading.isShowing());
        Intent viewer = shadowOf(list).getNextStartedActivity();
        assertEquals(ViewWallpaperActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(5, viewer.getIntExtra("position", -1));
    }

    @Test
    public void listWithoutWallpapersFetchesThemAndAFailedOrEmptyFetchShowsNotFound() throws Exception {
        // An intent with no wallpaper extra makes the list fetch wallpaper/wallpaper.json itself.
        WallpaperActivity list = list(new Intent(app, WallpaperActivity.class));
        assertEquals(8, grid(list).getAdapter().getItemCount());

        // With the server down the fetch fails, so the list must hide the grid and show the
        // not-found text.
        server.stop();
        list = list(new Intent(app, WallpaperActivity.class));
        assertEquals(View.VISIBLE, list.findViewById(R.id.txt_notfound).getVisibility());
        assertEquals(View.GONE, grid(list).getVisibility());

        File empty = Files.createTempDirectory("www").toFile();
        // Same port as base_url, so the stored prefix still reaches it; the empty folder makes
        // wallpaperList answer an empty category_list, which must also count as not found.
        server = new WallpaperServer(empty, android.net.Uri.parse(app.getString(R.string.base_url)).getPort());
        list = list(new Intent(app, WallpaperActivity.class));
        assertEquals(View.VISIBLE, list.findViewById(R.id.txt_notfound).getVisibility());
    }

    private ViewWallpaperActivity viewer(int position) {
        MainActivity home = home();
        ((RecyclerView) home.findViewById(R.id.wallpaper_listView)).findViewHolderForAdapterPosition(position).itemView.performClick();
        return Robolectric.buildActivity(ViewWallpaperActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Taps "Set as" and waits for the download to end, giving the chooser it opened, if any. */
    private static Intent setAs(ViewWallpaperActivity viewer) throws Exception {
        viewer.findViewById(R.id.btn_wallpaper).performClick();
        Device.permissions(viewer);
        View progress = viewer.findViewById(R.id.download_progress);
        // Polls for up to 500 rounds of 20 ms, about ten seconds, idling each round so the
        // download's main-thread updates run; the assertion below fails the test if the progress
        // never hides.
        for (int i = 0; i < 500 && progress.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            Device.idle();
        }
        assertEquals(View.GONE, progress.getVisibility());
        // Null when nothing was started, as after the failed download below.
        return shadowOf(viewer).getNextStartedActivity();
    }

    @Test
    public void viewerPagesTheListFromThePositionAndSetAsDownloadsTheCurrentOne() throws Exception {
        ViewWallpaperActivity viewer = viewer(1);
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Page index 4 is the fifth wallpaper, saved as w5.png; names count from 1, as position 0
        // gives w1.png in the next test.
        pager.setCurrentItem(4);

        File saved = new File(Prefs.getVideoFolderPath() + "w5.png");
        // Deleting an earlier copy forces a real download, since an existing file is reused, as
        // the next test shows.
        saved.delete();
        Intent chooser = setAs(viewer);
        assertEquals(viewer.getString(R.string.downloading) + " 100 %",
                ((TextView) viewer.findViewById(R.id.text_view_progress_activity_video)).getText().toString());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(viewer.getString(R.string.set_as), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("com.ralnelor.fakecall.bts.provider", attach.getData().getAuthority());
        assertTrue(attach.getData().getPath().endsWith("w5.png"));
        // Without the read grant the receiving app could not open the provider's content URI.
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(Files.readAllBytes(new File(Device.SERVER_FOLDER, "wallpaper/w5.png").toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aWallpaperAlreadySavedIsNotDownloadedAgain() throws Exception {
        ViewWallpaperActivity viewer = viewer(0);
        File saved = new File(Prefs.getVideoFolderPath() + "w1.png");
        // Three bytes that are no image: if they survive unchanged, the button used the saved file
        // instead of downloading.
        Files.write(saved.toPath(), new byte[]{1, 2, 3});
        Intent chooser = setAs(viewer);
        assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aDownloadCutOffMidwayIsNotOfferedNorKeptAndTheNextTapDownloadsItWhole() throws Exception {
        byte[] whole = Files.readAllBytes(new File(Device.SERVER_FOLDER, "wallpaper/w1.png").toPath());
        HttpServer dropping = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        dropping.createContext("/", exchange -> {
            // Length 0 means a chunked body, so the client has no size to check against, and the
            // only sign of the cut is the connection closing after half the bytes.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(whole, 0, whole.length / 2);
            exchange.getResponseBody().flush();
            throw new IOException("the network dropped");
        });
        dropping.start();
        ViewWallpaperActivity viewer = viewer(0);
        File saved = new File(Prefs.getVideoFolderPath() + "w1.png");
        saved.delete();
        // Changed after the viewer is built, so only the download goes to the dropping server.
        new Prefs(app).setStringValue(Prefs.appTag, "http://localhost:" + dropping.getAddress().getPort() + "/");
        assertNull(setAs(viewer));
        dropping.stop(0);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        // The half-written file must be removed, or the already-saved check would reuse it on the
        // next tap.
        assertFalse(saved.exists());

        new Prefs(app).setStringValue(Prefs.appTag, app.getString(R.string.base_url));
        // Back on the full server, the same viewer must download the whole file on the next tap.
        assertEquals(Intent.ACTION_CHOOSER, setAs(viewer).getAction());
        assertArrayEquals(whole, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void viewerWithAnEmptyListSaysSo() {
        // An empty list, not a missing extra, must still end in the toast.
        Intent intent = new Intent(app, ViewWallpaperActivity.class).putParcelableArrayListExtra("wallpaper", new ArrayList<WallpaperItem>());
        Robolectric.buildActivity(ViewWallpaperActivity.class, intent).setup();
        assertEquals("Wallpaper list null", ShadowToast.getTextOfLatestToast());
    }
}
