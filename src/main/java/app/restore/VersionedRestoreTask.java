/*
 * Restores a list of media items into the video restore folder on a background thread behind a
 * progress dialog, and asks the media scanner to index each copy. Every item, whatever its type,
 * is named by getVideoFileName. On API levels above P each source is read as a Uri through the
 * ContentResolver inside a retry loop; on P and below it is copied by channel through
 * BatchRestoreTask.openSource. onPostExecute dismisses the dialog and then clears the selection of
 * the fragment reached through VersionedRestoreCallback.
 */
package app.restore;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.easy.tech.app.gb_version_apk.R;

import media.MediaItem;
import media.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import ui.VersionedRestoreCallback;

public final class VersionedRestoreTask extends AsyncTask {

    public ArrayList<MediaItem> items;

    public RestoreAllListener listener;
    @SuppressLint("StaticFieldLeak")
    public Context context;

    public ProgressDialog progressDialog;
    /**
     * Declares no methods; onPostExecute casts the listener to VersionedRestoreCallback to reach
     * the fragment.
     */
    public interface RestoreAllListener {
    }

    public VersionedRestoreTask(Context context, ArrayList<MediaItem> items, RestoreAllListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context, R.style.MyDialog);
        progressDialog.setMessage("Restoring...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public final String getVideoFileName(String path) {
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        if (!fileName.endsWith(".3gp") && !fileName.endsWith(".mp4") &&
                !fileName.endsWith(".mkv") && !fileName.endsWith(".flv")) {
            fileName += ".mp4";
        }
        return fileName;
    }

    /**
     * Copies file in background thread
     */
    @Override
    public final Object doInBackground(Object[] objects) {
        try {
            // Holds the background thread one second, with the dialog showing, before any copy
            // starts.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        String dir = StorageUtils.getVideoRestoreFolder();
        // Only API levels above P (28) take this branch: each item is read through the
        // ContentResolver from its Uri, and a failed copy is tried again up to MAX_RETRIES times.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // The folder is made once, before the loop, since every destination in this branch
            // shares it.
            new File(dir).mkdirs();
            for (int i = 0; i < items.size(); i++) {

                String restorePath = dir + File.separator + getVideoFileName(items.get(i).path);
                Uri sourceFile = Uri.parse(items.get(i).path);
                // A plain file path, as the media list gives, has no scheme.
                if (sourceFile.getScheme() == null) {
                    // A file Uri lets openInputStream read a plain path the same way as a content
                    // Uri.
                    sourceFile = Uri.fromFile(new File(items.get(i).path));
                }
                // The loop runs at most MAX_RETRIES + 1 times: with 2 it tries at retries 2, 1 and
                // 0, and with the current 0 each item gets one attempt. An item whose attempts all
                // fail is skipped with no scan and no progress.
                int retries = RestoreConstants.MAX_RETRIES;
                File dst = new File(restorePath);
                for (; retries >= 0; retries--) {
                    // Each attempt opens a fresh FileOutputStream, which truncates the
                    // destination, so a retry starts from an empty file; both streams close when
                    // the attempt ends.
                    try (InputStream src = context.getContentResolver().openInputStream(sourceFile);
                         OutputStream dstStream = new FileOutputStream(dst)) {
                        byte[] buffer = new byte[8192];
                        // read blocks until it has bytes or returns -1 at end of stream, which
                        // ends the copy.
                        for (int n; (n = src.read(buffer)) > 0; ) {
                            dstStream.write(buffer, 0, n);
                        }
                    } catch (IOException e) {
                        // A failed copy is logged and tried again while retries are left.
                        e.printStackTrace();
                        continue;
                    }
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); //Broadcast the Media Scanner Intent to scan files
                    mediaScanIntent.setData(Uri.fromFile(dst));
                    context.sendBroadcast(mediaScanIntent);
                    new MediaScanClient(context, dst);
                    publishProgress(i + 1);
                    break;
                }
            }
        } else {

            // On P and below, each item is copied by its file path; a "content" path is opened
            // through the ContentResolver.
            for (int i = 0; i < items.size(); i++) {
                File restoreFolder = new File(dir);

                File dst = new File(dir + File.separator + getVideoFileName(items.get(i).path));

                try {
                    if (!dst.exists()) {
                        restoreFolder.mkdirs();
                    }

                    // openSource uses the ContentResolver for a "content" path and a file stream
                    // otherwise; closing each channel also closes its stream.
                    try (FileChannel src = BatchRestoreTask.openSource(context, items.get(i).path).getChannel();
                         FileChannel dstChannel = new FileOutputStream(dst).getChannel()) {
                        src.transferTo(0, src.size(), dstChannel);
                    }
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); //Broadcast the Media Scanner Intent to scan files
                    mediaScanIntent.setData(Uri.fromFile(dst));
                    context.sendBroadcast(mediaScanIntent);
                    new MediaScanClient(context, dst);
                    publishProgress(i + 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Only this branch delays onPostExecute by two more seconds after the last item.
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
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        } catch (Exception e) {

        }
        // Unlike the dismissal, this block has no try, so the listener must be a
        // VersionedRestoreCallback whose fragment fields are set.
        if (listener != null) {
            VersionedRestoreCallback callback = (VersionedRestoreCallback) listener;
            callback.fragment.selectedItems.clear();
            callback.fragment.selectionLayout.setVisibility(View.GONE);
            callback.fragment.selectAllCheckBox.setChecked(false);
            callback.fragment.adapter.notifyDataSetChanged();
        }
    }
}
