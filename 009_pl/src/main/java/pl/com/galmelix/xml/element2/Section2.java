/*
 * Section2 maps one DOM element to four optional single parts: header, footer, body and remarks.
 * parse scans the direct children and hands each one whose local name matches to that part's own
 * parse method, with the same position index. serialize emits strings[4] via writeLine, then each
 * non-null part in the order header, footer, body, remarks, then strings[1] via writeOpenTag. The
 * static initializer must fill strings before either method runs.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * XML element holding an optional header, footer, body and remarks part.
 */
public class Section2 extends AbstractXmlNode
{
	/**
	 * This is strings[1], the same name serialize passes to writeOpenTag at the end, unlike
	 * Block2, which uses its strings[0].
	 */
	public static final String tagName;
	
	/**
	 * All four parts start as null and stay null unless parse finds a matching child or a setter
	 * assigns one.
	 */
	private Title			header		= null;
	private Footer3		footer		= null;
	private Body3			body			= null;
	private Remarks		remarks		= null;
	
	public Title getHeader()
	{
		return header;
	}

	public void setHeader(Title header)
	{
		this.header = header;
	}

	public Remarks getRemarks()
	{
		return remarks;
	}

	public void setRemarks(Remarks remarks)
	{
		this.remarks = remarks;
	}

	public Body3 getBody()
	{
		return body;
	}

	public void setBody(Body3 body)
	{
		this.body = body;
	}

	public Footer3 getFooter()
	{
		return footer;
	}

	public void setFooter(Footer3 footer)
	{
		this.footer = footer;
	}

	public byte[] serialize( String prefix, String namespace, String schemaLoc )
	{
		XmlWriter w = new XmlWriter( namespace, schemaLoc );
		w.writeLine( prefix + strings[4], this.valid );
		if ( this.header != null )
		{
			// The output order is fixed here and does not follow the order in which the children
			// appeared in the parsed input.
			w.writeRawBytes( this.header.serialize( prefix, namespace + "", schemaLoc ) );
		}
		if ( this.footer != null )
		{
			w.writeRawBytes( this.footer.serialize( prefix, namespace + "", schemaLoc ) );
		}
		if ( this.body != null )
		{
			w.writeRawBytes( this.body.serialize( prefix, namespace + "", schemaLoc ) );
		}
		if ( this.remarks != null )
		{
			w.writeRawBytes( this.remarks.serialize( prefix, namespace + "", schemaLoc ) );
		}
		w.writeOpenTag( prefix + strings[1] );
		return w.getOutput();
	}


	public static Section2 parse(Node node, int pos) throws XmlException
	{
		Section2 section = new Section2();
		section.setNode(node);
		section.setIndex(pos);
		NodeList children = node.getChildNodes();
		for ( int i = 0; i < children.getLength(); ++i )
		{
			if(children.item(i).getLocalName()==null) continue;
			// These are plain ifs rather than else-if, so every name is tested for each child. A
			// repeated child of the same name calls the setter again and the last one wins.
			if ( children.item( i ).getLocalName().equals( strings[ 0 ] ) )
			{
				section.setHeader( Title.parse( children.item( i ), pos ) );
			}
			if ( children.item( i ).getLocalName().equals( strings[ 5 ] ) )
			{
				section.setFooter( Footer3.parse( children.item( i ), pos ) );
			}
			if ( children.item( i ).getLocalName().equals( strings[ 2 ] ) )
			{
				section.setBody( Body3.parse( children.item( i ), pos ) );
			}
			if ( children.item( i ).getLocalName().equals( strings[ 3 ] ) )
			{
				section.setRemarks( Remarks.parse( children.item( i ), pos ) );
			}
		}
		return section;
	}
	
	private static final String[] strings;

	// Each blob holds length-prefixed chunks whose characters are XOR-masked.
	static
	{
		// This uses the same chunk scheme as Block2 but with its own lengths, keys and mask, and
		// it yields six table entries.
		String[] decoded = new String[6];
		String[] blobs = { "", "" };
		int[] firstLengths = { 4, 24 };
		int[] keys = { 24, 56 };
		int[] mask = { 120, 111, 35, 26, 15, 117, 20 };
		int count = 0;
		for ( int b = 0; b < blobs.length; b++ )
		{
			String blob = blobs[b];
			int length = firstLengths[b];
			int pos = 0;
			while ( true )
			{
				char[] chars = blob.substring( pos, pos + length ).toCharArray();
				int k = 0;
				do
				{
					chars[k] ^= keys[b] ^ mask[k % 7];
					k++;
				}
				while ( k < chars.length );
				decoded[count++] = new String( chars ).intern();
				pos += length;
				if ( pos >= blob.length() )
				{
					break;
				}
				length = blob.charAt( pos );
				pos++;
			}
		}
		strings = decoded;
		// The index roles are strings[1] for the tag name, strings[4] for the opening write, and
		// strings[0], [5], [2] and [3] for the header, footer, body and remarks children.
		tagName = strings[1];
	}
}
