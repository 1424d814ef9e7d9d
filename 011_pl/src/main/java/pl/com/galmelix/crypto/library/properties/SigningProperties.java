package pl.com.galmelix.crypto.library.properties;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.crypto.common.utils.LayoutBox;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.element.KeyInfo;
import pl.com.galmelix.xml.element2.PanelElement;
import pl.com.galmelix.xml.element5.Cell;
import pl.com.galmelix.xml.element5.Section2;

public class SigningProperties extends BaseProperties {

	private CryptoProvider publicProvider;
	/**
	 * Object KeyCertInfo.
	 */
	private KeyCertInfo keyCertInfo;
	/**
	 * Object LocalStore.
	 */
	private LocalStore localStore;

	private boolean timeStampInputData = false;
	
	/**
	 * Type of signature to be made
	 */
	private SignatureType signatureType;
	
	/**
	 * Parallel signature flag
	 */
	private boolean parallelSignature;

	/**
	 * Digest algorithm used in signature 
	 */
	private SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.getDefault();
	
	private boolean eDeklaracja = false;
	
	/**
	 * Commitment type used in the signature.
	 */
	private CommitmentType commitmentType = CommitmentType.NOT_SET;
		
	/**
	 * URI indicates object alone which will be signed
	 */
	private URI dataLocation;
	
	/**
	 * Enveloped signature flag
	 */
	private boolean enveloped = false;
	
	/**
	 * References included in the signature
	 */
	private List<ReferenceWrapper> referenceWrappers = new ArrayList<ReferenceWrapper>();
	
	/**
	 * PDF signing properties
	 */
	private PanelElement pdfProperties;
	
	
	/**
	 * File path to image used in PadesStamp.
	 */
	private String pdfImagePath = null;
	
	/**
	 * Array of bytes representing the image, which will be put in place stamp signature.
	 */
	private byte[] pdfImage = null;
	
	/**
	 * Position of the stamp on the PDF document.
	 */
	private LayoutBox documentCoordinatesPadesStamp = null;
	
	/**
	 * PDF page for the stamp graphics
	 */
	private int pdfGfxPage = 1;
	/**
	 * Size of base font used typing text on pdfImage.
	 */
	private Integer pdfImageFontSize = null;
	
	/**
	 * Size of the frame in which to put the text imposed on the pdfImage.
	 */
	private LayoutBox coordinatesPadesStampTaskList = null;
	/**
	 * Time stamp server properties
	 */
	private TimeStampingProperties timeStampingProperties;
	
	/**
	 * Information about how the signed data is attached
	 */
	private boolean dataAttach = false;
	
	private boolean encodeToBase64 = true;

	/**
	 * Signature production place, claimed role and signing reason
	 */
	private Section2 signatureProductionPlace = null;
	private Cell claimedRole = null;
	private KeyInfo signingReason = null;
	
	/**
	 * Flag for choice between simply signature and counter signature
	 */
	private boolean counterSignature = false;
	
	private String counterSignatureSigId = null; 
	
	private boolean asic = false;
	
	private boolean removeExistedSignature = false;
	
	private TransportSource contentTimeStamp = null;
	
	private String encoding = defaultEncoding;
	
	/**
	 * Signature policy properties
	 */
	private SignaturePolicyProperties signaturePolicyProperties;
	
	/**
	 * AdditionalXMLDSigTransforms specifies the additional XMLDSig transforms parameters
	 */
	private pl.com.galmelix.xml.signing2.Section2 additionalXMLDSigTransforms = null;
	
	/**
	 * XSLTransform document that can be applied to given XML file before it's signed
	 */
	private String xslTransform = null;
	
	/**
	 * useOCSPOverCRL specifies whether OCSP should be used in place of CRL
	 * (by default CRL is used)
	 */
	private boolean useOCSPOverCRL = false;
	
	public SigningProperties() {
		if(getShared() != null) {
			XmlNodeBase.setSharedNodes(new XmlNodeBase[1]);
		}
	}
	
	public String getCounterSignatureSigId() {
		return this.counterSignatureSigId;
	}

	public void setCounterSignatureSigId(String signatureId) {
		this.counterSignatureSigId = signatureId;
	}

	/**
	 * Gets the additional XMLDSig transforms.
	 * 
	 * @return Additional XMLDSig transforms
	 */
	public pl.com.galmelix.xml.signing2.Section2 getAdditionalXMLDSigTransforms() {
		return this.additionalXMLDSigTransforms;
	}
	
	/**
	 * Sets the additional XMLDSig transforms. 
	 */
	public void setAdditionalXMLDSigTransforms(pl.com.galmelix.xml.signing2.Section2 additionalXMLDSigTransforms) {
		this.additionalXMLDSigTransforms = additionalXMLDSigTransforms;
	}

	/**
	 * Gets the xslt document that will be applied on XML being signed.
	 * 
	 * @return XSLTransform document
	 */
	public String getXslTransform() {
		return xslTransform;
	}

	/**
	 * Sets the xsl transform that will be applied on XML.
	 */
	public void setXslTransform(String xslTransform) {
		this.xslTransform = xslTransform;
	}

	/**
	 * Checks if the signature creation should involve only OCSP, no CRL at all.
	 * 
	 * @return Whether to use CRL or OCSP.
	 */
	public boolean isUseOCSPOverCRL() {
		return useOCSPOverCRL;
	}

