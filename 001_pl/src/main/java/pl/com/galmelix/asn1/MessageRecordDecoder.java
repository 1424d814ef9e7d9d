/*
 * Decodes the SEQUENCE written by MessageRecord back into a MessageRecord. The template holds a
 * required INTEGER version, then an optional SEQUENCE OF UTF8String and an optional BIT_STRING.
 * Absent optional elements come back as null, and that decides which constructor is used and
 * whether the payload is replaced.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.UTF8String;

public class MessageRecordDecoder implements org.mozilla.jss.asn1.ASN1Template {

    private org.mozilla.jss.asn1.SEQUENCE.Template registry =
            new org.mozilla.jss.asn1.SEQUENCE.Template();

    public MessageRecordDecoder() {
        registry.addElement(org.mozilla.jss.asn1.INTEGER.getTemplate());
        registry.addOptionalElement(new org.mozilla.jss.asn1.SEQUENCE.OF_Template(UTF8String.getTemplate()));
        registry.addOptionalElement(org.mozilla.jss.asn1.BIT_STRING.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return MessageRecord.tag.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(MessageRecord.tag, istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException,
            IOException {
        SEQUENCE sequence = (SEQUENCE) registry.decode(tag, istream);
        MessageRecord messageRecord;
        // A null bit string picks the constructor that leaves bitsPresent false; otherwise the
        // decoded bits are kept and are written again by encode. intValue keeps only the low 32
        // bits of a larger version.
        org.mozilla.jss.asn1.BIT_STRING bits = (org.mozilla.jss.asn1.BIT_STRING) sequence.elementAt(2);
        if(bits == null)
        	messageRecord = new MessageRecord(((org.mozilla.jss.asn1.INTEGER) sequence.elementAt(0)).intValue());
        else
            messageRecord = new MessageRecord(((org.mozilla.jss.asn1.INTEGER) sequence.elementAt(0)).intValue(), bits);
       
        // With no payload the record keeps the empty SEQUENCE from its constructor, which encode
        // again omits.
        if (sequence.elementAt(1) != null) {
            messageRecord.setPayload((SEQUENCE) sequence.elementAt(1));
        }
        return messageRecord;
    }
}
