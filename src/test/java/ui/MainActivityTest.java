package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easy.tech.app.gb_version_apk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.restore.BatchRestoreTask;
import app.restore.SingleRestoreTask;
import app.restore.VersionedRestoreTask;
import media.MediaItem;
import media.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MediaListFragment fragment;
    private ListView list;

    /**
     * Gives the type named by the Uri's path, by getType and as a row, and serves clip.mov for a
     * video type, shot.png for any other.
     */
    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return uri.getPath().substring(1); }
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Any type that does not start with video serves shot.png, including image/jpeg and
            // the directory type. Video copies therefore have 3 bytes and all other copies have 2.
            String name = getType(uri).startsWith("video") ? "clip.mov" : "shot.png";
            return ParcelFileDescriptor.open(folder("MediaRestore/Media/" + name), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // One row with a mime_type column, so a query for that column reads the same type that
            // getType gives.
            MatrixCursor cursor = new MatrixCursor(new String[]{"mime_type"});
            cursor.addRow(new Object[]{getType(uri)});
            return cursor;
        }
        /**
         * The write operations do nothing, since the tests only read through the provider.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    private static File folder(String name) {
        return new File(StorageUtils.toStoragePath(name));
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times with a 100 ms sleep, about ten seconds in all. Each idle runs the
        // work posted to the main thread, such as a task's completion step.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true within the polling budget.
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void start() throws Exception {
        File media = folder("MediaRestore/Media");
        media.mkdirs();
        // Distinct lengths let later assertions tell clip.mov (3), movie.mp4 (1) and shot.png (2)
        // apart.
        Files.write(new File(media, "clip.mov").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(media, "movie.mp4").toPath(), new byte[]{6});
        Files.write(new File(media, "shot.png").toPath(), new byte[]{4, 5});
        Robolectric.setupContentProvider(MediaProvider.class, "media.test");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        fragment = (MediaListFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        list = activity.findViewById(R.id.mediaList);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsFilesAndTapsSelect() {
        assertEquals(3, list.getCount());
        assertEquals("clip.mov", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        // Tapping row 1 twice selects movie.mp4 and then unselects it, so the bar shows and then
        // hides.
        list.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, fragment.selectionLayout.getVisibility());
        list.performItemClick(null, 1, 1);
        assertEquals(View.GONE, fragment.selectionLayout.getVisibility());
        // The first click checks the box and selects all three items. The second unchecks it and
        // clears the selection.
        fragment.selectAllCheckBox.performClick();
        assertEquals(3, fragment.selectedItems.size());
        fragment.selectAllCheckBox.performClick();
        assertTrue(fragment.selectedItems.isEmpty());
        assertEquals(View.GONE, fragment.selectionLayout.getVisibility());
    }

    @Test
    public void restoreSelectionCopiesAndResetsList() throws Exception {
        // Selects clip.mov and shot.png, one video and one image.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        fragment.getView().findViewById(R.id.restoreButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog closing marks the end of the batch task.
        waitUntil(() -> !dialog.isShowing());
        // The video copy gets .mp4 appended, and the image copy lands in Restored Photos with .jpg
        // appended. Completion must also empty the selection, hide the bar and uncheck the box.
        assertEquals(3, new File(StorageUtils.getVideoRestoreFolder(), "clip.mov.mp4").length());
        assertEquals(2, folder("MediaRestore/Restored Photos/shot.png.jpg").length());
        assertTrue(fragment.selectedItems.isEmpty());
        assertEquals(View.GONE, fragment.selectionLayout.getVisibility());
        assertFalse(fragment.selectAllCheckBox.isChecked());
    }

    @Test
    public void longPressRestoresOneItem() throws Exception {
        // Calls the listener directly on row 2, shot.png, and waits for the toast the completion
        // callback shows.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        waitUntil(() -> "Restored".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(folder("MediaRestore/Restored Photos/shot.png.jpg").exists());
    }

    private void restoreAllCopiesEveryVideo() throws Exception {
        // Selecting shot.png first checks that restore all still clears a selection that held a
        // non-video.
        list.performItemClick(null, 2, 2);
        fragment.getView().findViewById(R.id.restoreAllButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitUntil(() -> !dialog.isShowing());
        assertEquals(3, new File(StorageUtils.getVideoRestoreFolder(), "clip.mov.mp4").length());
        // movie.mp4 keeps its name without a second .mp4. Only two files in the folder shows that
        // shot.png was left out.
        assertEquals(1, new File(StorageUtils.getVideoRestoreFolder(), "movie.mp4").length());
        assertEquals(2, new File(StorageUtils.getVideoRestoreFolder()).list().length);
        assertTrue(fragment.selectedItems.isEmpty());
        assertEquals(View.GONE, fragment.selectionLayout.getVisibility());
    }

    @Test
    public void restoreAllReadsThroughContentResolver() throws Exception {
        // Runs the shared helper at Robolectric's default SDK level.
        restoreAllCopiesEveryVideo();
    }

    @Test
    public void restoreAllCopiesByPathOnApi28() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // The same outcome must hold at API level 28. The finally block restores the level so
        // later tests see the default.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            restoreAllCopiesEveryVideo();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void keptNamesAndMissingSourceSkipped() throws Exception {
        File media = folder("MediaRestore/Media");
        ArrayList<MediaItem> items = new ArrayList<>();
        // gone.mp4 is never written, so it is a missing source that must not stop the rest or
        // leave a copy behind.
        for (String name : new String[]{"gone.mp4", "IMG.JPG", "pic.jpeg", "movie.mp4"}) {
            items.add(new MediaItem(new File(media, name).getPath()));
        }
        Files.write(new File(media, "IMG.JPG").toPath(), new byte[]{7});
        Files.write(new File(media, "pic.jpeg").toPath(), new byte[]{8});
        // With a null listener, the only way to see the end of the task is its status.
        BatchRestoreTask task = new BatchRestoreTask(fragment.getActivity(), items, null);
        task.execute();
        waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(new File(StorageUtils.getVideoRestoreFolder(), "gone.mp4").exists());
        assertTrue(new File(StorageUtils.getVideoRestoreFolder(), "movie.mp4").exists());
        // IMG.JPG still gets .jpg appended, while pic.jpeg keeps its name.
        assertTrue(folder("MediaRestore/Restored Photos/IMG.JPG.jpg").exists());
        assertTrue(folder("MediaRestore/Restored Photos/pic.jpeg").exists());
    }

    @Test
    public void contentPathTypedThroughDocumentFile() {
        Context context = fragment.getActivity();
        for (String type : new String[]{"video/mp4", "image/jpeg", "vnd.android.document/directory"}) {
            String path = "content://media.test/" + type;
            // Only video/mp4 counts as video, for both tasks. The directory type must not.
            assertEquals(type, type.startsWith("video"), BatchRestoreTask.isVideo(context, path));
            assertEquals(type, type.startsWith("video"), SingleRestoreTask.isVideo(context, path));
        }
    }

    @Test
    public void contentPathsRestoredThroughContentResolver() throws Exception {
        String video = "content://media.test/video/mp4";
        // The last path segment mp4 plus .mp4 gives mp4.mp4. In the same way image/jpeg gives
        // jpeg.jpg.
        File videoCopy = new File(StorageUtils.getVideoRestoreFolder(), "mp4.mp4");
        SingleRestoreTask single = new SingleRestoreTask(fragment.getActivity(), video, null);
        single.execute();
        waitUntil(() -> single.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(3, videoCopy.length());
        // Deleting between runs ensures each length check sees a file written by the task that
        // just ran.
        videoCopy.delete();
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(new MediaItem(video));
        items.add(new MediaItem("content://media.test/image/jpeg"));
        BatchRestoreTask batch = new BatchRestoreTask(fragment.getActivity(), items, null);
        batch.execute();
        waitUntil(() -> batch.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(3, videoCopy.length());
        assertEquals(2, folder("MediaRestore/Restored Photos/jpeg.jpg").length());
        videoCopy.delete();
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            // Restores the same two content paths at API level 28, and only the video copy is
            // checked afterwards.
            VersionedRestoreTask all = new VersionedRestoreTask(fragment.getActivity(), items, null);
            all.execute();
            waitUntil(() -> all.getStatus() == AsyncTask.Status.FINISHED);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(3, videoCopy.length());
    }
}
