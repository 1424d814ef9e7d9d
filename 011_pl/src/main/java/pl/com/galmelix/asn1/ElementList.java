/*
 * Wraps a SEQUENCE of DirectoryString values so it can be used as an ASN.1 value. Encoding writes
 * the wrapped sequence as it is, and decoding goes through the shared ElementListDecoder returned
 * by decoder(). Callers add, read and remove entries by index, and toString joins the entries with
 * spaces.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.TooFewElementsException;
import org.mozilla.jss.pkix.primitive.DirectoryString;

public class ElementList implements ASN1Value {
   
    /**
     * The public constructor starts this with one element, and removeElement refuses to go below
     * one. The package constructor takes whatever sequence it is given; the decoder checks that it
     * is not empty before passing it in.
     */
    private SEQUENCE elements;

    public ElementList(DirectoryString element) {

        this.elements = new SEQUENCE();

        this.elements.addElement(element);
    }

    ElementList(SEQUENCE elements) {
        this.elements = elements;
    }

    public void addElement(DirectoryString element) {
        this.elements.addElement(element);
    }

    public DirectoryString getElement(int i) {
        return (DirectoryString) this.elements.elementAt(i);
    }

    public void removeElement(int i)
        throws TooFewElementsException {
        // With size 1 this throws even when i is valid; with size 3 and i = 1 the middle entry
        // goes and size becomes 2. An out-of-range i is left to SEQUENCE.removeElementAt.
        if (elements.size()  <= 1) {
            throw new TooFewElementsException();
        } else {
            elements.removeElementAt(i);
        }
    }

    public int size() {
        return elements.size();
    }

    public final static Tag TAG = SEQUENCE.TAG;

    @Override
    public Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(OutputStream join)
        throws IOException {

        elements.encode(join);
    }

    @Override
    public void encode(Tag tag, OutputStream join) throws IOException {
        elements.encode(tag,join);
    }

    /**
     * ElementListDecoder has no instance fields, so one instance is shared by every caller.
     */
    private final static ElementListDecoder DECODER = new ElementListDecoder();

    public static ElementListDecoder decoder() {
        return DECODER;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < this.elements.size()  ; i++) {
            sb.append(((DirectoryString) this.elements.elementAt(i)).toString());

            // Adds the separator only between entries, so three entries "a", "b", "c" give "a b c"
            // with no trailing space.
            if (i<this.elements.size()-1) {
                sb.append(" ");             
            }
        }

        return sb.toString();
    }

}
