/*
 * Builds an ASN.1 request document from a certificate file, signs it and wraps it in an envelope.
 * main reads the certificate and takes issuer and serial references from it. It adds validity and
 * subject-name attributes, then passes the assembled Document2 to signRequest with a key from a
 * key store. signRequest hashes the document's encoding with SHA-512, signs a DigestInfo using
 * passwords from CertPasswordHandler, verifies the signature and may record an attempt in the
 * shared counter. Paths, URIs, identifiers and passwords all come from the strings table filled in
 * the static block.
 */
package pl.com.galmelix.certrequest;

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

import pl.com.galmelix.encoding.AlgorithmId;
import pl.com.galmelix.asn1.ObjectIds;
import pl.com.galmelix.asn1.sequence.IdentifiedValue;
import pl.com.galmelix.envelope.NamedPair;
import pl.com.galmelix.envelope.MetaElement;
import pl.com.galmelix.envelope.Tagged;
import pl.com.galmelix.envelope.Envelope;
import pl.com.galmelix.envelope.Document2;
import pl.com.galmelix.envelope.HeaderRecord;
import pl.com.galmelix.envelope.Envelope2;
import pl.com.galmelix.asn1.d.signed.ValueRecord;
import pl.com.galmelix.asn12.SignedPayload;
import pl.com.galmelix.asn1.d.signed.TimeRange;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.jss.JssProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XmlNodeBase;

public class CertRequestBuilder {
	
	// Note: shifts both dates by 70 years in place.
	private ValueRecord buildValidity(Date notBefore, Date notAfter, int centuryCountNotBefore, int centuryCountNotAfter) {
		TimeRange raw; 
		TimeRange payload; 
		TimeRange bridgeUnravel;
		TimeRange bridgeTravel;
		
		// getYear counts years since 1900, so this adds 70 years. Because Date is changed in
		// place, the caller's dates stay shifted after the call.
		notBefore.setYear(notBefore.getYear() + 70);
		notAfter.setYear(notAfter.getYear() + 70);
		// The outer two ranges hold epoch milliseconds of the shifted dates and zero. The inner
		// two hold zero and a count times 1000, so 200 gives 200000.
		raw = new TimeRange(new INTEGER(notBefore.getTime()), new INTEGER(0L), null);
		payload = new TimeRange(new INTEGER(notAfter.getTime()), new INTEGER(0L), null);
		bridgeUnravel = new TimeRange(new INTEGER(0L), new INTEGER(centuryCountNotAfter * 1000), null);
		bridgeTravel = new TimeRange(new INTEGER(0L), new INTEGER(centuryCountNotBefore * 1000), null);
		
		// The argument order is notBefore time, notBefore count, notAfter count, notAfter time;
		// with main's 200 and 100 the middle two hold 200000 and 100000.
		return new ValueRecord(raw, bridgeTravel, bridgeUnravel, payload, null);
	}
	
	private SignedPayload buildSubjectName(String subjectString, int centuryCountNotBefore, int centuryCountNotAfter) {
		// subjectString is parsed as an object identifier, so it has to be in dotted form.
		OBJECT_IDENTIFIER subj = new OBJECT_IDENTIFIER(subjectString);

		TimeRange validityNotBefore = new TimeRange(new INTEGER(0L), new INTEGER(centuryCountNotAfter * 1000), null);
		TimeRange validityNotAfter = new TimeRange(new INTEGER(0L), new INTEGER(centuryCountNotBefore * 1000), null);
		
		SEQUENCE node = new SEQUENCE();
		
		node.addElement(subj);

		// The crossed names cancel out: SignedPayload's notBefore gets centuryCountNotBefore *
		// 1000 and its notAfter gets centuryCountNotAfter * 1000. Whether each one is encoded
		// depends on ValidityTemplate's flags.
		return new SignedPayload(node, validityNotAfter, validityNotBefore);
	}
	

	private Document2 buildTemplate(Envelope2 issuerName, Tagged checks, AlgorithmIdentifier digest, Date dateFrom, Date dateTo, SEQUENCE attributes) {
		
		Document2 bridge;
		// Fixed at 1 for every request.
		INTEGER snHandle = new INTEGER(1L);
		
		GeneralizedTime bridgeFrom = new GeneralizedTime(dateFrom);
		GeneralizedTime bridgeUnravel = new GeneralizedTime(dateTo);		
		
		NamedPair bridgeTravel = new NamedPair(bridgeFrom, bridgeUnravel);

		// Current epoch milliseconds, taken when the template is built and not from dateFrom.
		INTEGER payload = new INTEGER(new Date().getTime());
		
		// The last two fields are left null.
		bridge = new Document2(snHandle, issuerName, checks, digest, payload, bridgeTravel, attributes, null, null);

		return bridge;
	}

