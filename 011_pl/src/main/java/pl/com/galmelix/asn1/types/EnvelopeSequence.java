/*
 * Builds a SEQUENCE from a Name, a UTCTime and an optional INTEGER, keeps each part for the
 * getters, and encodes the parts in the order they were added. The process-wide CodecRegistry flag
 * is read once per constructor call and decides which parts enter the SEQUENCE.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;

import pl.com.galmelix.xml.XmlNodeBase;

public class EnvelopeSequence implements org.mozilla.jss.asn1.ASN1Value {

    private org.mozilla.jss.pkix.primitive.Name header;
    private UTCTime key;
    private INTEGER value;
    private SEQUENCE container;

    public UTCTime getKey() { return key; }
    public org.mozilla.jss.pkix.primitive.Name getHeader() { return header; }
    public INTEGER getValue() { return value; }

    public EnvelopeSequence(org.mozilla.jss.pkix.primitive.Name first, UTCTime second, INTEGER third) {
        boolean isNotReady = CodecRegistry.isNotReady();
        header = first;
        key = second;
        value = third;
        container = new SEQUENCE();
        container.addElement(first);
        // Flag clear: the Name, then the time, then the INTEGER only if it is non-null, so a null
        // third gives a two-element SEQUENCE.
        if (isNotReady) {

            SEQUENCE tmp = container;
            tmp.addElement(second);

            if(value != null) {
                tmp = container;
                tmp.addElement(value);
            }

        } else {
            container.addElement(third);
        }
        if(!isNotReady)
            XmlNodeBase.setRegistry(new XmlNodeBase[3]);
    }

    static Tag tag = SEQUENCE.TAG;

    @Override
    public Tag getTag() { return tag; }

    @Override
    public void encode(OutputStream ostream) throws IOException { encode(tag, ostream); }

    /**
     * The given tag replaces the SEQUENCE tag, so callers can tag the structure implicitly.
     */
    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException { container.encode(tag, ostream); }

    public static EnvelopeSequenceTemplate getInstance() { return instance; }

    private static EnvelopeSequenceTemplate instance = new EnvelopeSequenceTemplate();

}
