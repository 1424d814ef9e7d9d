/*
 * Encodes a Bundle and an Envelope as one SEQUENCE, whose element list the constructor builds
 * according to MessageDecoder's shared flag.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class Packet 
	implements ASN1Value {
	private Bundle metadata = null;
	private Envelope attributes = null;
	
	private SEQUENCE encoder = new SEQUENCE();
	
	private static final Tag tag = SEQUENCE.TAG;
	private static final PacketDecoder decoder = new PacketDecoder();
	
	public Bundle getMetadata() {
		return metadata;
	}
	
	public Envelope getAttributes() {
		return attributes;
	}
	
	public Packet(
		Bundle metadata, 
		Envelope attributes
	) {
		int flag = MessageDecoder.getFlag();
		this.metadata = metadata;
		encoder.addElement(metadata);
		// With flag 0 the attributes are stored, and a null value is left out, giving a
		// one-element SEQUENCE. With any other flag the field stays null, but the argument is
		// still appended.
		if (flag == 0) {
			this.attributes = attributes;
			if (attributes == null)
				return;
		}
		encoder.addElement(attributes);
	}

	@Override
	public Tag getTag() {
		return tag;
	}
	
	@Override
	public void encode(OutputStream stream)
			throws IOException {
        encode(tag, stream);
    }

	/**
	 * The given tag replaces the SEQUENCE tag of the encoder built in the constructor.
	 */
	@Override
	public void encode(Tag tag, OutputStream stream)
			throws IOException {
		encoder.encode(tag, stream);
	}
	
	public static PacketDecoder getDecoder() {
		return decoder;
	}
	
	static Tag getTag() {
		return tag;
	}
}
