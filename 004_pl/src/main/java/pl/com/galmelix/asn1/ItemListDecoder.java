package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Decoder of {@link ItemList}, the signing-certificate attribute: the ESS identifiers of the
 * certificates and the optional policies, which are read past.
 */
public class ItemListDecoder implements ASN1Template {

    private final SEQUENCE.Template template = new SEQUENCE.Template();

    public ItemListDecoder() {
        // Each certificate identifier is decoded by EssCertId's own decoder.
        template.addElement(new SEQUENCE.OF_Template(EssCertId.getDecoder()));
        // The policies are read so that the sequence decodes in full, then dropped: only element 0
        // reaches ItemList.
        template.addOptionalElement(SEQUENCE.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return ItemList.tagValue().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(ItemList.tagValue(), istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        // The tag is passed through, so the attribute can be read under an implicit tag.
        SEQUENCE seq = (SEQUENCE) template.decode(tag, istream);
        return new ItemList((SEQUENCE) seq.elementAt(0));
    }
}
