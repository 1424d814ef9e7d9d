package pl.com.galmelix.xml.elements;

import java.net.URI;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlElement;

/**
 * Base of the resource elements {@link ResourceNodeParser} and {@link ResourceSetParser} (in no part;
 * written from those subclasses): the node read, the resource's URI, its text, and the two child
 * elements the subclasses read and write.
 */
public class BaseResource extends XmlElement {

	protected URI uri;

	/**
	 * The text starts empty, not null, so a resource without text reads as zero bytes.
	 */
	protected byte[] text = new byte[0];

	protected XmlChildElement keyReference;

	protected GroupElement hasher;

	/**
	 * This only stores the node; uri, keyReference and hasher stay null until their setters run.
	 */
	public void initialize(Node node) {
		setNode(node);
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public void setChildElement(XmlChildElement element) {
		this.keyReference = element;
	}

	public void setGroupElement(GroupElement element) {
		this.hasher = element;
	}
}
