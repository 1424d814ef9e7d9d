package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public abstract class XmlNodeHolder {

    protected boolean active = false;

    protected int index = -1;

    protected Node node;

    public static int guard = 0;

    /** Further switches of the obfuscator that 017's codecs and log manager count; 0 at the start. */
    public static int counter;
    public static int checkCounter;

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Node getNode() {
        return this.node;
    }

    public void setNode(Node node) {
        this.node = node;
    }

    // the obfuscator's switch that 004's SAX filters test; set, they take their ordinary path
    private static String[] switches = new String[0];

    public static String[] get() {
        return switches;
    }

    public static void setGuard(int guard) {
        XmlNodeHolder.guard = guard;
    }

    public static int getGuard() {
        return (XmlNodeHolder.guard);
    }

    /**
     * Returns a nonzero value while no guard has been set.
     */
    public static int checkGuard() {
        return ((getGuard() == 0)?
                (6):(0));
    }

    static {
        if (XmlNodeHolder.checkGuard() != 0) {
            XmlNodeHolder.setGuard(98);
        }
    }

}
