/*
 * Carries the subject, serial number, issuer and key details of one signing identity, plus one
 * static key array that every instance shares and that other classes read as a gate.
 */
package pl.com.galmelix.signature;

public class SignatureContext {

	private String subject;
	private String serialNumber;

	private String issuer;

	private ServiceDetails keyInfo;

	private static int[] keys;

	static {
		// After class load the array is non-null with four elements, unless setKeys later replaces
		// it, possibly with null.
		if (getKeys() == null) {
			setKeys(new int[4]);
		}
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public static void setKeys(int[] keys) {
		SignatureContext.keys = keys;
	}

	public static int[] getKeys() {
		return keys;
	}

	public ServiceDetails getKeyInfo() {
		return keyInfo;
	}

	public void setKeyInfo(ServiceDetails keyInfo) {
		this.keyInfo = keyInfo;
	}
}
