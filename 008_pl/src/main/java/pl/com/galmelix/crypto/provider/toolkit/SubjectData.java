package pl.com.galmelix.crypto.provider.toolkit;

/**
 * The subject of a new certificate request made on a token (HardwareAdapter.createCertificateRequest):
 * its name parts, and either a new key pair (its length and usage) or a key already on the token.
 */
public class SubjectData {

	/**
	 * The name parts start as null, and this class neither requires nor checks any of them.
	 */
	private String countryName;
	private String stateOrProvinceName;
	private String localityName;
	private String organizationName;
	private String organizationalUnitName;
	/**
	 * A second unit name, held as its own field rather than in a list with the first.
	 */
	private String secondOrganizationalUnitName;
	private String commonName;
	private String organizationalIdentifier;
	private String emailAddress;
	/**
	 * False unless set. keyLength and keyUsage below give the length and usage of a new pair.
	 */
	private boolean generateKeyPair;
	/**
	 * 2048 unless set; setKeyLength stores whatever value it is given.
	 */
	private int keyLength = 2048;
	/**
	 * BOTH unless set; setKeyUsage replaces it with whatever it gets, null included.
	 */
	private KeyUsage keyUsage = KeyUsage.BOTH;
	private PrivateKeyItem keyPairRequest;

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getStateOrProvinceName() {
		return stateOrProvinceName;
	}

	public void setStateOrProvinceName(String stateOrProvinceName) {
		this.stateOrProvinceName = stateOrProvinceName;
	}

	public String getLocalityName() {
		return localityName;
	}

	public void setLocalityName(String localityName) {
		this.localityName = localityName;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public String getOrganizationalUnitName() {
		return organizationalUnitName;
	}

	public void setOrganizationalUnitName(String organizationalUnitName) {
		this.organizationalUnitName = organizationalUnitName;
	}

	public String getSecondOrganizationalUnitName() {
		return secondOrganizationalUnitName;
	}

	public void setSecondOrganizationalUnitName(String secondOrganizationalUnitName) {
		this.secondOrganizationalUnitName = secondOrganizationalUnitName;
	}

	public String getCommonName() {
		return commonName;
	}

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	public String getOrganizationalIdentifier() {
		return organizationalIdentifier;
	}

	public void setOrganizationalIdentifier(String organizationalIdentifier) {
		this.organizationalIdentifier = organizationalIdentifier;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public boolean isGenerateKeyPair() {
		return generateKeyPair;
	}

	public void setGenerateKeyPair(boolean generateKeyPair) {
		this.generateKeyPair = generateKeyPair;
	}

	public int getKeyLength() {
		return keyLength;
	}

	public void setKeyLength(int keyLength) {
		this.keyLength = keyLength;
	}

	public KeyUsage getKeyUsage() {
		return keyUsage;
	}

	public void setKeyUsage(KeyUsage keyUsage) {
		this.keyUsage = keyUsage;
	}

	public PrivateKeyItem getKeyPairRequest() {
		return keyPairRequest;
	}

	public void setKeyPairRequest(PrivateKeyItem keyPairRequest) {
		this.keyPairRequest = keyPairRequest;
	}
}
