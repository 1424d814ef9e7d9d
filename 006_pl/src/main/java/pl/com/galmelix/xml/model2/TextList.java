/*
 * Reads one DOM element into a list of strings and keeps it in values. The static block builds a
 * string table of four entries. parse checks the element's local name against entry 1 and throws
 * XmlException with entry 2 if it differs. It then walks the children and, for each child whose
 * local name equals entry 3, takes the value of that child's first child node.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

@SuppressWarnings({ "unchecked", "unused" })
public class TextList extends XmlNodeBase {

	public static final String ELEMENT_NAME;

	private static final String[] constants;

	// decodes the obfuscated string table
	static {
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = '\u0011';
		int seed = 50;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 16;
					break;
				case 1:
					mask = 91;
					break;
				case 2:
					mask = 50;
					break;
				case 3:
					mask = 58;
					break;
				case 4:
					mask = 68;
					break;
				case 5:
					mask = 5;
					break;
				default:
					mask = 43;
					break;
				}
				// Each character is XORed with the seed XORed with a mask that repeats every seven
				// positions.
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// The character after each part gives the next part's length. When the text ends, a
			// second block runs once with a new length and seed, and lastBlock then stops the
			// loop.
			if ((pos += partLength) < encodedLength) {
				partLength = encoded.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			lastBlock = true;
			encoded = "";
			encodedLength = encoded.length();
			partLength = '.';
			seed = 123;
			pos = -1;
		}
		constants = decoded;
		ELEMENT_NAME = constants[0];
	}

	
   private ArrayList<String> values = new ArrayList<String>();

		public ArrayList<String> getValues() {
		return values;
	}

	public void setValues(ArrayList<String> values) {
		// Unlike NameList.setValues, this stores null as given, so getValues can later return
		// null.
		this.values = values;
	}

	
	 
@SuppressWarnings("unusedReturnValue")
	public static TextList parse(org.w3c.dom.Node elementEntityNode) throws Exception {
		 XmlNodeBase[] nodes = XmlNodeBase.getRegistry(); 
	
 
	if (!elementEntityNode.getLocalName().equals(constants[1])) {
		throw new XmlException(constants[2]);
	}
	TextList elementEntity = new TextList();
	
	ArrayList<String> valuesTmp = new ArrayList<String>();

	NodeList childrenNodes = elementEntityNode.getChildNodes();
	for (int i = 0; i < childrenNodes.getLength(); i++) {
		// With no registry, the entity is returned with its initial empty list, before setValues
		// is ever called.
		if (nodes==null)
			return elementEntity;
		String nodeName = childrenNodes.item(i).getLocalName();
		// DOM text and comment nodes have a null local name, so whitespace between elements is
		// skipped here.
		if (nodeName==null)
			continue;
		nodeName = childrenNodes.item(i).getLocalName();
	if (nodeName.equals(constants[3])) {		
			String value = childrenNodes.item(i).getChildNodes()
					.item(0).getNodeValue();
			valuesTmp.add(value);
		}
	}
	// The collected list replaces the default even when it is empty, so a root with no matching
	// children yields an empty list.
	elementEntity.setValues(valuesTmp);
return elementEntity;

}

	}
