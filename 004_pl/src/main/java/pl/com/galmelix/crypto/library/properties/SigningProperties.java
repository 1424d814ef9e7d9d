/*
 * Carries every option for one signing run as plain fields that callers set before signing and
 * read back later, covering the key, provider and digest, XML transforms, PDF stamp layout, time
 * stamping and counter-signature settings. Beyond the getters and setters, the constructor and
 * setReferenceWrappers read the shared state from CommonProperties through getFallbackCode.
 * setLocalStore wraps its argument in a new LocalStore. The encoding default comes from a static
 * constant assigned in the class's last static block.
 */
package pl.com.galmelix.crypto.library.properties;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.crypto.common.utils.CoordinatesPadesStamp;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.document.ItemList;
import pl.com.galmelix.xml.model3.AmItem;
import pl.com.galmelix.xml.model3.Block2;
import pl.com.galmelix.xml.tasks.SigningReason;
import pl.com.galmelix.xml.tasks.dataobject.Request;

public class SigningProperties extends CommonProperties {

    private CryptoProvider2 publicProvider;

    private KeyCertInfo keyCertInfo;

    private LocalStore localStore;

    private boolean timeStampInputData = false;

    private SignatureType signatureType;

    private boolean parallelSignature;

    /**
     * getDefault is called once for each new instance, so each object starts with whatever that
     * call returns at construction time.
     */
    private SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.getDefault();

    private boolean eDeklaracja = false;

    /**
     * Starts at CommitmentType.NOT_SET rather than null.
     */
    private CommitmentType commitmentType = CommitmentType.NOT_SET;

    private boolean enveloped = false;

    /**
     * Stays non-null unless the field is replaced; when the fallback code is 0,
     * setReferenceWrappers refills this same list instead of swapping it.
     */
    private List<ReferenceWrapper> referenceWrappers = new ArrayList<ReferenceWrapper>();

    private Request pdfProperties;

    private String pdfImagePath = null;

    /**
     * Stored and returned by reference, so changes the caller makes to the array after setPdfImage
     * show up here.
     */
    private byte [] pdfImage = null;

    private CoordinatesPadesStamp documentCoordinatesPadesStamp = null;

    /**
     * Starts at 1; the setter accepts any int without a range check.
     */
    private int pdfGfxPage = 1;

    /**
     * A boxed Integer, so it starts null and the getter can return null; callers that unbox it
     * must check first.
     */
    private Integer pdfImageFontSize = null;

    private CoordinatesPadesStamp coordinatesPadesStampTaskList = null;

    private TimeStampingProperties timeStampingProperties;

    private boolean dataAttach = false;

    /**
     * The only boolean field declared here that starts true.
     */
    private boolean encodeToBase64 = true;

    private Block2 signatureProductionPlace = null;

    private AmItem claimedRole = null;

    private SigningReason signingReason = null;

    private boolean counterSignature = false;

    private String counterSignatureSigId = null;

    private boolean asic = false;

    private boolean removeExistedSignature = false;

    private InputData contentTimeStamp = null;

    /**
     * Every new instance starts with the class constant; setEncoding may then store any string,
     * null included, without checks.
     */
    private String encoding = DEFAULT_ENCODING;

    private URI dataLocation = null;

    private SignaturePolicyProperties signaturePolicyProperties;

    private ItemList additionalXMLDSigTransforms = null;

    private String xslTransform = null;

    private boolean useOCSPOverCRL = false;

     /**
      * Blank final, so the static block at the end of the class must assign it exactly once or the
      * class does not compile.
      */
     private static final String DEFAULT_ENCODING;

    public String getCounterSignatureSigId() {
        return counterSignatureSigId;
    }

    public void setCounterSignatureSigId(String counterSignatureSigId) {
        this.counterSignatureSigId = counterSignatureSigId;
    }

    public ItemList getAdditionalXMLDSigTransforms() {
		return additionalXMLDSigTransforms;
	}

	public void setAdditionalXMLDSigTransforms(
			ItemList additionalXMLDSigTransforms) {
		this.additionalXMLDSigTransforms = additionalXMLDSigTransforms;
	}

	public String getXslTransform() {
        return xslTransform;
    }

    public void setXslTransform(String xslTransform) {
        this.xslTransform = xslTransform;
    }

	public boolean isUseOCSPOverCRL() {
        return useOCSPOverCRL;
    }

    public void setUseOCSPOverCRL(boolean useOCSPOverCRL) {
        this.useOCSPOverCRL = useOCSPOverCRL;
    }

    /**
     * When the fallback code is not 0, which happens only when the shared state is 0, installs a
     * fresh two-slot NodeHolder array whose entries are all null; otherwise construction touches
     * no shared state.
     */
    public SigningProperties(){
        if (CommonProperties.getFallbackCode() != 0)
            NodeHolder.setInstances(new NodeHolder[2]);
    }

    public InputData getContentTimeStamp() {
        return contentTimeStamp;
    }

    public void setContentTimeStamp(InputData contentTimeStamp) {
        this.contentTimeStamp = contentTimeStamp;
    }

    public boolean isCounterSignature() {
        return counterSignature;
    }

    public void setCounterSignature(boolean counterSignature) {
        this.counterSignature = counterSignature;
    }

