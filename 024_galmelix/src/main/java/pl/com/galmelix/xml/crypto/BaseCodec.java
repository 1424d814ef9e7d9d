package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.Property;

/**
 * The base of the elements whose data stands either as a location ({@link FileLocation}) or behind a
 * reference (017's signed-info reference {@link Property}); the location is written where both are
 * set. Written from its subclasses' calls (no part holds it under this name; 007's
 * {@code xml.element.BaseElement} is the same base over 007's types). The subclasses name the same
 * members differently: {@code load} is {@code setNode}, {@code add}/{@code addLocation}/
 * {@code setLocation} and {@code add}/{@code addReference}/{@code setReference} set one of the two,
 * {@code loadBytes}/{@code encodeElement} are {@code buildBytes}.
 */
public class BaseCodec extends XmlNodeBase {

	// the obfuscator's switches that the subclasses test: children are read while getFlag is set,
	// and controlFlag unset keeps the ordinary path
	private static int flag = 1;
	private static int control;

	private FileLocation location;
	private Property reference;

	/**
	 * Both fields are private and never assigned after initialization, so getFlag always returns 1
	 * and controlFlag always returns 0.
	 */
	public static int getFlag() {
		return flag;
	}

	public static int controlFlag() {
		return control;
	}

	/** The held location, as {@code elements2.ContentGroup} reads it. */
	public FileLocation getCodec() {
		return location;
	}

	/** The held reference, written where no location is held. */
	public Property getDefaultCodec() {
		return reference;
	}

	/**
	 * This sets only the node. Location and reference are filled in afterwards by the subclass's
	 * own parse.
	 */
	public void load(Node node) {
		setNode(node);
	}

	/**
	 * This, setLocation and add(FileLocation) all replace the held location; none keeps an earlier
	 * one.
	 */
	public void addLocation(FileLocation location) {
		this.location = location;
	}

	public void setLocation(FileLocation location) {
		this.location = location;
	}

	public void add(FileLocation location) {
		this.location = location;
	}

	/**
	 * This, setReference and add(Property) all replace the held reference in the same way.
	 */
	public void addReference(Property reference) {
		this.reference = reference;
	}

	public void setReference(Property reference) {
		this.reference = reference;
	}

	public void add(Property reference) {
		this.reference = reference;
	}

	/** The element {@code name} around the held location or reference. */
	public byte[] buildBytes(String name, String prefix, String namespace) {
		XmlWriter writer = new XmlWriter(prefix, namespace);
		writer.writePrefixed(name, valid);
		// When neither is set, nothing is written between the two writes of name.
		if (location != null) {
			writer.writeRawBytes(location.decodeBytes(prefix, namespace));
		} else if (reference != null) {
			writer.writeRawBytes(reference.serialize(prefix, namespace));
		}
		writer.writeOpenTag(name);
		return writer.getOutput();
	}

	/**
	 * loadBytes and encodeElement only forward to buildBytes, so a change there affects all three.
	 */
	public byte[] loadBytes(String name, String prefix, String namespace) {
		return buildBytes(name, prefix, namespace);
	}

	public byte[] encodeElement(String name, String prefix, String namespace) {
		return buildBytes(name, prefix, namespace);
	}
}
