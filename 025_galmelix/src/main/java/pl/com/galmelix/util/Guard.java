package pl.com.galmelix.util;

/**
 * The switches that HexCodec, DigitProductSum, FileNameComparator and ListSorter read before they
 * work; each is 0, which keeps them on their ordinary path. (The argument checks that callers
 * made through this class are ParameterValidator's.)
 */
public class Guard {

    public static int primaryFlag() {
        return 0;
    }

    public static int secondaryFlag() {
        return 0;
    }

    public static int activeFlag() {
        return 0;
    }

    public static int bypassFlag() {
        return 0;
    }
}
