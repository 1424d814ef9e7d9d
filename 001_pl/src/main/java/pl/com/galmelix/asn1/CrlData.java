package pl.com.galmelix.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.transport.DataReader;

public class CrlData extends X509CRL implements ASN1Value {

	X509CRL crl;
	private static CertificateFactory factory;
	private String issuer;
	
	private static final Tag tag = SEQUENCE.TAG; //any sequence tag 

	private static final String[] STRINGS;

	static {
		String[] decoded = new String[5];
		int count = unpack("", '\u0011', 108, decoded, 0);
		unpack("", '\u0004', 93, decoded, count);
		STRINGS = decoded;
	}

	// the packed text holds length-prefixed chunks, the first length is given
	private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			out[count++] = decode(packed.substring(pos, pos + length), key);
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	// each chunk is XOR-masked with the key and a position-dependent value
	private static String decode(String encoded, int key) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	private static int mask(int index) {
		switch (index % 7) {
		case 0:
			return 91;
		case 1:
			return 86;
		case 2:
			return 88;
		case 3:
			return 38;
		case 4:
			return 52;
		case 5:
			return 85;
		default:
			return 12;
		}
	}

	public CrlData(){}

	public static CrlData parse(byte[] data) throws CRLException, CertificateException, InvalidBERException{
		if(factory == null){
			factory = CertificateFactory.getInstance(STRINGS[3]);
		}
		CrlData retval = new CrlData();

		retval.crl = (X509CRL) factory.generateCRL(new ByteArrayInputStream(data));
		byte crlIssuerSignData[] = retval.crl.getExtensionValue(STRINGS[2]);
		if (null != crlIssuerSignData) {
			OCTET_STRING securityInfo = (OCTET_STRING) ASN1Utils.decode(OCTET_STRING.getTemplate(),
					crlIssuerSignData);
			INTEGER issuerReference = (INTEGER) ASN1Utils.decode(INTEGER
					.getTemplate(), securityInfo.toByteArray());
			retval.issuer = issuerReference.toString();
			retval.issuer = retval.issuer.toString();
		}
		return retval;
	}
	
	public String computeIssuer() throws InvalidBERException{
		byte[] issuerX500Data = crl.getIssuerX500Principal().getEncoded();
		Name issuer = (Name) ASN1Util.decode(Name.getTemplate(), issuerX500Data);
		return issuer.getRFC1485();
	}
	
	
	@Override
	public byte[] getEncoded() throws CRLException {
		return this.crl.getEncoded();
	}


	@Override
	public void verify(PublicKey key) throws CRLException,
			NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {

		this.crl.verify(key);

	}


	@Override
	public void verify(PublicKey key, String sigProvider) throws CRLException,
			NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {

		this.crl.verify(key, sigProvider);

	}


	@Override
	public int getVersion() {
		return this.crl.getVersion();
	}


	@Override
	public Principal getIssuerDN() {
		return this.crl.getIssuerDN();
	}


	@Override
	public Date getThisUpdate() {
		return this.crl.getThisUpdate();
	}


	@Override
	public Date getNextUpdate() {
		return this.crl.getNextUpdate();
	}


	@Override
	public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
		return this.crl.getRevokedCertificate(serialNumber);
	}


	@Override
	public Set getRevokedCertificates() {
		return this.crl.getRevokedCertificates();
	}


	@Override
	public byte[] getTBSCertList() throws CRLException {
		return this.crl.getTBSCertList();
	}


	@Override
	public byte[] getSignature() {
		return this.crl.getSignature();
	}


	@Override
	public String getSigAlgName() {
		return this.crl.getSigAlgName();
	}


	@Override
	public String getSigAlgOID() {
		return this.crl.getSigAlgOID();
	}


	@Override
	public byte[] getSigAlgParams() {
		return this.crl.getSigAlgParams();
	}


	@Override
	public String toString() {
		return this.crl.toString();
	}


	@Override
	public boolean isRevoked(Certificate cert) {
		return this.crl.isRevoked(cert);
	}


	@Override
	public boolean hasUnsupportedCriticalExtension() {
		return this.crl.hasUnsupportedCriticalExtension();
	}


	@Override
	public Set getCriticalExtensionOIDs() {
		return this.crl.getCriticalExtensionOIDs();
	}


	@Override
	public Set getNonCriticalExtensionOIDs() {
		return this.crl.getNonCriticalExtensionOIDs();
	}


	@Override
	public byte[] getExtensionValue(String oid) {
		return this.crl.getExtensionValue(oid);
	}

	public String getIssuer() {
		return this.issuer;
	}

	@Override
	public Tag getTag() {

		return tag;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {

		encode(tag, ostream);
	}

	@Override
	public void encode(Tag tag, OutputStream ostream)
			throws IOException {

		if (tag.equals(this.tag)) {
			try {
				ostream.write(getEncoded());
			} catch (CRLException e) {
				throw new IOException(e.getMessage());
			}
		} else {
			throw new IOException(STRINGS[1]);
		}		
	}
	
	
	public static void main(String[] args) throws Exception {
		String pathname = STRINGS[0];
		byte crlData[] = DataReader.readFromFile(pathname);
		CrlData dupa = new CrlData();
		dupa = CrlData.parse(crlData);
		System.out.println(STRINGS[4]);
	}
}
