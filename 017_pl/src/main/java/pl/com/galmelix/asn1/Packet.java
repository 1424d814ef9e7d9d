package pl.com.galmelix.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.kb;

public class Packet implements j {
    private static final ic tag = dc.e;
    private static final PacketTemplate template = new PacketTemplate();
    private dc contents = new dc();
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
        this.contents.a(version);
        this.payload = payload;
        this.contents.a(new kb(ic.a(0L), payload));
    }

    public byte[] toBytes() {
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        try {
            a(ba);
        } catch (Exception e) {
        }
        return ba.toByteArray();
    }

    @Override
    public ic a_3() {
        return tag;
    }

    @Override
    public void a(OutputStream out) throws IOException {
        a(tag, out);
    }

    @Override
    public void a(ic tag, OutputStream out) throws IOException {
        this.contents.a(tag, out);
    }

    public static PacketTemplate getTemplate() {
        return template;
    }

    static ic getStaticTag() {
        return tag;
    }
}
