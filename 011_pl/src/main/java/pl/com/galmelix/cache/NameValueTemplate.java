/*
 * Decodes a SEQUENCE of an OBJECT IDENTIFIER followed by any ASN.1 value into a NameValue. Tag
 * matching and the default decode are tied to the SEQUENCE tag that NameValue uses for encoding.
 */
package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class NameValueTemplate implements ASN1Template {

    public NameValueTemplate() {
        decoder = new SEQUENCE.Template();

        decoder.addElement(OBJECT_IDENTIFIER.getTemplate());
        // ANY accepts whatever element follows, so the value is kept undecoded for the caller to
        // interpret.
        decoder.addElement(ANY.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag type) {
        return NameValue.getSequenceTag().equals(type);
    }

    @Override
    public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
        return decode(NameValue.getSequenceTag(), is);
    }

    @Override
    public ASN1Value decode(Tag implicitTag, InputStream is) throws InvalidBERException, IOException {
        SEQUENCE contents = (SEQUENCE) decoder.decode(implicitTag, is);
        // Both elements are required, so indices 0 and 1 are present after any successful decode.
        return new NameValue((OBJECT_IDENTIFIER) contents.elementAt(0), (ANY) contents.elementAt(1));
    }

    private SEQUENCE.Template decoder;
}
