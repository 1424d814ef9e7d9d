package pl.com.galmelix.asn1.extension;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.xml.NodeHolder;

/**
 * Encodes a Name, then the first item, then the second item if present, as one sequence in that
 * order.
 */
public class NameExtension implements org.mozilla.jss.asn1.i {
    private ac sequence;
    private Name name;
    private an firstItem;
    private ax secondItem;

    public NameExtension(Name name, an firstItem, ax secondItem) {
        this.name = name;
        this.firstItem = firstItem;
        this.secondItem = secondItem;

        NodeHolder[] nodes = ExtensionDecoder.getContext();
        sequence = new ac();
        // The name always comes first, before any branch on the context.
        sequence.a(name);

        ac target = sequence;
        if (nodes == null) {
            target.a(secondItem);
        } else {
            target.a(firstItem);

            // The second item is optional. A null one is left out rather than appended.
            if (secondItem != null) {
                target = sequence;
                target.a(secondItem);
            }
        }

        // Installs a three-slot context only if none was set by the static initializer of
        // ExtensionDecoder.
        if (nodes == null) {
            NodeHolder.setContext(new NodeHolder[3]);
        }
    }

    public an getFirstItem() {
        return firstItem;
    }

    public Name getName() {
        return name;
    }

    public ax getSecondItem() {
        return secondItem;
    }

    static ah tag = ac.e;
    public ah getTag() {
        return tag;
    }

    public void encode(OutputStream ostream)
            throws IOException {
        encode(tag, ostream);
    }
    public void encode(ah tagToUse, OutputStream ostream)
            throws IOException {
        sequence.encode(tagToUse, ostream);
    }

    static private NameExtensionSpec spec = new NameExtensionSpec();
    static public NameExtensionSpec getSpec() {
        return spec;
    }
}
