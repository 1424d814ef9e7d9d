package pl.alvotec.utf8;

/**
 * The switch that the UTF-8 encoder tests; off, the ordinary path.
 */
public class EncoderFlags {

    public static boolean isDisabled() {
        // Always false, so callers that test it take the ordinary path.
        return false;
    }
}
