/*
 * Holds the settings for verifying a signature: local store, revocation source (CRL by default,
 * OCSP when verifyOnCRL is false), verification date, digest algorithm (SHA1 by default), detected
 * signature form, time-stamp options, signed-data buffer and an ordered list of references.
 * Accessors store and return fields without checks. The exception is the reference-list methods,
 * which ignore null and keep one list instance per object. It also owns the static flag inverted,
 * which SigningProperties and EncryptionProperties read. Each construction toggles it while
 * XmlNodeHolder.counter is non-zero, and SigningProperties raises that counter while the flag is
 * true.
 */
package pl.com.galmelix.crypto.library.properties;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.xml.XmlNodeHolder;

public class VerifyingProperties {

	private LocalStore localStore;
	private boolean verifyWithRevocationValues;
	private SignatureType signatureType;
	private SignatureType newSignatureType;
	private Date verifyingDate;
	private ArrayList<ReferenceWrapper> referenceWrappers = new ArrayList<ReferenceWrapper>();
	private URI documentDependenciesFolder = null;
	private String timeStampId;
	/**
	 * Remains SHA1 until setDigestAlgorithm stores another value, or null.
	 */
	private SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.SHA1;
	private String signatureFileLocation;
	private boolean envelopedSignature = false;
	private TimeStampingProperties timeStampingProperties;
	private byte[] signedDataBuffer;
	/**
	 * Starts true, so CRL is the revocation source unless setVerifyOnCRL(false) switches to OCSP.
	 */
	private boolean verifyOnCRL = true;
	private boolean useOCSPOverCRL = false;
	/**
	 * Defaults to false, like every boolean field here that has no initializer.
	 */
	private boolean performOnlyCryptoVerification;
	// Shared switch read by the property classes; flipped on construction
	// whenever the counter in XmlNodeHolder is non-zero.
	public static boolean inverted;

	/**
	 * Example: with counter 0 the flag keeps its value; with counter 1 and the flag false, one
	 * construction makes it true and a second makes it false again. An even number of
	 * constructions while the counter is non-zero leaves the flag unchanged. Because the flag is
	 * static, every instance of the property classes sees the change.
	 */
	public VerifyingProperties() {
		if (XmlNodeHolder.counter != 0) {
			inverted = !inverted;
		}
	}

	public URI getDocumentDependenciesFolder() {
		return documentDependenciesFolder;
	}

	public void setDocumentDependenciesFolder(URI documentDependenciesFolder) {
		this.documentDependenciesFolder = documentDependenciesFolder;
	}

	public boolean isEnvelopedSignature() {
		return envelopedSignature;
	}

	public void setEnvelopedSignature(boolean envelopedSignature) {
		this.envelopedSignature = envelopedSignature;
	}

	public boolean isUseOCSPOverCRL() {
		return useOCSPOverCRL;
	}

	public void setUseOCSPOverCRL(boolean useOCSPOverCRL) {
		this.useOCSPOverCRL = useOCSPOverCRL;
	}

	public byte[] getSignedDataBuffer() {
		return signedDataBuffer;
	}

	/**
	 * Keeps the caller's array itself, so later writes to that array change what
	 * getSignedDataBuffer returns.
	 */
	public void setSignedDataBuffer(byte[] signedData) {
		this.signedDataBuffer = signedData;
	}

	public TimeStampingProperties getTimeStampingProperties() {
		return timeStampingProperties;
	}

	public void setTimeStampingProperties(
			TimeStampingProperties timeStampingProperties) {
		this.timeStampingProperties = timeStampingProperties;
	}

	/** The form of the signature being verified (the adapter sets what it detected). */
	public SignatureType getSignatureType() {
		return signatureType;
	}

	public void setSignatureType(SignatureType signatureType) {
		this.signatureType = signatureType;
	}

	public SignatureType getNewSignatureType() {
		return newSignatureType;
	}

	public void setNewSignatureType(SignatureType newSignatureType) {
		this.newSignatureType = newSignatureType;
	}

	public boolean isVerifyWithRevocationValues() {
		return verifyWithRevocationValues;
	}

	public void setVerifyWithRevocationValues(boolean verifyWithRevocationValues) {
		this.verifyWithRevocationValues = verifyWithRevocationValues;
	}

	public boolean isPerformOnlyCryptoVerification() {
		return performOnlyCryptoVerification;
	}

	public void setPerformOnlyCryptoVerification(boolean performOnlyCryptoVerification) {
		this.performOnlyCryptoVerification = performOnlyCryptoVerification;
	}

	public Date getVerifyingDate() {
		return verifyingDate;
	}

	public void setVerifyingDate(Date verifyingDate) {
		this.verifyingDate = verifyingDate;
	}

	public LocalStore getLocalStore() {
		return localStore;
	}

	public void setLocalStore(LocalStore localStore) {
		this.localStore = localStore;
	}

	public String getTimeStampId() {
		return timeStampId;
	}

	public void setTimeStampId(String timeStampId) {
		this.timeStampId = timeStampId;
	}

	public String getSignatureFileLocation() {
		return signatureFileLocation;
	}

	public void setSignatureFileLocation(String signatureFileLocation) {
		this.signatureFileLocation = signatureFileLocation;
	}

	/** 
	 * Metoda sprawdza weryfikowany podpis na postawie listy CRL czy OCSP.
	 * @return true - CRL, false - OCSP.
	 */
	public boolean isVerifyOnCRL() {
		return verifyOnCRL;
	}

	/**
	 * Metoda ustawia czy weryfikaca podpisu bedzie OCSP czy CRL.
	 * @param verifyOnCRL - true - CRL, false - OCSP.
	 */
	public void setVerifyOnCRL(boolean verifyOnCRL) {
		this.verifyOnCRL = verifyOnCRL;
	}
	
	/**
	 * Method sets digest algorithm.
	 * @param digestAlgorithm - ID digest algorithm.
	 */
	public void setDigestAlgorithm(SupportedDigestAlgorithm digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	/**
	 * Method returns digest algorithm.
	 * @return ID digest algorithm.
	 */
	public SupportedDigestAlgorithm getDigestAlgorithm() {
		return digestAlgorithm;
	}

	/**
	 * Returns the held ArrayList typed as List; callers can modify it directly.
	 */
	public List<ReferenceWrapper> getReferenceWrappers() {
		return referenceWrappers;
	}

	/**
	 * A null argument leaves the current references unchanged. Otherwise the existing list is
	 * cleared and refilled in the argument's order, keeping the same list instance.
	 */
	public void setReferenceWrappers(List<ReferenceWrapper> referenceWrappers) {
		if (referenceWrappers != null) {
			this.referenceWrappers.clear();
			this.referenceWrappers.addAll(referenceWrappers);
		}
	}

	public void addReferenceWrapper(ReferenceWrapper referenceWrapper) {
		if (referenceWrapper != null) {
			this.referenceWrappers.add(referenceWrapper);
		}
	}

	/**
	 * Empties the list in place, so a list obtained earlier from getReferenceWrappers becomes
	 * empty too.
	 */
	public void clearReferenceWrappers() {
		this.referenceWrappers.clear();
	}

}
