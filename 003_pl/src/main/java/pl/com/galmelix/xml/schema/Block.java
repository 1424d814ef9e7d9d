/*
 * Builds a Block from a DOM node. parse checks the node's local name against a decoded table
 * entry, records the node and install number, then hands recognised children to Section.parse or
 * NodeValueElement.parse and stores the results as body and trailer. The name table is decoded
 * once when the class loads, and the static flags held by Section switch parse to a shorter child
 * walk.
 */
package pl.com.galmelix.xml.schema;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

public class Block extends XmlNodeHolder 
{
	/**
	 * Set during static initialisation and must stay above elementName, which reads from it.
	 */
	private static final String[] lookupNames = decodeLookupNames();

	public static final String elementName = lookupName(1);

	protected Section	body;
	protected NodeValueElement                         trailer;

	private static String lookupName(int index)
	{
		return lookupNames[index];
	}

	/**
	 * Reads length-prefixed parts: the first part's length starts in num, and each later length is
	 * the char just after a part. Each char is XORed with key ^ mask, where mask cycles over seven
	 * constants by k % 7. After the first string runs out, a second string with its own key and
	 * starting length is read, and lastPart ends the loop after that.
	 */
	private static String[] decodeLookupNames()
	{
		String[] names = new String[5];
		int index = 0;
		String encoded = "";
		int size = encoded.length();
		int num = 18;
		int remIndex = -1;
		int key = 108;
		boolean lastPart = false;
		while (true) {
			remIndex++;
			char[] chars = encoded.substring(remIndex, remIndex + num).toCharArray();
			int k = 0;
			// every part is decoded at least once, even when it has no characters
			do {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 56;
						break;
					case 1:
						mask = 100;
						break;
					case 2:
						mask = 25;
						break;
					case 3:
						mask = 29;
						break;
					case 4:
						mask = 53;
						break;
					case 5:
						mask = 40;
						break;
					default:
						mask = 109;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			names[index++] = new String(chars).intern();
			remIndex += num;
			if (remIndex < size) {
				num = encoded.charAt(remIndex);
				continue;
			}
			if (lastPart) {
				return names;
			}
			encoded = "";
			size = encoded.length();
			num = 46;
			remIndex = -1;
			key = 39;
			lastPart = true;
		}
	}

    public static Block parse(Node node, int installNumber) throws XmlException
    {
        // Read once into a local, so one call keeps one mode even if setFlags runs while the
        // children are walked.
        final String[] flags = Section.getFlags();
        int i = 0;
        if (node.getLocalName().equals(lookupName(4))) {
            Block block = new Block();
            block.setNode(node);
            block.setIndex(installNumber);
            final NodeList nodeList = node.getChildNodes();
            // The increment sits in finally so that continue, taken for a child with no local
            // name, still moves on to the next child.
            while (i < nodeList.getLength()) {
                try {
                    String localName = nodeList.item(i).getLocalName();
                    if (flags != null) {
                        // with flags set only the first child is read, and a body name match is parsed as a trailer
                        if (localName.equals(lookupName(0))) {
                            block.setTrailer(NodeValueElement.parse(nodeList.item(i), installNumber));
                        }
                        break;
                    }
                    if (localName == null) {
                        continue;
                    }
                    // A later child with the same name replaces an earlier one, so the last match
                    // is kept.
                    if (localName.equals(lookupName(0))) {
                        Section body = Section.parse(nodeList.item(i), installNumber);
                        block.setBody(body);
                    }
                    else if (localName.equals(lookupName(2))) {
                        NodeValueElement trailer = NodeValueElement.parse(nodeList.item(i), installNumber);
                        block.setTrailer(trailer);
                    }
                }
                finally {
                    ++i;
                }
            }
            return block;
        }
        throw new XmlException(lookupName(3));
    }


	public Section getBody() {
		return body;
	}


	public void setBody(Section body) {
		this.body = body;
	}


	public NodeValueElement getTrailer() {
		return trailer;
	}


	public void setTrailer(NodeValueElement trailer) {
		this.trailer = trailer;
	}

}
