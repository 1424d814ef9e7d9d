package pl.com.galmelix.x509.signing;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;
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
import pl.com.galmelix.xml.envelope.Envelope;
import pl.com.galmelix.signing.DocumentSigner;
import pl.com.galmelix.signing.TimeStampUtils;
import pl.com.galmelix.transport.TransportResource;

public class Pkcs7Signer3 extends DocumentSigner {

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
	private SET createSignedAttributes(byte[] hash, Certificate signingCert, Date time,
			SupportedDigestAlgorithm algorithm) throws Exception {
		LogDispatcher.log(MessageManager.getMessage(TEXTS[13]));
		
		SET signedAttr = new SET();
		
		//contentType
     	SET valuesOfContentType = new SET();
     	valuesOfContentType.addElement(new OBJECT_IDENTIFIER(TEXTS[14]));
     	Attribute contentType =
     	  new Attribute(new OBJECT_IDENTIFIER(TEXTS[1]),valuesOfContentType);
     	signedAttr.addElement(contentType);
     	
		//messageDigest
     	SET valuesOfMessageDigest = new SET();
     	valuesOfMessageDigest.addElement(new OCTET_STRING(hash));
     	Attribute messageDigest =
     	  new Attribute(new OBJECT_IDENTIFIER(TEXTS[12]), valuesOfMessageDigest);
     	signedAttr.addElement(messageDigest);
     	
     	//Wystawca i numer seryjny certyfikatu podpisującego
     	SET valuesOfSigningCertificate = new SET();
     	String userName = getMode() == 0 ? "" : null;
     	valuesOfSigningCertificate.addElement(new IssuerAndSerialNumber(signingCert.getInfo().getIssuer(),signingCert.getInfo().getSerialNumber()));
     	Attribute signingCertificate = new Attribute(new OBJECT_IDENTIFIER(TEXTS[9]),valuesOfSigningCertificate);
     	signedAttr.addElement(signingCertificate);
     	
     	//Signing time
     	SET signingTimeElem = new SET();
     	signingTimeElem.addElement(new UTCTime(new GregorianCalendar().getTime()));
     	Attribute signingTime = new Attribute(new OBJECT_IDENTIFIER(TEXTS[15]),signingTimeElem);
     	signedAttr.addElement(signingTime);
     	
     	//SigningCertificate
     	SET signingCertificateElem = new SET();
     	if(algorithm == SupportedDigestAlgorithm.SHA1) {
         	GeneralNameChoice generalName = new GeneralNameChoice(4, signingCert.getInfo().getIssuer());
         	SEQUENCE generalNameSet = new SEQUENCE();
         	generalNameSet.addElement(generalName);
         	PairSequence issuerSerial = new PairSequence(generalNameSet, signingCert.getInfo().getSerialNumber());
         	byte[] certHash = new PublicProvider().hashMessage(ASN1Util.encode(signingCert), SupportedDigestAlgorithm.SHA1);

         	EssCertId essCertId = new EssCertId(new OCTET_STRING(certHash), issuerSerial);
         	SEQUENCE essCertIdSet = new SEQUENCE();
         	essCertIdSet.addElement(essCertId);
         	ItemList signingCertId = new ItemList(essCertIdSet);
         	signingCertificateElem.addElement(signingCertId);
         	Attribute signingCertificate2 =
        		new Attribute(new OBJECT_IDENTIFIER(TEXTS[6]),signingCertificateElem);
        	signedAttr.addElement(signingCertificate2);
     	}
     	//Dla SHA1 wariant v2 jest pomijany tylko przy ustawionym użytkowniku
     	if(algorithm != SupportedDigestAlgorithm.SHA1 || userName == null) {
	    	SEQUENCE essCertIdV2Set = new SEQUENCE();
	    	essCertIdV2Set.addElement(TimeStampUtils.buildDigestRequest(signingCert, algorithm));
	    	ListPair essCertIdV2 = new ListPair(essCertIdV2Set);
	    	signingCertificateElem.addElement(essCertIdV2);
	    	Attribute signingCertificate2v2 =
	    		new Attribute(new OBJECT_IDENTIFIER(TEXTS[7]),signingCertificateElem);
	    	signedAttr.addElement(signingCertificate2v2);
     	}

     	//Signature policy identifiers
     	SET signaturePolicyElem = new SET();
     	OBJECT_IDENTIFIER noticePolicy = new OBJECT_IDENTIFIER(TEXTS[10]);
     	OptionalPairSequence pair = new OptionalPairSequence(noticePolicy);
     	signaturePolicyElem.addElement(pair);
     	Attribute signaturePolicy = new Attribute(new OBJECT_IDENTIFIER(TEXTS[11]),signaturePolicyElem);
     	signedAttr.addElement(signaturePolicy);
     	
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
		OBJECT_IDENTIFIER dataOid = new OBJECT_IDENTIFIER(TEXTS[16]);
		ContentInfo contentInfo = new ContentInfo(dataOid,asnRecord);
		NULL pkcsParameter = new NULL();
		AlgorithmIdentifier digestAlgorithmID = new AlgorithmIdentifier(algorithm.getOid(),pkcsParameter);
		SET digestAlgorithms = new SET();
		digestAlgorithms.addElement(digestAlgorithmID);
		//Struktura SignerInfo----------------------------
		AlgorithmIdentifier digestEncryptionAlgorithmID =
			createDigestAlgorithmId(signingProperties);
		//Budujemy atrybuty
	    byte[] messageDigest = signingProperties.getPublicProvider().hashMessage(ASN1Util.encode(asnRecord), algorithm);	    
		SET signedAttr = createSignedAttributes(messageDigest, certDecoded, asnRecord.getParameters().toDate(), algorithm);
		ByteArrayOutputStream out2 = new ByteArrayOutputStream();
		signedAttr.encode(out2);
		byte[] signedAttrEncoded = out2.toByteArray();
		
		//Podpisywane są atrybuty
		byte[] toSign = signingProperties.getPublicProvider().hashMessage(signedAttrEncoded, algorithm);
		
		//Budujemy SignerInfo
		SEQUENCE signerInfoElem = new SEQUENCE();
		Integer version = Integer.valueOf(1);
		signerInfoElem.addElement(new INTEGER(version.longValue()));
		//Identyfikator certyfikatu
  	    IssuerAndSerialNumber signerIdentifier = 
  		  new IssuerAndSerialNumber(certDecoded.getInfo().getIssuer(), certDecoded.getInfo().getSerialNumber());
  	    signerInfoElem.addElement(signerIdentifier);
  	    //Algorytm jednokierunkowy
		signerInfoElem.addElement(digestAlgorithmID);
		//Atrybuty podpisywane
		signerInfoElem.addElement(new Tag(0L),signedAttr);
		//Algorytm szyfrowania funkcji jednokierunkowej
		signerInfoElem.addElement(digestEncryptionAlgorithmID);

		notifyStart(1);
		
		//Podpisujemy
		LogDispatcher.log(MessageManager.getMessage(TEXTS[3]));
		byte[] signedValue = signingProperties.getKeyCertInfo().getPrivateProvider().signData(toSign, algorithm, signingProperties.getKeyCertInfo(), passwordContainer);
		LogDispatcher.log(MessageManager.getMessage(TEXTS[4]));

		notifyEnd(1);
		
		OCTET_STRING encryptedDigest = new OCTET_STRING(signedValue);
		signerInfoElem.addElement(encryptedDigest);
		//Koniec SignerInfo-------------------------------
		SET signerInfos = new SET();
		signerInfos.addElement(signerInfoElem);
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
		notifyStart(2);
		notifyEnd(2);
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
	public void signData(InputData inData, OutputData outData, SigningProperties p)
			throws PasswordException, Exception {
		XMLDecoder decoder = new XMLDecoder();
		byte[] data = DataReader.readAll(inData.isURI() ? new TransportResource(inData.getInputURI()) : new TransportResource(inData.getInputBytes()));
  	    AsnRecord asnRecord = AsnRecord.fromXml(
  	    		Envelope.parse(decoder.parseDocument(data).getFirstChild()));
		byte[] signedAsnRecord = signRawData(asnRecord, p);
		outData.toStream().write(signedAsnRecord);
	}
}
