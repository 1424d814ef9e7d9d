package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.cert.CertificateSet;
import pl.com.galmelix.xml.cert.ValueElement;
import pl.com.galmelix.xml.cert.ValueElement2;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.SigningCertificate;
import pl.com.galmelix.xml.tasks.SigningTime;

/**
 * <p>Message element with info, extra, head, trailer, footer, meta and child elements.</p>
 */ 
public class Message extends XmlNodeBase
{
	public static String rootTag ;
	
	ValueElement2 info = null;
	
	ValueElement extra = null;
	
	Format head = null;
	
	SigningTime trailer = null;
	
	CertificateSet footer = null;
	
	SigningCertificate meta = null;	
	
	Message child = null;
	
	/**
	 * Returns the head element
	 */
	public Format getHead()
	{
		return head;
	}
	
	/**
	 * Sets the head element
	 */
	public void setHead(Format head)
	{
		this.head = head;
	}
	
	/**
	 * Returns the info element
	 */
	public ValueElement2 getInfo()
	{
		return info;
	}
	
	/**
	 * Sets the info element
	 */
	public void setInfo(ValueElement2 info)
	{
		this.info = info;
	}
	
	/**
	 * Returns the trailer element
	 */
	public SigningTime getTrailer()
	{
		return trailer;
	}
	
	/**
	 * Sets the trailer element
	 */
	public void setTrailer(SigningTime trailer)
	{
		this.trailer = trailer;
	}
	
	/**
	 * Returns the meta element
	 */
	public SigningCertificate getMeta()
	{
		return meta;
	}
	
	/**
	 * Sets the meta element
	 */
	public void setMeta(SigningCertificate meta)
	{
		this.meta = meta;
	}
	
	/**
	 * Returns the child element
	 */
	public Message getChild()
	{
		return child;
	}
	
	/**
	 * Sets the child element
	 */
	public void setChild(pl.com.galmelix.xml.elements.Reply child)
	{
		this.child = child;
	}
	
	/**
	 * Returns the extra element
	 */
	public ValueElement getExtra()
	{
		return extra;
	}
	
	/**
	 * Sets the extra element
	 */
	public void setExtra(ValueElement extra)
	{
		this.extra = extra;
	}
	
	/**
	 * Returns the footer element
	 */
	public CertificateSet getFooter()
	{
		return footer;
	}
	
	/**
	 * Sets the footer element
	 */
	public void setFooter(CertificateSet footer)
	{
		this.footer = footer;
	}
	
	/**
	 * Writes this message as XML; in lenient mode only info and child are written.
	 */
	public byte[] serialize(String indent, String indentIncrement)
	{
		XmlWriter writer = new XmlWriter(indent, indentIncrement);
		
		writer.writePrefixed( rootTag, valid ) ;
		
		boolean write = Message.isLenient();
		
		writer.writeRawBytes(info.encodeBytes(indent + "", indentIncrement)) ;
		
		if (!write)
		{
			if (extra != null)
			{
				writer.writeRawBytes(extra.encodeXML(indent + "", indentIncrement)) ;
			}
			writer.writeRawBytes(head.encodeXML(indent + "", indentIncrement)) ;
			writer.writeRawBytes(trailer.encodeXML(indent + "", indentIncrement)) ;
			if (footer != null)
			{
				writer.writeRawBytes(footer.encodeXML(indent + "", indentIncrement)) ;
			}
			writer.writeRawBytes(meta.encodeXML(indent + "", indentIncrement)) ;
		}
		if (child != null  ||  write )
		{
			writer.writeRawBytes(child.serialize(indent + "", indentIncrement)) ;
		}
		writer.writeOpenTag(rootTag) ;
		byte[] ret = writer.getOutput();
		if (write)
			setContext("");
		return ret;
	}
	
