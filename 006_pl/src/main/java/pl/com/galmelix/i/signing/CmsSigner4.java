/*
 * Wraps a Certificate3 document in a CMS/PKCS#7 SignedData message and returns its DER encoding.
 * The stream entry point reads XML bytes from a source, parses them into a Certificate3, signs it
 * and writes the result to a destination. signWithProperties stores the SigningProperties in the
 * inherited signingProperties field before calling sign, which reads the certificate, key and
 * providers from it. sign hashes the encoded document, passes that hash to buildSignedData for the
 * signed attributes, then signs the SHA-1 hash of the encoded attribute set. Every OID string and
 * log message key is looked up by a fixed index in the static strings6 table.
 */
package pl.com.galmelix.i.signing;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;

import pl.com.galmelix.codec.Certificate3;
import pl.com.galmelix.codec.ChoiceTemplate2;
import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.codec.ChoiceValue;
import pl.com.galmelix.asn1.ItemList;
import pl.com.galmelix.codec.SequenceValue;
import pl.com.galmelix.asn1.PairSequence;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.signing.DocumentSigner;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.sign.SignatureDocument;

public class CmsSigner4 extends DocumentSigner {

	/**
	 * Returns the set of signed attributes for the signer info; sign encodes this set for hashing
	 * and also embeds it under tag [0], so both uses see the same bytes.
	 */
	private SET buildSignedData(byte[] contentBytes, org.mozilla.jss.pkix.cert.Certificate cert,
			Date signingDate) throws Exception {
		Log.log(MessageManager.getMessage(strings6[6]));
		SET signedAttributes = new SET();

		SET attrValues = new SET();
		attrValues.addElement(new OBJECT_IDENTIFIER(strings6[2]));

		org.mozilla.jss.pkcs7.Attribute attr = new org.mozilla.jss.pkcs7.Attribute(
				new OBJECT_IDENTIFIER(strings6[10]),
				attrValues);

		signedAttributes.addElement(attr);

		attrValues = new SET();
		// contentBytes is the SHA-1 digest of the encoded document computed in sign, stored here
		// as an octet string.
		attrValues.addElement(new OCTET_STRING(contentBytes));

		attr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
				strings6[0]), attrValues);
		signedAttributes.addElement(attr);

		attrValues = new SET();
		// Identifies the signing certificate by its issuer name and serial number, the same pair
		// sign later puts in the signer info.
		attrValues.addElement(new IssuerAndSerialNumber(cert.getInfo().getIssuer(), cert.getInfo()
				.getSerialNumber()));

		attr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
				strings6[15]), attrValues);
		signedAttributes.addElement(attr);

		attrValues = new SET();
		// Takes the time from the clock when the attributes are built; the signingDate argument
		// does not feed into this value.
		attrValues.addElement(new UTCTime(new GregorianCalendar().getTime()));

		attr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
				strings6[4]), attrValues);
		signedAttributes.addElement(attr);

		attrValues = new SET();
		// The issuer name is wrapped as choice 4 and placed alone in a sequence, giving the issuer
		// part of the pair built next.
		ChoiceValue rdns = new ChoiceValue(4, cert.getInfo().getIssuer());
		SEQUENCE Rdns1 = new SEQUENCE();
		Rdns1.addElement(rdns);
		PairSequence valPair = new PairSequence(Rdns1, cert.getInfo().getSerialNumber());
		// SHA-1 digest of the DER-encoded signing certificate, computed with a new PublicProvider
		// instead of the one held in signingProperties.
		byte[] hash = new PublicProvider().hashMessage(ASN1Util.encode(cert),
				SupportedDigestAlgorithm.SHA1);
		EssCertId certId = new EssCertId(new OCTET_STRING(hash),
				valPair);
		SEQUENCE certIdSet = new SEQUENCE();
		certIdSet.addElement(certId);
		// The attribute value is a list holding one certificate id: the certificate hash plus its
		// issuer and serial pair.
		ItemList err = new ItemList(certIdSet);
		attrValues.addElement(err);
		attr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
				strings6[14]), attrValues);
		signedAttributes.addElement(attr);

		attrValues = new SET();
		OBJECT_IDENTIFIER oidwr = new OBJECT_IDENTIFIER(
				strings6[16]);
		SequenceValue p = new SequenceValue(oidwr);
		attrValues.addElement(p);

		attr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
				strings6[11]), attrValues);
		signedAttributes.addElement(attr);

		Log.log(MessageManager.getMessage(strings6[13]));

		return signedAttributes;
	}

	/**
	 * Requires signingProperties to be set first; signWithProperties does this, and a null field
	 * would fail at the first getKeyCertInfo call.
	 */
	public byte[] sign(Certificate3 cdoc) throws PasswordException, Exception {
		org.mozilla.jss.pkix.cert.Certificate signingCert = signingProperties.getKeyCertInfo().getCertDecoded();

		// The document itself becomes the encapsulated content, so the output carries the signed
		// data in addition to the signature.
		org.mozilla.jss.pkcs7.ContentInfo engContInf = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(
				strings6[8]), cdoc);

		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgIdSHA1 = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
				SupportedDigestAlgorithm.SHA1.getOid(), new NULL());

		SET digestAlgSet = new SET();
		digestAlgSet.addElement(digestAlgIdSHA1);

		// Digest of the DER encoding of the document; buildSignedData stores it as an attribute
		// instead of signing it directly.
		byte[] hash = signingProperties.getPublicProvider().hashMessage(ASN1Util.encode(cdoc),
				SupportedDigestAlgorithm.SHA1);

		SET signedAttributes = buildSignedData(hash,signingCert, cdoc.getSignature().toDate());

		ByteArrayOutputStream sa = new ByteArrayOutputStream();
		signedAttributes.encode(sa);
		ChoiceTemplate2.getKeys();
		// The signature covers this hash of the encoded attribute set, not the document hash,
		// which is why the attributes must be fully built and encoded first.
		byte[] attrHashSha1 = signingProperties.getPublicProvider().hashMessage(sa.toByteArray(),
				SupportedDigestAlgorithm.SHA1);

		SEQUENCE si = new SEQUENCE();

		// Signer info version 1, matching the issuer-and-serial form of signer identification used
		// below.
		si.addElement(new INTEGER(1L));

		IssuerAndSerialNumber signingCertIdRef = new IssuerAndSerialNumber(signingCert.getInfo().getIssuer(),
				signingCert.getInfo().getSerialNumber());

		si.addElement(signingCertIdRef);
		si.addElement(digestAlgIdSHA1);
		// Adds the signed attributes under context tag [0].
		si.addElement(new Tag(0L), signedAttributes);

		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signatureAlgId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
				new OBJECT_IDENTIFIER(strings6[7]), new NULL());

		si.addElement(signatureAlgId);

		// notifyStart and notifyEnd with 1 bracket only the private-key operation.
		notifyStart(1);
		Log.log(MessageManager.getMessage(strings6[12]));

		// The private provider receives the precomputed attribute hash, SHA-1 as the algorithm,
		// the key and certificate info, and the password container.
		byte[] sig = signingProperties.getKeyCertInfo().getPrivateProvider().signData(
				attrHashSha1, SupportedDigestAlgorithm.SHA1,
				signingProperties.getKeyCertInfo(), passwordContainer);

		Log.log(MessageManager.getMessage(strings6[5]));

		notifyEnd(1);
		si.addElement(new OCTET_STRING(sig));

		SET signerInfos = new SET();
		signerInfos.addElement(si);

		// Null certificate and revocation list arguments leave the output without embedded
		// certificates.
		org.mozilla.jss.pkcs7.SignedData SignedData = new org.mozilla.jss.pkcs7.SignedData(digestAlgSet,
				engContInf, null, null, signerInfos);

		org.mozilla.jss.pkcs7.ContentInfo cmsContentInfo = new org.mozilla.jss.pkcs7.ContentInfo(SignedData);

		ByteArrayOutputStream cmsOut = new ByteArrayOutputStream();
		cmsContentInfo.encode(cmsOut);

		byte[] array = cmsOut.toByteArray();

		// Only when an XmlNodeBase context exists, the ChoiceTemplate2 keys are replaced with a
		// zero-filled five-element array after encoding.
		if (XmlNodeBase.getContext() != null)
			ChoiceTemplate2.setKeys(new int[5]);

		return array;

	}

	public byte[] signWithProperties(Certificate3 certificate,SigningProperties signProps) throws PasswordException, Exception {
		this.signingProperties = signProps;
		Log.log(MessageManager.getMessage(strings6[1]));
		
		byte[] result = sign(certificate);
		// The step-2 notifications fire back to back only after sign has returned.
		notifyStart(2);
		notifyEnd(2);
		Log.log(MessageManager.getMessage(strings6[3]));
		return result;
	}

	@Override
	public void signStreamsWithProperties(TransportSource source,UriTransport destination,SigningProperties signProps) throws PasswordException, Exception {
		XMLDecoder decoder = new XMLDecoder();
		byte[] incoming = DataReader.readAll(source);
		// Decodes the incoming bytes as XML, parses the root element as a signature document and
		// converts it to a Certificate3.
		Certificate3 cdoc = Certificate3.fromElement(SignatureDocument.parse(decoder.decode(incoming).getDocumentElement()));
		byte[] buffer = signWithProperties(cdoc, signProps);
		destination.openOutputStream().write(buffer);
	}

	/**
	 * Seventeen entries, read by fixed index in this class for OIDs and message keys.
	 */
	private static final String[] strings6;

	// Decodes the string table: length-prefixed chunks, each XOR-masked with a block key and a 7-step pattern.
	static {
		String[] strings = new String[17];
		int stringsIdx = 0;

		String string = "";
		int stringLen = "".length();
		char charAt = '\u0014';
		int xorStart = -1;
		// Block key combined by XOR with the seven-step pattern value for each character position.
		int xorStep = 16;
		boolean lastBlock = false;
		while (true) {
			xorStart++;
			// xorStart is first moved past the length character, so the chunk starts one position
			// after it.
			char[] chars = string.substring(xorStart, xorStart + charAt).toCharArray();
			int textLength = chars.length;
			int i = 0;
			// parts of at most one char are decoded once before any bounds check
			boolean got = textLength > 1;
			while (!got || textLength > i) {
				int xor;
				switch (i % 7) {
					case 0: xor = 0x54; break;
					case 1: xor = 0x6E; break;
					case 2: xor = 0x26; break;
					case 3: xor = 0x24; break;
					case 4: xor = 0x58; break;
					case 5: xor = 0x70; break;
					default: xor = 0x3D; break;
				}
				chars[i] = (char) (chars[i] ^ (xorStep ^ xor));
				i++;
				got = true;
			}
			strings[stringsIdx++] = new String(chars).intern();
			// Moves past the chunk just decoded; if text remains, the character there gives the
			// next chunk's length.
			if ((xorStart += charAt) < stringLen) {
				charAt = string.charAt(xorStart);
				continue;
			}
			if (lastBlock)
				break;
			// After the first block is used up, the second block is loaded with its own length and
			// key, and lastBlock stops the loop once it is used up.
			string = "";
			stringLen = "".length();
			charAt = '\u0015';
			xorStart = -1;
			xorStep = 92;
			lastBlock = true;
		}
		strings6 = strings;
	}

}
