/*
 * Builds an ASN.1 Packet with validity and registry-name extensions from names in a certificate
 * file, then signs it with the first key found through an NssProvider. main drives the flow:
 * builder methods produce the parts, buildTbsCertificate assembles them, loadCertificate supplies
 * the key, and signMessage hashes, signs, wraps and self-verifies. The certificate file provides
 * only names and a serial number. CertPasswordHandler's static attempt count is shared:
 * signMessage may raise it and main reads it at startup.
 */
package pl.com.galmelix.a.d.signer;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.ObjectIds;
import pl.com.galmelix.asn1.GeneralNameChoice;
import pl.com.galmelix.asn1.sequence.ContextBlock;
import pl.com.galmelix.asn1.sequence.Envelope;
import pl.com.galmelix.asn1.cert2.Bundle;
import pl.com.galmelix.asn1.sequence.EnvelopeValue;
import pl.com.galmelix.asn1.sequence.HeaderBlock;
import pl.com.galmelix.asn1.sequence.IdentifiedValue;
import pl.com.galmelix.asn1.sequence.Packet;
import pl.com.galmelix.asn1.cert2.TypePair;
import pl.com.galmelix.asn1.d.signed.ValueRecord;
import pl.com.galmelix.a.d.asn1.SignedMessage;
import pl.com.galmelix.asn1.d.signed.TimeRange;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.nss.NssProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.NodeBase;

public class Signer {

	/**
	 * Adds 70 years to both Dates in place before taking their milliseconds, so the caller's
	 * objects change. In main the same Dates then go to buildTbsCertificate, whose validity period
	 * therefore carries the shifted values.
	 */
	private ValueRecord buildValidity(Date notBeforeDate, Date notAfterDate, 
									 int notAfterNotValidAfter, int notAfterNotValidBefore) {
		notBeforeDate.setYear(notBeforeDate.getYear()+70);
		notAfterDate.setYear(notAfterDate.getYear()+70);
		
		TimeRange notBefore = new TimeRange(
				new INTEGER(notBeforeDate.getTime()), 
				new INTEGER(0L), 
				null);
		TimeRange notAfter = new TimeRange(
				new INTEGER(notAfterDate.getTime()), 
				new INTEGER(0L), 
				null);
		// Seconds become milliseconds in int arithmetic, so inputs above 2147483 overflow before
		// reaching INTEGER. notAfterNotValidBefore feeds notAfterValidAfter and the other argument
		// feeds notAfterValidBefore; with main's 200 and 100, notAfterValidBefore carries 200000
		// and notAfterValidAfter carries 100000.
		TimeRange notAfterValidAfter = new TimeRange(
				new INTEGER(0L), 
				new INTEGER(notAfterNotValidBefore*1000), 
				null);
		TimeRange notAfterValidBefore = new TimeRange(
				new INTEGER(0L), 
				new INTEGER(notAfterNotValidAfter*1000), 
				null);
		// Ranges are placed in the order notBefore, notAfterValidBefore, notAfterValidAfter,
		// notAfter.
		ValueRecord validity = new ValueRecord(
				notBefore,
				notAfterValidBefore,
				notAfterValidAfter,
				notAfter,
				null);
		return validity;
	}
	
	private SignedMessage buildNameEnvelope(String content, 
			int validBefore, int validAfter) {
		// content is parsed as a dotted object identifier string.
		OBJECT_IDENTIFIER p = new OBJECT_IDENTIFIER(content);
		
		TimeRange notBefore = new TimeRange(
				new INTEGER(0L), 
				new INTEGER(validAfter*1000), 
				null);
		TimeRange notAfter = new TimeRange(
				new INTEGER(0L), 
				new INTEGER(validBefore*1000), 
				null);
		
		SEQUENCE message = new SEQUENCE();
		message.addElement(p);
		// The validBefore range goes into SignedMessage's not-before slot and the validAfter range
		// into its not-after slot. With main's 500 and 100 and Flags.getValues() null, tag 0
		// carries 500000 and tag 1 carries 100000.
		SignedMessage registryName = new SignedMessage(
				message, notAfter, notBefore);
		return registryName;
	}
	
