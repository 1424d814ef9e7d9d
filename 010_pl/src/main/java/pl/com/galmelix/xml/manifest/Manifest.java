/*
 * Holds a manifest made of single meta, index, settings, body, footer, trailer and blob parts plus
 * any number of element and child parts, and converts it between a DOM node, a SourceModel and
 * serialized bytes. parse walks a node's children and fills the fields by matching local names
 * against the static names table, fromSource fills them from a SourceModel, and build writes them
 * back out in a fixed order. The names table is filled by the static initializer, so every method
 * that reads names relies on class initialization having completed. A static counter, shared by
 * all instances, only steers computeLimit.
 */
package pl.com.galmelix.xml.manifest;


import pl.com.galmelix.crypto.common.utils.ByteUtils;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.SourceModel;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Manifest extends XmlNodeBase {

	private Meta meta = null;
	private Index index = null;
	private Settings2 settings = null;
	/**
	 * Lists of Element2 and Child parts in the order they were added; getElementList and
	 * getChildList hand out these same lists, so changes made through them show up in build.
	 */
	private ArrayList elements = new ArrayList();
	private ArrayList children = new ArrayList();
	private Body body = null;
	private Footer footer = null;
	private Trailer trailer = null;
	private Blob blob = null;

	/**
	 * Copies the current elements into a new array sized to the list, so changes to the returned
	 * array do not affect the manifest.
	 */
	public Element2[] getElements() {
		Element2[] array = new Element2[elements.size()];
		return (Element2[]) elements.toArray(array);
	}

	public Child[] getChildren() {
		Child[] array = new Child[children.size()];
		return (Child[]) children.toArray(array);
	}

	/**
	 * @return the blob
	 */
	public Blob getBlob() {
		return blob;
	}

	/**
	 * @param blob the blob to set
	 */
	public void setBlob(Blob blob) {
		this.blob = blob;
	}

	public ArrayList getChildList() {
		return children;
	}

	/**
	 * @return the settings
	 */
	public Settings2 getSettings() {
		return settings;
	}

	/**
	 * @param settings the settings to set
	 */
	public void setSettings(Settings2 settings) {
		this.settings = settings;
	}

	public ArrayList getElementList() {
		return elements;
	}

	/**
	 * @return the body
	 */
	public Body getBody() {
		return body;
	}

	/**
	 * @param body the body to set
	 */
	public void setBody(Body body) {
		this.body = body;
	}

	/**
	 * @return the footer
	 */
	public Footer getFooter() {
		return footer;
	}

	/**
	 * @param footer the footer to set
	 */
	public void setFooter(Footer footer) {
		this.footer = footer;
	}

	/**
	 * @return the trailer
	 */
	public Trailer getTrailer() {
		return trailer;
	}

	/**
	 * @param trailer the trailer to set
	 */
	public void setTrailer(Trailer trailer) {
		this.trailer = trailer;
	}

	/**
	 * @return the index
	 */
	public Index getIndex() {
		return index;
	}

	/**
	 * @param index the index to set
	 */
	public void setIndex(Index index) {
		this.index = index;
	}

	/**
	 * @return the meta
	 */
	public Meta getMeta() {
		return meta;
	}

	/**
	 * @param meta the meta to set
	 */
	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	/**
	 * Serializes the manifest as a header from names[12] with names[8] replaced by the namespace
	 * via StringUtil.replace, a prefixed tag from names[9], then each part's bytes in the order
	 * meta, index, settings, all elements, all children, body, footer, trailer, blob, and a last
	 * tag from names[3]. Every single-valued part must be set first, since each is dereferenced
	 * without a null check and a missing one throws NullPointerException.
	 */
	public byte[] build(String indentation, String namespace) {

		XmlWriter xw = new XmlWriter(indentation, namespace);
		xw.writeText(StringUtil.replace(names[12], names[8], namespace), true);
		xw.writePrefixed(names[9], valid);

		// indentation + "" is the same text as indentation, so every part receives exactly the
		// manifest's own indentation.
		xw.writeRawBytes(this.meta.build(indentation + "", namespace));
		xw.writeRawBytes(this.index.build(indentation + "", namespace));
		xw.writeRawBytes(this.settings.build(indentation + "", namespace));

		// getElements builds a new array on each call, so with n elements this loop makes 2n+1
		// copies: n+1 in the condition checks and n in the body; the children loop below works the
		// same way.
		for (int i = 0; i < this.getElements().length; i++)
		xw.writeRawBytes(this.getElements()[i].build(indentation + "", namespace));

		for (int i = 0; i < this.getChildren().length; i++)
		xw.writeRawBytes(this.getChildren()[i].build(indentation + "", namespace));

		xw.writeRawBytes(this.body.build(indentation + "", namespace));
		xw.writeRawBytes(this.footer.build(indentation + "", namespace));
		xw.writeRawBytes(this.trailer.build(indentation + "", namespace));
		xw.writeRawBytes(this.blob.build(indentation + "", namespace));

		xw.writeOpenTag(names[3]);

		return xw.getOutput();
	}

	/**
	 * Builds a manifest from a DOM element by visiting its direct children in document order.
	 * Matching uses local names only, so namespace prefixes do not matter, and children whose name
	 * matches no table entry are ignored.
	 */
	public static Manifest parse(Node node) throws XmlException {
		Manifest manifest = new Manifest();
		manifest.setNode(node);
		NodeList children = (NodeList) node.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {
			String name = children.item(i).getLocalName();
			// DOM gives a null local name for text, comment and other non-element nodes, and for
			// nodes created without namespace support, so these are skipped.
			if (name == null) {
				continue;
			}
			if (name.equals(names[7])) {
				Meta meta = Meta.parse(children.item(i));
				// A repeated single-valued part overwrites the earlier one, so the last occurrence
				// wins; a part absent from the node stays null and makes build fail later.
				manifest.setMeta(meta);
			} else if (children.item(i).getLocalName().equals(names[4])) {
				Index index = Index.parse(children.item(i));
				manifest.setIndex(index);
			} else if (children.item(i).getLocalName().equals(names[0])) {
				Settings2 settings = Settings2.parse(children.item(i));
				manifest.setSettings(settings);
			} else if (children.item(i).getLocalName().equals(names[10])) {
				Element2 element = Element2.parse(children.item(i));
				// Elements and children accumulate in document order, which build later
				// reproduces.
				manifest.addElement(element);
			} else if (children.item(i).getLocalName().equals(names[1])) {
				Child child = Child.parse(children.item(i));
				manifest.addChild(child);
			} else if (children.item(i).getLocalName().equals(names[2])) {
				Body body = Body.parse(children.item(i));
				manifest.setBody(body);
			} else if (children.item(i).getLocalName().equals(names[5])) {
				Footer footer = Footer.parse(children.item(i));
				manifest.setFooter(footer);
			} else if (children.item(i).getLocalName().equals(names[11])) {
				Trailer trailer = Trailer.parse(children.item(i));
				manifest.setTrailer(trailer);
			} else if (children.item(i).getLocalName().equals(names[6])) {
				Blob blob = Blob.parse(children.item(i));
				manifest.setBlob(blob);
			}
		}

		return manifest;
	}

	private void addElement(Element2 element) {
		elements.add(element);
	}

	private void addChild(Child child) {
		children.add(child);
	}

	/**
	 * Builds a manifest from a SourceModel by wrapping each source part's toString() text in a new
	 * part object. Every source part must be non-null, and the element and child arrays become one
	 * part per entry in index order.
	 */
	public static Manifest fromSource(SourceModel source) {
		Manifest instanceUnderTest = new Manifest();
		Meta meta = new Meta();
		meta.setValue(source.getMeta().toString());
		instanceUnderTest.setMeta(meta);
		Index index = new Index();
		index.setValue(source.getIndex().toString());
		instanceUnderTest.setIndex(index);
		Settings2 settings = new Settings2();
		settings.setValue(source.getSettings().toString());
		instanceUnderTest.setSettings(settings);
		for (int i = 0; i < source.getElements().length; i++) {
			Element2 element = new Element2();
			element.setValue(source.getElements()[i].toString());
			instanceUnderTest.addElement(element);
		}

		for (int i = 0; i < source.getChildren().length; i++) {
			Child child = new Child();
			child.setValue(source.getChildren()[i].toString());
			instanceUnderTest.addChild(child);
		}
		Body body = new Body();
		body.setValue(source.getBody().toString());
		instanceUnderTest.setBody(body);

		Footer footer = new Footer();
		footer.setValue(source.getFooter().toString());
		instanceUnderTest.setFooter(footer);

		Trailer trailer = new Trailer();
		trailer.setValue(source.getTrailer().toString());
		instanceUnderTest.setTrailer(trailer);
		Blob blob = new Blob();
		// The blob's raw bytes are turned into Base64 text so the binary data can be held as the
		// part's string value.
		String encodedBlob = pl.com.galmelix.crypto.common.utils.ByteUtils.toBase64(source.getBlob().getData());

		blob.setValue(encodedBlob);
		instanceUnderTest.setBlob(blob);

		return instanceUnderTest;
	}

	/**
	 * Set once in the static initializer to the fourth entry of the names table, the same entry
	 * build uses for its last tag.
	 */
	public static final String resourceKey;
	/**
	 * Static, so one value is shared by every Manifest; computeLimit reads it through getCounter.
	 */
	private static int counter = 0;
	static {
		// decodes the name table from two encoded parts; every chunk after the
		// first one of a part is preceded by a character holding its length
		String[] decoded = new String[13];
		int count = 0;
		int[] masks = new int[] { 21, 50, 87, 109, 22, 123, 99 };
		String source = "";
		int key = 77;
		int length = 12;
		int pos = 0;
		boolean secondPart = false;

		while (true) {
			char[] chars = source.substring(pos, pos + length).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (key ^ masks[j % masks.length]));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += length;
			if (pos < source.length()) {
				length = source.charAt(pos);
				pos++;
			} else if (!secondPart) {
				secondPart = true;
				source = "";
				key = 46;
				length = 10;
				pos = 0;
			} else {
				break;
			}
		}

		names = decoded;
		resourceKey = decoded[3];
	}

	/**
	 * Assigned inside the static block above; Java allows a static final field to be assigned by
	 * simple name before its textual declaration, and it is set exactly once there.
	 */
	private static final String[] names;

	/**
	 * @param counter the counter to set
	 */
	public static void setCounter(int counter) {
		Manifest.counter = counter;
	}

	/**
	 * @return the counter
	 */
	public static int getCounter() {
		return counter;
	}

	/**
	 * Returns 23 while the shared counter is 0 and 0 for any other value, so after setCounter(5)
	 * it returns 0.
	 */
	public static int computeLimit() {

		{
			if (getCounter() == 0)
				return 23;
			else
				return 0;
		}
	}
}
