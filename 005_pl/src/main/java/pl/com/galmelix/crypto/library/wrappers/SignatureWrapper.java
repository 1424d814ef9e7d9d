/*
 * Holds the data of one signature: its location (a file URI or an in-memory buffer), type, signer
 * subject, signing time, element id, timestamps, references, signing certificate, and parent and
 * child links. One of two constructors checks a single argument, and the other fields are filled
 * through setters. The is* queries all delegate to signatureType, so setSignatureType must run
 * first. A static xmlHelpers array is shared by all instances and is set during class loading;
 * toString, setReferenceWrappers and addArchiveTimeStamp test it for null to pick their branch.
 * Text for toString and the constructors' validation comes from a string table decoded at class
 * load.
 */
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

public class SignatureWrapper {

	private static final long serialVersionUID = 4766803547662976173L;

	private URI signatureFile = null;
	private SignatureType signatureType = null;
	private String certificateSubject = null;
	private Date signingTime = null;
	private String signatureElement = null;
	private TimeStampWrapper signatureTimeStamp;
	/**
	 * Null until setArchiveTimeStamp supplies a list or addArchiveTimeStamp creates one.
	 */
	private List<TimeStampWrapper> archiveTimeStamp;
	/**
	 * Starts empty and is never reassigned, only cleared and refilled, so the list returned by
	 * getReferenceWrappers reflects later changes.
	 */
	private List<ReferenceWrapper> referenceWrappers = new ArrayList<ReferenceWrapper>();
	private KeyCertInfo signingCertificate;
	private boolean counterSignature = false;
	private CommitmentType commitmentType;

	public CommitmentType getCommitmentType() {
		return commitmentType;
	}

	public void setCommitmentType(CommitmentType commitmentType) {
		this.commitmentType = commitmentType;
	}

	private boolean enveloped = false;

	public boolean isEnveloped() {
		return enveloped;
	}

	public void setEnveloped(boolean enveloped) {
		this.enveloped = enveloped;
	}

	private byte[] signatureBuffer = null;
	private byte[] exportedData = null;
	private byte[] hashedData = null;
	private SignatureWrapper parent = null;
	/**
	 * Raw list of child wrappers; addChild only appends and does not set the child's parent, so
	 * setParent must be called separately to link the other direction.
	 */
	private ArrayList childs = new ArrayList();
	private String signatureValueId = null;
	private String signatureValue = null;
	/**
	 * Shared by all instances. The static initializer sets a three-element array and toString may
	 * swap in a four-element one; the methods here only test whether it is null.
	 */
	private static XmlNodeBase[] xmlHelpers;

	public String getSignatureValue() {
		return signatureValue;
	}

	public void setSignatureValue(String signatureValue) {
		this.signatureValue = signatureValue;
	}

	public String getSignatureValueId() {
		return signatureValueId;
	}

	public void setSignatureValueId(String signatureValueId) {
		this.signatureValueId = signatureValueId;
	}

	/**
	 * toArray copies into a new array sized to the list, so changing the returned array does not
	 * change childs.
	 */
	public SignatureWrapper[] getChilds() {
		return (SignatureWrapper[]) childs
				.toArray(new SignatureWrapper[childs.size()]);
	}

	/**
	 * Accepts null and duplicates as they are.
	 */
	public void addChild(SignatureWrapper signatureWrapper) {
		childs.add(signatureWrapper);
	}

	public SignatureWrapper getParent() {
		return parent;
	}

	public void setParent(SignatureWrapper parent) {
		this.parent = parent;
	}

	public byte[] getSignatureBuffer() {
		return signatureBuffer;
	}

	public void setSignatureBuffer(byte[] signatureBuffer) {
		this.signatureBuffer = signatureBuffer;
	}

	public boolean isCounterSignature() {
		return counterSignature;
	}

	public void setCounterSignature(boolean counterSignature) {
		this.counterSignature = counterSignature;
	}

	public String getSignatureElement() {
		return signatureElement;
	}

