package pl.com.galmelix.crypto.library.properties;

import com.itextpdf.text.Rectangle;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.crypto.common.utils.PadesStamp;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.Resource;
import pl.com.galmelix.xml.document.Block2;
import pl.com.galmelix.xml.element.Message;
import pl.com.galmelix.xml.model.ClaimedRole;
import pl.com.galmelix.xml.model.Frame2;

/**
 * Signature properties.
 * 
 */
public class SigningProperties extends BaseProperties {

	/**
	 * Should the input data be prior time stamped.
	 */
	private boolean timeStampInputData = false;

	/**
	 * Provider object.
	 */
	private CryptoProvider2 publicProvider;

	/**
	 * Wrapper object of certificate and private key.
	 */
	private KeyCertInfo keyCertInfo;

	/**
	 * Local store object.
	 */
	private LocalStore localStore;

	/**
	 * Type of signature to be produced.
	 */
	private SignatureType signatureType;

	/**
	 * Should a parallel signature be produced?
	 */
	private boolean parallelSignature;

	/**
	 * Digest algorithm to be used to signature input data.
	 */
	private SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm
			.getDefault();

	/**
	 * Should a e-deklaracja document be signed?
	 */
	private boolean eDeklaracja = false;

	/**
	 * Commitment type id of input document set by the signer.
	 */
	private CommitmentType commitmentType = CommitmentType.NOT_SET;

	/**
	 * Should an enveloped document be signed?
	 */
	private boolean enveloped = false;

	/**
	 * List of objects wrapping refrences to objects which digest will be
	 * signed.
	 */
	private List<ReferenceWrapper> referenceWrappers = new ArrayList<ReferenceWrapper>();

	/**
	 * Pdf file processing properties.
	 */
	private Message pdfProperties;

	/**
	 * Signature graphical image path.
	 */
	private String pdfImagePath = null;

	/**
	 * Array representing signature graphical image.
	 */
	private byte[] pdfImage = null;

	/**
	 * Rectangle object for a positioning of signature on a PDF document.
	 */
	private Rectangle itextRectangle = null;

	/**
	 * Page of a PDF document holding the signature image.
	 */
	private int pdfGfxPage = 1;

	/**
	 * Signature image font size.
	 */
	private Integer pdfImageFontSize = null;

	/**
	 * An enumeration objects containing coordinates of signature image
	 * positioning.
	 */
	private PadesStamp coordinatesPadesStamp = null;

	/**
	 * Object representing time stamp processing properties.
	 */
	private TimeStampingProperties timeStampingProperties;

	/**
	 * Should the data_to_sign be attached to the signature.
	 */
	private boolean dataAttach = false;

	private boolean encodeToBase64 = true;

	/**
	 * Signed attribute: signature production place.
	 */
	private Frame2 signatureProductionPlace;

	/**
	 * Signed attribute: claimed role.
	 */
	private ClaimedRole claimedRole;

	/**
	 * Sign an existing signature
	 */
	private boolean counterSignature;

	private String counterSignatureSigId;

	/**
	 * Should asic be produced.
	 */
	private boolean asic;

	private boolean removeExistedSignature;

	/**
	 * Przekazywanie podpisywanej zawartości w postaci znacznika czasu.
	 */
	private Resource contentTimeStamp;

	/**
	 * Kodowanie danych przetwarzanych w procesie podpisu.
	 */
	private String encoding;

	/**
	 * Lokacja danych do podpisania.
	 */
	private URI dataLocation;

	/**
	 * Adnotacja polityki.
	 */
	private SignaturePolicyProperties signaturePolicyProperties;

	/**
	 * Do dodatkowych transformacji dokumentu przed podpisem.
	 */
	private Block2 additionalXMLDSigTransforms;

	/**
	 * Transformacja xsl dokumentu(treści Base64).
	 */
	private String xslTransform;

	private boolean useOCSPOverCRL;

	/**
	 * Default constructor.
	 */
	public SigningProperties() {
		super();
		this.encoding = defaultEncoding;
		this.dataLocation = null;
		this.additionalXMLDSigTransforms = null;
		this.xslTransform = null;
		this.useOCSPOverCRL = false;
	}

