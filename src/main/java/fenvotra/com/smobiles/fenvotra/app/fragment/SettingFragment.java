/*
 * Lets the user view and change recording settings kept in the "appSertings" SharedPreferences
 * file: sample rate, encoder bitrate, audio format, audio source, channel count and record folder.
 * onCreateView wires each settings row to a handler and fills the description labels from the
 * stored values through loadSettingsDefaults. Each row except the folder and remove-ads rows opens
 * a dialog with a radio group. Checking an item commits its value to the preferences, copies it
 * into the AppSettings singleton and updates the row's label. The folder row starts FilePicker
 * from the host activity instead. onResume reloads the labels when AppSettings reports that a
 * folder was saved.
 */
package fenvotra.com.smobiles.fenvotra.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenvotra.com.smobiles.fenvotra.R;
import fenvotra.com.smobiles.fenvotra.app.activity.FilePicker;
import fenvotra.com.smobiles.fenvotra.app.util.AppSettings;

public class SettingFragment extends Fragment {

    /**
     * The radio-group fields are reassigned each time their dialog opens, so each one points at
     * the group of the most recently opened dialog.
     */
    private RadioGroup radioGroupSampleRate;
    private RadioGroup radioGroupEncodedBitRate;
    private RadioGroup radioGroupAudioFormat;
    private RadioGroup radioGroupAudioSource;
    private RadioGroup radioGroupAudioChannels;
    /**
     * Description labels, one per settings row; loadSettingsDefaults and the dialog listeners
     * write into them.
     */
    private TextView txtSampleRate;
    private TextView txtEncoderRate;
    private TextView txtAudioFormat;
    private TextView txtAudioSource;
    private TextView txtAudioChannels;
    private TextView txtAudioRecordFolder;


    private RelativeLayout lytRemoveAds;
    private RelativeLayout lytSampleRate;
    private RelativeLayout lytEncoder;
    private RelativeLayout lytAudioFormat;
    private RelativeLayout lytAudioSource;
    private RelativeLayout lytAudioChannels;
    private RelativeLayout lytRecordFolder;


    //shared preferences
    private SharedPreferences sharedPref;


    /**
     * Root of the settings layout; every row and label above is looked up from it.
     */
    private View genericView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        genericView = inflater.inflate(R.layout.settings, container, false);
        txtSampleRate = (TextView) genericView.findViewById(R.id.txtSampleRateDescription);
        txtEncoderRate = (TextView) genericView.findViewById(R.id.txtEncoderDescription);
        txtAudioFormat = (TextView) genericView.findViewById(R.id.txtFormatDescription);
        txtAudioSource = (TextView) genericView.findViewById(R.id.txtAudioSourceDescription);
        txtAudioChannels = (TextView) genericView.findViewById(R.id.txtChannelsDescription);
        txtAudioRecordFolder = (TextView) genericView.findViewById(R.id.txtRecordFolderDescription);


        lytRemoveAds = (RelativeLayout) genericView.findViewById(R.id.lytRemoveAds);
        lytSampleRate = (RelativeLayout) genericView.findViewById(R.id.lytchangeSampleRate);
        lytEncoder = (RelativeLayout) genericView.findViewById(R.id.lytchangeEncoder);
        lytAudioFormat = (RelativeLayout) genericView.findViewById(R.id.lytFormat);
        lytAudioSource = (RelativeLayout) genericView.findViewById(R.id.lytchangeAudioSource);
        lytAudioChannels = (RelativeLayout) genericView.findViewById(R.id.lytchangeChannels);
        lytRecordFolder = (RelativeLayout) genericView.findViewById(R.id.lytchangeFolder);


        lytRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Opens a store listing through ACTION_VIEW, handled by whichever app takes that
                // intent.
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=fenvotra.com.smobiles.voicerecorderv2pro"));
                startActivity(i);
            }
        });
        lytSampleRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSampleRate();
            }
        });
        lytEncoder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEncoderRate();
            }
        });
        lytAudioFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAudioFormat();
            }
        });
        lytAudioSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAudioSource();
            }
        });
        lytAudioChannels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAudioChannels();
            }
        });

        lytRecordFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The activity is started from the host Activity, not the fragment, so the result
                // with request code 1 goes to that activity. This fragment learns of a new folder
                // only through the AppSettings flag checked in onResume. The cast requires the
                // fragment's context to be an Activity.
                Intent i = new Intent(getContext(), FilePicker.class);
                ((Activity) getContext()).startActivityForResult(i, 1);
            }
        });

        // sharedPref must be set before loadSettingsDefaults runs and before any dialog opens,
        // since all of them read and write through it.
        sharedPref = getContext().getSharedPreferences("appSertings", Context.MODE_PRIVATE);
        loadSettingsDefaults();
        return genericView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * FilePicker sets the flag when it saved a folder and brings MainActivity back, so the labels
     * are read again once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppSettings.getInstance().isSettingWillLoaded()) {
            // The flag is cleared before reloading, so later resumes skip the reload until it is
            // set again.
            AppSettings.getInstance().setSettingWillLoaded(false);
            loadSettingsDefaults();
        }
    }

    /**
     * Fills the labels with fixed text instead of stored values. Only the folder label comes from
     * state, through AppSettings.getFilePath.
     */
    private void loadTxtStatus() {
        txtSampleRate.setText("" + 44100);
        txtEncoderRate.setText("" + 320000);
        txtAudioFormat.setText("wav");
        txtAudioSource.setText("Microphone");
        txtAudioChannels.setText("Mono");
        txtAudioRecordFolder.setText(AppSettings.getInstance().getFilePath());
    }

    /**
     * A missing int key reads as -1, so it shows as "-1 Hz" or "-1 bps". A missing string key
     * shows an empty label.
     */
    private void loadSettingsDefaults() {

        // For example, a stored 44100 shows as "44100 Hz".
        txtSampleRate.setText(sharedPref.getInt("sampleRate", -1) + " Hz");
        txtEncoderRate.setText(sharedPref.getInt("encoder", -1) + " bps");

        SharedPreferences.Editor editor = sharedPref.edit();

        // This switch has no default case. A value it does not match, including -1 for a missing
        // key, leaves the label with whatever text it already had.
        switch (sharedPref.getInt("audioSource", -1)) {
            case MediaRecorder.AudioSource.MIC:
                txtAudioSource.setText("Microphone");
                break;
            case MediaRecorder.AudioSource.VOICE_RECOGNITION:
                txtAudioSource.setText("Voice Recognition");
                break;
            case MediaRecorder.AudioSource.VOICE_COMMUNICATION:
                txtAudioSource.setText("Voice Communication");
                break;
        }
        txtAudioFormat.setText(sharedPref.getString("audioFormat", ""));
        txtAudioRecordFolder.setText(sharedPref.getString("recordPath", ""));

        // stored channel values: 1 = stereo, 2 = mono
        switch (sharedPref.getInt("audioChannel", -1)) {
            case 1:
                txtAudioChannels.setText("Sterio");
                break;
            case 2:
                txtAudioChannels.setText("Mono");
                break;
        }


    }

    /**
     * Opens a dialog offering seven bitrates, from 320000 down to 32000 bps. Each tap saves at
     * once, so the Ok button only closes the dialog. Here the dialog is shown before the listener
     * is attached and before the stored item is checked.
     */
    private void showEncoderRate() {
        final AlertDialog.Builder alert;
        View v = View.inflate(getContext(), R.layout.encoder_rate, null);
        radioGroupEncodedBitRate = (RadioGroup) v.findViewById(R.id.radioGroupEncoderRate);
        int checkedItemId = 0;
        // The int preference is widened to long; a missing key gives -1, which matches none of the
        // choices below.
        long value = sharedPref.getInt("encoder", -1);

        alert = new AlertDialog.Builder(getContext())
                .setIcon(R.drawable.check)
                .setTitle(Html.fromHtml("<font color='#06816d'>Encoder bitrate</font>"))
                .setView(v)
                .setMessage("")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        alert.show();


        radioGroupEncodedBitRate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // commit writes synchronously, so the read-back below already sees the new value.
                SharedPreferences.Editor editor = sharedPref.edit();
                switch (i) {
                    case R.id.firstKbps:
                        editor.putInt("encoder", 320000);
                        break;
                    case R.id.secondKbps:
                        editor.putInt("encoder", 256000);
                        break;
                    case R.id.tirthKbps:
                        editor.putInt("encoder", 192000);
                        break;
                    case R.id.fourthKbps:
                        editor.putInt("encoder", 128000);
                        break;
                    case R.id.fiveKbps:
                        editor.putInt("encoder", 96000);
                        break;
                    case R.id.sixKbps:
                        editor.putInt("encoder", 64000);
                        break;
                    case R.id.sevenKbps:
                        editor.putInt("encoder", 32000);
                        break;
                }
                editor.commit();


                // The value is read back from the preferences rather than taken from the switch.
                // For example, tapping fourthKbps stores 128000, AppSettings gets 128000, and the
                // label shows "128000", without the " bps" that loadSettingsDefaults adds. If no
                // case matches, nothing new is put, and the old value, or -1, is copied.
                AppSettings.getInstance().setEncodeRate(sharedPref.getInt("encoder", -1));
                txtEncoderRate.setText(sharedPref.getInt("encoder", -1) + "");
            }
        });

        // Maps the stored bitrate back to its radio id. Any other value leaves checkedItemId at 0.
        if (value == 320000)
            checkedItemId = R.id.firstKbps;
        else if (value == 256000)
            checkedItemId = R.id.secondKbps;
        else if (value == 192000)
            checkedItemId = R.id.tirthKbps;
        else if (value == 128000)
            checkedItemId = R.id.fourthKbps;
        else if (value == 96000)
            checkedItemId = R.id.fiveKbps;
        else if (value == 64000)
            checkedItemId = R.id.sixKbps;
        else if (value == 32000)
            checkedItemId = R.id.sevenKbps;


        // The listener is already attached, so preselecting the stored item also runs it once.
        // That run writes the same value back and pushes it to AppSettings. When 0 is passed, the
        // listener's switch matches no case and the stored value stays as it was.
        loadCheckedRadioItem(radioGroupEncodedBitRate, checkedItemId);

    }

    /**
     * Offers six sample rates, from 44100 down to 8000 Hz. Unlike showEncoderRate, the listener is
     * attached before the dialog is shown. In both methods the listener is in place before
     * loadCheckedRadioItem runs.
     */
    private void showSampleRate() {
        final AlertDialog.Builder alert;
        View v = View.inflate(getContext(), R.layout.sample_rate, null);
        radioGroupSampleRate = (RadioGroup) v.findViewById(R.id.radioGroupSampleRate);

        radioGroupSampleRate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                SharedPreferences.Editor editor = sharedPref.edit();
                switch (i) {
                    case R.id.firstKHZ:
                        editor.putInt("sampleRate", 44100);
                        break;
                    case R.id.secondKHZ:
                        editor.putInt("sampleRate", 32000);
                        break;
                    case R.id.tirthKHZ:
                        editor.putInt("sampleRate", 22050);
                        break;
                    case R.id.fourthKHZ:
                        editor.putInt("sampleRate", 16000);
                        break;
                    case R.id.fiveKHZ:
                        editor.putInt("sampleRate", 11025);
                        break;
                    case R.id.sixKHZ:
                        editor.putInt("sampleRate", 8000);
                        break;
                }
                editor.commit();

                // For example, secondKHZ stores 32000, AppSettings gets 32000, and the label shows
                // the bare "32000".
                AppSettings.getInstance().setSampleRate(sharedPref.getInt("sampleRate", -1));
                txtSampleRate.setText("" + sharedPref.getInt("sampleRate", -1));

            }
        });
        alert = new AlertDialog.Builder(getContext())
                .setIcon(R.drawable.check)
                .setTitle(Html.fromHtml("<font color='#06816d'>Sample Rate</font>"))
                .setView(v)
                .setMessage("")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        alert.show();

        int checkedItemId = 0;
        // A missing key reads as -1 and falls through every branch, leaving checkedItemId at 0.
        long value = sharedPref.getInt("sampleRate", -1);
        if (value == 44100)
            checkedItemId = R.id.firstKHZ;
        else if (value == 32000)
            checkedItemId = R.id.secondKHZ;
        else if (value == 22050)
            checkedItemId = R.id.tirthKHZ;
        else if (value == 16000)
            checkedItemId = R.id.fourthKHZ;
        else if (value == 11025)
            checkedItemId = R.id.fiveKHZ;
        else if (value == 8000)
            checkedItemId = R.id.sixKHZ;


        loadCheckedRadioItem(radioGroupSampleRate, checkedItemId);
    }

    /**
     * Stores the MediaRecorder.AudioSource constant itself, which is the same value
     * loadSettingsDefaults switches on to pick a label.
     */
    private void showAudioSource() {
        final AlertDialog.Builder alert;
        View v = View.inflate(getContext(), R.layout.audio_source, null);
        radioGroupAudioSource = (RadioGroup) v.findViewById(R.id.radioGroupAudioSource);
        radioGroupAudioSource.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                SharedPreferences.Editor editor = sharedPref.edit();

                switch (i) {
                    case R.id.mic:
                        editor.putInt("audioSource", MediaRecorder.AudioSource.MIC);
                        // Here the label is set inside each case, not read back from the
                        // preferences. An id that matches no case leaves the label unchanged.
                        txtAudioSource.setText("Microphone");
                        break;
                    case R.id.voiceReg:
                        editor.putInt("audioSource", MediaRecorder.AudioSource.VOICE_RECOGNITION);
                        txtAudioSource.setText("Voice Recognition");
                        break;
                    case R.id.voiceCom:
                        editor.putInt("audioSource", MediaRecorder.AudioSource.VOICE_COMMUNICATION);
                        txtAudioSource.setText("Voice Communication");
                        break;
                }
                editor.commit();
                // AppSettings gets the value read back after commit, so an unmatched id still
                // copies whatever source was stored before, or -1.
                AppSettings.getInstance().setAudioSource(sharedPref.getInt("audioSource", -1));
            }
        });
        alert = new AlertDialog.Builder(getContext())
                .setIcon(R.drawable.check)
                .setTitle(Html.fromHtml("<font color='#06816d'>Audio Source</font>"))
                .setView(v)
                .setMessage("")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        alert.show();
        int checkedItemId = 0;
        int value = sharedPref.getInt("audioSource", -1);
        // The checks run in a different order than the listener's cases, but each constant maps to
        // exactly one radio id.
        if (value == MediaRecorder.AudioSource.MIC)
            checkedItemId = R.id.mic;
        else if (value == MediaRecorder.AudioSource.VOICE_COMMUNICATION)
            checkedItemId = R.id.voiceCom;
        else if (value == MediaRecorder.AudioSource.VOICE_RECOGNITION)
            checkedItemId = R.id.voiceReg;
        loadCheckedRadioItem(radioGroupAudioSource, checkedItemId);

    }

    /**
     * Formats are stored as lowercase strings. The gp3 radio id stores "3gp", and the format label
     * shows the stored string as is.
     */
    private void showAudioFormat() {
        final AlertDialog.Builder alert;
        View v = View.inflate(getContext(), R.layout.audio_format, null);
        radioGroupAudioFormat = (RadioGroup) v.findViewById(R.id.radioGroupAudioFormat);
        radioGroupAudioFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                SharedPreferences.Editor editor = sharedPref.edit();
                switch (i) {
                    case R.id.wav:
                        editor.putString("audioFormat", "wav");
                        break;
                    case R.id.m4a:
                        editor.putString("audioFormat", "m4a");
                        break;
                    case R.id.aac:
                        editor.putString("audioFormat", "aac");
                        break;
                    case R.id.gp3:
                        editor.putString("audioFormat", "3gp");
                        break;
                    case R.id.mp3:
                        editor.putString("audioFormat", "mp3");
                        break;
                }
                editor.commit();

                AppSettings.getInstance().setAudioFormat(sharedPref.getString("audioFormat", ""));
                txtAudioFormat.setText(sharedPref.getString("audioFormat", ""));
            }
        });
        alert = new AlertDialog.Builder(getContext())
                .setIcon(R.drawable.check)
                .setTitle(Html.fromHtml("<font color='#06816d'>Audio Formats</font>"))
                .setView(v)
                .setMessage("")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        alert.show();

        int checkedItemId = 0;
        String value = sharedPref.getString("audioFormat", "");

        // The comparison ignores case, so a stored "WAV" would still select the wav item. The
        // empty default matches nothing and leaves 0.
        if (value.equalsIgnoreCase("wav"))
            checkedItemId = R.id.wav;
        else if (value.equalsIgnoreCase("m4a"))
            checkedItemId = R.id.m4a;
        else if (value.equalsIgnoreCase("aac"))
            checkedItemId = R.id.aac;
        else if (value.equalsIgnoreCase("3gp"))
            checkedItemId = R.id.gp3;
        else if (value.equalsIgnoreCase("mp3"))
            checkedItemId = R.id.mp3;
        loadCheckedRadioItem(radioGroupAudioFormat, checkedItemId);

    }

    /**
     * Stores 1 for the sterio item and 2 for the mono item. As in showAudioSource, each case sets
     * its own label, and only the channel number goes to AppSettings.
     */
    private void showAudioChannels() {
        final AlertDialog.Builder alert;
        View v = View.inflate(getContext(), R.layout.audio_channels, null);
        radioGroupAudioChannels = (RadioGroup) v.findViewById(R.id.radioGroupAudioChannels);

        alert = new AlertDialog.Builder(getContext())
                .setIcon(R.drawable.check)
                .setTitle(Html.fromHtml("<font color='#06816d'>Audio Channels</font>"))
                .setView(v)
                .setMessage("")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        alert.show();
        radioGroupAudioChannels.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                SharedPreferences.Editor editor = sharedPref.edit();

                switch (i) {
                    case R.id.sterio:
                        editor.putInt("audioChannel", 1);
                        txtAudioChannels.setText("Sterio");

                        break;
                    case R.id.mono:
                        editor.putInt("audioChannel", 2);
                        txtAudioChannels.setText("Mono");
                        break;
                }
                editor.commit();

                // After commit, the stored channel number, or -1 if none was ever saved, is copied
                // into AppSettings.
                AppSettings.getInstance().setChannel(sharedPref.getInt("audioChannel", -1));
            }
        });

        int checkedItemId = 0;
        int value = sharedPref.getInt("audioChannel", -1);
        // The reverse of the listener's mapping: 2 selects mono and 1 selects sterio. Any other
        // value leaves 0.
        if (value == 2)
            checkedItemId = R.id.mono;
        else if (value == 1)
            checkedItemId = R.id.sterio;
        loadCheckedRadioItem(radioGroupAudioChannels, checkedItemId);

    }


    /**
     * Wraps RadioGroup.check. The callers pass either a radio id from their mapping or 0 when the
     * stored value matched none.
     */
    private void loadCheckedRadioItem(RadioGroup group, int i) {
        group.check(i);
    }


}
