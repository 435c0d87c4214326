/*
 * Copies a list of media items into restore folders on a background thread, sending each item to
 * the video folder or the photo folder by its MIME type, and asks the media scanner to index every
 * copy that succeeds. onPreExecute shows a progress dialog that cannot be cancelled,
 * doInBackground makes the copies one by one, and onPostExecute dismisses the dialog and clears
 * the caller's selection. The static helpers isVideo and openSource type and open a source path,
 * and SingleRestoreTask and VersionedRestoreTask also call openSource.
 */
package app.restore;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import com.easy.tech.app.gb_version_apk.R;

import media.MediaItem;
import media.StorageUtils;
import ui.BatchRestoreCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public final class BatchRestoreTask extends AsyncTask {

    /**
     * Sources to restore, read in order on the background thread; only each element's path is
     * used.
     */
    public ArrayList<MediaItem> items;

    public BatchRestoreListener listener;

    /**
     * Used on the UI thread for the dialog and on the background thread for the ContentResolver,
     * string resources and broadcasts.
     */
    @SuppressLint("StaticFieldLeak")
    public Context context;
    public ProgressDialog progressDialog;

    /**
     * Declares no methods; onPostExecute reaches the caller only by casting the listener to
     * BatchRestoreCallback.
     */
    public interface BatchRestoreListener {
    }

    public BatchRestoreTask(Context context, ArrayList<MediaItem> items, BatchRestoreListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Returns true only when the MIME type starts with "video". "content" paths are typed through
     * DocumentFile; any other path is typed by its file name, so a name with an unknown extension counts
     * as not video.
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

    /**
     * Opens a "content" path through the ContentResolver; any other path is opened as a file.
     */
    static FileInputStream openSource(Context context, String path) throws IOException {
        if (path.startsWith("content")) {
            return new ParcelFileDescriptor.AutoCloseInputStream(context.getContentResolver().openFileDescriptor(Uri.parse(path), "r"));
        }
        return new FileInputStream(path);
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        // Built and shown on the UI thread before doInBackground starts; since it cannot be
        // cancelled, it stays up until onPostExecute dismisses it.
        progressDialog = new ProgressDialog(context, R.style.MyDialog);
        progressDialog.setMessage("Restoring...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    /**
     * Copies file in background thread
     */
    @Override
    public final Object doInBackground(Object[] objects) {
        String fileName = "";
        // One video folder serves the whole run, while the photo folder is rebuilt for each item
        // from a string resource.
        String dir = StorageUtils.getVideoRestoreFolder();
        for (int i = 0; i < items.size(); i++) {
            if (BatchRestoreTask.isVideo(context, items.get(i).path)) {
                Log.v("DATA____", "VIDEO_" + items.get(i).path);

                File restoreFolder = new File(dir);
                String path = items.get(i).path;
                fileName = path.substring(path.lastIndexOf("/") + 1);
                if (!fileName.endsWith(".3gp") && !fileName.endsWith(".mp4") &&
                        !fileName.endsWith(".mkv") && !fileName.endsWith(".flv")) {
                    fileName += ".mp4";
                }
                File dst = new File(dir + File.separator + fileName);

                try {
                    // An existing destination means its folder already exists; FileOutputStream
                    // then truncates and overwrites it.
                    if (!dst.exists()) {
                        restoreFolder.mkdirs();
                    }
                    // Closing each channel also closes the stream it came from, so both files are
                    // released even when transferTo throws.
                    try (FileChannel src = openSource(context, path).getChannel();
                         FileChannel dstChannel = new FileOutputStream(dst).getChannel()) {
                        src.transferTo(0, src.size(), dstChannel);
                    }
                    // The copy is announced twice, by a scan broadcast and by a MediaScanClient
                    // that connects and scans on its own.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); //Broadcast the Media Scanner Intent to scan files
                    mediaScanIntent.setData(Uri.fromFile(dst));
                    context.sendBroadcast(mediaScanIntent);
                    new MediaScanClient(context, dst);
                    // Reports the count of items handled so far, counted from one; only video
                    // copies publish progress.
                    publishProgress(i + 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // photo restore
                if (!BatchRestoreTask.isVideo(context, items.get(i).path)) {

                    File restoreFolder = new File(StorageUtils.toStoragePath(context.getString(R.string.restore_folder_path_photo)));
                    String path = items.get(i).path;
                    String photoName = StorageUtils.toStoragePath(context.getString(R.string.restore_folder_path_photo)) + File.separator + path.substring(path.lastIndexOf("/") + 1);
                    // The check runs on the whole path, so "IMG_1.png" becomes "IMG_1.png.jpg",
                    // while names ending in ".jpg", ".jpeg" or ".gif" are kept.
                    if (!(photoName.endsWith(".jpg") || photoName.endsWith(".jpeg") || photoName.endsWith(".gif"))) {
                        photoName += ".jpg";
                    }
                    File dstFile = new File(photoName);
                    try {
                        if (!dstFile.exists()) {
                            restoreFolder.mkdirs();
                        }
                        try (FileChannel src = openSource(context, path).getChannel();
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
                }
            }
        }
        try {
            // Delays onPostExecute, and with it the dialog's dismissal, by two seconds after the
            // last item.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object value) {
        super.onPostExecute(value);
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            if (listener != null) {
                // Any exception here, including a failed cast when the listener is not a
                // BatchRestoreCallback, is swallowed by the catch below and the remaining steps
                // are skipped.
                BatchRestoreCallback callback = (BatchRestoreCallback) listener;
                callback.fragment.selectedItems.clear();
                callback.fragment.selectionLayout.setVisibility(View.GONE);
                callback.fragment.selectAllCheckBox.setChecked(false);
                callback.fragment.adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }
}
