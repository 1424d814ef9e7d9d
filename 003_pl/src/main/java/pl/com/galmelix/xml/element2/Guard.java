package pl.com.galmelix.xml.element2;

import pl.com.galmelix.xml.XmlNodeHolder;

/**
 * The obfuscator's switch array that this package's elements read while they parse and write
 * (written: no part holds it). It is set, not null, which keeps them on their ordinary path.
 * It is also the node base of {@code xml.element.signing}'s {@code AbstractSigner}: the node read,
 * and the attachment child ({@code content}) that its {@code Container} reads.
 */
public class Guard extends XmlNodeHolder {

    protected Attachment content = null;

    public void setAttachment(Attachment attachment) {
        this.content = attachment;
    }

    /**
     * One array shared by every caller: all four getters return this same instance, so a write
     * through one is seen by all.
     */
    private static int[] flags = new int[4];

    public static int[] getFlags() {
        return flags;
    }

    public static int[] getState() {
        return flags;
    }

    public static int[] flags() {
        return flags;
    }

    public static int[] create() {
        return flags;
    }

    /**
     * Replaces the shared array for every later caller.
     */
    public static void set(int[] value) {
        flags = value;
    }
}
