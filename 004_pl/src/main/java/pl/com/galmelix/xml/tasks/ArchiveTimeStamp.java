/*
 * Reads and writes an archive time stamp element made of an optional URI attribute, a GMT time and
 * a time-stamping certificate. The uri, gmtTime and timeStampingCertificate fields are inherited.
 * decode builds an instance from a DOM node, and encodeXML writes an instance back through
 * XmlWriter. Both depend on the DataObject flag, read once per call. A seven-entry string table
 * filled at class load supplies every tag and attribute name, and one entry is the error message
 * for an empty element.
 */
package pl.com.galmelix.xml.tasks;

import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ArchiveTimeStamp extends AbstractTimeStamp {

	private static final String strings[];
	
	public static final String timeStampTag;
	
	/**
	 * With the flag off, only the indented start written from strings[0] is emitted. With it on,
	 * the URI attribute, the blank line, both children and a closing write of strings[4]
	 * (timeStampTag) follow. gmtTime and timeStampingCertificate are not checked for null, so both
	 * must be set.
	 */
	public byte[] encodeXML(final String namespace, final String prefix) {

		final XmlWriter writer = new XmlWriter(namespace, prefix);
		
		final boolean enabled = DataObject.isEnabled();
		
		writer.writeIndented(strings[0]);
		
		if (enabled) {
		
			// ATTRIBUTES
			
			if (uri != null ) {
			
				// toASCIIString escapes any non-ASCII characters in the URI, which keeps the
				// attribute plain ASCII.
				writer.writeAttribute(strings[5], uri.toASCIIString());
			}
			
			writer.writeBlankLine( modified);
					
			// ELEMENTS
			
			writer.writeRawBytes(gmtTime.encodeXML(namespace + "", prefix));
			
			writer.writeRawBytes(timeStampingCertificate.encodeXML(namespace + "", prefix));
	
			writer.writeOpenTag(strings[4]);
		}
		
		return writer.getOutput();
	}
	
	
	/**
	 * Parses the URI attribute strings[1] and wraps a URISyntaxException in XmlException with the
	 * same message. While not disabled, it scans the direct children by local name: strings[2]
	 * gives the GMT time and strings[6] gives the certificate. Other names and nodes without a
	 * local name are skipped. A repeated child replaces the earlier one.
	 */
	public static ArchiveTimeStamp decode(final Node rootNode) throws XmlException {


		final ArchiveTimeStamp timeStamp = new ArchiveTimeStamp();
		
		final boolean disabled = DataObject.isDisabled();
		
		timeStamp.setNode(rootNode);
		
		final NamedNodeMap attributes = rootNode
				.getAttributes();

		/****************************************************************/
		/* ATTRIBUTES
		 */
		
		Node uriNode = attributes.getNamedItem(strings[1]);
		
		try {
			
			if (uriNode != null) {
			
				timeStamp.setURI(
						new java.net.URI
						(
								attributes.getNamedItem(strings[1]).getNodeValue()
						));
			}
		} 
		catch (URISyntaxException ex) {
			
			throw new XmlException(ex.getMessage(), ex);
		}
		
		final NodeList nodeList = rootNode.getChildNodes();

		/******************************************************************/
		/* ELEMENTS
		 */
		
		for (int i = 0; !disabled && i < nodeList.getLength(); i++) {
		
			if (nodeList.item(i).getLocalName() != null) {
			
				final String localName = nodeList.item(i).getLocalName();
	
				if (localName.equals(strings[2]) ) { 
				
					GMTTime gmttime = GMTTime
							.decode(nodeList.item(i));
					
					timeStamp.setGMTTime(gmttime);
				}
				
				else if (nodeList.item(i).getLocalName().equals(strings[6])) {
					
					TimeStampingCertificate timeStampingCertificate = 
											TimeStampingCertificate.decode(nodeList.item(i));
					
					timeStamp.setTimeStampingCertificate(timeStampingCertificate);
				}
				
			}
		}
		
		// This test runs even when the flag stopped the scan, and it counts every child node. An
		// element holding only whitespace text therefore passes, while a truly empty element
		// fails.
		if (nodeList.getLength() == 0)
			
			throw new XmlException(strings[3]);
		
		return timeStamp;
	}

	static {
		
		String array[] = new String[7];
		
		int countStrings = 0;
		
		String source = "";
		
		// The first source starts with a 16-character chunk under key 0x23. The second, used after
		// the first is exhausted, starts with 3 characters under key 0x59.
		int passEnd = 16;
		
		int xorKey = 0x23;
		
		boolean lastSource = false;
		
		// each chunk is XOR-decoded; the length of the next chunk follows it in the source
		for (int idx = -1; ; )
		{
			idx++;
			
			char array1[] = source.substring(idx, idx + passEnd).toCharArray();
			
			int internalIdx = 0;
			
			do {
				int mask;
				switch (internalIdx % 7) {
				case 0:
					mask = 107;
					break;
				case 1:
					mask = 25;
					break;
				case 2:
					mask = 13;
					break;
				case 3:
					mask = 49;
					break;
				case 4:
					mask = 103;
					break;
				case 5:
					mask = 13;
					break;
				default:
					mask = 118;
					break;
				}
				array1[internalIdx] ^= xorKey ^ mask;
				internalIdx++;
			} while (internalIdx < array1.length);
			
			String intern = new String(array1).intern();
			
			array[countStrings++] = intern;
			
			if ((idx += passEnd) < source.length()) {
				
				passEnd = source.charAt(idx);
			}
			else if (!lastSource) {
				
				// second source, decoded with its own key
				source = "";
				
				passEnd = 3;
				
				xorKey = 0x59;
				
				idx = -1;
				
				lastSource = true;
			}
			else {
				
				break;
			}
		}
		
		strings = 
				array;
		
		timeStampTag =  strings[4];
	}
}
