/*
 * Records audio as a chain of segment files and joins them into one recording. The Record, Pause,
 * Resume and Stop buttons drive one MediaRecorder at a time. Each start writes a fresh segment
 * under smobilev2/tmp and adds its path to childRecords. Pause releases that recorder and readies
 * another on a new segment path, and stop merges the listed segments into the final file under
 * smobilev2 through Util.mergeMediaFiles. While recording, two main-thread handler loops run: one
 * counts elapsed seconds into the time label and one feeds recorder amplitude to the
 * VisualizerView. After stop, a dialog collects a description, the take is written through
 * DBHelper, every row is reloaded into Singleton's record list, and the host pager moves to page
 * index 1.
 */
package fenvotra.com.smobiles.fenvotra.app.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import fenvotra.com.smobiles.fenvotra.R;
import fenvotra.com.smobiles.fenvotra.app.activity.MainActivity;
import fenvotra.com.smobiles.fenvotra.app.helper.DBHelper;
import fenvotra.com.smobiles.fenvotra.app.model.Record;
import fenvotra.com.smobiles.fenvotra.app.util.AppSettings;
import fenvotra.com.smobiles.fenvotra.app.util.Singleton;
import fenvotra.com.smobiles.fenvotra.app.util.Util;
import fenvotra.com.smobiles.fenvotra.app.view.VisualizerView;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Needs a MainActivity host, because loadData and the rating check cast getActivity() to it.
 */
public class RecordFragment extends Fragment{


