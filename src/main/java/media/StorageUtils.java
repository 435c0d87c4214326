package media;

import android.os.Environment;

import java.io.File;

/**
 * Paths on external storage. getVideoRestoreFolder takes no Context, so the video restore folder's
 * name is kept here rather than in the string resources.
 */
public final class StorageUtils {

    /**
     * Relative to the external storage root; getVideoRestoreFolder prefixes it through
     * toStoragePath.
     */
    public static final String VIDEO_RESTORE_FOLDER = "MediaRestore/Restored Videos";

    public static String getVideoRestoreFolder() {
        return toStoragePath(VIDEO_RESTORE_FOLDER);
    }

    /**
     * Example: "MediaRestore/Media" gives "/storage/emulated/0/MediaRestore/Media".
     */
    public static String toStoragePath(String folder) {
        // One separator is added, so folder should be relative.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + folder;
    }
}
