/*
 * Drives the main activity's settings tab under Robolectric and checks that choices made there
 * reach shared preferences, the tab's labels and the recorder the record tab sets up. Before each
 * test the activity is set up, the main looper is idled and the pager is moved to the settings
 * page at index 2. Folder tests walk FilePicker one tap at a time: each tap's started intent
 * builds the next picker. MainActivity is then replayed through its lifecycle so it shows the
 * saved path. All helpers share the controller, main and prefs fields.
 */
package fenvotra.com.smobiles.fenvotra.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fenvotra.com.smobiles.fenvotra.R;
import fenvotra.com.smobiles.fenvotra.app.activity.FilePicker;
import fenvotra.com.smobiles.fenvotra.app.activity.MainActivity;
import fenvotra.com.smobiles.fenvotra.app.util.AppSettings;

import static android.Manifest.permission.RECORD_AUDIO;
import static fenvotra.com.smobiles.fenvotra.app.RecordListTest.editText;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings dialogs, the record folder picker and the store link.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Kept so backToMain can cycle this same activity through pause, stop, restart, start and
     * resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private SharedPreferences prefs;

    @Before
    public void openSettingsTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Lets posted work finish before the pager switch, and again before preferences are read.
        idle();
        main.getViewPager().setCurrentItem(2);
        idle();
        // Reads the same preferences file the app writes; a different name or mode would only
        // return the defaults the assertions pass in.
        prefs = main.getSharedPreferences("appSertings", 0);
    }

    private void idle() {
        // Advances the paused main looper by 100 ms and runs every task due in that window, so
        // dialogs appear and labels update after clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String label(int id) {
        // Looks the view up in the settings fragment's own view from adapter item 2, the same page
        // the pager was moved to.
        return ((TextView) main.getViewPagerAdapter().getItem(2).getView().findViewById(id)).getText().toString();
    }

    /** Opens a settings row's dialog and returns its radio group. */
    private RadioGroup open(int row, int group) {
        main.findViewById(row).performClick();
        idle();
        // Picks the dialog the click just showed, so this must run after the click and idle, not
        // before.
        return (RadioGroup) ShadowDialog.getLatestDialog().findViewById(group);
    }

    /**
     * Checks the preselected button, clicks another, then reopens the row to prove the new choice
     * comes back checked; for sample rate, firstKHZ is checked at first and fourthKHZ after.
     */
    private void choose(int row, int group, int button, int preselected) {
        RadioGroup radios = open(row, group);
        assertEquals(preselected, radios.getCheckedRadioButtonId());
        radios.findViewById(button).performClick();
        // Dismissing leaves only one settings dialog open before the row is clicked again.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(button, open(row, group).getCheckedRadioButtonId());
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void dialogChoicesAreStoredShownPreselectedAndRecordedWith() {
        choose(R.id.lytchangeSampleRate, R.id.radioGroupSampleRate, R.id.fourthKHZ, R.id.firstKHZ);
        // A default of -1 makes a missing key fail rather than match.
        assertEquals(16000, prefs.getInt("sampleRate", -1));
        assertEquals("16000", label(R.id.txtSampleRateDescription));
        choose(R.id.lytchangeEncoder, R.id.radioGroupEncoderRate, R.id.sixKbps, R.id.firstKbps);
        assertEquals(64000, prefs.getInt("encoder", -1));
        assertEquals("64000", label(R.id.txtEncoderDescription));
        choose(R.id.lytFormat, R.id.radioGroupAudioFormat, R.id.gp3, R.id.wav);
        assertEquals("3gp", prefs.getString("audioFormat", ""));
        assertEquals("3gp", label(R.id.txtFormatDescription));
        choose(R.id.lytchangeAudioSource, R.id.radioGroupAudioSource, R.id.voiceCom, R.id.mic);
        assertEquals(MediaRecorder.AudioSource.VOICE_COMMUNICATION, prefs.getInt("audioSource", -1));
        assertEquals("Voice Communication", label(R.id.txtAudioSourceDescription));
        choose(R.id.lytchangeChannels, R.id.radioGroupAudioChannels, R.id.sterio, R.id.mono);
        // Stereo is stored as 1 here, while the recorder check below expects 2 channels.
        assertEquals(1, prefs.getInt("audioChannel", -1));
        assertEquals("Sterio", label(R.id.txtChannelsDescription));

        // Both permissions are granted up front so the record click runs with them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        // Page 0 holds the record fragment whose mediaRecorder field the shadow reads back.
        RecordFragment record = (RecordFragment) main.getViewPagerAdapter().getItem(0);
        record.getView().findViewById(R.id.fabRecord).performClick();
        assertEquals(16000, shadowOf(record.mediaRecorder).getAudioSamplingRate());
        assertEquals(64000, shadowOf(record.mediaRecorder).getAudioEncodingBitRate());
        assertEquals(MediaRecorder.AudioSource.VOICE_COMMUNICATION, shadowOf(record.mediaRecorder).getAudioSource());
        assertEquals(2, shadowOf(record.mediaRecorder).getAudioChannels());
        // The chosen 3gp format shows up as the temporary file's extension.
        assertTrue(shadowOf(record.mediaRecorder).getOutputPath().endsWith("tmp.3gp"));
    }

    /** Opens the picker from the folder row and walks it from "/" down to dir, as a user taps. */
    private FilePicker walkTo(File dir) {
        main.findViewById(R.id.lytchangeFolder).performClick();
        // The folder row starts FilePicker; the captured intent is built into a real picker at
        // "/".
        FilePicker picker = Robolectric.buildActivity(FilePicker.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Dropping the leading slash makes split give one name per level, so "/a/b" yields taps on
        // "a" then "b".
        for (String name : dir.getAbsolutePath().substring(1).split("/")) {
            picker = Robolectric.buildActivity(FilePicker.class, tapEntry(picker, name)).setup().get();
        }
        // The picker's title view shows the directory it currently lists.
        assertEquals(dir.getAbsolutePath(), ((TextView) picker.findViewById(R.id.txtFileName)).getText().toString());
        return picker;
    }

    private static List<String> entries(FilePicker picker) {
        ListView list = (ListView) picker.findViewById(R.id.fileList);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are read in display order, so index positions match what tapEntry clicks.
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    private static Intent tapEntry(FilePicker picker, String name) {
        ListView list = (ListView) picker.findViewById(R.id.fileList);
        // indexOf gives the position to click; the result is whatever activity that tap started,
        // or null when it started none.
        list.performItemClick(null, entries(picker).indexOf(name), 0);
        return shadowOf(picker).getNextStartedActivity();
    }

    /** Back on the main screen, as FilePicker's REORDER_TO_FRONT intent brings it. */
    private void backToMain(FilePicker picker) {
        // Reading the next started intent also consumes it, so each call sees a new one.
        Intent back = shadowOf(picker).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The started intent does not resume the activity by itself, so the controller replays the
        // lifecycle to run MainActivity's resume.
        controller.pause().stop().restart().start().resume();
        idle();
    }

    @Test
    public void pickerWalksListsAndSavesTheFolder() throws Exception {
        File base = Environment.getExternalStorageDirectory();
        File music = new File(base, "Music");
        // The && chain needs every create call to succeed; leftovers from an earlier run would
        // make one return false.
        assertTrue(music.mkdirs() && new File(base, ".hidden").mkdir() && new File(base, "notes.txt").createNewFile());
        FilePicker picker = walkTo(base);
        List<String> names = entries(picker);
        assertFalse(names.contains(".hidden"));
        // Only relative order is asserted: the folder Music ahead of the file notes.txt.
        assertTrue(names.indexOf("Music") < names.indexOf("notes.txt"));

        // Tapping a plain file starts nothing and shows a toast naming its path.
        assertEquals(null, tapEntry(picker, "notes.txt"));
        assertEquals(new File(base, "notes.txt").getPath() + " is not a directory", ShadowToast.getTextOfLatestToast());
        picker = Robolectric.buildActivity(FilePicker.class, tapEntry(picker, "Music")).setup().get();
        picker.findViewById(R.id.savePath).performClick();
        backToMain(picker);
        assertEquals(music.getPath(), prefs.getString("recordPath", ""));
        assertEquals(music.getPath(), label(R.id.txtRecordFolderDescription));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        RecordFragment record = (RecordFragment) main.getViewPagerAdapter().getItem(0);
        record.getView().findViewById(R.id.fabRecord).performClick();
        // Recording now writes under the chosen folder's smobilev2/tmp subfolder.
        assertTrue(shadowOf(record.mediaRecorder).getOutputPath().startsWith(music.getPath() + "/smobilev2/tmp/"));
    }

    private void createFolder(FilePicker picker, String name) {
        picker.findViewById(R.id.createFolder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The edit text is found inside the dialog's decor view by the shared editText helper.
        editText(dialog.getWindow().getDecorView()).setText(name);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void createMakesAndSavesTheFolderAndAnEmptyNameNothing() {
        File base = Environment.getExternalStorageDirectory();
        FilePicker picker = walkTo(base);
        // Counting entries first lets the empty-name case be checked as creating nothing.
        int before = base.list().length;
        createFolder(picker, "");
        assertEquals(before, base.list().length);
        // With no started activity, an empty name neither saves nor leaves the picker.
        assertEquals(null, shadowOf(picker).getNextStartedActivity());

        createFolder(picker, "Notes");
        assertTrue(new File(base, "Notes").isDirectory());
        // Creating a folder also started MainActivity, so backToMain finds that intent waiting.
        backToMain(picker);
        assertEquals(base.getPath() + "/Notes", prefs.getString("recordPath", ""));
        // The AppSettings singleton holds the same path as the preferences file.
        assertEquals(base.getPath() + "/Notes", AppSettings.getInstance().getFilePath());
        assertEquals(base.getPath() + "/Notes", label(R.id.txtRecordFolderDescription));
    }

    @Test
    public void removeAdsOpensTheProStorePage() {
        // The remove-ads row starts a view intent whose data ends with the pro app's package id.
        main.findViewById(R.id.lytRemoveAds).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=fenvotra.com.smobiles.voicerecorderv2pro"));
    }
}
