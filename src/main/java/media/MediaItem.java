package media;

/**
 * One file of the media list.
 */
public final class MediaItem {

    /**
     * Selection matches items by identity, since equals is not overridden.
     */
    public String path;

    public MediaItem(String path) {
        this.path = path;
    }
}
