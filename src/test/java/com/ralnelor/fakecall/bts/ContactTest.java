/*
 * Drives the contact flow end to end under Robolectric. form() opens the form from the home card.
 * pick() answers Dexter and the gallery chooser with a Gallery URI. add() taps save and returns
 * the toast. saved() reads the "caller" preference, where contacts are kept as a Gson array. The
 * tests check the order of validation messages, the permission retry after a denial, appending,
 * the empty list, and that tapping a saved row rings as that contact and plays its video.
 */
package com.ralnelor.fakecall.bts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.karumi.dexter.DexterActivity;
import com.ralnelor.fakecall.bts.activities.CreateContactBActivity;
import com.ralnelor.fakecall.bts.activities.CustomeListBActivity;
import com.ralnelor.fakecall.bts.activities.MainActivity;
import com.ralnelor.fakecall.bts.activities.VideoCallActivity;
import com.ralnelor.fakecall.bts.activities.WhatsAppDesignActivity;
import com.ralnelor.fakecall.bts.extratools.Contact;
import com.ralnelor.fakecall.bts.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {
    private Application app;

    @Before
    public void setUp() {
        app = Device.phone();
        Gallery.install();
    }

    private CreateContactBActivity form() {
        // The form is started the way the app starts it, through the home card, so it gets the
        // intent MainActivity builds.
        MainActivity home = Device.launch(MainActivity.class).get();
        home.findViewById(R.id.card_create).performClick();
        return Robolectric.buildActivity(CreateContactBActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static String add(CreateContactBActivity form) {
        // Resetting first means a tap that raises no toast returns null instead of an older toast.
        // create() treats that null as a successful save.
        ShadowToast.reset();
        form.findViewById(R.id.text_add_contact).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the image or video box and picks the gallery item at path, or cancels with path null. */
    private static void pick(CreateContactBActivity form, int box, String type, String path) {
        // The tap starts Dexter's activity, and Device.permissions runs it so the form can go on
        // to start its chooser for a result.
        form.findViewById(box).performClick();
        Device.permissions(form);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        Intent chooser = started.intent;
        // The chooser wraps the real ACTION_PICK intent in EXTRA_INTENT, so the type is checked on
        // the inner intent.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(type, pick.getType());
        // A null path is answered as RESULT_CANCELED with no data. Any other path is answered as
        // RESULT_OK with Gallery.item(path), whose query result decides whether the form accepts
        // it.
        shadowOf(form).callOnActivityResult(started.requestCode, path == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                path == null ? null : new Intent().setData(Gallery.item(path)));
    }

    private static String saved(Application app) {
        // Stays null until the first contact is saved, which lets a test prove that nothing was
        // written.
        return PreferenceManager.getDefaultSharedPreferences(app).getString("caller", null);
    }

    private void create(String name, String number) throws Exception {
        CreateContactBActivity form = form();
        ((TextView) form.findViewById(R.id.text_name)).setText(name);
        ((TextView) form.findViewById(R.id.text_no)).setText(number);
        pick(form, R.id.image_add_thumb, "image/*", VideoCallTest.pictureFile());
        pick(form, R.id.image_video_thumb, "video/*", "/storage/emulated/0/DCIM/" + name + ".mp4");
        // A null toast means no validation message fired. The form then starts the list screen and
        // finishes, as the next two lines check.
        assertNull(add(form));
        assertEquals(CustomeListBActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    @Test
    public void addSaysWhatIsMissingInOrderAndSavesNothing() throws Exception {
        CreateContactBActivity form = form();
        // The checks run in a fixed order: name, number, image, video. Each add reports only the
        // first one missing.
        assertEquals("Please Enter The Name", add(form));
        ((TextView) form.findViewById(R.id.text_name)).setText("Ann");
        assertEquals("Please Enter The Number", add(form));
        ((TextView) form.findViewById(R.id.text_no)).setText("123");
        assertEquals("Please Choose Image", add(form));
        // A cancelled pick leaves the image unset, so the same message repeats.
        pick(form, R.id.image_add_thumb, "image/*", null);
        assertEquals("Please Choose Image", add(form));
        pick(form, R.id.image_add_thumb, "image/*", "");
        // The invalid-image toast comes from the pick itself. Both this item and "gone", which has
        // no row at all, leave the image unset.
        assertEquals("Image not valid. Please try another image !!", ShadowToast.getTextOfLatestToast());
        assertEquals("Please Choose Image", add(form));
        pick(form, R.id.image_add_thumb, "image/*", "gone");
        assertEquals("Image not valid. Please try another image !!", ShadowToast.getTextOfLatestToast());
        pick(form, R.id.image_add_thumb, "image/*", VideoCallTest.pictureFile());
        assertEquals("Please Choose Video", add(form));
        pick(form, R.id.image_video_thumb, "video/*", "");
        assertEquals("Video not valid. Please try another video !!", ShadowToast.getTextOfLatestToast());
        assertEquals("Please Choose Video", add(form));
        // After every failed add, nothing has been saved and the form is still open.
        assertNull(saved(app));
        assertFalse(form.isFinishing());
    }

    @Test
    public void aPickAfterAnEarlierDenialAsksAgainAndOpensThePickerOnceGranted() {
        // A prior denial with the rationale flag set makes the tap go through Dexter's request
        // again.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        CreateContactBActivity form = form();
        form.findViewById(R.id.image_add_thumb).performClick();
        // The form starts DexterActivity. Building it and running the looper lets it issue its
        // request, which the test reads back.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        Device.idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Granting in the shadow before passing the result makes later permission checks agree
        // with the result given to Dexter. Once the looper runs, the form opens its chooser.
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Device.idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(form).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void firstContactStartsTheListAndLaterOnesAppendInOrder() throws Exception {
        create("Ann", "111");
        Contact[] contacts = new Gson().fromJson(saved(app), Contact[].class);
        // Creating a contact writes a one-element array. The path in the video pick is stored as
        // given.
        assertEquals(1, contacts.length);
        assertEquals("Ann", contacts[0].getName());
        assertEquals("111", contacts[0].getNumber());
        assertEquals("/storage/emulated/0/DCIM/Ann.mp4", contacts[0].getVideoPath());
        create("Bob", "222");
        // Bob is appended after Ann, and Ann stays at index 0, so saving keeps insertion order.
        contacts = new Gson().fromJson(saved(app), Contact[].class);
        assertEquals(2, contacts.length);
        assertEquals("Ann", contacts[0].getName());
        assertEquals("Bob", contacts[1].getName());
    }

    @Test
    public void emptyListShowsNotFound() {
        // Built without an intent and with no "caller" value, so the screen shows the not-found
        // text in place of the list.
        CustomeListBActivity list = Robolectric.buildActivity(CustomeListBActivity.class).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.txt_notfound).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.listView).getVisibility());
    }

    @Test
    public void tappingASavedContactCallsAsThatContactAndPlaysItsVideo() throws Exception {
        create("Ann", "111");
        create("Bob", "222");
        MainActivity home = Device.launch(MainActivity.class).get();
        home.findViewById(R.id.card_contactlist).performClick();
        CustomeListBActivity list = Device.next(home, CustomeListBActivity.class);
        ListView rows = list.findViewById(R.id.listView);
        assertEquals(View.GONE, list.findViewById(R.id.txt_notfound).getVisibility());
        assertEquals(2, rows.getAdapter().getCount());
        // Asking the adapter for row 1 directly gives the second contact's view without laying out
        // the ListView.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("222", ((TextView) row.findViewById(R.id.txt_number)).getText().toString());

        // Tapping the row first shows a "Loading Ad..." dialog, which closes once the looper runs.
        // Only then is the call started.
        rows.performItemClick(row, 1, 1);
        AlertDialog loading = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading Ad...", ((TextView) loading.findViewById(android.R.id.message)).getText().toString());
        Device.idle();
        assertFalse(loading.isShowing());
        Prefs prefs = new Prefs(app);
        // A contact tap clears both the group-type flag and the type flag, the mode in which the
        // call uses the tapped contact's data.
        assertFalse(prefs.isGroupTypeSelected());
        assertFalse(prefs.getTypeFlag());

        VideoCallActivity ringing = Device.next(list, VideoCallActivity.class);
        assertEquals("Bob", ((TextView) ringing.findViewById(R.id.txt_name)).getText().toString());
        assertNotNull(((android.widget.ImageView) ringing.findViewById(R.id.image_details)).getDrawable());
        // btnCam answers the ringing call. The answered screen's VideoView gets the video path
        // saved for that contact.
        ringing.findViewById(R.id.btnCam).performClick();
        Activity answered = Device.next(ringing, WhatsAppDesignActivity.class);
        assertEquals("/storage/emulated/0/DCIM/Bob.mp4",
                shadowOf((VideoView) answered.findViewById(R.id.videoView)).getVideoURIString());
    }
}
