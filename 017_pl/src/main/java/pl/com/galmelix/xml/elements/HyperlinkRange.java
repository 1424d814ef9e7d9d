package pl.com.galmelix.xml.elements;

/**
 * The obfuscator's switch that the unsigned-properties element tests while it reads and writes;
 * 0, it takes the ordinary path.
 */
public class HyperlinkRange {

    /**
     * Static and not final, so one value applies to every instance and thread.
     */
    public static int flag;
}
