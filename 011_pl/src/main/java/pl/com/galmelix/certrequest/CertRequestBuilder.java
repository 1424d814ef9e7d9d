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

import pl.com.galmelix.asn1.ConfigSource;
import pl.com.galmelix.asn1.Constants;
import pl.com.galmelix.envelope.Attribute2;
import pl.com.galmelix.envelope.Attributes2;
import pl.com.galmelix.envelope.Bundle;
import pl.com.galmelix.envelope.Checks;
import pl.com.galmelix.envelope.Envelope;
import pl.com.galmelix.envelope.EnvelopeRecord;
import pl.com.galmelix.envelope.Header;
import pl.com.galmelix.envelope.IssuerName;
import pl.com.galmelix.asn12.EnvelopeDump;
import pl.com.galmelix.asn12.SignedPayload;
import pl.com.galmelix.asn12.Validity;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.session.ProviderSession;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XmlNodeBase;

public class CertRequestBuilder {
	
	// Note: shifts both dates by 70 years in place.
	private EnvelopeDump buildValidity(Date notBefore, Date notAfter, int centuryCountNotBefore, int centuryCountNotAfter) {
		Validity raw; 
		Validity payload; 
		Validity bridgeUnravel;
		Validity bridgeTravel;
		
		notBefore.setYear(notBefore.getYear() + 70);
		notAfter.setYear(notAfter.getYear() + 70);
		raw = new Validity(new INTEGER(notBefore.getTime()), new INTEGER(0L), null);
		payload = new Validity(new INTEGER(notAfter.getTime()), new INTEGER(0L), null);
		bridgeUnravel = new Validity(new INTEGER(0L), new INTEGER(centuryCountNotAfter * 1000), null);
		bridgeTravel = new Validity(new INTEGER(0L), new INTEGER(centuryCountNotBefore * 1000), null);
		
		return new EnvelopeDump(raw, bridgeTravel, bridgeUnravel, payload, null);
	}
	
	private SignedPayload buildSubjectName(String subjectString, int centuryCountNotBefore, int centuryCountNotAfter) {
		OBJECT_IDENTIFIER subj = new OBJECT_IDENTIFIER(subjectString);

		Validity validityNotBefore = new Validity(new INTEGER(0L), new INTEGER(centuryCountNotAfter * 1000), null);
		Validity validityNotAfter = new Validity(new INTEGER(0L), new INTEGER(centuryCountNotBefore * 1000), null);
		
		SEQUENCE node = new SEQUENCE();
		
		node.addElement(subj);

		return new SignedPayload(node, validityNotAfter, validityNotBefore);
	}
	

	private EnvelopeRecord buildTemplate(IssuerName issuerName, Checks checks, AlgorithmIdentifier digest, Date dateFrom, Date dateTo, SEQUENCE attributes) {
		
		EnvelopeRecord bridge;
		INTEGER snHandle = new INTEGER(1L);
		
		GeneralizedTime bridgeFrom = new GeneralizedTime(dateFrom);
		GeneralizedTime bridgeUnravel = new GeneralizedTime(dateTo);		
		
		Attributes2 bridgeTravel = new Attributes2(bridgeFrom, bridgeUnravel);

		INTEGER payload = new INTEGER(new Date().getTime());
		
		bridge = new EnvelopeRecord(snHandle, issuerName, checks, digest, payload, bridgeTravel, attributes, null, null);

		return bridge;
	}

