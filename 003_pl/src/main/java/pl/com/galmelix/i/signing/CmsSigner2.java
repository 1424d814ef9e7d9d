/*
 * Builds a CMS SignedData structure around an envelope message using Mozilla JSS ASN.1 types.
 * signStreamsWithProperties reads the source, parses it into an EnvelopeMessage and hands it to
 * signContent. signContent stores the properties in the inherited signingProperties field and then
 * calls createSignedData. createSignedData hashes the encoded envelope, gets the signed attributes
 * from buildSignedAttributes, signs their hash with the private provider and encodes one signer
 * into a ContentInfo. Every object identifier, charset name and log message key comes from the
 * strings table, which the static initializer fills when the class loads.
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
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;

import pl.com.galmelix.asn1.AlgorithmSequence;
import pl.com.galmelix.asn1.EnvelopeMessage;
import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.asn1.ItemList;
import pl.com.galmelix.asn1.PairSequence;
import pl.com.galmelix.asn1.TaggedChoice2;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.signing.DocumentSigner;
import pl.com.galmelix.signing.TimeStampUtils;
import pl.com.galmelix.xml.XmlNodeBase;

public class CmsSigner2 extends DocumentSigner {

	/**
	 * Filled once by the static initializer; code reads it by fixed index, so moving any decoded
	 * entry changes which OID or message key each use gets.
	 */
	private static final String[] strings;

	/**
	 * Needs signingProperties set first, as signContent does. Builds the encapsulated content from
	 * the envelope, a single digest algorithm with NULL parameters, and exactly one signer
	 * identified by issuer and serial number.
	 */
	public byte[] createSignedData(EnvelopeMessage envelopeMessage) throws PasswordException, Exception {
		org.mozilla.jss.pkix.cert.Certificate cert = this.signingProperties.getKeyCertInfo().getCertDecoded();
		SupportedDigestAlgorithm digestAlg = this.signingProperties.getDigestAlgorithm();
		org.mozilla.jss.pkcs7.ContentInfo encapsContent = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(strings[2]), envelopeMessage);
		DocumentSigner.getModeOffset();
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digAlg = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(digestAlg.getOid(), new NULL());
		SET digestAlgs = new SET();
		digestAlgs.addElement(digAlg);
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signAlg = createDigestAlgorithmId(this.signingProperties);
		// The message digest given to the attributes covers the DER encoding of the whole
		// envelope, not the source bytes it was parsed from.
		SET signedAttrs = buildSignedAttributes(
					this.signingProperties.getPublicProvider().hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(envelopeMessage), digestAlg),
					cert, envelopeMessage.getOptions().toDate(), digestAlg);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The attributes are encoded with their own SET tag for hashing, while the signer below
		// carries them implicitly tagged [0]; CMS requires the signature to cover the SET form, so
		// hashing the tagged form would break verification.
		signedAttrs.encode(baos);
		byte[] signedAttributes = this.signingProperties.getPublicProvider().hashMessage(baos.toByteArray(), digestAlg);
		SEQUENCE digestHeader = new SEQUENCE();
		// Elements must go in SignerInfo order: version 1 for an issuer-and-serial identifier,
		// then the identifier, digest algorithm, [0] attributes and signature algorithm, with the
		// signature appended only after signing.
		digestHeader.addElement(new INTEGER(1L));
		digestHeader.addElement(new IssuerAndSerialNumber(cert.getInfo().getIssuer(), cert.getInfo().getSerialNumber()));
		digestHeader.addElement(digAlg);
		digestHeader.addElement(new Tag(0L), signedAttrs);
		digestHeader.addElement(signAlg);

		notifyStart(1);
		Log.log(MessageManager.getMessage(strings[9]));
		// The private provider receives the precomputed attribute hash plus the digest algorithm,
		// not the raw encoded attributes.
		byte[] signature = this.signingProperties.getKeyCertInfo().getPrivateProvider()
				.signData(signedAttributes, digestAlg, this.signingProperties.getKeyCertInfo(), this.passwordContainer);
		Log.log(MessageManager.getMessage(strings[5]));
		notifyEnd(1);

		digestHeader.addElement(new OCTET_STRING(signature));


		SET digestHeaders = new SET();
	    digestHeaders.addElement(digestHeader);
		// Certificates and CRLs are passed as null, so the result carries no certificate and a
		// verifier must get the signer certificate some other way.
		org.mozilla.jss.pkcs7.SignedData ci = new org.mozilla.jss.pkcs7.SignedData(digestAlgs, encapsContent, null, null, digestHeaders);
		org.mozilla.jss.pkcs7.ContentInfo contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(ci);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		contentInfo.encode(out);
		byte[] signedXml = out.toByteArray();

		if (XmlNodeBase.getRegistry() == null) {
			DocumentSigner.setMode(DocumentSigner.getMode() + 1);
		}
		return signedXml;
	}

	public byte[] signContent(EnvelopeMessage content, SigningProperties properties)
			throws PasswordException, Exception {
		this.signingProperties = properties;
		Log.log(MessageManager.getMessage(strings[14]));
		byte[] signedContent = createSignedData(content);

		notifyStart(2);
		notifyEnd(2);

		Log.log(MessageManager.getMessage(strings[4]));

		return signedContent;
	}

	@Override
	public void signStreamsWithProperties(TransportSource source, UriTransport target, SigningProperties properties)
			throws PasswordException, Exception {
		XMLDecoder decoder = new XMLDecoder();
		// The whole source is read into memory before parsing; the charset name for decoding comes
		// from the strings table.
		byte[] data = DataReader.readAll(source);
		EnvelopeMessage envelopeMessage = EnvelopeMessage.fromXml(decoder.parseMessage(new String(data, strings[3])));
		byte[] signed = signContent(envelopeMessage, properties);
		target.openOutputStream().write(signed);
	}

	private SET buildSignedAttributes(byte[] msgDigest, org.mozilla.jss.pkix.cert.Certificate cert, Date date,
			SupportedDigestAlgorithm digestAlg) throws Exception {
		Log.log(MessageManager.getMessage(strings[6]));
		// Non-null only when the mode offset is nonzero; it serves only as a flag for the
		// certificate identifier block below.
		String logContext = DocumentSigner.getModeOffset() != 0 ? "" : null;
		SET signedAttrs = new SET();

		SET contentTypeValues = new SET();
		contentTypeValues.addElement(new OBJECT_IDENTIFIER(strings[13]));
		signedAttrs.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[7]), contentTypeValues));

		SET digestValues = new SET();
		digestValues.addElement(new OCTET_STRING(msgDigest));
		signedAttrs.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[15]), digestValues));

		SET issuerSerialValues = new SET();
		issuerSerialValues.addElement(new IssuerAndSerialNumber(cert.getInfo().getIssuer(), cert.getInfo().getSerialNumber()));
		signedAttrs.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[16]), issuerSerialValues));

		SET timeValues = new SET();
		// The signing time is the current clock, read when the attributes are built.
		timeValues.addElement(new UTCTime(new GregorianCalendar().getTime()));
		signedAttrs.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[10]), timeValues));

		SET certificateValues = new SET();
		// SHA-1 uses the first certificate id form; without a log context the second form is added as well
		certificateId: {
			if (digestAlg == SupportedDigestAlgorithm.SHA1) {
				TaggedChoice2 choice = new TaggedChoice2(4, cert.getInfo().getIssuer());
				SEQUENCE issuerNames = new SEQUENCE();
				issuerNames.addElement(choice);
				PairSequence attributes = new PairSequence(issuerNames, cert.getInfo().getSerialNumber());
				PublicProvider provider = new PublicProvider();
				// The first form hashes the full certificate encoding with SHA-1 through a new
				// PublicProvider, independent of the provider in the signing properties.
				byte[] digest = provider.hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(cert), SupportedDigestAlgorithm.SHA1);
				EssCertId block = new EssCertId(new OCTET_STRING(digest), attributes);
				SEQUENCE blocks = new SEQUENCE();
				blocks.addElement(block);
				certificateValues.addElement(new ItemList(blocks));
				signedAttrs.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[12]), certificateValues));
				if (logContext != null) {
					break certificateId;
				}
			}
			// Reached for every digest algorithm other than SHA-1, and for SHA-1 when the mode
			// offset is zero; TimeStampUtils builds this identifier with the configured digest
			// algorithm.
			SEQUENCE certIds = new SEQUENCE();
			certIds.addElement(TimeStampUtils.buildDigestRequest(cert, digestAlg));
			certificateValues.addElement(new pl.com.galmelix.encoding.PairSequence(certIds));
			signedAttrs.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[0]), certificateValues));
		}

		SET algorithmValues = new SET();
		OBJECT_IDENTIFIER oid = new OBJECT_IDENTIFIER(strings[1]);
		algorithmValues.addElement(new AlgorithmSequence(oid));
		signedAttrs.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[8]), algorithmValues));

		Log.log(MessageManager.getMessage(strings[11]));

		return signedAttrs;
	}


	static {
		// Seventeen slots cover the highest index read above, 16.
		String[] s = new String[17];
		int bpos = 0;
		String encodedString = "";
		int ps = encodedString.length();
		int len = 26;
		// Starts at -1 because the loop increments before each substring; after the first chunk
		// that same increment steps past the length character.
		int cpos = -1;
		int xk = 104;
		int at = -1;
		for (;;) {
			cpos++;
			String decodedString = encodedString.substring(cpos, cpos + len);
			/* decode: every char is xored with the key and a 7-step pattern, the first one always */
			char[] data = decodedString.toCharArray();
			int i = 0;
			do {
				int xj;
				switch (i % 7) {
				case 0:
					xj = 29;
					break;
				case 1:
					xj = 114;
					break;
				case 2:
					xj = 68;
					break;
				case 3:
					xj = 117;
					break;
				case 4:
					xj = 77;
					break;
				case 5:
					xj = 81;
					break;
				default:
					xj = 33;
					break;
				}
				// Each char is XORed with the table key combined with the pattern entry for its
				// position modulo 7; applying the same XOR again restores the input.
				data[i] = (char) (data[i] ^ (xk ^ xj));
				i++;
			} while (i < data.length);

			// bpos keeps counting across both tables, so the second table's entries follow the
			// first's; interning lets equal strings share one instance.
			s[bpos++] = new String(data).intern();

			cpos += len;
			if (cpos < ps) {
				// the char after a chunk holds the length of the next one
				len = encodedString.charAt(cpos);
				continue;
			}
			// at is -1 throughout the first table and 0 once the second starts, so the loop ends
			// after the second table's last chunk.
			if (at == 0) {
				break;
			}

			// second table, decoded with its own key
			encodedString = "";
			ps = encodedString.length();
			len = 20;
			cpos = -1;
			xk = 111;
			at = 0;
		}
		// Assigned only after both tables are decoded, so the final field is set exactly once.
		strings = s;
	}
}
