/*
 * Holds what is known about one signature: where it lives (a URI or a binary buffer), its type,
 * signer subject, signing time, XML element id, value, timestamps, references and links to parent
 * and child signatures. Most members are plain accessors, and the type checks delegate to the
 * stored SignatureType. A static mode shared by every instance is set to 112 in the static
 * initializer, and through getGate it steers toString, setReferenceWrappers and
 * addArchiveTimeStamp. toString can itself rewrite that mode. VerifyingResultWrapper reads the
 * same mode, so changing it also changes how certificates are classified there.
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
import pl.com.galmelix.xml.XmlElement;

public class SignatureWrapper  {
	private static final long serialVersionUID = 4766803547662976173L;

	/**
	 * Stays null when the byte-buffer constructor is used; toString then prints a placeholder
	 * label instead of a path, while toURI needs it non-null.
	 */
	private URI signatureFile = null;

	private SignatureType signatureType = null;

	private String certificateSubject = null;

	private Date signingTime = null;

	private String signatureElement = null;
	
	private TimeStampWrapper signatureTimeStamp;
	
	private List<TimeStampWrapper> archiveTimeStamp;
	
	/*Lista wrapperów do referencji w podpisie*/
	private List<ReferenceWrapper> referenceWrappers = new java.util.ArrayList<ReferenceWrapper>();

	private KeyCertInfo signingCertificate;

	/**
	 * true jeżeli podpis jest kontrasygnaturą
	 */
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
	public void setEnveloped(boolean value) {
		this.enveloped = value;
	}

	/**
	 * Dane podpisu w postaci binarnej
	 */
	private byte[] signatureBuffer = null;

	/**
	 * Eksportowana postać podpisu
	 */
	private byte[] exportedData = null;

	/**
	 * Skrót danych
	 */
	private byte[] hashedData = null;

	private SignatureWrapper parent = null;

	/**
	 * Raw list of child SignatureWrapper objects, filled through addChild; its size is printed by
	 * toString.
	 */
	private ArrayList childs = new ArrayList();

	private String signatureValueId = null;

	private String signatureValue = null;
	
	/**
	 * Shared by all instances with no synchronization; whether it is zero or non-zero selects
	 * branches through getGate.
	 */
	private static int mode;

	public String getSignatureValue() {
		return this.signatureValue;
	}

	public void setSignatureValue(String signatureValue) {
		this.signatureValue = signatureValue;
	}

	public String getSignatureValueId() {
		return this.signatureValueId;
	}

	public void setSignatureValueId(String signatureValueId) {
		this.signatureValueId = signatureValueId;
	}

	/**
	 * Copies the children into a fresh array sized to the list, so changing the returned array
	 * does not change the list.
	 */
	public SignatureWrapper[] getChilds() {
		return (SignatureWrapper[]) ((SignatureWrapper[]) this.childs
				.toArray(new SignatureWrapper[this.childs.size()]));
	}

	/**
	 * Only records the child here; the child's own parent link must be set separately with
	 * setParent.
	 */
	public void addChild(SignatureWrapper child) {
		this.childs.add(child);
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

	public boolean isCounterSignature() {
		return this.counterSignature;
	}

	public void setCounterSignature(boolean counterSignature) {
		this.counterSignature = counterSignature;
	}

	public String getSignatureElement() {
		return this.signatureElement;
	}

	public void setSignatureElement(String signatureElement) {
		this.signatureElement = signatureElement;
	}

	/**
	 * Informacja o podpisie
	 * 
	 * @param signatureFile
	 *            identyfikator podpisu
	 * @param certificateSubject
	 *            nazwa właściciela certyfikatu
	 * @param signingTime
	 *            czas podpisania dokumentu
	 * @param signatureElement
	 *            identyfikator elementu w dokumencie
	 */
	public SignatureWrapper(URI signatureFile, String certificateSubject,
			Date signingTime, String signatureElement) {
		// The subject must be non-empty as checked by ParameterValidator; the URI, time and
		// element id are stored as given and may be null.
		ParameterValidator.assertNotEmpty(labels[3], certificateSubject);
		this.signatureFile = signatureFile;
		this.certificateSubject = certificateSubject;
		this.signingTime = signingTime;
		this.signatureElement = signatureElement;
	}

	/**
	 * Informacja o podpisie
	 * 
	 * @param signatureBuffer
	 *            zawartość podpisu w postaci binarnej
	 * @param certificateSubject
	 *            nazwa właściciela certyfikatu
	 * @param signingTime
	 *            czas podpisania dokumentu
	 * @param signatureElement
	 *            identyfikator elementu w dokumencie
	 */
	public SignatureWrapper(byte[] signatureBuffer, String certificateSubject,
			Date signingTime, String signatureElement) {
		// Here the buffer is the required argument and signatureFile stays null, so toURI cannot
		// be used on objects built this way.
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

	public Date getSigningTime() {
		return this.signingTime;
	}
	

	@Override
	public String toString() {
		
		StringBuilder result;
        // gate is 0 while mode is non-zero, which is the state after class initialization, and 44
        // when mode is 0; only gate 0 adds the location text to the first line.
        int gate = getGate();
        result = new StringBuilder();
        result.append(labels[0]);
        if (gate == 0)
        {
            if (signatureFile != null)
            {
            	result.append(signatureFile.getPath());
                
                if (gate != 0)
                    result.append(labels[6]);
            } else
            {
            	// A null signatureFile prints the labels[6] text in place of a path.
            	result.append(labels[6]);
            }
        }
        result.append("\n");
        // The remaining lines follow in fixed order: type, subject, counter-signature flag,
        // signature value id and child count, each ending in a newline; null fields print as null.
        result.append(labels[1]).append(this.signatureType).append("\n");
        result.append(labels[5]).append(this.certificateSubject).append("\n");
        result.append(labels[4]).append(this.isCounterSignature()).append("\n");
        result.append(labels[7]).append(this.signatureValueId).append("\n");
        result.append(labels[8]).append(this.childs.size()).append("\n");
        String text = result.toString();
        // When XmlElement reports disabled, the shared mode is rewritten to gate + 1: gate 0 gives
        // mode 1 and gate 44 gives mode 45, so afterwards the mode is non-zero for every instance.
        if (!XmlElement.isEnabled()) {
            gate++;
            setMode(gate);
        }
		return text;
	}

	public URI toURI() throws URISyntaxException {
		// Rebuilds the URI from the file's scheme, host and path, with signatureElement as
		// fragment; port, user info and query are dropped, so file:/tmp/a.xml with element Sig1
		// gives file:/tmp/a.xml#Sig1.
		return new URI(this.signatureFile.getScheme(), this.signatureFile
				.getHost(), this.signatureFile.getPath(),
				this.signatureElement);
	}

	public boolean isXMLDSIG() {
		// Like the other is* checks below, this needs setSignatureType to have been called first,
		// because signatureType starts null.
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
		return signingCertificate;
	}

	public void setSigningCertificate(KeyCertInfo signingCertificate) {
		this.signingCertificate = signingCertificate;
	}
	
	public void setSigningCertificate(org.mozilla.jss.pkix.cert.Certificate certificate, LocalStore verifyingLocalStore) throws InvalidBERException, NoSuchFieldException {
	}

	public void setCertificateSubject(String certificateSubject) {
		this.certificateSubject = certificateSubject;
	}


	public void setExportedData(byte[] data) {
		this.exportedData = data;
	}

	public byte[] getExportedData() {
		return this.exportedData;
	}
	
	public void setHashedData(byte[] hashedData) {
		this.hashedData = hashedData;
	}
	
	public byte[] getHashedData() {
		return this.hashedData;
	}

	public List<ReferenceWrapper> getReferenceWrappers() {
		return referenceWrappers;
	}

	public void setReferenceWrappers(List<ReferenceWrapper> referenceWrappers) {
		List<ReferenceWrapper> target = referenceWrappers;
		// With a non-zero mode a null list is ignored; otherwise the existing list is cleared and
		// refilled, so a list obtained earlier from getReferenceWrappers sees the new contents,
		// and later changes to the argument do not reach this object.
		if (getMode() != 0) {
			if (referenceWrappers == null)
				return;
			this.referenceWrappers.clear();
			target = this.referenceWrappers;
		}
		target.addAll(referenceWrappers);
	}
	
	public void addReferenceWrapper(ReferenceWrapper referenceWrapper)
	{
		// Null entries are skipped, so this method never adds a null to the list.
		if (referenceWrapper != null)
		{
			referenceWrappers.add(referenceWrapper);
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
	
	public void addArchiveTimeStamp(TimeStampWrapper archiveTimeStamp) {
		// Under a non-zero mode the list is created on first use; after setArchiveTimeStamp, new
		// entries go into the list the caller passed in.
		int gate = getGate();
		List<TimeStampWrapper> archives = this.archiveTimeStamp;
        if (gate == 0)
        {
            if (archives == null)
                this.archiveTimeStamp = archives = new ArrayList<TimeStampWrapper>();
        }
        archives.add(archiveTimeStamp);
		
	}
	
	private static final String[] labels;
	static
	{
		// odszyfrowanie etykiet z dwóch źródeł, każde z własnym kluczem
		String[] values = new String[9];
		int valueIndex = 0;
		String source = "";
		int sourceLength = source.length();
		// Sets the shared mode to 112 before any instance exists, so getGate starts out returning
		// 0.
		setMode(112);
		char chunkLength = 14;
		int pos = -1;
		int keyBase = 93;
		boolean lastSource = false;
		while (true)
		{
			// The pre-increment runs before the end index is computed: the first chunk covers
			// indexes 0 to 13, and pos then lands on the length character, which the next ++pos
			// steps over.
			String chunk = source.substring(++pos, pos + chunkLength);
			char[] chars = chunk.toCharArray();
			int charPos = 0;
			do
			{
				// Each char is XORed with keyBase and a constant chosen by index mod 7; at index 0
				// of the first source the combined mask is 93 ^ 126 = 35.
				chars[charPos] = (char)((chars[charPos] ^ keyBase) ^ (charPos % 7 == 0 ? 126 : 
					(charPos % 7 == 1 ? 52 : (charPos % 7 == 2 ? 6 : 
						(charPos % 7 == 3 ? 12 : (charPos % 7 == 4 ? 78 : 
							(charPos % 7 == 5 ? 121 : 124)))))));
				charPos++;
			}
			while (charPos < chars.length);
			values[valueIndex++] = new String(chars).intern();
			if ((pos += chunkLength) < sourceLength)
			{
				// The character after each chunk gives the next chunk's length, so the chunk
				// lengths are stored inline in the source.
				chunkLength = source.charAt(pos);
				continue;
			}
			if (lastSource)
				break;
			lastSource = true;
			// When the first source runs out, decoding switches once to a second source with start
			// length 17 and key 116; the loop ends when that source is used up as well.
			source = "";
			sourceLength = source.length();
			chunkLength = 17;
			pos = -1;
			keyBase = 116;
		}
 
		labels = values;
	}
 
	/**
	 * @param mode the mode to set
	 */
	public static void setMode(int mode) {
		SignatureWrapper.mode = mode;
	}
	
	/**
	 * @return the mode
	 */
	public static int getMode() {
		return mode;
	}

	/**
	 * @return the gate
	 */
	public static int getGate() {
		// Turns the mode into a branch selector: any non-zero mode, such as the initial 112, gives
		// 0, and mode 0 gives 44.
		return getMode() == 0 ? 44 : 0;
	}
}
