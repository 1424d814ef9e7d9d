package pl.com.galmelix.crypto.library.adapters;

/**
 * The mode switches that the adapters test before they report progress; 0, the ordinary path.
 */
public class ControlFlags {

    /**
     * Every switch returns 0, so the adapters always take their ordinary path.
     */
    public static int getState() {
        return 0;
    }

    public static int getLevel() {
        return 0;
    }

    public static int primary() {
        return 0;
    }

    public static int secondary() {
        return 0;
    }
}
