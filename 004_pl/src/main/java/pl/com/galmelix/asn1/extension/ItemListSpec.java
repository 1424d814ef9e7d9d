package pl.com.galmelix.asn1.extension;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.EssCertId;

/** Decoder of {@link ItemListSequence}, a list of OCSP response identifiers. */
public class ItemListSpec implements ASN1Template {

    private final SEQUENCE.OF_Template template = new SEQUENCE.OF_Template(ExtensionItem.getTemplate());

    @Override
    public boolean tagMatch(Tag tag) {
        // Only the universal SEQUENCE tag matches; the tagged decode accepts any tag it is given.
        return SEQUENCE.TAG.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(SEQUENCE.TAG, istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        // An empty list decodes to an empty ItemListSequence, not null.
        return new ItemListSequence((SEQUENCE) template.decode(tag, istream));
    }
}
