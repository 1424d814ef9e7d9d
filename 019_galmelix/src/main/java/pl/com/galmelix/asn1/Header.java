package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.bc;

/**
 * A pair of kind and body. items takes both at construction and is what a() writes.
 */
public class Header implements org.mozilla.jss.asn1.j
{
	private org.mozilla.jss.asn1.bc items;
	private org.mozilla.jss.d.c.b kind;
	private org.mozilla.jss.asn1.tb body;

	private static final org.mozilla.jss.asn1.gc tag;
	private static final HeaderTemplate template;

	public Header(org.mozilla.jss.d.c.b kind, org.mozilla.jss.asn1.tb body)
	{
		this.items = new org.mozilla.jss.asn1.bc();

		this.items.a(kind);
		this.items.a(body);

		this.kind = kind;
		this.body = body;
	}

	public org.mozilla.jss.d.c.b getKind()
	{
		return this.kind;
	}

	/**
	 * setKind and setBody change only the fields, not items, so encoding still writes the values
	 * given to the constructor.
	 */
	public void setKind(org.mozilla.jss.d.c.b kind)
	{
		this.kind = kind;
	}

	public org.mozilla.jss.asn1.tb getBody()
	{
		return this.body;
	}

	public void setBody(org.mozilla.jss.asn1.tb body)
	{
		this.body = body;
	}

	static org.mozilla.jss.asn1.gc getTag()
	{
		return tag;
	}

	public static HeaderTemplate getTemplate()
	{
		return template;
	}

	public org.mozilla.jss.asn1.gc a()
	{
		return tag;
	}

	public void a(OutputStream out) throws IOException
	{
		this.items.a(out);
	}

	public void a(org.mozilla.jss.asn1.gc tag, OutputStream out)
			throws IOException
	{
		this.items.a(tag, out);
	}

	static
	{
		tag = bc.e;
		template = new HeaderTemplate();
	}
}
