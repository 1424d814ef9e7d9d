/*
 * Holds a set of child XML objects, each reached through a getter/setter pair, and serializes them
 * into a single element whose name the caller supplies. encodeXML opens the element, appends the
 * bytes that each child's own encodeXML returns in a fixed order, and then closes it. result and
 * description are written without a check, so they must be set before encoding. Every other child
 * that encodeXML writes is skipped when it is null.
 */
package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.binding.CertificateParser;

public abstract class AbstractResultType extends XmlBase {
	protected Result result=null;
	protected Description description=null;
	protected WarningsList warningsList=null;
	protected SignatureAlgorithm signatureAlgorithm=null;
	protected DigestAlgorithm digestAlgorithm=null;
	protected SigningCertificate signingCertificate=null;
	protected SigningReason signingReason=null;
	protected XAdESClaimedRole xAdESClaimedRole=null;
	protected TimeStampingCertificate timeStampingCertificate = null;
	/**
	 * Unlike its sibling fields, this one is typed as the binding CertificateParser, and encodeXML
	 * only calls its two-argument encodeXML.
	 */
	protected CertificateParser dataTimeStampingCertificate = null;
	protected EArchiwumCertificate eArchiwumCertificate = null;
	
	public SigningReason getSigningReason() {
		return signingReason;
	}
	public void setSigningReason(SigningReason signingReason) {
		this.signingReason = signingReason;
	}
	public XAdESClaimedRole getXAdESClaimedRole() {
		return xAdESClaimedRole;
	}
	public void setXAdESClaimedRole(XAdESClaimedRole xAdESClaimedRole) {
		this.xAdESClaimedRole = xAdESClaimedRole;
	}
	public SigningCertificate getSigningCertificate() {
		return signingCertificate;
	}
	public void setSigningCertificate(SigningCertificate signingCertificate) {
		this.signingCertificate = signingCertificate;
	}
	public TimeStampingCertificate getTimeStampingCertificate() {
		return timeStampingCertificate;
	}
	public void setTimeStampingCertificate(TimeStampingCertificate timeStampingCertificate) {
		this.timeStampingCertificate = timeStampingCertificate;
	}	
	public CertificateParser getDataTimeStampingCertificate() {
		return dataTimeStampingCertificate;
	}
	public void setDataTimeStampingCertificate(CertificateParser dataTimeStampingCertificate) {
		this.dataTimeStampingCertificate = dataTimeStampingCertificate;
	}
	public EArchiwumCertificate getEArchiwumCertificate() {
		return eArchiwumCertificate;
	}

	public void setEArchiwumCertificate(EArchiwumCertificate eArchiwumCertificate) {
		this.eArchiwumCertificate = eArchiwumCertificate;
	}	
	public Description getDescription() {
		return description;
	}
	public void setDescription(Description description) {
		this.description = description;
	}
	public Result getResult() {
		return result;
	}
	public void setResult(Result result) {
		this.result = result;
	}
	public SignatureAlgorithm getSignatureAlgorithm() {
		return signatureAlgorithm;
	}
	public void setSignatureAlgorithm(SignatureAlgorithm signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}
	public DigestAlgorithm getDigestAlgorithm() {
		return digestAlgorithm;
	}
	public void setDigestAlgorithm(DigestAlgorithm digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}
	public WarningsList getWarningsList() {
		return warningsList;
	}
	public void setWarningsList(WarningsList warningsList) {
		this.warningsList = warningsList;
	}
	/**
	 * localname names both the opening tag, written with the inherited dirty flag, and the closing
	 * tag. The writer receives the original prefix, while every child receives prefix+"", which
	 * turns a null prefix into the text "null".
	 */
	public byte[] encodeXML(String localname, String prefix, String encoding) {
		XmlWriter xmlWriter = new XmlWriter(prefix, encoding);
		xmlWriter.writeValue(localname,dirty);
		// result and description are dereferenced directly, so encoding throws a
		// NullPointerException if either one is unset.
		xmlWriter.writeRawBytes(result.encodeXML(prefix+"", encoding));
		xmlWriter.writeRawBytes(description.encodeXML(prefix+"", encoding));
		if (warningsList!=null) xmlWriter.writeRawBytes(warningsList.encodeXML(prefix+"", encoding));
		if (signingReason!=null) xmlWriter.writeRawBytes(signingReason.encodeXML(prefix+"", encoding));
		if (xAdESClaimedRole!=null) xmlWriter.writeRawBytes(xAdESClaimedRole.encodeXML(prefix+"", encoding));
		// The two algorithm children are emitted only when both the holder and its getValue() are
		// non-null, so a holder with no value produces no element.
		if (digestAlgorithm!=null && digestAlgorithm.getValue()!=null) xmlWriter.writeRawBytes(digestAlgorithm.encodeXML(prefix+"", encoding));
		if (signatureAlgorithm!=null && signatureAlgorithm.getValue()!=null) xmlWriter.writeRawBytes(signatureAlgorithm.encodeXML(prefix+"", encoding));
		// The order of these calls fixes the order of the children in the output document.
		if (signingCertificate!=null) xmlWriter.writeRawBytes(signingCertificate.encodeXML(prefix+"", encoding));
		if (timeStampingCertificate!=null) xmlWriter.writeRawBytes(timeStampingCertificate.encodeXML(prefix+"", encoding));
		if (dataTimeStampingCertificate!=null) xmlWriter.writeRawBytes(dataTimeStampingCertificate.encodeXML(prefix+"", encoding));
		// Closes the element opened by writeValue, using the same localname.
		xmlWriter.writeElement(localname);
		return xmlWriter.toByteArray();
	}
}
