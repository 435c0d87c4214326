/*
 * Scans one file into the media store: the constructor starts a scanner connection,
 * onMediaScannerConnected requests the scan, and onScanCompleted disconnects.
 */
package app.restore;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

    public File file;

    public MediaScannerConnection scanner;

    public MediaScanClient(Context context, File file) {
        this.file = file;
        MediaScannerConnection mediaScannerConnection = new MediaScannerConnection(context, this);
        this.scanner = mediaScannerConnection;
        mediaScannerConnection.connect();
    }

    @Override
    public final void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file.
        this.scanner.scanFile(this.file.getAbsolutePath(), null);
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        this.scanner.disconnect();
    }
}
