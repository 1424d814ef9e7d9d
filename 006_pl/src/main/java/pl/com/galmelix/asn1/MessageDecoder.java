/*
 * Decodes a BER message into a MessageHeader by matching a nine-slot SEQUENCE template: seven
 * required fields, then an optional bit string and an optional sequence of sequences.
 * decode(InputStream) passes MessageHeader's tag to decode(Tag, InputStream), which casts each
 * decoded slot to its field type and hands them to the MessageHeader constructor. Wrapper's static
 * flags, read on every decode, choose how the two trailing slots are read, and a decode can set
 * them.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.xml.XmlSupport;

public class MessageDecoder implements org.mozilla.jss.asn1.ASN1Template {

    private SEQUENCE.Template templates = new SEQUENCE.Template();

    /**
     * The order of addElement calls fixes the indices 0 to 8 that decode reads, so adding or
     * reordering templates shifts every later elementAt position.
     */
    public MessageDecoder() {
        org.mozilla.jss.asn1.ASN1Template t = new INTEGER.Template();
        templates.addElement(t);

        t = new NamedNode();
        templates.addElement(t);

        t = new SingleNode();
        templates.addElement(t);

        t = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier.Template();
        templates.addElement(t);

        t = new INTEGER.Template();
        templates.addElement(t);

        t = new SequenceDecoder();
        templates.addElement(t);

        t = new SEQUENCE.OF_Template(new Trailer());
        templates.addElement(t);

        t = new org.mozilla.jss.asn1.BIT_STRING.Template();
        // The last two slots are optional, and decode checks them for null before use.
        templates.addOptionalElement(t);

        t = new SEQUENCE.OF_Template(SEQUENCE.getTemplate());
        templates.addOptionalElement(t);
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return MessageHeader.tag.equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
        return decode(MessageHeader.tag, is);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(Tag tag, InputStream is) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) templates.decode(tag, is);

        org.mozilla.jss.asn1.BIT_STRING trailer = null;
        SEQUENCE serviceMapping = null;

        int[] flags = Wrapper.getFlags();
        // With no flags, slot 8 is taken as the service mapping and the trailer stays null.
        if (flags == null) {
            serviceMapping = (SEQUENCE) seq.elementAt(8);
        } else if (seq.size() > 7) {
            // an optional trailer or service mapping follows the seven fixed fields
            org.mozilla.jss.asn1.ASN1Value optional = seq.elementAt(7);
            // Slot 7 is sorted by tag: a BIT_STRING becomes the trailer and a SEQUENCE becomes the
            // service mapping. A non-null slot 8 then replaces any mapping taken from slot 7.
            if (optional != null) {
                if (optional.getTag().equals(org.mozilla.jss.asn1.BIT_STRING.TAG)) {
                    trailer = (org.mozilla.jss.asn1.BIT_STRING) optional;
                } else if (optional.getTag().equals(SEQUENCE.TAG)) {
                    serviceMapping = (SEQUENCE) optional;
                }
            }
            if (seq.elementAt(8) != null) {
                serviceMapping = (SEQUENCE) seq.elementAt(8);
            }
        }

        MessageHeader msg = new MessageHeader(
                (INTEGER) seq.elementAt(0), (RequestMessage) seq.elementAt(1),
                (Wrapper) seq.elementAt(2), (org.mozilla.jss.pkix.primitive.AlgorithmIdentifier) seq.elementAt(3),
                (INTEGER) seq.elementAt(4), (Content) seq.elementAt(5),
                (SEQUENCE) seq.elementAt(6), trailer,
                serviceMapping);
        // Once an XmlSupport instance exists, flags become a non-null array, so later decodes take
        // the tag-checked branch.
        if (XmlSupport.getInstance() != null)
            Wrapper.setFlags(new int[4]);
        return msg;
    }
}