	private Packet buildTbsCertificate(
			ContextBlock signee,
			EnvelopeValue issuer,
			AlgorithmIdentifier algorithm,
			Date notBefore,
			Date notAfter,
			SEQUENCE extensions)
	{
		INTEGER version = new INTEGER(1L);
		GeneralizedTime notBeforeTime = new GeneralizedTime(notBefore);
		GeneralizedTime notAfterTime = new GeneralizedTime(notAfter);
		TypePair validatyPeriod = new TypePair(notBeforeTime, notAfterTime);
		// The serial number is the current time in milliseconds, so two packets built within the
		// same millisecond share it.
		long t = (new Date()).getTime();
		INTEGER serialNumber = new INTEGER(t);
		
		return new Packet(
				version,
				signee,
				issuer,
				algorithm,
				serialNumber,
				validatyPeriod,
				extensions,
				null,
				null);
	}
	/**
	 * Certificate loading.
	 * @return KeyCertInfo
	 */
	public KeyCertInfo loadCertificate() {
		List<URI> lst = null;
		NssProvider env = new NssProvider();
		try {
			lst = new ArrayList<URI>();
			// Setup and open failures are only printed; the provider's key list is then read
			// anyway and its first entry returned, so an empty list makes get(0) throw
			// IndexOutOfBoundsException.
			lst.add(new URI(strings[1]));
			env.setSearchUris(lst);
			env.open();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return env.getKeyCertList().get(0);	
			    
	}
	
	/**
	 * Signs the encoded packet with the given key.
	 * @return encoded signed envelope
	 */
	public byte[] signMessage(KeyCertInfo certInfo, Packet packet) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PublicProvider pp = new PublicProvider();
		
		// Registering the signing certificate makes the handler give the first password to this
		// key and the second to any other key the provider asks about.
		CertPasswordHandler pwh = new CertPasswordHandler(strings[4].toCharArray(), strings[8].toCharArray());
		pwh.setSigningCert(certInfo);
        PasswordContainer pc=new PasswordContainer(pwh);
	
		packet.encode(baos);
		// The signed input is a DER DigestInfo: the SHA-512 hash of the packet encoding, paired
		// with the SHA-512 algorithm identifier with NULL parameters.
		byte[] tempHash = pp.hashMessage(baos.toByteArray(), SupportedDigestAlgorithm.SHA512);
		ByteArrayOutputStream digestStream = new ByteArrayOutputStream();
		OCTET_STRING digest = new OCTET_STRING(tempHash);
        // Read before signing; the incremented value is written back only when NodeBase reports
        // unlocked, after the envelope is encoded.
        int attemptCount = CertPasswordHandler.getAttemptCount();
        AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA512.getOid(), new NULL());
		org.mozilla.jss.pkcs7.DigestInfo digestInfo = new org.mozilla.jss.pkcs7.DigestInfo(digestAlgorithm, digest);
		digestInfo.encode(digestStream);
		byte[] sign = certInfo.getPrivateProvider().signData(digestStream.toByteArray(),SupportedDigestAlgorithm.SHA512, certInfo, pc);
		Envelope envelope = new Envelope(packet, packet.getCertificate(), sign);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();	
		envelope.encode(outStream);
		// Verification checks the packet bytes with SHA-512 with RSA against the decoded
		// certificate. A failed check prints nothing and does not stop the encoded envelope from
		// being returned.
		if (pp.verifySignature(baos.toByteArray(), envelope.getContent(), SupportedSignatureAlgorithm.SHA2_512withRSA, certInfo.getCertDecoded(), null))
        {
            System.out.println(strings[0]);
        }
        
        byte[] signed = outStream.toByteArray();
        if (NodeBase.isUnlocked()) {
            attemptCount++; 
            CertPasswordHandler.setAttemptCount(attemptCount);
        }
        
