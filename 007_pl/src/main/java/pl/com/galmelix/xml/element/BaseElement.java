package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The base of the elements whose data stands either at a location ({@link ResourceLocation}) or
 * inline ({@link BinaryDataElement}); the location is written where both are set. Written from its
 * subclasses' calls (no part holds it); they name the same members differently: {@code load} and
 * {@code readNode} are {@code setNode}, {@code add}/{@code addElement}/{@code addLocation}/
 * {@code addData}/{@code setResourceLocation}/{@code setBinaryData} set one of the two,
 * {@code getOptional}/{@code getDefault} read them, {@code build} and {@code readBytesWithKey} are
 * the three-argument {@code toBytes}.
 */
public class BaseElement extends XmlNodeBase {

	// the obfuscator's switch that the subclasses test; unset, they take their ordinary path
	private static String[] defaults;

	private ResourceLocation location;
	private BinaryDataElement data;

	public static String[] defaults() {
		return defaults;
	}

	/**
	 * load, readNode and setNode have the same effect.
	 */
	public void load(Node node) {
		setNode(node);
	}

	public void readNode(Node node) {
		setNode(node);
	}

	public void addElement(ResourceLocation location) {
		// Each setter replaces one reference only; the other one keeps its earlier value.
		this.location = location;
	}

	public void addElement(BinaryDataElement data) {
		this.data = data;
	}

	public void addLocation(ResourceLocation location) {
		this.location = location;
	}

	public void addData(BinaryDataElement data) {
		this.data = data;
	}

	public void add(ResourceLocation location) {
		this.location = location;
	}

	public void add(BinaryDataElement data) {
		this.data = data;
	}

	/** The location, written in place of the inline data where it is set. */
	public ResourceLocation getOptional() {
		return location;
	}

	public BinaryDataElement getDefault() {
		return data;
	}

	/** The held data alone; the subclasses write it inside their own element. */
	public byte[] toBytes(String prefix, String namespace) {
		return content(prefix, namespace);
	}

	/** The element {@code name} around the held data. */
	public byte[] toBytes(String name, String prefix, String namespace) {
		// A new writer per call, so repeated calls never carry over earlier output.
		XmlWriter writer = new XmlWriter(prefix, namespace);
		writer.writePrefixed(name, valid);
		// The held bytes go between the two tag calls, so moving these lines changes the nesting.
		writer.writeRawBytes(content(prefix, namespace));
		writer.writeOpenTag(name);
		return writer.getOutput();
	}

	public byte[] build(String name, String prefix, String namespace) {
		return toBytes(name, prefix, namespace);
	}

	/**
	 * build and readBytesWithKey forward unchanged, so all three give identical bytes.
	 */
	public byte[] readBytesWithKey(String name, String prefix, String namespace) {
		return toBytes(name, prefix, namespace);
	}

	public void setResourceLocation(ResourceLocation location) {
		this.location = location;
	}

	public void setBinaryData(BinaryDataElement data) {
		this.data = data;
	}

	private byte[] content(String prefix, String namespace) {
		// When a location is set, it decides the output and the inline data is skipped.
		if (location != null) {
			return location.encode(prefix, namespace);
		}
		// With neither set, the result is an empty array rather than null.
		return data == null ? new byte[0] : data.encode(prefix, namespace);
	}
}
