/*
 * Checks the home screen against a running test wallpaper server: what the launcher shows, the
 * settings the start-up requests store in Prefs, where each card and drawer item leads, the exit
 * dialog, and the daily 21:00 notification. Each test binds a fresh server on base_url's port and
 * stops it in tearDown. home() settles the looper so the server's replies are applied before any
 * assertion. The default time zone is saved and restored because two tests change it.
 */
package com.ralnelor.fakecall.bts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ralnelor.fakecall.bts.activities.BTSGroupsActivity;
import com.ralnelor.fakecall.bts.activities.CallThemeActivity;
import com.ralnelor.fakecall.bts.activities.CreateContactBActivity;
import com.ralnelor.fakecall.bts.activities.CustomeListBActivity;
import com.ralnelor.fakecall.bts.activities.MainActivity;
import com.ralnelor.fakecall.bts.activities.VideoCallActivity;
import com.ralnelor.fakecall.bts.activities.VoiceCallActivity;
import com.ralnelor.fakecall.bts.activities.WallpaperActivity;
import com.ralnelor.fakecall.bts.util.NotificationReceiver;
import com.ralnelor.fakecall.bts.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;

import server.WallpaperServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Application app;
    private WallpaperServer server;
    /**
     * Captured when the test instance is built, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        app = Device.phone();
        server = Device.server();
    }

    @After
    public void tearDown() {
        // Frees the port so the next test can bind its own server there.
        server.stop();
        TimeZone.setDefault(zone);
    }

    private MainActivity home() {
        MainActivity activity = Device.launch(MainActivity.class).get();
        // Waits for the background requests to finish and for their callbacks to run on the main
        // looper.
        Device.settle();
        return activity;
    }

    private Intent next(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherStartsHomeWithToolbarCardsAndMembers() {
        MainActivity activity = home();
        assertNotNull(activity.findViewById(R.id.toolbar));
        for (int id : new int[]{R.id.card_call, R.id.card_video_call, R.id.card_contactlist, R.id.card_create, R.id.card_bts,
                R.id.relative_wallpaper, R.id.relative_btsgroup}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // The member row has seven entries, matching the 1 to 7 range the video-call card draws
        // from.
        assertEquals(7, ((RecyclerView) activity.findViewById(R.id.listView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollView).getVisibility());
    }

    @Test
    public void startStoresTheBaseUrlAndTheServedSettingsAndFillsTheWallpaperRow() {
        MainActivity activity = home();
        Prefs prefs = new Prefs(app);
        // The base URL is stored under appTag, which WallpaperPagerAdapter later reads. The other
        // four values come from the server's reply.
        assertEquals(app.getString(R.string.base_url), prefs.getStringValue(Prefs.appTag, "notfound"));
        assertEquals("yes", prefs.getStringValue(Prefs.firstAppKey, null));
        assertEquals("fb_banner_served", prefs.getStringValue(Prefs.firstBannerKey, null));
        assertEquals("fb_native_served", prefs.getStringValue(Prefs.firstNativeKey, null));
        assertEquals("fb_interstitial_served", prefs.getStringValue(Prefs.firstInterstitialKey, null));
        assertEquals("applovin_interstitial_served", prefs.getStringValue(Prefs.appInterstitialKey, null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_wallpaper).getVisibility());
        // The server has eight wallpapers; the row previews six.
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.wallpaper_listView)).getAdapter().getItemCount());
    }

    @Test
    public void unreachableServerLeavesTheWallpaperCardHidden() {
        // With the server stopped, the requests fail and the wallpaper card stays hidden.
        server.stop();
        MainActivity activity = home();
        assertEquals(View.GONE, activity.findViewById(R.id.card_wallpaper).getVisibility());
    }

    @Test
    public void homeCardsOpenTheirScreens() {
        MainActivity activity = home();
        Prefs prefs = new Prefs(app);
        // The video-call card switches to type-flag mode with group-type off and stores a member
        // number in the 1 to 7 range.
        activity.findViewById(R.id.card_video_call).performClick();
        assertEquals(VideoCallActivity.class.getName(), next(activity).getComponent().getClassName());
        assertEquals("BTS", prefs.getName());
        assertTrue(prefs.getTypeFlag());
        assertFalse(prefs.isGroupTypeSelected());
        assertEquals("btsgroup", prefs.getImageName());
        int member = prefs.getGroupNumber(-1);
        assertTrue(member >= 1 && member <= 7);

        activity.findViewById(R.id.card_call).performClick();
        assertEquals(VoiceCallActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.card_contactlist).performClick();
        assertEquals(CustomeListBActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.card_create).performClick();
        assertEquals(CreateContactBActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.relative_wallpaper).performClick();
        Intent wallpapers = next(activity);
        assertEquals(WallpaperActivity.class.getName(), wallpapers.getComponent().getClassName());
        // The intent carries all eight served items as a Parcelable list, even though the row
        // previews only six.
        assertEquals(8, wallpapers.getParcelableArrayListExtra("wallpaper").size());
        activity.findViewById(R.id.relative_btsgroup).performClick();
        assertEquals(BTSGroupsActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.card_bts).performClick();
        // card_bts starts an ACTION_VIEW intent instead of one of the app's screens.
        assertEquals(Intent.ACTION_VIEW, next(activity).getAction());
    }

    @Test
    public void memberTapCallsThatMember() {
        MainActivity activity = home();
        RecyclerView row = activity.findViewById(R.id.listView);
        // The row is laid out by then, so the holder exists. Tapping position 3 selects group-type
        // mode and stores 3 as the member number unchanged.
        row.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(VideoCallActivity.class.getName(), next(activity).getComponent().getClassName());
        Prefs prefs = new Prefs(app);
        assertTrue(prefs.isGroupTypeSelected());
        assertEquals(3, prefs.getGroupNumber(-1));
    }

    @Test
    public void withTheServedFallbackOffTheUnfilledBannerLeavesTheMembersGridItsRoom() throws Exception {
        server.stop();
        // The replacement server on the same port has only firstreport.json with "fa" set to "no",
        // so other requests get no file.
        File www = Files.createTempDirectory("www").toFile();
        Files.write(new File(www, "firstreport.json").toPath(), "{\"fa\": \"no\"}".getBytes());
        server = new WallpaperServer(www, android.net.Uri.parse(app.getString(R.string.base_url)).getPort());
        MainActivity activity = home();
        assertEquals("no", new Prefs(app).getStringValue(Prefs.firstAppKey, null));
        activity.findViewById(R.id.relative_btsgroup).performClick();
        BTSGroupsActivity groups = Device.next(activity, BTSGroupsActivity.class);
        Device.idle();
        RecyclerView grid = groups.findViewById(R.id.recyclerView);
        // A positive height means the groups grid was laid out with room. Tapping its cell 1 still
        // starts a video call.
        assertTrue(grid.getHeight() > 0);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Device.idle();
        assertEquals(VideoCallActivity.class.getName(), shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
    }

    /** Plays the drawer's slide frame by frame, as the screen's drawing would. */
    private static void slide(DrawerLayout drawer) {
        // Sixty frames of 20 ms move the clock 1.2 s. computeScroll advances the drawer's drag
        // animation each frame until it settles.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private void drawer(MainActivity activity, int item) {
        NavigationView navigation = activity.findViewById(R.id.navigationvieww);
        MenuItem menuItem = navigation.getMenu().findItem(item);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The toolbar's home item opens the drawer through its toggle.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Calls the selection handler directly with the menu item. The drawer must then close
        // after its slide.
        activity.onNavigationItemSelected(menuItem);
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerItemsShareRateShowPrivacyAndOpenThemes() {
        MainActivity activity = home();
        drawer(activity, R.id.nav_share);
        Intent share = next(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text begins with the share string and ends with the app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.share)));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.ralnelor.fakecall.bts"));
        drawer(activity, R.id.nav_rate);
        assertEquals(Intent.ACTION_VIEW, next(activity).getAction());
        drawer(activity, R.id.nav_privacy);
        assertEquals(Intent.ACTION_VIEW, next(activity).getAction());
        drawer(activity, R.id.nav_theme);
        assertEquals(CallThemeActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void feedbackOpensAnEmailChooserOrSaysNoEmailClient() {
        MainActivity activity = home();
        // With activity checking on, starting an intent that nothing resolves fails, so the first
        // feedback tap shows the no-client toast.
        shadowOf(app).checkActivities(true);
        drawer(activity, R.id.nav_feedback);
        assertEquals("No email clients installed.", ShadowToast.getTextOfLatestToast());

        // A resolver registered for the email chooser intent lets the second tap start the
        // chooser, which wraps ACTION_SENDTO, with no toast.
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new android.content.pm.ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(Intent.createChooser(new Intent(Intent.ACTION_SENDTO), "Send email..."), chooser);
        ShadowToast.reset();
        drawer(activity, R.id.nav_feedback);
        Intent started = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        assertEquals(Intent.ACTION_SENDTO, ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesAnOpenDrawerElseAsksBeforeExit() {
        MainActivity activity = home();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        slide(drawer);
        // With the drawer open, back only closes it and raises no dialog.
        activity.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(null, ShadowDialog.getLatestDialog());

        // With the drawer closed, back asks first. The negative button dismisses and keeps home
        // open, and the positive one finishes it.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertTrue(activity.isFinishing());
    }

    /** The zone whose local time now is at least (or, with later false, before) 21:00. */
    private static TimeZone zoneAt(boolean later) {
        long now = System.currentTimeMillis();
        // Tries whole-hour offsets from GMT-12 to GMT+14. The format gives names such as
        // "GMT+05:00" and "GMT-03:00".
        for (int offset = -12; offset <= 14; offset++) {
            TimeZone candidate = TimeZone.getTimeZone(String.format("GMT%+03d:00", offset));
            Calendar local = Calendar.getInstance(candidate);
            local.setTimeInMillis(now);
            int hour = local.get(Calendar.HOUR_OF_DAY);
            // Stopping before 23:00 keeps an hour before midnight, and before 20:00 an hour before
            // 21:00, so the day and the side of 21:00 cannot change mid-test. For example, at
            // 10:30 UTC, GMT-12 reads 22:30 and suits later, while GMT-10 is the first zone below
            // 20:00, at 00:30.
            if (later ? hour >= 21 && hour < 23 : hour < 20) {
                return candidate;
            }
        }
        throw new AssertionError("no such zone");
    }

    private void assertDailyAlarm(boolean tomorrow) {
        MainActivity activity = home();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("BTSgroup"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The alarm repeats every half day and fires NotificationReceiver.
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarm.getIntervalMs());
        assertEquals(NotificationReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        Calendar today = Calendar.getInstance();
        // It triggers at 21:00:00 in the default zone, today while that time is ahead and tomorrow
        // once it has passed.
        assertEquals(21, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, trigger.get(Calendar.MINUTE));
        today.add(Calendar.DATE, tomorrow ? 1 : 0);
        assertEquals(today.get(Calendar.DAY_OF_YEAR), trigger.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void dailyNotificationIsSetForTodaysNinePmWhileItIsAhead() {
        TimeZone.setDefault(zoneAt(false));
        assertDailyAlarm(false);
    }

    @Test
    public void dailyNotificationIsSetForTomorrowOnceNinePmHasPassed() {
        TimeZone.setDefault(zoneAt(true));
        assertDailyAlarm(true);
    }

    @Test
    public void theAlarmAndTheBootPostTheDailyNotificationThatOpensHome() throws Exception {
        home();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Firing the alarm's PendingIntent runs the receiver, which posts one notification.
        shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        Device.idle();
        assertEquals(1, shadowOf(manager).size());
        manager.cancelAll();
        // After cancelAll, a boot broadcast posts the notification again under id 1, on channel
        // "BTSgroup", with a picture and a tap that opens MainActivity.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.idle();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("BTSgroup", notification.getChannelId());
        assertEquals("Get Live Video Call from BTS Group", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