        return signed;
	}
	
	
	public static void main(String[] args) throws Exception {
		System.out.println(System.currentTimeMillis());
		Signer signer = new Signer();
        // Captured before signing, so the final check sees the flag as it was at startup, not
        // after signMessage changes the count.
        int retryFlag = CertPasswordHandler.getRetryFlag();
		byte[] signingCertEnc = DataReader.readFromFile(strings[6]);
		KeyCertInfo signingKeyInfo = new KeyCertInfo();
		signingKeyInfo.setCert(signingCertEnc);
		
		// Preparing packet
		
		// Holder built from the certificate's subject name
		org.mozilla.jss.pkix.cert.Certificate signingCert = signingKeyInfo.getCertDecoded();
		// Both holder and issuer use the certificate's issuer name under choice 4; the holder also
		// takes the certificate's serial number.
		GeneralNameChoice holderName = new GeneralNameChoice(4, signingCert.getInfo().getIssuer());
		SEQUENCE holderNames = new SEQUENCE();
		holderNames.addElement(holderName);
		ContextBlock signee = new ContextBlock(new HeaderBlock(
				holderNames, signingCert.getInfo().getSerialNumber(), null), null, null);
		
		GeneralNameChoice issuerName = new GeneralNameChoice(4, signingKeyInfo.getCertDecoded().getInfo().getIssuer());
		SEQUENCE issuerNames = new SEQUENCE();
		issuerNames.addElement(issuerName);
		EnvelopeValue issuer = new EnvelopeValue(
				new Bundle(issuerNames, null, null));
		AlgorithmIdentifier algorithm = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings[2]));
		Date notBefore = new Date();
		// One day later: 24 × 60 × 60 × 1000 = 86400000 milliseconds.
		Date notAfter = new Date(notBefore.getTime() + 24L * 60 * 60 * 1000);
		
		SET validity = new SET();

		validity.addElement(signer.buildValidity(notBefore, notAfter, 200, 100));
	    IdentifiedValue gosUr = new IdentifiedValue(
	    		new OBJECT_IDENTIFIER(ObjectIds.VALIDITY),
	    		validity);
		
		SET registryName = new SET();
		registryName.addElement(signer.buildNameEnvelope(strings[5], 500, 100));
		IdentifiedValue registryUrn = new IdentifiedValue(
				new OBJECT_IDENTIFIER(strings[7]),
				registryName);
		SEQUENCE extensions = new SEQUENCE();
		extensions.addElement(gosUr);
		extensions.addElement(registryUrn);
		
		Packet envp = signer.buildTbsCertificate(
				signee,
				issuer,
				algorithm,
				notBefore, 
				notAfter, 
				extensions);
		
		// Signing packet
		signer.signMessage(signer.loadCertificate(), envp);
		// Reached only if signing did not throw; the bytes returned by signMessage are not kept.
		System.out.println(strings[3]);
		// Returns here whenever attemptCount was nonzero at startup.
		if (retryFlag == 0) {
			return;
		}
		NodeBase.setLocked(NodeBase.isLocked());
	}
    private static final String[] strings;
	static {
	    // Fills the nine-entry table used by main, loadCertificate and signMessage. It walks the
	    // two blobs the same way as SignedMessage: segments are numbered across both blobs in
	    // order, and each character is XORed with the blob key combined with table[m % 7].
	    String[] decoded = new String[9];
		int index = 0;
		// Each blob holds length-prefixed segments; the first segment's length and the key are given per blob.
		String[] blobs = { "", "" };
		int[] firstLengths = { 18, 22 };
		int[] keys = { 57, 88 };
		int[] table = { 23, 101, 69, 33, 105, 126, 28 };

		for (int part = 0; part < blobs.length; part++) {
			String blob = blobs[part];
			int length = firstLengths[part];
			int pos = 0;
			while (true) {
				char[] chars = blob.substring(pos, pos + length).toCharArray();
				int m = 0;
				do {
					chars[m] = (char) (chars[m] ^ (keys[part] ^ table[m % 7]));
				} while (++m < chars.length);
				decoded[index++] = new String(chars).intern();
				pos += length;
				if (pos >= blob.length()) break;
				length = blob.charAt(pos++);
			}
		}
		strings = decoded;
	}
	
}
