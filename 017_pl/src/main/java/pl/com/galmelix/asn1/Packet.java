/*
 * Holds a ProtocolVersion and a KeyValuePair and writes them as a SEQUENCE of the version followed
 * by the pair under explicit tag [0]. The constructor builds that SEQUENCE once, so encode and
 * toBytes emit what was passed at construction. PacketTemplate.decode reverses this layout and
 * calls the same constructor.
 */
package pl.com.galmelix.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;

public class Packet implements ASN1Value {
    private static final Tag tag = SEQUENCE.TAG;
    private static final PacketTemplate template = new PacketTemplate();
    private SEQUENCE contents = new SEQUENCE();
    private KeyValuePair payload = null;
    private ProtocolVersion version = null;

    public ProtocolVersion getVersion() {
        return this.version;
    }

    public KeyValuePair getPayload() {
        return this.payload;
    }

    public Packet(ProtocolVersion version, KeyValuePair payload) {
        this.version = version;
        this.contents.addElement(version);
        this.payload = payload;
        this.contents.addElement(new EXPLICIT(Tag.get(0L), payload));
    }

    /**
     * Encodes into memory with the default SEQUENCE tag. If encoding throws, the exception is
     * dropped and the bytes written before it are returned, which may be an empty array.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        try {
            encode(ba);
        } catch (Exception e) {
        }
        return ba.toByteArray();
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream out) throws IOException {
        encode(tag, out);
    }

    @Override
    public void encode(Tag tag, OutputStream out) throws IOException {
        this.contents.encode(tag, out);
    }

    public static PacketTemplate getTemplate() {
        return template;
    }

    static Tag getStaticTag() {
        return tag;
    }
}
