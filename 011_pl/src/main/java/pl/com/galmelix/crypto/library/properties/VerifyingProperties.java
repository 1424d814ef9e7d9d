package pl.com.galmelix.crypto.library.properties;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * 
 * EN: Class contains properties for verifying signature
 * PL: Klasa zawiera właściwości weryfikacji podpisu
 * 
 *
 */
public class VerifyingProperties extends BaseProperties {
	
	private LocalStore localStore;
	
	private boolean verifyWithInternalRevocationValues;

	
	private boolean performOnlyCryptoVerification = false;
	private SignatureType signatureType;
	private SignatureType newSignatureType;
	
	/**
	 * Date at which verification is done
	 */
	private Date verifyingDate;
	
	/**
	 * Time stamp identifier
	 */
	private String timeStampId;

	private TimeStampingProperties timeStampingProperties;
	
	
	/**
	 * List of referenced object wrappers
	 */
	private ArrayList<ReferenceWrapper> referenceWrappers = new ArrayList<ReferenceWrapper>();
	
	
	private byte[] signedDataBuffer;

	/**
	 * URI which contains location and name of signature document
	 */
	private URI signatureFileLocation;

	/**
	 * URI wskazuje na plik ze sprawdzanym podpisem 
	 */
	private URI signatureFileURI;
	
	/**
	 * Location of files which are to be verified along with signature,
	 * but placed out of signature document.
	 */
	private URI documentDependenciesFolder = null;
	/**
	 * Digest algorithm used to create the signature
	 */
	private SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.getDefault();
	
	private boolean envelopedSignature = false;

	private boolean verifyOnCRL = true; 

	public VerifyingProperties() {
		if(XmlNodeBase.getSharedState() == null) {
			setShared(new int[5]);
		}
	}

	public boolean isPerformOnlyCryptoVerification() {
		return performOnlyCryptoVerification;
	}

	public void setPerformOnlyCryptoVerification(
			boolean performOnlyCryptoVerification) {
		this.performOnlyCryptoVerification = performOnlyCryptoVerification;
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
	
	public byte[] getSignedDataBuffer() {
		return signedDataBuffer;
	}
	
	public void setSignedDataBuffer(byte[] signedDataBuffer) {
		this.signedDataBuffer = signedDataBuffer;
	}
	
	public TimeStampingProperties getTimeStampingProperties() {
		return timeStampingProperties;
	}
	
	public void setTimeStampingProperties(TimeStampingProperties timeStampingProperties) {
		this.timeStampingProperties = timeStampingProperties;
	}
	
	public SignatureType getNewSignatureType() {
		return newSignatureType;
	}

	public void setNewSignatureType(SignatureType newSignatureType) {
		this.newSignatureType = newSignatureType;
	}

	public boolean isVerifyWithInternalRevocationValues() {
		return verifyWithInternalRevocationValues;
	}

	public void setVerifyWithInternalRevocationValues(
			final boolean verifyWithInternalRevocationValues) {
		this.verifyWithInternalRevocationValues = verifyWithInternalRevocationValues;
	}

	public Date getVerifyingDate() {
		return verifyingDate;
	}

	public void setVerifyingDate(final Date verifyingDate) {
		this.verifyingDate = verifyingDate;
	}

	public LocalStore getLocalStore() {
		return localStore;
	}

	public void setLocalStore(LocalStore ls) {
		// stores a copy
		localStore = new LocalStore(ls);
	}

	public String getTimeStampId() {
		return timeStampId;
	}

	public void setTimeStampId(String timeStampId) {
		this.timeStampId = timeStampId;
	}

	public URI getSignatureFileLocation() {
		return signatureFileLocation;
	}

	public void setSignatureFileLocation(URI signatureLocation) {
		this.signatureFileLocation = signatureLocation;
	}

	public boolean isVerifyOnCRL() {
		return verifyOnCRL;
	}

	public void setVerifyOnCRL(boolean verifyOnCRL) {
		this.verifyOnCRL = verifyOnCRL;
	}
	
	public SupportedDigestAlgorithm getDigestAlgorithm() {
		return digestAlgorithm;
	}
	
	public void setDigestAlgorithm(SupportedDigestAlgorithm digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	public List<ReferenceWrapper> getReferenceWrappers() {
		return referenceWrappers;
	}
	
	public void setReferenceWrappers(List<ReferenceWrapper> referenceWrappers) {
		if(referenceWrappers == null) {
			return;
		}
		this.referenceWrappers.clear();
		this.referenceWrappers.addAll(referenceWrappers);
	}
	
	public void addReferenceWrapper(ReferenceWrapper wrapper) {
		if(wrapper != null) {
			this.referenceWrappers.add(wrapper);
		}
	}

	
	public void clearReferenceWrappers() {
		this.referenceWrappers.clear();
	}
	
	/**
	 * 
	 * EN: Gets store where signature file is
	 * PL: Pobiera store w którym znajduje się plik z podpisem
	 */
	public URI getSignatureFileURI() {
		return signatureFileURI;
	}

	/**
	 * 
	 * EN: Sets store where signature file is
	 * PL: Ustawia store w którym znajduje się plik z podpisem
	 */
	public void setSignatureFileURI(URI signatureFileURI) {
		this.signatureFileURI = signatureFileURI;
	}
	
	/**
	 * 
	 * EN: Gets signature type
	 * PL: Pobiera typ podpisu
	 */
	public SignatureType getSignatureType() {
		return signatureType;
	}

	/**
	 * 
	 * EN: Sets signature type
	 * PL: Ustawia typ podpisu
	 */
	public void setSignatureType(SignatureType signatureType) {
		this.signatureType = signatureType;
	}
}
