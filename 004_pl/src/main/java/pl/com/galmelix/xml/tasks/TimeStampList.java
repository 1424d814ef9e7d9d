/*
 * Holds the time stamps kept in the inherited elements list, plus a separate list of archive time
 * stamps, and converts both to and from XML. A static initializer fills tagNames when the class
 * loads, and every tag and error text used by encodeXML and decode comes from it. encodeXML writes
 * a header element, then each time stamp, then each archive time stamp, then tagNames[2]. decode
 * sorts one element's children into the two lists by local name. Both methods read
 * DataObject.isEnabled() once and cut their loops short when it is false.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.Detail;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Klasa przechowujaca zbior znacznikow czasu (TimeStamps) oraz archiwalnych znacznikow czasu 
 * (Archive Time Stamps). Obsluguje serializacje oraz deserializacje.
 */
public class TimeStampList extends Detail<AbstractTimeStamp> {
	/**
	 * Set in the static block to tagNames[2], the same tag encodeXML writes last.
	 */
	public static final String rootTag;

	public TimeStampList() {
		super(new AbstractTimeStamp());
	}

	private ArrayList<ArchiveTimeStamp> archiveTimeStamps = new ArrayList<ArchiveTimeStamp>();

	private static final String[] tagNames;

	// odszyfrowanie tablicy nazw znacznikow (dwie czesci, kazda z innym kluczem)
	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int lenStr = "".length();
		int dsi_tmp = '\r';
		int a = 45;
		boolean secondPart = false;
		int i = -1;
		// Each pass takes dsi_tmp chars after index i and XORs char j with a ^ mask, where mask
		// repeats every 7 positions. The char right after the chunk gives the next chunk's length.
		// When the first data runs out, the loop restarts once on a second part with key 99 and a
		// first length of 9.
		while (true) {
			i++;
			char[] chars = data.substring(i, i + dsi_tmp).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 108;
						break;
					case 1:
						mask = 126;
						break;
					case 2:
						mask = 116;
						break;
					case 3:
						mask = 23;
						break;
					case 4:
						mask = 4;
						break;
					case 5:
						mask = 110;
						break;
					default:
						mask = 84;
						break;
				}
				chars[j] = (char) (chars[j] ^ (a ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			i += dsi_tmp;
			if (i < lenStr) {
				dsi_tmp = data.charAt(i);
			} else if (!secondPart) {
				secondPart = true;
				data = "";
				lenStr = "".length();
				dsi_tmp = '\t';
				i = -1;
				a = 99;
			} else {
				break;
			}
		}
		tagNames = decoded;
		rootTag = tagNames[2];
	}

	public TimeStamp[] getTimeStamps() {
		TimeStamp[] output = new TimeStamp[elements.size()];
		output = elements.toArray(output);
		return output;
	}

	public ArchiveTimeStamp[] getArchiveTimeStamps() {
		ArchiveTimeStamp[] output = new ArchiveTimeStamp[archiveTimeStamps.size()];
		output = archiveTimeStamps.toArray(output);
		return output;
	}

	public void addArchiveTimeStamp(ArchiveTimeStamp timeStamp) {
		archiveTimeStamps.add(timeStamp);
	}

	public byte[] encodeXML(String schemaPrefix, String schemaURI) {
		XmlWriter output = new XmlWriter(schemaPrefix, schemaURI);
		// When the flag is false, only the first time stamp is written, and the method returns
		// after the first archive time stamp. With no archive stamps, tagNames[2] is still
		// written.
		boolean b = DataObject.isEnabled();
		output.writePrefixed(tagNames[0], modified);
		TimeStamp[] timeStampArray = getTimeStamps();
		for (int i = 0; i < timeStampArray.length; i++) {
			output.writeRawBytes(timeStampArray[i].encodeXML((schemaPrefix + ""), schemaURI));
			if (!b)
				break;
		}
		ArchiveTimeStamp[] archiveTimeStampArray = getArchiveTimeStamps();
		for (int i = 0; i < archiveTimeStampArray.length; i++) {
			output.writeRawBytes(archiveTimeStampArray[i].encodeXML((schemaPrefix + ""), schemaURI));
			// bez flagi znacznik zamykajacy nie jest zapisywany
			if (!b)
				return output.getOutput();
		}
		output.writeOpenTag(tagNames[2]);
		return output.getOutput();
	}

	public static TimeStampList decode(Node dataNode) throws XmlException {
		TimeStampList output = new TimeStampList();
		boolean b = DataObject.isEnabled();
		output.setNode(dataNode);
		NodeList dataNodes = dataNode.getChildNodes();
		// With the flag false, the loop stops before the first child, so the returned list is
		// empty.
		for (int i = 0; i < dataNodes.getLength(); i++) {
			if (!b)
				break;
			String tmp = dataNodes.item(i).getLocalName();
			// Text and other nodes without a local name are skipped.
			if (tmp == null)
				continue;
			tmp = dataNodes.item(i).getLocalName();
			if (tmp.equals(tagNames[3]))
				output.add(TimeStamp.decode(dataNodes.item(i))); // zwraca timeStamp i dodaje go do output
			if (dataNodes.item(i).getLocalName().equals(tagNames[4]))
				output.addArchiveTimeStamp(ArchiveTimeStamp.decode(dataNodes.item(i))); // dodaje do output archiveTimeStamp
		}
		// Checks the raw child count, so an element whose children are only text passes this
		// check.
		if (dataNodes.getLength() == 0) {
			throw new XmlException(tagNames[1]);
		}
		return output;
	}
}
