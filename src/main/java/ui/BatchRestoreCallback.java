package ui;

import app.restore.BatchRestoreTask;

/**
 * Hands BatchRestoreTask the media list fragment whose selection it resets when done.
 */
public final class BatchRestoreCallback implements BatchRestoreTask.BatchRestoreListener {

    public MediaListFragment fragment;

    /**
     * fragment should be the one the selection restore started from.
     */
    public BatchRestoreCallback(MediaListFragment fragment) {
        this.fragment = fragment;
    }
}
