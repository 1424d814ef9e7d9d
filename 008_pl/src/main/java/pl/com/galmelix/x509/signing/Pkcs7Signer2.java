/*
 * Produces a DER-encoded PKCS #7 signed-data structure over an ASN.1 record.
 * signDataWithProperties reads the input, parses it as an XML message and converts it to a
 * SequenceRecord. signWithProperties stores the properties and calls buildSignedData.
 * buildSignedData hashes the encoded content, has buildSignerInfo build the authenticated
 * attributes, then hashes those attributes, signs that hash with the private provider and
 * assembles the signer info. The signingProperties field must be set before buildSignedData runs,
 * and the static DocumentSigner mode both chooses which signing-certificate attributes are added
 * and is incremented after each signature.
 */
package pl.com.galmelix.x509.signing;

import org.mozilla.jss.pkcs7.Attribute;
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
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.ItemList;
import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.asn1.OptionalPairSequence;
import pl.com.galmelix.asn1.SequenceRecord;
import pl.com.galmelix.encoding.AlgorithmId;
import pl.com.galmelix.asn1.PairSequence;
import pl.com.galmelix.crypto.common.utils.CryptoLogger;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlBase;

/**
 * Class signs document basing on SigningProperties set and returns the
 * DER encoded PKCS #7 signed data.
 */
