/*
 * Builds a CMS SignedData structure around a parsed XML document and returns its DER encoding, per
 * the CMS layout of RFC 5652. signStreamsWithProperties reads and parses the input,
 * signWithProperties stores the properties, and sign does the assembly. sign hashes the encoded
 * content into a messageDigest attribute, hashes the encoded signed attributes, and signs that
 * second hash with the private provider. sign reads the inherited signingProperties field, so it
 * needs the properties set beforehand, as signWithProperties does. Each OID, charset name and log
 * message key comes from a string table filled by the static initializer.
 */
package pl.com.galmelix.i.signing;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;

import pl.com.galmelix.asn1.AlgorithmSequence;
import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.asn1.ItemList;
import pl.com.galmelix.asn1.PairSequence;
import pl.com.galmelix.asn1.TaggedChoice2;
import pl.com.galmelix.encoding.TbsCertificate;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.signing.DocumentSigner;
import pl.com.galmelix.signing.TimeStampUtils;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.site.Site;

public class XmlCmsSigner extends DocumentSigner {

	private static final String[] strings;
	
	/**
	 * Returns the signed attributes as a SET of CMS Attributes, each an OID plus a SET of values:
	 * content type, message digest, signer issuer and serial, signing time, an ESS signing
	 * certificate attribute and a content identifier. The hash argument becomes the messageDigest
	 * value, so it must be the digest of the encoded content under digestAlg.
	 */
	private SET buildSignedAttributes(byte[] hash, org.mozilla.jss.pkix.cert.Certificate signingCert, Date signingTime,
			
			SupportedDigestAlgorithm digestAlg) throws Exception {
		
		Log.log(MessageManager.getMessage(strings[8]));
		
		SET signedAttributesSequence = new SET();
		
		// content type
		SET contentTypeValues = new SET();
		contentTypeValues.addElement(new OBJECT_IDENTIFIER(strings[2]));
		org.mozilla.jss.pkcs7.Attribute contentType = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[16]),
				contentTypeValues);
		signedAttributesSequence.addElement(contentType);
		
		// message digest
		SET digestValues = new SET();
		digestValues.addElement(new OCTET_STRING(hash));
		org.mozilla.jss.pkcs7.Attribute messageDigest = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[5]),
				digestValues);
		signedAttributesSequence.addElement(messageDigest);
		
		// signing certificate
		SET signingCertificateValues = new SET();
		IssuerAndSerialNumber signingCertificate = new IssuerAndSerialNumber(
				signingCert.getInfo().getIssuer(),
				signingCert.getInfo().getSerialNumber());
		signingCertificateValues.addElement(signingCertificate);
		org.mozilla.jss.pkcs7.Attribute signingCertificateAttribute = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[0]),
				signingCertificateValues);
		signedAttributesSequence.addElement(signingCertificateAttribute);
		
		// signing time
		SET signingTimeValues = new SET();
		// The time written is the clock at the moment of this call.
		signingTimeValues.addElement(new UTCTime(new GregorianCalendar().getTime()));
		org.mozilla.jss.pkcs7.Attribute signingTimeAttribute = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[3]),
				signingTimeValues);
		signedAttributesSequence.addElement(signingTimeAttribute);
		
		//ESS Signing Certificate
		SET essSigningCertificatev2Values = new SET();
		
		// For SHA-1, the certificate identifier is built here from a SHA-1 hash of the encoded
		// certificate plus an issuer and serial pair. Issuer and serial are passed to
		// TaggedChoice2 with tag 4. Any other algorithm goes to TimeStampUtils with digestAlg,
		// under the different attribute OID strings[15].
		if (digestAlg == SupportedDigestAlgorithm.SHA1) {
			TaggedChoice2 directoryName = new TaggedChoice2(4/*tag*/, signingCert.getInfo().getIssuer());
			SEQUENCE directoryNameSet = new SEQUENCE();
			directoryNameSet.addElement(directoryName);
			PairSequence serial = new PairSequence(directoryNameSet, signingCert.getInfo().getSerialNumber());
			
			byte[] signingCertHash = new PublicProvider().hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(signingCert), SupportedDigestAlgorithm.SHA1);
			
			EssCertId x509CertSignInfo = new EssCertId(new OCTET_STRING(signingCertHash), serial);
			SEQUENCE essSigningCertificateSequence = new SEQUENCE();
			essSigningCertificateSequence.addElement(x509CertSignInfo);
			ItemList ourESSCertId = new ItemList(essSigningCertificateSequence);
			
			essSigningCertificatev2Values.addElement(ourESSCertId);
			
			org.mozilla.jss.pkcs7.Attribute essSigningCertificatev2Attribute = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[4]), essSigningCertificatev2Values);
			signedAttributesSequence.addElement(essSigningCertificatev2Attribute);
		} else {
			SEQUENCE essSigningCertificateSequence2 = new SEQUENCE();
			essSigningCertificateSequence2.addElement(TimeStampUtils.buildDigestRequest(signingCert, digestAlg));
			pl.com.galmelix.encoding.PairSequence ourESSCertId2 = new pl.com.galmelix.encoding.PairSequence(essSigningCertificateSequence2);
			
			essSigningCertificatev2Values.addElement(ourESSCertId2);
			
			org.mozilla.jss.pkcs7.Attribute essSigningCertificatev2Attribute = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[15]), essSigningCertificatev2Values);
			signedAttributesSequence.addElement(essSigningCertificatev2Attribute);
		}
		
		// content identifier
		SET contentIdValues = new SET();
		OBJECT_IDENTIFIER contentIdObj = new OBJECT_IDENTIFIER(strings[9]);
		contentIdValues.addElement(new AlgorithmSequence(contentIdObj));
		org.mozilla.jss.pkcs7.Attribute contentId = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[6]),
				contentIdValues);
		signedAttributesSequence.addElement(contentId);
		
		Log.log(MessageManager.getMessage(strings[12]));
		return signedAttributesSequence;
	}
	
	/**
	 * The SignerInfo elements are added in CMS order: version 1, signer identifier, digest
	 * algorithm, the [0]-tagged signed attributes, signature algorithm and signature. The
	 * signature value has to come last, so it is appended only after the private-key operation.
	 */
	public byte[] sign(TbsCertificate cmsObject) throws PasswordException, Exception {
		org.mozilla.jss.pkix.cert.Certificate signingCertificate = signingProperties.getKeyCertInfo().getCertDecoded();
		
		SupportedDigestAlgorithm digestAlg = signingProperties.getDigestAlgorithm();
		
		IssuerAndSerialNumber signer = new IssuerAndSerialNumber(
				signingCertificate.getInfo().getIssuer(),
				signingCertificate.getInfo().getSerialNumber());
		
		ContentInfo encapsulatedContent;
		
		OBJECT_IDENTIFIER contentType = new OBJECT_IDENTIFIER(strings[7]);
		ContentInfo newCmsContent = new ContentInfo(contentType, cmsObject);
		encapsulatedContent = newCmsContent;
		
		// DigestAlgorithms:
		SET digestAlgIdentifiers;
		// The algorithm identifier carries an explicit NULL as its parameters.
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgIdentifier = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(digestAlg.getOid(), new NULL());
		digestAlgIdentifiers = new SET();
		digestAlgIdentifiers.addElement(digestAlgIdentifier);
		
		// SignerInfos:
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgIdentifier2 = this.createDigestAlgorithmId(signingProperties);
		// The content's DER encoding is hashed, and that hash becomes the messageDigest signed
		// attribute.
		byte[] fea = org.mozilla.jss.asn1.ASN1Util.encode(cmsObject);
		byte[] hashM = signingProperties.getPublicProvider().hashMessage(fea, digestAlg);
		SET signedAttributesSequence = this.buildSignedAttributes(hashM, signingCertificate, cmsObject.getSignatureValue().toDate(), digestAlg);
		
		// SignedAttributes
		ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
		// The signed attributes are hashed in their plain SET encoding rather than under the [0]
		// tag used inside SignerInfo, as CMS requires when signing attributes.
		signedAttributesSequence.encode(baos2);
		
		byte[] signedAttributes = baos2.toByteArray();
		
		byte[] hash = signingProperties.getPublicProvider().hashMessage(signedAttributes, digestAlg);
		
		SEQUENCE signerInfo = new SEQUENCE();
		signerInfo.addElement(new INTEGER(1L));
		signerInfo.addElement(signer);
		signerInfo.addElement(digestAlgIdentifier);
		signerInfo.addElement(new Tag(0L), signedAttributesSequence);
		signerInfo.addElement(digestAlgIdentifier2);
		
		// notifyStart(1) and notifyEnd(1) bracket only the private-key signing step.
		notifyStart(1);
		Log.log(MessageManager.getMessage(strings[14]));
		byte[] signedHash = signingProperties.getKeyCertInfo().getPrivateProvider().signData(hash, digestAlg,
						signingProperties.getKeyCertInfo(), passwordContainer);
		Log.log(MessageManager.getMessage(strings[10]));
		
		notifyEnd(1);
		
		OCTET_STRING signature = new OCTET_STRING(signedHash);
		signerInfo.addElement(signature);
		
		SET signS = new SET();
		signS.addElement(signerInfo);
		
		// The two null arguments leave out the optional certificates and CRLs fields, so the
		// output carries no certificates.
		SignedData signedData = new SignedData(digestAlgIdentifiers, encapsulatedContent, null, null, signS);
		
		ContentInfo wrappedCMSSignedData= new ContentInfo(signedData);
		ByteArrayOutputStream baos3 = new ByteArrayOutputStream();
		wrappedCMSSignedData.encode(baos3);
		
		byte[] endResult;
		endResult = baos3.toByteArray();
		
		return endResult;
	}
		
	public byte[] signWithProperties(TbsCertificate cmsObject, SigningProperties signingProperties) throws PasswordException, Exception {
		
		// sign reads this field, so it must be set before the call below.
		this.signingProperties = signingProperties;
		
		Log.log(MessageManager.getMessage(strings[11]));
		
		byte[] signedData = sign(cmsObject);
		
		// Stage 2 is reported as started and ended at once, after signing has already finished.
		notifyStart(2);
		notifyEnd(2);
		
		Log.log(MessageManager.getMessage(strings[1]));
		return signedData;
	}

	@Override
	public void signStreamsWithProperties(TransportSource inputData, UriTransport outputData, SigningProperties signingProperties)
			throws PasswordException, Exception {
		
		XMLDecoder d = new XMLDecoder();
		
		byte[] allBytes = DataReader.readAll(inputData);
		
		// strings[13] is used as a charset name both for decoding the input and for re-encoding it
		// for the XML parser.
		String text = new String(allBytes, strings[13]);
		// The text is parsed to a DOM, its document element goes through Site.parse, and the
		// result becomes the TbsCertificate that is signed.
		TbsCertificate cmsObject = TbsCertificate.parse(Site.parse(d.parse(text.getBytes(strings[13])).getDocumentElement()));
		
		byte[] signedData = signWithProperties(cmsObject, signingProperties);
		outputData.openOutputStream().write(signedData);
	}


	// decodes the string table from two length-prefixed blocks, each with its own seed
	static {
		String[] t = new String[17];
		int n = 0;
		String s = "";
		int j = s.length();
		// The first block starts with a run of length 21 and seed 96; each character is XORed with
		// seed ^ mask, so at position 3, mask 23 gives key 96 ^ 23 = 119.
		char c = 21;
		int seed = 96;
		boolean secondBlock = false;
		int i = -1;
		while (true) {
			i++;
			char[] chars = s.substring(i, i + c).toCharArray();
			int l = 0;
			do {
				int mask;
				switch (l % 7) {
				case 0:
					mask = 13;
					break;
				case 1:
					mask = 126;
					break;
				case 2:
					mask = 111;
					break;
				case 3:
					mask = 23;
					break;
				case 4:
					mask = 29;
					break;
				case 5:
					mask = 60;
					break;
				default:
					mask = 42;
					break;
				}
				chars[l] ^= seed ^ mask;
				l++;
			} while (l < chars.length);
			t[n++] = new String(chars).intern();
			// When the first block runs out, the loop switches once to the second block with run
			// length 26 and seed 17, so position 0 there uses key 17 ^ 13 = 28; the end of the
			// second block ends the loop.
			if ((i += c) < j) {
				c = s.charAt(i);
			} else if (!secondBlock) {
				secondBlock = true;
				s = "";
				j = s.length();
				c = 26;
				seed = 17;
				i = -1;
			} else {
				break;
			}
		}
		
		strings = t;
	}
}