	public KeyCertInfo fetchKeyCertInfo() {
		KeyCertInfo raw;
		ProviderSession payload;
		payload = new ProviderSession();
		
		try {
			ArrayList<URI> bridgeTravel;
			bridgeTravel = new ArrayList<URI>();
			bridgeTravel.add(new URI(strings[7]));
			payload.setUris(bridgeTravel);
			payload.open();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		raw = (KeyCertInfo)payload.getKeyCertList().get(0);
		
		return raw;
	}
	
	public byte[] signRequest(KeyCertInfo keyCertInfo, EnvelopeRecord bridge) throws Exception {		
		int attempt;
		byte[] unravel;
		ByteArrayOutputStream bridgeUnravel;
		PublicProvider bridgeTravel;
			
		attempt = CertPasswordHandler.attemptFlag();
		bridgeUnravel = new ByteArrayOutputStream();
		bridgeTravel = new PublicProvider();

		CertPasswordHandler passwordHandler;
		PasswordContainer passwordContainer;
		
		passwordHandler = new CertPasswordHandler(strings[8].toCharArray(), strings[3].toCharArray());
		int attemptCount = attempt;
		
		passwordHandler.setCertInfo(keyCertInfo);
		passwordContainer = new PasswordContainer(passwordHandler);

		bridge.encode(bridgeUnravel);

		unravel = bridgeTravel.hashMessage(bridgeUnravel.toByteArray(), SupportedDigestAlgorithm.SHA512);
		
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		OCTET_STRING payload = new OCTET_STRING(unravel);
		AlgorithmIdentifier travel = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA512.getOid(), new NULL());
		org.mozilla.jss.pkcs7.DigestInfo temp = new org.mozilla.jss.pkcs7.DigestInfo(travel, payload);
		temp.encode(raw);
		
		byte[] signData = keyCertInfo.getPrivateProvider().signData(raw.toByteArray(), SupportedDigestAlgorithm.SHA512, keyCertInfo, passwordContainer);
		Envelope bundle = new Envelope(bridge, bridge.getKey(), signData);
		ByteArrayOutputStream node = new ByteArrayOutputStream();
		bundle.encode(node);

		SupportedSignatureAlgorithm bridgeSignature = SupportedSignatureAlgorithm.SHA2_512withRSA;
		boolean check = bridgeTravel.verifySignature(bridgeUnravel.toByteArray(), bundle.getRawContent(), bridgeSignature, keyCertInfo.getCertDecoded(), null);
		try {
			if (check) {  
				System.out.println(strings[5]);
			}
		} catch (Exception exc) {
			throw rethrow(exc);
		}
		
		try {
			byte[] signed = node.toByteArray();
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

		attempt = CertPasswordHandler.attemptFlag();

		raw = DataReader.readFromFile(strings[0]);

		IssuerName issuerName;
		KeyCertInfo keyCertInfo;
        
		keyCertInfo = new KeyCertInfo();
		keyCertInfo.setCert(raw);
		
		org.mozilla.jss.pkix.cert.Certificate certDecoded;
		certDecoded = keyCertInfo.getCertDecoded();

		ConfigSource configSource;
		configSource = new ConfigSource(4, certDecoded.getInfo().getIssuer());
		SEQUENCE configData;
		configData = new SEQUENCE();
		configData.elementAt(configSource);

		Header config = new Header(configData, certDecoded.getInfo().getSerialNumber(), null);

		issuerName = new IssuerName(config, null, null);
		
		certDecoded = keyCertInfo.getCertDecoded();

		ConfigSource configSource2;
		configSource2 = new ConfigSource(4, certDecoded.getInfo().getIssuer());
		SEQUENCE configData2;
		configData2 = new SEQUENCE();
		configData2.elementAt(configSource2);
		Bundle packageData;
		packageData = new Bundle(configData2, null, null);

		Checks pkg = new Checks(packageData);
        
		AlgorithmIdentifier digestAlgorithmAttr;
		OBJECT_IDENTIFIER algorithm = new OBJECT_IDENTIFIER(strings[2]);
		digestAlgorithmAttr = new AlgorithmIdentifier(algorithm);   
        
		Date beginDate;
		Date endDate;
        
		beginDate = new Date();		
		endDate = new Date(beginDate.getDate() + 1);
		
		EnvelopeDump validityData;
		validityData = template.buildValidity(beginDate, endDate, 200, 100);
		
		SET validityHolder;
		validityHolder = new SET();
		validityHolder.elementAt(validityData);
		
		Attribute2 validityAttribute;
		validityAttribute = new Attribute2(new OBJECT_IDENTIFIER(Constants.VALIDITY_OID), validityHolder);

		SignedPayload unit;
		
		unit = template.buildSubjectName(strings[6], 500, 100);
		
		SET subjectNameHolder;
		subjectNameHolder = new SET();
		subjectNameHolder.addElement(unit);
		
		Attribute2 subjectNameAttribute;
		subjectNameAttribute = new Attribute2(new OBJECT_IDENTIFIER(strings[1]), subjectNameHolder);

		SEQUENCE allAttributes;
		allAttributes = new SEQUENCE();
		allAttributes.elementAt(validityAttribute);
		allAttributes.elementAt(subjectNameAttribute);
		
		EnvelopeRecord envelopeTemplate;
		envelopeTemplate = template.buildTemplate(issuerName, pkg, digestAlgorithmAttr, beginDate, endDate, allAttributes);
		
		template.signRequest(template.fetchKeyCertInfo(), envelopeTemplate);
		
		try {
			System.out.println(strings[4]);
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
