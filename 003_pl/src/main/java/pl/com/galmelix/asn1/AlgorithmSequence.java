/*
 * Models an ASN.1 SEQUENCE of an object identifier followed by an optional nested SEQUENCE of
 * entries. Encoding is delegated to an internal JSS SEQUENCE that the constructor builds. Decoding
 * goes the other way through the shared AlgorithmSequenceTemplate, which rebuilds an instance with
 * whichever constructor matches the input.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class AlgorithmSequence 
implements ASN1Value
{
	/**
	 * Holds the encoded children in order and is filled once by a constructor, so algorithmId and
	 * extras are read-only views of it.
	 */
	private SEQUENCE elements = new SEQUENCE();
	private OBJECT_IDENTIFIER algorithmId;
	private SEQUENCE extras;
	private static final Tag DEFAULT_TAG;
	
	static { DEFAULT_TAG = SEQUENCE.TAG;};
	
	public AlgorithmSequence(OBJECT_IDENTIFIER algorithmId, SEQUENCE extras) {
		elements.addElement(algorithmId);
		elements.addElement(extras);
		this.algorithmId = algorithmId;
		this.extras = extras;
		}
	public AlgorithmSequence(OBJECT_IDENTIFIER algorithmId) {
		elements.addElement(algorithmId);
		this.algorithmId = algorithmId;
	}
	public OBJECT_IDENTIFIER getAlgorithmId() {
		return algorithmId;
	}
	public SEQUENCE getExtras() {
		return extras;
	}
	/**
	 * Casts every element of extras to AttributeEntry; an instance built without extras, such as a
	 * decoded one whose optional part was absent, yields an empty array rather than null.
	 */
	public AttributeEntry[] getEntries()
	{
		if(extras == null) return new AttributeEntry[0];
		AttributeEntry res[] = new AttributeEntry[extras.size()];
		for(int i=0; i < res.length; i++)
			res[i] = (AttributeEntry) extras.elementAt(i);
		return res;
		
	}
	@Override
	public Tag getTag()
	{
		return DEFAULT_TAG;
	}
	@Override
	public void encode(OutputStream stream) throws IOException {
		elements.encode(stream);
	}
	@Override
	public void encode(Tag tag, OutputStream stream)
			throws IOException {
		elements.encode(tag, stream);
	}
	public static AlgorithmSequenceTemplate getTemplate() {
		return TEMPLATE;
	}
	private static final AlgorithmSequenceTemplate TEMPLATE;

	static {
		TEMPLATE = new AlgorithmSequenceTemplate();
	};
	static Tag getDefaultTag() {
		return DEFAULT_TAG;
	}
}
