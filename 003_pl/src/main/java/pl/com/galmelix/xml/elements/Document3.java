/*
 * Document3 keeps a list of section groups (held by its container base) and a separate list of
 * linked records, writes them out through XmlWriter and rebuilds itself from a DOM node. toBytes
 * writes a header line, every section, every record and a closing statement built from strings[3].
 * A nonzero Profile2 flag shortens that output to the first section and the first record, with no
 * closing statement. parse sorts child elements by local name into sections or records and throws
 * if the node has no children.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.ElementContainer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Document3 extends ElementContainer<BaseElement2> {
	
	public static final String tagName;

	private static final String[] strings;
	
	// Decodes the string constants of this class
	static {
		
		String[] values = new String[5];
		int idx = 0;
		String str = "";
		int len = "".length();
		char ch = '\t';
				
		int pos = -1;
		// Each chunk's length is taken from the character just before it, and each character is
		// XORed with the key and a salt picked by index mod 7; for example, index 8 gives 8 % 7 =
		// 1, so salt 104.
		decode: while (true) {
			int key = 35;
			++pos;
			String chunk = str.substring(pos, pos + ch);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int chLength = chars.length;
				int i = 0;
				int y = key;
				boolean ready = chLength > 1;
				while (true) {
					if (ready) {
						if (chLength <= i) {
							String output = new String(chars).intern();
							switch (mode) {
							// Mode -1 marks the first pass; once it runs out, a second pass with
							// key 37 and mode 0 fills the remaining slots before the array is
							// published.
							case 0:
								values[idx++] = output;
								if ((pos += ch) < len) {
									ch = str.charAt(pos);
									break;
								}
								strings = values;
								tagName = Document3.strings[3];
								break decode;
							default:
								values[idx++] = output;
								if ((pos += ch) < len) {
									ch = str.charAt(pos);
									continue decode;
								}
								str = "";
								len = "".length();
								ch = '\r';
								pos = -1;
								break;
							}
							key = 37;
							++pos;
							chunk = str.substring(pos, pos + ch);
							mode = 0;
							break;
						}
						ready = false;
						continue;
					}
					int x = i;
					int mask = y;
					while (true) {
						int salt;
						switch (i % 7) {
						case 0:
							salt = 126;
							break;
						case 1:
							salt = 104;
							break;
						case 2:
							salt = 108;
							break;
						case 3:
							salt = 77;
							break;
						case 4:
							salt = 8;
							break;
						case 5:
							salt = 112;
							break;
						default:
							salt = 58;
							break;
						}
						chars[x] = (char) (chars[x] ^ (mask ^ salt));
						++i;
						if (y != 0) {
							ready = true;
							break;
						}
						mask = y;
						x = y;
					}
				}
			}
		}
	}

	/**
	 * Records are kept apart from the sections stored in the base container, so each list is
	 * encoded and parsed on its own.
	 */
	private ArrayList<LinkedElement> records;
	
	public Document3() {
	    super(new BaseElement2());
	    this.records = new ArrayList<LinkedElement>();
    }

	public ElementGroup[] getSections() {
    	ElementGroup[] ll = new ElementGroup[sections.size()];
    	return  (ElementGroup[]) sections.toArray(ll);
    }
    
    public LinkedElement[] getRecords() {
    	LinkedElement[] ll = new LinkedElement[records.size()];
    	return  (LinkedElement[]) records.toArray(ll);
    }
    
    public void addRecord(LinkedElement record) {
    	records.add(record);
    }
    
    public byte[] toBytes(String enc, String ver) {
        XmlWriter writer = new XmlWriter(enc, ver);
        // The flag is read once, so both loops below see the same value.
        int flag = Profile2.checkFlag();
        writer.writeLine(strings[2], active);
        for (ElementGroup ll : getSections()) {
            writer.writeRawBytes(ll.encode(enc + "", ver));
            // With a nonzero flag, only the first section is written.
            if (flag != 0) break;
        }
        for (LinkedElement ll : getRecords()) {
            writer.writeRawBytes(ll.encode(enc + "", ver));
            // a set flag ends the output without the closing statement
            if (flag != 0) return writer.toByteArray();
        }
        writer.writeStatement(strings[3]);
        return writer.toByteArray();
    }

    public static Document3 parse(Node node) throws XmlException {
        Document3 element = new Document3();
        element.setNode(node);
        NodeList nodes = node.getChildNodes();
        int flag = Profile2.getFlag();
        for (int i = 0; i < nodes.getLength(); ++i) {
            // When the flag is zero, the loop ends before reading any child, so the returned
            // element stays empty.
            if (flag == 0) break;
            // Nodes without a local name are skipped so that equals is never called on null.
            if (nodes.item(i).getLocalName() == null) continue;
            boolean bool = nodes.item(i).getLocalName().equals(strings[0]);
            if (bool) {
                element.addSection(ElementGroup.fromNode(nodes.item(i)));
            }
            // Both names are tested on every child, independently of each other.
            bool = nodes.item(i).getLocalName().equals(strings[4]);
            if (bool) {
                element.addRecord(LinkedElement.fromNode(nodes.item(i)));
            }
        }
        // This check runs after the loop, so a node with no children always throws here, whatever
        // the flag.
        if (nodes.getLength() == 0) {
            throw new XmlException(strings[1]);
        }
        return element;
    }
	
}
