/*
 * Site.parse builds a Site from a DOM node by walking its child nodes and sending each element, by
 * local name, to Page.parse or UriElement.parse. Pages are kept in document order. A static debug
 * flag, which Page also reads and writes, decides whether any children are read at all. The string
 * table used for names and messages is filled once by the static initializer.
 */
package pl.com.galmelix.xml.archive;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Site extends XmlNodeBase {

	private UriElement info = null;
	private List<Page> pages = new ArrayList<Page>();
	
	public UriElement getInfo() {
		return info;
	}
	
	public void setInfo(UriElement value) {
		this.info = value;
	}
	
	public List<Page> getPages() {
		return pages;
	}
	
	public void setPages(List<Page> value) {
		this.pages = value;
	}
	
  public static Site parse(Node source) throws XmlException
  {
    Site site = new Site();
    
    final boolean debug = getDebug();
    site.setNode(source);
    NodeList children = source.getChildNodes();    
    
    // in debug mode the child elements are skipped
    for (int i = 0;i < children.getLength(); i++){
    	// Non-element nodes such as text have a null local name and are skipped; while debug is
    	// set, every child is skipped and the site stays empty.
    	if (debug || children.item(i).getLocalName() == null) {
    		continue;
    	}
    	
    	if (children.item(i).getLocalName().equals(STRINGS[1])) {
    		Page page = Page.parse(children.item(i));
    		site.pages.add(page);      		
    	}
    	
    	// If several info elements appear, each call replaces the previous one, so the last one is
    	// kept.
    	if (children.item(i).getLocalName().equals(STRINGS[2])) {
    		UriElement info = UriElement.parse(children.item(i));
    		site.setInfo(info);
    	}
    }    
                                                                      
    // This counts all child nodes, not only elements, so a node with nothing but whitespace text
    // passes this check.
    if (children.getLength() == 0)
      throw new XmlException(STRINGS[0]);

    return site;
  }  
  
  /**
   * Static, so one value is shared by every Site and Page; the initializer sets it to false.
   */
  private static boolean debug;
  public static void setDebug(boolean value) {Site.debug = value;}
  public static boolean getDebug() {return debug;};

  public static boolean isRelease(){
    return !getDebug();
  }  
  
	private static final String[] STRINGS;
	static {
		String[] values = new String[3];
		setDebug(false);
		unpack("", '9', 56, values, 0);
		STRINGS = values;
	}

	// Decodes the packed, length-prefixed strings into values, starting at count.
	private static int unpack(String packed, int size, int mask, String[] values, int count) {
		int length = packed.length();
		int pos = -1;
		while (true) {
			// The first segment starts at offset 0, and each later one starts just after the char
			// that holds its length.
			pos++;
			char[] chars = packed.substring(pos, pos + size).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
					case 0:
						key = 23;
						break;
					case 1:
						key = 117;
						break;
					case 2:
						key = 15;
						break;
					case 3:
						key = 102;
						break;
					case 4:
						key = 41;
						break;
					case 5:
						key = 17;
						break;
					default:
						key = 103;
						break;
				}
				// The key repeats every seven chars, so j = 7 uses the same key as j = 0.
				chars[j] = (char) (chars[j] ^ (mask ^ key));
				j++;
			} while (j < chars.length);
			values[count++] = new String(chars).intern();
			// Returns the index after the last filled slot, so a second call can continue from
			// there.
			if ((pos += size) >= length) {
				return count;
			}
			size = packed.charAt(pos);
		}
	}

}
