/*
 * Turns each media item of the fragment's shared list into a text row that shows the last segment
 * of its path. The row's background colour shows whether the fragment's selection holds that item.
 */
package ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.easy.tech.app.gb_version_apk.R;

import media.MediaItem;

import java.io.File;

/**
 * One row a media item, showing its file name; selected rows have their own colour.
 */
public final class MediaAdapter extends ArrayAdapter<MediaItem> {

    public MediaListFragment fragment;

    public MediaAdapter(MediaListFragment fragment) {
        // The adapter reads the fragment's own items list, so items added there appear after
        // notifyDataSetChanged.
        super(fragment.getActivity(), R.layout.item_media, fragment.items);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        MediaItem item = getItem(position);
        row.setText(new File(item.path).getName());
        // MediaItem does not override equals, so contains matches the same object, not an equal
        // path.
        row.setBackgroundResource(fragment.selectedItems.contains(item) ? R.color.row_selected : R.color.row_unselected);
        return row;
    }
}
