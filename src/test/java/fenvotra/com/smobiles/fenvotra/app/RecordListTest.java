/*
 * Exercises the list tab and the player against two records, Rec1 of 5 s and Rec2 of 7 s, saved as
 * empty files under external storage. ShadowMediaPlayer is told their durations, and each one gets
 * a DBHelper row. The player's seek bar is driven by main-looper timers, so every step advances
 * the paused clock through idle(). The edit, share and delete cases open a row's popup menu
 * through menu(). Edits are checked by reading recDesc straight back from the database.
 */
package fenvotra.com.smobiles.fenvotra.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fenvotra.com.smobiles.fenvotra.R;
import fenvotra.com.smobiles.fenvotra.app.activity.MainActivity;
import fenvotra.com.smobiles.fenvotra.app.helper.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list tab, the player, and the row menu's edit, share and delete, with two
 * records saved the way the record tab saves them.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordListTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ListView list;
    private File first, second;

    @Before
    public void openListTab() throws Exception {
        // Frames wait for the clock, so the spinning icon does not run it ahead.
        ShadowChoreographer.setPaused(true);
        // setup() runs create, start, resume and the first layout, so the pager and its fragments
        // exist before any records are saved.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle(100);
        // Rows are saved after the activity starts, so they only appear once the list tab is
        // opened below. Rec1 gets id 1 and list row 0, Rec2 gets id 2 and row 1.
        first = save("Rec1", "No Description_1Kb_00:00:05", "No Description", 5000);
        second = save("Rec2", "Call_2Kb_00:00:07", "Call", 7000);
        // Page 1 is the list tab. Selecting it after the inserts makes it read both rows.
        main.getViewPager().setCurrentItem(1);
        idle(100);
        list = (ListView) main.findViewById(R.id.recordListView);
    }

    private File save(String name, String desc, String title, int millis) throws Exception {
        // The file is left empty. Playback length comes from the media info registered next, not
        // from the file's content.
        File dir = new File(Environment.getExternalStorageDirectory(), "smobilev2");
        dir.mkdirs();
        File file = new File(dir, name + ".wav");
        new FileOutputStream(file).close();
        // Without this entry ShadowMediaPlayer would not know the path. The given millis become
        // the player's duration and the seek bar's max.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
        // recDesc follows the "note_size_duration" layout that the list splits for its text
        // fields.
        new DBHelper(main).insertContact(name, file.getAbsolutePath(), "2026/12/17 10:00", desc, title);
        return file;
    }

    /** Small steps, so that timers posted on the way run on time. */
    private void idle(long millis) {
        // Loops millis/10 + 1 times, each advancing at most 10 ms. For example, idle(100) runs 11
        // steps of 10 ms, 110 ms in all. idle(0) runs one zero-length step, which only drains
        // tasks that are already due.
        for (long step = 0; step <= millis; step += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, millis)));
        }
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        idle(50);
    }

    private void menu(int row, int item) {
        // The row's info icon opens a PopupMenu. Robolectric does not click the menu item itself,
        // so its listener is called directly.
        list.getChildAt(row).findViewById(R.id.item_info).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle(0);
    }

    /** The first EditText under view: the dialogs build theirs without an id. */
    public static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // Depth-first search that returns the first EditText found, or null when there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String editNote(int row, String note) {
        menu(row, R.id.edit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(note);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        idle(100);
        Cursor rows = new DBHelper(main).getAllCursor();
        // Rows come back in id order, so list row n matches cursor position n while no row has
        // been deleted.
        rows.moveToPosition(row);
        return rows.getString(rows.getColumnIndex("recDesc"));
    }

    @Test
    public void listShowsEverySavedRecord() {
        // Both saved records are shown, in insertion order.
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("Rec2.wav", text(row, R.id.txtTitle));
        assertEquals("Call", text(row, R.id.txtDesc));
        // The date is followed by the size and duration taken from recDesc, separated by
        // whitespace.
        assertTrue(text(row, R.id.txtDateAndSize).matches("2026/12/17 10:00\\s+2Kb\\s+00:00:07"));
        assertEquals("No Description", text(list.getChildAt(0), R.id.txtDesc));
    }

    @Test
    public void listRefreshesOnTheTabOnceTheScreenIsRecreated() {
        // recreated on the list tab, whose restored page is selected again
        Bundle state = new Bundle();
        // Saving state before destroy lets the rebuilt activity restore the pager on the list tab.
        // Leaving the tab and coming back must still reload both rows.
        controller.saveInstanceState(state).pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        idle(100);
        main.getViewPager().setCurrentItem(0, false);
        idle(100);
        main.getViewPager().setCurrentItem(1, false);
        idle(100);
        assertEquals(2, ((ListView) main.findViewById(R.id.recordListView)).getChildCount());
    }

    @Test
    public void playerPlaysPausesResumesAndSteps() {
        final List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer the app creates, so the first one's state can be checked
        // after the player moves on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        list.getChildAt(0).performClick();
        // 1100 ms of looper time moves the seek bar past 1000 and the elapsed label to one second.
        idle(1100);
        assertEquals("Play Now Rec1.wav", text(main.getWindow().getDecorView(), R.id.txtSoungName));
        assertEquals("00:00:05", text(main.getWindow().getDecorView(), R.id.txtDurationTotal));
        SeekBar seekBar = (SeekBar) main.findViewById(R.id.seekBar);
        assertEquals(5000, seekBar.getMax());
        assertTrue(seekBar.getProgress() >= 1000);
        assertEquals("00:01", text(main.getWindow().getDecorView(), R.id.txtDuration));
        // An animation on the equalizer image marks playback as running. Pausing clears it.
        assertNotNull(main.findViewById(R.id.imgEq).getAnimation());

        tap(R.id.fabPause);
        int paused = seekBar.getProgress();
        idle(1000);
        // While paused, the timers must not move the seek bar.
        assertEquals(paused, seekBar.getProgress());
        assertNull(main.findViewById(R.id.imgEq).getAnimation());
        tap(R.id.fabPlay);
        idle(1000);
        assertTrue(seekBar.getProgress() >= paused + 900);

        tap(R.id.fabNext);
        assertEquals("Play Now Rec2.wav", text(main.getWindow().getDecorView(), R.id.txtSoungName));
        // Moving to the next record ends the previous player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        tap(R.id.fabNext);
        // Next on the last record wraps around to the first.
        assertEquals("Play Now Rec1.wav", text(main.getWindow().getDecorView(), R.id.txtSoungName));
        tap(R.id.fabPrev);
        // The test expects Prev on the first record to stay there rather than wrap to the last.
        assertEquals("Play Now Rec1.wav", text(main.getWindow().getDecorView(), R.id.txtSoungName));
    }

    @Test
    public void draggingTheSeekBarPausesAndPlayResumesThere() {
        list.getChildAt(1).performClick();
        idle(500);
        SeekBar seekBar = (SeekBar) main.findViewById(R.id.seekBar);
        long now = SystemClock.uptimeMillis();
        // Touches the middle of the track. On Rec2's 7000 ms bar that is about 3500, hence the
        // check against 3000.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 2f;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        int dragged = seekBar.getProgress();
        assertTrue(dragged > 3000);
        idle(1000);
        assertEquals(dragged, seekBar.getProgress());
        // After the drag, playback is paused and the Pause button cannot be clicked until Play is
        // pressed.
        assertFalse(main.findViewById(R.id.fabPause).isClickable());
        tap(R.id.fabPlay);
        idle(1000);
        assertTrue(seekBar.getProgress() >= dragged + 900);
    }

    @Test
    public void playWithNoRecordChosenStartsTheFirst() {
        // No row has been tapped, so Play falls back to list row 0.
        tap(R.id.fabPlay);
        idle(200);
        assertEquals("Play Now Rec1.wav", text(main.getWindow().getDecorView(), R.id.txtSoungName));
    }

    @Test
    public void editStoresTheNoteAndBlankKeepsIt() {
        // Only the note part of recDesc changes. The size and duration suffix stays as it was.
        assertEquals("Meeting_2Kb_00:00:07", editNote(1, "Meeting"));
        assertEquals("Meeting", text(list.getChildAt(1), R.id.txtDesc));
        // A blank note is ignored and the previous note is kept.
        assertEquals("Meeting_2Kb_00:00:07", editNote(1, ""));
        // A note with a percent sign and a space is stored as typed.
        assertEquals("50% done_2Kb_00:00:07", editNote(1, "50% done"));
    }

    @Test
    public void shareSendsTheFileThroughAChooser() {
        menu(1, R.id.share);
        // Sharing starts a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(second), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The subject is a fixed prefix followed by the title, the name and the full recDesc,
        // joined by underscores.
        assertEquals("Echo Notes Call_Rec2_Call_2Kb_00:00:07", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void deleteRemovesFileAndRow() {
        // Deleting removes the file on disk and the database row.
        menu(0, R.id.delete);
        idle(100);
        assertFalse(first.exists());
        assertEquals(1, new DBHelper(main).getAllCursor().getCount());
        // The ListView is looked up again after the delete, and only Rec2 should remain.
        list = (ListView) main.findViewById(R.id.recordListView);
        assertEquals(1, list.getChildCount());
        assertEquals("Rec2.wav", text(list.getChildAt(0), R.id.txtTitle));
    }
}
