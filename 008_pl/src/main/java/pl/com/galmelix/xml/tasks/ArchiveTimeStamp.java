package pl.com.galmelix.xml.tasks;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Stempel czasowy archiwum
 *
 */
public class ArchiveTimeStamp extends AbstractTimeStamp {
	public static final String archiveTag;
	private static final String[] strings;

	// Decodes the class's string table at load time
	static {
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0003';
		int position = -1;
		int salt = 52;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 36;
					break;
				case 1:
					key = 109;
					break;
				case 2:
					key = 8;
					break;
				case 3:
					key = 61;
					break;
				case 4:
					key = 22;
					break;
				case 5:
					key = 79;
					break;
				default:
					key = 6;
					break;
				}
				chars[index] = (char) (chars[index] ^ (salt ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			// the rest of the table is packed in a second string
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0017';
			position = -1;
			salt = 100;
			lastPart = true;
		}
		strings = decoded;
		archiveTag = strings[6];
	}

	public byte[] encodeXML(String prefix, String encoding) {
		XmlWriter xmlWriter=new XmlWriter(prefix, encoding);
		xmlWriter.writePrefixed(strings[4]);			
		if (uri!=null) xmlWriter.writeAttribute(strings[0], uri.toASCIIString());
		xmlWriter.writeEmptyLine(dirty);
		xmlWriter.writeRawBytes(gmtTime.encodeXML(prefix+"", encoding));
		xmlWriter.writeRawBytes(timeStampingCertificate.encodeXML(prefix+"", encoding));
		xmlWriter.writeElement(archiveTag);
		return xmlWriter.toByteArray();
	}

	public static ArchiveTimeStamp decode(Node node) throws XmlException {
		ArchiveTimeStamp archiveTimeStamp = new ArchiveTimeStamp();
		archiveTimeStamp.setNode(node);
        NamedNodeMap list=node.getAttributes();
        Node attribute=list.getNamedItem(strings[3]);
        try {
	        if (attribute!=null) archiveTimeStamp.setURI(new URI(list.getNamedItem(strings[3]).getNodeValue()));
		} catch (URISyntaxException e) {
			XmlException xmlException=new XmlException(e.getMessage(),e);
			throw xmlException;
		}
        
        String name;
		NodeList subNodes=node.getChildNodes();
        for (int i=0;i<subNodes.getLength();i++) {
        	if ((name=subNodes.item(i).getLocalName())!=null) {
        		name=subNodes.item(i).getLocalName();
	        	if (name.equals(strings[2])) {
	        		archiveTimeStamp.setGMTTime(GMTTime.decode(subNodes.item(i)));
	        	} else if (subNodes.item(i).getLocalName().equals(strings[5])){
	        		archiveTimeStamp.setTimeStampingCertificate(TimeStampingCertificate.decode(subNodes.item(i)));
	        	}
        	}
        }
        if (subNodes.getLength()==0) {
        	XmlException timeStampException = new XmlException(strings[1]);
        	throw timeStampException;
        }
        
		return archiveTimeStamp;
	}



}
