package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.ReadElement;

public class Block extends ReadElement {
	public static final String typeName;
	protected Group element;
	protected Compound detail;
	
	private static final String[] names;
	static
	{
		// Unpacks the tag names: two packed parts, each a run of length-prefixed, XOR-masked chunks.
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\b';
		int offset = -1;
		int key = 122;
		boolean lastPart = false;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 99;
					break;
				case 1:
					mask = 80;
					break;
				case 2:
					mask = 121;
					break;
				case 3:
					mask = 51;
					break;
				case 4:
					mask = 49;
					break;
				case 5:
					mask = 69;
					break;
				default:
					mask = 127;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0006';
			offset = -1;
			key = 12;
			lastPart = true;
		}
		names = decoded;
		typeName = names[0];
	}
	public static Block parse(Node node, int n) throws XmlException{
		boolean strict = ValueElement.isStrict();
		if(node.getLocalName().equals(names[2])){
			Block result = new Block();
			result.setNode(node);
			result.setIndex(n);
			NodeList children = node.getChildNodes();
			int i = 0;
			while(i < children.getLength()){
				String localName = children.item(i).getLocalName();
				if(strict || localName != null){
					boolean matches = localName.equals(names[3]);
					if(!strict && matches){
						result.setElement(Group.parse(children.item(i), n));
					} else {
						if(!strict)
							matches = children.item(i).getLocalName().equals(names[1]);
						if(matches)
							result.setDetail(Compound.parse(children.item(i), n));
					}
				}
				i++;
				// in strict mode only the first child is inspected
				if(strict)
					break;
			}
			return result;
		}
		throw new XmlException(names[4]);
		
	}
	public Group getElement() {
		return this.element;
	}
	public void setElement(Group element) {
		this.element = element;
	}
	public Compound getDetail() {
		return this.detail;
	}
	public void setDetail(Compound detail) {
		this.detail = detail;
	}
	// 011's element5 writers (ContainerElement...) write the block back as it was read (README, part 011)
	public byte[] serialize(String indent, String charset, String version) {
		return written();
	}
}
