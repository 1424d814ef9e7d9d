/*
 * Holds the data of one signature: where it lives (a URI plus element name, or an in-memory
 * buffer), the signer's subject and signing time, its type, its references, time-stamp data and
 * the signing and time-stamping certificates. Signatures form a tree through setParent and
 * addChild, which are set independently of each other, so linking a child means setting both
 * sides. The signature's own time-stamp is kept as separate fields and packed into a new
 * TimeStampWrapper on request. Archive time-stamps build up in a list whose last entry counts as
 * the latest. The isXMLDSIG-style checks ask the stored SignatureType, so setSignatureType has to
 * come before them.
 */
package pl.com.galmelix.crypto.library.wrappers;

import org.mozilla.jss.pkix.cert.Certificate;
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
import pl.com.galmelix.util.DateTimeHelper;

public class SignatureWrapper {

	private static final long serialVersionUID = 4766803547662976173L;

	/**
	 * Set only by the URI constructor; the buffer constructor leaves it null, and toURI reads its
	 * scheme, host and path.
	 */
	private URI signatureFile = null;

	private SignatureType signatureType = null;

	private String certificateSubject = null;

	private Date signingTime = null;

	private String signatureElement = null;

	private Date timeStampTime = null;

	/**
	 * This list instance is kept for the object's lifetime: setReferenceWrappers copies entries
	 * into it rather than replacing it, so a list obtained from getReferenceWrappers stays in
	 * step.
	 */
	private List<ReferenceWrapper> referenceWrappers = new ArrayList<ReferenceWrapper>();

	private String timeStampId = null;

	private KeyCertInfo signingCertificate = null;

	private KeyCertInfo timeStampingCertificate = null;

	/**
	 * Kept in insertion order; getArchiveTimeStamp treats the last added entry as the latest.
	 */
	private ArrayList<TimeStampWrapper> archiveTimeStampList = new ArrayList<TimeStampWrapper>();

	private boolean counterSignature = false;

	private CommitmentType commitmentType;

	private boolean enveloped = false;

	private byte[] signatureBuffer = null;

	private byte[] exportedData = null;
	private byte[] hashedData = null;

	private SignatureWrapper parent = null;
	/**
	 * Raw list of child SignatureWrapper objects in the order added, with no duplicate check.
	 */
	private ArrayList childs = new ArrayList();

	private String signatureValueId = null;
	private String signatureValue = null;

	// Encoded text table, decoded once when the class is loaded
	private static final String[] STRINGS = decode("", "", "", "");

