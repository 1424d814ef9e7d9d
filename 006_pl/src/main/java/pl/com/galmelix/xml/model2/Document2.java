/*
 * Holds up to six document parts and builds them from a DOM node. parseDocument reads the shared
 * XmlNodeBase registry. When the registry is non-null, the root's local name must match names[0],
 * and every child with a recognized name goes to that part's parser. When the registry is null,
 * the root name is not checked and only the first child is examined. Tag names and the error
 * message come from a string table that the static initializer fills at class load.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Document2 extends XmlNodeBase implements HasParts {
    @Override
	public TitleElement getHeader() {
		return header;
	}

	public void setHeader(TitleElement value) {
		header = value;
	}

	@Override
	public Body getBody() {
		return body;
	}

	public void setBody(Body value) {
		body = value;
	}

	@Override
	public CompositeElement getFooter() {
		return footer;
	}

	public void setFooter(CompositeElement value) {
		footer = value;
	}

	@Override
	public Layout getMeta() {
		return meta;
	}

	public void setMeta(Layout value) {
		meta = value;
	}

	@Override
	public AuthorElement getLinks() {
		return links;
	}

	public void setLinks(AuthorElement value) {
		links = value;
	}

	@Override
	public PageList getExtra() {
		return extra;
	}

	public void setExtra(PageList value) {
		extra = value;
	}

	public static final String elementName;

    public static Document2 parseDocument(Node node) throws Exception {
		Document2 document2 = new Document2();
		XmlNodeBase[] factories = XmlNodeBase.getRegistry();
		// The root name is enforced only when a registry exists; otherwise any root is accepted.
		if (factories != null && !node.getLocalName().equals(names[0]))
			throw new XmlException(names[1]);
		NodeList nodeList = node.getChildNodes();
		int i = 0;
		while (i < nodeList.getLength()) {
			Node node2 = nodeList.item(i);
			// In this mode a child named names[6] is stored as extra, whereas the loop below
			// stores the same name as the header.
			if (factories == null) {
				// without factories only the first child is checked
				if (node2.getLocalName().equals(names[6]))
					document2.setExtra(PageList.parse(node2));
				// The loop ends after the first child whether or not it matched.
				break;
			}
			// Text and comment children have a null local name and are skipped here.
			if (node2.getLocalName() != null) {
				// Unrecognized names are ignored, and a repeated name replaces the part set by an
				// earlier child.
				if (node2.getLocalName().equals(names[6]))
					document2.setHeader(TitleElement.fromNode(node2));
				else if (node2.getLocalName().equals(names[7]))
					document2.setBody(Body.parse(node2));
				else if (node2.getLocalName().equals(names[4]))
					document2.setMeta(Layout.parse(node2));
				else if (node2.getLocalName().equals(names[2]))
					document2.setLinks(AuthorElement.fromNode(node2));
				else if (node2.getLocalName().equals(names[3]))
					document2.setExtra(PageList.parse(node2));
			}
			i += 1;
		}
		return document2;
	}

	@Override
	public PartWriter getWriter() {
		// Callers always get null from this and the next two accessors, so a Document2 supplies no
		// writer, reader or validator.
		return null;
	}

	@Override
	public Content getReader() {
		return null;
	}

	@Override
	public PropertyMap getValidator() {
		return null;
	}

    private TitleElement header;
	private Body body;
	private CompositeElement footer;
	private Layout meta;
	private AuthorElement links;
	private PageList extra;

    private static final String[] names;

    // decodes the string table from two blocks, each with its own key
    static {
        // Eight entries are filled, first from the block decoded with key 67 and then from the
        // block decoded with key 66.
        String[] buffer = new String[8];
        int count = 0;
        String raw = "";
        int offset = "".length();
        int block = 22;
        int index = -1;
        char key = 67;
        while (true) {
            char[] data = raw.substring(++index, index + block).toCharArray();
            int i = 0;
            do {
                int mod = i % 7;
                // Each character is masked with the current block's key combined with one of seven
                // position-based constants.
                data[i] ^= key ^ (
                    mod == 0 ? 118 :
                    mod == 1 ? 46 :
                    mod == 2 ? 11 :
                    mod == 3 ? 68 :
                    mod == 4 ? 28 :
                    mod == 5 ? 23 : 64);
                i++;
            } while (i < data.length);
            buffer[count++] = new String(data).intern();
            // While index is still inside the current block, the character there gives the next
            // entry's length.
            if ((index = index + block) < offset) {
                block = raw.charAt(index);
                continue;
            }
            // Reaching the end of the second block stops decoding; reaching the end of the first
            // block resets the source, length, index and key for the second block.
            if (key == 66)
                break;
            raw = "";
            offset = "".length();
            block = 21;
            index = -1;
            key = 66;
        }
        names = buffer;
        // elementName is the sixth decoded entry, which is not one of the names compared in
        // parseDocument.
        elementName = names[5];
    }
}
