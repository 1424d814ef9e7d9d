/*
 * Converts one list element between a DOM node and bytes whose items are ImageBlock objects. The
 * static block must decode the name table before parse or serialize can use it. parse collects
 * each child whose local name matches through ImageBlock.parse; serialize writes a header, each
 * block's toBytes output, then the tag named by tagName.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.blocks.ImageBlock;

public class SectionList extends pl.com.galmelix.xml.ElementList<ImageBlock>{
    public SectionList() {
		super(new ImageBlock());
    }

public static final String tagName;
private static final String[] names;

// Decodes the string table: two encoded blocks of length-prefixed chunks, each XOR-masked
static{
	String[] decoded = new String[4];
	int count = 0;
	String data = "";
	int dataLength = data.length();
	int chunkLength = 12;
	int key = 30;
	int[] mask = {103, 7, 29, 35, 17, 123, 79};
	boolean secondBlock = false;
	int pos = -1;
    while (true) {
        pos++;
        char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
        int j = 0;
        do {
            // With key 30 the first char of a chunk is XORed with 30 ^ 103 = 121; at j = 7 mask[0]
            // is used again.
            chars[j] ^= key ^ mask[j % 7];
        } while (++j < chars.length);
        decoded[count++] = new String(chars).intern();

        pos += chunkLength;
        // While pos is still inside the block, the char there is the next chunk length, and pos++
        // at the loop top then skips it.
        if (pos < dataLength) {
            chunkLength = data.charAt(pos);
        } else if (!secondBlock) {
            secondBlock = true;
            data = "";
            dataLength = data.length();
            chunkLength = 41;
            key = 80;
            pos = -1;
        } else {
            break;
        }
    }
    names = decoded;
    tagName = names[0];
}

public byte[] serialize(String globalPrefix, String uri, String strForCrypto1) {
    XmlWriter w = new XmlWriter(uri, strForCrypto1);
    w.writePrefixed(globalPrefix+names[3], valid);
    for(int i = 0; i < items.size(); i++){
        // ImageBlock items supply their bytes through toBytes, appended after the header in list
        // order.
        w.writeRawBytes(items.get(i).toBytes(globalPrefix, uri+"", strForCrypto1));
    }
    w.writeOpenTag(globalPrefix+names[0]);
	return w.getOutput();
	}

public static SectionList parse(Node node, int length) throws XmlException{
	SectionList sectionList = new SectionList();
	sectionList.setNode(node);
	sectionList.setIndex(length);

    NodeList chapterNodeList = node.getChildNodes();
    
    for (int i = 0; i < chapterNodeList.getLength(); i++) {
        if(chapterNodeList.item(i).getLocalName() == null) {
            continue;
        }
        if (chapterNodeList.item(i).getLocalName().equals(names[1])) {
            ImageBlock section = ImageBlock.parse(chapterNodeList.item(i), length);
            sectionList.items.add(section);
        }
    }
    // Throws only when the node has no child nodes at all; unmatched children just leave the list
    // empty.
    if (chapterNodeList.getLength() == 0)
        throw new XmlException(names[2]);
    return sectionList;
	}
}
