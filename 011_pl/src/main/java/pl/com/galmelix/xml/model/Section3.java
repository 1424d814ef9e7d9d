package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * separate class with hashmap of document records
 *
 */
public class Section3 extends XmlNodeBase {
	/** first public tag constant */
	public final static String TAG_NAME;
	/** second public tag constant */
	public final static String TAG_VALUE;
	/** field with meta data */
	private Header meta = null;
	/** field with list of children records */
	private HashMap<String, Record2> entries = new HashMap<String, Record2>();
    /*  encoded tag names  */
    private static final String[] tags;

    static {
        String[] decoded = new String[7];
        int tagIndex = 0;
        String envSection = "";
        int s = envSection.length();
        char tc = '\u0015';
        int tt = -1;
        int key = 68;
        boolean secondSection = false;
        while (true) {
            tt++;
            char[] tl = envSection.substring(tt, tt + tc).toCharArray();
            // each segment is xored with the section key and a 7-step mask
            int i1 = 0;
            do {
                int tb2;
                switch (i1 % 7) {
                    case 0:
                        tb2 = 45;
                        break;
                    case 1:
                        tb2 = 63;
                        break;
                    case 2:
                        tb2 = 50;
                        break;
                    case 3:
                        tb2 = 10;
                        break;
                    case 4:
                        tb2 = 91;
                        break;
                    case 5:
                        tb2 = 11;
                        break;
                    default:
                        tb2 = 48;
                        break;
                }
                tl[i1] = (char) (tl[i1] ^ (key ^ tb2));
                i1++;
            } while (i1 < tl.length);
            String name = new String(tl).intern();
            decoded[tagIndex++] = name;
            if ((tt += tc) < s) {
                tc = envSection.charAt(tt);
                continue;
            }
            if (secondSection) {
                break;
            }
            envSection = "";
            s = envSection.length();
            tc = '\u0011';
            tt = -1;
            key = 116;
            secondSection = true;
        }
        tags = decoded;
        TAG_NAME = tags[0];
        TAG_VALUE = tags[2];
    }

	/**
	 * get field entries
	 * @return hashmap with records
	 */
	public HashMap<String, Record2> getEntries() {
		return entries;
	}

	/**
	 * set field entries
	 * @param entries hashmap with records
	 */
	public void setEntries(HashMap<String, Record2> entries) {
		this.entries = entries;
	}

	/**
	 * get field meta
	 * @return meta data node
	 */
	public Header getMeta() {
		return meta;
	}

	/**
	 * set field meta
	 * @param meta meta data node
	 */
	public void setMeta(Header meta) {
		this.meta = meta;
	}

	/**
	 * parse node and try get model entry from it
	 * @param node node to parse
	 * @return model object
	 * @throws Exception while parse error 
	 */
	public static Section3 fromNode(Node node) throws Exception {
		int[] iArr = ControlFlags.current();
		if (!node.getLocalName().equals(tags[4])) {
            throw new XmlException(tags[6]);
		}
		Section3 result = new Section3();
		result.setNode(node);
		
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			String localName = nodes.item(i).getLocalName();
			if (iArr != null) {
				// with flags set only the first child is checked, as meta data
				if (localName.equals(tags[1])) {
					result.setMeta(Header.parse(nodes.item(i)));
				}
				break;
			}
			if (localName == null) {
				continue;
			}
			if (localName.equals(tags[1])) {
				HashMap<String, Record2> elements = new HashMap<String, Record2>();
				NodeList children = nodes.item(i).getChildNodes();
				for (int j = 0; j < children.getLength(); j++) {
					Node child = children.item(j);
					try {
						String childName = child.getLocalName();
						if (childName == null || !childName.equals(tags[3])) {
							continue; 
						}
					} catch (Exception e) {
						throw wrapError(e);
					}
					 Record2 parsed = Record2.parse(child);
					 elements.put(parsed.getKey(), parsed);
				}
				
				result.setEntries(elements);
			}
			if (nodes.item(i).getLocalName().equals(tags[5])) {
				result.setMeta(Header.parse(nodes.item(i)));
			}
		}
		return result;
	}

	private static Exception wrapError(Exception e) {
		return e;
	}
}