	/**
	 * <p>Creates a Message instance and populates it with
	 * data from an XML element.</p>
	 *
	 * @param node the XML DOM element to parse
	 * @return Message instance with data imported from xml node
	 * @throws XmlException if the format of the passed DOM document is incorrect
	 */
	public static Message parse(Node node) throws XmlException
	{
		boolean lenient = isLenient();
		
		try
		{
			Message msg = new Message();
			msg.setNode(node);

			// no attributes
	
			NodeList childNodes = node.getChildNodes();
			int i = 0;
			do
			{
				if (i >= childNodes.getLength())
				{
					return msg;
				}
				String subnodeName = childNodes.item(i).getLocalName();
				if (lenient)
				{
					// in lenient mode only the first child is checked and read as a reply
					if (subnodeName.equals( labels[1] ))
					{
						msg.setChild(new Reply(Message.parse(childNodes.item(i))));
					}
				}
				// skip tags without localName (text, XML comments)
				else if (subnodeName != null)
				{
					if( subnodeName.equals( labels[1] ) )
					{
						/* ValueElement2 */
						ValueElement2 info = ValueElement2.parse(childNodes.item(i));
						msg.setInfo( info ) ;
					}

					else if( childNodes.item(i).getLocalName().equals( labels[2] ) )
					{
						/* ValueElement */
						ValueElement extra = ValueElement.decode(childNodes.item(i));
						msg.setExtra(extra);
					}
					
					else if( childNodes.item(i).getLocalName().equals( labels[6] ) )
					{
						/* Format */
						Format head = Format.decode( childNodes.item(i));
						msg.setHead(head) ;
					}
					
					else if( childNodes.item(i).getLocalName().equals( labels[5] ) )
					{
						/* SigningTime */
						SigningTime trailer = SigningTime.decode(childNodes.item(i));
						msg.setTrailer(trailer);
					}

					else if( childNodes.item(i).getLocalName().equals( CertificateSet.rootName ) )
					{
						/* CertificateSet */
						CertificateSet footer = CertificateSet.decode(childNodes.item(i));
						msg.setFooter(footer);
					}

					else if( childNodes.item(i).getLocalName().equals( labels[7] ) )
					{
						/* SigningCertificate */
						SigningCertificate meta = SigningCertificate.decode(childNodes.item(i));
						msg.setMeta(meta);
					}

					else if( childNodes.item(i).getLocalName().equals( Reply.tag ) )
					{
						/* Reply */
						Reply child = new Reply(Message.parse(childNodes.item(i))) ;
						msg.setChild(child);
					}
				}
				i++;
			}
			while (!lenient);
	
			return msg;
		}
		catch (Exception e)
		{
			throw new XmlException( labels[4] + rootTag + labels[0] ) ;
		}
	}
    
    /**
     * @param strict shared mode flag used by parse and serialize
     */
    public static void setStrict( boolean strict )
    {
        Message.strict = strict;
    }

    /**
     * @return the shared mode flag used by parse and serialize
     */
    public static boolean isStrict()
    {
        return strict;
    }

	
    /**
     * @return the negation of {@link #isStrict()}
     */
    public static boolean isLenient()
    {
    	return !isStrict() ;
    }
	
    private static boolean strict;
    private static final String[] labels;
    static
    {
    	String[] decoded = new String[8];
    	int count = 0;
    	String packed = "";
    	int packedLength = packed.length();
    	char chunkLength = '\u0005';
    	int position = -1;
    	int key = 123;
    	boolean lastPart = false;
    	setStrict(true);
    	while (true)
    	{
    		position++;
    		char[] chars = packed.substring(position, position + chunkLength).toCharArray();
    		int index = 0;
    		do
    		{
    			int mask;
    			switch (index % 7)
    			{
    			case 0:
    				mask = 0x29;
    				break;
    			case 1:
    				mask = 0x11;
    				break;
    			case 2:
    				mask = 0x2D;
    				break;
    			case 3:
    				mask = 0x26;
    				break;
    			case 4:
    				mask = 0x1C;
    				break;
    			case 5:
    				mask = 0x0D;
    				break;
    			default:
    				mask = 0x22;
    				break;
    			}
    			chars[index] = (char) (chars[index] ^ (key ^ mask));
    			index++;
    		}
    		while (index < chars.length);
    		decoded[count++] = new String(chars).intern();
    		position += chunkLength;
    		if (position < packedLength)
    		{
    			// the next chunk length is stored right after the current chunk
    			chunkLength = packed.charAt(position);
    			continue;
    		}
    		if (lastPart)
    		{
    			break;
    		}
    		packed = "";
    		packedLength = packed.length();
    		chunkLength = '\u0006';
    		position = -1;
    		key = 23;
    		lastPart = true;
    	}
    	labels = decoded;
    	Message.rootTag = labels[3];
    }
}
