/*
 * Decodes a Packet: the registry expects a ProtocolVersion followed by an optional KeyValuePair
 * under explicit tag [0], and decode unwraps the pair before rebuilding the Packet through its
 * constructor.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;

public class PacketTemplate implements ASN1Template {
    private SEQUENCE.Template registry = new SEQUENCE.Template();

    public PacketTemplate() {
        this.registry.addElement(ProtocolVersion.getTemplate());
        this.registry.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new KeyValuePairDecoder()));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return Packet.getStaticTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream ins) throws InvalidBERException, IOException {
        return decode(Packet.getStaticTag(), ins);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream ins) throws InvalidBERException, IOException {
        SEQUENCE contents = (SEQUENCE) this.registry.decode(tag, ins);
        ProtocolVersion ver = (ProtocolVersion) contents.elementAt(0);
        // Index 1 is null when the optional [0] element is absent. Null fails the instanceof test,
        // so the else branch casts it and the Packet gets a null pair.
        ASN1Value tmp2 = contents.elementAt(1);
        KeyValuePair pair;
        if (Credentials.mode == 0 && tmp2 instanceof EXPLICIT) {
            // With mode 0 the EXPLICIT wrapper is removed to reach the KeyValuePair decoded by
            // KeyValuePairDecoder.
            pair = (KeyValuePair) ((EXPLICIT) tmp2).getContent();
        } else {
            pair = (KeyValuePair) tmp2;
        }
        return new Packet(ver, pair);
    }
}