public class Pkcs7Signer2 extends pl.com.galmelix.signing.DocumentSigner {
	/**
	 * Built once at class load, this table supplies log message keys, object identifier strings
	 * and the charset name used below, all looked up by position.
	 */
	private static final String[] labels;
	static {
		String[] lbls = new String[17];
		int i = 0;
		String init = "";
		int initLength = init.length();
		// mid is the length of the current chunk; after each chunk, the char that follows it gives
		// the length of the next chunk.
		int mid = 31;
		int idx = -1;
		// modifyIndex is mixed into every XOR key: 40 while reading the first packed string, 44
		// while reading the second.
		int modifyIndex = 40;
		while (true) {
			// idx starts at -1, so the first chunk begins at index 0; later, idx points at a
			// length char, and the +1 skips it.
			idx = idx + 1;
			String o = init.substring(idx, idx + mid);
			char[] bytes = o.toCharArray();
			int bytesLength = bytes.length;
			// modify that string, the first char is always modified
			for (int j = 0, z = bytesLength; (j == 0) || (z > j); j++) {
				bytes[j] = (char) (bytes[j] ^ (modifyIndex ^ (((j % 7) == 0) ? 0x78
						: ((((j % 7) == 1) ? 0x1d
								: ((((j % 7) == 2) ? 0x2e
										: ((((j % 7) == 3) ? 0x23
												: ((((j % 7) == 4) ? 0x0d
														: ((((j % 7) == 5) ? 0x70
																: 0x3f)))))))))))));
			}
			// add as label
			String s = new String(bytes).intern();
			switch (modifyIndex) {
			case 40:
				lbls[i++] = s;
				idx = idx + mid;
				// If more characters remain, the next length is read; otherwise the loop resets
				// idx and moves on to the second string.
				if (idx < initLength)
					mid = init.charAt(idx);
				else {
					// continue with the second packed string
					idx = -1;
					modifyIndex = 44;
					init = "";
					initLength = init.length();
					mid = 21;
				}
				continue;
			// Second round: the loop continues while characters remain and falls through to the
			// break once the string is used up.
			default:
				lbls[i++] = s;
				idx = idx + mid;
				if (idx < initLength) {
					mid = init.charAt(idx);
					continue;
				}
			}
			break;
		}
		labels = lbls;
	}

	
	/**
	 * Builds the authenticated attributes in a fixed order: the fixed-OID attribute, message
	 * digest, issuer and serial, signing time, one or two signing-certificate attributes, then
	 * commitment type. The signed hash covers this order.
	 */
	private SET buildSignerInfo(byte[] digest, Certificate signerCert,
			Date signingTime, SupportedDigestAlgorithm digestAlgorithm)
			throws Exception {
		
		CryptoLogger.log(MessageManager.getMessage(labels[0]));
		SET attrs = new SET();
		
		// A nonzero mode adds the second signing-certificate attribute even for SHA-1.
		int guards = pl.com.galmelix.signing.DocumentSigner.getMode();

		Attribute attr;

		// attribute with a fixed object identifier value
		SET oidValueSet = new SET();
		oidValueSet.addElement(new OBJECT_IDENTIFIER(labels[4]));
		attr = new Attribute(new OBJECT_IDENTIFIER(labels[7]), oidValueSet);
		attrs.addElement(attr);

		// message digest attribute
		SET messageDigestSet = new SET();
		// digest is the caller's hash of the encoded content, made with the same algorithm.
		messageDigestSet.addElement(new OCTET_STRING(digest));
		attr = new Attribute(new OBJECT_IDENTIFIER(labels[8]), messageDigestSet);
		attrs.addElement(attr);

		// issuer and serial number of the signer certificate
		SET certValues = new SET();
		certValues.addElement(new IssuerAndSerialNumber(
				signerCert.getInfo().getIssuer(),
				signerCert.getInfo().getSerialNumber()
		));
		attr = new Attribute(new OBJECT_IDENTIFIER(labels[15]), certValues);
		attrs.addElement(attr);

		// signing time attribute, the current time is used
			SET signingTimeSet = new SET();
			signingTimeSet.addElement(new UTCTime(new GregorianCalendar().getTime()));
			attr = new Attribute(new OBJECT_IDENTIFIER(labels[10]),
					signingTimeSet);
			attrs.addElement(attr);
				
			// add signer certificate id
			SET signingCertSet = new SET();
			// SHA-1: issuer serial with SHA-1 hash of the certificate,
			// otherwise a cert id built for the digest algorithm
			if (digestAlgorithm == SupportedDigestAlgorithm.SHA1) {
				
				// The issuer name is wrapped with the value 4 and placed in a one-element
				// SEQUENCE, which is then paired with the serial number.
				AlgorithmId generalName = new AlgorithmId(4,signerCert.getInfo().getIssuer());
				SEQUENCE generalNames = new SEQUENCE();
				generalNames.addElement(generalName);
				PairSequence issuerSerial = new PairSequence(
							generalNames,
							signerCert.getInfo().getSerialNumber()
					);
			
				PublicProvider provider = new PublicProvider();
			
				// The certificate hash is always SHA-1 of the DER encoding, computed by a fresh
				// PublicProvider rather than the one in the signing properties.
				byte[] certHash = provider.hashMessage(ASN1Util.encode(signerCert), 
						SupportedDigestAlgorithm.SHA1);
				
				EssCertId certId = new EssCertId(new OCTET_STRING(certHash),
					issuerSerial);
				SEQUENCE certIdSet = new SEQUENCE();
				certIdSet.addElement(certId);
				ItemList attrval = new ItemList(certIdSet);
				signingCertSet.addElement(attrval);
				
				Attribute ocs = new Attribute(
						new OBJECT_IDENTIFIER(labels[16]),
						signingCertSet
				);
			
				attrs.addElement(ocs);

			}
			// With SHA-1 and a nonzero mode, both branches run. signingCertSet is then the same
			// SET object passed to both attributes.
			if (digestAlgorithm != SupportedDigestAlgorithm.SHA1 || guards != 0) {

				SEQUENCE sigCertSet = new SEQUENCE();
				sigCertSet.addElement(pl.com.galmelix.signing.TimeStampUtils.buildDigestRequest(signerCert, digestAlgorithm));
				signingCertSet.addElement(new pl.com.galmelix.encoding.PairSequence(sigCertSet));
		
				Attribute soc = new Attribute(
						new OBJECT_IDENTIFIER(labels[1]),
						signingCertSet
				);
			
				attrs.addElement(soc);
				

			}

			// commitment type attribute
			SET commitmentTypeIndication = new SET();
			OBJECT_IDENTIFIER commitmentTypeOid = new OBJECT_IDENTIFIER(labels[11]);
			commitmentTypeIndication.addElement(new OptionalPairSequence(
					commitmentTypeOid));

			Attribute ac = new Attribute(
					new OBJECT_IDENTIFIER(labels[3]),
					commitmentTypeIndication
			);

			attrs.addElement(ac);
		
		CryptoLogger.log(MessageManager.getMessage(labels[9]));
		return attrs;
	}
	


