package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * node with list of properties. 
 * List store as Java HashMap
 *
 */
public class PropertyMap2 extends XmlNodeBase {
	/** public tag constant */
	public final static String TAG_ENTRY;
	/** hashmap store all values of tags */
	private HashMap<String, String> values = new HashMap<String, String>();
    /*  encoded tag names  */
    private static final String[] tags;

    static {
        String[] decoded = new String[4];
        int tagIndex = 0;
        String envSection = "";
        int s = envSection.length();
        char tc = '/';
        int tt = -1;
        int key = 100;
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
                        tb2 = 102;
                        break;
                    case 1:
                        tb2 = 12;
                        break;
                    case 2:
                        tb2 = 71;
                        break;
                    case 3:
                        tb2 = 22;
                        break;
                    case 4:
                        tb2 = 48;
                        break;
                    case 5:
                        tb2 = 46;
                        break;
                    default:
                        tb2 = 21;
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
            tc = '\u0004';
            tt = -1;
            key = 78;
            secondSection = true;
        }
        tags = decoded;
        TAG_ENTRY = tags[1];
    }

	/**
	 * get field values
	 * @return hashmap with values
	 */
	public HashMap<String, String> getValues() {
		return values;
	}

	/**
	 * set field
	 * @param values hashmap with values
	 */
	public void setValues(HashMap<String, String> values) {
		this.values = values;
	}

	/**
	 * parse node and translate it to hashmap
	 * @param node node to parse
	 * @return model entry with map in field
	 * @throws Exception on parse error 
	 */
	public static PropertyMap2 fromNode(Node node) throws Exception {
		int[] iArr = ControlFlags.current();
		if (!node.getLocalName().equals(tags[3])) {
            throw new XmlException(tags[0]);
		}
		PropertyMap2 result = new PropertyMap2();
		HashMap<String, String> vals = new HashMap<String, String>();
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node tagNode = nodes.item(i);
			try {
				if (iArr != null) {
					return result;
				}
				String tagName = tagNode.getLocalName();
				if (tagName == null || !tagName.equals(tags[2])) {
					continue; 
				}
			} catch (Exception e) {
				throw wrapError(e);
			}
			Pair pair = Pair.parse(tagNode);
			vals.put(pair.getKey(), pair.getValue());
		}
		result.setValues(vals);
		return result;
	}

	private static Exception wrapError(Exception e) {
		return e;
	}
}
