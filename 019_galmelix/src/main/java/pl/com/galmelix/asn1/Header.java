/*
 * Pairs an AlgorithmIdentifier with an OCTET_STRING and encodes them as a two-element SEQUENCE.
 * The constructor copies both into items, which both encode methods write. The SEQUENCE tag and a
 * shared HeaderTemplate are assigned once in the static block.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;

public class Header implements ASN1Value
{
	private SEQUENCE items;
	private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier kind;
	private OCTET_STRING body;

	private static final Tag tag;
	private static final HeaderTemplate template;

	public Header(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier kind, OCTET_STRING body)
	{
		// items is built once here, so encode writes the values given to the constructor, not
		// later values set through setKind or setBody.
		this.items = new SEQUENCE();

		this.items.addElement(kind);
		this.items.addElement(body);

		this.kind = kind;
		this.body = body;
	}

	public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getKind()
	{
		return this.kind;
	}

	public void setKind(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier kind)
	{
		this.kind = kind;
	}

	public OCTET_STRING getBody()
	{
		return this.body;
	}

	public void setBody(OCTET_STRING body)
	{
		this.body = body;
	}

	/**
	 * Package-level access to the tag for decoders in this package.
	 */
	static Tag tagValue()
	{
		return tag;
	}

	public static HeaderTemplate getTemplate()
	{
		return template;
	}

	public Tag getTag()
	{
		return tag;
	}

	public void encode(OutputStream out) throws IOException
	{
		this.items.encode(out);
	}

	/**
	 * Accepting a tag lets an enclosing template write the header under an implicit tag.
	 */
	public void encode(Tag tag, OutputStream out)
			throws IOException
	{
		this.items.encode(tag, out);
	}

	static
	{
		// Both statics are assigned once when the class loads, before any instance or getTemplate
		// call can use them.
		tag = SEQUENCE.TAG;
		template = new HeaderTemplate();
	}
}
