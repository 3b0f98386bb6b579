/*
 * Drives MainActivity through Robolectric from the manifest's launcher intent and checks the sound
 * list, tap-to-play, sharing with its storage permission flow, and the ad banner. Before each
 * test, start builds a fully set-up activity with fixed media durations and one shared external
 * storage folder. The helpers read views, typefaces and started intents from that activity. Each
 * sharing test calls assertShared last, after the share click or the grant, because assertShared
 * reads the written file and drains the started intents until it reaches the chooser.
 */
package com.solvano.barneystinsonsoundboard.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.solvano.barneystinsonsoundboard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The only permission the share flow deals with; tests grant it, compare requests against it
     * and set its rationale flag.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // Gives every data source a 300 ms duration and no preparation delay, so the shadow player
        // can prepare and start without decoding real audio.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // FileProvider keeps the roots it reads first, so all tests share one storage folder.
        File storage = new File("target/external-storage").getAbsoluteFile();
        // mkdirs returns false when the folder already exists; the result is ignored because only
        // the folder's existence matters.
        storage.mkdirs();
        // Environment.getExternalStorageDirectory now returns this folder, which is where
        // assertShared looks for lastshared.mp3.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the manifest's launcher entry points at MainActivity before the intent is
        // used to start it.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs create, start, postCreate and resume and makes the window visible, so the
        // recycler rows are laid out and row() can find their holders.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
    }

    private View row(int position) {
        // Throws NullPointerException if no view holder is bound at that position, for example a
        // row that lies outside the laid-out window.
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private String font(View view) {
        // Reads the family name recorded by Robolectric's typeface shadow, which the tests compare
        // with the asset path the font was loaded from.
        return shadowOf(((TextView) view).getTypeface()).getFontDescription().getFamilyName();
    }

    private Intent nextChooser() {
        Intent intent;
        // Skips started activities that are not choosers, such as the permission screen, and
        // returns null once the queue is empty; every intent it skips is consumed.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && !Intent.ACTION_CHOOSER.equals(intent.getAction()));
        return intent;
    }

    private void assertShared(int resId) throws Exception {
        // The share flow is expected to copy the raw resource byte for byte to lastshared.mp3 at
        // the storage root.
        File file = new File(Environment.getExternalStorageDirectory(), "lastshared.mp3");
        try (InputStream raw = activity.getResources().openRawResource(resId)) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        Intent chooser = nextChooser();
        assertEquals(activity.getString(R.string.pleasechoosesharingenvironment),
                chooser.getStringExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        // The stream must be a content URI that grants read permission, so the receiving app can
        // open it without storage access of its own.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver shows that the URI resolves to the same file that
        // was just compared.
        try (InputStream shared = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), shared.readAllBytes());
        }
    }

    @Test
    public void browse() {
        // The volume keys adjust the music stream.
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
        // Position 0 holds the header, so the sound rows start at position 1.
        assertEquals(37, activity.recyclerView.getAdapter().getItemCount());

        View header = row(0);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        assertTrue(header instanceof TitleTextView);
        assertEquals(activity.getString(R.string.app_name), ((TextView) header).getText().toString());
        // The header is a third of the display height, with the remainder dropped by integer
        // division; for example, an 800 px display gives 266 px.
        assertEquals(metrics.heightPixels / 3, header.getHeight());
        assertEquals("fonts/AmaticSC-Bold.ttf", font(header));

        String[] titles = {"Suit up!", "Challenge accepted", "It's gonna be legendary"};
        // Rows alternate light and dark gray, starting with light at the first sound.
        int[] colors = {R.color.light_gray, R.color.dark_gray, R.color.light_gray};
        for (int i = 0; i < titles.length; i++) {
            View row = row(i + 1);
            TextView title = row.findViewById(R.id.title);
            assertEquals(titles[i], title.getText().toString());
            assertEquals("fonts/AmaticSC-Regular.ttf", font(title));
            // The row background must be a plain ColorDrawable; any other drawable type fails this
            // cast.
            assertEquals(ContextCompat.getColor(activity, colors[i]), ((ColorDrawable) row.getBackground()).getColor());
            assertEquals(View.VISIBLE, row.findViewById(R.id.shareBtn).getVisibility());
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeHidesHeader() {
        // With the land qualifier the header is GONE with zero height, so the first sound row
        // starts at the top of the list.
        assertEquals(View.GONE, row(0).getVisibility());
        assertEquals(0, row(0).getHeight());
        assertEquals(0, row(1).getTop());
    }

    @Test
    public void tapPlaysAndSwitchesAndPauseReleases() {
        // A click on the row itself, not on its share button, plays that row's raw sound.
        row(1).performClick();
        MediaPlayer first = activity.mediaPlayer;
        assertEquals(R.raw.suit_up, shadowOf(first).getSourceResId());
        assertTrue(first.isPlaying());

        row(2).performClick();
        MediaPlayer second = activity.mediaPlayer;
        // By the time the second sound plays, the first player has been released, and its shadow
        // shows the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(R.raw.challange_accepted, shadowOf(second).getSourceResId());
        assertTrue(second.isPlaying());

        // Pausing the activity releases the current player and clears the field, so no sound keeps
        // playing after the screen is left.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        assertNull(activity.mediaPlayer);
    }

    @Test
    public void shareWithPermissionWritesFileAndOpensChooser() throws Exception {
        // With storage already granted, one click shares at once and makes no permission request.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        row(2).findViewById(R.id.shareBtn).performClick();
        assertShared(R.raw.challange_accepted);
    }

    @Test
    public void shareWithoutPermissionRequestsThenSharesWhenGranted() throws Exception {
        // Without the grant, the share click on row 3 asks for storage with request code 1.
        row(3).findViewById(R.id.shareBtn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);

        int[] granted = {PackageManager.PERMISSION_GRANTED};
        // Neither a wrong request code nor an empty result may start the pending share.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, granted);
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        // nextChooser drains the queued permission screen, so null here means neither call above
        // started a chooser.
        assertNull(nextChooser());

        // The matching code with a grant finishes the pending share of row 3's sound.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, granted);
        assertShared(R.raw.its_gonna_be_legendary);
    }

    @Test
    public void denialForGoodShowsSnackbarWithSettings() {
        row(1).findViewById(R.id.shareBtn).performClick();
        // The rationale flag is left unset, so this denial counts as permanent and leads to the
        // snackbar instead of another request.
        activity.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Runs the posted main-thread work so that the snackbar is in the view tree before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.external_storage_snackbar_message), text.getText().toString());
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen
        // The snackbar's action opens this app's details page in system settings, named by a
        // package: URI.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.getData());
    }

    @Test
    public void earlierDenialShowsRationaleToContinueOrCancel() {
        // With the rationale flag set, a share click shows an explanation dialog instead of
        // requesting the permission directly.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        // The negative button is tried first so that no request exists yet while the test checks
        // it stays null; the positive pass then makes the first request.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            row(1).findViewById(R.id.shareBtn).performClick();
            assertNull(shadowOf(activity).getLastRequestedPermission());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            TextView message = dialog.findViewById(android.R.id.message);
            assertEquals(activity.getString(R.string.external_storage_rationale_message), message.getText().toString());

            dialog.getButton(button).performClick();
            // Lets the dismissal run before isShowing is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            if (button == AlertDialog.BUTTON_POSITIVE) {
                assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
            } else {
                assertNull(shadowOf(activity).getLastRequestedPermission());
            }
        }
    }

    @Test
    public void adBannerShowsBelowListOnceLoaded() {
        // This activity is only created; its AdView posts the load callback to the main looper, so
        // the container stays GONE until the looper is idled.
        MainActivity loading = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(View.GONE, loading.adContainer.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, loading.adContainer.getVisibility());

        assertEquals(View.VISIBLE, activity.adContainer.getVisibility());
        // The banner is the container's first child and has a measured, nonzero height.
        assertTrue(activity.adContainer.getChildAt(0) instanceof AdView);
        assertTrue(activity.adView.getHeight() > 0);
        assertTrue(activity.recyclerView.getHeight() > activity.adView.getHeight());
        // The container sits directly below the list, with no gap between the list's bottom edge
        // and the container's top.
        assertEquals(activity.recyclerView.getBottom(), activity.adContainer.getTop());
    }
}