	public void setSignatureElement(String signatureElement) {
		this.signatureElement = signatureElement;
	}

	/**
	 * File-based form: certificateSubject must be non-empty, and ParameterValidator gets a table
	 * entry as its first argument. The file, time and id are stored unchecked, and signatureBuffer
	 * stays null.
	 */
	public SignatureWrapper(URI signatureFile, String certificateSubject,
			Date signingTime, String signatureId) {
		ParameterValidator.assertNotEmpty(decodedStrings[0],
				certificateSubject);
		this.signatureFile = signatureFile;
		this.certificateSubject = certificateSubject;
		this.signingTime = signingTime;
		this.signatureElement = signatureId;
	}

	/**
	 * Buffer-based form: only the buffer is checked for null. certificateSubject may be null or
	 * empty here, and signatureFile stays null, so toURI needs the other constructor or a set
	 * file.
	 */
	public SignatureWrapper(byte[] signatureBuffer, String certificateSubject,
			Date signingTime, String signatureId) {
		ParameterValidator.assertNotNull(decodedStrings[6],
				signatureBuffer);
		this.signatureBuffer = signatureBuffer;
		this.certificateSubject = certificateSubject;
		this.signingTime = signingTime;
		this.signatureElement = signatureId;
	}

	public URI getSignatureFile() {
		return signatureFile;
	}

	public SignatureType getSignatureType() {
		return signatureType;
	}

	public String getCertificateSubject() {
		return certificateSubject;
	}

	public Date getSigningTime() {
		return signingTime;
	}

	/**
	 * Writes a header, then either the file path or a fixed table text (only when xmlHelpers is
	 * non-null). It follows with one line each for type, subject, counter-signature flag,
	 * signature value id and child count, each prefixed by a table entry.
	 */
	@Override
	public String toString() {

		StringBuilder result = new StringBuilder();

		XmlNodeBase[] helpers = getXmlHelpers();

		result.append(decodedStrings[5]);
		if (helpers != null) {
			if (this.signatureFile != null) {
				result.append(this.signatureFile.getPath());
			} else {
				result.append(decodedStrings[3]);
			}
		}
		result.append("\n");
		result.append(decodedStrings[8]).append(signatureType).append("\n");
		result.append(decodedStrings[7]).append(certificateSubject)
				.append("\n");
		result.append(decodedStrings[2]).append(isCounterSignature())
				.append("\n");
		result.append(decodedStrings[4]).append(signatureValueId)
				.append("\n");
		result.append(decodedStrings[1]).append(childs.size()).append("\n");

		String out = result.toString();
		// Runs after the text is built. When XmlNodeBase has no context, it replaces the shared
		// static array, which affects all instances but not the string being returned.
		if (XmlNodeBase.getContext() == null) {
			setXmlHelpers(new XmlNodeBase[4]);
		}
		return out;
	}

	/**
	 * signatureElement becomes the fragment; a file path /a/b.xml with element sig1 and no host
	 * gives file:/a/b.xml#sig1. signatureFile must be non-null.
	 */
	public URI toURI() throws URISyntaxException {
		return new URI(signatureFile.getScheme(), signatureFile.getHost(),
				signatureFile.getPath(), signatureElement);
	}

	/**
	 * This query and the other is* methods read signatureType, which stays null until
	 * setSignatureType runs.
	 */
	public boolean isXMLDSIG() {
		return signatureType.isXMLDSIG();
	}

	public boolean isXAdES() {
		return signatureType.isXAdES();
	}

	public boolean isPKCS7() {
		return signatureType.isPKCS7();
	}

	public boolean isSMIME() {
		return signatureType.isSMIME();
	}

	public boolean isELS() {
		return signatureType.isELS();
	}

	public boolean isELD() {
		return signatureType.isELD();
	}

	public boolean isELN() {
		return signatureType.isELN();
	}

	public boolean isPAdES() {
		return signatureType.isPADES();
	}

	public void setSignatureType(SignatureType signatureType) {
		this.signatureType = signatureType;
	}

	public KeyCertInfo getSigningCertificate() {
		return signingCertificate;
	}

