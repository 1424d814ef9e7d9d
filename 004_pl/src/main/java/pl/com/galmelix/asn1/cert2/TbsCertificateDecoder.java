/*
 * Decodes a SEQUENCE of three optional context-tagged elements into a TbsCertificate: [0] an
 * IssuerInfo, [1] a SEQUENCE OF general names and [2] an extensions value. Each slot is read by
 * index and passed on, and the TbsCertificate constructor decides from the shared string table
 * which ones it keeps.
 */
package pl.com.galmelix.asn1.cert2;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

import pl.com.galmelix.asn1.GeneralNameDecoder;

public class TbsCertificateDecoder implements ASN1Template
{
    private SEQUENCE.Template encoder;
    
    public TbsCertificateDecoder() {
        this.encoder = new SEQUENCE.Template();
        // The context tags 0, 1 and 2 let the template tell the optional slots apart; a missing
        // slot stays null at its fixed index.
        this.encoder.addOptionalElement(new Tag(0L), new IssuerInfoDecoder());
        this.encoder.addOptionalElement(new Tag(1L), new SEQUENCE.OF_Template(new GeneralNameDecoder()));
        this.encoder.addOptionalElement(new Tag(2L), new ExtensionsDecoder());
    }
    
    @Override
    public boolean tagMatch(final Tag tag) {
        return TbsCertificate.TAG.equals(tag);
    }
    
    @Override
    public ASN1Value decode(final InputStream inputStream) throws IOException, InvalidBERException {
        return this.decode(TbsCertificate.TAG, inputStream);
    }
    
    @Override
    public ASN1Value decode(final Tag tag, final InputStream inputStream) throws IOException, InvalidBERException {
        final SEQUENCE sequence = (SEQUENCE)this.encoder.decode(tag, inputStream);
        IssuerInfo issuerInfo = null;
        SEQUENCE algorithm = null;
        final String[] stringTable = TaggedValue.getStringTable();
        Envelope envelope = null;
        // In each of these three checks both branches yield the element or null, so the string
        // table does not change the values passed on.
        if (stringTable == null || sequence.elementAt(0) != null) {
            issuerInfo = (IssuerInfo)sequence.elementAt(0);
        }
        if (stringTable == null || sequence.elementAt(1) != null) {
            algorithm = (SEQUENCE)sequence.elementAt(1);
        }
        if (stringTable == null || sequence.elementAt(2) != null) {
            envelope = (Envelope)sequence.elementAt(2);
        }
        // The constructor rebuilds its own tagged SEQUENCE from these values, so a re-encode
        // reflects only what it kept.
        return new TbsCertificate(issuerInfo, algorithm, envelope);
    }
}
