/*
 * Carries the options for one verification run as plain fields that callers set before verifying,
 * such as revocation sources, verification date, signature type and the reference wrappers to
 * check. The constructor is the class's only link to shared state: while NodeHolder reports no
 * instances, each new object raises the static state in CommonProperties by one. That changes
 * getFallbackCode for the signing and encryption code only when it moves the state to or from 0.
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
import pl.com.galmelix.xml.NodeHolder;

public class VerifyingProperties extends CommonProperties{

    private LocalStore localStore;

    private boolean verifyWithInternalRevocationValues;

    private boolean performOnlyCryptoVerification = false;

    private SignatureType signatureType;

    /**
     * Held separately from signatureType; this class never relates the two.
     */
    private SignatureType newSignatureType;

    private Date verifyingDate;

    private String timeStampId;

    private TimeStampingProperties timeStampingProperties;

    /**
     * Created once and never reassigned in this class, so every call to getReferenceWrappers
     * returns this same object.
     */
    private ArrayList<ReferenceWrapper> referenceWrappers = new ArrayList<ReferenceWrapper>();

    private byte[] signedDataBuffer;

    private URI signatureFileLocation;

    private URI signatureFileURI;

    private URI documentDependenciesFolder = null;

    private SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.getDefault();

    private boolean envelopedSignature = false;

    /**
     * Starts true, while the other boolean options declared here start false.
     */
    private boolean verifyOnCRL = true;
    
    public VerifyingProperties(){
        // Example: after setState(-1), one construction here with no NodeHolder instances makes
        // the state 0, so getFallbackCode then returns 89 for every caller; from the initial state
        // of 3 it becomes 4 and the code stays 0.
        if(NodeHolder.getInstances() == null)
            CommonProperties.setState(CommonProperties.getState() + 1);
    }

    public boolean isPerformOnlyCryptoVerification() {
        return performOnlyCryptoVerification;
    }

public void setPerformOnlyCryptoVerification(boolean performOnlyCryptoVerification) {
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
        // The array is kept by reference, so later changes the caller makes to it are seen here.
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

    public void setVerifyWithInternalRevocationValues(boolean verifyWithInternalRevocationValues) {
        this.verifyWithInternalRevocationValues = verifyWithInternalRevocationValues;
    }

    public Date getVerifyingDate() {
        return verifyingDate;
    }

    public void setVerifyingDate(Date verifyingDate) {
        // Stores the given Date object itself, so later changes to that Date also change the
        // verifying date.
        this.verifyingDate = verifyingDate;
    }

    public LocalStore getLocalStore() {
        return localStore;
    }

    public void setLocalStore(LocalStore localStore) {
        // Keeps a new LocalStore built from the argument, so the getter returns a different object
        // from the one passed in.
        this.localStore = new LocalStore(localStore);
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

    public void setSignatureFileLocation(URI signatureFileLocation) {
        this.signatureFileLocation = signatureFileLocation;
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

    /**
     * Retrieves reference wrappers
     *
     * 	 <p>Retrieves a reference to the live list
     * held by this object.  Therefore any modification to the
     * returned list (structural or to its elements) affects
     * these properties.</p>
     *
     */
    public List<ReferenceWrapper> getReferenceWrappers() {
        return referenceWrappers;
    }

    /**
     * Sets reference wrappers.
     * Clears old values.
     *
     * @param referenceWrappers the reference wrappers to add
     */
    public void setReferenceWrappers(List<ReferenceWrapper> referenceWrappers) {
        // A null argument is ignored and leaves the current entries in place, unlike an empty
        // list, which clears them.
        if (referenceWrappers == null)
            return;
        // Clearing and refilling keeps the same list object. Passing the list returned by
        // getReferenceWrappers itself empties it, because addAll then copies from an already
        // cleared list.
        this.referenceWrappers.clear();
        this.referenceWrappers.addAll(referenceWrappers);

    }

    /**
     * Adds reference wrapper.
     * Does not overwrite; null is ignored.
     *
     * @param referenceWrapper the reference wrapper to be added
     */
    public void addReferenceWrapper(ReferenceWrapper referenceWrapper) {

        if (referenceWrapper != null)
            this.referenceWrappers.add(referenceWrapper);
    }

    /**
     * Clears reference wrappers.
     *
     */
    public void clearReferenceWrappers() {
        referenceWrappers.clear();
    }

    public URI getSignatureFileURI() {
        return signatureFileURI;
    }

    public void setSignatureFileURI(URI signatureFileURI) {
        this.signatureFileURI = signatureFileURI;
    }

    public SignatureType getSignatureType() {
        return signatureType;
    }

    public void setSignatureType(SignatureType signatureType) {
        this.signatureType = signatureType;
    }

}
