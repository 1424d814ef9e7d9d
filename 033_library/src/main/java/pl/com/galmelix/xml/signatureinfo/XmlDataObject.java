package pl.com.galmelix.xml.signatureinfo;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The signed data of a signature in the signature-info report: the id of the report's reference
 * that holds it (written from SignatureInfoHelper, its caller; the element name is this class's).
 */
public class XmlDataObject extends NodeHolder {

	public static final String ELEMENT_NAME = "DataObject";

	public static final String REFERENCE_ID = "ReferenceId";

	/**
	 * Null until set; encodeXML hands it to writeAttribute as it is, so an unset id reaches the
	 * writer as null.
	 */
	private String referenceId = null;

	public String getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	/**
	 * Each call builds a fresh writer from the given prefix and namespace and returns only this
	 * element's bytes.
	 */
	public byte[] encodeXML(String prefix, String namespace) {
		XmlWriter writer = new XmlWriter(prefix, namespace);
		writer.writeIndented(ELEMENT_NAME);
		writer.writeAttribute(REFERENCE_ID, referenceId);
		writer.writeBlankLine(modified);
		writer.writeOpenTag(ELEMENT_NAME);
		return writer.getOutput();
	}
}
