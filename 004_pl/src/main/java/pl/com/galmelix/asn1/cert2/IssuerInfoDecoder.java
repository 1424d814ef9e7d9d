/*
 * Decodes a SEQUENCE holding a SEQUENCE OF general names, an INTEGER and an optional BIT STRING
 * into an IssuerInfo. The template's three slots are read back by index.
 */
package pl.com.galmelix.asn1.cert2;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.BIT_STRING;

import pl.com.galmelix.asn1.GeneralNameChoice;

public class IssuerInfoDecoder implements ASN1Template
{
    private SEQUENCE.Template encoder;
    
    public IssuerInfoDecoder() {
        this.encoder = new SEQUENCE.Template();
        this.encoder.addElement(new SEQUENCE.OF_Template(GeneralNameChoice.getPool()));
        this.encoder.addElement(new INTEGER.Template());
        this.encoder.addOptionalElement(new BIT_STRING.Template());
    }
    
    @Override
    public boolean tagMatch(final Tag tag) {
        return IssuerInfo.TAG.equals(tag);
    }
    
    @Override
    public ASN1Value decode(final InputStream inputStream) throws IOException, InvalidBERException {
        return this.decode(IssuerInfo.TAG, inputStream);
    }
    
    @Override
    public ASN1Value decode(final Tag tag, final InputStream inputStream) throws IOException, InvalidBERException {
        final SEQUENCE sequence = (SEQUENCE)this.encoder.decode(tag, inputStream);
        final String[] stringTable = TaggedValue.getStringTable();
        BIT_STRING optional = null;
        // Both branches leave optional equal to element 2, since an absent optional element
        // decodes as null.
        if (stringTable == null || sequence.elementAt(2) != null) {
            optional = (BIT_STRING)sequence.elementAt(2);
        }
        // The IssuerInfo constructor checks the string table again to decide whether to keep the
        // BIT STRING.
        return new IssuerInfo((SEQUENCE)sequence.elementAt(0), (INTEGER)sequence.elementAt(1), optional);
    }
}
