/*
 * Container2 is the base for a document node that holds up to ten child parts and turns them into
 * one XML byte array. The setters only store references. serialize opens the tag, encodes each
 * part in a fixed order, then writes the tag name again and returns the writer's output. Title and
 * footer are always encoded. The other parts are skipped when absent, and sheets and meta are also
 * skipped when their inner value is missing.
 */
package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.signature3.AbstractSerializer;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.tasks.SignatureAlgorithm;

public abstract class Container2 extends XmlNodeBase {

	/**
	 * serialize encodes title and footer without a null check, so both must be set before it is
	 * called.
	 */
	protected Result title = null;

	protected PairNode footer = null;

	protected Group images = null;

	protected SignatureAlgorithm meta = null;

	protected StringElement sheets = null;

	protected XmlElement2 styles = null;

	protected LinksElement links = null;

	protected ElementNode body = null;

	protected pl.com.galmelix.xml.group.Group notes = null;

	protected XmlRecord appendix = null;

	public LinksElement getLinks() {
		return links;
	}

	public void setLinks(LinksElement links) {
		this.links = links;
	}

	public XmlElement2 getStyles() {
		return styles;
	}

	public void setStyles(XmlElement2 styles) {
		this.styles = styles;
	}

	public ElementNode getBody() {
		return body;
	}

	public void setBody(ElementNode body) {
		this.body = body;
	}

	public pl.com.galmelix.xml.group.Group getNotes() {
		return notes;
	}

	public void setNotes(pl.com.galmelix.xml.group.Group notes) {
		this.notes = notes;
	}

	public XmlRecord getAppendix() {
		return appendix;
	}

	public void setAppendix(XmlRecord appendix) {
		this.appendix = appendix;
	}

	public PairNode getFooter() {
		return footer;
	}

	public void setFooter(PairNode footer) {
		this.footer = footer;
	}

	public Result getTitle() {
		return title;
	}

	public void setTitle(Result title) {
		this.title = title;
	}

	public SignatureAlgorithm getMeta() {
		return meta;
	}

	public void setMeta(SignatureAlgorithm meta) {
		this.meta = meta;
	}

	public StringElement getSheets() {
		return sheets;
	}

	public void setSheets(StringElement sheets) {
		this.sheets = sheets;
	}

	public Group getImages() {
		return images;
	}

	public void setImages(Group images) {
		this.images = images;
	}

	/**
	 * Each child receives parse + "" and name unchanged; in Java parse + "" equals parse, or the
	 * four-character text "null" when parse is null. The child bytes are appended raw in the order
	 * they appear below, so reordering these blocks changes the output document.
	 */
	public byte[] serialize(String tagName, String parse, String name) {
		final String[] d = AbstractSerializer.getStrings();
		boolean b = false;
		XmlWriter writer = new XmlWriter(parse, name);
		// The second argument is the inherited valid field, passed along with the tag name when
		// the element is opened.
		writer.writePrefixed(tagName, valid);
		writer.writeRawBytes(title.encodeXML(parse + "", name));
		writer.writeRawBytes(footer.encode(parse + "", name));
		// sheets is written only when it exists and its header is set; a sheets part with a null
		// header is dropped silently.
		b = sheets != null;
		if (b) {
			b = sheets.getHeader() != null;
			if (b) {
				writer.writeRawBytes(sheets.encode(parse + "", name));
			}
		}
		// meta follows the same two-step rule, keyed on getValue instead of getHeader.
		b = meta != null;
		if (b) {
			b = meta.getValue() != null;
			if (b) {
				writer.writeRawBytes(meta.encodeXML(parse + "", name));
			}
		}
		// From here on, each of the five remaining parts is written whenever it is non-null, with
		// no further inner check.
		b = images != null;
		if (b) {
			writer.writeRawBytes(images.serialize(parse + "", name));
		}
		b = styles != null;
		if (b) {
			writer.writeRawBytes(styles.encodeBytes(parse + "", name));
		}
		b = links != null;
		if (b) {
			writer.writeRawBytes(links.encode(parse + "", name));
		}
		b = body != null;
		if (b) {
			writer.writeRawBytes(body.encode(parse + "", name));
		}
		b = notes != null;
		if (b) {
			writer.writeRawBytes(notes.encode(parse + "", name));
		}
		b = appendix != null;
		if (b) {
			writer.writeRawBytes(appendix.encode(parse + "", name));
		}
		// Writing the tag name a second time, after all children, ends the element that
		// writePrefixed began.
		writer.writeOpenTag(tagName);
		return writer.getOutput();
	}
}
