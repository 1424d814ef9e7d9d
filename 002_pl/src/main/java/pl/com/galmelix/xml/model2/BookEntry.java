package pl.com.galmelix.xml.model2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;

public class BookEntry
        extends XmlElement {

    public static final String ELEMENT_NAME;

    private String title = "";
    private String author = "";
    private String year = "";
    private String publisher = "";
    private String language = "";
    private String keyword = "";
    private static final String[] lookupNames;

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String value) {
        this.author = value;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String value) {
        this.year = value;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String value) {
        this.publisher = value;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String value) {
        this.language = value;
    }

    public String getKeyword() {
        return keyword.toLowerCase();
    }

    public void setKeyword(String value) {
        this.keyword = value.toLowerCase();
    }

    public static BookEntry fromNode(Node node1)
            throws Exception {
        if (node1.getLocalName().equals(lookupNames[2])) {
            BookEntry e = new BookEntry();
            e.setNode(node1);
            NamedNodeMap attr = node1.getAttributes();
            Node item = attr.getNamedItem(lookupNames[7]);
            if (item != null) {
                e.setKeyword(item.getNodeValue());
            }
            NodeList nodes = node1.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                String name = nodes.item(i).getLocalName();
                if (name == null) {
                    continue;
                }
                if (name.equals(lookupNames[5])) {
                    String value = nodes.item(i).getChildNodes().item(0).getNodeValue();
                    e.setLanguage(value);
                } else if (nodes.item(i).getLocalName().equals(lookupNames[8])) {
                    String value = nodes.item(i).getChildNodes().item(0).getNodeValue();
                    e.setAuthor(value);
                } else if (nodes.item(i).getLocalName().equals(lookupNames[3])) {
                    String value = nodes.item(i).getChildNodes().item(0).getNodeValue();
                    e.setPublisher(value);
                } else if (nodes.item(i).getLocalName().equals(lookupNames[0])) {
                    String value = nodes.item(i).getChildNodes().item(0).getNodeValue();
                    e.setYear(value);
                } else if (nodes.item(i).getLocalName().equals(lookupNames[1])) {
                    String value = nodes.item(i).getChildNodes().item(0).getNodeValue();
                    e.setTitle(value);
                }
            }
            return e;
        }
        throw new XmlException(lookupNames[4]);
    }

    // decodes the lookup names from two encoded segments of length-prefixed chunks
    static {
        String[] names = new String[9];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u000f';
        int pos = -1;
        int key = 19;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 111;
                        break;
                    case 1:
                        mask = 16;
                        break;
                    case 2:
                        mask = 60;
                        break;
                    case 3:
                        mask = 81;
                        break;
                    case 4:
                        mask = 40;
                        break;
                    case 5:
                        mask = 44;
                        break;
                    default:
                        mask = 98;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            names[count++] = new String(chars).intern();
            if ((pos += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\b';
            pos = -1;
            key = 24;
            secondPart = true;
        }
        lookupNames = names;
        ELEMENT_NAME = lookupNames[6];
    }
}
