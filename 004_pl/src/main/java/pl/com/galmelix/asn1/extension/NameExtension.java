/*
 * Builds a SEQUENCE from a Name, a UTCTime and an optional INTEGER once, at construction, and
 * encoding writes that prebuilt sequence. The getters return the parts exactly as they were passed
 * in. Which parts are placed in the sequence depends on ExtensionDecoder's shared context.
 */
package pl.com.galmelix.asn1.extension;

import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.xml.NodeHolder;

public class NameExtension implements ASN1Value {
    private SEQUENCE sequence;
    private Name name;
    private UTCTime firstItem;
    private INTEGER secondItem;

    /**
     * With a non-null context the order is Name, UTCTime, then the INTEGER only when it is
     * non-null. For example, (n, t, null) encodes two elements. With a null context the UTCTime is
     * left out, and NodeHolder's static instances are replaced by a three-slot array.
     */
    public NameExtension(Name name, UTCTime firstItem, INTEGER secondItem) {
        this.name = name;
        this.firstItem = firstItem;
        this.secondItem = secondItem;

        NodeHolder[] nodes = ExtensionDecoder.getContext();
        sequence = new SEQUENCE();
        sequence.addElement(name);

        SEQUENCE target = sequence;
        if (nodes == null) {
            target.addElement(secondItem);
        } else {
            target.addElement(firstItem);

            if (secondItem != null) {
                target = sequence;
                target.addElement(secondItem);
            }
        }

        if (nodes == null) {
            NodeHolder.setInstances(new NodeHolder[3]);
        }
    }

    public UTCTime getFirstItem() {
        return firstItem;
    }

    public Name getName() {
        return name;
    }

    public INTEGER getSecondItem() {
        return secondItem;
    }

    static Tag tag = SEQUENCE.TAG;
    public Tag getTag() {
        return tag;
    }

    public void encode(OutputStream ostream)
            throws IOException {
        encode(tag, ostream);
    }
    /**
     * tagToUse replaces only the outer SEQUENCE tag, and the elements keep their own tags.
     */
    public void encode(Tag tagToUse, OutputStream ostream)
            throws IOException {
        sequence.encode(tagToUse, ostream);
    }

    static private NameExtensionSpec spec = new NameExtensionSpec();
    static public NameExtensionSpec getSpec() {
        return spec;
    }
}
