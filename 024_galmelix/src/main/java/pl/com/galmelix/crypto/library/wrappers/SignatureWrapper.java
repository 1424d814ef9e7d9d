/*
 * Describes one signature: where it lives (a file URI or a raw buffer), its type, signer subject,
 * signing time, element id, timestamps, references, commitment type and value. Parent and child
 * links form countersignature trees. All eight is* type checks delegate to signatureType, so it
 * must be set before any of them is called. A static accumulating flag is shared by every instance
 * and also read by VerifyingResultWrapper. It switches setReferenceWrappers and
 * addArchiveTimeStamp between two paths, and toString writes it back. Labels for toString and for
 * constructor validation come from a table built when the class loads.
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
	private URI signatureFile = null;
	private SignatureType signatureType = null;
	private String certificateSubject = null;
	private java.util.Date signingTime = null;
	private String signatureElement = null;
	private static final long serialVersionUID = 4766803547662976173L;
	/**
	 * A single signature timestamp. archiveTimeStamp below holds many and stays null until its
	 * setter or addArchiveTimeStamp creates it.
	 */
	private TimeStampWrapper signatureTimeStamp;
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


	private List<TimeStampWrapper> archiveTimeStamp;
	/**
	 * Starts as an empty list, so addReferenceWrapper can append without a null check.
	 */
	private List<ReferenceWrapper> referenceWrappers = new ArrayList<ReferenceWrapper>();
	private KeyCertInfo signingCertificate;

	public boolean isCounterSignature() {
		return counterSignature;
	}

	public void setCounterSignature(boolean counterSignature) {
		this.counterSignature = counterSignature;
	}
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
	/**
	 * addChild does not call setParent on the child, so callers must link both sides of the tree
	 * themselves.
	 */
	private SignatureWrapper parent = null;
	/**
	 * Raw list that only addChild fills, so every element is a SignatureWrapper and the cast in
	 * getChilds holds.
	 */
	private ArrayList childs = new ArrayList();
	private String signatureValueId = null;
	private String signatureValue = null;

	public String getSignatureValue() {
		return this.signatureValue;
	}

	public void setSignatureValue(String signValVal) {
		this.signatureValue = signValVal;
	}

	public String getSignatureValueId() {
		return this.signatureValueId;
	}

	public void setSignatureValueId(String signValId) {
		this.signatureValueId = signValId;
	}

	public SignatureWrapper[] getChilds() {
		// Copies into a new array on each call, so changing the returned array leaves the child
		// list untouched.
		return (SignatureWrapper[]) this.childs
				.toArray(new SignatureWrapper[this.childs.size()]);
	}

	public void addChild(SignatureWrapper signature) {
		this.childs.add(signature);
	}

	public SignatureWrapper getParent() {
		return this.parent;
	}

	public void setParent(SignatureWrapper parent) {
		this.parent = parent;
	}

	public byte[] getSignatureBuffer() {
		return this.signatureBuffer;
	}

	public void setSignatureBuffer(byte[] signatureBuffer) {
		this.signatureBuffer = signatureBuffer;
	}

	public String getSignatureElement() {
		return this.signatureElement;
	}

	public void setSignatureElement(String signatureElement) {
		this.signatureElement = signatureElement;
	}

	public SignatureWrapper(URI signatureFile, String certificateSubject,
			java.util.Date signingTime, String signatureElement) {
		// certificateSubject must be non-empty here, and labels[6] names it in the validator's
		// message. signatureFile is not checked: toString prints a placeholder for null, but toURI
		// needs it non-null.
		ParameterValidator.assertNotEmpty(labels[6], certificateSubject);
		this.signatureFile = signatureFile;
		this.certificateSubject = certificateSubject;
		this.signingTime = signingTime;
		this.signatureElement = signatureElement;
	}

	public SignatureWrapper(byte[] signatureBuffer, String certificateSubject,
			java.util.Date signingTime, String signatureElement) {
		// Only the buffer is checked, for null. certificateSubject is not validated on this path,
		// and signatureFile stays null.
		ParameterValidator.assertNotNull(labels[2], signatureBuffer);
		this.signatureBuffer = signatureBuffer;
		this.certificateSubject = certificateSubject;
		this.signingTime = signingTime;
		this.signatureElement = signatureElement;
	}
	public URI getSignatureFile() {
		return this.signatureFile;
	}
	public SignatureType getSignatureType() {
		return this.signatureType;
	}
	public String getCertificateSubject() {
		return this.certificateSubject;
	}
	public java.util.Date getSigningTime() {
		return this.signingTime;
	}

	@Override
	public String toString() {
		// The flag is captured before the text is built, so this call's output follows the entry
		// value even though the flag is written at the end.
		boolean o2o3 = isNotAccumulating();

		StringBuilder strings = new StringBuilder();
		strings.append(labels[3]);
		// The path line gets a value only when not accumulating. Otherwise its label ends with
		// just the newline.
		if (o2o3) {
			if (signatureFile != null)
				strings.append(this.signatureFile.getPath());
			else
				strings.append(labels[8]);
		}
		strings.append("\n");

		strings.append(labels[4]);
		// StringBuilder.append(Object) prints "null" for an unset type instead of throwing.
		strings.append(this.signatureType);
		strings.append("\n");
		strings.append(labels[1]);
		strings.append(this.certificateSubject);
		strings.append("\n");
		strings.append(labels[7]);
		strings.append(isCounterSignature());
		strings.append("\n");
		strings.append(labels[0]);
		strings.append(this.signatureValueId);
		strings.append("\n");
		strings.append(labels[5]);
		// Counts direct children only, not the whole subtree.
		strings.append(this.childs.size());
		strings.append("\n");

		String result = strings.toString();
		if (XmlNodeBase.getTable() == null)
			setAccumulating(!o2o3);
		return result;
	}

	public URI toURI() throws URISyntaxException {
		// The four-argument URI constructor puts signatureElement in the fragment and quotes
		// illegal characters. For example, file:/tmp/a.xml with element Sig1 gives
		// file:/tmp/a.xml#Sig1. It throws URISyntaxException when a host is present and the path
		// is not absolute.
		return new URI(this.signatureFile.getScheme(),
				this.signatureFile.getHost(), this.signatureFile.getPath(),
				this.signatureElement);
	}

	public boolean isXMLDSIG() {
		return this.signatureType.isXMLDSIG();
	}

	public boolean isXAdES() {
		return this.signatureType.isXAdES();
	}

	public boolean isPKCS7() {
		return this.signatureType.isPKCS7();
	}

	public boolean isSMIME() {
		return this.signatureType.isSMIME();
	}

	public boolean isELS() {
		return this.signatureType.isELS();
	}

	public boolean isELD() {
		return this.signatureType.isELD();
	}

	public boolean isELN() {
		return this.signatureType.isELN();
	}

	public boolean isPAdES() {
		return this.signatureType.isPADES();
	}

	public void setSignatureType(SignatureType signatureType) {
		this.signatureType = signatureType;
	}

	public KeyCertInfo getSigningCertificate() {
		return this.signingCertificate;
	}

	public void setSigningCertificate(KeyCertInfo signingCertificate) {
		this.signingCertificate = signingCertificate;
	}

	public void setSigningCertificate(
			org.mozilla.jss.pkix.cert.Certificate signingCertificate, LocalStore lst)
			throws InvalidBERException, NoSuchFieldException {

	}

	/**
	 * ustawianie wartosci pola objetego tematem certyfikatu
	 */
	public void setCertificateSubject(String certSubject) {
		this.certificateSubject = certSubject;
	}

	/**
	 * ustawia eksportowaną postać XML zobowiązania
	 */
	public void setExportedData(byte[] exportedData) {
		this.exportedData = exportedData;
	}

	/**
	 * @return eksportowana postać XML zobowiązania
	 */
	public byte[] getExportedData() {
		return this.exportedData;
	}

	/**
	 * ustawia haszowane dane zobowiązania
	 */
	public void setHashedData(byte[] hashedData) {
		this.hashedData = hashedData;
	}

	/**
	 * @return pobiera haszowane dane zobowiązania
	 */
	public byte[] getHashedData() {
		return this.hashedData;
	}

	/**
	 * zwraca listę referencji Reference w podpisie
	 */
	public List<ReferenceWrapper> getReferenceWrappers() {
		return this.referenceWrappers;
	}

	/**
	 * ustawia tablice referencji
	 */
	public void setReferenceWrappers(List<ReferenceWrapper> referenceWrappers) {
		// On the non-accumulating path, a null argument is ignored. Otherwise the argument's
		// contents replace the current list's contents in place, so a list obtained earlier from
		// getReferenceWrappers sees the change.
		List<ReferenceWrapper> target = referenceWrappers;
		if (!isAccumulating()) {
			if (referenceWrappers == null)
				return;
			this.referenceWrappers.clear();
			target = this.referenceWrappers;
		}
		target.addAll(referenceWrappers);
	}

	/**
	 * Dodaje obiekt ReferenceWrapper do kolekcji referencji
	 */
	public void addReferenceWrapper(ReferenceWrapper referenceWrapper) {
		// Null references are dropped without error.
		if (referenceWrapper != null)
			this.referenceWrappers.add(referenceWrapper);
	}

	/**
	 * Kolekcja pól ArchiveTimeStamp podpisu
	 */
	public void addArchiveTimeStamp(TimeStampWrapper arch) {
		// The list is created lazily, only on the non-accumulating path.
		if (!isAccumulating()) {
			if (this.archiveTimeStamp == null)
				this.archiveTimeStamp = new ArrayList<TimeStampWrapper>();
		}
		this.archiveTimeStamp.add(arch);
	}

	/**
	 * Static, so a single value applies to every instance and every caller, including
	 * VerifyingResultWrapper.getCertificateType.
	 */
	public static void setAccumulating(boolean isAccumulating1) {
		accumulating = isAccumulating1;
	}

	public static boolean isAccumulating() {
		return accumulating;
	}

	public static boolean isNotAccumulating() {
		if (isAccumulating())
			return false;
		else
			return true;
	}
	private static boolean accumulating;
	/**
	 * Nine labels. Indexes 3, 4, 1, 7, 0 and 5 head the toString lines, 8 stands in for a missing
	 * file, and 6 and 2 name the parameters checked in the two constructors.
	 */
	private static final String[] labels;
	// decodes the XOR-encoded labels
	static {
		String[] decoded = new String[9];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0011';
		int position = -1;
		// The shared flag is set to false before any labels are built, so it starts off on every
		// class load.
		setAccumulating(false);
		// Same length-prefixed chunk scheme as in RequestResultWrapper, with key 22 for the first
		// source and 28 for the second. Stage 0 publishes labels once the second source ends.
		outer: while (true) {
			int key = 22;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				boolean decodedChunk = chars.length > 1;
				while (true) {
					if (decodedChunk) {
						if (chars.length <= index) {
							String value = new String(chars).intern();
							switch (stage) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									break;
								}
								labels = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '\u0011';
								position = -1;
								break;
							}
							key = 28;
							position++;
							chunk = source.substring(position, position + chunkLength);
							stage = 0;
							break;
						}
						decodedChunk = false;
						continue;
					}
					int decodeIndex = index;
					int decodeKey = key;
					while (true) {
						char encodedChar = chars[decodeIndex];
						int mask;
						switch (index % 7) {
						case 0:
							mask = 76;
							break;
						case 1:
							mask = 69;
							break;
						case 2:
							mask = 54;
							break;
						case 3:
							mask = 93;
							break;
						case 4:
							mask = 3;
							break;
						case 5:
							mask = 30;
							break;
						default:
							mask = 7;
							break;
						}
						// Worked value: at index 0 the mask is 76, so with key 22 the char is
						// XORed with 22^76 = 90, and with key 28 it is XORed with 28^76 = 80.
						chars[decodeIndex] = (char) (encodedChar ^ (decodeKey ^ mask));
						index++;
						if (key != 0) {
							decodedChunk = true;
							break;
						}
						decodeKey = key;
						decodeIndex = key;
					}
				}
			}
		}
	}
}
