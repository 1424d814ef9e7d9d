package pl.com.galmelix.xml.model;

/**
 * The switches that the trusted-list model's elements test while they parse and write; none is set (0).
 */
public class Guard {

    /**
     * Every method here returns 0 regardless of state or call order, so each switch that the
     * elements test reads as not set.
     */
    public static int verify() {
        return 0;
    }

    public static int getFlag() {
        return 0;
    }

    public static int bypassMode() {
        return 0;
    }

    public static int check() {
        return 0;
    }

    public static int token() {
        return 0;
    }

    public static int counter() {
        return 0;
    }

    public static int secondaryFlag() {
        return 0;
    }

    public static int regularMode() {
        return 0;
    }

    public static int readFlag() {
        return 0;
    }

    public static int mode() {
        return 0;
    }

    public static int flag() {
        return 0;
    }

    public static int primaryFlag() {
        return 0;
    }

    public static int writeFlag() {
        return 0;
    }

    public static int getCount() {
        return 0;
    }
}
