package pl.com.galmelix.crypto.library.wrappers;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * A wrapper for the signature included in the signature file
 */
@SuppressWarnings("unchecked")
public class SignatureWrapper
{
	private static final long serialVersionUID = 4766803547662976173L;

	/** File containing signature */
	private URI signatureFile = null;

	/** Type of the signature */
	private SignatureType signatureType = null;

	/** Subject of the signer's certificate */
	private String certificateSubject = null;

	/** Signature date and time */
	private Date signingTime = null;

	/** Index of signature in signature file */
	private String signatureElement = null;
	
	/** Signature time stamp wrapper */
	private TimeStampWrapper signatureTimeStamp;
	
	/** Archive time stamp wrapper */
	private TimeStampWrapper archiveTimeStamp;
	
	/** Objects signed by this signature */
	private List<ReferenceWrapper> referenceWrappers = new ArrayList<ReferenceWrapper>();
	
	/** Signing certificate*/
	private KeyCertInfo signingCertificate;

	/** Indicates if the signature is the counter-signature */
	private boolean counterSignature = false;
	
	/** Commitment type */
	private CommitmentType commitmentType;

	public CommitmentType getCommitmentType() {
		return commitmentType;
	}

	public void setCommitmentType(CommitmentType commitmentType) {
		this.commitmentType = commitmentType;
	}

	/** Indicates if the signature is enveloped*/
	private boolean enveloped = false;

	public boolean isEnveloped() {
		return enveloped;
	}

	public void setEnveloped(boolean enveloped) {
		this.enveloped = enveloped;
	}

	/** Buffer containing the signature data */
	private byte []signatureBuffer = null;

	/** Exported content data */
	private byte [] exportedData = null;

	/** Hashed content data */	
	private byte []hashedData = null;
	/** Return the Signature value of this signature*/
	public String getSignatureValue() {
		return signatureValue;
	}

	/** Sets the Signature value of this signature*/
	public void setSignatureValue(String signatureValue) {
		this.signatureValue = signatureValue;
	}
	
	public String getSignatureValueId() {
		return signatureValueId;
	}

	public void setSignatureValueId(String signatureValueId) {
		this.signatureValueId = signatureValueId;
	}

	/** ID of the Signature value of this signature*/
	private String signatureValueId = null;
	
	/** Signature value of this signature*/
	private String signatureValue = null;

	/** Return the array of countersignatures for this signature*/
	public SignatureWrapper [] getChilds () {
		return (SignatureWrapper[])children.toArray(new SignatureWrapper[children.size()]);
	}

	/** Adds a countersignature for a signature*/
	public void addChild (SignatureWrapper childWrapper) {
		children.add(childWrapper);
	}

	/** List of countersignatures of this signature*/
	private ArrayList children = new ArrayList();
	
	public SignatureWrapper getParent() {
		return parent;
	}

	public void setParent(SignatureWrapper parent) {
		this.parent = parent;
	}

	/** The signature for this countersignature */
	private SignatureWrapper parent = null;
	
	/**
	 * Returns the signature buffer
	 * @return the signatureBuffer
	 */
	public byte []getSignatureBuffer() {
		return signatureBuffer;
	}

	/**
	 * Sets the signature buffer
	 * @param signatureBuffer the signatureBuffer to set
	 */
	public void setSignatureBuffer(byte []signatureBuffer) {
		this.signatureBuffer = signatureBuffer;
	}

	/**
	 * Returns information if this is the counter-signature
	 * @return the counterSignature
	 */
	public boolean isCounterSignature() {
		return counterSignature;
	}

	/**
	 * Sets information if this is the counter-signature
	 * @param counterSignature the counterSignature to set
	 */
	public void setCounterSignature(boolean counterSignature) {
		this.counterSignature = counterSignature;
	}

	/**
	 * Returns the signatureElement
	 * @return the signatureElement
	 */
	public String getSignatureElement() {
		return signatureElement;
	}

	/**
	 * Sets the signatureElement
	 * @param signatureElement the signatureElement to set
	 */
	public void setSignatureElement(String signatureElement) {
		this.signatureElement = signatureElement;
	}

