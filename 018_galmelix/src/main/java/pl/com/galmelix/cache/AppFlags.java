package pl.com.galmelix.cache;

/**
 * The two switches that FileUtils, Base64Helper, Options, the holders and the logging classes test.
 * As they stand (mode 0, flag off) the code takes its ordinary path.
 */
public class AppFlags {

    public static int mode;

    /**
     * Base64Helper toggles this in encode when its own mode is nonzero.
     */
    public static boolean flag;
}
