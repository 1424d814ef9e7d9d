/*
 * Holds the state shared by XML node wrappers: a DOM node and an index for each instance, plus
 * class-wide arrays and a string reached through static getters and setters. The static fields are
 * shared by every subclass and caller without synchronization, so each setter call replaces the
 * value seen everywhere.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public abstract class XmlNodeBase {

    protected boolean valid = false;
    protected Node node;
    /**
     * Starts at -1 until setIndex assigns a position.
     */
    protected int index = -1;
    private static int[] table;
    
    public int getIndex() {
        return index;
    }
    
    public void setIndex(int index) {
        this.index = index;
    }

    public Node getNode() {
        return node;
    }
    
    public void setNode(Node node) {
        this.node = node;
    }
    
    public static void setTable(int[] table) {
        XmlNodeBase.table = table;
    }

    public static int[] getTable() {
        return table;
    }
    
    static {
        // Runs once at class initialization and leaves table as a five-element zeroed array, so
        // getTable returns non-null unless setTable(null) is called later.
        if (XmlNodeBase.getTable() == null) {
            XmlNodeBase.setTable(new int[5]);
        }
    }

    // the obfuscator's switches that 011's classes test; set, as they stand, they take their ordinary path
    private static XmlNodeBase[] registry = new XmlNodeBase[5];

    public static void setRegistry(XmlNodeBase[] registry) {
        XmlNodeBase.registry = registry;
    }

    public static XmlNodeBase[] getRegistry() {
        return registry;
    }

    private static String[] strings;

    public static void setStrings(String[] strings) {
        XmlNodeBase.strings = strings;
    }

    public static String[] getStrings() {
        return strings;
    }

    // the obfuscator's switch that 007's KeyCertInfo tests; unset, it takes its ordinary path
    private static String context;

    public static void setContext(String value) {
        context = value;
    }

    public static String getContext() {
        return context;
    }
}
