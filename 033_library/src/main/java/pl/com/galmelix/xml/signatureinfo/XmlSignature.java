package pl.com.galmelix.xml.signatureinfo;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.SigningCertificate;
import pl.com.galmelix.xml.tasks.SigningTime;
import pl.com.galmelix.xml.tasks.TimeStampList;

/**
 * One signature of the signature-info report: its signed data, format, signing time, time-stamps
 * and signing certificate (written from SignatureInfoHelper, its caller; the time, time-stamp and
 * certificate elements are the task list's).
 */
public class XmlSignature extends NodeHolder {

	public static final String ELEMENT_NAME = "Signature";

	public static final String FORMAT = "Format";

	private XmlDataObject dataObject = null;

	private String format = null;

	private SigningTime signingTime = null;

	private TimeStampList timeStamps = null;

	private SigningCertificate signingCertificate = null;

	public void setDataObject(XmlDataObject dataObject) {
		this.dataObject = dataObject;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setSigningTime(SigningTime signingTime) {
		this.signingTime = signingTime;
	}

	public void setTimeStamps(TimeStampList timeStamps) {
		this.timeStamps = timeStamps;
	}

	public void setSigningCertificate(SigningCertificate signingCertificate) {
		this.signingCertificate = signingCertificate;
	}

	/**
	 * The Format attribute comes first, then the children in this order: data object, signing
	 * time, time-stamps, signing certificate. A child that was never set is left out.
	 */
	public byte[] encodeXML(String prefix, String namespace) {
		XmlWriter writer = new XmlWriter(prefix, namespace);
		writer.writeIndented(ELEMENT_NAME);
		writer.writeAttribute(FORMAT, format);
		writer.writeBlankLine(modified);
		if (dataObject != null) {
			writer.writeRawBytes(dataObject.encodeXML(prefix, namespace));
		}
		// A SigningTime without a value is left out like an unset one. The other children are
		// written whenever they are set, even when empty.
		if (signingTime != null && signingTime.getValue() != null) {
			writer.writeRawBytes(signingTime.encodeXML(prefix, namespace));
		}
		if (timeStamps != null) {
			writer.writeRawBytes(timeStamps.encodeXML(prefix, namespace));
		}
		if (signingCertificate != null) {
			writer.writeRawBytes(signingCertificate.encodeXML(prefix, namespace));
		}
		writer.writeOpenTag(ELEMENT_NAME);
		return writer.getOutput();
	}
}
