package pl.com.galmelix.encoding;

/**
 * The two mode switches that the ASN.1 structures test while they encode and decode; both are 0, the ordinary path.
 */
public class ControlState {

    /**
     * Fixed at 0, so every test takes the ordinary path.
     */
    public static int skipFlag() {
        return 0;
    }

    public static int activeFlag() {
        return 0;
    }
}
