/*
 * Builds the media list from the plain files of a storage folder, sorted by path, and shares the
 * items and selection lists with its adapter. Taps and the select-all box edit the selection, and
 * showSelection then redraws the rows and shows or hides the selection bar. The restore button
 * hands a copy of the selection to a batch task. A long press restores one path and ignores the
 * selection. Restore all also ignores the selection and restores only the items whose path isVideo
 * accepts.
 */
package ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.easy.tech.app.gb_version_apk.R;

import app.restore.BatchRestoreTask;
import app.restore.SingleRestoreTask;
import app.restore.VersionedRestoreTask;
import media.MediaItem;
import media.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the files of the app's media folder. A tap selects or unselects a row, the selection bar
 * restores the selection, a long press restores one row, and Restore all restores every video.
 */
public final class MediaListFragment extends Fragment {

    public ArrayList<MediaItem> items = new ArrayList<>();

    public ArrayList<MediaItem> selectedItems = new ArrayList<>();

    public View selectionLayout;

    public CheckBox selectAllCheckBox;

    public MediaAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_list, container, false);
        // listFiles gives null when the folder is missing or unreadable, and the list then stays
        // empty. The filter drops subfolders.
        File[] files = new File(StorageUtils.toStoragePath(getString(R.string.media_folder_path))).listFiles(File::isFile);
        if (files != null) {
            // Files sort by path, so clip.mov, movie.mp4 and shot.png become rows 0, 1 and 2.
            Arrays.sort(files);
            for (File file : files) {
                items.add(new MediaItem(file.getPath()));
            }
        }
        selectionLayout = view.findViewById(R.id.selectionLayout);
        selectAllCheckBox = view.findViewById(R.id.selectAllCheckBox);
        adapter = new MediaAdapter(this);
        ListView list = view.findViewById(R.id.mediaList);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> {
            MediaItem item = items.get(position);
            // remove returns false when the item was not selected, so one tap toggles the item in
            // or out.
            if (!selectedItems.remove(item)) {
                selectedItems.add(item);
            }
            showSelection();
        });
        list.setOnItemLongClickListener((parent, row, position, id) -> {
            new SingleRestoreTask(getActivity(), items.get(position).path,
                    () -> Toast.makeText(getActivity(), R.string.restored, Toast.LENGTH_SHORT).show()).execute();
            // Returning true consumes the long press, so no tap follows it and the selection stays
            // as it was.
            return true;
        });
        selectAllCheckBox.setOnClickListener(v -> {
            // Clearing first means a checked box selects every item and an unchecked box selects
            // none.
            selectedItems.clear();
            if (selectAllCheckBox.isChecked()) {
                selectedItems.addAll(items);
            }
            showSelection();
        });
        view.findViewById(R.id.restoreButton).setOnClickListener(v ->
                new BatchRestoreTask(getActivity(), new ArrayList<>(selectedItems), new BatchRestoreCallback(this)).execute());
        view.findViewById(R.id.restoreAllButton).setOnClickListener(v -> {
            ArrayList<MediaItem> videos = new ArrayList<>();
            for (MediaItem item : items) {
                if (BatchRestoreTask.isVideo(getActivity(), item.path)) {
                    videos.add(item);
                }
            }
            new VersionedRestoreTask(getActivity(), videos, new VersionedRestoreCallback(this)).execute();
        });
        return view;
    }

    private void showSelection() {
        // notifyDataSetChanged makes getView run again, so the row colours follow the new
        // selection.
        selectionLayout.setVisibility(selectedItems.isEmpty() ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }
}