    /**
     * Sent with the permission request and matched in onRequestPermissionsResult, which ignores
     * any other code.
     */
    public static final int RequestPermissionCode = 1;
    /**
     * True once the current recorder has been released, either by pause or by a failed start;
     * stopRecord then skips stopping and releasing it.
     */
    private boolean isPaused = false;
    private FloatingActionButton fabRecordBtn, fabRecordStop, fabRecordPause,fabRecordResume;
    private View genericView;
    private TextView txtTime, txtRecSummary, txtRecName;
    /**
     * startTime holds the elapsed seconds of the take, not a clock time. Only prepareNewRecord and
     * prepareChildRecord reset it, so it keeps counting across pause and resume.
     */
    long startTime = 0, hour = 0, min = 0, sec = 0;
    private String duringText = "";
    private DBHelper mydb;
    /**
     * Temporary segment paths of the current take, in recording order. A path is added only after
     * its recorder starts, stopRecord merges the list, and each Record press replaces it with a
     * new list.
     */
    private ArrayList<String> childRecords;
    /**
     * Drives the visualizer loop. It is created in loadView, so updateVisualizer cannot be posted
     * before the view exists.
     */
    private Handler handler;
    private String timeString, tmpRootPath, tmpExternalPath, tmpVoicePath,tmpFileName;
    /**
     * The name the user typed for this take, or "" for a generated one. Segments keep generated
     * names; stopRecord names the merged file after it.
     */
    private String typedName = "";
    Handler timerHandler = new Handler();
    /**
     * Ticks once a second while recording. Posting it runs one tick at once, so the label reads
     * 00:00:01 as soon as recording starts. Example: startTime 3725 gives hour 1, min 125 / 60 = 2
     * and sec 5, shown as 01:02:05.
     */
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            startTime += 1;
            hour = startTime / 3600;
            min = startTime % 3600 / 60;
            sec = startTime % 60;
            timeString = String.format("%02d:%02d:%02d", hour, min, sec);
            txtTime.setText(timeString);
            // Reschedules itself; the removeCallbacks calls in pauseRecord, stopRecord and
            // onDestroyView are what end the loop.
            timerHandler.postDelayed(this, 1000);
        }
    };
    MediaRecorder mediaRecorder;
    MediaPlayer mediaPlayer;
    String voiceStoragePath, rootFile, externalPath, fileName,recDate;
    private SharedPreferences sharedPref;
    VisualizerView visualizerView;
    /**
     * Visualizer sample period in milliseconds, about 25 samples a second.
     */
    public final static int REPEAT_INTERVAL = 40;

    InterstitialAd mInterstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set ads BEFORE inflating the layout

        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // The load starts once per fragment creation; displayInterstitial shows the ad only if
        // this load has finished.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Samples the recorder's peak amplitude every REPEAT_INTERVAL ms and appends it to the
     * VisualizerView. getMaxAmplitude reports the peak since the previous call, and a zero reading
     * is drawn as 10.
     */
    Runnable updateVisualizer = new Runnable() {
        @Override
        public void run() {

            float x = mediaRecorder.getMaxAmplitude();
            if (x == 0) {
                visualizerView.addAmplitude(10);
            } else
                visualizerView.addAmplitude(x);
            visualizerView.invalidate();

            handler.postDelayed(this, REPEAT_INTERVAL);
        }
    };

    /**
     * Expects MediaRecorderReady to have configured a new recorder first. The segment path is
     * added only after start succeeds; if prepare or start throws, the recorder is released, the
     * take counts as paused (so Stop stops no recorder) and the segment is never listed for
     * merging.
     */
    private void startRecord() {
        try {
            isPaused = false;
            // Rebuilds tmpVoicePath from the current fileName. MediaRecorderReady already set the
            // recorder's output to this same path, so the path added below matches the file being
            // written.
            createTmpFilePath();
            mediaRecorder.prepare();
            mediaRecorder.start();
            // startTime is not reset here, so after a resume the time continues from the paused
            // value.
            timerHandler.post(timerRunnable);
            handler.post(updateVisualizer);
            // The name field stays locked from start until stop. pauseRecord unlocks it, but the
            // Pause button's listener locks it again.
            txtRecName.setFocusable(false);
            txtRecName.setFocusableInTouchMode(false);
            txtRecName.setClickable(false);
            //********* add sub files paths ******** //
            childRecords.add(tmpVoicePath);

        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            isPaused = true;
            Toast.makeText(getActivity(), "Recording failed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ends the take and produces the merged file. The dialog is shown first, but its Ok handler
     * runs on a later click, after this method has returned, so it reads the fileName and
     * voiceStoragePath set further down.
     */
    private void stopRecord() {
        fabRecordBtn.setVisibility(View.VISIBLE);
        fabRecordStop.setVisibility(View.GONE);
        fabRecordPause.setVisibility(View.GONE);
        fabRecordResume.setVisibility(View.GONE);
        showCompletedMessage();// save record ......
        timerHandler.removeCallbacks(timerRunnable);
        handler.removeCallbacks(updateVisualizer);
        // A paused or failed take has no running recorder, because pauseRecord or the failed
        // startRecord already released it.
        if(!isPaused){
            mediaRecorder.stop();
            //closing the MediaRecorder object
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        txtRecName.setFocusable(true);
        txtRecName.setFocusableInTouchMode(true);
        txtRecName.setClickable(true);
        txtTime.setText("00:00:00");
        // A fresh generated name for the next take; createFileName also writes it into the name
        // field.
        fileName = createFileName();
        // A typed name goes back in the field, so MediaRecorderReady renames the output to it.
        if (!typedName.equals("")) {
            txtRecName.setText(typedName);
        }
        createTmpFilePath();
        // Besides naming the output, this readies an unstarted recorder for the next take, which
        // the next MediaRecorderReady or onDestroyView releases. Example: typedName "Lecture"
        // makes fileName "Lecture" and voiceStoragePath <settings path>/smobilev2/Lecture.<ext>;
        // with no typed name, the path uses the name from createFileName.
        MediaRecorderReady();
        // Merges every segment path gathered in childRecords into voiceStoragePath. By now that
        // path has been rebuilt from the typed name or the fresh name created just above.
        Util.mergeMediaFiles(true,childRecords,voiceStoragePath);
        displayInterstitial();
    }

    /**
     * Closes the current segment: stopping the recorder finalizes its file, which keeps its place
     * in childRecords for the merge. mediaRecorder is left non-null, and the next
     * MediaRecorderReady replaces it.
     */
    public void pauseRecord(){
        isPaused = true;
        timerHandler.removeCallbacks(timerRunnable);
        handler.removeCallbacks(updateVisualizer);
        mediaRecorder.stop();
        mediaRecorder.reset();
        mediaRecorder.release();
        txtRecName.setFocusable(true);
        txtRecName.setFocusableInTouchMode(true);
        txtRecName.setClickable(true);
        // Refreshes voiceStoragePath for the current fileName before the Pause listener moves on
        // to a new segment name.
        createFilePath();
    }


    /**
     * Opens a new segment: a fresh recorder on the path chosen by preparePauseRecord, then
     * startRecord, which appends that path after the earlier segments.
     */
    public void resumeRecord(){
        MediaRecorderReady();
        startRecord();
    }

    /**
     * Configures a new recorder for tmpVoicePath with a 3GPP container, AAC audio, and the source,
     * sample rate and bit rate from AppSettings. If the name field's text differs from fileName,
     * that text becomes the new fileName and both paths are rebuilt from it; this is how a typed
     * name reaches the output files.
     */
    public void MediaRecorderReady() {
        String recName = txtRecName.getText().toString();
        // A recorder made earlier (at pause, or at stop for the next take) was never started.
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(AppSettings.getInstance().getAudioSource());
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioSamplingRate(AppSettings.getInstance().getSampleRate());
        mediaRecorder.setAudioEncodingBitRate(AppSettings.getInstance().getEncodeRate());
        // The settings screen stores 1 for stereo and 2 for mono; the recorder counts channels.
        mediaRecorder.setAudioChannels(AppSettings.getInstance().getChannel() == 1 ? 2 : 1);
        // Example: a field equal to fileName keeps the paths, while a field reading "Lecture" sets
        // fileName to "Lecture" and the segment path to .../smobilev2/tmp/Lecturetmp.<ext>. An
        // empty field keeps the generated name.
        if(!recName.equals("") && !recName.equals(fileName)){
            fileName = recName;
            createTmpFilePath();
        }
        // The output file must be set before prepare, which startRecord calls.
        mediaRecorder.setOutputFile(tmpVoicePath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // genericView must be assigned before loadView, since every view lookup goes through it.
        genericView = inflater.inflate(R.layout.record_fragment,container,false);
        loadView();
        return genericView;
    }

    /**
     * The views of a take go with the pager's page (or the screen), and loadView starts afresh, so
     * the timer, the visualizer and the recorder end here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timerHandler.removeCallbacks(timerRunnable);
        handler.removeCallbacks(updateVisualizer);
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }


    public void displayInterstitial() {
        // If Ads are loaded, show Interstitial else show nothing.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            Log.d("PlayerActivity","******************* SHOWING");
        }else{
            Log.d("PlayerActivity","******************* NOT SHOWING");
        }
    }

    /**
     * Binds the views and button listeners and starts a fresh segment list. It then generates an
     * initial name, prepares the storage folders and refreshes Singleton's record list from the
     * database. Only the Record button is visible at first; each listener swaps the visible
     * buttons to match the recorder state.
     */
    private void loadView(){
        txtTime = (TextView) genericView.findViewById(R.id.txtTime);
        txtRecName = (TextView) genericView.findViewById(R.id.txtRecName);
        visualizerView = (VisualizerView)genericView.findViewById(R.id.visualizer);
        txtRecSummary = (TextView) genericView.findViewById(R.id.txtRecordSummary);
        txtRecSummary.setText(AppSettings.getInstance().getRecordSummary());
        childRecords = new ArrayList<String>();
        handler = new Handler();
        fabRecordBtn = (FloatingActionButton) genericView.findViewById(R.id.fabRecord);
        fabRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refreshes Singleton's record list from the database before each take.
                loadDataForPaid();
                if(checkPermission()) {
                    childRecords = new ArrayList<String>();
                    // prepareNewRecord resets the timer and readies a recorder, which startRecord
                    // then starts.
                    prepareNewRecord();
                    startRecord();
                    // A recorder that failed to start leaves the Record button.
                    if (mediaRecorder == null) {
                        return;
                    }
                    fabRecordBtn.setVisibility(View.GONE);
                    fabRecordResume.setVisibility(View.GONE);
                    fabRecordStop.setVisibility(View.VISIBLE);
                    fabRecordPause.setVisibility(View.VISIBLE);
                }
                else {
                    // Nothing records without both permissions. After a grant the user must press
                    // Record again, because onRequestPermissionsResult only shows a toast.
                    requestPermission();
                }
            }
        });

        fabRecordStop = (FloatingActionButton) genericView.findViewById(R.id.fabRecordStop);
        fabRecordStop.setVisibility(View.GONE);
        fabRecordStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopRecord();
            }
        });

        fabRecordPause = (FloatingActionButton) genericView.findViewById(R.id.fabRecordPause);
        fabRecordPause.setVisibility(View.GONE);
        fabRecordPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pauseRecord must come first: it closes the running segment before
                // preparePauseRecord picks the next segment's name and recorder.
                pauseRecord();
                fabRecordBtn.setVisibility(View.GONE);
                fabRecordStop.setVisibility(View.VISIBLE);
                fabRecordPause.setVisibility(View.GONE);
                fabRecordResume.setVisibility(View.VISIBLE);
                preparePauseRecord();
                txtRecName.setFocusable(false);
                txtRecName.setFocusableInTouchMode(false);
                txtRecName.setClickable(false);
            }
        });

        fabRecordResume = (FloatingActionButton) genericView.findViewById(R.id.fabRecordResume);
        fabRecordResume.setVisibility(View.GONE);
        fabRecordResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resumeRecord();
                // A recorder that failed to start leaves the take paused.
                if (mediaRecorder == null) {
                    return;
                }
                fabRecordBtn.setVisibility(View.GONE);
                fabRecordResume.setVisibility(View.GONE);
                fabRecordStop.setVisibility(View.VISIBLE);
                fabRecordPause.setVisibility(View.VISIBLE);
            }
        });

        // Sets an initial name and paths, so the field shows a name and the folders exist before
        // the first take.
        fileName = createFileName();
        createTmpFilePath();
        hasSDCard();
        // Must come before loadDataForPaid, which queries it; the Record listener also queries it
        // on each press.
        mydb = new DBHelper(getContext());
        loadDataForPaid();
    }

    /**
     * Shows a non-cancelable dialog with the given title in red, an empty body and a Buy Now
     * button that closes it. The title is embedded in HTML, so any markup in it is interpreted.
     */
    private void loadPaidPopup(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LinearLayout parentLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams parentParm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setLayoutParams(parentParm);
        parentLayout.setGravity(Gravity.CLIP_VERTICAL);
        parentLayout.setPadding(2, 2, 2, 2);
        builder.setView(parentLayout);
        builder.setCancelable(false);
        builder.setTitle(Html.fromHtml("<font color='#D32F2F'>" + title + "</font>"));
        builder.setMessage("");
        builder.setPositiveButton("Buy Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * A variant of the save dialog in which one text field serves as both title and description.
     * An empty title falls back to fileName, and an empty description falls back to No
     * Description.
     */
    private void loadSavedPopup(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LinearLayout parentLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams parentParm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setLayoutParams(parentParm);
        parentLayout.setGravity(Gravity.CLIP_VERTICAL);
        parentLayout.setPadding(2, 2, 2, 2);
        final EditText inputDesc = new EditText(getContext());
        inputDesc.setHint("Description (Optional)");
        inputDesc.setInputType(InputType.TYPE_CLASS_TEXT);
        LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        parm.bottomMargin = 5;
        parentLayout.addView(inputDesc, parm);

        builder.setView(parentLayout);
        builder.setCancelable(false);
        builder.setTitle(Html.fromHtml("<font color='#D32F2F'>Record Completed!</font>"));
        builder.setMessage("");
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = inputDesc.getText().toString();
                String s1 = inputDesc.getText().toString();
                if(title.equalsIgnoreCase("")){
                    title = fileName;
                }
                if(s1.equalsIgnoreCase("")){
                    s1 = "No Description";
                }
                // Size is in KB by integer division, switched to MB at 1024 KB. Example: 2,621,440
                // bytes gives 2560 KB, then 2 Mb; 512,000 bytes gives 500Kb.
                long fileSize = Util.getFolderSize(new File(voiceStoragePath)) / 1024;
                if(fileSize >= 1024){
                    fileSize = fileSize / 1024;
                    s1 = s1 + "_" + fileSize + " Mb";
                }else{
                    s1 = s1 + "_" + fileSize + "Kb";
                }
                // Example of the stored description: "No Description_500Kb_00:01:05".
                String desc = s1 + "_" + timeString.toString();

                // Runs only when Save is pressed, so fileName and voiceStoragePath hold whatever
                // stopRecord last set.
                saveToDb(fileName,voiceStoragePath,recDate,desc,title);
                //************* Load Data *********** //
                loadData();

            }
        });
        builder.show();

    }

    /**
     * Gives the next segment a new generated name and readies an unstarted recorder on it.
     * startTime is left alone, so the timer continues on resume.
     */
    private void preparePauseRecord(){
        fileName = createFileName();
        createTmpFilePath();
        hasSDCard();
        MediaRecorderReady();
        visualizerView = (VisualizerView)genericView.findViewById(R.id.visualizer);
    }

    private void prepareNewRecord(){
        // Before a take the field shows the last generated name, unless the user typed another.
        String recName = txtRecName.getText().toString();
        // Example: a field still showing the generated name gives typedName "", and a field
        // changed to "Lecture" gives typedName "Lecture". This must run before createFileName
        // below overwrites the field.
        typedName = recName.equals(fileName) ? "" : recName;
        fileName = createFileName();
        createTmpFilePath();
        hasSDCard();
        MediaRecorderReady();
        // A new take restarts the count from zero; pause and resume do not.
        startTime = 0;
        txtTime.setText("00:00:00");
        visualizerView = (VisualizerView)genericView.findViewById(R.id.visualizer);
    }

    /**
     * Repeats the steps of prepareNewRecord without capturing typedName: a new generated name, new
     * paths, an unstarted recorder and a zeroed timer.
     */
    private void prepareChildRecord(){
        fileName = createFileName();
        createTmpFilePath();
        hasSDCard();
        MediaRecorderReady();
        startTime = 0;
        txtTime.setText("00:00:00");
        visualizerView = (VisualizerView)genericView.findViewById(R.id.visualizer);
    }


    /**
     * The path pattern is a regular expression, so each dot matches any character; the replacement
     * turns a doubled ".waw.wav" ending into ".wav". The insert takes name, path, date,
     * description and title, in that order.
     */
    private void saveToDb(String recName, String recPath, String recDate, String recDesc,String recTitle) {
        recPath = recPath.replaceAll(".waw.wav",".wav");
        mydb.insertContact(recName,recPath, recDate,recDesc,recTitle);
    }

    /**
     * Only logs whether external storage is mounted; it returns nothing, and callers continue
     * either way.
     */
    private void hasSDCard() {
        boolean isSDCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);

        if (isSDCardExist) {
            System.out.println("There is SDCard");
        } else {
            System.out.println("There is no SDCard");
        }
    }

    /**
     * Rebuilds voiceStoragePath as <settings path>/smobilev2/<fileName>.<ext>, taking the
     * extension from the audio-format setting, and creates smobilev2 if it is absent. mkdir
     * creates just that one level, so the settings path itself must already exist. java.io.File
     * normalizes the doubled separator.
     */
    private void createFilePath() {
        voiceStoragePath = AppSettings.getInstance().getFilePath();
        File dir = new File(voiceStoragePath + File.separator + "/smobilev2/");
        rootFile = voiceStoragePath + File.separator + "/smobilev2/";
        if (!dir.exists()) {
            dir.mkdir();
        }
        externalPath = voiceStoragePath + File.separator + "smobilev2/";
        String ext = loadSoundExt();
        voiceStoragePath = voiceStoragePath + File.separator + "smobilev2/" + fileName + "." + ext;
        System.out.println("Audio path : " + voiceStoragePath);
    }

    private String loadSoundExt(){
        return AppSettings.getInstance().getAudioFormat();
    }

    /**
     * Calls createFilePath first, which refreshes voiceStoragePath and creates smobilev2, the
     * parent that the one-level mkdir of tmp needs. The segment path becomes <settings
     * path>/smobilev2/tmp/<fileName>tmp.<ext>.
     */
    private void createTmpFilePath() {
        createFilePath();
        tmpVoicePath = AppSettings.getInstance().getFilePath();
        File dir = new File(tmpVoicePath + File.separator + "/smobilev2/tmp/");
        tmpRootPath = tmpVoicePath + File.separator + "/smobilev2/tmp/";
        if (!dir.exists()) {
            dir.mkdir();
        }
        tmpFileName = fileName + "tmp";
        tmpExternalPath = tmpVoicePath + File.separator + "smobilev2/tmp/";
        String ext = loadSoundExt();
        tmpVoicePath = tmpVoicePath + File.separator + "smobilev2/tmp/" + tmpFileName + "." + ext;
        System.out.println("TMP Audio path : " + tmpVoicePath);
    }


    /**
     * Builds "Rec" followed by the time as yyMMddHHmmss (twelve digits). As side effects it writes
     * the name into the field and fileName and sets recDate to the minute. stopRecord calls it
     * too, so the date saved with a take is the stop time. Calls within the same second return the
     * same name.
     */
    private String createFileName() {
        // One Calendar reading feeds both formats, so the name and the date agree.
        Calendar mCal = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddHHmmss");
        String recordDt = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(mCal.getTime());
        String fileNameWithTime = "Rec" + simpleDateFormat.format(mCal.getTime());
        txtRecName.setText(fileNameWithTime);
        fileName = fileNameWithTime;
        recDate = recordDt;
        return  fileNameWithTime;
    }

    /**
     * Reads every database row into Record objects, replaces Singleton's list with them, and
     * smoothly scrolls the host pager to page index 1. A null or empty cursor yields an empty
     * list.
     */
    private void loadData() {
        ArrayList<Record> recordsList = new ArrayList<>();
        Cursor rs = mydb.getAllCursor();
        if (rs != null && rs.moveToFirst()) {
            do {
                Record mRecord = new Record();
                String id = rs.getString(rs.getColumnIndex("id"));
                String recName = rs.getString(rs.getColumnIndex("recName"));
                String recPath = rs.getString(rs.getColumnIndex("recPath"));
                String recDate = rs.getString(rs.getColumnIndex("recDate"));
                String recDesc = rs.getString(rs.getColumnIndex("recDesc"));
                String recTitle = rs.getString(rs.getColumnIndex("recTitle"));
                mRecord.setRecTitle(recTitle);
                mRecord.setRecPath(recPath);
                mRecord.setRecDesc(recDesc);
                mRecord.setRecName(recName);
                mRecord.setId(id);
                mRecord.setRecDate(recDate);
                Log.d("**** Records*** ", mRecord.getRecTitle() + " " + mRecord.getRecName());
                recordsList.add(mRecord);
            } while (rs.moveToNext());
        }
        // The cursor is closed after the loop; the null check covers a query that returned no
        // cursor.
        if (rs != null) {
            rs.close();
        }
        Singleton.getInstance().setRecordArrayList(recordsList);
        ((MainActivity) getActivity()).getViewPager().setCurrentItem(1,true);
    }

    /**
     * Does the same reload as loadData without moving the pager, so it can run while this page
     * stays in view.
     */
    private void loadDataForPaid() {
        ArrayList<Record> recordsList = new ArrayList<>();
        Cursor rs = mydb.getAllCursor();
        if (rs != null && rs.moveToFirst()) {
            do {
                Record mRecord = new Record();
                String id = rs.getString(rs.getColumnIndex("id"));
                String recName = rs.getString(rs.getColumnIndex("recName"));
                String recPath = rs.getString(rs.getColumnIndex("recPath"));
                String recDate = rs.getString(rs.getColumnIndex("recDate"));
                String recDesc = rs.getString(rs.getColumnIndex("recDesc"));
                String recTitle = rs.getString(rs.getColumnIndex("recTitle"));
                mRecord.setRecTitle(recTitle);
                mRecord.setRecPath(recPath);
                mRecord.setRecDesc(recDesc);
                mRecord.setRecName(recName);
                mRecord.setId(id);
                mRecord.setRecDate(recDate);
                Log.d("**** Records*** ", mRecord.getRecTitle() + " " + mRecord.getRecName());
                recordsList.add(mRecord);
            } while (rs.moveToNext());
        }
        if (rs != null) {
            rs.close();
        }
        Singleton.getInstance().setRecordArrayList(recordsList);
    }

    private void requestPermission() {
        // The fragment's own request, so FragmentActivity hands the answer to
        // onRequestPermissionsResult below.
        requestPermissions(new
                String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, RequestPermissionCode);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length > 0) {
                    // Results come in the order requested: index 0 is storage and index 1 is
                    // audio. Only a toast follows; the Record press that asked for them is not
                    // repeated.
                    boolean StoragePermission = grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED;
                    boolean RecordPermission = grantResults[1] ==
                            PackageManager.PERMISSION_GRANTED;
                    if (StoragePermission && RecordPermission) {
                        Toast.makeText(getActivity(), "Permission Granted",
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "Permission Denied",
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Both storage write and audio record must be granted; if either is missing, the Record button
     * calls requestPermission instead.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the non-cancelable completion dialog whose Ok handler saves the take; nothing is
     * written to the database until Ok is pressed.
     */
    private void showCompletedMessage(){
        final View view = View.inflate(getContext(), R.layout.inputtext, null);
        final EditText editText = (EditText) view.findViewById(R.id.recNameInput);
        new AlertDialog.Builder(getContext()).setCancelable(false)
                .setTitle(Html.fromHtml("<font color='#06816d'>Record Completed</font>")).setView(view)
                .setMessage("You can add a short description")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Here an empty field becomes No Description for both description and
                        // title, unlike loadSavedPopup, which uses fileName as the title.
                        String title = editText.getText().toString();
                        String s1 = editText.getText().toString();
                        if(s1.equalsIgnoreCase("")){
                            s1 = "No Description";
                        }
                        if(title.equalsIgnoreCase("")){
                            title = s1;
                        }
                        // Sizes the merged file at voiceStoragePath in whole KB or whole MB, as in
                        // loadSavedPopup.
                        long fileSize = Util.getFolderSize(new File(voiceStoragePath)) / 1024;
                        if(fileSize >= 1024){
                            fileSize = fileSize / 1024;
                            s1 = s1 + "_" + fileSize + " Mb";
                        }else{
                            s1 = s1 + "_" + fileSize + "Kb";
                        }
                        // timeString is the last timer text, which gives the take's length to the
                        // second.
                        String desc = s1 + "_" + timeString.toString();
                        saveToDb(fileName,voiceStoragePath,recDate,desc,title);
                        //************* Load Data *********** //
                        loadData();
                        // loadData ran just above, so the list size already counts this take.
                        // Example: with appRateStatus never stored (-1), the third save makes the
                        // size 3, which is above 2, so the rate dialog opens.
                        sharedPref = getContext().getSharedPreferences("appSertings", Context.MODE_PRIVATE);
                        if(sharedPref.getInt("appRateStatus",-1) == -1 && Singleton.getInstance().getRecordArrayList().size() > 2){
                            ((MainActivity) getActivity()).showRateDialog();
                        }

                    }
                }).show();
    }
}
