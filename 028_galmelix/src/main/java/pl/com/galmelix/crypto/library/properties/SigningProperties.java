/*
 * Holds the settings for one signing operation as a mutable bean: the key and certificate, the
 * providers and local store, signature format flags, digest algorithm, time-stamping, XAdES
 * qualifying elements and PDF options. The setters only assign and the getters return exactly the
 * reference last set, with no validation, so a list or nested properties object passed in stays
 * shared with the caller. Fields that are never set keep the defaults declared with them, and the
 * references declared without one (key, providers, signature type, attachments, time-stamping and
 * policy properties) start as null.
 */
package pl.com.galmelix.crypto.library.properties;

import java.net.URI;
import java.util.List;

import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.xml.pdf.properties.PdfProperties;
import pl.com.galmelix.xml.xades.ClaimedRole;
import pl.com.galmelix.xml.xades.SignatureProductionPlace;

public class SigningProperties {
    private KeyCertInfo               keyCertInfo;
    private PublicProvider            publicProvider;
    private LocalStore                localStore;
    private boolean                   timeStampInputData = false;
    private SignatureType             signatureType;
    private boolean                   parallelSignature = false;
    /**
     * SHA1 is used unless setDigestAlgorithm is called; this is separate from the digest algorithm
     * held in SignaturePolicyProperties, which has its own field.
     */
    private SupportedDigestAlgorithm  digestAlgorithm    = SupportedDigestAlgorithm.SHA1;
    private boolean                   eDeklaracja        = false;
    /**
     * Stays null until setAttachments is called, so readers must handle a null list as well as an
     * empty one.
     */
    private List<URI>                 attachments;
    private URI                       dataLocation       = null;

    /**
     * NOT_SET serves as the unset value, so this field is non-null unless a caller explicitly sets
     * null.
     */
    private CommitmentType            commitmentType     = CommitmentType.NOT_SET;

    private boolean                   enveloped          = false;
    private PdfProperties             pdfProperties      = null;
    //znacznik czasu dla podpisywanych danych
    private TimeStampingProperties    timeStampingProperties;
    private boolean                   dataAttach         = false;
    /**
     * The only boolean flag in this class that starts as true; every other flag defaults to false.
     */
    private boolean                   encodeToBase64     = true;
    //miejsce produkcji podpisu
    private SignatureProductionPlace  signatureProductionPlace = null;
    //claimed role
    private ClaimedRole               claimedRole        = null;
    private boolean                   counterSignature   = false;
    private boolean                   removeExistedSignature = false;
    /**
     * Null until set; held as a TransportSource rather than being produced here.
     */
    private TransportSource           contentTimeStamp        = null;
    /**
     * Reading the static defaultEncoding here is valid even though it is declared at the end of
     * the class, because static fields are initialized when the class loads, before any instance
     * initializer runs.
     */
    private String encoding = defaultEncoding;

    /**
     * Null until set; the nested policy object is kept by reference, so later changes made through
     * it show up here.
     */
    private SignaturePolicyProperties signaturePolicyProperties;


    public TransportSource getContentTimeStamp() {
        return contentTimeStamp;
    }

    public void setContentTimeStamp(TransportSource contentTimeStamp) {
        this.contentTimeStamp = contentTimeStamp;
    }

    public boolean isCounterSignature() {
        return counterSignature;
    }

    public void setCounterSignature(boolean counterSignature) {
        this.counterSignature = counterSignature;
    }

    public ClaimedRole getClaimedRole() {
        return claimedRole;
    }

    public void setClaimedRole(ClaimedRole claimedRole) {
        this.claimedRole = claimedRole;
    }

    public boolean isDataAttach() {
        return dataAttach;
    }

    public void setDataAttach(boolean dataAttach) {
        this.dataAttach = dataAttach;
    }

    public SignatureProductionPlace getSignatureProductionPlace() {
        return signatureProductionPlace;
    }