	public KeyCertInfo fetchKeyCertInfo() {
		KeyCertInfo raw;
		JssProvider payload;
		payload = new JssProvider();
		
		try {
			ArrayList<URI> bridgeTravel;
			bridgeTravel = new ArrayList<URI>();
			// The key store URI comes from the strings table. A malformed URI or a failed open is
			// only printed, and execution carries on to the lookup below.
			bridgeTravel.add(new URI(strings[7]));
			payload.setKeyStoreUris(bridgeTravel);
			payload.open();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		// Takes the first key, so the list must hold at least one entry.
		raw = payload.getKeyCertList().get(0);
		
		return raw;
	}
	
	public byte[] signRequest(KeyCertInfo keyCertInfo, Document2 bridge) throws Exception {		
		int attempt;
		byte[] unravel;
		ByteArrayOutputStream bridgeUnravel;
		PublicProvider bridgeTravel;
			
		// Read on entry, so the counter written at the end is based on the state before signing.
		attempt = CertPasswordHandler.attemptFlag();
		bridgeUnravel = new ByteArrayOutputStream();
		bridgeTravel = new PublicProvider();

		CertPasswordHandler passwordHandler;
		PasswordContainer passwordContainer;
		
		// The primary and fallback passwords are different table entries. setCertInfo below must
		// run before any lookup, because getPassword compares against that certificate on a first
		// attempt.
		passwordHandler = new CertPasswordHandler(strings[8].toCharArray(), strings[3].toCharArray());
		int attemptCount = attempt;
		
		passwordHandler.setCertInfo(keyCertInfo);
		passwordContainer = new PasswordContainer(passwordHandler);

		// Encoded once; the same bytes are hashed here and passed to verifySignature later.
		bridge.encode(bridgeUnravel);

		unravel = bridgeTravel.hashMessage(bridgeUnravel.toByteArray(), SupportedDigestAlgorithm.SHA512);
		
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		OCTET_STRING payload = new OCTET_STRING(unravel);
		// The DigestInfo pairs the SHA-512 identifier, with NULL parameters, and the digest; its
		// encoding is the data that gets signed.
		AlgorithmIdentifier travel = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA512.getOid(), new NULL());
		org.mozilla.jss.pkcs7.DigestInfo temp = new org.mozilla.jss.pkcs7.DigestInfo(travel, payload);
		temp.encode(raw);
		
		byte[] signData = keyCertInfo.getPrivateProvider().signData(raw.toByteArray(), SupportedDigestAlgorithm.SHA512, keyCertInfo, passwordContainer);
		Envelope bundle = new Envelope(bridge, bridge.getCertificate(), signData);
		ByteArrayOutputStream node = new ByteArrayOutputStream();
		bundle.encode(node);

		SupportedSignatureAlgorithm bridgeSignature = SupportedSignatureAlgorithm.SHA2_512withRSA;
		// Verifies against the unhashed document bytes with SHA-512 with RSA and the key's
		// certificate; a false result only suppresses the message.
		boolean check = bridgeTravel.verifySignature(bridgeUnravel.toByteArray(), bundle.getSignature(), bridgeSignature, keyCertInfo.getCertDecoded(), null);
		try {
			if (check) {  
				System.out.println(strings[5]);
			}
		} catch (Exception exc) {
			throw rethrow(exc);
		}
		
		try {
			byte[] signed = node.toByteArray();
			// Records an attempt only while XmlNodeBase has no strings. On entry with a zero count
			// the flag 75 becomes 76, and otherwise 0 becomes 1; either way attemptFlag then
			// returns 0.
			if (XmlNodeBase.getStrings() == null) {
				attemptCount++;
				CertPasswordHandler.setAttemptCount(attemptCount);
			}
			return signed;
		} catch (Exception exc) {
			throw rethrow(exc);
		}
	}
	
