/*
 * Pairs a SEQUENCE of elements with an INTEGER identifier and encodes them as a two-member
 * SEQUENCE, elements first and identifier second. The wrapper SEQUENCE is built once in the
 * constructor. getItems reads the members back as AlgorithmId values. A single static
 * HeaderElement is also handed out through getSharedNode.
 */
package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;

public class ElementGroup implements ASN1Value {
    private SEQUENCE elements;
    private SEQUENCE encoded;
    private INTEGER tag;

    public ElementGroup(SEQUENCE elements, INTEGER identifier) {
        super();
        // Both arguments are required. A null for either throws IllegalArgumentException before
        // any field is set.
        if ((elements != null) && (identifier != null)) {
            encoded = new SEQUENCE();
        }
        else {
            throw new IllegalArgumentException();
        }
        this.elements = elements;
        // The order of the two addElement calls fixes the encoding order: elements, then
        // identifier.
        encoded.addElement(elements);
        tag = identifier;
        encoded.addElement(tag);
    }

    public SEQUENCE getElements() {
        return elements;
    }

    public INTEGER getDefaultTag() {
        return tag;
    }

    /**
     * Each member is cast to AlgorithmId, so a member of another type throws ClassCastException.
     * An empty sequence gives an empty array.
     */
    public AlgorithmId[] getItems() {
        AlgorithmId[] result = new AlgorithmId[elements.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (AlgorithmId)elements.elementAt(i);
        }
        return result;
    }

    static Tag elementTag = SEQUENCE.TAG;

    @Override
    public Tag getTag() {
        return elementTag;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(elementTag, ostream);
    }

    @Override
    public void encode(Tag cTag, OutputStream ostream) throws IOException {
        // Only the outer tag changes with cTag. The two inner members keep their own tags.
        encoded.encode(cTag, ostream);
    }

    /**
     * One instance is shared by every caller of getSharedNode.
     */
    private static HeaderElement sharedNode = new HeaderElement();
    
    public static HeaderElement getSharedNode() {
        return sharedNode;
    }

}
