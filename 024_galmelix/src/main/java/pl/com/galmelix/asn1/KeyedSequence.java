/*
 * Pairs a CertificateEntry key with an optional SEQUENCE of items and encodes them through an
 * inner SEQUENCE assembled once in the constructor. When Flags.enabled() returns nonzero, a null
 * items argument leaves only the key in the encoding and size() then reports zero; otherwise items
 * is stored and added after the key. getItem casts the chosen element to Extension.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.cert.Extension;

import pl.com.galmelix.asn1.structures.CertificateEntry;

public class KeyedSequence implements ASN1Value {
    private CertificateEntry key = null;
    private SEQUENCE items = null;
    private SEQUENCE encoder = null;

    public CertificateEntry getKey() {
        return key;
    }

    public int size() {
        // A nonzero enabled() result adds the null guard, so an absent items sequence counts as
        // zero.
        int d = Flags.enabled();
        if (d == 0) {
            return items.size();
        }
        return items == null ? 0 : items.size();
    }

    public Extension getItem(int i) {
        int d = Flags.disabled();
        ASN1Value item = items;
        if (d == 0) {
            if (items == null) {
                throw new ArrayIndexOutOfBoundsException();
            }
            item = items.elementAt(i);
        }
        return (Extension) item;
    }

    public KeyedSequence(CertificateEntry key, SEQUENCE items) {
        int d = Flags.enabled();
        // The key is added first, so it always precedes the items in the encoding.
        encoder = new SEQUENCE();
        this.key = key;
        encoder.addElement(key);
        SEQUENCE target = items;
        if (d != 0) {
            if (items == null) {
                return;
            }
            this.items = items;
            // Pointing target at encoder makes the final addElement put items second, after the
            // key.
            target = encoder;
        }
        target.addElement(items);
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream o) throws IOException {
        encode(tag, o);
    }

    @Override
    public void encode(Tag t, OutputStream o) throws IOException {
        // Encoding reuses the SEQUENCE built in the constructor; nothing is rebuilt per call.
        encoder.encode(t, o);
    }

    private static final KeyedSequenceConverter converter;
    private static final Tag tag;

    public static KeyedSequenceConverter getConverter() {
        return converter;
    }

    static Tag getDefaultTag() {
        return tag;
    }

    static {
        tag = SEQUENCE.TAG;
        converter = new KeyedSequenceConverter();
    }
}