	public static void main(String[] args) throws Exception {
		System.out.println(System.currentTimeMillis());

		byte raw[];
		
		int attempt;

		CertRequestBuilder template;
		template = new CertRequestBuilder();

		// Captured before signing, so it shows whether an attempt had already been recorded when
		// main started.
		attempt = CertPasswordHandler.attemptFlag();

		// The path comes from the strings table; the file's bytes become the certificate in
		// KeyCertInfo.
		raw = DataReader.readFromFile(strings[0]);

		Envelope2 issuerName;
		KeyCertInfo keyCertInfo;
        
		keyCertInfo = new KeyCertInfo();
		keyCertInfo.setCert(raw);
		
		org.mozilla.jss.pkix.cert.Certificate certDecoded;
		certDecoded = keyCertInfo.getCertDecoded();

		AlgorithmId configSource;
		// The first reference wraps the certificate's issuer with the number 4, and HeaderRecord
		// pairs it with the serial number.
		configSource = new AlgorithmId(4, certDecoded.getInfo().getIssuer());
		SEQUENCE configData;
		configData = new SEQUENCE();
		configData.addElement(configSource);

		HeaderRecord config = new HeaderRecord(configData, certDecoded.getInfo().getSerialNumber(), null);

		issuerName = new Envelope2(config, null, null);
		
		// Decoded again for a second issuer reference; only this one feeds the MetaElement.
		certDecoded = keyCertInfo.getCertDecoded();

		AlgorithmId configSource2;
		configSource2 = new AlgorithmId(4, certDecoded.getInfo().getIssuer());
		SEQUENCE configData2;
		configData2 = new SEQUENCE();
		configData2.addElement(configSource2);
		MetaElement packageData;
		packageData = new MetaElement(configData2, null, null);

		Tagged pkg = new Tagged(packageData);
        
		AlgorithmIdentifier digestAlgorithmAttr;
		OBJECT_IDENTIFIER algorithm = new OBJECT_IDENTIFIER(strings[2]);
		digestAlgorithmAttr = new AlgorithmIdentifier(algorithm);   
        
		Date beginDate;
		Date endDate;
        
		beginDate = new Date();		
		// The end date is exactly one day, 86400000 ms, after the start.
		endDate = new Date(beginDate.getTime() + 24L * 60 * 60 * 1000);
		
		ValueRecord validityData;
		// This shifts beginDate and endDate by 70 years in place, so buildTemplate below gets the
		// shifted dates.
		validityData = template.buildValidity(beginDate, endDate, 200, 100);
		
		SET validityHolder;
		validityHolder = new SET();
		validityHolder.addElement(validityData);
		
		IdentifiedValue validityAttribute;
		validityAttribute = new IdentifiedValue(new OBJECT_IDENTIFIER(ObjectIds.VALIDITY), validityHolder);

		SignedPayload unit;
		
		// 500 and 100 end up as 500000 and 100000 in the subject payload.
		unit = template.buildSubjectName(strings[6], 500, 100);
		
		SET subjectNameHolder;
		subjectNameHolder = new SET();
		subjectNameHolder.addElement(unit);
		
		IdentifiedValue subjectNameAttribute;
		subjectNameAttribute = new IdentifiedValue(new OBJECT_IDENTIFIER(strings[1]), subjectNameHolder);

		SEQUENCE allAttributes;
		allAttributes = new SEQUENCE();
		// The validity attribute comes first, then the subject name.
		allAttributes.addElement(validityAttribute);
		allAttributes.addElement(subjectNameAttribute);
		
		Document2 envelopeTemplate;
		envelopeTemplate = template.buildTemplate(issuerName, pkg, digestAlgorithmAttr, beginDate, endDate, allAttributes);
		
		// The signing key comes from the key store, not from the certificate file read above, and
		// the returned bytes are discarded.
		template.signRequest(template.fetchKeyCertInfo(), envelopeTemplate);
		
		try {
			System.out.println(strings[4]);
			// Sets a strings array only when an attempt had already been recorded at start;
			// signRequest and SignedPayloadDecoder test XmlNodeBase.getStrings() before changing
			// their flags.
			if (attempt == 0) {
				XmlNodeBase.setStrings(new String[1]);
			}
		} catch (Exception exc) {
			throw rethrow(exc);
		}
	}
	
	private static Exception rethrow(Exception exc) {
		return exc;
	}

	private static final String[] strings;

	// Decodes the string table: two packed blocks, each with its own key.
	static {
		String[] decoded = new String[9];
		int count = 0;
		String v = "";
		int in = v.length();
		char ch = '\u0041';
		int i = -1;
		int st = 39;
		int jj = -1;
		sw: for (;;)  {
			i++;
			String str = v.substring(i, i + ch);
			int st2 = jj;
			char[] exc = str.toCharArray();
			int m = exc.length;
			int c = 0;
			boolean next = m > 1;
			int st3 = st;
			for (;;) {
				if (next) {
					if (m <= c) {
						String newStr = new String(exc).intern();
						decoded[count++] = newStr;
						switch (st2) {
						case 0:
							if ((i += ch) < in) {
								ch = v.charAt(i);
								continue sw;
							}
							break sw;
						default:
							if ((i += ch) < in) {
								ch = v.charAt(i);
								continue sw;
							}

							// After the first block the loop moves to the second block with its
							// own length, key and jj set to 0, so the end of that block leaves the
							// loop.
							v = "";
							in = v.length();
							ch = '\u0048';
							i = -1;
							st = 124;
							jj = 0;
							continue sw;
						}
					}
					next = false;
					continue;
				}
				char ch2 = exc[c];
				
				int ch3 = 82;
				
				switch (c % 7) {
				case 0:
					ch3 = 114;
					break;
				case 1:
					ch3 = 55;
					break;
				case 2:
					ch3 = 77;
					break;
				case 3:
					ch3 = 23;
					break;
				case 4:
					ch3 = 108;
					break;
				case 5:
					ch3 = 26;
				}
				// Each character is XORed with the block key combined with a value picked by its
				// position modulo 7; remainder 6 keeps the default.
				exc[c] = (char) (ch2 ^ (st3 ^ ch3));
				c++;
				if (st != 0) {
					next = true;
					continue;
				}
				st3 = st;
				c = st;
			}
		}
		strings = decoded;
	}
}
