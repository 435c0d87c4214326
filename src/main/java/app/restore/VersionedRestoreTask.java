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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import ui.VersionedRestoreCallback;

/**
 * Restores every item as a video. Names come from getVideoFileName, targets are in the video
 * restore folder, and no type check is made.
 */
public final class VersionedRestoreTask extends AsyncTask {

    public ArrayList<MediaItem> items;

    public RestoreAllListener listener;
    @SuppressLint("StaticFieldLeak")
    public Context context;

    public ProgressDialog progressDialog;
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

    /**
     * Example: "/x/clip" gives "clip.mp4", while "/x/clip.mkv" is kept as "clip.mkv".
     */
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
            // Waits one second before any work, on every Android version.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        String dir = StorageUtils.getVideoRestoreFolder();
        // Only API levels above P (28) take this branch. With an empty list it skips the throw and
        // returns null.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (items.size() > 0) {

                String restorePath = dir + File.separator + getVideoFileName(items.get(0).path);
                Uri sourceFile = Uri.parse(items.get(0).path);
                int retries = RestoreConstants.MAX_RETRIES;
                // on this Android version the restore always ends in a NullPointerException
                throw null;
            }
        } else {

            // On P and below, each item is copied by its file path.
            for (int i = 0; i < items.size(); i++) {
                File root = new File(items.get(i).path);
                File sd = new File(dir);

                File dst = new File(dir + File.separator + getVideoFileName(items.get(i).path));

                try {
                    // An existing file with the target name is overwritten.
                    if (!dst.exists()) {
                        sd.mkdirs();
                    }

                    FileChannel src = new FileInputStream(root).getChannel();
                    FileChannel dsts = new FileOutputStream(dst).getChannel();
                    src.transferTo(0, src.size(), dsts);
                    src.close();
                    if (dsts != null) {
                        dsts.close();
                    }
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); //Broadcast the Media Scanner Intent to scan files
                    mediaScanIntent.setData(Uri.fromFile(dst));
                    context.sendBroadcast(mediaScanIntent);
                    new MediaScanClient(context, dst);
                    // Reports the 1-based count of items handled; a failed copy reports nothing.
                    publishProgress(i + 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Delays onPostExecute by two seconds after the loop, even for an empty list.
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
        // This block sits outside the try. A listener that is not a VersionedRestoreCallback makes
        // the cast throw here.
        if (listener != null) {
            VersionedRestoreCallback callback = (VersionedRestoreCallback) listener;
            callback.fragment.selectedItems.clear();
            callback.fragment.selectionLayout.setVisibility(View.GONE);
            callback.fragment.selectAllCheckBox.setChecked(false);
            callback.fragment.adapter.e();
        }
    }
}
