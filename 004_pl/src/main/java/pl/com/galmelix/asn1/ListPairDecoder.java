package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;

import pl.com.galmelix.asn1.choice.NameList;

/**
 * Decodes a SEQUENCE of a RequestSequence list followed by a NameList list.
 */
public class ListPairDecoder implements ASN1Template {

    private Z choiceDecoder = new Z();

    /**
     * Registration order matches the member order: position 0 for the requests, position 1 for the
     * names.
     */
    public ListPairDecoder() {

        Y d1 = new Y(RequestSequence.getDecoder());
        Y d2 = new Y(NameList.getDecoder());

        choiceDecoder.a(d1);
        choiceDecoder.b(d2);
    }

    public boolean tagMatch(Tag tag) {
        return ListPair.tagValue().equals(tag);
    }

    public ASN1Value decode(InputStream inputStream) throws InvalidBERException, IOException {
        return decode(ListPair.tagValue(), inputStream);
    }

    public ASN1Value decode(Tag tag, InputStream inputStream) throws InvalidBERException, IOException {
        ac ac = (ac) choiceDecoder.decode(tag, inputStream);
        String[] flags = StringConstants.NULL();
        // Only position 0 becomes part of the encoded ListPair. Position 1 is attached as the
        // second list.
        ListPair listPair = new ListPair((ac) ac.a(0));
        if (flags == null) {
            // A missing second element leaves the second list null.
            if (ac.a(1) != null) {
                listPair.setSecond((ac) ac.a(1));
            }
            return listPair;
        }
        listPair.setSecond((ac) ac.a(1));
        return listPair;
    }
}
