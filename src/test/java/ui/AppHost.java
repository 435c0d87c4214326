package ui;

import android.widget.ListView;
import android.widget.TextView;

import com.easy.tech.app.gb_version_apk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import media.StorageUtils;

/**
 * Starts the app in its host here, Robolectric: copies the files of the folder given as -Dmedia into
 * the app's media folder, launches ui.MainActivity and prints the rows that its list shows. Only the
 * README's start command runs it; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        // The same folder the fragment lists, so copied files show up as rows.
        File media = new File(StorageUtils.toStoragePath(RuntimeEnvironment.getApplication().getString(R.string.media_folder_path)));
        media.mkdirs();
        // Needs -Dmedia; without it getProperty is null and new File throws. Files.copy fails if
        // the name already exists in the media folder.
        for (File file : new File(System.getProperty("media")).listFiles(File::isFile)) {
            Files.copy(file.toPath(), new File(media, file.getName()).toPath());
        }
        ListView list = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.mediaList);
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row.
            System.out.println("row " + i + ": " + ((TextView) list.getAdapter().getView(i, null, list)).getText());
        }
    }
}
