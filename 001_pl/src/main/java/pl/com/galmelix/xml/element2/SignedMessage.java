/*
 * Holds the parts of a signed message and writes them out as one root element. Header and
 * signature are encoded unconditionally, so both must be set before toBytes is called. Timestamp,
 * envelope and reference are written only when set and while Strings.getValue() returns null, and
 * extra is written whenever it is set. Each part encodes itself separately, and its bytes are
 * appended in a fixed order.
 */
package pl.com.galmelix.xml.element2;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.block.BlockParser;

public abstract class SignedMessage extends NodeBase {

	// ---------------  Fields  ----------------

    
	/**
     * Header
     */
    protected KeyValueElement header = null;
    /**
     * Encoded right after header, with no null check.
     */
    protected ValueElement signature = null;
    protected ElementReader timestamp = null;
    //Envelope node
    protected Envelope3 envelope = null;
    //Reference
    protected BlockParser reference = null;
    //optional additional element
    protected ElementParser extra = null;

	// ---------------  Bean getters/setters  ----------------


    

	public ElementReader getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(ElementReader timestamp) {
		this.timestamp = timestamp;
	}

	public Envelope3 getEnvelope() {
		return envelope;
	}

	public void setEnvelope(Envelope3 envelope) {
		this.envelope = envelope;
	}

	public BlockParser getReference() {
		return reference;
	}

	public void setReference(BlockParser reference) {
		this.reference = reference;
	}

	public ElementParser getExtra() {
		return extra;
	}

	public void setExtra(ElementParser extra) {
		this.extra = extra;
	}

	public ValueElement getSignature() {
		return signature;
	}

	public void setSignature(ValueElement signature) {
		this.signature = signature;
	}

	public KeyValueElement getHeader() {
		return header;
	}

	public void setHeader(KeyValueElement header) {
		this.header = header;
	}


	// ---------------  Public methods  ----------------

	public abstract byte[] toBytes(String ns, String encoding);
	
	/**
	 * Writes the root element with all present child elements.
	 * 
	 * @param rootTag - root element name
	 * @param ns - namespace
	 * @param encoding - output encoding
	 * @return encoded bytes
	 */
	public byte[] toBytes(final String rootTag, final String ns, final String encoding) {
		// Each part is encoded on its own with the same ns and encoding and spliced in as raw
		// bytes. Note that ns + "" turns a null namespace into the text null.
		XmlWriter w = new XmlWriter(ns, encoding);
		//root
		w.writePrefixed(rootTag, valid);
		//header
		final byte[] bytesTmp = header.encode(ns + "", encoding);
		w.writeRawBytes(bytesTmp);
		//signature
		final String d = Strings.getValue();
		final byte[] bytesTmp2 = signature.encode(ns +"", encoding);
		w.writeRawBytes(bytesTmp2);
		//timestamp, optional
		SignedMessage decl1 = this;
		// Order matters for the output: timestamp, then envelope, then reference, each skipped
		// when its field is null.
		if (d == null) {
			if (decl1.timestamp != null) {
				final byte[] bytesTmp20 = timestamp.toBytes(ns+"", encoding);
				w.writeRawBytes(bytesTmp20);
			}
			decl1 = this;
		}
		//envelope
		if (d == null) {
			if (decl1.envelope != null) {
				final byte[] bytesTmpEnv = envelope.encode(ns+"", encoding);
				w.writeRawBytes(bytesTmpEnv);
			}
			decl1 = this;
		}
		//reference, optional
		if (d == null) {
			if (decl1.reference != null) {
				final byte[] bytesTmp3 = reference.toBytes(ns+"", encoding);
				w.writeRawBytes(bytesTmp3);
			}
			decl1 = this;
		}
		// Unlike the three parts above, extra does not depend on d.
		if (decl1.extra != null) {
			//optional additional element
			final byte[] bytesTmp35 = extra.toBytes(ns+"", encoding);
			w.writeRawBytes(bytesTmp35);
		}
		
		//closing root
		w.writeOpenTag(rootTag);
		return w.getOutput();
	}
	
	
}
