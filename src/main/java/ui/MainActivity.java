/*
 * Puts the media list fragment in as the whole content of the launcher activity.
 */
package ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher: shows the media list.
 */
public final class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the earlier fragment, so adding another
        // here would stack a second list.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new MediaListFragment()).commit();
        }
    }
}
