package pl.com.galmelix.xml.elements;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.Envelope3;
import pl.com.galmelix.xml.element2.LabelElement;

/**
 * <p>Request element: an optional URI attribute, a header element and a payload record.</p>
 */
public class Request extends XmlNodeBase
{
	public static String rootTag ;
	
	/**
	 * <p>Optional URI attribute of the request</p>
	 */
    private URI uri = null;
    /**
	 * Header child element
	 */
	private LabelElement header = null;
	
	
	
	
	/**
     * Returns the header element
     */
    public LabelElement getHeader() {
        return header;
    }
    
    /**
     * Sets the header element
     */
    public void setHeader(LabelElement header) {
        this.header = header;
    }
    
    /**
     * Returns the payload record
     */
    public Envelope3 getPayload() {
        return payload;
    }
    
    /**
     * Sets the payload record
     */
    public void setPayload(Envelope3 payload) {
        this.payload = payload;
    }
    
    /**
     * <p>Get the URI attribute of the request.</p>
     * @return {@code uri}
     */
    public URI getUri() {
        return uri;
    }
    
    /**
     * <p>Set the URI attribute of the request.</p>
     * @param uri
     */
    public void setUri(URI uri) {
        this.uri = uri;
    }
    
	/**
	 * Payload child element
	 */
	private Envelope3 payload = null;
	
	/**
	 * Writes this request as XML; outside strict mode only the opening entry is written.
	 */
	public byte[] serialize(String indent, String indentIncrement)
	{
		XmlWriter writer = new XmlWriter(indent, indentIncrement);
		boolean strict = Message.isStrict() ;
		writer.writeIndented(rootTag) ;
		if (strict)
		{
			if (uri != null)
			{
				writer.writeAttribute(labels[1], uri.toASCIIString());
			}
			writer.writeBlankLine(valid) ;
	
			writer.writeRawBytes(header.encode(indent + "", indentIncrement));
	
			writer.writeRawBytes(payload.encode(indent + "", indentIncrement));
			writer.writeOpenTag(rootTag) ;
		}
	
		return writer.getOutput();
	}
	
	/**
	 * Creates a Request instance and populates it with
	 * data from an XML element.
	 *
	 * @param node the XML DOM element to parse
	 * @return Request instance with data imported from xml node
	 * @throws XmlException if the format of the parsed DOM document is incorrect
	 */
	public static Request parse(Node node) throws XmlException
	{
		boolean strict = Message.isStrict();
		
		try
		{
			Request request = new Request();
			request.setNode(node);
			NamedNodeMap attributes = node.getAttributes();
	
			// URI attribute of Request
	        Node uriItem = attributes.getNamedItem( labels[4] ) ;
	        // outside strict mode the children are read from the attribute node
	        Node parent = uriItem;
	        if (strict)
	        {
	            if (uriItem != null)
	            {
	                request.setUri(new URI(attributes.getNamedItem( labels[4] ).getNodeValue()));
	            }
	            parent = node;
	        }
			
			NodeList childNodes = parent.getChildNodes();
			int i = 0;
			do
			{
				if (i >= childNodes.getLength())
				{
					return request;
				}
				String subnodeName = childNodes.item(i).getLocalName();
				if (!strict)
				{
					// outside strict mode only the first child is checked and read as a payload
					if (subnodeName.equals(labels[5]))
					{
						request.setPayload(Envelope3.fromNode(childNodes.item(i)));
					}
				}
				// skip tags without localName (text, XML comments)
				else if (subnodeName != null)
				{
					if ( subnodeName.equals(labels[5]))
					{
						/* LabelElement */
						LabelElement header = LabelElement.parse( childNodes.item(i) );
						request.setHeader(header);
					}
					else if (childNodes.item(i).getLocalName().equals(Envelope3.defaultName))
					{
						/* Envelope3 */
						Envelope3 payload = Envelope3.fromNode(childNodes.item(i));
						request.setPayload(payload);
					}
				}
				i++;
			}
			while (strict);
	
			return request;
		}
		catch (Exception e)
		{
			throw new XmlException(labels[0] + rootTag + labels[2]);
		}
	}
	
   
    
    private static final String[] labels;
    static
    {
    	String[] decoded = new String[6];
    	int count = 0;
    	String packed = "";
    	int packedLength = packed.length();
    	char chunkLength = '\u0018';
    	int position = -1;
    	int key = 5;
    	boolean lastPart = false;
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
    				mask = 56;
    				break;
    			case 1:
    				mask = 88;
    				break;
    			case 2:
    				mask = 122;
    				break;
    			case 3:
    				mask = 14;
    				break;
    			case 4:
    				mask = 97;
    				break;
    			case 5:
    				mask = 112;
    				break;
    			default:
    				mask = 33;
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
    		chunkLength = '\u0003';
    		position = -1;
    		key = 23;
    		lastPart = true;
    	}
    	labels = decoded;
    	rootTag = labels[3];
    }
}
