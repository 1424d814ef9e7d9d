/*
 * Holds an ordered list of DirectoryString values and encodes it as an ASN.1 SEQUENCE. The public
 * constructor starts the list with one item, and removeItem refuses to drop the last one. The
 * package-private constructor lets HeaderListDecoder wrap a SEQUENCE it has already decoded and
 * checked to be non-empty. toString joins the items' text with single spaces.
 */
package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.primitive.TooFewElementsException;
import org.mozilla.jss.pkix.primitive.DirectoryString;

public class HeaderList implements ASN1Value {
    private SEQUENCE items;

    public HeaderList(DirectoryString first) {
        items = new SEQUENCE();
        items.addElement(first);
    }

    /**
     * No size check happens here; HeaderListDecoder rejects empty sequences before calling this
     * constructor.
     */
    HeaderList(SEQUENCE compound) {
        this.items = compound;
    }

    public void addItem(DirectoryString item) {
        items.addElement(item);
    }

    /**
     * Casts the member to DirectoryString. An index outside 0..size()-1 fails inside SEQUENCE.
     */
    public DirectoryString getItem(int index) {
        return (DirectoryString)items.elementAt(index);
    }

    //The last remaining item cannot be removed.
    public void removeItem(int index) throws TooFewElementsException {
        // With two items, removing either leaves one. With one item, the exception is thrown and
        // the list is unchanged, whatever index is passed.
        if (items.size() > 1) {
            items.removeElementAt(index);
        }
        else {
            throw new TooFewElementsException();
        }
    }

    public int size() {
        return items.size();
    }

    /**
     * Universal SEQUENCE tag, also checked by HeaderListDecoder.tagMatch.
     */
    public static final Tag TYPE = SEQUENCE.TAG;

    @Override
    public Tag getTag() {
        return TYPE;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        // Encodes under the SEQUENCE's own tag.
        items.encode(ostream);
    }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException {
        items.encode(tag, ostream);
    }

    private static final HeaderListDecoder decoder = new HeaderListDecoder();

    public static HeaderListDecoder getDecoder() {
        return decoder;
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            sb.append(
                ((DirectoryString)items.elementAt(i)).toString());
            // The separator goes only between items: items A, B, C give "A B C" with no trailing
            // space.
            if (i < items.size() - 1) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }
    
}
