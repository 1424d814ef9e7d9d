package pl.com.galmelix.xml.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Page extends XmlNodeBase {

    /********************************************************** MEDIA  **********************************************************/
	/** media */
	private Footer media; 
	
    public Footer getMedia() {
		return media;
	}

	public void setMedia(Footer media) {
		this.media = media;
	}
	
    /********************************************************** BANNER  **********************************************************/
	/** banner */
	private TextElement3 banner = null;
	
    public TextElement3 getBanner() {
		return banner;
	}

	public void setBanner(TextElement3 banner) {
		this.banner = banner;
	}	

	/********************************************************** TITLE ATTR **********************************************************/    
    private String title = null;

    public String getTitle() {
        return title;
    }


    public void setTitle(String sTitle) {
        title = sTitle;
    }


    /********************************************************** INFO **********************************************************/
    private PlainBlock info = null;

    public PlainBlock getInfo() {
        return info;
    }
    
    /********************************************************** LINKS **********************************************************/
    private MixedElement links = null;

    public MixedElement getLinks() {
        return links;
    }

    public void setInfo(PlainBlock info) {
        this.info = info;
    }

    public void setLinks(MixedElement links) {
        this.links = links;
    }


    /********************************************************** PARSER **********************************************************/
    /**
     * Extracts data from the given node. Throws when the node list read is empty.
     */
    public static Page parse(Node nodeRef) throws XmlException {
        final boolean valid = Config.isDisabled();

        Page ret = new Page();
        ret.setNode(nodeRef);

        NamedNodeMap attrs = nodeRef.getAttributes();
        Node titleNode = attrs.getNamedItem(lookupNames[0]);

        // without the flag the children of the attribute node are read instead
        Node source = titleNode;
        if (valid) {
            if (titleNode != null) {
                ret.setTitle(attrs.getNamedItem(lookupNames[2]).getNodeValue());
            }
            source = nodeRef;
        }

        NodeList l = source.getChildNodes();

        if (valid) {
            for (int idx = 0; idx < l.getLength(); idx++) {
                if (l.item(idx).getLocalName() != null) {
                    if (l.item(idx).getLocalName().equals(lookupNames[3])) {
                        ret.setInfo(PlainBlock.parse(l.item(idx)));
                    } else if (l.item(idx).getLocalName().equals(lookupNames[4])) {
                        ret.setLinks(MixedElement.parse(l.item(idx)));
                    }
                }
            }
        }

        if (l.getLength() == 0) {
            throw new XmlException(lookupNames[5]);
        }

        return ret;
    }

    /********************************************************** SERIALIZER **********************************************************/
	/**
     * Constructs this element's xml contents.
     * 
     * @returns array of bytes containing the contents, including fragments
     * of the child elements
     */
    public byte[] serialize(String prefix, String charset) {
        final XmlWriter b = new XmlWriter(prefix, charset);
        b.writeIndented(lookupNames[1]);
        b.writeAttribute(lookupNames[2], title);
        b.writeBlankLine(valid);

        b.writeRawBytes(info.buildBytes(prefix + "", charset));
        b.writeRawBytes(links.encode(prefix + "", charset));
        final Footer media = getMedia();
        if (media != null) {
			b.writeRawBytes(media.serialize(prefix + "", charset));
		}
        
        if (banner != null) {
        	b.writeRawBytes(banner.encode(prefix + "", charset));
		}
        
        b.writeOpenTag(END_TAG);
        return b.getOutput();
    }

    public static final String END_TAG;

    private static final String[] lookupNames;

    // decodes the lookup strings
    static {
        final String[] data = new String[7];
        int dataIndex = 0;

        String input = "";
        int dataDelim = '\u0002';
        int mask = 11;
        boolean lastPool = false;

        int i = 0;

        while (true) {
            final char[] targetChar = input.substring(i, i + dataDelim).toCharArray();

            int j = 0;
            do {
                final int skip0;

                switch (j % 7) {
                    case 0: {
                        skip0 = 't';
                        break;
                    }
                    case 1: {
                        skip0 = 54;
                        break;
                    }
                    case 2: {
                        skip0 = '\r';
                        break;
                    }
                    case 3: {
                        skip0 = '1';
                        break;
                    }
                    case 4: {
                        skip0 = '{';
                        break;
                    }
                    case 5: {
                        skip0 = 'g';
                        break;
                    }
                    default: {
                        skip0 = '\n';
                    }
                }
                targetChar[j] = (char) (targetChar[j] ^ (mask ^ skip0));
            } while (++j < targetChar.length);

            data[dataIndex++] = new String(targetChar).intern();
            i += dataDelim;

            if (i < input.length()) {
                dataDelim = input.charAt(i++);
            } else if (lastPool) {
                break;
            } else {
                // the remaining entries come from a second pool with another mask
                input = "";
                dataDelim = '/';
                mask = 74;
                lastPool = true;
                i = 0;
            }
        }

        lookupNames = data;
        END_TAG = lookupNames[6];
    }

    private static XmlException rethrow(final XmlException e) {
        return e;
    }
}
