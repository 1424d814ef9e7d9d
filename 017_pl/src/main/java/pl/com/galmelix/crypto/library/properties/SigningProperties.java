/*
 * Holds the settings for one signing run as mutable fields with getters and setters: the signer's
 * key and certificate, the providers, the signature form and digest, the PDF stamp layout,
 * counter-signature and time-stamp options, and the XML references and transforms. Most accessors
 * store or return the field as given, with no checks, so a null stays null. The constructor and
 * setReferenceWrappers read the static flag VerifyingProperties.inverted, so what they do depends
 * on how many VerifyingProperties objects were built before. The constructor can also raise
 * XmlNodeHolder.counter, which decides whether later VerifyingProperties constructions toggle that
 * flag.
 */
package pl.com.galmelix.crypto.library.properties;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.section.Body;
import pl.com.galmelix.xml.elements.ProductionPlace;
import pl.com.galmelix.xml.signature.ItemGroup;

public class SigningProperties {

	private CryptoProvider2 publicProvider;
	private KeyCertInfo keyCertInfo;
	private LocalStore localStore;
	private boolean timeStampInputData = false;
	private SignatureType signatureType;
	private boolean parallelSignature;
	private boolean encodeToBase64 = true;
	/**
	 * This instance field can read defaultEncoding even though that field is declared further
	 * down. The static block runs once when the class loads, before any constructor, so every new
	 * object starts from the value it computed.
	 */
	private String encoding = defaultEncoding;
	/**
	 * Stays SHA1 until setDigestAlgorithm replaces it; the setter accepts null.
	 */
	private SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.SHA1;
	private boolean electronicDeclaration = false;
	/**
	 * Starts as NOT_SET rather than null, so callers can compare it without a null check unless a
	 * setter stores null.
	 */
	private CommitmentType commitmentType = CommitmentType.NOT_SET;
	private Body pdfProperties;
	private boolean enveloped = false;
	/**
	 * Each object creates its own list once. getReferenceWrappers hands out this same list, so
	 * anything a caller adds to it changes this object's state.
	 */
	private List<ReferenceWrapper> referenceWrappers = new ArrayList<ReferenceWrapper>();
	private URI dataLocation = null;
	private SignaturePolicyProperties signaturePolicyProperties;
	private boolean dataAttach = false;
	private TimeStampingProperties timeStampingProperties;
	private boolean asic;
	private pl.com.galmelix.xml.tasks.SigningReason signingReason;
	private com.itextpdf.text.Rectangle itextRectangle;
	private pl.com.galmelix.crypto.common.utils.LayoutBox coordinatesPadesStamp;
	/**
	 * Defaults to 1; setPdfGfxPage stores any int without a range check.
	 */
	private int pdfGfxPage = 1;
	private String pdfImagePath;
	/**
	 * Boxed Integer, so it can be left null when no font size is given.
	 */
	private Integer pdfImageFontSize;
	private byte[] pdfImage;
	private ProductionPlace signatureProductionPlace = null;
	private String claimedRole = null;
	private boolean counterSignature = false;
	private String counterSignatureSigId = null;
	private boolean removeExistedSignature = false;
	private ContentSource contentTimeStamp = null;
	private boolean useOCSPOverCRL = false;
	/** Further XML-DSig transforms of the signed document's reference (001's XML signers apply them). */
	private ItemGroup additionalXMLDSigTransforms;
	/**
	 * Blank final, assigned exactly once, at the end of the static block below.
	 */
	private static final String defaultEncoding;

