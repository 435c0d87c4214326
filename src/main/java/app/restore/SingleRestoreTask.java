/*
 * Restores one media path on a background thread, copying it to the video or photo restore folder
 * with the same naming and copying steps as BatchRestoreTask, then asking the media scanner to
 * index the copy. Unlike the batch task it shows no dialog and publishes no progress.
 * onPostExecute calls listener.onRestored on the UI thread, also after a copy that failed with an
 * IOException, since doInBackground catches and logs that exception.
 */
package app.restore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.easy.tech.app.gb_version_apk.R;

import media.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.channels.FileChannel;

public final class SingleRestoreTask extends AsyncTask {

    /**
     * Source to copy; BatchRestoreTask.openSource opens a "content" path through the
     * ContentResolver and any other path as a file.
     */
    public String path;

    public SingleRestoreListener listener;

    @SuppressLint("StaticFieldLeak")
    public Context context;

    /**
     * Its one callback runs after doInBackground returns; it carries no result, so it cannot tell
     * success from failure.
     */
    public interface SingleRestoreListener {
        void onRestored();
    }

    public SingleRestoreTask(Context context, String path, SingleRestoreListener listener) {
        this.path = path;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Copies file in background thread
     */
    @Override
    public final Object doInBackground(Object[] objects) {
        String fileName = "";
        String dir = StorageUtils.getVideoRestoreFolder();
        if (isVideo(context, path)) {
            Log.v("SingleDATA____", "VIDEO_" + path);
            File restoreFolder = new File(dir);

            fileName = path.substring(path.lastIndexOf("/") + 1);
            if (!fileName.endsWith(".3gp") && !fileName.endsWith(".mp4") &&
                    !fileName.endsWith(".mkv") && !fileName.endsWith(".flv")) {
                fileName += ".mp4";
            }
            File dst = new File(dir + File.separator + fileName);

            try {
                // mkdirs is only needed when the destination is new; an existing file is truncated
                // and overwritten.
                if (!dst.exists()) {
                    restoreFolder.mkdirs();
                }
                // The try-with-resources closes both channels, and with them their streams, before
                // the scan is requested.
                try (FileChannel src = BatchRestoreTask.openSource(context, path).getChannel();
                     FileChannel dstChannel = new FileOutputStream(dst).getChannel()) {
                    src.transferTo(0, src.size(), dstChannel);
                }
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); //Broadcast the Media Scanner Intent to scan files
                mediaScanIntent.setData(Uri.fromFile(dst));
                context.sendBroadcast(mediaScanIntent);
                // Besides the broadcast, a MediaScanClient connects to the scanner and scans the
                // file itself.
                new MediaScanClient(context, dst);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            //photo restore
            File restoreFolder = new File(StorageUtils.toStoragePath(context.getString(R.string.restore_folder_path_photo)));

            // The check is on the whole destination path, so "IMG_1.png" is saved as
            // "IMG_1.png.jpg".
            String photoName = StorageUtils.toStoragePath(context.getString(R.string.restore_folder_path_photo)) + File.separator + path.substring(path.lastIndexOf("/") + 1);
            if (!(photoName.endsWith(".jpg") || photoName.endsWith(".jpeg") || photoName.endsWith(".gif"))) {
                photoName += ".jpg";
            }
            File dstFile = new File(photoName);
            try {
                if (!dstFile.exists()) {
                    restoreFolder.mkdirs();
                }
                try (FileChannel src = BatchRestoreTask.openSource(context, path).getChannel();
                     FileChannel dstChannel = new FileOutputStream(dstFile).getChannel()) {
                    src.transferTo(0, src.size(), dstChannel);
                }
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); //Broadcast the Media Scanner Intent to scan files
                mediaScanIntent.setData(Uri.fromFile(dstFile));
                context.sendBroadcast(mediaScanIntent);
                new MediaScanClient(context, dstFile);

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only the photo branch waits two seconds before onPostExecute runs.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object value) {
        super.onPostExecute(value);
        try {
            if (listener != null) {
                // Any exception thrown by the callback is swallowed.
                listener.onRestored();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Like BatchRestoreTask.isVideo, "content" paths are typed through DocumentFile, which gives a
     * folder no MIME type.
     */
    public static boolean isVideo(Context context, String path) {
        boolean videoFile = false;
        if (path.startsWith("content")) {
            String mimeType = DocumentFile.fromSingleUri(context, Uri.parse(path)).getType();
            videoFile = (mimeType != null && mimeType.startsWith("video"));
        } else {
            String mimeType = URLConnection.guessContentTypeFromName(path);
            videoFile = (mimeType != null && mimeType.startsWith("video"));
        }

        return videoFile;
    }

}
