/*
 * Drives the record tab's buttons and reads the fragment's mediaRecorder through
 * ShadowMediaRecorder, which writes no audio. Real MP4 segments from the test resources are
 * therefore copied to each output path whenever a merge result matters. Permissions are either
 * answered through onRequestPermissionsResult or granted up front on the application shadow.
 * Durations are measured with mp4parser, so the merged file can be checked against the sum of its
 * segments.
 */
package fenvotra.com.smobiles.fenvotra.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import fenvotra.com.smobiles.fenvotra.R;
import fenvotra.com.smobiles.fenvotra.app.activity.MainActivity;
import fenvotra.com.smobiles.fenvotra.app.helper.DBHelper;
import fenvotra.com.smobiles.fenvotra.app.view.VisualizerView;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Record, pause, resume, stop and save from the record tab.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    private MainActivity main;
    private RecordFragment record;

    @Before
    public void openRecordTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        // Item 0 of the pager adapter is the record tab's fragment, whose package-visible fields
        // the tests read.
        record = (RecordFragment) main.getViewPagerAdapter().getItem(0);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void tap(int id) {
        record.getView().findViewById(id).performClick();
        idle(0);
    }

    private void copySegment(String name) throws Exception {
        InputStream in = getClass().getResourceAsStream("/audio/" + name);
        // Writes a real segment where the recorder would have put its output, so the later merge
        // has audio to join.
        Files.copy(in, new File(shadowOf(record.mediaRecorder).getOutputPath()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    private static long duration(String path) throws Exception {
        // Duration of the first track in the container's timescale units. It is only compared with
        // other values from the same files.
        return MovieCreator.build(path).getTracks().get(0).getDuration();
    }

    /** Answers the permission request that the Record button made. */
    private void answerPermissions(int answer) {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The same answer goes to both requested permissions.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{answer, answer});
        idle(0);
    }

    /** Record, Stop and Ok with an empty note, no segment file being written. */
    private void recordAndSave() {
        // Assumes the permissions were already granted. Otherwise this tap would only raise the
        // permission request.
        tap(R.id.fabRecord);
        idle(1000);
        tap(R.id.fabRecordStop);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void recordPauseResumeStopSavesOneMergedFile() throws Exception {
        tap(R.id.fabRecord);
        // The first tap only asks for permission. Granting it through the callback shows a toast
        // but does not start recording.
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        // Later permission checks read the application's grants, so they are set here before
        // Record is tapped again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);

        ((TextView) record.getView().findViewById(R.id.txtRecName)).setText("Interview");
        tap(R.id.fabRecord);
        // channel 2 is "Mono" on the settings screen
        assertEquals(1, shadowOf(record.mediaRecorder).getAudioChannels());
        copySegment("seg1.m4a");
        String first = shadowOf(record.mediaRecorder).getOutputPath();
        Thread.sleep(1100); // segment names are stamped to the second
        idle(2000);
        tap(R.id.fabRecordPause);
        // Resuming starts a new recorder with a new output file, so each segment gets its own
        // copy.
        tap(R.id.fabRecordResume);
        copySegment("seg2.m4a");
        String second = shadowOf(record.mediaRecorder).getOutputPath();
        idle(1000);
        // The timer text at Stop is expected later as the duration part of recDesc.
        String time = ((TextView) record.getView().findViewById(R.id.txtTime)).getText().toString();
        tap(R.id.fabRecordStop);

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.recNameInput)).setText("Meeting");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);

        Cursor row = new DBHelper(main).getAllCursor();
        assertEquals(1, row.getCount());
        row.moveToFirst();
        String path = row.getString(row.getColumnIndex("recPath"));
        String name = row.getString(row.getColumnIndex("recName"));
        assertEquals("Interview", name);
        // The merged file is saved two folders above the segment file, under the recording name
        // with a .wav suffix.
        assertEquals(new File(first).getParentFile().getParent() + "/" + name + ".wav", path);
        // Merging appends the two segments, so their durations add up exactly.
        assertEquals(duration(first) + duration(second), duration(path));
        assertTrue(row.getString(row.getColumnIndex("recDesc")).matches("Meeting_\\d+Kb_" + time));
        assertTrue(row.getString(row.getColumnIndex("recDate")).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        // Saving switches the pager to the list tab.
        assertEquals(1, main.getViewPager().getCurrentItem());
        ListView list = (ListView) main.findViewById(R.id.recordListView);
        View shown = list.getAdapter().getView(0, null, list);
        assertEquals(name + ".wav", ((TextView) shown.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void visualizerDrawsTheNewestAmplitudeAtTheRightScaledToItsHeight() {
        VisualizerView view = record.visualizerView;
        // 32767 is the full scale. It is drawn one bar to the left of the newest value.
        view.addAmplitude(32767);
        view.addAmplitude(16384);
        Bitmap bars = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bars));
        // The newest bar, 16384, is centred at width - 2. Its half-height is 16384/32767 of half
        // the view, just over a quarter of the height. So the bar reaches just above height/4, and
        // the pixel 2 above that point stays transparent.
        int right = view.getWidth() - 2;
        int quarter = view.getHeight() / 4;
        assertTrue(Color.alpha(bars.getPixel(right, quarter + 2)) > 0);
        assertEquals(0, Color.alpha(bars.getPixel(right, quarter - 2)));
        // The full-scale bar sits 4 px further left and spans almost the whole height, so a pixel
        // at y = 1 is painted.
        assertTrue(Color.alpha(bars.getPixel(right - 4, 1)) > 0);
    }

    /** A microphone that another app holds: start fails. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            // The failure happens after prepare, as with a microphone held by another app.
            throw new IllegalStateException("start failed");
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aRecorderThatFailsToStartLeavesTheRecordButton() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        tap(R.id.fabRecord);
        assertEquals("Recording failed", ShadowToast.getTextOfLatestToast());
        // A failed start must leave no recorder and keep the Record button showing.
        assertNull(record.mediaRecorder);
        assertEquals(View.VISIBLE, record.getView().findViewById(R.id.fabRecord).getVisibility());
        assertEquals(View.GONE, record.getView().findViewById(R.id.fabRecordStop).getVisibility());
    }

    @Test
    public void leavingTheTabWhileRecordingReleasesTheRecorder() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        tap(R.id.fabRecord);
        MediaRecorder recorder = record.mediaRecorder;
        // Page 2 is the settings tab. Leaving the record tab mid-recording must release the
        // recorder.
        main.getViewPager().setCurrentItem(2, false);
        idle(100);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void refusedPermissionsRecordNothing() {
        tap(R.id.fabRecord);
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        // A refused permission creates no recorder and does not show Stop.
        assertNull(record.mediaRecorder);
        assertEquals(View.GONE, record.getView().findViewById(R.id.fabRecordStop).getVisibility());
    }

    @Test
    public void missingSegmentStillSavesAndThirdRecordAsksForRatingOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        // No segment file exists for these takes. The test still expects a row for each save.
        recordAndSave();
        recordAndSave();
        assertEquals(2, new DBHelper(main).getAllCursor().getCount());
        recordAndSave();
        // The rate dialog is expected on the third save, not before.
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The rating link ends with the app's package id.
        assertTrue(store.getDataString().endsWith("id=fenvotra.com.smobiles.fenvotra"));

        recordAndSave();
        assertEquals(4, new DBHelper(main).getAllCursor().getCount());
        // A fourth save adds its row but must not show the rate dialog again.
        assertNotSame(rate, ShadowDialog.getLatestDialog());
        assertFalse("the rate dialog came again", ShadowDialog.getLatestDialog().isShowing());
    }
}
