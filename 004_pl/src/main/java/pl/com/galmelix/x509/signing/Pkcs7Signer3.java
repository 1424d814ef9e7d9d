package pl.com.galmelix.x509.signing;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.Q;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.U;
import org.mozilla.jss.asn1.ab;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.AsnRecord;
import pl.com.galmelix.asn1.ItemList;
import pl.com.galmelix.asn1.ListPair;
import pl.com.galmelix.asn1.OptionalPairSequence;
import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.asn1.GeneralNameChoice;
import pl.com.galmelix.asn1.PairSequence;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XMLDecoder;

public class Pkcs7Signer3 extends Pkcs7Signer {

	private static final String[] TEXTS;

	//Teksty są przechowywane w postaci zakodowanej i dekodowane przy ładowaniu klasy
	static {
		String[] texts = new String[17];
		int count = unpackTexts("", '\u0005', 110, texts, 0);
		unpackTexts("", '\u0014', 60, texts, count);
		TEXTS = texts;
	}

	/**
	 * Rozpakowuje kolejne segmenty; każdy następny segment poprzedzony jest znakiem z jego długością.
	 */
	private static int unpackTexts(String packed, int firstLength, int key, String[] texts, int count) {
		int length = packed.length();
		int segmentLength = firstLength;
		int pos = 0;
		while (true) {
			texts[count++] = decodeText(packed.substring(pos, pos + segmentLength), key);
			pos += segmentLength;
			if (pos >= length) {
				return count;
			}
			segmentLength = packed.charAt(pos);
			pos++;
		}
	}

