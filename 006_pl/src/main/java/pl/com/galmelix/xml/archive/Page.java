package pl.com.galmelix.xml.archive;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.signature3.Content;
import pl.com.galmelix.xml.signature3.ElementSerializer;

public class Page extends XmlNodeBase {

		public static final String ELEMENT_NAME;

		private String title = null;
    private URI url = null;
    private String description = null;
    private Content lastModified = null;
    private ElementSerializer priority = null;
    
    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public URI getUrl(){
        return url;
    }

    public void setUrl(URI value){
        this.url = value;
    }
   
    public String getDescription(){
        return description;
    }

    public void setDescription(String value){
        this.description = value;
    }
    
    public Content getLastModified(){
        return lastModified;
    }

    public void setLastModified(Content value) {
        this.lastModified = value;
    }
   
    public ElementSerializer getPriority(){
        return priority;
    }							
     
    public void setPriority(ElementSerializer value){
        this.priority = value;
    }
    
    /// <summary>
    /// Прочитать из узла.
    /// </summary>
    /// <param name="source">исходный узел</param>
    /// <returns>информация о странице сайта</returns>		        
    public static Page parse(Node source) throws XmlException
    {
        Page page = new Page();   
        page.setNode(source);
        
			final boolean release = Site.isRelease();  
			NamedNodeMap attributes = source.getAttributes();
      Node node;     
      node = attributes.getNamedItem(STRINGS[6]);

				// outside release mode the attributes are not read and the
				// children are taken from the attribute node found above
				if (release) {
					if (node != null) {
						page.setDescription(attributes.getNamedItem(STRINGS[9]).getNodeValue());
					}
					node = attributes.getNamedItem(STRINGS[8]);

					if (node != null) {
						try {
							String u = attributes.getNamedItem(STRINGS[0]).getNodeValue();

							if (u.contains(STRINGS[5])) {
								u = u.replace(STRINGS[7], "");
							}

							page.setUrl(new URI(u));
						} catch (URISyntaxException e) {
							try {
								page.setUrl(new URI(null, null, attributes.getNamedItem(STRINGS[0]).getNodeValue(), null));
							} catch(Exception ex) {
								throw new XmlException(ex.getMessage(), ex);
							}
						}
					}

					node = attributes.getNamedItem(STRINGS[3]);

					if (node != null) {
						page.setTitle(attributes.getNamedItem(STRINGS[2]).getNodeValue());
					}
        
					node = source;
				}
        NodeList children = node.getChildNodes();
        
        for (int i = 0;i < children.getLength(); i++){

       		if (!release) {
       			break;
       		}

       		if (children.item(i).getLocalName() == null) {
       			continue;
       		}

					if (children.item(i).getLocalName().equals(STRINGS[4])) {
						page.setLastModified(Content.parse(children.item(i)));
					} else if (children.item(i).getLocalName().equals(STRINGS[1])) {
						page.setPriority(ElementSerializer.fromNode(children.item(i)));
					}
      }
                                                                               
      if (children.getLength() == 0){
            throw new XmlException(STRINGS[10]);
      }

      if (getContext() == null){return page;}

				Site.setDebug(!release);
                
        return page;
    }
    
		private static final String[] STRINGS;
		static {
			String[] values = new String[12];
			int count = unpack("", '\u0003', 115, values, 0);
			unpack("", '0', 4, values, count);
			STRINGS = values;
			ELEMENT_NAME = STRINGS[11];
		}

		// Decodes the packed, length-prefixed strings into values, starting at count.
		private static int unpack(String packed, int size, int mask, String[] values, int count) {
			int length = packed.length();
			int pos = -1;
			while (true) {
				pos++;
				char[] chars = packed.substring(pos, pos + size).toCharArray();
				int j = 0;
				do {
					int key;
					switch (j % 7) {
						case 0:
							key = 21;
							break;
						case 1:
							key = 26;
							break;
						case 2:
							key = 12;
							break;
						case 3:
							key = 117;
							break;
						case 4:
							key = 60;
							break;
						case 5:
							key = 96;
							break;
						default:
							key = 27;
							break;
					}
					chars[j] = (char) (chars[j] ^ (mask ^ key));
					j++;
				} while (j < chars.length);
				values[count++] = new String(chars).intern();
				if ((pos += size) >= length) {
					return count;
				}
				size = packed.charAt(pos);
			}
		}
}
