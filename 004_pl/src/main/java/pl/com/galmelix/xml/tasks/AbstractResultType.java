/*
 * Holds the parts of a result element: a result, a description and optional details about the
 * signature, algorithms, certificates and time stamps. encodeXML opens the caller-named root,
 * appends the bytes each present part produces for itself in a fixed order, and closes with the
 * root again. Except for the data time-stamping certificate, the optional parts are written only
 * when DataObject.isDisabled() is false. The fields are protected so subclasses can fill them
 * directly as well as through the setters.
 */
package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.embedded.Certificate2;

public abstract class AbstractResultType extends NodeHolder {
	
	protected Result result = null;
	
	protected Description description = null;
	
	protected WarningsList warningsList = null;
	
	protected SignatureAlgorithm signatureAlgorithm = null;
	
	protected DigestAlgorithm digestAlgorithm = null;
	
	protected SigningCertificate signingCertificate = null;
	
	protected SigningReason signingReason = null;
	
	protected XAdESClaimedRole xAdESClaimedRole = null;
	
	protected TimeStampingCertificate timeStampingCertificate = null;
	
	/**
	 * Unlike the other parts, this one is a type from the embedded package and is written through
	 * encodeWith rather than encodeXML.
	 */
	protected Certificate2 dataTimeStampingCertificate = null;
	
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

	public void setTimeStampingCertificate(
			TimeStampingCertificate timeStampingCertificate) {
		this.timeStampingCertificate = timeStampingCertificate;
	}

	

	public Certificate2 getDataTimeStampingCertificate() {
		return dataTimeStampingCertificate;
	}

	public void setDataTimeStampingCertificate(
			Certificate2 dataTimeStampingCertificate) {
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
	 * The disabled flag is read once, so every branch in one call sees the same value. Result and
	 * description are written first and unconditionally. The optional parts follow in the order
	 * warnings, signing reason, claimed role, digest algorithm, signature algorithm, signing
	 * certificate, time-stamping certificate, data time-stamping certificate.
	 */
	public byte[] encodeXML( final String root, final String namespace,final  String prefix) {
	
		final boolean disabled = DataObject.isDisabled();
		
		final XmlWriter writer = new XmlWriter(namespace, prefix);
		
		writer.writePrefixed(root, modified);
		
		// Result and description have no null check, so both must be set before encoding. Each
		// child receives namespace + "", which has the same characters; a null namespace would
		// arrive as the text null.
		writer.writeRawBytes(result.encodeXML(namespace + "", prefix));
		
		writer.writeRawBytes(description.encodeXML(namespace + "", prefix));
		
		if (
				!disabled &&
				
				warningsList != null ) {
			
			writer.writeRawBytes(warningsList.encodeXML(namespace + "", prefix));
		}
		
		if (
				
				!disabled &&
				
				signingReason != null ) {
		
			writer.writeRawBytes(signingReason.encodeXML(namespace + "", prefix));
		}

		if (
				!disabled &&
				
				xAdESClaimedRole != null ) {
		
			writer.writeRawBytes(xAdESClaimedRole.encodeXML(namespace + "", prefix));
		}
		
		// An algorithm element also needs a non-null value, so an algorithm object with no value
		// is left out silently.
		if (
				!disabled &&
				
				digestAlgorithm != null && digestAlgorithm.getValue() != null ) {
		
			writer.writeRawBytes(digestAlgorithm.encodeXML(namespace + "", prefix));
			
			
		}
		
		if (
				!disabled &&
				
				signatureAlgorithm != null && signatureAlgorithm.getValue() != null ) {
		
			writer.writeRawBytes(signatureAlgorithm.encodeXML(namespace + "", prefix));
			
			
		}
		
		
		if (
				!disabled &&
				
				signingCertificate != null ) {

			writer.writeRawBytes(signingCertificate.encodeXML(namespace + "", prefix));
		}
		
		
		if (
				!disabled &&
				
				timeStampingCertificate != null ) {
			
			writer.writeRawBytes(timeStampingCertificate.encodeXML(namespace + "", prefix));
		}

		
		// Only this part ignores the disabled flag and is written whenever it is set.
		if (
				dataTimeStampingCertificate != null ) {
			
			writer.writeRawBytes(dataTimeStampingCertificate.encodeWith(namespace + "", prefix));
			
		}

		
		// The root tag is written again after all children, so the children sit between the two
		// root writes.
		writer.writeOpenTag(root);
		
		return writer.getOutput();
	}

}