	public String getCounterSignatureSigId() {
		return counterSignatureSigId;
	}

	public void setCounterSignatureSigId(String counterSignatureSigId) {
		this.counterSignatureSigId = counterSignatureSigId;
	}

	public Block2 getAdditionalXMLDSigTransforms() {
		return additionalXMLDSigTransforms;
	}

	public void setAdditionalXMLDSigTransforms(
			Block2 additionalXMLDSigTransforms) {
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

	public Resource getContentTimeStamp() {
		return contentTimeStamp;
	}

	public void setContentTimeStamp(Resource contentTimeStamp) {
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

	public Frame2 getSignatureProductionPlace() {
		return signatureProductionPlace;
	}

	public void setSignatureProductionPlace(Frame2 signatureProductionPlace) {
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

	public void setTimeStampingProperties(
			TimeStampingProperties timeStampingProperties) {
		this.timeStampingProperties = timeStampingProperties;
	}

	public KeyCertInfo getKeyCertInfo() {
		return keyCertInfo;
	}

	/**
	 * Set object containing the wrapper of one private keys.
	 * 
	 * @param keyCertInfo pair of certificate and private key
	 */
	public void setKeyCertInfo(KeyCertInfo keyCertInfo) {
		this.keyCertInfo = keyCertInfo;
	}

	public CryptoProvider2 getPublicProvider() {
		return publicProvider;
	}

	public void setPublicProvider(CryptoProvider2 publicProvider) {
		this.publicProvider = publicProvider;
	}

	/**
	 * @return the localStore
	 */
	public LocalStore getLocalStore() {
		return localStore;
	}

	/**
	 * @param localStore the localStore to set
	 */
	public void setLocalStore(LocalStore localStore) {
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

	/**
	 * Default encoding type.
	 */
	private static final String defaultEncoding;

	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 70;
				break;
			case 1:
				mask = 48;
				break;
			case 2:
				mask = 1;
				break;
			case 3:
				mask = 100;
				break;
			case 4:
				mask = 46;
				break;
			case 5:
				mask = 22;
				break;
			default:
				mask = 91;
				break;
			}
			chars[index] = (char) (chars[index] ^ (9 ^ mask));
			index++;
		} while (index < chars.length);
		defaultEncoding = new String(chars).intern();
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

	public void setDataLocation(URI location) {
		this.dataLocation = location;
	}

	public URI getDataLocation() {
		return dataLocation;
	}

	public Message getPdfProperties() {
		return pdfProperties;
	}

	public void setPdfProperties(Message pdfProperties) {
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

	public void setSignaturePolicyProperties(
			SignaturePolicyProperties signaturePolicyProperties) {
		this.signaturePolicyProperties = signaturePolicyProperties;
	}

	public List<ReferenceWrapper> getReferenceWrappers() {
		return referenceWrappers;
	}

	public void setReferenceWrappers(List<ReferenceWrapper> referenceWrappers) {
		if (referenceWrappers != null) {
			this.referenceWrappers.clear();
			this.referenceWrappers.addAll(referenceWrappers);
		}
	}

	public void addReferenceWrapper(ReferenceWrapper reference) {
		if (reference != null) {
			this.referenceWrappers.add(reference);
		}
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

	public Rectangle getItextRectangle() {
		return itextRectangle;
	}

	public void setItextRectangle(Rectangle itextRectangle) {
		this.itextRectangle = itextRectangle;
	}

	public int getPdfGfxPage() {
		return pdfGfxPage;
	}

	public void setPdfGfxPage(int pdfGfxPage) {
		this.pdfGfxPage = pdfGfxPage;
	}

	public PadesStamp getCoordinatesPadesStamp() {
		return coordinatesPadesStamp;
	}

	public void setCoordinatesPadesStamp(PadesStamp coordinatesPadesStamp) {
		this.coordinatesPadesStamp = coordinatesPadesStamp;
	}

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

}
