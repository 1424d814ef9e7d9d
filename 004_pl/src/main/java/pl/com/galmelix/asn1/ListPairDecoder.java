/*
 * Decodes a SEQUENCE holding a required SEQUENCE OF RequestSequence and an optional SEQUENCE OF
 * NameList into a ListPair. The template is built once in the constructor. The tagless decode
 * supplies ListPair's universal SEQUENCE tag, so both overloads share one decoding path.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

import pl.com.galmelix.asn1.choice.NameList;

public class ListPairDecoder implements ASN1Template {

    private SEQUENCE.Template choiceDecoder = new SEQUENCE.Template();

    public ListPairDecoder() {

        SEQUENCE.OF_Template d1 = new SEQUENCE.OF_Template(RequestSequence.getDecoder());
        SEQUENCE.OF_Template d2 = new SEQUENCE.OF_Template(NameList.getDecoder());

        choiceDecoder.addElement(d1);
        // The second list is optional, so input that ends after the first list still decodes, and
        // the code treats the missing slot as null.
        choiceDecoder.addOptionalElement(d2);
    }

    public boolean tagMatch(Tag tag) {
        return ListPair.tagValue().equals(tag);
    }

    public ASN1Value decode(InputStream inputStream) throws InvalidBERException, IOException {
        return decode(ListPair.tagValue(), inputStream);
    }

    public ASN1Value decode(Tag tag, InputStream inputStream) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) choiceDecoder.decode(tag, inputStream);
        String[] flags = StringConstants.NULL();
        // Element 0 is the required list. When flags is null, element 1 is copied only if it is
        // non-null; the other path sets it unconditionally.
        ListPair listPair = new ListPair((SEQUENCE) seq.elementAt(0));
        if (flags == null) {
            if (seq.elementAt(1) != null) {
                listPair.setSecond((SEQUENCE) seq.elementAt(1));
            }
            return listPair;
        }
        listPair.setSecond((SEQUENCE) seq.elementAt(1));
        return listPair;
    }
}
