/*
 * Retry limit for VersionedRestoreTask; zero gives each copy one attempt.
 */
package app.restore;

public final class RestoreConstants {

    public static final int MAX_RETRIES;

    static {
        MAX_RETRIES = 0;
    }
}