	/**
	 * Requires signingProperties to be set; signWithProperties does this.
	 */
	public byte[] buildSignedData(SequenceRecord contentData)
			throws PasswordException, Exception {

		// get certificate and algorithm for signature
		Certificate cert = this.signingProperties.getKeyCertInfo()
				.getCertDecoded();
		SupportedDigestAlgorithm digestAlgorithm = this.signingProperties
				.getDigestAlgorithm();
		ContentInfo contentInfo = new ContentInfo(new OBJECT_IDENTIFIER(labels[6]), contentData);

		AlgorithmIdentifier digestAlgId = new AlgorithmIdentifier(digestAlgorithm.getOid(), new NULL());
		SET digestAlgs = new SET();
		digestAlgs.addElement(digestAlgId);
	
		// The result fills the signature-algorithm slot, after the attributes.
		AlgorithmIdentifier signerInfoAlgId = createDigestAlgorithmId(signingProperties);

		// digest of the encoded content
		byte[] digest = (this.signingProperties.getPublicProvider()).hashMessage(ASN1Util.encode(contentData), digestAlgorithm);

		// Generate authenticated attributes:
		SET signerinfoAttrs = buildSignerInfo(digest,
				cert, contentData.getPublicKey().toDate(), digestAlgorithm);

		// The attributes are encoded with their SET tag, and the signature is computed over the
		// hash of these bytes, not over the content digest.
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		signerinfoAttrs.encode(o);

		byte[] attrBytes = (this.signingProperties.getPublicProvider())
				.hashMessage(o.toByteArray(), digestAlgorithm);

		// Element order follows the PKCS #7 SignerInfo layout: version 1, issuer and serial,
		// digest algorithm, [0] attributes, signature algorithm, signature.
		SEQUENCE signerInfoSeq = new SEQUENCE();
		signerInfoSeq.addElement(
				new INTEGER(1L)
		);
		signerInfoSeq.addElement(
				new IssuerAndSerialNumber(
						cert.getInfo().getIssuer(),
						cert.getInfo().getSerialNumber()
				)
		);
		signerInfoSeq.addElement(digestAlgId);
		
			// The implicit [0] tag replaces the SET tag, so the attributes appear in the output
			// differently from the bytes that were hashed.
			signerInfoSeq.addElement(new Tag(
					(long)(0)), signerinfoAttrs);

		signerInfoSeq.addElement(signerInfoAlgId);

		// Step 1 brackets only the private-key operation; signWithProperties reports step 2.
		notifyStart(1);

		// Sign the digest of the attributes
		byte[] signature;
		
		CryptoLogger.log(MessageManager.getMessage(labels[2]));

		// The attribute hash is signed using the key-cert info and the inherited
		// passwordContainer.
		signature = (this.signingProperties.getKeyCertInfo()
				.getPrivateProvider()).signData(attrBytes, digestAlgorithm,
				this.signingProperties.getKeyCertInfo(),
				passwordContainer);
		CryptoLogger.log(MessageManager.getMessage(labels[12]));

		notifyEnd(1);

		signerInfoSeq.addElement(new OCTET_STRING(signature));

		// Assemble the pieces into a PKCS #7 signed data object
		SET signerInfos = new SET();
		signerInfos.addElement(signerInfoSeq);

		// No certificates or CRLs are passed, so the output carries only the content and the
		// signer info.
		SignedData signedData = new SignedData(digestAlgs, contentInfo, null,
				null, signerInfos);
		ContentInfo sd = new ContentInfo(signedData);

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		sd.encode(os);

		byte[] doc = os.toByteArray();
		

		// When XmlBase is initialized, each finished signature increments the shared mode, so
		// later SHA-1 signatures also get the second signing-certificate attribute.
		if(XmlBase.isInitialized())
			pl.com.galmelix.signing.DocumentSigner.setMode(pl.com.galmelix.signing.DocumentSigner.getMode() + 1);
		return doc;
	}

	public byte[] signWithProperties(SequenceRecord contentData,
			SigningProperties props) throws PasswordException, Exception {

		byte[] toReturn;
		// The properties are stored in the field before buildSignedData reads them.
		this.signingProperties = props;

		CryptoLogger.log(MessageManager
				.getMessage(labels[5]));

		toReturn = buildSignedData(contentData);

		// Step 2 is reported as started and ended with no work between.
		notifyStart(2);

		notifyEnd(2);
		CryptoLogger.log(MessageManager
				.getMessage(labels[14]));

		return toReturn;
	}

	
	public void signDataWithProperties(InputData inputData,
			OutputData outputData, SigningProperties props)
			throws PasswordException, Exception {
		XMLDecoder decoder = new XMLDecoder();
		// The whole input is read into memory, from the URI if one is set, otherwise from the
		// supplied bytes.
		byte[] inputBytes = DataReader.readAll(inputData.isURI() ? new TransportResource(inputData.getInputURI()) : new TransportResource(inputData.getInputBytes()));
		// The bytes are decoded with the charset named in the label table before XML parsing.
		String xmlString = new String(inputBytes, labels[13]);
		pl.com.galmelix.xml.account.Message decodedXml = decoder.parseMessage(xmlString);
		// This record is the content that gets signed and embedded.
		SequenceRecord eldDocument = SequenceRecord.fromElement(decodedXml);
	
		byte[] result = signWithProperties(eldDocument, props);
		// The DER bytes are written to the output stream, which is not closed here.
		outputData.toStream().write(result);
	}

}
