package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.EssCertId;

/**
 * Decoder of {@link ItemSet}, the ESS identifiers of the certificates and the optional policies, which are read
 * past (in no part; written from the class it decodes, as 004's {@code ItemListDecoder} decodes {@code ItemList}).
 */
public class ItemSetDecoder implements ASN1Template {
    private final SEQUENCE.Template template = new SEQUENCE.Template();

    public ItemSetDecoder() {
        // The ESS certificate identifiers are required and may be any number.
        template.addElement(new SEQUENCE.OF_Template(EssCertId.getDecoder()));
        // The policies are read as a plain SEQUENCE only to get past them.
        template.addOptionalElement(SEQUENCE.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        // Matches only ItemSet's default tag, the tag that decode(istream) assumes.
        return ItemSet.getDefaultTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(ItemSet.getDefaultTag(), istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) template.decode(tag, istream);
        // Only element 0, the identifiers, is handed on. Any policies read are dropped.
        return new ItemSet((SEQUENCE) seq.elementAt(0));
    }
}
