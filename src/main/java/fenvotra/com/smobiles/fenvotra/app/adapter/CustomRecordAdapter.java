/*
 * Binds saved recordings to list rows and drives one shared MediaPlayer through the fragment's
 * play, pause, next and previous buttons and its seek bar. Row text and row clicks read the record
 * list held by Singleton, which loadData refills from the database after an edit or delete; next,
 * previous and resume instead index the itemList given to the constructor. Each record's
 * description holds note, size and duration joined by "_". playSound replaces the player and
 * prepares it asynchronously; onPrepared starts playback and the UpdateSongTime ticker, which
 * keeps the clock and seek bar in step until playback stops.
 */
package fenvotra.com.smobiles.fenvotra.app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import fenvotra.com.smobiles.fenvotra.R;
import fenvotra.com.smobiles.fenvotra.app.fragment.RecordListFragment;
import fenvotra.com.smobiles.fenvotra.app.helper.DBHelper;
import fenvotra.com.smobiles.fenvotra.app.model.Record;
import fenvotra.com.smobiles.fenvotra.app.util.Singleton;

public class CustomRecordAdapter extends ArrayAdapter<Record> implements View.OnClickListener, MediaPlayer.OnPreparedListener {

    private ArrayList<Record> dataSet;
    /**
     * Static, so its value is shared by every adapter instance; onPrepared sets it to 1 after the
     * first preparation.
     */
    public static int oneTimeOnly = 0;
    Context mContext;
    private TextView txtSongName;
    /**
     * The fragment's layout holding the player controls, seek bar and duration texts; it is passed
     * in as convertView, and all those views are looked up in it, not in the rows.
     */
    View fragmentView;
    RecordListFragment recordListFragment;
    private DBHelper mydb;
    private ImageButton fabNext;
    private ImageButton fabPrev;
    private ImageButton fabPause;
    private ImageButton fabPlay;
    private ArrayList<ImageView> imgEqs;
    private MediaPlayer mediaPlayer;
    private SeekBar seekbar;
    private TextView txtDuration;
    /**
     * Current and total playback positions in milliseconds, kept as doubles and cast to int for
     * the seek bar.
     */
    private double startTime = 0;
    private double finalTime = 0;
    /**
     * Index of the playing record; a row click sets it to that row's position, and playNext and
     * playPrev move it within itemList.
     */
    private int currentPos = 0;
    private TextView txtTotalDuration;
    /**
     * Millisecond position saved by pausePlay or by a user drag on the seek bar; resumePlay seeks
     * here before starting.
     */
    private int seekTo = 0;
    /**
     * Created on the constructing thread's looper, so UpdateSongTime runs on that thread.
     */
    private Handler myHandler = new Handler();

    /**
     * A single field reassigned on every getView call, so it only refers to the row currently
     * being bound.
     */
    private ViewHolder viewHolder; // view lookup cache stored in tag
    private View parentView;
    private ArrayList<Record> itemList = new ArrayList<Record>();
    /**
     * Reposts itself every 100 ms while playing. The whole minutes and the leftover seconds are
     * each zero-padded: 75000 ms gives 1 and 15, shown as "01:15".
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            startTime = mediaPlayer.getCurrentPosition();
            int minute = (int) TimeUnit.MILLISECONDS.toMinutes((long) startTime);
            int second = (int) (TimeUnit.MILLISECONDS.toSeconds((long) startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                    .toMinutes((long) startTime)));
            String secondAsText;
            String minuteAsText;
            if (minute < 10) {
                minuteAsText = String.format("0%d", minute);
            } else {
                minuteAsText = String.format("%d", minute);
            }
            if (second < 10) {
                secondAsText = String.format("0%d", second);
            } else {
                secondAsText = String.format("%d", second);
            }
            txtDuration.setText(minuteAsText + ":" + secondAsText);
            seekbar.setProgress((int) startTime);
            // The next tick is queued before the playing check; when playback has stopped, whether
            // by pause or by reaching the end, the removeCallbacks below cancels that tick and
            // ends the loop.
            myHandler.postDelayed(this, 100);

            if (!mediaPlayer.isPlaying()) {
                myHandler.removeCallbacks(UpdateSongTime);
                recordListFragment.stopAnim();
                // Pause greys out and Play becomes active, matching the state pausePlay sets.
                fabPause.setAlpha(.5f);
                fabPause.setClickable(false);
                fabPlay.setAlpha(1f);
                fabPlay.setClickable(true);
            }
        }
    };

    private int lastPosition = -1;


    // View lookup cache
    private static class ViewHolder {
        TextView txtRecName;
        TextView txtRecDesc;
        ImageView info;
        TextView txtDateAndsize;
        ImageView imgEq;


    }


    /**
     * data backs the ArrayAdapter and sets the row count, while itemList is what next, previous
     * and resume index into; convertView is the fragment's control view, not a row.
     */
    public CustomRecordAdapter(ArrayList<Record> data, Context context, View convertView, ArrayList<Record> itemList, RecordListFragment recordListFragment) {
        super(context, R.layout.row_item, data);
        this.dataSet = data;
        this.mContext = context;
        fragmentView = convertView;
        this.itemList = itemList;
        this.recordListFragment = recordListFragment;
        imgEqs = new ArrayList<ImageView>();

    }

