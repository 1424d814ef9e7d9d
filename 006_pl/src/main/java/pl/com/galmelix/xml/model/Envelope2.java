/*
 * Turns an envelope element into bytes and back again. encodeXML writes an opening element with
 * the key attribute, then the bytes of each child section in a fixed order, and then the closing
 * name. parseNode picks out each child element by its local name and passes it to that section
 * type's parser. Both methods look up their element names in the elementNames table, which the
 * static initializer fills. Both also check that AbstractEnvelope.getDecodedStrings() is non-null
 * before they handle most sections.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.SignatureToCreate;
import pl.com.galmelix.xml.tasks.SigningResult;
import pl.com.galmelix.xml.tasks.dataobject.Request;

public class Envelope2 extends AbstractSigningItem
{
	private static final long serialVersionUID = -8665411621654089573L;

	/**
	 * Set at the end of the static initializer to entry 12 of the name table, the same name that
	 * encodeXML writes last.
	 */
	public static final String DELIMITER;

	/**
	 * Encoding writes this under name entry 2, while parsing reads it from name entry 9.
	 */
	private String key = null;
	private SectionElement credentials = null;
	private SignatureToCreate options = null;
	private ElementParserA context = null;
	private Request extra = null;
	private EncryptedIv security = null;
	private Footer2 session = null;
	private Response request = null;
	
	public Response getRequest() {
		return request;
	}
	
	public void setRequest(Response value) {
		this.request = value;
	}
	
	public ElementParserA getContext() {
		return context;
	}
	
	public void setContext(ElementParserA value) {
		context = value;
	}
	
	public SectionElement getCredentials() {
		return credentials;
	}
	
	public void setCredentials(SectionElement value) {
		credentials = value;
	}
	
	public String getKey() {
		return key;
	}
	
	public void setKey(String value) {
		this.key = value;
	}

	public SignatureToCreate getOptions() {
		return options;
	}
	
	public void setOptions(SignatureToCreate value) {
		this.options = value;
	}
	
	public Request getExtra() {
		return extra;
	}
	
	public void setExtra(Request value) {
		this.extra = value;
	}
	
	public EncryptedIv getSecurity() {
		return security;
	}
	
	public void setSecurity(EncryptedIv value) {
		this.security = value;
	}
	
	public Footer2 getSession() {
		return session;
	}
	
	public void setSession(Footer2 value) {
		this.session = value;
	}
	
	/**
	 * Each child gets indent + "", so it gets the same indent string that was passed in. The
	 * sections are written in this order: credentials, session, security, request, context,
	 * options, signingResult, extra.
	 */
	public byte[] encodeXML(String indent, String newLine)
	{
		XmlWriter writer = new XmlWriter(indent, newLine);
		
		writer.writeIndented(elementNames[5]);
		writer.writeAttribute(elementNames[2], key);
		
		String[] guard = AbstractEnvelope.getDecodedStrings();
		
		writer.writeBlankLine(modified);
		
		// If the decoded table from AbstractEnvelope is null, every guarded block is skipped, and
		// only extra and the closing name are written.
		if (guard != null)
		{
			if (credentials != null) {
				writer.writeRawBytes(credentials.toBytes(indent + "", newLine));
			}
		}
		
		if (guard != null)
		{
			if (session != null) {
				writer.writeRawBytes(session.serialize(indent + "", newLine));
			}
		}
		
		if (guard != null)
		{
			if (security != null) {
				writer.writeRawBytes(security.transform(indent + "", newLine));
			}
		}
		
		if (guard != null)
		{
			if (request != null) {
				writer.writeRawBytes(request.encode(indent + "", newLine));
			}
		}
		
		if (guard != null)
		{
			if (context != null) {
				writer.writeRawBytes(context.toBytes(indent + "", newLine));
			}
			
			// options has no null check of its own, so it must be set before encoding whenever the
			// guard is non-null.
			writer.writeRawBytes(options.encodeXML(indent + "", newLine));
		}
		
		if (guard != null)
		{
			if (signingResult != null) {
				writer.writeRawBytes(signingResult.encodeXML(indent + "", newLine));
			}
		}
		
		if (extra != null) {
			writer.writeRawBytes(extra.build(indent + "", newLine));
		}
		
		writer.writeOpenTag(elementNames[12]);
		
		return writer.getOutput();
	}
	
	/**
	 * The node is stored on the new instance before its attributes and children are read.
	 */
	public static Envelope2 parseNode(Node node) throws XmlException
	{
		Envelope2 value = new Envelope2();
		
		value.setNode(node);
		
		NamedNodeMap attributes = node.getAttributes();
		
		String[] guard = AbstractEnvelope.getDecodedStrings();

		Node keyAttribute = attributes.getNamedItem(elementNames[9]);
		Node parent;
		
		if (guard == null)
		{
			parent = keyAttribute;
		}
		else
		{
			if (keyAttribute != null)
			{
				value.setKey(attributes.getNamedItem(elementNames[9]).getNodeValue());
			}
			parent = node;
		}
		
		NodeList childNodes = parent.getChildNodes();
		
		// Child elements with an unknown name are ignored. If a name appears twice, the later
		// element replaces the earlier value.
		for (int index = 0; index < childNodes.getLength(); index++)
		{
			// children are only read while the decoded table is available
			if (guard == null)
			{
				break;
			}
			
			String localName = childNodes.item(index).getLocalName();
			
			// Text and comment nodes have no local name, so they are skipped here.
			if (localName != null)
			{
				if (localName.equals(elementNames[10]))
				{
					value.setCredentials(SectionElement.parseFrom(childNodes.item(index)));
				}
				else if (localName.equals(elementNames[8]))
				{
					value.setSession(Footer2.parse(childNodes.item(index)));
				}
				else if (localName.equals(elementNames[3]))
				{
					value.setSecurity(EncryptedIv.fromNode(childNodes.item(index)));
				}
				else if (localName.equals(elementNames[1]))
				{
					value.setRequest(Response.parse(childNodes.item(index)));
				}
				else if (localName.equals(elementNames[4]))
				{
					value.setContext(ElementParserA.parse(childNodes.item(index)));
				}
				else if (localName.equals(elementNames[6]))
				{
					value.setOptions(SignatureToCreate.decode(childNodes.item(index)));
				}
				else if (localName.equals(elementNames[0]))
				{
					value.setSigningResult(SigningResult.decode(childNodes.item(index)));
				}
				else if (localName.equals(elementNames[7]))
				{
					value.setExtra(Request.parse(childNodes.item(index)));
				}
			}
		}

		try
		{
			// This check comes after the loop. A node with no child nodes at all, not even
			// whitespace text, fails with the message stored in name entry 11.
			if (childNodes.getLength() == 0)
			{
				throw new XmlException(elementNames[11]);
			}
		}

		catch (XmlException ex)
		{
			throw rethrow(ex);
		}

		return value;
	}
	
	/**
	 * Returns the exception it was given unchanged, so the caller's throw rethrows the original.
	 */
	private static XmlException rethrow(XmlException exception)
	{
		return exception;
	}
	
	private static final String []elementNames;
	
	/**
	 * Fills the 13 name entries. It reads length-prefixed chunks and XORs each character with key
	 * ^ mask, where mask takes one of seven values chosen by index % 7. For example, index 8 gives
	 * 8 % 7 = 1, so mask is 6, and with key 119 the value is 119 ^ 6 = 113.
	 */
	static
	{
		String[] decoded = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\r';
		int position = -1;
		int key = 119;
		boolean lastPart = false;
		
		// Two packed strings of length-prefixed chunks, each XOR-masked with its own key
		while (true)
		{
			// Moves past the length character. On the first pass it moves from -1 to 0.
			position++;
			
			String chunk = packed.substring(position, position + chunkLength);
			char[] chars = chunk.toCharArray();
			int index = 0;
			
			do
			{
				int mask;
				
				switch (index % 7)
				{
					case 0:
						mask = 87;
						break;
					case 1:
						mask = 6;
						break;
					case 2:
						mask = 78;
						break;
					case 3:
						mask = 93;
						break;
					case 4:
						mask = 92;
						break;
					case 5:
						mask = 115;
						break;
					default:
						mask = 36;
						break;
				}
				
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);
			
			decoded[count++] = new String(chars).intern();
			
			position += chunkLength;
			
			// The character just after a chunk holds the length of the next chunk.
			if (position < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			
			// A pass ends once its packed string is used up. After the first pass, the loop starts
			// again on a second packed string with key 94 and a first chunk length of ','.
			if (lastPart)
			{
				break;
			}
			
			packed = "";
			packedLength = "".length();
			chunkLength = ',';
			position = -1;
			key = 94;
			lastPart = true;
		}
		
		elementNames = decoded;
		DELIMITER = Envelope2.elementNames[12];
	}

}
