/*
 * Decodes a SEQUENCE whose first element is a ShroudedKeyBag and whose optional second element is
 * an [0] EXPLICIT SEQUENCE OF Extension, then builds a ListRecord from the parts.
 */
package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class ListRecordTemplate implements ASN1Template {


    public ListRecordTemplate() {
        decoder = new SEQUENCE.Template();

        decoder.addElement(ShroudedKeyBag.getDecoder());
        // Optional, so a sequence that lacks this element decodes with null at index 1 instead of
        // failing.
        decoder.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new SEQUENCE.OF_Template(new org.mozilla.jss.pkix.cert.Extension.Template())));
    }

    @Override
    public boolean tagMatch(Tag type) {
        return ListRecord.getSequenceTag().equals(type);
    }

    @Override
    public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
        return decode(ListRecord.getSequenceTag(), is);
    }

    @Override
    public ASN1Value decode(Tag implicitTag, InputStream is) throws InvalidBERException, IOException {
        SEQUENCE contents = (SEQUENCE) decoder.decode(implicitTag, is);
        // An absent [0] element becomes a null items argument; a present one is unwrapped to its
        // inner SEQUENCE OF.
        return new ListRecord((ShroudedKeyBag) contents.elementAt(0), (SEQUENCE) ((EXPLICIT) contents.elementAt(1) == null ? ((ASN1Value) (null)) : (((EXPLICIT) contents.elementAt(1)).getContent())));
    }

    private SEQUENCE.Template decoder;

}
