/*
 * Builds a certificate body from a CA certificate file, signs it with the first key of a keystore
 * and returns the encoded signed envelope. A string table decoded when the class loads supplies
 * the file path, keystore URI, object identifiers, printed messages and the two passwords. main
 * assembles the issuer-serial, subject name, algorithm identifier and two extensions through the
 * private build methods, then calls signCertificate with loadFirstKeyCert's result.
 * signCertificate encodes the body, hashes it with SHA-512, wraps the hash in a DigestInfo, signs
 * that through a CertPasswordHandler and checks the signature as SHA-512 with RSA. It may also
 * change the static state of CertPasswordHandler, which changes getModeCode for every later
 * caller.
 */
package pl.com.galmelix.cert.signing;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.ObjectIds;
import pl.com.galmelix.asn1.ChoiceValue;
import pl.com.galmelix.asn1.sequence.EnvelopeValue;
import pl.com.galmelix.asn1.cert2.TypePair;
import pl.com.galmelix.asn1.sequence.IdentifiedValue;
import pl.com.galmelix.asn1.sequence.Envelope;
import pl.com.galmelix.asn1.sequence.Packet;
import pl.com.galmelix.asn1.sequence.ContextBlock;
import pl.com.galmelix.asn1.sequence.HeaderBlock;
import pl.com.galmelix.asn1.cert2.Bundle;
import pl.com.galmelix.asn1.d.signed.ValueRecord;
import pl.com.galmelix.a.d.asn1.SignedMessage;
import pl.com.galmelix.asn1.d.signed.TimeRange;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.keystore.KeyStoreProvider2;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.elements2.Resources;

public class CertSigner {

	private static final String[] decodedStrings;
	
