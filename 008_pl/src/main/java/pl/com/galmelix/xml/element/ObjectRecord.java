package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ObjectRecord extends XmlBase {

	private TextBlock firstPart = null;
	private ImageBlock secondPart = null;
	private static final String[] tagNames;
	public static final String nodeKey;
	static {
		// Tag names are stored encoded; each segment is XOR-decoded once at class load.
		final String[] tArray = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\u000b';
		int offset = -1;
		int key = 34;
		boolean lastBatch = false;
		while (true) {
			offset++;
			final char[] cArray = packed.substring(offset, offset + segmentLength).toCharArray();
			int k = 0;
			do {
				int c3;
				switch (k % 7) {
				case 0:
					c3 = 85;
					break;
				case 1:
					c3 = 89;
					break;
				case 2:
					c3 = 125;
					break;
				case 3:
					c3 = 66;
					break;
				case 4:
					c3 = 1;
					break;
				case 5:
					c3 = 90;
					break;
				default:
					c3 = 40;
					break;
				}
				cArray[k] = (char) (cArray[k] ^ (key ^ c3));
				k++;
			} while (k < cArray.length);
			tArray[count++] = new String(cArray).intern();
			if ((offset += segmentLength) < packedLength) {
				segmentLength = packed.charAt(offset);
				continue;
			}
			if (lastBatch) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			segmentLength = '\u0006';
			offset = -1;
			key = 40;
			lastBatch = true;
		}
		tagNames = tArray;

		nodeKey = tagNames[0];
	}

	public TextBlock getFirstPart() {
		return firstPart;
	}

	public ImageBlock getSecondPart() {
		return secondPart;
	}

	public void setFirstPart(TextBlock firstPart) {
		this.firstPart = firstPart;
	}

	public void setSecondPart(ImageBlock secondPart) {
		this.secondPart = secondPart;
	}

	public static ObjectRecord parse(Node n, int index) throws XmlException {
		ObjectRecord objectRecord = new ObjectRecord();
		NodeList nodeList = n.getChildNodes();
		boolean booleanFlag = Flags.isEnabled();

		for (int i = 0; i < nodeList.getLength(); i++) {
			String name = nodeList.item(i).getLocalName();
			if (!booleanFlag) {
				if (name.equals(tagNames[2])) {
					objectRecord.setFirstPart(TextBlock.parse(nodeList.item(i), index));
				}
				break;
			}
			if (name == null) {
				continue;
			}
			if (name.equals(tagNames[2])) {
				ImageBlock atName = ImageBlock.parse(nodeList.item(i), index);
				objectRecord.setSecondPart(atName);
				continue;
			}
			if (nodeList.item(i).getLocalName().equals(tagNames[1])) {
				objectRecord.setFirstPart(TextBlock.parse(nodeList.item(i), index));
			}
		}
		return objectRecord;
	}

	public byte[] serialize(String emptyLine, String cr, String ns) {
		boolean b = Flags.isEnabled();
		XmlWriter xmlWriter = new XmlWriter(cr, ns);
		xmlWriter.writePrefixed(emptyLine + tagNames[3], dirty);
		if (b && secondPart != null) {
			xmlWriter.writeRawBytes(secondPart.serialize(emptyLine, cr + "", ns));
		} else if (firstPart != null) {
			xmlWriter.writeRawBytes(firstPart.serialize(emptyLine, cr + "", ns));
		}
		xmlWriter.writeOpenTag(emptyLine + tagNames[0]);
		return xmlWriter.getOutput();
	}
}