	// The value is stored XOR-masked and unmasked once when the class loads.
	static {
		// Each char is XORed with a key picked by its index modulo 5, so the five keys repeat
		// every five positions. Applying the same key twice restores a char.
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			// Example: index 7 gives 7 % 5 = 2, so the key is 68; index 10 gives 0, so the key is
			// 76 again.
			switch (index % 5) {
			case 0:
				key = 76;
				break;
			case 1:
				key = 36;
				break;
			case 2:
				key = 68;
				break;
			case 3:
				key = 106;
				break;
			default:
				key = 111;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		// intern() returns the pooled instance, so every SigningProperties default encoding refers
		// to one shared String object.
		defaultEncoding = new String(chars).intern();
	}

	/**
	 * While the shared flag is true, each new instance adds one to XmlNodeHolder.counter. Once
	 * that counter is non-zero, every later VerifyingProperties constructor toggles the flag.
	 * Building objects in a different order can therefore change what later instances do.
	 */
	public SigningProperties() {
		if (VerifyingProperties.inverted) {
			XmlNodeHolder.counter++;
		}
	}

	public String getCounterSignatureSigId() {
		return counterSignatureSigId;
	}

	public void setCounterSignatureSigId(String counterSignatureSigId) {
		this.counterSignatureSigId = counterSignatureSigId;
	}

	public boolean isUseOCSPOverCRL() {
		return useOCSPOverCRL;
	}

	public void setUseOCSPOverCRL(boolean useOCSPOverCRL) {
		this.useOCSPOverCRL = useOCSPOverCRL;
	}

	public ContentSource getContentTimeStamp() {
		return contentTimeStamp;
	}

	public void setContentTimeStamp(ContentSource contentTimeStamp) {
		this.contentTimeStamp = contentTimeStamp;
	}

	public boolean isCounterSignature() {
		return counterSignature;
	}

	public void setCounterSignature(boolean counterSignature) {
		this.counterSignature = counterSignature;
	}

	public String getClaimedRole() {
		return claimedRole;
	}

	public void setClaimedRole(String claimedRole) {
		this.claimedRole = claimedRole;
	}

	public boolean isDataAttach() {
		return dataAttach;
	}

	public void setDataAttach(boolean dataAttach) {
		this.dataAttach = dataAttach;
	}

	public ProductionPlace getSignatureProductionPlace() {
		return signatureProductionPlace;
	}

	public void setSignatureProductionPlace(
			ProductionPlace signatureProductionPlace) {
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

	/** Whether the signature goes into an ASiC container with the signed file (the adapter sets it for the ASiC forms). */
	public boolean isAsic() {
		return asic;
	}

	public ItemGroup getAdditionalXMLDSigTransforms() {
		return additionalXMLDSigTransforms;
	}

	public void setAdditionalXMLDSigTransforms(ItemGroup additionalXMLDSigTransforms) {
		this.additionalXMLDSigTransforms = additionalXMLDSigTransforms;
	}

	public void setAsic(boolean asic) {
		this.asic = asic;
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

	/**
	 * Replaces the default computed in the static block; null is stored as given.
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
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
	 * Set EDeklaration feature.
	 * @param eDeklaracje - e-Deklaracja presence.
	 */
	public void setEDeklaracja(boolean eDeklaracje) {
		this.electronicDeclaration = eDeklaracje;
	}

	/**
	 * Method allows to check e-Deklaracja presence. 
	 * @return true if e-Deklaracje is used, false otherwise.
	 */
	public boolean isEDeklaracja() {
		return electronicDeclaration;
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

	/**
	 * Gets the pdfProperties.
	 * 
	 * @return the pdfProperties
	 */
	public Body getPdfProperties() {
		return pdfProperties;
	}

	/**
	 * Sets the pdfProperties.
	 * 
	 * @param pdfProperties
	 *            the pdfProperties to set
	 */
	public void setPdfProperties(Body pdfProperties) {
		this.pdfProperties = pdfProperties;
	}

	/**
	 * Set enveloped option.
	 * @param enveloped - true if enveloped.
	 */
	public void setEnveloped(boolean enveloped) {
		this.enveloped = enveloped;
	}

	/**
	 * Method is allows to check enveloped option.
	 * @return true if enveloped, false otherwise.
	 */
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

	/**
	 * Returns the held list itself, not a copy, so changes made through it are visible here and in
	 * the signing code that reads it.
	 */
	public List<ReferenceWrapper> getReferenceWrappers() {
		return referenceWrappers;
	}

	/**
	 * Which list receives the elements depends on VerifyingProperties.inverted. While the flag is
	 * false, a null argument returns early and leaves the current list unchanged. Otherwise the
	 * held list is cleared and refilled with the argument's elements in their order.
	 */
	public void setReferenceWrappers(List<ReferenceWrapper> referenceWrappers) {
		List<ReferenceWrapper> target = referenceWrappers;
		if (!VerifyingProperties.inverted) {
			if (referenceWrappers == null) {
				return;
			}
			// The list is refilled in place rather than replaced, so a list obtained earlier from
			// getReferenceWrappers stays the live one. Duplicates in the argument are kept.
			this.referenceWrappers.clear();
			target = this.referenceWrappers;
		}
		target.addAll(referenceWrappers);
	}

	/**
	 * A null reference is ignored without error. Duplicates are appended, and insertion order is
	 * kept.
	 */
	public void addReferenceWrapper(ReferenceWrapper referenceWrapper) {
		if (referenceWrapper != null) {
			this.referenceWrappers.add(referenceWrapper);
		}
	}


	public pl.com.galmelix.xml.tasks.SigningReason getSigningReason() {
		return signingReason;
	}

	public void setSigningReason(pl.com.galmelix.xml.tasks.SigningReason signingReason) {
		this.signingReason = signingReason;
	}

	public com.itextpdf.text.Rectangle getItextRectangle() {
		return itextRectangle;
	}

	public void setItextRectangle(com.itextpdf.text.Rectangle itextRectangle) {
		this.itextRectangle = itextRectangle;
	}

	public pl.com.galmelix.crypto.common.utils.LayoutBox getCoordinatesPadesStamp() {
		return coordinatesPadesStamp;
	}

	public void setCoordinatesPadesStamp(pl.com.galmelix.crypto.common.utils.LayoutBox coordinatesPadesStamp) {
		this.coordinatesPadesStamp = coordinatesPadesStamp;
	}

	public int getPdfGfxPage() {
		return pdfGfxPage;
	}

	public void setPdfGfxPage(int pdfGfxPage) {
		this.pdfGfxPage = pdfGfxPage;
	}

	public String getPdfImagePath() {
		return pdfImagePath;
	}

	public void setPdfImagePath(String pdfImagePath) {
		this.pdfImagePath = pdfImagePath;
	}

	public void setPdfImageFontSize(Integer pdfImageFontSize) {
		this.pdfImageFontSize = pdfImageFontSize;
	}

	public byte[] getPdfImage() {
		return pdfImage;
	}

	/**
	 * Stores the array reference, so later changes to the caller's array show through getPdfImage.
	 */
	public void setPdfImage(byte[] pdfImage) {
		this.pdfImage = pdfImage;
	}
}
