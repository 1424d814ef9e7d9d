/*
 * Holds an AlgorithmIdentifier and an OCTET STRING and encodes them as a DER SEQUENCE of the two.
 * That SEQUENCE is built once in the constructor and both encode methods write it. A shared static
 * decoder is exposed for templates such as the one in TbsCertListDecoder.
 */
package pl.com.galmelix.cert;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class NamedValue implements ASN1Value {
	private SEQUENCE contents;
	private AlgorithmIdentifier name;
	private OCTET_STRING value;
	private static final Tag tag;
	private static final NamedValueDecoder holder;

	static {
                tag = SEQUENCE.TAG;
		holder = 
                    new NamedValueDecoder();
	}

	/**
	 * The setters replace only the fields the getters return, not the members of contents, so
	 * encoding still writes the name and value given here.
	 */
	public NamedValue(AlgorithmIdentifier name, OCTET_STRING value) {
		contents = new SEQUENCE();
		contents.addElement(name);
		contents.addElement(value);
		this.name = name;
		this.value = value;
	}

	public AlgorithmIdentifier getName() {
		return name;
	}

	public void setName(AlgorithmIdentifier name) {
		this.name = name;
	}

	public OCTET_STRING getValue() {
		return value;
	}

	public void setValue(OCTET_STRING value) {
		this.value = value;
	}

	public Tag getTag() {
		return tag;
	}

	public void encode(OutputStream outs) throws IOException {
		contents.encode(outs);
	}

	public void encode(Tag tag, OutputStream outs)
			throws IOException {
		contents.encode(tag, outs);
	}

	public static NamedValueDecoder getHolder() {
		return holder;
	}

	static Tag getStaticTag() {
		return tag;
	}
    
}
