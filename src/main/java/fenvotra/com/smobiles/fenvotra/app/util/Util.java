package fenvotra.com.smobiles.fenvotra.app.util;

import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers for the recorder: joining the segments of one take and measuring the result.
 */
public class Util {

    /**
     * Appends the audio (or, with isAudio false, the video) tracks of sourceFiles, in order, into
     * one MP4 container written to targetFile. A missing or unreadable segment is logged and
     * false is returned.
     */
    public static boolean mergeMediaFiles(boolean isAudio, ArrayList<String> sourceFiles, String targetFile) {
        String handler = isAudio ? "soun" : "vide";
        try {
            List<Track> tracks = new ArrayList<Track>();
            for (String source : sourceFiles) {
                Movie movie = MovieCreator.build(source);
                for (Track track : movie.getTracks()) {
                    if (track.getHandler().equals(handler)) {
                        tracks.add(track);
                    }
                }
            }
            Movie result = new Movie();
            if (!tracks.isEmpty()) {
                result.addTrack(new AppendTrack(tracks.toArray(new Track[tracks.size()])));
            }
            Container container = new DefaultMp4Builder().build(result);
            FileOutputStream out = new FileOutputStream(targetFile);
            try {
                container.writeContainer(out.getChannel());
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            Log.e("Util", "merge into " + targetFile + " failed", e);
            return false;
        }
    }

    /**
     * Size in bytes of a file, or of everything under a directory.
     */
    public static long getFolderSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