	/**
	 * Constructs the signature wrapper
	 * @param signatureFile URI of file containing signature
	 * @param certificateSubject Subject of signing certificate
	 * @param signingTime Date and time when the signature was affixed
	 * @param signatureElement Index of the signature in the signature file
	 */
	public SignatureWrapper(URI signatureFile, String certificateSubject, Date signingTime, String signatureElement) {
		ParameterValidator.assertNotEmpty(stringTable[8], certificateSubject);

		this.signatureFile = signatureFile;
		this.certificateSubject = certificateSubject;
		this.signingTime = signingTime;
		this.signatureElement = signatureElement;
	}
	
	/**
	 * Constructs the signature wrapper
	 * @param signatureBuffer Buffer containing the signature
	 * @param certificateSubject Subject of signing certificate
	 * @param signingTime Date and time when the signature was affixed
	 * @param signatureElement Index of the signature in the signature file
	 */
	public SignatureWrapper(byte []signatureBuffer, String certificateSubject, Date signingTime, String signatureElement) {
		ParameterValidator.assertNotNull(stringTable[1], signatureBuffer);

		this.signatureBuffer = signatureBuffer;
		this.certificateSubject = certificateSubject;
		this.signingTime = signingTime;
		this.signatureElement = signatureElement;
	}

	/**
	 * Returns the signature file
	 * @return the signatureFile
	 */
	public URI getSignatureFile() {
		return signatureFile;
	}

	/**
	 * Returns the signature type
	 * @return the signatureType
	 */
	public SignatureType getSignatureType() {
		return signatureType;
	}

	/**
	 * Returns the certificate subject
	 * @return the certificateSubject
	 */
	public String getCertificateSubject() {
		return certificateSubject;
	}

	/**
	 * Returns the signing time
	 * @return the signingTime
	 */
	public Date getSigningTime() {
		return signingTime;
	}

	/**
	 * @return a text repersentation of the signature
	 */
	@Override
	public String toString() {
		XmlNodeBase [] nodes = getXmlContexts();
		StringBuilder builder = new StringBuilder();
		
		builder.append(stringTable[5]);
		if (nodes !=null) {
			if (signatureFile != null) {
				builder.append(signatureFile.getPath());
			}
			else {
				builder.append(stringTable[0]);
			}
		}
		builder.append("\n"); 
		builder.append(stringTable[7]);
		builder.append(signatureType);
		builder.append("\n"); 
		builder.append(stringTable[4]);
		builder.append(certificateSubject);
		builder.append("\n");
		builder.append(stringTable[6]);
		builder.append(isCounterSignature());
		builder.append("\n");
		builder.append(stringTable[2]);
		builder.append(signatureValueId);
		builder.append("\n");
		builder.append(stringTable[3]);
		builder.append(children.size());
		builder.append("\n");

		String result = builder.toString();
		if (XmlNodeBase.getTag() != null) {
			setXmlContexts(new XmlNodeBase[1]);
		}
		return result;
	}
	
	/**
	 * @return URI of signature
	 */
	public URI toURI () throws URISyntaxException {
		return new URI(signatureFile.getScheme(), signatureFile.getHost(), signatureFile.getPath(), signatureElement); 
	}
	
	/**
	 * @return true is signature is XML-DSIG 
	 */
	public boolean isXMLDSIG () {
		return signatureType.isXMLDSIG();
	}
	
	/**
	 * @return true is signature is XAdES 
	 */
	public boolean isXAdES () {
		return signatureType.isXAdES();
	}
	
	/**
	 * @return true is signature is PKCS7 
	 */
	public boolean isPKCS7 () {
		return signatureType.isPKCS7();
	}
	
	/**
	 * @return true is signature is SMIME 
	 */
	public boolean isSMIME () {
		return signatureType.isSMIME();
	}

	/**
	 * @return true is signature is ELS 
	 */
	public boolean isELS () {
		return signatureType.isELS();
	}

	/**
	 * @return true is signature is ELD 
	 */
	public boolean isELD () {
		return signatureType.isELD();
	}
	
	/**
	 * @return true is signature is ELN 
	 */
	public boolean isELN () {
		return signatureType.isELN();
	}
	
	/** 
	 * @return true is signature is pdf 
	 */
	public boolean isPAdES() {
		return signatureType.isPADES();
	}
	
	/**
	 * Sets signature type
	 * @param signatureType type of signature
	 */
	public void setSignatureType(SignatureType signatureType) {
		this.signatureType = signatureType;
	}

	/**
	 * Returns signing certificate
	 * @return signing certificate
	 */
	public KeyCertInfo getSigningCertificate() {
		return signingCertificate;
	}