	private static String decodeText(String segment, int key) {
		char[] chars = segment.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 74;
					break;
				case 1:
					mask = 54;
					break;
				case 2:
					mask = 21;
					break;
				case 3:
					mask = 92;
					break;
				case 4:
					mask = 59;
					break;
				case 5:
					mask = 112;
					break;
				default:
					mask = 9;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Metoda tworzy atrybuty podpisywane.
	 */
	private ab createSignedAttributes(byte[] hash, Certificate signingCert, Date time,
			SupportedDigestAlgorithm algorithm) throws Exception {
		LogDispatcher.log(MessageManager.getMessage(TEXTS[13]));
		
		ab signedAttr = new ab();
		
		//contentType
     	ab valuesOfContentType = new ab();
     	valuesOfContentType.a(new S(TEXTS[14]));
     	org.mozilla.jss.pkcs7.a contentType =
     	  new org.mozilla.jss.pkcs7.a(new S(TEXTS[1]),valuesOfContentType);
     	signedAttr.a(contentType);
     	
		//messageDigest
     	ab valuesOfMessageDigest = new ab();
     	valuesOfMessageDigest.a(new U(hash));
     	org.mozilla.jss.pkcs7.a messageDigest =
     	  new org.mozilla.jss.pkcs7.a(new S(TEXTS[12]), valuesOfMessageDigest);
     	signedAttr.a(messageDigest);
     	
     	//Wystawca i numer seryjny certyfikatu podpisującego
     	ab valuesOfSigningCertificate = new ab();
     	String userName = Pkcs7Signer.getCurrentUser();
     	valuesOfSigningCertificate.a(new org.mozilla.jss.pkcs7.j(signingCert.getInfo().getIssuer(),signingCert.getInfo().getSerialNumber()));
     	org.mozilla.jss.pkcs7.a signingCertificate = new org.mozilla.jss.pkcs7.a(new S(TEXTS[9]),valuesOfSigningCertificate);
     	signedAttr.a(signingCertificate);
     	
     	//Signing time
     	ab signingTimeElem = new ab();
     	signingTimeElem.a(new an(new GregorianCalendar().getTime()));
     	org.mozilla.jss.pkcs7.a signingTime = new org.mozilla.jss.pkcs7.a(new S(TEXTS[15]),signingTimeElem);
     	signedAttr.a(signingTime);
     	
     	//SigningCertificate
     	ab signingCertificateElem = new ab();
     	if(algorithm == SupportedDigestAlgorithm.SHA1) {
         	GeneralNameChoice generalName = new GeneralNameChoice(4, signingCert.getInfo().getIssuer());
         	ac generalNameSet = new ac();
         	generalNameSet.a(generalName);
         	PairSequence issuerSerial = new PairSequence(generalNameSet, signingCert.getInfo().getSerialNumber());
         	byte[] certHash = new PublicProvider().hashMessage(ASN1Util.encode(signingCert), SupportedDigestAlgorithm.SHA1);

         	EssCertId essCertId = new EssCertId(new U(certHash), issuerSerial);
         	ac essCertIdSet = new ac();
         	essCertIdSet.a(essCertId);
         	ItemList signingCertId = new ItemList(essCertIdSet);
         	signingCertificateElem.a(signingCertId);
         	org.mozilla.jss.pkcs7.a signingCertificate2 =
        		new org.mozilla.jss.pkcs7.a(new S(TEXTS[6]),signingCertificateElem);
        	signedAttr.a(signingCertificate2);
     	}
     	//Dla SHA1 wariant v2 jest pomijany tylko przy ustawionym użytkowniku
     	if(algorithm != SupportedDigestAlgorithm.SHA1 || userName == null) {
	    	ac essCertIdV2Set = new ac();
	    	essCertIdV2Set.a(SignatureVerifier3.createEssCertIdV2(signingCert, algorithm));
	    	ListPair essCertIdV2 = new ListPair(essCertIdV2Set);
	    	signingCertificateElem.a(essCertIdV2);
	    	org.mozilla.jss.pkcs7.a signingCertificate2v2 =
	    		new org.mozilla.jss.pkcs7.a(new S(TEXTS[7]),signingCertificateElem);
	    	signedAttr.a(signingCertificate2v2);
     	}

     	//Signature policy identifiers
     	ab signaturePolicyElem = new ab();
     	S noticePolicy = new S(TEXTS[10]);
     	OptionalPairSequence pair = new OptionalPairSequence(noticePolicy);
     	signaturePolicyElem.a(pair);
     	org.mozilla.jss.pkcs7.a signaturePolicy = new org.mozilla.jss.pkcs7.a(new S(TEXTS[11]),signaturePolicyElem);
     	signedAttr.a(signaturePolicy);
     	
		LogDispatcher.log(MessageManager.getMessage(TEXTS[2]));
     	
		return signedAttr;
	}
	
	/**
	 * Metoda podpisuje podane dane.
	 */
	public byte[] createSignedData(AsnRecord asnRecord) throws PasswordException, Exception {
		//Głowna struktura
		Certificate certDecoded = signingProperties.getKeyCertInfo().getCertDecoded();
		SupportedDigestAlgorithm algorithm = signingProperties.getDigestAlgorithm();
		S dataOid = new S(TEXTS[16]);
		ContentInfo contentInfo = new ContentInfo(dataOid,asnRecord);
		Q pkcsParameter = new Q();
		org.mozilla.jss.pkix.primitive.d digestAlgorithmID = new org.mozilla.jss.pkix.primitive.d(algorithm.getOid(),pkcsParameter);
		ab digestAlgorithms = new ab();
		digestAlgorithms.a(digestAlgorithmID);
		//Struktura SignerInfo----------------------------
		org.mozilla.jss.pkix.primitive.d digestEncryptionAlgorithmID =
			createDigestAlgorithmId(signingProperties);
		//Budujemy atrybuty
	    byte[] messageDigest = signingProperties.getPublicProvider().hashMessage(ASN1Util.encode(asnRecord), algorithm);	    
		ab signedAttr = createSignedAttributes(messageDigest, certDecoded, asnRecord.getParameters().getDate(), algorithm);
		ByteArrayOutputStream out2 = new ByteArrayOutputStream();
		signedAttr.encode(out2);
		byte[] signedAttrEncoded = out2.toByteArray();
		
		//Podpisywane są atrybuty
		byte[] toSign = signingProperties.getPublicProvider().hashMessage(signedAttrEncoded, algorithm);
		
		//Budujemy SignerInfo
		ac signerInfoElem = new ac();
		Integer version = Integer.valueOf(1);
		signerInfoElem.a(new ax(version.longValue()));
		//Identyfikator certyfikatu
  	    org.mozilla.jss.pkcs7.j signerIdentifier = 
  		  new org.mozilla.jss.pkcs7.j(certDecoded.getInfo().getIssuer(), certDecoded.getInfo().getSerialNumber());
  	    signerInfoElem.a(signerIdentifier);
  	    //Algorytm jednokierunkowy
		signerInfoElem.a(digestAlgorithmID);
		//Atrybuty podpisywane
		signerInfoElem.a(new ah(0L),signedAttr);
		//Algorytm szyfrowania funkcji jednokierunkowej
		signerInfoElem.a(digestEncryptionAlgorithmID);

		startStep(1);
		
		//Podpisujemy
		LogDispatcher.log(MessageManager.getMessage(TEXTS[3]));
		byte[] signedValue = signingProperties.getKeyCertInfo().getPrivateProvider().signData(toSign, algorithm, signingProperties.getKeyCertInfo(), password);
		LogDispatcher.log(MessageManager.getMessage(TEXTS[4]));

		finishStep(1);
		
		U encryptedDigest = new U(signedValue);
		signerInfoElem.a(encryptedDigest);
		//Koniec SignerInfo-------------------------------
		ab signerInfos = new ab();
		signerInfos.a(signerInfoElem);
		SignedData signedData = new SignedData(digestAlgorithms,contentInfo,null,null,signerInfos);
		ContentInfo contentInfo2 = new ContentInfo(signedData);
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		contentInfo2.encode(out);
		return out.toByteArray();
	}
	
	/**
	 * Metoda podpisuje podane dane.
	 */
	public byte[] signRawData(AsnRecord asnRecord, SigningProperties signingProperties) throws PasswordException, Exception {
		this.signingProperties = signingProperties;
		LogDispatcher.log(MessageManager.getMessage(TEXTS[8]));
		byte[] sign = createSignedData(asnRecord);
		startStep(2);
		finishStep(2);
		LogDispatcher.log(MessageManager.getMessage(TEXTS[5]));
		return sign;
	}
	
	/**
	 * Metoda podpisuje dane.
	 * 
	 * @param inData dane do podpisania.
	 * @param outData podpisane dane.
	 * @param p właściwości podpisywania.
	 * 
	 * @see SigningProperties
	 */
	@Override
	public void signData(InputData inData, OutputData outData, SigningProperties p)
			throws PasswordException, Exception {
		XMLDecoder decoder = new XMLDecoder();
		byte[] data = DataReader.readAll(inData);
  	    AsnRecord asnRecord = AsnRecord.fromXml(
  	    		decoder.decode(new String(data,TEXTS[0])));
		byte[] signedAsnRecord = signRawData(asnRecord, p);
		outData.toStream().write(signedAsnRecord);
	}
}
