/*
 * Represents an ASN.1 SEQUENCE of an algorithm identifier, an octet string of parameters and an
 * optional pair sequence. Encoding is delegated to a JSS SEQUENCE assembled in the constructor.
 * DataBundleTemplate, held as a shared static instance, decodes input back into this class through
 * the same three-argument constructor.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class DataBundle
implements ASN1Value
{
	/**
	 * Built only in the constructor; the setters change the fields the getters return but not this
	 * sequence, so encode keeps writing the values passed at construction.
	 */
	private SEQUENCE sequence;
	private OCTET_STRING params = null;
	private PairSequence extras = null;
	/**
	 * Initializer value that the constructor then overwrites with its argument; it reads the
	 * static ENCODED_OID, which class initialization sets before any instance exists.
	 */
	private AlgorithmIdentifier oid = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(ENCODED_OID));
	private static final Tag DEFAULT_TAG;
	private static final String ENCODED_OID;
	

	public DataBundle(AlgorithmIdentifier algorithmID, OCTET_STRING params, PairSequence extras) {
		this.params = params;
		this.extras = extras;
		this.oid = algorithmID;
		this.sequence = new SEQUENCE();
		this.sequence.addElement(algorithmID);
		this.sequence.addElement(params);
		this.sequence.addElement(extras);		
	}
	public OCTET_STRING getParams() {
		return params;
	}
	public void setParams(OCTET_STRING params) {
		this.params = params;
	}
	public PairSequence getExtras() {
		return extras;
	}
	public void setExtras(PairSequence extras) {
		this.extras = extras;
	}
	public AlgorithmIdentifier getOid() {
		return oid;
	}
	public void setOid(AlgorithmIdentifier oid) {
		this.oid = oid;
	}
	@Override
	public Tag getTag()
	{
		return DEFAULT_TAG;
	}
	@Override
	public void encode(OutputStream stream) throws IOException {
		sequence.encode(stream);
	}
	@Override
	public void encode(Tag tag, OutputStream stream)
			throws IOException {
		sequence.encode(tag, stream);
	}
	public static DataBundleTemplate getTemplate() {
		return TEMPLATE;
	}
	private static final DataBundleTemplate TEMPLATE;

	static Tag getDefaultTag() {
		return DEFAULT_TAG;
	}
	static {
		// decodes the obfuscated OID string
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int k;
			switch (i % 7) {
			case 0: k = 93; break;
			case 1: k = 91; break;
			case 2: k = 43; break;
			case 3: k = 19; break;
			case 4: k = 99; break;
			case 5: k = 40; break;
			default: k = 18; break;
			}
			chars[i] ^= 37 ^ k;
			i++;
		} while (i < chars.length);
		ENCODED_OID = new String(chars).intern();
		DEFAULT_TAG = SEQUENCE.TAG;
		// Created last during class initialization; getTemplate hands out this one shared
		// instance.
		TEMPLATE = new DataBundleTemplate();
	}
}
