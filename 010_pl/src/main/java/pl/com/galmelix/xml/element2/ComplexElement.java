package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ComplexElement extends XmlNodeBase {
    // decodes the packed string table, the second block with its own key
    static {
        String[] wStrings = new String[5];
        int wIndex = 0;
        String wString = "";
        int length = "".length();
        char wLength = '\u0003';
        int wpOffset = -1;
        int key = 20;
        boolean lastPart = false;
        while (true) {
            wpOffset++;
            char[] chars = wString.substring(wpOffset, wpOffset + wLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 4;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 41;
                        break;
                    case 3:
                        mask = 92;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 43;
                        break;
                    default:
                        mask = 17;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            wStrings[wIndex++] = new String(chars).intern();
            if ((wpOffset += wLength) < length) {
                wLength = wString.charAt(wpOffset);
                continue;
            }
            if (lastPart)
                break;
            wString = "";
            length = "".length();
            wLength = '\f';
            wpOffset = -1;
            key = 40;
            lastPart = true;
        }
        STRINGS = wStrings;
        NAME = wStrings[2];
	}

	public static final String NAME;
	private static final String[] STRINGS;

	private TextElement attribute = null;
	
	private ResourceElement sequence = null;;
	
	public TextElement getAttribute() {
		return attribute;
	}
	
	public void setAttribute(TextElement attribute) {
		this.attribute = attribute;
	}
	
	public ResourceElement getSequence() {
		return sequence;
	}
	
	public void setSequence(ResourceElement sequence) {
		this.sequence = sequence;
	}
	   
    public byte[] serialize(String indent, String newLine) {
		int[] flags = Guard.getFlags();
		XmlWriter writer = new XmlWriter(indent, newLine);
		if (flags != null) {
			writer.writePrefixed(STRINGS[4], this.valid);

			// when an attribute is present the sequence is not written
			if (this.attribute != null) {
				writer.writeRawBytes(this.attribute.encode(indent + "", newLine));
				writer.writeOpenTag(STRINGS[2]);
				return writer.getOutput();
			}
		}
		writer.writeRawBytes(sequence.loadBytes(indent+"", newLine));
		writer.writeOpenTag(STRINGS[2]);
		return writer.getOutput();

	}
	
	public static ComplexElement parse(Node element) throws XmlException {
		ComplexElement result = new ComplexElement();
		int[] indices = Guard.getFlags();
		result.setNode(element);
		
		NodeList children = element.getChildNodes();
		for(int i = 0; i < children.getLength(); i++) {
			if (indices == null)
				break;
			if(children.item(i).getLocalName() != null && children.item(i).getLocalName().equals(STRINGS[0])) {
				ResourceElement sequence = ResourceElement.parseResource(children.item(i));
				result.setSequence(sequence);
			}
			else if(children.item(i).getLocalName() != null && children.item(i).getLocalName().equals(STRINGS[3])) {
				TextElement attribute = TextElement.fromNode(children.item(i));
				result.setAttribute(attribute);
			}
		}
		if(children.getLength() == 0) {
			throw new XmlException(STRINGS[1]);
		}
		return result;
    }
}
