package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class AttachmentElement extends ReadElement {

	public static AttachmentElement parse(Node node, int index) {
		AttachmentElement element = new AttachmentElement();
		// The index given by the parent goes to read unchanged.
		element.read(node, index);
		return element;
	}
}
