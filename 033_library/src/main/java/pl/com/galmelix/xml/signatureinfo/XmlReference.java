package pl.com.galmelix.xml.signatureinfo;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.URI;

/**
 * A signed document of the signature-info report: its id, the name it is signed under and, when
 * the report embeds data, its content (written from SignatureInfoHelper, its caller).
 */
public class XmlReference extends NodeHolder {

	public static final String ELEMENT_NAME = "Reference";

	public static final String ID = "Id";

	private String id = null;

	private URI uri = null;

	private Base64Binary data = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public Base64Binary getData() {
		return data;
	}

	public void setData(Base64Binary data) {
		this.data = data;
	}

	/**
	 * Writes the Reference element in a fixed order: the Id attribute first, then the URI and the
	 * data, each only when set. The element is ended by writeOpenTag with the same name, so
	 * children must be written before it.
	 */
	public byte[] encodeXML(String prefix, String namespace) {
		XmlWriter writer = new XmlWriter(prefix, namespace);
		writer.writeIndented(ELEMENT_NAME);
		writer.writeAttribute(ID, id);
		writer.writeBlankLine(modified);
		if (uri != null) {
			writer.writeRawBytes(uri.encodeXML(prefix, namespace));
		}
		// The data is present only when the report embeds the signed content. A reference without
		// it carries the id and URI alone.
		if (data != null) {
			writer.writeRawBytes(data.encodeXML(prefix, namespace));
		}
		writer.writeOpenTag(ELEMENT_NAME);
		return writer.getOutput();
	}
}
