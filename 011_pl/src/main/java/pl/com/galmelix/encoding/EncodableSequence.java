package pl.com.galmelix.encoding;

/**
 * Fields are written in a fixed order: version, subject, then optional algorithm, serial number,
 * flag and extensions. SequenceDecoder reads them back by that position.
 */
public class EncodableSequence implements org.mozilla.jss.asn1.j {

	/**
	 * One instance is shared by every new sequence and is also SequenceDecoder's default for the
	 * version slot.
	 */
	static final private org.mozilla.jss.asn1.ay DEFAULT_VERSION = new org.mozilla.jss.asn1.ay(1);

	private org.mozilla.jss.asn1.ay version = DEFAULT_VERSION;

	public static org.mozilla.jss.asn1.ay getDefaultVersion() {
		return DEFAULT_VERSION;
	}

	private SubjectName subject;

	public org.mozilla.jss.asn1.o getExtensionFlag() {
		return extensionFlag;
	}

	private org.mozilla.jss.asn1.o extensionFlag;

	public void setExtensionFlag(org.mozilla.jss.asn1.o f) {
		 extensionFlag =  f;
	}


	public  SubjectName getSubject() {
		return subject;
	}

	public void setSubject(SubjectName subject) {
			this.subject = subject;
	}


	private org.mozilla.jss.asn1.ay serialNumber;

	public org.mozilla.jss.asn1.ay getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(org.mozilla.jss.asn1.ay serialnumber) {
		this.serialNumber = serialnumber;
	}

	private  org.mozilla.jss.asn1.T algorithm;

	public org.mozilla.jss.asn1.T getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(org.mozilla.jss.asn1.T algorithm) {
		this.algorithm = algorithm;
	}


	public org.mozilla.jss.asn1.ay getVersion() {
		return version;
	}

	public void setVersion(org.mozilla.jss.asn1.ay version) {
		this.version = version;
	}


	private org.mozilla.jss.asn1.ad extensions;

	public org.mozilla.jss.asn1.ad getExtensions() {
		return extensions;
	}

	public boolean hasExtension(org.mozilla.jss.asn1.T extension) {
		return ( findExtension(extension) != null );
	}

	public org.mozilla.jss.d.a.f findExtension(org.mozilla.jss.asn1.T oid) {

		// Returns the first match in list order, or null if the list is empty or nothing matches.
		// Every element must cast to org.mozilla.jss.d.a.f, or this throws ClassCastException.
		for (int i=0; i < extensions.a_4(); i++) {
			org.mozilla.jss.d.a.f ext = (org.mozilla.jss.d.a.f) extensions.a(i);
			if (oid.equals(ext.a_4()))
				return ext;
		}

		return null;
	}


	public void setExtensions(org.mozilla.jss.asn1.ad extensions) {
		// Null is rejected because findExtension, addExtension and encoding use the list without a
		// null check.
		checkNotNull(extensions);
		this.extensions = extensions;
	}


	public void addExtension(org.mozilla.jss.d.a.f extension) {
		// Appends without checking for duplicates; findExtension then returns only the first.
		extensions.a(extension);
	}


	public EncodableSequence( SubjectName subject  ) {
		setSubject(subject);
		// The flag starts false and the list empty, so a fresh sequence encodes only version and
		// subject.
		this.extensionFlag = new org.mozilla.jss.asn1.o( false );
		this.extensions = new org.mozilla.jss.asn1.ad();
	}


	private void checkNotNull( Object o ) {
		if (o == null){
			throw new NullPointerException();
		}
	}


	@Override
	public org.mozilla.jss.asn1.ai a_3() {
		return sequenceTag;
	}


	@Override
	public void a(java.io.OutputStream ostream) throws java.io.IOException {
		a(sequenceTag, ostream);
	}


	@Override
	public void a(org.mozilla.jss.asn1.ai tag, java.io.OutputStream ostream)
		throws java.io.IOException {

		// This order must match the slots SequenceDecoder reads: 0 version, 1 subject, 2
		// algorithm, 3 serial number, 4 flag, 5 extensions.
		org.mozilla.jss.asn1.ad encodeAll = new org.mozilla.jss.asn1.ad();
		encodeAll.a(version);
		encodeAll.a(subject);
		// Null optional fields are left out of the output.
		if (algorithm != null)
			encodeAll.a(algorithm);

		if (serialNumber != null)
			encodeAll.a(serialNumber);

		// The flag is written only when true; SequenceDecoder registers false for this slot when
		// it is absent.
		if ( extensionFlag.a_4())
			encodeAll.a(new org.mozilla.jss.asn1.o(true));

		// extensions are written with context tag 0
		if ( extensions.a_4() > 0)
			encodeAll.a(new org.mozilla.jss.asn1.ai(0), extensions);

		// Written under the caller's tag; a(OutputStream) passes sequenceTag.
		encodeAll.a(tag, ostream);
	}


	static final org.mozilla.jss.asn1.ai sequenceTag = org.mozilla.jss.asn1.ad.e;
	static public SequenceDecoder getCodec() {
		return codec;
	}
	private static final SequenceDecoder codec = new SequenceDecoder();

	/**
	 * Package-level access for SequenceDecoder; returns the same shared instance as
	 * getDefaultVersion.
	 */
	static org.mozilla.jss.asn1.ay getDefaultVersionValue() {
		return DEFAULT_VERSION;
	}

}
