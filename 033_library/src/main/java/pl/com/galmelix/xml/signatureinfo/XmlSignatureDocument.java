package pl.com.galmelix.xml.signatureinfo;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The signature-info report that SignatureInfoHelper gives back: the signatures found, then the
 * signed documents they point at (written from its caller; serialize gives the document's bytes).
 */
public class XmlSignatureDocument extends NodeHolder {

	public static final String ELEMENT_NAME = "SignatureInfo";

	/**
	 * Entries are held as Object and cast on writing. Every entry must be an XmlSignature, or
	 * serialize throws a ClassCastException.
	 */
	private List<?> signatures = new ArrayList<Object>();

	/**
	 * Every entry must be an XmlReference, for the same reason.
	 */
	private List<?> references = new ArrayList<Object>();

	public void setSignatures(List<?> signatures) {
		this.signatures = signatures;
	}

	public void setReferences(List<?> references) {
		this.references = references;
	}

	public byte[] serialize(String prefix, String namespace) {
		XmlWriter writer = new XmlWriter(prefix, namespace);
		writer.writeXmlDeclaration(true);
		writer.writeIndented(ELEMENT_NAME);
		writer.writeBlankLine(modified);
		// All signatures are written before all references, each list in its own order.
		for (Object signature : signatures) {
			writer.writeRawBytes(((XmlSignature) signature).encodeXML(prefix, namespace));
		}
		for (Object reference : references) {
			writer.writeRawBytes(((XmlReference) reference).encodeXML(prefix, namespace));
		}
		writer.writeOpenTag(ELEMENT_NAME);
		return writer.getOutput();
	}
}
