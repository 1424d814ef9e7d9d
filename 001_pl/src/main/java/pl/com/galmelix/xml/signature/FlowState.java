package pl.com.galmelix.xml.signature;

/**
 * The two mode switches that the group elements test while they write; both are 0, the
 * ordinary path.
 */
public class FlowState {

    /**
     * Both fields are private with no setter, so primary() and secondary() always return 0.
     */
    private static int primary;
    private static int secondary;

    public static int primary() {
        return primary;
    }

    public static int secondary() {
        return secondary;
    }
}