	/**
	 * Same scheme as the other wrapper's table: each character is XORed with a mask chosen by
	 * position % 5, using this class's own five masks, and the results are interned in argument
	 * order.
	 */
	private static String[] decode(String... encoded)
	{
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++)
		{
			char[] chars = encoded[index].toCharArray();
			for (int position = 0; position < chars.length; position++)
			{
				int mask;
				switch (position % 5)
				{
				case 0:
					mask = 114;
					break;
				case 1:
					mask = 103;
					break;
				case 2:
					mask = 91;
					break;
				case 3:
					mask = 92;
					break;
				default:
					mask = 101;
					break;
				}
				chars[position] = (char) (chars[position] ^ mask);
			}
			decoded[index] = new String(chars).intern();
		}
		return decoded;
	}

	public List<TimeStampWrapper> getArchiveTimeStampList() {
		// Returns the live list, so callers can add entries directly as well as through
		// addArchiveTimeStampWrapper.
		return archiveTimeStampList;
	}

	public void addArchiveTimeStampWrapper(TimeStampWrapper archiveTimeStampWrapper) {
		archiveTimeStampList.add(archiveTimeStampWrapper);
	}

	/** The signature's own time-stamp (time and TSA certificate), null when it has none. */
	public TimeStampWrapper getSignatureTimeStamp() {
		// Null only when both the time and the certificate are missing; a stamp with just one of
		// them still yields a wrapper, with a null id if none was set.
		if (timeStampTime == null && timeStampingCertificate == null) {
			return null;
		}
		// A new wrapper is built on each call, so changes made to it do not reach this signature's
		// fields.
		TimeStampWrapper timeStamp = new TimeStampWrapper();
		timeStamp.setTimeStampId(timeStampId);
		timeStamp.setTimeStampTime(timeStampTime);
		timeStamp.setTimeStampingCertificate(timeStampingCertificate);
		return timeStamp;
	}

	/** The latest archive time-stamp, null when there is none. */
	public TimeStampWrapper getArchiveTimeStamp() {
		// An empty list gives null; for example, with three archive stamps added, the third one is
		// returned.
		return archiveTimeStampList.isEmpty() ? null : archiveTimeStampList.get(archiveTimeStampList.size() - 1);
	}

	public CommitmentType getCommitmentType() {
		return commitmentType;
	}

	public void setCommitmentType(CommitmentType commitmentType) {
		this.commitmentType = commitmentType;
	}

	public boolean isEnveloped() {
		return enveloped;
	}

	public void setEnveloped(boolean enveloped) {
		this.enveloped = enveloped;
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

	public SignatureWrapper[] getChilds()
	{
		// Copies into a new typed array on each call, so changing the array leaves the child list
		// untouched.
		return (SignatureWrapper[]) childs.toArray(new SignatureWrapper[childs.size()]);
	}

	public void addChild(SignatureWrapper child)
	{
		// Does not set the child's parent; setParent has to be called on the child as well.
		childs.add(child);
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

	public Date getTimeStampTime() {
		return timeStampTime;
	}

	public void setTimeStampTime(Date date) {
		timeStampTime = date;
	}

	public String getSignatureElement() {
		return signatureElement;
	}

	public void setSignatureElement(String signatureElement) {
		this.signatureElement = signatureElement;
	}

	public SignatureWrapper(URI signatureUri,String subject,Date signingTime,String signatureElement)
	{
		// Only the subject is passed to ParameterValidator.assertNotNull, with table entry 3 as
		// the first argument; the URI and the other arguments are not checked.
		ParameterValidator.assertNotNull(STRINGS[3], subject);
		this.signatureFile = signatureUri;
		this.certificateSubject = subject;
		this.signingTime = signingTime;
		this.signatureElement = signatureElement;
	}

	public SignatureWrapper(byte[] signatureBuffer, String subject, Date signingTime, String signatureElement) {
		// Here the buffer is the checked argument and the subject is not, the reverse of the URI
		// constructor; signatureFile stays null.
		ParameterValidator.assertNotNull(STRINGS[0], signatureBuffer);
		this.signatureBuffer = signatureBuffer;
		this.certificateSubject = subject;
		this.signingTime = signingTime;
		this.signatureElement = signatureElement;
	}

	public URI getSignatureFile()
	{
		return signatureFile;
	}

	/**
	 * Get signatureType
	 * @return signatureType
	 */
	public SignatureType getSignatureType() {
		return signatureType;
	}

	/**
	 * Get subject
	 * @return subject
	 */
	public String getCertificateSubject() {
		return certificateSubject;
	}

	/**
	 *  Get signingTime
	 * @return signingTime
	 */
	public Date getSigningTime() {
		return signingTime;
	}

	@Override
	public String toString() {
		// Starts with the subject. When a signing time is set, it appends table entry 1 and then
		// the time as formatted by DateTimeHelper with table entry 2 as the second argument.
		String result=certificateSubject;
		if(signingTime!=null)
			result+=STRINGS[1]+DateTimeHelper.toString(signingTime, STRINGS[2])+"";
		return result;
	}

	public URI toURI() throws URISyntaxException
	{
		// Uses the URI constructor that takes scheme, host, path and fragment, so the signature
		// element becomes the fragment, and the port, user info and query of signatureFile are
		// dropped.
		return new URI(signatureFile.getScheme(),signatureFile.getHost(),signatureFile.getPath(),signatureElement);
	}

	/**
	 * @return is XMLDSIG signature
	 */
	public boolean isXMLDSIG()
	{
		return signatureType.isXMLDSIG();
	}
	/**
	 * @return is XAdES signature
	 */
	public boolean isXAdES()
	{
		return signatureType.isXAdES();
	}
	/**
	 * @return is PKCS#7/CMS signature
	 */
	public boolean isPKCS7()
	{
		return signatureType.isPKCS7();
	}
	/**
	 * @return is S/MIME signature
	 */
	public boolean isSMIME()
	{
		return signatureType.isSMIME();
	}

	/**
	 * @return is ELS signature
	 */
	public boolean isELS()
	{
		return signatureType.isELS();
	}
	
	/**
	 * @return is PAdES signature
	 */
	public boolean isPAdES()
	{
		return signatureType.isPADES();
	}

	public void setSignatureType(SignatureType signatureType) {
		this.signatureType = signatureType;
	}

	public String getTimeStampId() {
		return timeStampId;
	}

	public void setTimeStampId(String timeStampId) {
		this.timeStampId = timeStampId;
	}

	public KeyCertInfo getSigningCertificate() {
		return signingCertificate;
	}

	public void setSigningCertificate(KeyCertInfo cert)
	{
		this.signingCertificate=cert;
	}

	public void setSigningCertificate(Certificate cert,LocalStore recipientStore) throws InvalidBERException, NoSuchFieldException
	{
	}
	

	public KeyCertInfo getTimeStampingCertificate() {
		return timeStampingCertificate;
	}

	public void setTimeStampingCertificate(KeyCertInfo timeStampingCertificate) {
		this.timeStampingCertificate = timeStampingCertificate;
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

	/** The digest of the signed data (the hashed data the verification read). */
	public byte[] getDataHash() {
		// Another name for getHashedData that returns the same array reference.
		return getHashedData();
	}

	/** Whether the signed data is inside the signature: its first reference carries the data. */
	public boolean isDataInside() {
		// True only when at least one reference exists and the first one has non-null data; later
		// references are not checked.
		return !referenceWrappers.isEmpty() && referenceWrappers.get(0).getData() != null;
	}

	/** The name of the signed data: its first reference's URI, or null. */
	public String getDataFileName() {
		// Null when there are no references or the first one has no URI; otherwise the first
		// reference's URI as text.
		if (referenceWrappers.isEmpty() || referenceWrappers.get(0).getUri() == null)
			return null;
		return referenceWrappers.get(0).getUri().toString();
	}

	public List<ReferenceWrapper> getReferenceWrappers() {
		return referenceWrappers;
	}

	public void setReferenceWrappers(List<ReferenceWrapper> referenceWrappers) {
		// A null argument is ignored and the current references stay. Otherwise the current
		// entries are replaced by the given ones, and the given list is not kept itself.
		if(referenceWrappers==null) return;
		this.referenceWrappers.clear();
		this.referenceWrappers.addAll(referenceWrappers);
	}

	public void addReferenceWrapper(ReferenceWrapper referenceWrapper) {
		// Null references are dropped without notice.
		if (referenceWrapper != null) {
			referenceWrappers.add(referenceWrapper);
		}
	}

}