	/**
	 * Sets a flag that indicates whether the signature should involve OCSP, no CRL.
	 */
	public void setUseOCSPOverCRL(boolean useOCSPOverCRL) {
		this.useOCSPOverCRL = useOCSPOverCRL;
	}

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
	
	public Cell getClaimedRole() {
		return claimedRole;
	}
	
	public KeyInfo getSigningReason() {
		return signingReason;
	}
	
	public void setSigningReason(KeyInfo signingReason) {
		this.signingReason = signingReason;
	}

	public void setClaimedRole(Cell claimedRole) {
		this.claimedRole = claimedRole;
	}
	
	public boolean isDataAttach() {
		return dataAttach;
	}
	
	public void setDataAttach(boolean dataAttach) {
		this.dataAttach = dataAttach;
	}
	
	public Section2 getSignatureProductionPlace() {
		return signatureProductionPlace;
	}
	
	public void setSignatureProductionPlace(Section2 signatureProductionPlace) {
		this.signatureProductionPlace = signatureProductionPlace;
	}

	/**
	 * Whether an existing signature is removed before adding a new one
	 */
	public boolean isRemoveExistedSignature() {
		return removeExistedSignature;
	}
	
	public void setRemoveExistedSignature(boolean removeExisted) {
		removeExistedSignature = removeExisted;
	}
	
	public TimeStampingProperties getTimeStampingProperties() {
		return timeStampingProperties;
	}

	public void setTimeStampingProperties(
			TimeStampingProperties timeStampingProperties) {
		this.timeStampingProperties = timeStampingProperties;
	}

	public KeyCertInfo getKeyCertInfo() {
		return keyCertInfo;
	}

	public void setKeyCertInfo(final KeyCertInfo keyCertInfo) {
		this.keyCertInfo = keyCertInfo;
	}

	public CryptoProvider getPublicProvider() {
		return publicProvider;
	}

	public void setPublicProvider(final CryptoProvider publicProvider) {
		this.publicProvider = publicProvider;
	}

	public LocalStore getLocalStore() {
		return localStore;
	}

	public void setLocalStore(LocalStore ls) {
		// stores a copy
		localStore = new LocalStore(ls);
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
	
	/**
	 * Checks whether the signature should be encoded to Base64 (default: true)
	 * 
	 */
	public boolean isEncodeToBase64() {
		return encodeToBase64;
	}
	
	public void setEncodeToBase64(boolean encodeToBase64) {
		this.encodeToBase64 = encodeToBase64;
	}
	/**
	 * Gets the encoding of the document to be signed
	 */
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
	
	public PanelElement getPdfProperties() {
		return pdfProperties;
	}
	
	public void setPdfProperties(PanelElement pdfProperties) {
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
	
	public List<ReferenceWrapper> getReferenceWrappers() {
		return referenceWrappers;
	}
	
	public void setReferenceWrappers(List<ReferenceWrapper> referenceWrappers) {
		List<ReferenceWrapper> target = referenceWrappers;
		if(getShared() == null) {
			if(referenceWrappers == null) {
				return;
			}
			this.referenceWrappers.clear();
			target = this.referenceWrappers;
		}
		target.addAll(referenceWrappers);
	}
	
	public void addReferenceWrapper(ReferenceWrapper wrapper) {
		if(wrapper != null) {
			this.referenceWrappers.add(wrapper);
		}
	}
	
	public String getPdfImagePath() {
		return pdfImagePath;
	}

	public void setPdfImagePath(String pdfImageURI) {
		this.pdfImagePath = pdfImageURI;
	}

	public byte[] getPdfImage() {
		return pdfImage;
	}

	public void setPdfImage(byte[] padesStampGfx) {
		this.pdfImage = padesStampGfx;
	}

	public LayoutBox getDocumentCoordinatesPadesStamp() {
		return documentCoordinatesPadesStamp;
	}

	public void setDocumentCoordinatesPadesStamp(LayoutBox padesStampRect) {
		this.documentCoordinatesPadesStamp = padesStampRect;
	}
	 public int getPdfGfxPage() {
		return pdfGfxPage;
	}

	public void setPdfGfxPage(int padesStampPage) {
		this.pdfGfxPage = padesStampPage;
	}
	
	public LayoutBox getCoordinatesPadesStampTaskList() {
		return coordinatesPadesStampTaskList;
	}

	public void setCoordinatesPadesStampTaskList(
			LayoutBox padesStampTextRect) {
		this.coordinatesPadesStampTaskList = padesStampTextRect;
	}

	public Integer getPdfImageFontSize() {
		return pdfImageFontSize;
	}

	public void setPdfImageFontSize(Integer padesStampTextFontSize) {
		this.pdfImageFontSize = padesStampTextFontSize;
	}
	
	public boolean isAsic() {
		return asic;
	}
	
	public void setAsic(boolean asic) {
		this.asic = asic;
	}

	private static final String defaultEncoding;
	
	// decodes the default encoding name
	static {
		char[] b = "".toCharArray();
		int i0 = 0;
		do {
			b[i0]^= (74^(((i0%7)==0)?81:((i0%7)==1)?77:((i0%7)==2)?49:((i0%7)==3)?100:((i0%7)==4)?24:((i0%7)==5)?84:(64)));
			++i0;
		} while(i0 < b.length);
		defaultEncoding = (new String(b)).intern();
	}
}
