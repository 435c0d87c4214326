package ui;

import app.restore.VersionedRestoreTask;

/**
 * Hands VersionedRestoreTask the media list fragment whose selection it resets when done.
 */
public final class VersionedRestoreCallback implements VersionedRestoreTask.RestoreAllListener {

    public MediaListFragment fragment;

    /**
     * fragment should be the one Restore all was started from.
     */
    public VersionedRestoreCallback(MediaListFragment fragment) {
        this.fragment = fragment;
    }
}
