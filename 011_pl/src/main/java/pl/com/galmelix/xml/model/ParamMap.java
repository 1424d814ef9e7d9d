package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEntry;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * class for node with list of parameters. 
 * hashmap store values as java hashmap.
 * parse return model entry with map inside.
 */
public class ParamMap extends XmlNodeBase {
	/** public tag constant */
	public final static String TAG_PARAM;
	/** value field */
	private HashMap<String, String> values = new HashMap<String, String>();
	 /*  encoded tag names  */
    private static final String[] tags;

    static {
        String[] decoded = new String[4];
        int tagIndex = 0;
        String envSection = "";
        int s = envSection.length();
        char tc = '\u001a';
        int tt = -1;
        int key = 41;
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
                        tb2 = 69;
                        break;
                    case 1:
                        tb2 = 108;
                        break;
                    case 2:
                        tb2 = 13;
                        break;
                    case 3:
                        tb2 = 41;
                        break;
                    case 4:
                        tb2 = 47;
                        break;
                    case 5:
                        tb2 = 74;
                        break;
                    default:
                        tb2 = 80;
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
            key = 52;
            secondSection = true;
        }
        tags = decoded;
        TAG_PARAM = tags[1];
    }

	/**
	 * get all parameters as java map
	 * @return hash map  with values
	 */
	public HashMap<String, String> getValues() {
		return values;
	}

	/**
	 * set all parameters
	 * @param values java map with parameters to set
	 */
	public void setValues(HashMap<String, String> values) {
		this.values = values;
	}

	/**
	 * parse node  to model class
	 * @param node node to parse
	 * @return model object
	 * @throws Exception while parse error 
	 */
	public static ParamMap fromNode(Node node) throws Exception {
		int[] iArr = ControlFlags.current();
		if (!node.getLocalName().equals(tags[0])) {
            throw new XmlException(tags[3]);
		}
		ParamMap result = new ParamMap();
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
			XmlEntry pair = XmlEntry.fromNode(tagNode);
			vals.put(pair.getKey(), pair.getValue());
		}
		result.setValues(vals);
		return result;
	}

	private static Exception wrapError(Exception e) {
		return e;
	}
}
