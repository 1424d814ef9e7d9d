/*
 * Holds the descriptive data for one certificate next to the KeyCertInfo object it wraps. Almost
 * all members are plain accessors. The constructor tags the object as CERTIFICATE_TYPE. toString
 * joins the type, friendly name, issuer and description with four fixed text pieces. Those pieces
 * come from a table that the static block builds once, in two passes.
 */
package pl.com.galmelix.crypto.provider.toolkit;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

public class CertificateItem extends TokenObject {
	private java.lang.String	issuer = null;
	private java.lang.String	algorithm = null;
	private java.util.Date		notBefore;  
	private java.util.Date		notAfter;
	private java.lang.String	policy;
	private java.lang.String	keyUsage;
	private java.lang.String	signatureAlgorithm;
	
	private java.lang.String	subject = null;
	/* obiekt zawiera wlasciwy certyfikat */
	private KeyCertInfo	keyCertInfo;
	private java.lang.String	friendlyName;
	/**
	 * Stays 0 until setKeySize is called.
	 */
	private int		keySize = 0;
	/* adres listy CRL */
	private String crlUrl = "";
	/* samopodpisany ? */
	private boolean selfSigned = false;
	/**
	 * Both flags stay false unless their setters are called; nothing in this class derives them
	 * from the other fields.
	 */
	private boolean certificateAuthority = false;

    /**
     * Assigned only after the second pass finishes, so it holds the output of both passes in one
     * array.
     */
    private static final String[] stringTable2;

    static{
        /* odszyfrowanie tablicy napisow: dwie czesci, kazda z wlasnym kluczem */
        String[] stringTable = new String[4];
        // Both passes write into the same array and use the same index, so the second pass's
        // entries follow the first pass's entries. The first pass uses mask 59 and the second uses
        // mask 53, and each starts with a nine-character chunk.
        int index = 0;
        java.lang.String keyString = "";
        int len = keyString.length();
        int chunkLength = 9;
        int counter = -1;
        int mask = 59;
        boolean secondPart = false;

        while (true) {
            counter++;
            char[] chars = keyString.substring(counter, counter + chunkLength).toCharArray();

            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 39;
                        break;
                    case 1:
                        key = 124;
                        break;
                    case 2:
                        key = 21;
                        break;
                    case 3:
                        key = 116;
                        break;
                    case 4:
                        key = 27;
                        break;
                    case 5:
                        key = 63;
                        break;
                    default:
                        key = 29;
                        break;
                }
                // Each character is XORed with the pass mask combined with a key that repeats
                // every seven positions; for position 9, 9 % 7 = 2 selects key 21.
                chars[pos] = (char) (chars[pos] ^ (mask ^ key));
                pos++;
            } while (pos < chars.length);

            stringTable[index++] = new String(chars).intern();
            if ((counter += chunkLength) < len) {
                // The character after a chunk gives the next chunk's length; counter++ at the top
                // of the loop then steps past it.
                chunkLength = keyString.charAt(counter);
                continue;
            }
            // On the first pass secondPart is false, so the key string, length, chunk size,
            // counter and mask are reset and the loop goes on. After the second pass the table is
            // published and the loop exits.
            if (secondPart) {
                stringTable2 = stringTable;
                break;
            }
            keyString = "";
            len = keyString.length();
            chunkLength = 9;
            counter = -1;
            mask = 53;
            secondPart = true;
        }
    }

    public CertificateItem() {
		super();
		// objectType is a package-private field of TokenObject; setting it here makes
		// getObjectType report a certificate.
		objectType = ObjectType.CERTIFICATE_TYPE;
	}

	public java.lang.String getIssuer() {
		return issuer;
	}

	public void setIssuer( java.lang.String issuer) {
		this.issuer = issuer;
	}

	public java.lang.String getSubject() {
		return subject;
	}

	public void setSubject( java.lang.String subject) {
		this.subject = subject;
	}
	
	public KeyCertInfo getKeyCertInfo() {
		return keyCertInfo;
	}

	public void setKeyCertInfo( KeyCertInfo keyCertInfo ) {
		this.keyCertInfo = keyCertInfo;
	}

	public java.lang.String getFriendlyName() {
		return friendlyName;
	}

	public void setFriendlyName( java.lang.String friendlyName ) {
		this.friendlyName = friendlyName;
	}

	/**
	 * Appends the type, table entry 1, the friendly name, entries 3 and 2, the issuer, and entry 0
	 * followed by the description, in that order. A null friendly name or issuer is appended as
	 * the text null. The description comes from getDescription, which trims it only while
	 * TokenObject's static table is null.
	 */
	@Override
	public java.lang.String toString() {
		StringBuilder bld = new StringBuilder();
		bld.append( getObjectType().toString() );
        String[] strings = stringTable2;
        bld.append(strings[1] );
		bld.append( this.getFriendlyName());
		bld.append(strings[3]);
		bld.append(strings[2]);
		bld.append(getIssuer());
		bld.append(strings[0] + getDescription());
		return bld.toString();
	}

	public java.lang.String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm( java.lang.String algorithm) {
		this.algorithm = algorithm;
	}
	
	
	public java.util.Date getNotBefore() {
		return notBefore;
	}

	public void setNotBefore( java.util.Date notBefore ) {
		this.notBefore = notBefore;
	}

	public java.util.Date getNotAfter() {
		return notAfter;
	}

	public void setNotAfter( java.util.Date notAfter ) {
		this.notAfter = notAfter;
	}

	public java.lang.String getPolicy() {
		return policy;
	}

	public void setPolicy( java.lang.String policy ) {
		this.policy = policy;
	}

	public java.lang.String getKeyUsage() {
		return keyUsage;
	}

	public void setKeyUsage( java.lang.String keyUsage ) {
		this.keyUsage = keyUsage;
	}

	public java.lang.String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm( java.lang.String signatureAlgorithm ) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public int getKeySize() {
		return keySize;
	}

	public void setKeySize( int keySize ) {
		this.keySize = keySize;
	}

	public String getCrlUrl() {
		return crlUrl;
	}

	public void setCrlUrl( String crlUrl ) {
		this.crlUrl = crlUrl;
	}

	public boolean isSelfSigned() {
		return selfSigned;
	}

	public boolean isCertificateAuthority() {
		return certificateAuthority;
	}

	public void setSelfSigned( boolean selfSigned ) {
		this.selfSigned = selfSigned;
	}

	public void setCertificateAuthority( boolean certificateAuthority ) {
		this.certificateAuthority = certificateAuthority;
	}

}
