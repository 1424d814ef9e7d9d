/*
 * Decodes a nine-part SEQUENCE into a Packet: an INTEGER, a ContextBlock from BlockDecoder, an
 * EnvelopeValue from EnvelopeDecoder, an AlgorithmIdentifier, a second INTEGER, a TypePair from
 * PairDecoder, a SEQUENCE OF IdentifiedDecoder values, and two optional trailing parts. The nested
 * decoders read EnvelopeValue's shared tags, and decode sets those tags when NodeBase is unlocked.
 * A decode can therefore change how later decodes treat absent optional parts.
 */
package pl.com.galmelix.asn1.sequence;

import pl.com.galmelix.asn1.cert2.TypePair;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;

import pl.com.galmelix.xml.NodeBase;

public class RecordDecoder implements org.mozilla.jss.asn1.ASN1Template {

    private SEQUENCE.Template registry = new SEQUENCE.Template();

    public RecordDecoder() {
        registry.addElement(new INTEGER.Template());
        registry.addElement(new BlockDecoder());
        registry.addElement(new EnvelopeDecoder());
        registry.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier.Template());
        registry.addElement(new INTEGER.Template());
        registry.addElement(new PairDecoder());
        registry.addElement(new SEQUENCE.OF_Template(new IdentifiedDecoder()));
        registry.addOptionalElement(new org.mozilla.jss.asn1.BIT_STRING.Template());
        // Indices 7 and 8 are the only optional slots; index 7 is declared as a BIT STRING and
        // index 8 as a SEQUENCE OF SEQUENCE.
        registry.addOptionalElement(new SEQUENCE.OF_Template(SEQUENCE.getTemplate()));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return Packet.TYPE.equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
        return decode(Packet.TYPE, in);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(Tag af, InputStream in) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) registry.decode(af, in);
        org.mozilla.jss.asn1.BIT_STRING encoding = null;
        boolean tagsFound = EnvelopeValue.getTags() != null;
        SEQUENCE payload = null;

        // Optional trailing elements: index 7 is either an octet string or a sequence, index 8 a sequence.
        if (tagsFound) {
            // Example with tags set: if index 7 is a BIT STRING and index 8 is present, encoding
            // takes index 7 and payload takes index 8. If index 7 carries the SEQUENCE tag and
            // index 8 is null, that SEQUENCE becomes the payload.
            if (seq.size() > 7) {
                org.mozilla.jss.asn1.ASN1Value value = seq.elementAt(7);
                if (value != null) {
                    if (value.getTag().equals(org.mozilla.jss.asn1.BIT_STRING.TAG)) {
                        encoding = (org.mozilla.jss.asn1.BIT_STRING) value;
                    } else if (value.getTag().equals(SEQUENCE.TAG)) {
                        payload = (SEQUENCE) value;
                    }
                }
                if (seq.elementAt(8) != null) {
                    payload = (SEQUENCE) seq.elementAt(8);
                }
            }
        } else {
            // Without tags, encoding stays null and payload is taken from index 8 as it stands.
            payload = (SEQUENCE) seq.elementAt(8);
        }

        Packet packet = new Packet((INTEGER) seq.elementAt(0), (ContextBlock) seq.elementAt(1), (EnvelopeValue) seq.elementAt(2),
                (org.mozilla.jss.pkix.primitive.AlgorithmIdentifier) seq.elementAt(3), (INTEGER) seq.elementAt(4), (TypePair) seq.elementAt(5), (SEQUENCE) seq.elementAt(6), encoding, payload);

        // This runs only after the Packet is built, so it affects later decodes and later tag
        // checks in ContextBlock and HeaderBlock, not the nested decoders already run for this
        // one. Each call replaces any earlier array with a fresh three-slot one.
        if (NodeBase.isUnlocked()) {
            EnvelopeValue.setTags(new pl.com.galmelix.xml.XmlNode[3]);
        }

        return packet;
    }

}
