package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Element holding exactly one of four kinds of content.
 * <p>
 * {@link #getState()} tells which of the items is written by
 * {@link #encode(String, String)}.
 */
public class CompositeElement extends XmlElement {
	
	private HeaderPart infoItem = null;
	
	private FooterPart joinItem = null;
	
	private ByteResource listItem = null;
	
	private CodeElement codeItem = null; 
	
	/**
	 * Kind of content held by the element, one of the KIND_ constants.
	 * Updated by the item setters and by {@link #setState(int)}.
	 */
	private int state = 0;

	public static final int KIND_LIST = 0;
	
	public static final int KIND_INFO = 1;
	
	public static final int KIND_JOIN = 2;
	
	public static final int KIND_CODE = 3;
	
	/**
	 * Default element name.
	 */
	public static final String DEFAULT_NAME;
	
	private static final String[] STRINGS;

	static {
		String[] strings = new String[7];
		int count = unpack("", '\n', 85, strings, 0);
		unpack("", '\'', 81, strings, count);
		STRINGS = strings;
		DEFAULT_NAME = STRINGS[2];
	}

	/**
	 * Splits a packed segment into length-prefixed parts and decodes each into the table.
	 *
	 * @return the next free index of the table.
	 */
	private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
		int length = firstLength;
		int offset = 0;
		while (true) {
			target[count++] = decode(packed.substring(offset, offset + length), key);
			offset += length;
			if (offset >= packed.length()) {
				return count;
			}
			length = packed.charAt(offset);
			offset++;
		}
	}

	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 92;
				break;
			case 1:
				mask = 102;
				break;
			case 2:
				mask = 100;
				break;
			case 3:
				mask = 119;
				break;
			case 4:
				mask = 81;
				break;
			case 5:
				mask = 119;
				break;
			default:
				mask = 54;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	  public HeaderPart getInfoItem() {
	    return this.infoItem;
	  }

	  public void setInfoItem(HeaderPart infoItem) {
	    this.infoItem = infoItem;
	    this.state = 1;
	  }

	  public FooterPart getJoinItem() {
	    return this.joinItem;
	  }

	  public void setJoinItem(FooterPart joinItem) {
		  if (AbstractMessage.getKeyTable() == null) {
			  this.joinItem = joinItem;
			  if (joinItem == null) {
				  return;
			  }
		  }

		  this.state = 2;
	  }

	/**
     * Returns the value of the current state property.
     *
     * @return element state.
     */
    public int getState() {
        return this.state;
    }

    /**
     *  Sets a new state value.
     *  
     * @param state new state to set.
     */
    public void setState(int state) {
        this.state = state;
    }
	
	/**
	 * Returns XML element content object.
	 * 
	 * @return the listItem
	 */
	public ByteResource getListItem() {
		return listItem;
	}

	/**
	 * Sets XML element content object.
	 * 
	 * @param listItem the listItem to set
	 */
	public void setListItem(ByteResource listItem) {
		int[] keyTable = AbstractMessage.getKeyTable();
		if (keyTable == null) {
			this.listItem = listItem;
			if (listItem == null) {
				return;
			}
		}
		this.state = 0;
	}

	/**
	 * Encodes the element into bytes.
	 * 
	 * @return Bytes of the element XML.
	 */
	public byte[] encode(String prefix, String namespace) {
		int[] keyTable = AbstractMessage.getKeyTable();
		XmlWriter xmlwriter = null;
		xmlwriter = new XmlWriter(prefix, namespace);
		xmlwriter.writePrefixed(STRINGS[1], dirty);

		if (keyTable == null) {

			switch( getState() ) {
			case KIND_LIST:
				xmlwriter.writeRawBytes(listItem.readBytes(prefix + "", namespace));
				break;

			case KIND_INFO:
				xmlwriter.writeRawBytes(infoItem.encode(prefix + "", namespace));
				break;

			case KIND_JOIN:
				xmlwriter.writeRawBytes(joinItem.encode(prefix + "", namespace));
				break;

			case KIND_CODE:
				xmlwriter.writeRawBytes(codeItem.encode(prefix + "", namespace));
				break;

			}
			xmlwriter.writeOpenTag(STRINGS[2]);
		}
		return xmlwriter.getOutput();
	}

	/**
	 * Parses the element from the node passed as parameter.
	 * Reading stops at the first recognized child element.
	 * 
	 * @param node the Node passed
	 * */
	public static CompositeElement parse(Node node) throws XmlException {
		NodeList children = null;
		CompositeElement compositeelement = null;
		compositeelement = new CompositeElement();
		int[] keyTable = AbstractMessage.getKeyTable();
		compositeelement.setNode(node);
		children = node.getChildNodes();

		for(int i = 0; i < children.getLength(); i++) {
			if (keyTable != null) {
				break;
			}
			String s = null;
			s = children.item(i).getLocalName();
			if (s != null) {
				s = children.item(i).getLocalName();
				if (s.equals(STRINGS[0])) {
					HeaderPart headerPart = null;
					headerPart = HeaderPart.parse(children.item(i));
					compositeelement.setInfoItem(headerPart);
					compositeelement.setState(KIND_INFO);
					if(keyTable == null){ 
						break;
					}
				}
				if (children.item(i)
						.getLocalName()
						.equals(STRINGS[3])) {
					ByteResource  byteResource = null;
					byteResource = ByteResource.fromNode(children.item(i));

					compositeelement.setListItem(byteResource);
					compositeelement.setState(KIND_LIST);
					if(keyTable == null)
						break;
				}
				if (children.item(i).getLocalName().equals(STRINGS[4])) {
					FooterPart footerPart = null;
					footerPart = FooterPart.parse(children.item(i));
					compositeelement.setJoinItem(footerPart);
					compositeelement.setState(KIND_JOIN);
					if(keyTable == null)
						break;
				}
				if (children.item(i).getLocalName().equals(STRINGS[6])) {
					CodeElement codeElement = null;
					codeElement = CodeElement.parse(children.item(i));
					compositeelement.setCodeItem(codeElement);
					compositeelement.setState(3);
					if(keyTable == null)
						break;
				}
			}
		}

		if (children.getLength() == 0) {
			throw new XmlException(STRINGS[5]);
		}
		return compositeelement;
	}

	/**
     * Returns the code element.
     *
     * @return code element property.
     */
    public CodeElement getCodeItem() {
        return this.codeItem;
    }


    /**
	 * Sets XML element content object.
     *
     * @param codeItem code element to be set.
     */
    public void setCodeItem(CodeElement codeItem) {
        this.codeItem = codeItem;
        this.state = KIND_CODE;
    }

  private static XmlException rethrow(XmlException exception) {
    return exception;
  }
}
