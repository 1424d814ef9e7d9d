/*
 * Describes one signature: where it is kept (a file URI or an in-memory buffer), its signer, type,
 * time stamps, references and its place in a tree of parent and child signatures. Values arrive
 * through setters after construction, and only the constructors check their input. A static mode,
 * set to 0 when the class loads, is shared by every instance and by VerifyingResultWrapper;
 * toString can change it, and it decides how toString, setReferenceWrappers and that class's
 * certificate-type lookup behave.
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
import pl.com.galmelix.xml.XmlNodeHolder;

public class SignatureWrapper {

	private static final long serialVersionUID = 4766803547662976173L;

	private URI signatureFile = null;
	private SignatureType signatureType = null; 
	private String certificateSubject = null;
	private Date signingTime = null;
	private String signatureElement = null;
	private TimeStampWrapper signatureTimeStamp;
	private TimeStampWrapper archiveTimeStamp;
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

	private boolean enveloped=false;
	/**
	 * Czy jest to podpis otaczający
	 * @return true, jeśli podpis jest otaczający
	 */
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
	 * Raw list that addChild fills only with SignatureWrapper objects, which lets getChilds copy
	 * it into a typed array. Adding a child does not set that child's parent, so callers link both
	 * sides themselves.
	 */
	private ArrayList childs=new ArrayList();
	
	private String signatureValueId=null;
	private String signatureValue=null;

	/**
	 * Shared by all instances; 0 is the value set at class load and the one in which toString
	 * prints the file line and setReferenceWrappers copies lists.
	 */
	private static int mode;
	/**
	 * Filled once by the static block and read by index: two entries name the parameters checked
	 * in the constructors, and the other seven prefix the lines built by toString.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		setMode(0);
		// Only the first chunk of each packed part has its length fixed here; each later length is
		// read from the character after the previous chunk, which the position++ at the top of the
		// loop then skips.
		int chunkLength = 15;
		int position = -1;
		int key = 42;
		boolean lastPart = false;
		// The loop stops only after the second part runs out, so both parts together must hold no
		// more than the nine chunks the array has room for.
		while (true) {
			position++;
			decoded[count++] = decode(packed.substring(position, position + chunkLength), key);
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			// second packed part
			lastPart = true;
			// The second part restarts at position -1 with its own first length and key, and
			// lastPart makes its end stop the loop.
			packed = "";
			packedLength = packed.length();
			chunkLength = 14;
			position = -1;
			key = 101;
		}
		strings = decoded;
	}

	/**
	 * Each character is XORed with key ^ mask, the mask cycling through seven values by position:
	 * with key 42, index 8 takes mask 91 (8 % 7 = 1), so that character is XORed with 42 ^ 91 =
	 * 113. Running the same key again gives back the input.
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 7;
					break;
				case 1:
					mask = 91;
					break;
				case 2:
					mask = 115;
					break;
				case 3:
					mask = 15;
					break;
				case 4:
					mask = 89;
					break;
				case 5:
					mask = 19;
					break;
				default:
					mask = 93;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
	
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
	 * Builds a new array on each call, so changing it leaves the held children as they are.
	 */
	public SignatureWrapper[] getChilds() {
		return (SignatureWrapper[])childs.toArray(new SignatureWrapper[childs.size()]);
	}

	public void addChild( SignatureWrapper child ) {
		this.childs.add(child);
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
	 * For a signature kept in a file: only the certificate subject is checked and must be
	 * non-empty, and signatureBuffer stays null.
	 */
	public SignatureWrapper(URI signatureFile, String certificateSubject,
			Date signingTime, String signatureElement) {
		ParameterValidator.assertNotEmpty(strings[2], certificateSubject);
		this.signatureFile = signatureFile;
		this.certificateSubject = certificateSubject;
		this.signingTime = signingTime;
		this.signatureElement = signatureElement;
	}
	
	/**
	 * For a signature kept in memory: only the buffer is checked for null, and signatureFile stays
	 * null, so toURI throws a NullPointerException on such an object.
	 */
	public SignatureWrapper(byte[] signatureBuffer,String certificateSubject,
			Date signingTime, String signatureElement) {
		ParameterValidator.assertNotNull(strings[1], signatureBuffer);
		this.signatureBuffer = signatureBuffer;
		this.certificateSubject = certificateSubject;
		this.signingTime = signingTime;
		this.signatureElement = signatureElement;
	}

	public URI getSignatureFile() {
		return signatureFile;
	}

	/**
	 * Null until setSignatureType is called; the type checks below call it and throw a
	 * NullPointerException before then.
	 */
	public SignatureType getSignatureType() {
		return signatureType;
	}

	public String getCertificateSubject() {
		return certificateSubject;
	}

	public Date getSigningTime() {
		return signingTime;
	}
	
	@Override
	public String toString() {
		// checkValue is 68 in mode 0 and 0 in any other mode, so only in mode 0 does the first
		// line carry the file path, or strings[4] when there is no file.
		int checkValue = getCheckValue();
		StringBuilder sb = new StringBuilder();
		sb.append(strings[7]);
		if (checkValue != 0) {
			if (signatureFile != null) {
				sb.append(signatureFile.getPath());
				if (checkValue == 0) {
					sb.append(strings[4]);
				}
			} else {
				sb.append(strings[4]);
			}
		}
		sb.append("\n");
		sb.append(strings[0]);
		sb.append(signatureType);
		sb.append("\n");
		sb.append(strings[8]);
		sb.append(certificateSubject);
		sb.append("\n");
		sb.append(strings[3]);
		sb.append(isCounterSignature());
		sb.append("\n");
		sb.append(strings[6]);
		sb.append(signatureValueId);
		sb.append("\n");
		sb.append(strings[5]);
		sb.append(childs.size());
		sb.append("\n");
		String result = sb.toString();
		// When the guard reports nonzero, the shared mode becomes checkValue + 1: from mode 0 it
		// becomes 69, after which getCheckValue returns 0 for every instance and the path no
		// longer prints.
		if (XmlNodeHolder.checkGuard() != 0) {
			checkValue++;
			setMode(checkValue);
		}
		return result;
	}
	
	public URI toURI() throws URISyntaxException {
		return new URI(signatureFile.getScheme(), signatureFile.getHost(),
				signatureFile.getPath(), signatureElement);
	}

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

	public void setSignatureType(SignatureType st) {
		this.signatureType = st;
	}

	public KeyCertInfo getSigningCertificate() {
		return signingCertificate;
	}

	public void setSigningCertificate(KeyCertInfo signingCertificate) {
		this.signingCertificate = signingCertificate;
	}

	public void setSigningCertificate(org.mozilla.jss.pkix.cert.Certificate signingCertificate, LocalStore vls) throws InvalidBERException, NoSuchFieldException {
	}

	public void setCertificateSubject(String certificateSubject) {
		this.certificateSubject = certificateSubject;
	}

	/**
	 * @param exportedData the exportedData to set
	 */
	public void setExportedData(byte[] exportedData) {
		this.exportedData = exportedData;
	}

	/**
	 * @return the exportedData
	 */
	public byte[] getExportedData() {
		return exportedData;
	}
	
	/**
	 * @param hashedData the hashedData to set
	 */
	public void setHashedData(byte[] hashedData) {
		this.hashedData = hashedData;
	}

	/**
	 * @return the hashedData
	 */
	public byte[] getHashedData() {
		return hashedData;
	}
	
	/**
	 * Zwraca listę referencji
	 * @return listę referencji
	 */
	public List<ReferenceWrapper> getReferenceWrappers() {
		return referenceWrappers;
	}

	/**
	 * Ustala listę referencji
	 * @param referenceWrappers lista referencji
	 */
	public void setReferenceWrappers(List<ReferenceWrapper> referenceWrappers) {
		// In mode 0 a null argument keeps the current references, and any other list has its
		// elements copied into this object's own cleared list, so later changes to the caller's
		// list do not reach it.
		List<ReferenceWrapper> target = referenceWrappers;
		if(getMode()==0){
			if(referenceWrappers==null){
				return;
			}
			this.referenceWrappers.clear();
			target = this.referenceWrappers;
		}
		target.addAll(referenceWrappers);
	}
	
	/**
	 * Dodaje referencję
	 * @param referenceWrapper referencja
	 */
	public void addReferenceWrapper(ReferenceWrapper referenceWrapper) {
		if (referenceWrapper != null)
			this.referenceWrappers.add(referenceWrapper);
	}
	
	/**
	 * Zwraca znacznik czasu podpisu
	 * @return time stamp
	 */
	public TimeStampWrapper getSignatureTimeStamp() {
		return signatureTimeStamp;
	}

	/**
	 * Ustala znacznik czasu podpisu
	 * @param signatureTimeStamp znacznik czasu
	 */
	public void setSignatureTimeStamp(TimeStampWrapper signatureTimeStamp) {
		this.signatureTimeStamp = signatureTimeStamp;
	}
	
	/**
	 * Zwraca archiwalny znacznik czasu
	 * @return archiwalny znacznik czasu
	 */
	public TimeStampWrapper getArchiveTimeStamp() {
		return archiveTimeStamp;
	}

	/**
	 * Ustala archiwalny znacznik czasu
	 * @param archiveTimeStamp archiwalny znacznik czasu
	 */
	public void setArchiveTimeStamp(TimeStampWrapper archiveTimeStamp) {
		this.archiveTimeStamp = archiveTimeStamp;
	}
	public static void setMode(int g) {
		mode = g;
	}

	public static int getMode() {
		return mode;
	}

	/**
	 * Returns only 68 or 0, depending on whether mode is 0. toString uses it to decide whether to
	 * print the file line and to compute the next mode.
	 */
	public static int getCheckValue() {
		if(getMode()==0){
			return 68;
		}
		return 0;
	}
}
