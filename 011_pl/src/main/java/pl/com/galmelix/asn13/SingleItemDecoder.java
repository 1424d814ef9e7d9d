/*
 * Decodes a SEQUENCE OF X.509 certificates with the library's Certificate template and wraps the
 * resulting SEQUENCE in a SingleItem. Unlike ItemListDecoder, there is no outer SEQUENCE around
 * the list, so the tag passed to decode applies to the list itself.
 */
package pl.com.galmelix.asn13;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class SingleItemDecoder implements ASN1Template {
    public SingleItemDecoder() {
        registry = new SEQUENCE.OF_Template(org.mozilla.jss.pkix.cert.Certificate.getTemplate());
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return this.decode(SingleItem.TAG, istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) registry.decode(tag, istream);
        return new SingleItem(seq);
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return SingleItem.TAG.equals(tag);
    }

    private SEQUENCE.OF_Template registry;
}
