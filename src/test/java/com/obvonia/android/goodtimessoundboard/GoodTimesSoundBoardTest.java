/*
 * Robolectric tests of the sound board activity: the button table built from the raw sounds,
 * playback on tap, releasing players on a new tap or on pause, and the five-item options menu with
 * its share and offer intents. Each test gets a fresh activity from startActivity. That method
 * also hooks every MediaPlayer the code creates into players, so a test can inspect each player's
 * source and state through its shadow.
 */
package com.obvonia.android.goodtimessoundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Menu;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.obvonia.android.soundboard.SoundBoardBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class GoodTimesSoundBoardTest {

    /**
     * Filled in creation order by the create listener, so after two taps index 0 is the first
     * tap's player; JUnit builds a new list for each test.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<GoodTimesSoundBoard> controller;
    private GoodTimesSoundBoard activity;
    private TableLayout table;

    @Before
    public void startActivity() {
        // Stands in for the device's decoder: every sound is 300 ms long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(300, 0));
        // Hooked in before the activity is built, so no player the activity creates escapes the
        // list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // setup() runs create, start and resume, so the table and menu exist before any test step.
        controller = Robolectric.buildActivity(GoodTimesSoundBoard.class).setup();
        activity = controller.get();
        table = activity.findViewById(R.id.ButtonTable);
    }

    @Test
    public void startShowsOneButtonPerRawSoundInOrder() {
        // One button per raw sound, 64 in all; the tag carries the raw resource id a tap plays.
        assertEquals(64, table.getChildCount());
        Button first = (Button) table.getChildAt(0);
        Button last = (Button) table.getChildAt(63);
        assertEquals("amnesty", first.getText().toString());
        assertEquals(R.raw.amnesty, first.getTag());
        assertEquals("yeah", last.getText().toString());
        assertEquals(R.raw.yeah, last.getTag());
        ImageView header = activity.findViewById(R.id.ImageView01);
        assertNotNull(header.getDrawable());
    }

    @Test
    public void tapPlaysTheSoundAndReleasesThePreviousOne() {
        // Exactly two players after two taps shows that each tap makes a new player rather than
        // reusing one.
        table.getChildAt(3).performClick();
        table.getChildAt(10).performClick();
        assertEquals(2, players.size());
        assertEquals(R.raw.carwashexpert, shadowOf(players.get(0)).getSourceResId());
        // END is what the shadow reports after release(), so the first player was released when
        // the second tap came.
        assertEquals(State.END, shadowOf(players.get(0)).getState());
        assertEquals(R.raw.emergencysurgery, shadowOf(players.get(1)).getSourceResId());
        assertTrue(players.get(1).isPlaying());
    }

    @Test
    public void pauseReleasesThePlayer() {
        table.getChildAt(0).performClick();
        // Pausing must release the playing player, not just stop it.
        controller.pause();
        assertEquals(State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void menuHoldsTheFiveItemsAndLeavesUnknownIds() {
        activity.openOptionsMenu();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals(5, menu.size());
        assertEquals("Ringtone", menu.findItem(SoundBoardBase.DEFAULT_RINGTONE).getTitle());
        assertEquals("Notification", menu.findItem(SoundBoardBase.DEFAULT_NOTIFICATION).getTitle());
        assertEquals("Contact", menu.findItem(SoundBoardBase.RINGTONE_CONTACT).getTitle());
        assertEquals("Share", menu.findItem(SoundBoardBase.SHARE_MESSAGE).getTitle());
        assertEquals("$1500 Free GiftCard(s)", menu.findItem(SoundBoardBase.FREE_GIFTCARD).getTitle());
        // An id the menu doesn't hold is reported unhandled, so clickMenuItem returns false.
        assertFalse(shadowOf(activity).clickMenuItem(99));
    }

    @Test
    public void shareStartsAChooserAroundSend() {
        assertTrue(shadowOf(activity).clickMenuItem(SoundBoardBase.SHARE_MESSAGE));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent in EXTRA_INTENT; its subject is the app name and its
        // text names the package.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.app_name), send.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("com.obvonia.android.goodtimessoundboard"));
    }

    @Test
    public void giftCardViewsTheOffer() {
        assertTrue(shadowOf(activity).clickMenuItem(SoundBoardBase.FREE_GIFTCARD));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(SoundBoardBase.JUNO_URL), view.getData());
    }
}