    @Override
    public void onClick(View v) {

        // The tag is the row position stored on the info icon in getView, the only view this
        // listener is attached to.
        int position = (Integer) v.getTag();
        Record record = getItem(position);

        switch (v.getId()) {
            case R.id.item_info:

                callPopUp(v, record);
                break;

        }
    }


    /**
     * Shows the record's edit, share and delete menu anchored at the info icon; each of those
     * items reports itself handled, any other item returns false.
     */
    public void callPopUp(final View view, final Record r) {

        final PopupMenu popup = new PopupMenu(getContext(), view);
        final MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_main, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.edit:
                        loadEditPopup(view, r);
                        return true;
                    case R.id.share:
                        share(r);
                        return true;
                    case R.id.delete:
                        deleteToFile(r);
                        return true;
                    default:
                        return false;
                }
            }
        });
        // Enables item icons through reflection before the popup is shown.
        setForceShowIcon(popup);

        popup.show();

    }


    private void loadEditPopup(View view, Record r) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(parms);
        layout.setGravity(Gravity.CLIP_VERTICAL);
        layout.setPadding(2, 2, 2, 2);
        // The description must split on "_" into at least three parts (note, size, duration),
        // otherwise the array reads below throw.
        String[] recordDesc = r.getRecDesc().split("_");
        String fName = recordDesc[0];
        String fSize = recordDesc[1];
        String fDuration = recordDesc[2];

        final EditText inputDesc = new EditText(getContext());
        // With no note yet the hint asks for one; otherwise the current title is shown as the
        // hint, leaving the field itself empty.
        if (fName.equalsIgnoreCase("No Description")) {
            inputDesc.setHint("Enter " + "Record Note");
        } else {
            inputDesc.setHint(r.getRecTitle());
        }
        inputDesc.setInputType(InputType.TYPE_CLASS_TEXT);
        LinearLayout.LayoutParams inputParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        inputParms.bottomMargin = 5;
        layout.addView(inputDesc, inputParms);
        builder.setView(layout);
        builder.setCancelable(true);
        builder.setTitle("Edit Record Info");
        builder.setMessage("");
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {


            }
        });
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Empty input is ignored, so Save with nothing typed leaves the record unchanged;
                // Cancel simply closes the dialog.
                if (!inputDesc.getText().toString().equalsIgnoreCase("")) {
                    updateRecord(r, inputDesc.getText().toString());

                }
            }
        });
        builder.show();

    }

    private void updateRecord(Record r, String fileDescription) {

        String[] recordDesc = r.getRecDesc().split("_");
        String fName = recordDesc[0];
        String fSize = recordDesc[1];
        String fDuration = recordDesc[2];


        // Keeps size and duration and replaces only the note: note "Call", size "1MB" and duration
        // "00:40" give "Call_1MB_00:40".
        String descToSave = fileDescription + "_" + fSize + "_" + fDuration;


        mydb = new DBHelper(getContext());
        // The new note is written twice, as the record's title and as the first part of its
        // description; the id must parse as an integer.
        mydb.updateContact(Integer.parseInt(r.getId()), r.getRecName(), r.getRecPath(), r.getRecDate(), descToSave, fileDescription);

        // Reloads the Singleton list from the database so getView, which reads that list, shows
        // the change once notifyDataSetChanged redraws.
        loadData();
        this.notifyDataSetChanged();
    }

    private void share(Record record) {
        String filelocation = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        Intent share = new Intent(Intent.ACTION_SEND);

        String[] recordDesc = record.getRecDesc().split("_");
        String fName = recordDesc[0];
        String fSize = recordDesc[1];
        String fDuration = recordDesc[2];
        String[] pType =  record.getRecPath().split("\\.");
        String mimetypeType = pType[pType.length - 1];
        System.out.println(mimetypeType);
        // The subject is the prefix, then name and full description, with the note also placed in
        // front when one exists: note "Call", name "rec1" and description "Call_1MB_00:40" put
        // "Call_rec1_Call_1MB_00:40" after the prefix.
        if (fName.equalsIgnoreCase("No Description")) {
            share.putExtra(Intent.EXTRA_SUBJECT, "Echo Notes " + record.getRecName() + "_" + record.getRecDesc());
        } else {
            share.putExtra(Intent.EXTRA_SUBJECT, "Echo Notes " + fName + "_" + record.getRecName() + "_" + record.getRecDesc());
        }
        share.setType("audio/*");

        // The stream is a file Uri built from the record's path.
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(record.getRecPath())));

        getContext().startActivity(Intent.createChooser(share, "Share using"));

    }

    private void deleteToFile(Record record) {
        String filePath = record.getRecPath();
        File file = new File(filePath);
        // The database row is removed whether or not the file delete succeeded.
        file.delete();
        // mydb is set before deleteFromDb because it and loadData both use this field.
        mydb = new DBHelper(getContext());
        deleteFromDb(record);

    }

    private void deleteFromDb(Record record) {
        mydb.deleteContact(Integer.parseInt(record.getId()));
        loadData();
        this.notifyDataSetChanged();
        // After reloading the Singleton list and redrawing, the fragment is asked to refresh its
        // own view.
        recordListFragment.refreshView();
    }



    /**
     * Builds a Record for every database row, copying id, name, path, date, description and title
     * by column name, and replaces the Singleton's list with it; an empty or null cursor yields an
     * empty list.
     */
    private void loadData() {
        ArrayList<Record> recordArrayList = new ArrayList<Record>();
        Cursor rs = mydb.getAllCursor();

        if (rs != null) {
            if (rs.moveToFirst()) {
                do {
                    Record record = new Record();
                    String id = rs.getString(rs.getColumnIndex("id"));
                    String recName = rs.getString(rs.getColumnIndex("recName"));
                    String recPath = rs.getString(rs.getColumnIndex("recPath"));
                    String rDate = rs.getString(rs.getColumnIndex("recDate"));
                    String rDesc = rs.getString(rs.getColumnIndex("recDesc"));
                    String rTitle = rs.getString(rs.getColumnIndex("recTitle"));


                    record.setRecTitle(rTitle);
                    record.setRecPath(recPath);
                    record.setRecDesc(rDesc);
                    record.setRecName(recName);
                    record.setId(id);
                    record.setRecDate(rDate);
                    recordArrayList.add(record);

                }
                while (rs.moveToNext());
            }
            rs.close();
        }

        Singleton.getInstance().setRecordArrayList(recordArrayList);
    }

    /**
     * Finds the PopupMenu's declared field named mPopup and calls setForceShowIcon(true) on the
     * object it holds by reflection; any failure, including a missing field or method, is caught
     * and printed, and the menu is still shown.
     */
    private void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final Record dataModel = getItem(position);
        final View result;


        // A fresh row also looks up the fragment's Next, Previous, Pause and Play buttons and sets
        // their listeners again; each setOnClickListener replaces the earlier one, so the controls
        // keep a single handler.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_item, parent, false);
            txtSongName = (TextView) fragmentView.findViewById(R.id.txtSoungName);
            fabNext = (ImageButton) fragmentView.findViewById(R.id.fabNext);
            fabNext.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    playNext(null);
                }
            });
            fabPrev = (ImageButton) fragmentView.findViewById(R.id.fabPrev);
            fabPrev.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    playPrev(null);
                }
            });
            fabPause = (ImageButton) fragmentView.findViewById(R.id.fabPause);
            fabPause.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    pausePlay();

                }
            });
            fabPlay = (ImageButton) fragmentView.findViewById(R.id.fabPlay);
            fabPlay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    resumePlay();
                }
            });

            viewHolder.txtRecName = (TextView) convertView.findViewById(R.id.txtTitle);
            viewHolder.txtRecDesc = (TextView) convertView.findViewById(R.id.txtDesc);
            viewHolder.txtDateAndsize = (TextView) convertView.findViewById(R.id.txtDateAndSize);
            viewHolder.info = (ImageView) convertView.findViewById(R.id.item_info);
            viewHolder.imgEq = (ImageView) convertView.findViewById(R.id.icon);
            // Every inflated row's icon is kept in imgEqs, so the list grows by one for each new
            // row view created.
            imgEqs.add(viewHolder.imgEq);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        lastPosition = position;
        // Row text comes from the Singleton list, not from getItem; if that list is empty or
        // shorter than position, the row keeps whatever text a recycled view already had.
        if (Singleton.getInstance().getRecordArrayList().size() != 0 && Singleton.getInstance().getRecordArrayList().size() > position) {
            Record r = Singleton.getInstance().getRecordArrayList().get(position);
            String[] recordDesc = r.getRecDesc().split("_");
            String fName = recordDesc[0];
            String fSize = recordDesc[1];
            String fDuration = recordDesc[2];
           String[] pType =  r.getRecPath().split("\\.");
            String mimetypeType = pType[pType.length - 1];
            // The title shows the name plus the path's extension: name "rec1" and path
            // "/x/rec1.3gp" give "rec1.3gp".
            viewHolder.txtRecName.setText(r.getRecName() + "." + mimetypeType);
            // A title equal to the name means no note was saved, so the placeholder text is shown.
            if (r.getRecName().equalsIgnoreCase(r.getRecTitle())) {
                viewHolder.txtRecDesc.setText("No Description");
            } else {
                viewHolder.txtRecDesc.setText(r.getRecTitle());
            }
            viewHolder.txtDateAndsize.setText(r.getRecDate() + "     " + fSize + "     " + fDuration);
            viewHolder.info.setOnClickListener(this);
            viewHolder.info.setTag(position);
        }

        // Set on every bind, so a recycled row always plays the record at its current position in
        // the Singleton list.
        result.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                currentPos = position;
                Record rItem = Singleton.getInstance().getRecordArrayList().get(position);
                playSound(result, rItem);

                Animation anim = new AlphaAnimation(0.3f, 1.0f);
                anim.setDuration(2000); //You can manage the blinking time with this parameter
                v.startAnimation(anim);


            }
        });


        return convertView;

    }


    /**
     * Shows an interstitial, starts the fragment's animation and fills in the track name and the
     * total duration taken from the description's third part before replacing the player.
     */
    private void playSound(View v, Record record) {
        recordListFragment.displayInterstitial();
        recordListFragment.playAnim();
        txtTotalDuration = (TextView) fragmentView.findViewById(R.id.txtDurationTotal);
        String[] recordDesc = record.getRecDesc().split("_");
        String fName = recordDesc[0];
        String fSize = recordDesc[1];
        String fDuration = recordDesc[2];
        txtTotalDuration.setText(fDuration);

        // The name is the path after its last "/": "/sdcard/rec/a.3gp" gives "a.3gp"; a path with
        // no "/" is used whole, since lastIndexOf returns -1.
        txtSongName.setText("Play Now " + record.getRecPath().substring(record.getRecPath().lastIndexOf("/") + 1));

        // Media Player
        seekbar = (SeekBar) fragmentView.findViewById(R.id.seekBar);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Only updates the elapsed-time text to where the thumb was released, in the same
                // mm:ss form as the ticker: 125000 ms gives 2 and 5, shown as "02:05".
                int minute = (int) TimeUnit.MILLISECONDS.toMinutes(seekBar.getProgress());
                int second = (int) (TimeUnit.MILLISECONDS.toSeconds(seekBar.getProgress()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                        .toMinutes(seekBar.getProgress())));

                String secondAsText;
                String minuteAsText;
                if (minute < 10) {
                    minuteAsText = String.format("0%d", minute);
                } else {
                    minuteAsText = String.format("%d", minute);
                }
                if (second < 10) {
                    secondAsText = String.format("0%d", second);
                } else {
                    secondAsText = String.format("%d", second);
                }
                txtDuration.setText(minuteAsText + ":" + secondAsText);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A user drag pauses playback, seeks there and stops the ticker; resuming is left
                // to the Play button, which seeks to the saved seekTo.
                if (mediaPlayer != null) {
                    if (fromUser) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }

                        // progress is in ms, like the seek bar's range
                        mediaPlayer.seekTo(progress);
                        seekTo = progress;
                        fabPause.setAlpha(.5f);
                        fabPause.setClickable(false);
                        fabPlay.setAlpha(1f);
                        fabPlay.setClickable(true);
                        myHandler.removeCallbacks(UpdateSongTime);
                        recordListFragment.stopAnim();

                    }
                }
            }
        });


        // A player is stopped here only if it is playing; it is then released and replaced by a
        // new one either way.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(record.getRecPath());
            mediaPlayer.setOnPreparedListener(this);
            // Preparation runs in the background; playback starts only when onPrepared is called.
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Only an IOException stops the animation; the other two exceptions are just printed.
            recordListFragment.stopAnim();
        }

        // The ticker that writes to txtDuration starts only in onPrepared, after prepareAsync has
        // been called.
        txtDuration = (TextView) fragmentView.findViewById(R.id.txtDuration);
        seekbar.setClickable(false);


    }

    /**
     * Swaps the buttons to the playing state at once; with no player yet it starts the first
     * record of itemList, otherwise it seeks to seekTo and restarts playback and the ticker.
     */
    public void resumePlay() {
        fabPause.setClickable(true);
        fabPause.setAlpha(1f);
        fabPlay.setClickable(false);
        fabPlay.setAlpha(.5f);
        if (mediaPlayer == null) {
            playSound(null,itemList.get(0));
        } else {
            mediaPlayer.seekTo(seekTo);
            mediaPlayer.start();
            myHandler.post(UpdateSongTime);

        }
    }

    public void pausePlay() {
        if (mediaPlayer != null) {
            // The position is saved so resumePlay can seek back to it.
            seekTo = mediaPlayer.getCurrentPosition();
            fabPause.setClickable(false);
            fabPause.setAlpha(.5f);
            fabPlay.setClickable(true);
            fabPlay.setAlpha(1f);
            mediaPlayer.pause();
            myHandler.removeCallbacks(UpdateSongTime);
            recordListFragment.stopAnim();
        }
    }

    /**
     * Steps forward and wraps: with three items, position 2 becomes 3, which is reset to 0.
     */
    public void playNext(Record record) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        currentPos++;
        if (currentPos >= itemList.size()) {
            currentPos = 0;
        }
        playSound(null,itemList.get(currentPos));
    }

    /**
     * Steps back but does not wrap: at position 0 it becomes -1 and is reset to 0, replaying the
     * first record.
     */
    public void playPrev(Record record) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        currentPos--;
        if (currentPos < 0) {
            currentPos = 0;
        }
        playSound(null,itemList.get(currentPos));
    }


    /**
     * Starts playback, sets the seek bar's range to the track length in ms and its progress to the
     * current position, then starts the ticker 100 ms later.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        fabPause.setClickable(true);
        fabPause.setAlpha(1f);
        fabPlay.setClickable(false);
        fabPlay.setAlpha(.5f);
        mp.start();

        finalTime = mp.getDuration();
        startTime = mp.getCurrentPosition();

        // The flag only records that a preparation has happened; the range is also set on the next
        // line on every call.
        if (oneTimeOnly == 0) {
            seekbar.setMax((int) finalTime);
            oneTimeOnly = 1;
        }
        seekbar.setMax((int) finalTime);
        seekbar.setProgress((int) startTime);
        myHandler.postDelayed(UpdateSongTime, 100);
    }
}
