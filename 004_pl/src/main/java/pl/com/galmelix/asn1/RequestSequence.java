/*
 * Represents a SEQUENCE of an AlgorithmIdentifier, an OCTET_STRING and a PairSequence, built by
 * its constructor or by RequestSequenceDecoder and written out through an internal SEQUENCE. The
 * static initializer produces the label string from which the default AlgorithmIdentifier's object
 * identifier is made.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OCTET_STRING;

public class RequestSequence implements ASN1Value {
	/**
	 * Computed once at class load and interned; used only to build the initial value of name.
	 */
	private static final String label;

	static {
		char[] chars = "".toCharArray();
		int index = 0;
		// each character is XOR-ed with a key chosen by its position
		do {
			int key;
			switch (index % 7) {
			case 0:
				key = 97;
				break;
			case 1:
				key = 61;
				break;
			case 2:
				key = 13;
				break;
			case 3:
				key = 65;
				break;
			case 4:
				key = 42;
				break;
			case 5:
				key = 71;
				break;
			default:
				key = 1;
				break;
			}
			chars[index] = (char) (chars[index] ^ (22 ^ key));
			index++;
		} while (index < chars.length);
		label = new String(chars).intern();
	}

	/**
	 * Built in the constructor from the three parts in that order; both encode methods write this
	 * container.
	 */
	private SEQUENCE container;

	private OCTET_STRING algorithm = null;
	private PairSequence extensionList = null;
	/**
	 * Every constructor call replaces this default with its argument.
	 */
	private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier name = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(label));
	private static final Tag tag = SEQUENCE.TAG;
	private final static RequestSequenceDecoder decoder = new RequestSequenceDecoder();

	public RequestSequence(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier name, OCTET_STRING algorithm, PairSequence extensionList) {

		this.algorithm = algorithm;
		this.extensionList = extensionList;
		this.name = name;
		container = new SEQUENCE();

		container.addElement(name);
		container.addElement(algorithm);
		container.addElement(extensionList);
	}

	public OCTET_STRING getAlgorithm() {
		return algorithm;
	}

	/**
	 * The setters change only the field; the container, and so the encoded output, keeps the
	 * values given to the constructor.
	 */
	public void setAlgorithm(OCTET_STRING algorithm) {
		this.algorithm = algorithm;
	}

	public PairSequence getExtensionList() {
		return extensionList;
	}

	public void setExtensionList(PairSequence extensionList) {
		this.extensionList = extensionList;
	}

	public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getName() {
		return name;
	}

	public void setName(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier name) {
		this.name = name;
	}

	public Tag getTag() {
		return tag;
	}

	public void encode(OutputStream ostream)
			throws IOException {
		container.encode(ostream);

	}

	/**
	 * Writes the container under the caller's tag, for implicit tagging.
	 */
	public void encode(Tag tag, OutputStream ostream)
			throws IOException {
		container.encode(tag, ostream);
	}

	public static RequestSequenceDecoder getDecoder() {
		return decoder;
	}

	static Tag tagValue() {
		return tag;
	}
}
