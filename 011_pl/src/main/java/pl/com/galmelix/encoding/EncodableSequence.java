/*
 * Holds the fields of one ASN.1 SEQUENCE value and writes them out through the JSS encoder, while
 * SequenceDecoder reads the same layout back into an instance. Each encode call builds a fresh
 * SEQUENCE from the version and the subject, then adds the algorithm and serial number if set, a
 * BOOLEAN only when the flag is true, and the extensions only when the list is not empty. The
 * constructor sets the flag to false and the extensions to an empty list, and setExtensions
 * refuses null, so the extension methods never see a null list.
 */
package pl.com.galmelix.encoding;

import pl.com.galmelix.asn1.AlgorithmIdentifier;

public class EncodableSequence implements org.mozilla.jss.asn1.ASN1Value {

	/**
	 * Value 1, shared by every new instance; SequenceDecoder copies it as the version used when
	 * the input omits one.
	 */
	static final private org.mozilla.jss.asn1.INTEGER DEFAULT_VERSION = new org.mozilla.jss.asn1.INTEGER(1);

	private org.mozilla.jss.asn1.INTEGER version = DEFAULT_VERSION;

	public static org.mozilla.jss.asn1.INTEGER getDefaultVersion() {
		return DEFAULT_VERSION;
	}

	private AlgorithmIdentifier subject;

	public org.mozilla.jss.asn1.BOOLEAN getExtensionFlag() {
		return extensionFlag;
	}

	private org.mozilla.jss.asn1.BOOLEAN extensionFlag;

	public void setExtensionFlag(org.mozilla.jss.asn1.BOOLEAN f) {
		 extensionFlag =  f;
	}


	public  AlgorithmIdentifier getSubject() {
		return subject;
	}

	public void setSubject(AlgorithmIdentifier subject) {
			this.subject = subject;
	}


	private org.mozilla.jss.asn1.INTEGER serialNumber;

	public org.mozilla.jss.asn1.INTEGER getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(org.mozilla.jss.asn1.INTEGER serialnumber) {
		this.serialNumber = serialnumber;
	}

	private  org.mozilla.jss.asn1.OBJECT_IDENTIFIER algorithm;

	public org.mozilla.jss.asn1.OBJECT_IDENTIFIER getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(org.mozilla.jss.asn1.OBJECT_IDENTIFIER algorithm) {
		this.algorithm = algorithm;
	}


	public org.mozilla.jss.asn1.INTEGER getVersion() {
		return version;
	}

	public void setVersion(org.mozilla.jss.asn1.INTEGER version) {
		this.version = version;
	}


	private org.mozilla.jss.asn1.SEQUENCE extensions;

	public org.mozilla.jss.asn1.SEQUENCE getExtensions() {
		return extensions;
	}

	public boolean hasExtension(org.mozilla.jss.asn1.OBJECT_IDENTIFIER extension) {
		return ( findExtension(extension) != null );
	}

	/**
	 * Scans in order and returns the first Extension whose id equals oid, or null, which is what
	 * hasExtension tests; each element is cast to Extension.
	 */
	public org.mozilla.jss.pkix.cert.Extension findExtension(org.mozilla.jss.asn1.OBJECT_IDENTIFIER oid) {

		for (int i=0; i < extensions.size(); i++) {
			org.mozilla.jss.pkix.cert.Extension ext = (org.mozilla.jss.pkix.cert.Extension) extensions.elementAt(i);
			if (oid.equals(ext.getExtnId()))
				return ext;
		}

		return null;
	}


	/**
	 * Null is refused with NullPointerException, so the list methods and encode can use the field
	 * without checks.
	 */
	public void setExtensions(org.mozilla.jss.asn1.SEQUENCE extensions) {
		checkNotNull(extensions);
		this.extensions = extensions;
	}


	public void addExtension(org.mozilla.jss.pkix.cert.Extension extension) {
		extensions.addElement(extension);
	}


	public EncodableSequence( AlgorithmIdentifier subject  ) {
		setSubject(subject);
		this.extensionFlag = new org.mozilla.jss.asn1.BOOLEAN( false );
		this.extensions = new org.mozilla.jss.asn1.SEQUENCE();
	}


	private void checkNotNull( Object o ) {
		if (o == null){
			throw new NullPointerException();
		}
	}


	@Override
	public org.mozilla.jss.asn1.Tag getTag() {
		return sequenceTag;
	}


	@Override
	public void encode(java.io.OutputStream ostream) throws java.io.IOException {
		encode(sequenceTag, ostream);
	}


	@Override
	public void encode(org.mozilla.jss.asn1.Tag tag, java.io.OutputStream ostream)
		throws java.io.IOException {

		// Example: version 1, a subject, no algorithm or serial, flag false and no extensions
		// gives SEQUENCE { INTEGER 1, subject }; the version is written even when it holds its
		// default.
		org.mozilla.jss.asn1.SEQUENCE encodeAll = new org.mozilla.jss.asn1.SEQUENCE();
		encodeAll.addElement(version);
		encodeAll.addElement(subject);
		if (algorithm != null)
			encodeAll.addElement(algorithm);

		if (serialNumber != null)
			encodeAll.addElement(serialNumber);

		// A false flag is left out, so decoding brings it back through the decoder's default of
		// false.
		if ( extensionFlag.toBoolean())
			encodeAll.addElement(new org.mozilla.jss.asn1.BOOLEAN(true));

		// extensions are written with context tag 0
		if ( extensions.size() > 0)
			encodeAll.addElement(new org.mozilla.jss.asn1.Tag(0), extensions);

		encodeAll.encode(tag, ostream);
	}


	static final org.mozilla.jss.asn1.Tag sequenceTag = org.mozilla.jss.asn1.SEQUENCE.TAG;
	static public SequenceDecoder getCodec() {
		return codec;
	}
	/**
	 * Declared below DEFAULT_VERSION so that field is already set when the SequenceDecoder
	 * constructor reads it during static initialization.
	 */
	private static final SequenceDecoder codec = new SequenceDecoder();

	static org.mozilla.jss.asn1.INTEGER getDefaultVersionValue() {
		return DEFAULT_VERSION;
	}

}
