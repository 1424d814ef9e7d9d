package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Base of the elements whose one child is either a resource location or an attribute element
 * (XmlGroup, XmlItem, XmlRecord and the field, list and option parsers), written from its
 * subclasses' calls: it keeps the child that was read and writes it back inside the subclass's tag.
 */
public class Sentinel extends XmlNodeBase {

	// the obfuscator's switch that the subclasses test; set, they take their ordinary path
	private static final String[] SENTINELS = new String[0];

	/**
	 * Only one child is written: if both are set, the location wins and the attribute is left out.
	 */
	private ResourceLocation location;
	private AttributeElement attribute;

	/**
	 * Returns the same shared empty array on every call.
	 */
	public static String[] newSentinels() {
		return SENTINELS;
	}

	public void readNode(Node node) {
		setNode(node);
	}

	/**
	 * Each add replaces the earlier child of the same type.
	 */
	public void add(ResourceLocation location) {
		this.location = location;
	}

	public void add(AttributeElement attribute) {
		this.attribute = attribute;
	}

	public ResourceLocation getLocation() {
		return location;
	}

	public AttributeElement getAttribute() {
		return attribute;
	}

	public byte[] readBytes(String tag, String prefix, String encoding) {
		XmlWriter writer = new XmlWriter(prefix, encoding);
		writer.writePrefixed(tag, valid);
		// If neither child is set, only the two tag writes remain.
		if (location != null) {
			writer.writeRawBytes(location.loadBytes(prefix, encoding));
		} else if (attribute != null) {
			writer.writeRawBytes(attribute.encode(prefix, encoding));
		}
		writer.writeOpenTag(tag);
		return writer.getOutput();
	}
}
