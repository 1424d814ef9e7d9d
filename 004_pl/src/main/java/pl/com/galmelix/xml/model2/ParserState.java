package pl.com.galmelix.xml.model2;

/**
 * The switch array that the model's text and container elements read while they parse. It is set,
 * not null, which keeps them on their ordinary path (the element's text, its name checked).
 */
public class ParserState {

    /**
     * final fixes the array itself, but its slots can still be written through either getter.
     */
    private static final int[] flags = new int[5];

    public static int[] getFlags() {
        return flags;
    }

    public static int[] getState() {
        return flags;
    }
}
