package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public class XmlEntry extends XmlElement {

    @SuppressWarnings({"all"})
    static final private String[] strings;
    static {
    	// decodes the string table, keyed with 114
    	String[] ss = new String[2];
    	int n = 0;
    	String string = "";
    	int n2 = string.length();
    	char c = '\b';
    	int n3 = -1;
    	while (true) {
    		++n3;
    		char[] cArray = string.substring(n3, n3+c).toCharArray();
    		int n4 = 114;
    		int n5 = 0;
    		do {
    			int k;
    			switch (n5 % 7) {
    				case 0:
    					k = 2;
    					break;
    				case 1:
    					k = 61;
    					break;
    				case 2:
    					k = 33;
    					break;
    				case 3:
    					k = 93;
    					break;
    				case 4:
    					k = 19;
    					break;
    				case 5:
    					k = 44;
    					break;
    				default:
    					k = 117;
    					break;
    			}
    			cArray[n5] = (char)(cArray[n5]^(n4^k));
    			++n5;
    		} while (n5 < cArray.length);
    		ss[n++] = new String(cArray).intern();
    		if ((n3+=c) < n2) {
    			c = string.charAt(n3);
    			continue;
    		}
    		break;
    	}
    	strings = ss;
    }
	
	private String key = "";
	private String value = null;
	
	/**
	 * Returns key String.
	 * @return String
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Returns value
	 * @return value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Set value.
	 * @param value
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Return new XmlEntry from standard dom element
	 * @param n Node to parse
	 * @return XmlEntry instance
	 * @throws Exception propage exception from parse
	 */
	public static XmlEntry fromNode(Node n) throws Exception {
		//wczytujemy wartosci atrybutow i wartosc  wezla
		if (n.getLocalName()==null) throw new XmlException(strings[1]);
		XmlEntry e = new XmlEntry();
    	Node nodeKey = n.getAttributes().getNamedItem(strings[0]);
		String nodeValue = n.getChildNodes().item(0).getNodeValue();
		e.setValue(nodeValue);
		if (nodeKey!=null) e.setKey(nodeKey.getNodeValue().toLowerCase());
    	return e;		
	}
	
}
