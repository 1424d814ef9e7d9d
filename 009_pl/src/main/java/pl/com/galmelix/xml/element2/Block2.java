/*
 * Block2 maps one DOM element to a heading plus three ordered lists, and writes it back as bytes.
 * parse walks the element's direct children and routes each one by local name: a heading child
 * goes to the heading, and the other three kinds of child go to items, subItems and notes.
 * serialize writes the parts in a fixed order: the name at strings[4], then the heading, every
 * item, every sub-item and every note, and finally strings[0] through writeOpenTag. Both methods
 * use the strings table, which the static initializer fills on class load.
 */
package pl.com.galmelix.xml.element2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * XML element holding an optional heading and lists of items, sub-items and notes.
 */
public class Block2 extends AbstractXmlNode
{
	/**
	 * Set from strings[0] in the static initializer, so it equals the name serialize gives to
	 * writeOpenTag last.
	 */
	public static final String tagName;
	
	private Header							heading		= null;
	/**
	 * These are raw lists that parse fills through the getters. Each must hold the type serialize
	 * casts it to: CommitmentTypeIndication, CertIdList and XmlSectionNode in turn, or serialize
	 * throws ClassCastException.
	 */
	private ArrayList				items		= new ArrayList();
	private ArrayList				subItems = new ArrayList();
	private ArrayList				notes		= new ArrayList();
	
	public ArrayList getSubItems()
	{		
		return subItems;
	}
	
	/**
	 * Copies into an array sized to the list. toArray throws ArrayStoreException if any element is
	 * not a CertIdList.
	 */
	public CertIdList[] getSubItemArray()
	{
		CertIdList[] returnedModels = new CertIdList[subItems.size()];		
		return (CertIdList[]) subItems.toArray(returnedModels);		
	}

	public void setSubItems(ArrayList subItems)
	{		
		this.subItems = subItems;
	}
	
	public ArrayList getItems()
	{
		return items;
	}

	public void setItems(ArrayList items)
	{
		this.items = items;
	}

	public ArrayList getNotes()
	{
		return notes;
	}

	public void setNotes(ArrayList notes)
	{
		this.notes = notes;
	}

	public Header getHeading()
	{
		return heading;
	}

	public void setHeading(Header heading)
	{
		this.heading = heading;
	}
	
	public byte[] serialize( String prefix, String namespace, String schemaLoc )
	{
		XmlWriter w = new XmlWriter( namespace, schemaLoc );
		w.writePrefixed( prefix + strings[4], this.dirty );

		// Null parts and null lists are skipped here, so a setter given null only leaves that part
		// out of the output.
		if ( this.heading != null )
		{
			w.writeRawBytes( this.heading.encrypt( namespace + "", schemaLoc ) );
		}
	
		if ( this.items != null )
		{
			for ( int i = 0; i < items.size(); i++ )
			{
				w.writeRawBytes( ((CommitmentTypeIndication) items.get(i)).serialize( prefix, namespace + "", schemaLoc ) );
			}	
		}
		
		if ( this.subItems != null )
		{
			for ( int i = 0; i < subItems.size(); i++ )
			{
				w.writeRawBytes( ((CertIdList) subItems.get(i)).serialize( prefix, namespace + "", schemaLoc ) );
			}	
		}
		
		if ( this.notes != null )
		{
			for ( int i = 0; i < notes.size(); i++ )
			{
				w.writeRawBytes( ((XmlSectionNode) notes.get(i)).toBytes( prefix, namespace + "", schemaLoc ) );
			}	
		}
		
		w.writeOpenTag( prefix + strings[0] );
		return w.getOutput();
	}


	public static Block2 parse(Node node, int pos) throws XmlException
	{
		Block2 block = new Block2();
		block.setNode(node);
		block.setIndex(pos);
		NodeList children = node.getChildNodes();
		for ( int i = 0; i < children.getLength(); ++i )
		{
			// Text and comment nodes have no local name, and skipping them keeps the equals calls
			// below from hitting null.
			if(children.item(i).getLocalName()==null) continue;
			if ( children.item( i ).getLocalName().equals( strings[ 3 ] ) )
			{
				// A repeated heading child overwrites the earlier one, while matching children of
				// the other three kinds are appended in document order.
				block.setHeading( Header.parse( children.item( i ) ) );
			}
			else if ( children.item( i ).getLocalName().equals( strings[ 5 ] ) )
			{
				block.getItems().add( CommitmentTypeIndication.parse( children.item( i ), pos ) );
			}
			else if ( children.item( i ).getLocalName().equals( strings[ 2 ] ) )
			{
				block.getSubItems().add( CertIdList.parse( children.item( i ), pos ) );
			}
			else if ( children.item( i ).getLocalName().equals( strings[ 1 ] ) )
			{
				block.getNotes().add( XmlSectionNode.parse( children.item( i ), pos ) );
			}
		}
		return block;
	}
	
	private static final String[] strings;

	// Each blob holds length-prefixed chunks whose characters are XOR-masked.
	static
	{
		// The first chunk of blob b takes its length from firstLengths[b]. Each char k is XORed
		// with keys[b] ^ mask[k % 7], so in a 10-char chunk index 7 reuses mask[0]. The count runs
		// across both blobs, so the second blob's results follow the first's in decoded.
		String[] decoded = new String[6];
		String[] blobs = { "", "" };
		int[] firstLengths = { 26, 26 };
		int[] keys = { 58, 15 };
		int[] mask = { 33, 23, 10, 111, 97, 18, 47 };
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
		// Both static finals are assigned here, before any parse or serialize call can read them.
		strings = decoded;
		tagName = strings[0];
	}
}
