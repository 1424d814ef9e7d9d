package pl.com.galmelix.xml.binding;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.crypto.BaseCodec;
import pl.com.galmelix.xml.crypto.FileLocation;
import pl.com.galmelix.xml.document.Property;

/**
 * The optional delegate child of the binding blocks ({@link ParserContext}): like its siblings
 * {@link TitleParser}, {@link SectionParser} and {@link FooterParser}, an element whose data stands as
 * a location or behind a reference. Written from its callers (no part holds it): {@code parse} and
 * {@code readBytes}. Its tag stands only in its parents' hidden tables, so it is written back under
 * the name it was read with.
 */
public class Handler2 extends BaseCodec {

	private String name;

	public byte[] readBytes(String prefix, String namespace) {
		return loadBytes(name, prefix, namespace);
	}

	public static Handler2 parse(Node node) throws XmlException {
		Handler2 handler = new Handler2();
		handler.load(node);
		handler.name = node.getLocalName();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			String localName = children.item(i).getLocalName();
			// Non-element children, such as text or comments, have no local name and are skipped.
			if (localName == null) {
				continue;
			}
			if (localName.equals(FileLocation.tagName)) {
				handler.addLocation(FileLocation.parseLocation(children.item(i)));
			} else {
				handler.addReference(Property.read(children.item(i)));
			}
			// Only the first element child is read; any later ones are ignored.
			break;
		}
		// This throws only when there are no children at all. A node with only text children
		// returns with neither location nor reference set.
		if (children.getLength() == 0) {
			throw new XmlException(node.getLocalName());
		}
		return handler;
	}
}
