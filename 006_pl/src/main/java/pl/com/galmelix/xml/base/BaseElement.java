package pl.com.galmelix.xml.base;

import java.net.URI;

import pl.com.galmelix.xml.ReadElement;
import pl.com.galmelix.xml.model2.Author;
import pl.com.galmelix.xml.model2.XmlTextElement;
import pl.com.galmelix.xml.signature3.ElementSerializer;

/**
 * Base of the elements with a URI, a content child and a trailer child (in no part; written from its
 * subclasses, 006's {@code xml.elements} {@code ImageElement}/{@code LinkElement}; 008's {@code xml.element}
 * ones hold an author and a text child instead). The subclass reads the node; {@link #serializeWithPrefix}
 * and {@link #buildElement} write it back as read (see {@link ReadElement}).
 */
public abstract class BaseElement extends ReadElement {

	protected URI uri = null;

	protected Content content = null;

	protected ElementSerializer trailer = null;

	protected Author author = null;

	protected XmlTextElement itemGroup = null;

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	public void setTrailer(ElementSerializer trailer) {
		this.trailer = trailer;
	}

	public void setAuthor(Author author) {
		this.author = author;
	}

	public void setText(XmlTextElement text) {
		this.itemGroup = text;
	}

	public abstract byte[] serialize(String prefix, String indent, String encoding);

	public byte[] serializeWithPrefix(String prefix, String tag, String indent, String encoding) {
		return written();
	}

	public byte[] buildElement(String prefix, String tag, String indent, String encoding) {
		return written();
	}
}
