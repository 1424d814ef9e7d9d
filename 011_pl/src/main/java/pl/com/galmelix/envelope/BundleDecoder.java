/*
 * Turns BER input into a Bundle. A SEQUENCE template reads a SEQUENCE OF AlgorithmId values, then
 * an optional element through HeaderDecoder. The elements tagged 0 and 1 are cast to HeaderRecord
 * and PayloadEnvelope and handed to Bundle with the first element.
 */
package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.encoding.AlgorithmId;
import pl.com.galmelix.xml.XmlNodeBase;

public class BundleDecoder
    implements ASN1Template
{
    private SEQUENCE.Template registry;
    
    public BundleDecoder() {
        this.registry = new SEQUENCE.Template();
        // The position matters: the decode method casts elementAt(0) to SEQUENCE, so this list
        // must stay first.
        this.registry.addElement(new SEQUENCE.OF_Template(AlgorithmId.getDecoder()));
        // Optional, so input lacking this element still decodes.
        this.registry.addOptionalElement(new HeaderDecoder());
    }
    
    @Override
    public boolean tagMatch(final Tag candidate) {
        // Bundle's static initializer sets Bundle.tag to SEQUENCE.TAG.
        return Bundle.tag.equals(candidate);
    }
    
    @Override
    public ASN1Value decode(final InputStream inputStream) throws IOException, InvalidBERException {
        return this.decode(Bundle.tag, inputStream);
    }
    
    @Override
    public ASN1Value decode(final Tag expectedTag, final InputStream inputStream) throws IOException, InvalidBERException {
        final XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
        final SEQUENCE sequence = (SEQUENCE)this.registry.decode(expectedTag, inputStream);
        HeaderRecord header = null;
        final ASN1Value headerElement = sequence.elementWithTag(new Tag(0L));
        // Both branches give the same value, because a null element passes through the cast
        // unchanged.
        if (nodes != null) {
            if (headerElement != null) {
                header = (HeaderRecord)sequence.elementWithTag(new Tag(0L));
            }
        } else {
            header = (HeaderRecord)headerElement;
        }
        PayloadEnvelope payloadEnvelope = null;
        final ASN1Value payloadElement = sequence.elementWithTag(new Tag(1L));
        if (nodes != null) {
            if (payloadElement != null) {
                payloadEnvelope = (PayloadEnvelope)sequence.elementWithTag(new Tag(1L));
            }
        } else {
            payloadEnvelope = (PayloadEnvelope)payloadElement;
        }
        // Header and payload may be null here, and Bundle's constructor decides which of them it
        // encodes.
        return new Bundle((SEQUENCE)sequence.elementAt(0), header, payloadEnvelope);
    }
}
