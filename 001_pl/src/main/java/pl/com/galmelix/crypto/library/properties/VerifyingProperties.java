/*
 * Holds the settings for verifying a signature: flags for crypto-only checking, CRL checking and
 * revocation values, the date to verify at, the signature and its data given as URIs or an
 * in-memory buffer, time-stamp options, a digest algorithm and an ordered list of reference
 * wrappers. Fields are declared after most of their accessors and keep Java defaults, except those
 * the constructor sets. Constructing an instance can replace the static defaults held in
 * PropertiesBase, which SigningProperties and KeyCertSelector also read.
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
import pl.com.galmelix.xml.NodeBase;

public class VerifyingProperties extends PropertiesBase
{

    public boolean isPerformOnlyCryptoVerification()
    {
        return performOnlyCryptoVerification;
    }

    public void setPerformOnlyCryptoVerification(boolean performOnlyCryptoVerification)
    {
        this.performOnlyCryptoVerification = performOnlyCryptoVerification;
    }

    public URI getDocumentDependenciesFolder()
    {
        return documentDependenciesFolder;
    }

    public void setDocumentDependenciesFolder(URI documentDependenciesFolder)
    {
        this.documentDependenciesFolder = documentDependenciesFolder;
    }

    public boolean isEnvelopedSignature()
    {
        return envelopedSignature;
    }

    public void setEnvelopedSignature(boolean envelopedSignature)
    {
        this.envelopedSignature = envelopedSignature;
    }

    public byte[] getSignedDataBuffer()
    {
        // Returns the stored array itself, and the setter keeps the caller's array as well, so
        // later changes to it by either side are visible here.
        return signedDataBuffer;
    }

    public void setSignedDataBuffer(byte[] signedDataBuffer)
    {
        this.signedDataBuffer = signedDataBuffer;
    }


    public TimeStampingProperties getTimeStampingProperties()
    {
        return timeStampingProperties;
    }

    public void setTimeStampingProperties(TimeStampingProperties timeStampingProperties)
    {
        this.timeStampingProperties = timeStampingProperties;
    }


    public SignatureType getNewSignatureType()
    {
        return newSignatureType;
    }

    public void setNewSignatureType(SignatureType newSignatureType)
    {
        this.newSignatureType = newSignatureType;
    }

    public boolean isVerifyWithRevocationValues()
    {
        return verifyWithRevocationValues;
    }

    public void setVerifyWithRevocationValues(boolean verifyWithRevocationValues)
    {
        this.verifyWithRevocationValues = verifyWithRevocationValues;
    }

    public Date getVerifyingDate()
    {
        // Date is mutable and stored by reference, so changing the caller's Date after setting it
        // changes what this getter returns.
        return verifyingDate;
    }

    public void setVerifyingDate(Date verifyingDate)
    {
        this.verifyingDate = verifyingDate;
    }

    public LocalStore getLocalStore()
    {
        return localStore;
    }

    public void setLocalStore(LocalStore localStore)
    {

        this.localStore = localStore;


    }

    public String getTimeStampId()
    {
        return timeStampId;
    }

    public void setTimeStampId(String timeStampId)
    {
        this.timeStampId = timeStampId;
    }

    public URI getSignatureFileLocation()
    {
        return signatureFileLocation;
    }

    public void setSignatureFileLocation(URI signatureFileLocation)
    {
        this.signatureFileLocation = signatureFileLocation;
    }

    public boolean isVerifyOnCRL()
    {
        return verifyOnCRL;
    }

    public void setVerifyOnCRL(boolean verifyOnCRL)
    {
        this.verifyOnCRL = verifyOnCRL;
    }

    /**
     * performOnlyCryptoVerification and verifyWithRevocationValues start false; verifyOnCRL is the
     * only flag the constructor turns on.
     */
    private boolean performOnlyCryptoVerification;
    private boolean verifyWithRevocationValues;
    private SignatureType signatureType;
    /**
     * Kept apart from signatureType; each has its own accessors and neither has a default value.
     */
    private SignatureType newSignatureType;
    private Date verifyingDate;

    private String timeStampId;

    public SupportedDigestAlgorithm getDigestAlgorithm()
    {
        return digestAlgorithm;
    }

    public void setDigestAlgorithm(SupportedDigestAlgorithm digestAlgorithm)
    {
        this.digestAlgorithm = digestAlgorithm;
    }

    private boolean verifyOnCRL;

    private ArrayList<ReferenceWrapper> referenceWrappers;
    /**
     * signatureFileURI and signatureFileLocation are two distinct fields with separate accessors;
     * setting one leaves the other unchanged.
     */
    private URI signatureFileURI;
    private URI documentDependenciesFolder;
    private byte[] signedDataBuffer;
    private URI signatureFileLocation;
    private SupportedDigestAlgorithm digestAlgorithm;
    private boolean envelopedSignature;


    private TimeStampingProperties timeStampingProperties;
    private LocalStore localStore;


    public VerifyingProperties()
    {
	    // Gives each instance its own empty reference list and the default digest; the explicit
	    // null and false assignments only restate Java defaults.
	    referenceWrappers = new ArrayList<ReferenceWrapper>();
        documentDependenciesFolder = null;
        digestAlgorithm = SupportedDigestAlgorithm.getDefault();
        envelopedSignature = false;
        verifyOnCRL = true;

        // When NodeBase reports its flag set, a new five-slot array replaces PropertiesBase's
        // static defaults. This affects every object that reads them from then on, not just this
        // instance.
        if (NodeBase.isFlagSet()) setDefaults(new NodeBase[5]);
    }

    public List<ReferenceWrapper> getReferenceWrappers()
    {
        // Returns the live list, not a copy.
        return referenceWrappers;
    }

    public void setReferenceWrappers(List<ReferenceWrapper> list)
    {
        // A null list keeps the current entries. Otherwise the owned list is cleared and refilled,
        // keeping its identity. Passing the list returned by getReferenceWrappers leaves it empty,
        // since clear runs before addAll.
        if (list == null) return;
        else referenceWrappers.clear();

        referenceWrappers.addAll(list);
    }

    public void addReferenceWrapper(ReferenceWrapper wr)
    {
        // Null wrappers are ignored; duplicates are kept in order.
        if (!(wr == null)) referenceWrappers.add(wr);
    }

    public void clearReferenceWrappers()
    {
        // Empties the owned list in place, so lists obtained earlier from getReferenceWrappers
        // become empty too.
        referenceWrappers.clear();
    }

    public URI getSignatureFileURI()
    {
        return signatureFileURI;
    }

    public void setSignatureFileURI(URI signatureFileURI)
    {
        this.signatureFileURI = signatureFileURI;
    }

    public SignatureType getSignatureType()
    {
        return signatureType;
    }

    public void setSignatureType(SignatureType signatureType)
    {
        this.signatureType = signatureType;
    }
}
