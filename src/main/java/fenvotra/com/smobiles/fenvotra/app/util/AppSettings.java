package fenvotra.com.smobiles.fenvotra.app.util;

/**
 * The recording settings in memory. MainActivity fills them from the "appSertings" preferences,
 * the settings dialogs and FilePicker update them, and the recorder reads them.
 */
public class AppSettings {

    private static AppSettings instance;
    private int sampleRate;
    private int encodeRate;
    private int audioSource;
    /**
     * As stored by the settings screen: 1 = stereo, 2 = mono.
     */
    private int channel;
    private String audioFormat;
    private String filePath;
    /**
     * Set by FilePicker when a folder was saved, so the settings tab reloads its labels once.
     */
    private boolean settingWillLoaded;

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getEncodeRate() {
        return encodeRate;
    }

    public void setEncodeRate(int encodeRate) {
        this.encodeRate = encodeRate;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(String audioFormat) {
        this.audioFormat = audioFormat;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isSettingWillLoaded() {
        return settingWillLoaded;
    }

    public void setSettingWillLoaded(boolean settingWillLoaded) {
        this.settingWillLoaded = settingWillLoaded;
    }

    /**
     * Describes the current recording settings, e.g. "WAV  44100 Hz  320 kbps  Mono".
     */
    public String getRecordSummary() {
        return audioFormat.toUpperCase() + "  " + sampleRate + " Hz  "
                + encodeRate / 1000 + " kbps  " + (channel == 1 ? "Stereo" : "Mono");
    }
}
