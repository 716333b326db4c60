/*
 * Robolectric tests of the flows that set a sound as the default ringtone, the notification sound
 * or one contact's ringtone. A flow opens a single-choice dialog from the menu or a contact pick.
 * On the positive button it copies the raw sound to external storage under its name, registers the
 * copy as media, writes that uri to a setting or the contact row, and shows a toast. Two test
 * providers replace the contacts and, in one test, the media store; their static fields are reset
 * when each is created.
 */
package com.obvonia.android.goodtimessoundboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Contacts;
import android.provider.MediaStore;
import android.provider.Settings;

import com.obvonia.android.soundboard.SoundBoardBase;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RingToneTest {

    /**
     * Row 1 of the contacts table, the only uri for which People returns a person.
     */
    private static final Uri PERSON = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, 1);

    /** Stands in for the device's contacts: one person, whose updates it keeps. */
    public static class People extends ContentProvider {
        /**
         * Values of the latest update; null means no contact changed, and onCreate clears it for
         * each registration.
         */
        static ContentValues updated;

        @Override public boolean onCreate() { updated = null; return true; }
        /**
         * Any uri but PERSON yields an empty cursor, so picking contact 2 finds nobody.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {Contacts.People._ID, Contacts.People.DISPLAY_NAME});
            if (uri.equals(PERSON)) c.addRow(new Object[] {1, "Florida Evans"});
            return c;
        }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) {
            updated = values;
            return 1;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    }

    /** Stands in for the device's media store: it refuses a second row for the same file. */
    public static class Media extends ContentProvider {
        /**
         * Absolute paths in insert order; a path's position plus one is its row id.
         */
        static final List<String> files = new ArrayList<>();

        @Override public boolean onCreate() { files.clear(); return true; }
        /**
         * A known path gets no row and null; otherwise the id is the new size, so a store holding
         * one file hands out 2 next.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            String path = values.getAsString(MediaStore.MediaColumns.DATA);
            if (files.contains(path)) return null;
            files.add(path);
            return ContentUris.withAppendedId(uri, files.size());
        }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            // The first selection argument is taken as the path; the one pre-added file yields id
            // 1, an unknown path an empty cursor.
            if (files.contains(a[0])) c.addRow(new Object[] {files.indexOf(a[0]) + 1});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    }

    private GoodTimesSoundBoard activity;

    @Before
    public void startActivity() {
        // Registered before the activity is built, so the contact flow reads and writes this
        // provider.
        Robolectric.setupContentProvider(People.class, Contacts.AUTHORITY);
        activity = Robolectric.buildActivity(GoodTimesSoundBoard.class).setup().get();
    }

    private AlertDialog openDialog(int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * A null pick skips the item tap; idling the main looper lets work the click posted run before
     * the test asserts.
     */
    private void press(AlertDialog dialog, int button, Integer pick) {
        if (pick != null) shadowOf(dialog).clickOnItem(pick);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String setting(String name) {
        return Settings.System.getString(activity.getContentResolver(), name);
    }

    /** The uri the content resolver returned for the latest insert, which must register the copy of sound. */
    private String insertedMediaUri(String sound) {
        // Checks that the latest insert registered the copy named after the sound, then takes the
        // insert count as its id: two recorded inserts give id 2.
        List<InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        InsertStatement last = inserts.get(inserts.size() - 1);
        File copy = new File(Environment.getExternalStorageDirectory(), sound);
        assertEquals(copy.getAbsolutePath(), last.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        // The resolver numbers its inserts from 1.
        return ContentUris.withAppendedId(last.getUri(), inserts.size()).toString();
    }

    @Test
    public void ringtoneCopiesThePickedSoundAndSetsIt() throws Exception {
        // A folder where the copy of babytooth would go: it can't be copied, so nothing is set.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "babytooth").mkdirs());
        // Item 1 is babytooth; a folder in its place makes the copy fail, so nothing is set and no
        // toast shows.
        press(openDialog(SoundBoardBase.DEFAULT_RINGTONE), DialogInterface.BUTTON_POSITIVE, 1);
        assertNull(setting(Settings.System.RINGTONE));
        assertNull(ShadowToast.getTextOfLatestToast());

        AlertDialog dialog = openDialog(SoundBoardBase.DEFAULT_RINGTONE);
        // All 64 sounds are listed in button order, so item 3 is carwashexpert.
        assertEquals(64, dialog.getListView().getAdapter().getCount());
        press(dialog, DialogInterface.BUTTON_POSITIVE, 3);

        File copy = new File(Environment.getExternalStorageDirectory(), "carwashexpert");
        try (InputStream raw = activity.getResources().openRawResource(R.raw.carwashexpert)) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        assertEquals(insertedMediaUri("carwashexpert"), setting(Settings.System.RINGTONE));
        assertEquals("Ringtone set as - carwashexpert", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationTakesTheFirstSoundWhenNoneIsTapped() {
        // The negative button drops the tapped item 5: nothing is set.
        press(openDialog(SoundBoardBase.DEFAULT_NOTIFICATION), DialogInterface.BUTTON_NEGATIVE, 5);
        assertNull(setting(Settings.System.NOTIFICATION_SOUND));
        assertNull(ShadowToast.getTextOfLatestToast());

        // With no item tapped, the positive button takes item 0, amnesty.
        press(openDialog(SoundBoardBase.DEFAULT_NOTIFICATION), DialogInterface.BUTTON_POSITIVE, null);
        assertEquals(insertedMediaUri("amnesty"), setting(Settings.System.NOTIFICATION_SOUND));
        assertEquals("Notification set as - amnesty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSoundRegisteredBeforeIsSetUnderItsOwnRow() {
        // Media's onCreate empties files, so the earlier row is added after registration.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // An earlier run registered babytooth as row 1.
        String babytooth = new File(Environment.getExternalStorageDirectory(), "babytooth").getAbsolutePath();
        Media.files.add(babytooth);
        // carwashexpert is new and gets row 2; babytooth's insert is refused, so the flow must
        // look up its existing row 1.
        press(openDialog(SoundBoardBase.DEFAULT_RINGTONE), DialogInterface.BUTTON_POSITIVE, 3);
        press(openDialog(SoundBoardBase.DEFAULT_NOTIFICATION), DialogInterface.BUTTON_POSITIVE, 1);

        Uri media = MediaStore.Audio.Media.getContentUriForPath(babytooth);
        assertEquals(ContentUris.withAppendedId(media, 2).toString(), setting(Settings.System.RINGTONE));
        assertEquals(ContentUris.withAppendedId(media, 1).toString(), setting(Settings.System.NOTIFICATION_SOUND));
        assertEquals("Notification set as - babytooth", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactGetsThePickedSound() {
        // The contact flow starts with a contact pick for result under PICK_CONTACT; a cancelled
        // pick opens no dialog.
        shadowOf(activity).clickMenuItem(SoundBoardBase.RINGTONE_CONTACT);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(Contacts.People.CONTENT_URI, pick.intent.getData());
        assertEquals(SoundBoardBase.PICK_CONTACT, pick.requestCode);

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Contact 2 is unknown to People, so after choosing a sound nothing is updated and no
        // toast shows.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(Contacts.People.CONTENT_URI, 2)));
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE, 1);
        assertNull(People.updated);
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(PERSON));
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE, 1);
        // Without a media provider here, the expected uri comes from the recorded inserts; the
        // toast names the contact.
        assertEquals(insertedMediaUri("babytooth"), People.updated.getAsString(Contacts.People.CUSTOM_RINGTONE));
        assertEquals("Contact ( Florida Evans ) Ringtone set as - babytooth", ShadowToast.getTextOfLatestToast());
    }
}