	/**
	 * Sets signing certificate
	 * @param signingCertificate signing certificate
	 */
	public void setSigningCertificate(KeyCertInfo signingCertificate) {
		this.signingCertificate = signingCertificate;
	}

	/** Has no effect. */
	public void setSigningCertificate(org.mozilla.jss.pkix.cert.Certificate certificate,
			LocalStore verifyingLocalStore) throws InvalidBERException,
			NoSuchFieldException {
	}

	public void setCertificateSubject(String certificateSubject) {
		this.certificateSubject = certificateSubject;
	}

	public void setExportedData(byte[] exportedData) {
		this.exportedData = exportedData;
	}

	public byte[] getExportedData() {
		return exportedData;
	}

	public void setHashedData(byte[] hashedData) {
		this.hashedData = hashedData;
	}

	public byte[] getHashedData() {
		return hashedData;
	}

	/**
	 * @return the referenceWrappers
	 */
	public List<ReferenceWrapper> getReferenceWrappers() {
		return referenceWrappers;
	}

	/**
	 * @param refWrappers the referenceWrappers to set
	 */
	public void setReferenceWrappers(List<ReferenceWrapper> refWrappers) {
		XmlNodeBase [] nodes = getXmlContexts();
		if (nodes != null) {
			if (refWrappers != null) {
				referenceWrappers.clear();
			}
			else {
				return;
			}
		}
		referenceWrappers.addAll(refWrappers);
	}

	/**
	 * @param referenceWrapper the referenceWrappers to set
	 */
	public void addReferenceWrapper(ReferenceWrapper referenceWrapper) {
		if (referenceWrapper != null) {
			referenceWrappers.add(referenceWrapper);
		}
	}

	/**
	 * @return the signatureTimeStamp
	 */
	public TimeStampWrapper getSignatureTimeStamp() {
		return signatureTimeStamp;
	}

	/**
	 * @param signatureTimeStamp the signatureTimeStamp to set
	 */
	public void setSignatureTimeStamp(TimeStampWrapper signatureTimeStamp) {
		this.signatureTimeStamp = signatureTimeStamp;
	}

	/**
	 * @return the archiveTimeStamp
	 */
	public TimeStampWrapper getArchiveTimeStamp() {
		return archiveTimeStamp;
	}

	/**
	 * @param archiveTimeStamp the archiveTimeStamp to set
	 */
	public void setArchiveTimeStamp(TimeStampWrapper archiveTimeStamp) {
		this.archiveTimeStamp = archiveTimeStamp;
	}

	public static void setXmlContexts(XmlNodeBase[] xmlContexts) {
		SignatureWrapper.xmlContexts = xmlContexts;
	}

	/**
	 * @return contexts
	 */
	public static XmlNodeBase [] getXmlContexts () {
		return SignatureWrapper.xmlContexts;
	}

	/** Xml node contexts */
	private static XmlNodeBase [] xmlContexts;
	private static final String stringTable[];
	static {
		String[] strings = new String[9];
		XmlNodeBase[] contexts = new XmlNodeBase[2];
		int stringIndex = 0;
		String encoded = "";
		int encodedLength = "".length();

		// set xml nodes contexts
		setXmlContexts(contexts);

		char partLength = 6;
		int position = -1;

		// decode strings
		decoding: while (true) {
			int key = 84;
			position++;
			String part = encoded.substring(position, position + partLength);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 58;
							break;
						case 1:
							mask = 70;
							break;
						case 2:
							mask = 69;
							break;
						case 3:
							mask = 61;
							break;
						case 4:
							mask = 18;
							break;
						case 5:
							mask = 9;
							break;
						default:
							mask = 72;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				String decoded = new String(chars).intern();
				switch (stage) {
					case 0:
						strings[stringIndex++] = decoded;
						if ((position += partLength) < encodedLength) {
							partLength = encoded.charAt(position);
							break;
						}
						stringTable = strings; // end decode
						break decoding;
					default:
						strings[stringIndex++] = decoded;
						if ((position += partLength) < encodedLength) {
							partLength = encoded.charAt(position);
							continue decoding;
						}
						encoded = "";
						encodedLength = "".length();
						partLength = 15;
						position = -1;
						break;
				}
				key = 55;
				position++;
				part = encoded.substring(position, position + partLength);
				stage = 0;
			}
		}
	}
}
