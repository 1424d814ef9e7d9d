package pl.com.galmelix.settings;

/**
 * The size limit a transport source is checked against: 5 MB, the limit 019's copy of the source names.
 */
public class Limits {

    public static int getMaxSize() {
        // 5242880 bytes = 5 × 1024 × 1024.
        return 5242880;
    }
}