    public AmItem getClaimedRole() {
        return claimedRole;
    }

    public SigningReason getSigningReason() {
        return signingReason;
    }

    public void setSigningReason(SigningReason signingReason) {
        this.signingReason = signingReason;
    }

    public void setClaimedRole(AmItem claimedRole) {
        this.claimedRole = claimedRole;
    }

    public boolean isDataAttach() {
        return dataAttach;
    }

    public void setDataAttach(boolean dataAttach) {
        this.dataAttach = dataAttach;
    }

    public Block2 getSignatureProductionPlace() {
        return signatureProductionPlace;
    }

    public void setSignatureProductionPlace(Block2 signatureProductionPlace) {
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

    public CryptoProvider2 getPublicProvider() {
        return publicProvider;
    }

    public void setPublicProvider(CryptoProvider2 publicProvider) {
        this.publicProvider = publicProvider;
    }

    public LocalStore getLocalStore() {
        return localStore;
    }

    public void setLocalStore(LocalStore localStore) {
        // Stores a new LocalStore built from the argument, not the argument itself, so
        // getLocalStore returns a different object from the one passed in.
        this.localStore = new LocalStore(localStore);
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

    public void setEDeklaracja(boolean value) {
        this.eDeklaracja = value;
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

    public Request getPdfProperties() {
        return pdfProperties;
    }

    public void setPdfProperties(Request pdfProperties) {
        this.pdfProperties = pdfProperties;
    }

    public void setEnveloped(boolean enveloped) {
        this.enveloped = enveloped;
    }

    public boolean isEnveloped() {
        return enveloped;
    }

    public SignaturePolicyProperties getSignaturePolicyProperties() {
        return signaturePolicyProperties;
    }

    public void setSignaturePolicyProperties(SignaturePolicyProperties signaturePolicyProperties) {
        this.signaturePolicyProperties = signaturePolicyProperties;
    }

    /**
     * Returns the live list, so edits made through the result change these properties, and later
     * setReferenceWrappers calls clear it.
     */
    public List<ReferenceWrapper> getReferenceWrappers() {
        return referenceWrappers;
    }

    public void setReferenceWrappers(List<ReferenceWrapper> referenceWrappers) {
        // When the fallback code is 0, a null argument leaves the list untouched; otherwise the
        // held list is cleared and refilled, so it keeps its identity and earlier references from
        // getReferenceWrappers see the new contents. Passing the very list the getter returned
        // clears it first and so leaves it empty.
        List<ReferenceWrapper> target = referenceWrappers;
        if (CommonProperties.getFallbackCode() == 0) {
            if (referenceWrappers == null)
                return;
            this.referenceWrappers.clear();
            target = this.referenceWrappers;
        }
        target.addAll(referenceWrappers);
    }

    public void addReferenceWrapper(ReferenceWrapper referenceWrapper) {
        // Null entries are dropped here, but setReferenceWrappers copies whatever elements it is
        // given, nulls included.
        if (referenceWrapper != null)
            this.referenceWrappers.add(referenceWrapper);
    }

    public String getPdfImagePath() {
        return pdfImagePath;
    }

    public void setPdfImagePath(String pdfImagePath) {
        this.pdfImagePath = pdfImagePath;
    }

    public byte[] getPdfImage() {
        return pdfImage;
    }

    public void setPdfImage(byte[] pdfImage) {
        this.pdfImage = pdfImage;
    }

    public CoordinatesPadesStamp getDocumentCoordinatesPadesStamp() {
        return documentCoordinatesPadesStamp;
    }

    public void setDocumentCoordinatesPadesStamp(CoordinatesPadesStamp documentCoordinatesPadesStamp) {
        this.documentCoordinatesPadesStamp = documentCoordinatesPadesStamp;
    }

    public int getPdfGfxPage() {
        return pdfGfxPage;
    }

    public void setPdfGfxPage(int pdfGfxPage) {
        this.pdfGfxPage = pdfGfxPage;
    }

    public CoordinatesPadesStamp getCoordinatesPadesStampTaskList() { return this.coordinatesPadesStampTaskList; }

    public void setCoordinatesPadesStampTaskList(CoordinatesPadesStamp coordinatesPadesStampTaskList) { this.coordinatesPadesStampTaskList = coordinatesPadesStampTaskList;}

    public Integer getPdfImageFontSize() {
        return pdfImageFontSize;
    }

    public void setPdfImageFontSize(Integer pdfImageFontSize) {
        this.pdfImageFontSize = pdfImageFontSize;
    }

    public boolean isAsic() {
        return asic;
    }

    public void setAsic(boolean asic) {
        this.asic = asic;
    }

	static {
		char[] obf =
		 	    "".toCharArray();
		     
		     int magic=122;
		     // each character is XORed with the magic value and a key cycling over 7 entries
		     for(int i=0; i < obf.length; i++)
          obf[i]^=magic^((i%7==0)?9:(i%7==1)?35:(i%7==2)?1:(i%7==3)?36:(i%7==4)?14:(i%7==5)?64:43);

		     // Assigned during class initialization, which completes before any instance is built,
		     // so the encoding field initializer above always sees this value; intern returns the
		     // pooled String equal to it.
		     DEFAULT_ENCODING = new String(obf).intern();
	      
	 }

}
