package pl.com.galmelix.xml.element2;

import java.util.ArrayList;

import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Base of {@link XmlBlockNode} and {@link XmlSectionNode} (in no part; written from those subclasses):
 * an element holding links, attachments and a picture, written in that order under the name the
 * subclass gives.
 */
public abstract class BaseXmlNode extends XmlNodeHolder {

	protected ArrayList<LinkElement> links = new ArrayList<LinkElement>();
	protected ArrayList<Attachment> attachments = new ArrayList<Attachment>();
	protected Picture picture = null;

	/**
	 * Stores the caller's list itself rather than a copy; it must not be null when elementBytes
	 * runs.
	 */
	public void setLinks(ArrayList<LinkElement> links) {
		this.links = links;
	}

	public void addAttachment(Attachment attachment) {
		attachments.add(attachment);
	}

	public void setPicture(Picture picture) {
		this.picture = picture;
	}

	public abstract byte[] toBytes(String prefix, String indent, String encoding);

	/**
	 * Children are written in a fixed order: links, then attachments, then the picture if one is
	 * set. Links are serialized again, while attachments and the picture are copied as read.
	 */
	protected byte[] elementBytes(String prefix, String name, String indent, String encoding) {
		XmlWriter writer = new XmlWriter(indent, encoding);
		writer.writePrefixed(prefix + name, active);
		for (LinkElement link : links) {
			// indent + "" passes the same indent, so links are not indented deeper than their
			// parent.
			writer.writeRawBytes(link.serialize(prefix, indent + "", encoding));
		}
		for (Attachment attachment : attachments) {
			writer.writeRawBytes(attachment.written());
		}
		if (picture != null) {
			writer.writeRawBytes(picture.written());
		}
		writer.writeOpenTag(prefix + name);
		return writer.getOutput();
	}
}
