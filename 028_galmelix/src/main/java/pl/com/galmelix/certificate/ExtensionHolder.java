/*
 * Holds an object identifier and an optional SEQUENCE of Wrapped values, and encodes them as an
 * ASN.1 SEQUENCE. Each constructor builds the SEQUENCE to be encoded up front, so encode only
 * writes it out, while oid and values give typed access to the same parts. Instances are built
 * directly or by ExtensionHolderDecoder, which is shared through one static instance.
 */
package pl.com.galmelix.certificate;

import pl.com.galmelix.asn1.choice.Wrapped;
import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;

public class ExtensionHolder implements ASN1Value {
    /**
     * The contents are fixed once the constructor returns, because the class has no setters. The
     * one-argument form encodes only the identifier.
     */
    private SEQUENCE sequence = new SEQUENCE();
    private OBJECT_IDENTIFIER oid;
    private SEQUENCE values;

    private final static Tag TAG = SEQUENCE.TAG;

    private final static ExtensionHolderDecoder DECODER =
            new ExtensionHolderDecoder();

    public ExtensionHolder(OBJECT_IDENTIFIER id, SEQUENCE vals) {
        sequence.addElement(id);
        sequence.addElement(vals);
        oid = id;
        values = vals;
    }

    /**
     * Leaves values null, so getValues returns null for instances built this way.
     */
    public ExtensionHolder(OBJECT_IDENTIFIER id) {
        sequence.addElement(id);
        oid = id;
    }

    public OBJECT_IDENTIFIER getOid() {
        return oid;
    }

    public SEQUENCE getValues() {
        return values;
    }

    /**
     * Returns an empty array when there are no values. Every element must be
     * an Wrapped, or the cast throws ClassCastException.
     */
    public Wrapped[] getExtensionArray() {
        SEQUENCE sq = values;
        if (sq == null) {
            return new Wrapped[0];
        }
        sq = values;
        Wrapped[] arr = new Wrapped[sq.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = (Wrapped) values.elementAt(i);
        }
        return arr;
    }

    public Tag getTag() {
        return TAG;
    }

    public void encode(OutputStream ostream) throws IOException {
        sequence.encode(ostream);
    }

    public void encode(Tag implicitTag, OutputStream ostream)
            throws IOException {
        sequence.encode(implicitTag, ostream);
    }

    /**
     * @return the decoder
     */
    public static ExtensionHolderDecoder getDecoder() {
        return DECODER;
    }

    /**
     * Package-private so that ExtensionHolderDecoder matches and decodes with the same tag that
     * getTag reports.
     */
    static Tag defaultTag() {
        return TAG;
    }

}
