package pl.com.galmelix.util;

/**
 * The switches that HexCodec, DigitProductSum, FileNameComparator and ListSorter read before they
 * work (each is 0), and those xml.PrettyXmlWriter reads; each value keeps its readers on their
 * ordinary path. (The argument checks that callers
 * made through this class are ParameterValidator's.)
 */
public class Guard {

    /**
     * Every flag is a fixed constant; changing one changes what each reader named above does.
     */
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

    /**
     * The mode switch of the no-argument XML writer that xml.PrettyXmlWriter reads (that writer is in
     * no part; 001's xml.XmlWriter holds its name): 0, the ordinary path.
     */
    public static int writerMode() {
        return 0;
    }

    /** The writer's other switch, read beside writerMode: set, the ordinary path (indented output). */
    public static int writerFlag() {
        // Unlike the other flags this one returns 1.
        return 1;
    }
}
