/*
 * Wraps one DOM element as a TransformBase that holds its text. encodeXML builds its output from a
 * fixed name taken from the static string table. decode checks the element's local name against
 * elementName, then copies the first child's text through XmlSerializer.passThrough.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class CommitmentTypeIndication extends TransformBase {

	public static final String elementName;
	/**
	 * Filled once by the static block. Entry 1 doubles as elementName, entry 0 is the decode error
	 * message and entry 2 is the name passed to build.
	 */
	private static final String[] strings22;

	static {
		// decodes the string table
		String[] labels = new String[3];
		int labelNum = 0;
		String input = "";
		int limit = "".length();
		char dist = '5';
		int idx = -1;
		while (true) {
			idx++;
			char[] str = input.substring(idx, idx + dist).toCharArray();
			int i = 0;
			do {
				int c1;
				switch (i % 7) {
				case 0:
					c1 = 46;
					break;
				case 1:
					c1 = 101;
					break;
				case 2:
					c1 = 63;
					break;
				case 3:
					c1 = 117;
					break;
				case 4:
					c1 = 113;
					break;
				case 5:
					c1 = 56;
					break;
				default:
					c1 = 101;
					break;
				}
				str[i] = (char) (str[i] ^ (105 ^ c1));
				i++;
			} while (i < str.length);
			labels[labelNum++] = new String(str).intern();
			if ((idx += dist) < limit) {
				dist = input.charAt(idx);
				continue;
			}
			break;
		}
		strings22 = labels;
		elementName = strings22[1];
	}

	public CommitmentTypeIndication() {
	}

	public byte[] encodeXML(String rootPrefix, String defaultNs) {
		return build(strings22[2], rootPrefix, defaultNs);
	}

	public static CommitmentTypeIndication decode(Node node)
			throws XmlException {
		// When DataObject.isEnabled() is false, the element's text is ignored and the value is set
		// to the empty string.
		boolean pathEnabled = DataObject.isEnabled();
		String localName = node.getLocalName();
		String key = strings22[1];

		// A name mismatch skips to the XmlException at the end rather than returning a partly
		// filled object.
		if (localName.equals(key)) {
			CommitmentTypeIndication indication = new CommitmentTypeIndication();
			indication.setNode(node);
			// Only the first child is read. An element with no children gives null here, which
			// leads to the empty-value branch.
			Node nodeInResult = node.getChildNodes().item(0);
			if (pathEnabled && nodeInResult != null) {
				String rsltStr = nodeInResult.getNodeValue();
				rsltStr = XmlSerializer.passThrough(rsltStr);
				indication.setValue(rsltStr);
				return indication;
			}
			indication.setValue("");
			return indication;
		}
		throw new XmlException(strings22[0]);
	}
}
