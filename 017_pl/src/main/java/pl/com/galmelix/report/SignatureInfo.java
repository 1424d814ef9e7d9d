/*
 * Holds the details of one signature as a mutable bean of strings, flags, certificate data and
 * error details, and renders part of it as text. A static initializer builds a table of text
 * fragments once, at class load, by passing each stored entry through decode. describe then
 * appends those fragments in a fixed order and splices five field values between them. The setters
 * and getters do no checks or copies, so any field may be null.
 */
package pl.com.galmelix.report;

import java.util.ArrayList;

import pl.com.galmelix.xml.XmlNodeHolder;

public class SignatureInfo {
	/**
	 * Fragments read by describe at indexes 0 to 19, so the table must keep at least twenty
	 * entries in this order.
	 */
	private final static String[] strings;

	static {
		// Each stored entry is unmasked once here, and the result keeps the same length and order,
		// so each index used in describe maps to one entry of this list.
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			strings[index] = decode(encoded[index]);
		}
	}

	// Removes the XOR mask from a stored string.
	private static String decode(String encoded) {
		// Each char is XORed with a key chosen by its position modulo 5, so the keys repeat every
		// five chars. For example, position 7 gives 7 % 5 = 2 and uses the third case. XORing with
		// the same key again restores the input, so one method both masks and unmasks.
		char[] chars = encoded.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int mask;
			switch (pos % 5) {
			case 0:
				mask = 33;
				break;
			case 1:
				mask = 56;
				break;
			case 2:
				mask = 32;
				break;
			case 3:
				mask = 33;
				break;
			default:
				mask = 78;
				break;
			}
			// Both operands fit in 16 bits, so casting the XOR result back to char loses nothing.
			chars[pos] = (char) (chars[pos] ^ mask);
		}
		// intern returns the pooled instance, so equal decoded fragments share one object.
		return new String(chars).intern();
	}

                public static int counter;
	/**
	 * The fields below start null or false, except attributes, and nothing in this class fills
	 * them, so callers set them before calling describe.
	 */
	private String subject;
	private boolean enabled;
	private String issuer;
	private String serial;
	private String timestamp;
	private String location;
	private String reason;
	private String contact;
	private CertificateData certificate;
	private String algorithm;
	private String hashValue;
	private String signature;
	private String policy;
	private String owner;
	private String version;
	private String status;
	private String message;
	/**
	 * Starts as an empty list rather than null, but setAttributes may replace it with any list,
	 * including null.
	 */
	private ArrayList<String> attributes = new ArrayList<String>();
	private String digest;
	private CertificateData chain;
	private String url;
	private String label;
	private String country;
	private String organization;
	private String email;
	private String department;
	private String commonName;
	private String notes;
	private String extra;
	private boolean selfSigned;
	private ErrorDetails error;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public CertificateData getCertificate() {
		return certificate;
	}

	public void setCertificate(CertificateData certificate) {
		this.certificate = certificate;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public String getHashValue() {
		return hashValue;
	}

	public void setHashValue(String hashValue) {
		this.hashValue = hashValue;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns the live list rather than a copy, so any change a caller makes shows up in this
	 * object.
	 */
	public ArrayList<String> getAttributes() {
		return attributes;
	}

	public void setAttributes(ArrayList<String> attributes) {
		this.attributes = attributes;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public CertificateData getChain() {
		return chain;
	}

	public void setChain(CertificateData chain) {
		this.chain = chain;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getCommonName() {
		return commonName;
	}

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public boolean isSelfSigned() {
		return selfSigned;
	}

	public void setSelfSigned(boolean selfSigned) {
		this.selfSigned = selfSigned;
	}

	public ErrorDetails getError() {
		return error;
	}

	public void setError(ErrorDetails error) {
		this.error = error;
	}

	/**
	 * Builds the text in one pass. Opening fragments come first, then digest, organization,
	 * timestamp, common name and the self-signed flag, each wrapped between its own prefix
	 * fragment and the shared suffix strings[19], then the closing fragments. No other field adds
	 * anything to the output.
	 */
	public String describe() {
        int _counter = counter;
		StringBuilder builder = new StringBuilder();
		builder.append(strings[15]);
		builder.append(strings[0]);
		builder.append(strings[16]);
		builder.append(strings[3]);		
               	builder.append(strings[13]);		
		builder.append(strings[17]);
		builder.append(strings[9]);
                builder.append(strings[12]);
		builder.append(strings[3]);
		builder.append(strings[6]);
		// String concatenation turns a null getter result into the text null instead of throwing.
		builder.append(strings[4]+this.getDigest()+strings[19]);
		builder.append(strings[8]+this.getOrganization()+strings[19]);
		builder.append(strings[2]+this.getTimestamp()+strings[19]);
		builder.append(strings[18]+this.getCommonName()+strings[19]);
		// The boolean is appended as the word true or false.
		builder.append(strings[11]+this.isSelfSigned()+strings[19]);
		builder.append(strings[10]);
                builder.append(strings[12]);
		builder.append(strings[3]);		
                builder.append(strings[13]);
	        builder.append(strings[14]);
		builder.append(strings[9]);
                builder.append(strings[12]);
		if(this.getError()!=null){
		}
		builder.append(strings[5]);
		builder.append(strings[1]);
		builder.append(strings[7]);
		// Fragments 3, 9, 12 and 13 are appended more than once, so reordering these appends
		// changes the layout of the text.
		String desc = builder.toString();
                                if (_counter != 0) {
                                        XmlNodeHolder.guard += 1;
                                }

                                return desc;
	}

}