	public void setSigningCertificate(KeyCertInfo signingCertificate) {
		this.signingCertificate = signingCertificate;

	}

	public void setSigningCertificate(
			org.mozilla.jss.pkix.cert.Certificate certificate,
			LocalStore store) throws InvalidBERException, NoSuchFieldException {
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

	public List<ReferenceWrapper> getReferenceWrappers() {
		return referenceWrappers;
	}

	/**
	 * When helpers are set, a null argument leaves the list untouched; otherwise the list's
	 * contents are replaced by the argument's elements, and later changes to the argument are not
	 * reflected.
	 */
	public void setReferenceWrappers(List<ReferenceWrapper> referenceWrappers) {
		XmlNodeBase[] helpers = SignatureWrapper.getXmlHelpers();

		if (helpers != null) {
			if (referenceWrappers == null)
				return;
			this.referenceWrappers.clear();
			this.referenceWrappers.addAll(referenceWrappers);
		} else {
			referenceWrappers.addAll(referenceWrappers);
		}
	}

	/**
	 * Null entries are dropped without error.
	 */
	public void addReferenceWrapper(ReferenceWrapper referenceWrapper) {
		if (referenceWrapper != null) {
			this.referenceWrappers.add(referenceWrapper);
		}
	}

	public TimeStampWrapper getSignatureTimeStamp() {
		return signatureTimeStamp;
	}

	public void setSignatureTimeStamp(TimeStampWrapper signatureTimeStamp) {
		this.signatureTimeStamp = signatureTimeStamp;
	}

	public List<TimeStampWrapper> getArchiveTimeStamp() {
		return archiveTimeStamp;
	}

	public void setArchiveTimeStamp(List<TimeStampWrapper> archiveTimeStamp) {
		this.archiveTimeStamp = archiveTimeStamp;
	}

	/**
	 * When helpers are set, the list is created on first use, so a wrapper whose archive list was
	 * never set can still take timestamps.
	 */
	public void addArchiveTimeStamp(TimeStampWrapper internalTimeStamp) {
		XmlNodeBase[] helpers = SignatureWrapper.getXmlHelpers();

		if (helpers != null) {
			if (this.archiveTimeStamp == null) {
				this.archiveTimeStamp = new ArrayList<TimeStampWrapper>();
			}
			this.archiveTimeStamp.add(internalTimeStamp);
		} else {
			this.archiveTimeStamp.add(internalTimeStamp);
		}
	}

	/**
	 * Static setter, so the change is seen by every instance and by
	 * VerifyingResultWrapper.getCertificateType, which reads the same array.
	 */
	public static void setXmlHelpers(XmlNodeBase[] xmlHelpers2) {
		SignatureWrapper.xmlHelpers = xmlHelpers2;
	}

	public static XmlNodeBase[] getXmlHelpers() {
		return xmlHelpers;
	}

	/**
	 * Assigned once by the static initializer below; the constructors and toString read entries 0
	 * to 8.
	 */
	private static final String[] decodedStrings;

	// decodes the class's string table
	static {
		// Nine slots, one per chunk. The decoding follows the same length-prefixed, per-character
		// XOR loop as RequestResultWrapper, with different keys and masks.
		String[] strings = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0012';
		// Runs during class initialization, so xmlHelpers is already non-null when any instance is
		// built or the static getter is first called.
		setXmlHelpers(new XmlNodeBase[3]);
		int position = -1;
		int key = 81;
		boolean lastPart = false;
		for (;;) {
			position++;
			char[] chars = packed.substring(position,
					position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 65;
					break;
				case 1:
					mask = 55;
					break;
				case 2:
					mask = 9;
					break;
				case 3:
					mask = 30;
					break;
				case 4:
					mask = 98;
					break;
				case 5:
					mask = 109;
					break;
				default:
					mask = 126;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\b';
			position = -1;
			// The second section starts with chunk length 8 and key 28.
			key = 28;
			lastPart = true;
		}
		decodedStrings = strings;
	}
}
