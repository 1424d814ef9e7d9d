/*
 * Pairs an OBJECT IDENTIFIER with an ANY value in a SEQUENCE that is used only for encoding; no
 * accessors expose the parts.
 */
package pl.com.galmelix.asn1.sequence;

import org.mozilla.jss.asn1.ANY;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

public class ExtensionSequence implements ASN1Value {

	private SEQUENCE value;
	private OBJECT_IDENTIFIER first;
	private ANY second;
	/**
	 * Universal SEQUENCE tag, used by getTag and by the one-argument encode.
	 */
	static Tag tag = SEQUENCE.TAG;
	private static ExtensionSequenceTemplate template = new ExtensionSequenceTemplate();

	public ExtensionSequence(OBJECT_IDENTIFIER first, ANY second) {
        this.first = first;
        this.second = second;
        value = new SEQUENCE();
        // Both parts are added without null checks, identifier first and value second, and that
        // order fixes the encoded order.
        value.addElement(first);
        value.addElement(second);
	}

	public Tag getTag() {
		return tag;
	}

	public void encode(OutputStream stream) throws IOException {
		encode(tag, stream);
	}

	/**
	 * The passed tag is used in place of the SEQUENCE tag when writing.
	 */
	public void encode(Tag tag, OutputStream stream) throws IOException {
		value.encode(tag, stream);
	}

	public static ExtensionSequenceTemplate getTemplate() {
		return template;
	}

}