	static {
		String[] strings = new String[9];
		int count = 0;
		// two XOR-encoded sources; every segment after the first is preceded by its length
		String packed = "";
		// Segments are packed end to end: the first has a fixed length and the char after each
		// segment gives the next one's length. With length 10, position goes from -1 to 0, chars 0
		// to 9 are decoded, position becomes 10, and the char at 10 is the next length, whose
		// segment starts at 11.
		int packedLength = "".length();
		int segmentLength = 10;
		int position = -1;
		int seed = 86;
		boolean lastSource = false;
		while (true) {
			position++;
			strings[count++] = decode(packed.substring(position, position + segmentLength), seed);
			position += segmentLength;
			if (position < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			if (lastSource) {
				break;
			}
			// Once the first source is used up the loop restarts on the second, with first length
			// 21 and seed 115; the flag ends the loop when that source is used up too.
			packed = "";
			packedLength = "".length();
			segmentLength = 21;
			position = -1;
			seed = 115;
			lastSource = true;
		}
		
		decodedStrings = strings;
	}

	/**
	 * XORs each char with seed ^ key, the key cycling through seven values by index % 7; with seed
	 * 86, index 0 uses 86 ^ 1 = 87.
	 */
	private static String decode(String segment, int seed) {
		char[] chars = segment.toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
			case 0:
				key = 1;
				break;
			case 1:
				key = 84;
				break;
			case 2:
				key = 18;
				break;
			case 3:
				key = 57;
				break;
			case 4:
				key = 107;
				break;
			case 5:
				key = 86;
				break;
			default:
				key = 118;
				break;
			}
			chars[index] = (char) (chars[index] ^ (seed ^ key));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	private ValueRecord buildValidity(Date stTime, Date isTime, int istyp, int wypStr) {

		// Adds 70 to the year of both Date objects in place, so a caller that passes them on later
		// sees the shifted dates.
		stTime.setYear(stTime.getYear() + 70);
		isTime.setYear(isTime.getYear() + 70);

		TimeRange nb = new TimeRange(new INTEGER(stTime.getTime()), new INTEGER(0L), null);
		TimeRange na = new TimeRange(new INTEGER(isTime.getTime()), new INTEGER(0L), null);

		// Intervals are seconds turned into milliseconds by int multiplication, so 100 gives
		// 100000 and values above 2147483 overflow before reaching INTEGER.
		TimeRange v = new TimeRange(new INTEGER(0L), new INTEGER(wypStr * 1000), null);
		TimeRange i = new TimeRange(new INTEGER(0L), new INTEGER(istyp * 1000), null);

		// The ranges go in the order start, istyp interval, wypStr interval, end; main passes
		// istyp 200 and wypStr 100, giving 200000 and 100000.
		ValueRecord validity = new ValueRecord(nb, i, v, na, null);

		return validity;
	}

	private SignedMessage buildGeneralName(String direct, int firstInterval, int secondInterval) {
		OBJECT_IDENTIFIER ia5 = new OBJECT_IDENTIFIER(direct);
		TimeRange r1 = new TimeRange(new INTEGER(0L), new INTEGER(secondInterval * 1000), null);
		TimeRange r2 = new TimeRange(new INTEGER(0L), new INTEGER(firstInterval * 1000), null);
		SEQUENCE gName = new SEQUENCE();
		gName.addElement(ia5);
		// The first interval takes the earlier position: main passes 500 and 100, so r2 holds
		// 500000 and r1 holds 100000.
		return new SignedMessage(gName, r2, r1);
	}

	private Packet buildTbsCertificate(ContextBlock issuer, EnvelopeValue subject, AlgorithmIdentifier spi, Date st, Date it,
			SEQUENCE extensions) {
		INTEGER version = new INTEGER(1L);
		GeneralizedTime stan = new GeneralizedTime(st);
		GeneralizedTime ian = new GeneralizedTime(it);
		TypePair validity = new TypePair(stan, ian);
		// The serial number is the current time in milliseconds, so two bodies built in the same
		// millisecond share it.
		INTEGER serialNumber = new INTEGER(new Date().getTime());
		Packet tbsc = new Packet(version, issuer, subject, spi, serialNumber, validity, extensions,
				null, null);

		return tbsc;
	}

	public KeyCertInfo loadFirstKeyCert() {
		KeyStoreProvider2 provider2 = new KeyStoreProvider2();
		try {
			ArrayList<URI> uriList = new ArrayList<URI>();
			uriList.add(new URI(decodedStrings[2]));
			provider2.setCertUris(uriList);
			provider2.open();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Failures building the URI or opening the keystore are only printed, so the method still
		// goes on to take the first entry of the provider's list.
		return provider2.getKeyCertList().get(0);
	}

	public byte[] signCertificate(KeyCertInfo issuerInfo, Packet tbsCert) throws Exception {

		final int mode;
		// The mode is read once at the start, before this call may change the shared state at its
		// end.
		mode = CertPasswordHandler.getModeCode();

		// DER encoding of the TBS certificate
		ByteArrayOutputStream tbsForSign = new ByteArrayOutputStream();

		PublicProvider libProvider = new PublicProvider();

		// The primary password goes to the issuer key, since the handler's expected certificate is
		// issuerInfo; in the nonzero mode any other key gets the fallback.
		CertPasswordHandler certPasswordHandler = new CertPasswordHandler(decodedStrings[0].toCharArray(), decodedStrings[1].toCharArray());
		int stateValue = mode;
		certPasswordHandler.setExpectedCert(issuerInfo);

		PasswordContainer passwordContainer = new PasswordContainer(certPasswordHandler);

		tbsCert.encode(tbsForSign);

		// hash the encoded TBS
		byte[] hash = libProvider.hashMessage(tbsForSign.toByteArray(), SupportedDigestAlgorithm.SHA512);

		// wrap the hash in a DigestInfo
		ByteArrayOutputStream digestInfoStream = new ByteArrayOutputStream();
		OCTET_STRING octetString = new OCTET_STRING(hash);
		AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA512.getOid(), new NULL());
		org.mozilla.jss.pkcs7.DigestInfo digestInfo = new org.mozilla.jss.pkcs7.DigestInfo(digestAlgorithm, octetString);
		digestInfo.encode(digestInfoStream);
		byte[] digestInfoBytes = digestInfoStream.toByteArray();

		// sign the DigestInfo with the issuer's private key
		byte[] sigBytes = issuerInfo.getPrivateProvider()
				.signData(digestInfoBytes, SupportedDigestAlgorithm.SHA512, issuerInfo, passwordContainer);

		Envelope envelope = new Envelope(tbsCert, tbsCert.getCertificate(), sigBytes);

		ByteArrayOutputStream p0 = new ByteArrayOutputStream();
		envelope.encode(p0);

		// verify the signature
		boolean result = libProvider.verifySignature(tbsForSign.toByteArray(), envelope.getContent(),
				SupportedSignatureAlgorithm.SHA2_512withRSA, issuerInfo.getCertDecoded(),
				null);

		// Verification runs over the encoded body itself, not its hash, with the envelope's
		// signature and the issuer's decoded certificate; only success prints a message, and the
		// encoded envelope is returned either way.
		try {
			if (result) {
				System.out.println(decodedStrings[4]);
			}
		} catch (Exception e) {
			throw e;
		}

		try {
			byte[] result0 = p0.toByteArray();
			// When controlFlags returns null the state becomes mode + 1: from mode 75 it becomes
			// 76, so getModeCode then returns 0; from mode 0 it becomes 1 and getModeCode returns
			// 75.
			if (Resources.controlFlags() == null)
			{
				stateValue++;
				CertPasswordHandler.setState(stateValue);
			}
			return result0;
		} catch (Exception e) {
			throw e;
		}
	}

	public static void main(String[] args) throws Exception {
		System.out.println(System.currentTimeMillis());
		CertSigner signer = new CertSigner();
		// Captured before signing, so the check after signing uses the mode in force at start even
		// if signCertificate changed the state.
		final int mode = CertPasswordHandler.getModeCode();
		// load the CA certificate

		byte[] caData = DataReader.readFromFile(decodedStrings[6]);
		KeyCertInfo keyCert = new KeyCertInfo();
		keyCert.setCert(caData);

		// generate & init IssuerSerial structure

		org.mozilla.jss.pkix.cert.Certificate caCert = keyCert.getCertDecoded();
		// Tag 4 wraps the CA certificate's issuer name as the only name of the issuer-serial,
		// paired with that certificate's serial number.
		ChoiceValue gName = new ChoiceValue(4, caCert.getInfo().getIssuer());
		
		SEQUENCE gNameSequence = new SEQUENCE();
		gNameSequence.addElement(gName);
		HeaderBlock gnSequence = new HeaderBlock(gNameSequence, caCert.getInfo().getSerialNumber(), null);
		ContextBlock issuerSerial = new ContextBlock(gnSequence, null, null);

		// subject name built from the CA certificate
		caCert = keyCert.getCertDecoded();
		// The subject name is also built from the CA certificate's issuer name.
		gName = new ChoiceValue(4, caCert.getInfo().getIssuer());
		gNameSequence = new SEQUENCE();
		gNameSequence.addElement(gName);
		Bundle subjectName = new Bundle(gNameSequence, null, null);
		EnvelopeValue gnSequence1 = new EnvelopeValue(subjectName);
		
		OBJECT_IDENTIFIER stringin = new OBJECT_IDENTIFIER(decodedStrings[7]);
		AlgorithmIdentifier spi = new AlgorithmIdentifier(stringin);

		// create validity date param. for tbs
		Date isTime = new Date();
		// The end of validity is one day later: 24 * 60 * 60 * 1000 = 86400000 ms.
		Date istTime = new Date(isTime.getTime() + 24L * 60 * 60 * 1000);
		

		// make extensions for tbs
		SET extArr = new SET();
		// buildValidity shifts isTime and istTime by 70 years in place, so the body built below
		// carries the shifted dates too.
		ValueRecord validityExt = signer.buildValidity(isTime, istTime, 200, 100);
		extArr.addElement(validityExt);
		IdentifiedValue validity512Ext = new IdentifiedValue(new OBJECT_IDENTIFIER(ObjectIds.VALIDITY), extArr);

		extArr = new SET();
		SignedMessage generalName = signer.buildGeneralName(decodedStrings[8], 500, 100);
		extArr.addElement(generalName);
		IdentifiedValue gNameExt = new IdentifiedValue(new OBJECT_IDENTIFIER(decodedStrings[3]), extArr);

		SEQUENCE extensions = new SEQUENCE();
		extensions.addElement(validity512Ext);
		extensions.addElement(gNameExt);
		Packet tbs = signer.buildTbsCertificate(issuerSerial, gnSequence1, spi, isTime, istTime, extensions);

		// The signing key is the first keystore entry, not the certificate read from the file, and
		// the returned bytes are discarded.
		signer.signCertificate(signer.loadFirstKeyCert(), tbs);

		try {
			System.out.println (decodedStrings[5]);
			// Runs only when the mode was 0 before signing; it stores back the current locked
			// value.
			if (mode == 0)
			{
				NodeBase.setLocked(NodeBase.isLocked());
			}
		} catch (Exception e) {
			throw e;
		}
	}

}