    public void setSignatureProductionPlace(SignatureProductionPlace signatureProductionPlace) {
        this.signatureProductionPlace = signatureProductionPlace;
    }

    public boolean isRemoveExistedSignature() {
        return removeExistedSignature;
    }

    public void setRemoveExistedSignature(boolean removeExistedSignature) {
        this.removeExistedSignature = removeExistedSignature;
    }

    public TimeStampingProperties getTimeStampingProperties() {
        return timeStampingProperties;
    }

    public void setTimeStampingProperties(TimeStampingProperties timeStampingProperties) {
        this.timeStampingProperties = timeStampingProperties;
    }

    public KeyCertInfo getKeyCertInfo() {
        return keyCertInfo;
    }

    public void setKeyCertInfo(KeyCertInfo keyCertInfo) {
        this.keyCertInfo = keyCertInfo;
    }

    public PublicProvider getPublicProvider() {
        return publicProvider;
    }

    public void setPublicProvider(PublicProvider publicProvider) {
        this.publicProvider = publicProvider;
    }

    public LocalStore getLocalStore() {
        return localStore;
    }

    public void setLocalStore(LocalStore localStore) {
        this.localStore = localStore;
    }

    public boolean isTimeStampInputData() {
        return timeStampInputData;
    }

    public void setTimeStampInputData(boolean timeStampInputData) {
        this.timeStampInputData = timeStampInputData;
    }

    public SignatureType getSignatureType() {
        return signatureType;
    }

    public void setSignatureType(SignatureType signatureType) {
        this.signatureType = signatureType;
    }

    public boolean isParallelSignature() {
        return parallelSignature;
    }

    public void setParallelSignature(boolean parallelSignature) {
        this.parallelSignature = parallelSignature;
    }

    public boolean isEncodeToBase64() {
        return encodeToBase64;
    }

    public void setEncodeToBase64(boolean encodeToBase64) {
        this.encodeToBase64 = encodeToBase64;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public SupportedDigestAlgorithm getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public void setDigestAlgorithm(SupportedDigestAlgorithm digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    /**
     * The accessors use a capital E, so JavaBeans introspection reports the property as
     * EDeklaracja rather than eDeklaracja.
     */
    public void setEDeklaracja(boolean eDeklaracja) {
        this.eDeklaracja = eDeklaracja;
    }

    public boolean isEDeklaracja() {
        return eDeklaracja;
    }

    public CommitmentType getCommitmentType() {
        return commitmentType;
    }

    public void setCommitmentType(CommitmentType commitmentType) {
        this.commitmentType = commitmentType;
    }

    public void setDataLocation(URI dataLocation) {
        this.dataLocation = dataLocation;
    }

    public URI getDataLocation() {
        return dataLocation;
    }

    public PdfProperties getPdfProperties() {
        return pdfProperties;
    }

    public void setPdfProperties(PdfProperties pdf) {
        this.pdfProperties = pdf;
    }

    public void setEnveloped(boolean enveloped) {
        this.enveloped = enveloped;
    }

    public boolean isEnveloped() {
        return enveloped;
    }

    /**
     * Stores the caller's list itself; later additions or removals by the caller are visible
     * through getAttachments.
     */
    public void setAttachments(List<URI> attachments) {
        this.attachments = attachments;
    }

    public List<URI> getAttachments() {
        return attachments;
    }
    
    /**
     * @return the signaturePolicyProperties
     */
    public SignaturePolicyProperties getSignaturePolicyProperties() {
        return signaturePolicyProperties;
    }
    /**
     * @param signaturePolicyProperties the signaturePolicyProperties to set
     */
    public void setSignaturePolicyProperties(SignaturePolicyProperties signaturePolicyProperties) {
        this.signaturePolicyProperties = signaturePolicyProperties;
    }

    /**
     * Computed once when the class loads and shared by every instance as the starting value of
     * encoding.
     */
    private static final String defaultEncoding = ""
            .intern();
}
