/*
 * Mutable holder of the options for creating a signature. It covers key and provider, signature
 * type and digest, commitment, reference wrappers, PDF visible-signature placement, time-stamping,
 * counter-signature, ASiC, encoding and XML transforms. The static initializer computes
 * defaultEncoding once for all instances, and the constructor then fills the defaults, partly
 * through the public setters. The shared enabled flag inherited from PropertiesBase is read by the
 * constructor and by setReferenceWrappers to pick their path.
 */
package pl.com.galmelix.crypto.library.properties;

import com.lowagie.text.Rectangle;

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
import pl.com.galmelix.transport.ResourceSource;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.elements.ClaimedRole;
import pl.com.galmelix.xml.elements.ElementGroup;
import pl.com.galmelix.xml.model.element2.PdfProperties;
import pl.com.galmelix.xml.signature3.ItemGroup;

public class SigningProperties extends PropertiesBase {

	/**
	 * Not touched by the constructor, so these stay null until their setters run.
	 */
	private CryptoProvider2 publicProvider;
	private KeyCertInfo keyCertInfo;
	private LocalStore localStore;
	private boolean timeStampInputData;
	/**
	 * No default; stays null until set, like timeStampingProperties, pdfProperties and
	 * signaturePolicyProperties.
	 */
	private SignatureType signatureType;
	private boolean parallelSignature;
	private SupportedDigestAlgorithm digestAlgorithm;
	private boolean eDeklaracja;
	private CommitmentType commitmentType;
	private boolean enveloped;
	private List<ReferenceWrapper> referenceWrappers;
	private PdfProperties pdfProperties;
	private String pdfImagePath;
	private Rectangle itextRectangle;
	private int pdfGfxPage;
	/**
	 * Boxed so it can hold null, which is what the constructor stores.
	 */
	private Integer pdfImageFontSize;
	private TimeStampingProperties timeStampingProperties;
	private boolean dataAttach;
	private boolean encodeToBase64;
	private ElementGroup signatureProductionPlace;
	private ClaimedRole claimedRole;
	private boolean counterSignature;
	private String counterSignatureSigId;
	private boolean asic;
	private boolean removeExistedSignature;
	private ResourceSource contentTimeStamp;
	private String encoding;
	private URI dataLocation;
	private SingleNode signaturePolicyProperties;
	private ItemGroup additionalXMLDSigTransforms;
	private String xslTransform;
	private boolean useOCSPOverCRL;
	/**
	 * Computed once by the static block below and used by the constructor as the initial encoding.
	 */
	private static final String defaultEncoding;

	static {
		char[] chars = "".toCharArray();
		int index = 0;
		// the first character is always decoded, the rest while the index is in range
		do {
			int key;
			// The character at each index is XORed with 9 ^ key, where the key cycles through
			// seven values by index modulo 7, so indexes 0 and 7 share the same mask.
			switch (index % 7) {
			case 0:
				key = 21;
				break;
			case 1:
				key = 100;
				break;
			case 2:
				key = 106;
				break;
			case 3:
				key = 20;
				break;
			case 4:
				key = 87;
				break;
			case 5:
				key = 103;
				break;
			default:
				key = 59;
				break;
			}
			chars[index] = (char) (chars[index] ^ (9 ^ key));
			index++;
		} while (index < chars.length);
		// intern() yields the pooled canonical String, so every instance shares one object as its
		// default encoding.
		defaultEncoding = new String(chars).intern();
	}
	
	/**
	 * Reads the shared flag before setting anything. Defaults: the digest from
	 * SupportedDigestAlgorithm.getDefault(), commitment NOT_SET, an empty reference list, PDF page
	 * 1, Base64 encoding on, encoding defaultEncoding, and every other option false or null.
	 */
	public SigningProperties() {
		boolean disabled = PropertiesBase.isDisabled();
		boolean bool = disabled;
		setTimeStampInputData(false);
		digestAlgorithm = SupportedDigestAlgorithm.getDefault();
		setEDeklaracja(false);
		commitmentType = CommitmentType.NOT_SET;
		setEnveloped(false);
		referenceWrappers = new ArrayList<ReferenceWrapper>();
		setPdfImagePath(null);
		setItextRectangle(null);
		setPdfGfxPage(1);
		setPdfImageFontSize(null);
		setDataAttach(false);
		setEncodeToBase64(true);
		setSignatureProductionPlace(null);
		claimedRole = null;
		setCounterSignature(false);
		setCounterSignatureSigId(null);
		setAsic(false);
		removeExistedSignature = false;
		contentTimeStamp = null;
		setEncoding(defaultEncoding);
		setDataLocation(null);
		setAdditionalXMLDSigTransforms(null);
		setXslTransform(null);
		setUseOCSPOverCRL(false);
		// Only when the flag was off at entry does construction also set the XmlNodeBase context.
		if (bool) {
			XmlNodeBase.setContext("");
		}
	}

	public String getCounterSignatureSigId() {
		return counterSignatureSigId;
	}

	public void setCounterSignatureSigId(String counterSignatureSigId) {
		this.counterSignatureSigId = counterSignatureSigId;
	}
	
	public ItemGroup getAdditionalXMLDSigTransforms() {
		return additionalXMLDSigTransforms;
	}

	public void setAdditionalXMLDSigTransforms(ItemGroup additionalXMLDSigTransforms) {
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
	
	public ResourceSource getContentTimeStamp() {
		return contentTimeStamp;
	}
	
	public void setContentTimeStamp(ResourceSource contentTimeStamp) {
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

	public ElementGroup getSignatureProductionPlace() {
		return signatureProductionPlace;
	}

	public void setSignatureProductionPlace(ElementGroup signatureProductionPlace) {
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
		// Stores a new LocalStore built from the argument, so getLocalStore never returns the same
		// reference that was passed in.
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

	public void setPdfProperties(PdfProperties pdfProperties) {
		this.pdfProperties = pdfProperties;
	}

	public void setEnveloped(boolean enveloped) {
		this.enveloped = enveloped;
	}

	public boolean isEnveloped() {
		return enveloped;
	}
	
	public SingleNode getSignaturePolicyProperties() {
		return signaturePolicyProperties;
	}

	public void setSignaturePolicyProperties(SingleNode signaturePolicyProperties) {
		this.signaturePolicyProperties = signaturePolicyProperties;
	}

	/**
	 * Returns the live list, so items the caller adds become part of these properties.
	 */
	public List<ReferenceWrapper> getReferenceWrappers() {
		return referenceWrappers;
	}

	/**
	 * While enabled, null leaves the current list unchanged; otherwise the held list is cleared
	 * and refilled with the argument's elements, so the same list object is kept. Passing the list
	 * from getReferenceWrappers empties it, because clear runs before addAll reads that same list.
	 */
	public void setReferenceWrappers(List<ReferenceWrapper> referenceWrappers) {
		boolean disabled = PropertiesBase.isDisabled();
		// while disabled, the given list is extended with its own elements
		List<ReferenceWrapper> target = referenceWrappers;
		if (! disabled) {
			if (target == null) {
				return;
			}
			this.referenceWrappers.clear();
			target = this.referenceWrappers;
		}
		target.addAll(referenceWrappers);
	}
	
	/**
	 * Null is ignored, so this method never adds a null entry.
	 */
	public void addReferenceWrapper(ReferenceWrapper referenceWrapper) {
		if (referenceWrapper != null) {
			this.referenceWrappers.add(referenceWrapper);
		}
	}

	public String getPdfImagePath() {
		return pdfImagePath;
	}

	public void setPdfImagePath(String pdfImagePath) {
		this.pdfImagePath = pdfImagePath;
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
