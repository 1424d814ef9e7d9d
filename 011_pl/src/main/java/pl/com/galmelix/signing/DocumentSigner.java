/*
 * Builds a CMS/PKCS#7 SignedData signature over a document read from a TransportSource and writes
 * the encoded ContentInfo to a UriTransport. The public entry points store the given
 * SigningProperties and call signToStream. signToStream computes the document digest, either
 * detached or with the content embedded. createSignature then builds the signed attributes, hashes
 * their encoding and signs that hash with the private provider, and createSignedData wraps the
 * resulting SignerInfo. processSignature then extends the signature with a timestamp, certificate
 * and CRL references or full validation data, depending on the signature type. Inherited
 * signingProperties, signingResult and passwordContainer are shared by all steps. The static TEXTS
 * table and mode are set up in the static initializer before any instance exists.
 */
package pl.com.galmelix.signing;

import org.mozilla.jss.asn1.ASN1Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.OptionalPairSequence;
import pl.com.galmelix.encoding.EntryWrapper;
import pl.com.galmelix.asn1.Pair;
import pl.com.galmelix.asn1.ItemList;
import pl.com.galmelix.encoding.PairSequence;
import pl.com.galmelix.cert.RevocationList;
import pl.com.galmelix.certificate.SequenceEntry;
import pl.com.galmelix.encoding.attributes.CertificateHashes;
import pl.com.galmelix.asn1.types.PairedSequence;
import pl.com.galmelix.asn1.extension.SingleItemSequence;
import pl.com.galmelix.asn1.extension.OptionalTripleSequence;
import pl.com.galmelix.certificate.EngineCodeException;
import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.timestamp.CmsHelper;
import pl.com.galmelix.timestamp.ErrorCodeException;
import pl.com.galmelix.timestamp.TimeStampClient;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.MemoryMonitor;
import pl.com.galmelix.crypto.common.utils.SignatureDocuments;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter2;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.CrlEntry;
import pl.com.galmelix.localstore.RevocationKind;
import pl.com.galmelix.localstore.RevocationEntry;
import pl.com.galmelix.localstore.OcspEntry;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.util.ByteArrayUtil;

/**
 * Obsługa podpisu dokumentów.
 * 
 */
public class DocumentSigner extends SigningAdapter2 {

	/**
	 * Passed to TimeStampClient.requestTimeStampInto when a timestamp is fetched; it stays null
	 * until setCertificateInfoFactory is called.
	 */
	protected CertificateInfoWrapperFactory certificateInfoWrapperFactory;

	/**
	 * Shared by every instance and set to 0 by the static initializer; createDigestAlgorithmId
	 * chooses its OID table from it, and getModeOffset also reads it.
	 */
	private static int mode;

	// odszyfrowanie tekstów używanych w klasie (dwie części)
	static {
		// Exactly 40 slots, so the two parts together must yield at most 40 strings or the
		// assignment into texts[count++] throws ArrayIndexOutOfBoundsException.
		String[] texts = new String[40];
		int count = 0;
		setMode(0);
		String encoded = "";
		int length = encoded.length();
		// Length of the first segment of the first part; each later segment's length is the char
		// stored just before it.
		char c = 0x0016;
		int key = 93;
		boolean lastPart = false;
		// Starts at -1 so the increment at the top of the loop lands on 0 for the first segment;
		// for later segments the same increment skips over the length char.
		int pos = -1;
		while (true) {
			pos += 1;
			String subst = encoded.substring(pos, pos + c);
			char[] array = subst.toCharArray();
			int index = 0;
			do {
				int i = array[index];
				// Each char is XORed with one of seven constants chosen by its index within the
				// segment modulo 7, e.g. index 8 gives 8 % 7 = 1 and so 0x007F, and is then XORed
				// with the part's key.
				switch (index % 7) {
					case 0: {
						i ^= 0x007B;
						break;
					}
					case 1: {
						i ^= 0x007F;
						break;
					}
					case 2: {
						i ^= 0x0013;
						break;
					}
					case 3: {
						i ^= 0x0062;
						break;
					}
					case 4: {
						i ^= 0x002C;
						break;
					}
					case 5: {
						i ^= 0x001C;
						break;
					}
					default : {
						i ^= 0x0027;
						break;
					}
				}

				array[index] = (char) (i ^ key);
				++index;
			} while (index < array.length);

			String result = new String(array);
			// Interning makes equal decoded strings share one instance.
			result = result.intern();
			texts[count++] = result;

			// After this, pos points at the length char of the next segment, if there is one.
			pos += c;
			if (pos < length) {
				c = encoded.charAt(pos);
				continue;
			}
			// The end of the first part switches to the second part with its own first-segment
			// length and key; the end of the second part leaves the loop.
			if (lastPart) {
				break;
			}

			encoded = "";
			length = encoded.length();
			c = 0x001D;
			key = 16;
			pos = -1;
			lastPart = true;
		}

		// The only assignment of the final TEXTS array; every later TEXTS[n] lookup depends on
		// this ordering of decoded segments.
		TEXTS = texts;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setCertificateInfoFactory(
			CertificateInfoWrapperFactory factory) {
		certificateInfoWrapperFactory = factory;
	}

	/**
	 * Tworzy obiekt SignedData
	 * 
	 * @param signedAttributes
	 * @return SignedData
	 * 
	 */
	protected SignedData createSignedData(
			SET signedAttributes,
			ContentInfo encapCI) {
		// Pobieranie certyfikatu z WK
		Certificate cert = signingProperties.getKeyCertInfo().getCertDecoded();
		// The set holds just the signer's certificate as a type 0 entry; addValidationData relies
		// on type 0 when it checks for duplicates.
		SET certs = new SET();
		SequenceEntry certificateChoice = new SequenceEntry(0, cert);
		certs.addElement(certificateChoice);

		// tworzenie algorytmu
		AlgorithmIdentifier digAlg = new AlgorithmIdentifier(
				signingProperties.getDigestAlgorithm().getOid(),
				new NULL());
		// One digest algorithm, the same one later used to hash the signed attributes.
		SET digAlgs = new SET();
		digAlgs.addElement(digAlg);

		// The first parameter is passed through as the signer-info set, and signToStream passes a
		// SET of SignerInfo here. CRLs start as null, and addValidationData attaches a set later
		// if needed.
		return new SignedData(digAlgs,
				encapCI, certs, null, signedAttributes);
	}

	/**
	 * Tworzy podpis dla dokumentu
	 * 
	 * @param signature
	 *            skrót dokumentu
	 * @param digestedAttributeValue
	 *            wartosc atrybutu
	 * @return SignerInfo obj <code>SignerInfo</code>
	 * 
	 */
	protected SignerInfo createSignature(
			byte[] signature,
			String digestedAttributeValue) throws Exception {

		// Pobranie certyfikat z WK
		Certificate cert = signingProperties.getKeyCertInfo().getCertDecoded();
		// tworzenie ID podpisującego
		IssuerAndSerialNumber issuerAndSN = new IssuerAndSerialNumber(
				cert.getInfo().getIssuer(),
				cert.getInfo().getSerialNumber());

		//  algorytm skrótu
		AlgorithmIdentifier digAlg = new AlgorithmIdentifier(
				signingProperties.getDigestAlgorithm().getOid(),
				new NULL());
		// atrybuty
		SET signedAttributes = buildSignedAttributes(
				signature, cert, digestedAttributeValue);

		// skrót atrybutów podpisanych
		ByteArrayOutputStream signedAttrOutStream = new ByteArrayOutputStream();
		// The DER encoding of the attribute set is what gets hashed. The private key therefore
		// signs the digest of the attributes, and the document digest enters only through the
		// message-digest attribute.
		signedAttributes.encode(signedAttrOutStream);
		byte[] signedAttrBytes = signedAttrOutStream.toByteArray();
		byte[] signedAttrDigest = signingProperties.getPublicProvider()
				.hashMessage(signedAttrBytes, signingProperties.getDigestAlgorithm());

		// Progress phase 1 brackets the private-key operation. If signData throws, notifyEnd(1) is
		// never reached.
		notifyStart(1);
		// message informacji
		Log.log(MessageManager.getMessage(TEXTS[23]));

		// podpis kluczem prywatnym
		byte[] encryptedDigest = signingProperties.getKeyCertInfo().getPrivateProvider()
				.signData(signedAttrDigest, signingProperties.getDigestAlgorithm(), signingProperties.getKeyCertInfo(), passwordContainer);

		// tworzenie SignerInfo
		SignerInfo signerInfo = buildSignerInfo(issuerAndSN,
				digAlg, createDigestAlgorithmId(signingProperties),
				signedAttributes, encryptedDigest);

		// message logu
		Log.log(MessageManager.getMessage(TEXTS[0]));
		notifyEnd(1);
		return signerInfo;
	}


	/**
	 * Tworzy <code>SignerInfo</code> podpisującego.
	 * 
	 * @param sid
	 *            identyfikator podpisującego
	 * @param digestAlgId
	 *            identyfikator algorytmu skrótu
	 * @param signAlgId
	 *            identyfikator algorytmu podpisu
	 * @param signedAttrs
	 *            atrybuty podpisane
	 * @param encryptedDigest
	 *            wartość podpisu
	 * @return utworzony SignerInfo
	 */
	public static SignerInfo buildSignerInfo(
			IssuerAndSerialNumber sid,
			AlgorithmIdentifier digestAlgId,
			AlgorithmIdentifier signAlgId,
			SET signedAttrs,
			byte[] encryptedDigest) {
		//  UnsignedAttributes
		SET unauthenticatedAttributes = new SET();
		// Version 1 with an empty, non-null unauthenticated set, so addTimeStampToken,
		// addCertificatesAndCrls and findCounterSignature can add to or read it without a null
		// check.
		SignerInfo signerInfo = CmsHelper.newSignerInfo(new INTEGER(1L), sid, digestAlgId,
				signedAttrs, signAlgId, encryptedDigest, unauthenticatedAttributes);
		return signerInfo;
	}

	/**
	 * Tworzy atrybuty podpisane. Atrybut content type jest pomijany
	 * dla kontrasygnatury.
	 * 
	 * @param digest
	 *            digest of the document
	 * @param cert X.509 certyfikat
	 * @param digestedAttributeValue
	 * @return ac of Attributes
	 * @throws Exception
	 */
	public SET buildSignedAttributes(
			byte[] digest,
			Certificate cert,
			String digestedAttributeValue) throws Exception {

		// Attribute order in the set follows the order of the addElement calls below.
		Log.log(MessageManager.getMessage(TEXTS[14]));
		SET signedAttributes = new SET();

		// jeżeli dokument nie jest kontrasygnaturą, wstaw atrybut content type
		if (!signingProperties.isCounterSignature()) {
			SET attrValues = new SET();
			OBJECT_IDENTIFIER contentValue =
					new OBJECT_IDENTIFIER(TEXTS[6]);
			attrValues.addElement(contentValue);
			signedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(
					new OBJECT_IDENTIFIER(TEXTS[24]),
					attrValues));
		}
		/**
		 * Atrybut message digest reprezentuje skrót dokumentu
		 */
		SET ac_messageDigest = new SET();
		// The digest is taken as given; signToStream passes the document digest computed with the
		// same algorithm.
		ac_messageDigest.addElement(new OCTET_STRING(digest));
		signedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(
				new OBJECT_IDENTIFIER(TEXTS[29]),
				ac_messageDigest));

		// atrybut z identyfikatorem certyfikatu podpisującego
		SET attrValues = new SET();
		SEQUENCE dr = new SEQUENCE();
		// SHA-1 signing gets an ItemList built from buildSha1Request under OID TEXTS[15]. Any
		// other digest gets a PairSequence built from buildDigestRequest under OID TEXTS[30].
		if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
			dr.addElement(
					TimeStampUtils.buildSha1Request(cert));
			ItemList is = new ItemList(dr);

			attrValues.addElement(is);

			signedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(
					new OBJECT_IDENTIFIER(TEXTS[15]),
					attrValues));
		} else {
			dr.addElement(TimeStampUtils.buildDigestRequest(cert, signingProperties
					.getDigestAlgorithm()));

			PairSequence is = new PairSequence(dr);

			attrValues.addElement(is);

			signedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(
					new OBJECT_IDENTIFIER(TEXTS[30]),
					attrValues));
		}
		// obecny czas, dla atrybutu SigningTime
		Date currentTime = new GregorianCalendar().getTime();
		// The time goes to the result even for PADES, where no signing-time attribute is written.
		if (signingResult != null) {
			signingResult.setTime(currentTime);
		}
		// SigningTime tylko, gdy podpis nie jest typu PADES
		if (!signingProperties.getSignatureType().isPADES()) {
			SET signingTimeValues = new SET();
			UTCTime signingTime = new UTCTime(currentTime);
			signingTimeValues.addElement(signingTime);

			signedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(
					new OBJECT_IDENTIFIER(TEXTS[9]),
					signingTimeValues));

			if(digestedAttributeValue != null){
				SET purpose = new SET();
				// getBytes() uses the platform default charset, so the stored bytes depend on the
				// JVM's encoding.
				OCTET_STRING dat = new OCTET_STRING(digestedAttributeValue.getBytes());
				purpose.addElement(dat);
				signedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(
						new OBJECT_IDENTIFIER(TEXTS[18]),
						purpose));
			}
		}

		// When a content timestamp is configured, its response is read against the document digest
		// and added as a signed attribute, with progress phase 8 around it.
		if (signingProperties.getContentTimeStamp() != null) {
			notifyStart(8);
			SET attrValue = new SET();
			attrValue.addElement(
					TimeStampClient.readResponse(digest, signingProperties
							.getContentTimeStamp()));
			signedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(
					new OBJECT_IDENTIFIER(TEXTS[36]),
					attrValue));
			notifyEnd(8);
		}
		// Dodaj zobowiązanie jako atrybut
		if (signingProperties.getCommitmentType() != null) {
			CommitmentType version = signingProperties.getCommitmentType();
			OBJECT_IDENTIFIER foo = version.getOID();

			// A commitment type whose OID is null adds no attribute.
			if (foo != null) {
				SET Ck = new SET();
				OptionalPairSequence key = new OptionalPairSequence(foo);
				Ck.addElement(key);
				signedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(
						new OBJECT_IDENTIFIER(TEXTS[16]),
						Ck));
			}
		}

		Log.log(MessageManager.getMessage(TEXTS[33]));
		return signedAttributes;
	}


	/**
	 * Pobiera znacznik czasu dla podpisu i dodaje go jako atrybut niepodpisany.
	 * 
	 * @param signerInfo
	 *            SignerInfo
	 * 
	 */
	protected void addTimeStampToken(SignerInfo signerInfo,
			RevocationChecker verifyingContext) throws PasswordException,
			EngineCodeException, pl.com.galmelix.timestamp.CodedException, CodedException {
		// The wrapper is handed to the result before the request so that requestTimeStampInto can
		// fill it in. If the request fails, the result still holds that wrapper.
		TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
		if (signingResult != null) {
			signingResult.setTimeStampingWrapper(wrapper);
		}
		notifyStart(0);

		TimeStampClient service;

		try {
			service = new TimeStampClient(signingProperties
					.getTimeStampingProperties());
			// The timestamp covers the signature value (the encrypted digest), hashed with the
			// timestamping digest algorithm, which can differ from the signing digest.
			ContentInfo tsToken = service.requestTimeStampInto(
					signingProperties.getPublicProvider()
							.hashMessage(signerInfo.getEncryptedDigest(),
									signingProperties.getTimeStampingProperties()
											.getDigestAlgorithm()),
									signingProperties.getTimeStampingProperties().getDigestAlgorithm(),
									wrapper, signingProperties.getLocalStore(), certificateInfoWrapperFactory);

			try {
				service.verifyTimeStampDate(tsToken, signerInfo.getEncryptedDigest(),
						verifyingContext, signingProperties.getLocalStore());
			} catch (InvalidBERException e) {
				// A malformed token during date verification is reported as engine code 1029.
				throw new EngineCodeException(TEXTS[31],
						1029);
			}

			// Phase 0 ends only on success; any exception leaves it open.
			notifyEnd(0);

			// dodawanie tokenu jako atrybutu
			SET tsTokenSet = new SET();
			tsTokenSet.addElement(tsToken);
			// Unsigned attributes can be added after signing, since they are outside the signed
			// attribute set.
			signerInfo.getUnauthenticatedAttributes()
			.addElement(new org.mozilla.jss.pkcs7.Attribute(
					new OBJECT_IDENTIFIER(TEXTS[28]),
					tsTokenSet));

		} catch (ProviderException e) {
			// Provider failures become code 2999, while timestamp ErrorCodeExceptions keep their
			// own code.
			throw new EngineCodeException(e.getMessage(),
					2999);
		} catch (ErrorCodeException e) {
			throw new EngineCodeException(e.getMessage(), e.getCode());
		}
	}

	private void addCertificatesAndCrls(SignerInfo signerInfo,
			RevocationChecker verifyingContext) {
		// Read after verifyCertificate has run in processSignature, which is the only caller's
		// order.
		ArrayList<Certificate> certs = verifyingContext.getValidCertificates();

		// identyfikatory wszystkich certyfikatów
		SEQUENCE dr = new SEQUENCE();
		// References always use buildSha1Request, whatever digest the signature itself uses.
		for (int i = 0; i < certs.size(); ++i) {
			dr.addElement(
					TimeStampUtils
							.buildSha1Request(certs.get(i)));
		}

		CertificateHashes certificateHashes = new CertificateHashes(dr);

		SET certificateHashValues = new SET();
		certificateHashValues.addElement(certificateHashes);

		// dodawanie referencji certyfikatów jako atrybut
		signerInfo
		.getUnauthenticatedAttributes()
		.addElement(new org.mozilla.jss.pkcs7.Attribute(
				new OBJECT_IDENTIFIER(TEXTS[20]),
				certificateHashValues));

		// referencje list CRL
		SEQUENCE rl = new SEQUENCE();

		// Only CRL entries produce a reference; other kinds leave tps null and are not added.
		ArrayList<RevocationEntry> ocsps = verifyingContext.getRevocationEntries();

			for(int i =0 ;i < ocsps.size(); i++){
			RevocationEntry entry = ocsps.get(i);
			OptionalTripleSequence tps = null;

			if (entry.getKind() == RevocationKind.CRL){
			RevocationList crl = ((CrlEntry) entry).getCertificate();

				PairedSequence dd = TimeStampUtils.buildCrlId(crl);		

				SEQUENCE ccc = new SEQUENCE();
				ccc.addElement(dd);

				SingleItemSequence annlC = new SingleItemSequence(ccc);
				tps = new OptionalTripleSequence(
							annlC, null, null);
				rl.addElement(tps);
				}
				}
			
		// The attribute is added even when no CRL references were found, holding an empty
		// sequence.
		SET annlWArry = new SET();
		annlWArry.addElement(rl);
		// dodawanie atrybutu
		signerInfo
		.getUnauthenticatedAttributes()
		.addElement(new org.mozilla.jss.pkcs7.Attribute(
				new OBJECT_IDENTIFIER(TEXTS[2]),
				annlWArry));
	}

	/**
	 * Add certificates and revocation data (OCSPs and CRLs) to the SignedData.
	 * 
	 * @param signedData SignedData.
	 * @param signerInfo SignerInfo.
	 * @param verifyingContext Verifying context containing the certificates and revocation data.
	 */
	private void addValidationData(SignedData signedData,
			SignerInfo signerInfo, RevocationChecker verifyingContext) {

		// Certificates from the verification context are merged into the SignedData's certificate
		// set.
		ArrayList<Certificate> certs = verifyingContext.getValidCertificates();

		// dodawanie certyfikatów, których jeszcze nie ma w SignedData
		try {
			SET certificateChoices = signedData.getCertificates();
			if (certificateChoices == null) {
				certificateChoices = new SET();
			}

			boolean found;
			for (Certificate cert : certs) {
				found = false;
				// Duplicates are detected by comparing DER encodings against existing type 0
				// entries; entries of other types are never matched.
				for (int i = 0; i < certificateChoices.size(); ++i) {
					SequenceEntry certificateChoice = (SequenceEntry) certificateChoices
							.elementAt(i);

						if (certificateChoice.getType() == 0) {
							Certificate existingCertificate = certificateChoice.getFirst();
							if (ByteArrayUtil.equals(ASN1Util.encode(cert),
									ASN1Util.encode(existingCertificate))) {
								found = true;
							}
						}

				}
				if (!found) {
					SequenceEntry certificateChoice = new SequenceEntry(0, cert);
					certificateChoices.addElement(certificateChoice);
				}
			}

			// Unlike the certificates, a missing CRL set is created and attached to the SignedData
			// through CmsHelper.setCrls.
			SET revocationChoices = signedData.getCrls();
			if (revocationChoices == null) {
				revocationChoices = new SET();
				CmsHelper.setCrls(signedData, revocationChoices);
			}

			ArrayList<RevocationEntry> revData = verifyingContext.getRevocationEntries();

			for (int i = 0; i < revData.size(); ++i) {
				RevocationEntry revItem = revData.get(i);
				EntryWrapper revChoice = null;
				// A CRL is wrapped directly. An OCSP response is wrapped as an other-revocation
				// Pair under OID TEXTS[37], carrying its raw response bytes.
				if (revItem.getKind() == RevocationKind.CRL) {
					RevocationList crl = ((CrlEntry) revItem).getCertificate();
					revChoice = new EntryWrapper(crl);
				}
				else if (revItem.getKind() == RevocationKind.OCSP) {
					OcspEntry ocspInfo = (OcspEntry) revItem;
					org.mozilla.jss.asn1.ANY ocspResponse = new org.mozilla.jss.asn1.ANY(
							ocspInfo.getResponse().toByteArray());
					Pair otherRev = new Pair(
							new OBJECT_IDENTIFIER(TEXTS[37]),
							ocspResponse);
					revChoice = new EntryWrapper(otherRev);
				}
				revocationChoices.addElement(revChoice);
			}
		} catch (Exception e) {
			// Any failure is printed and swallowed, so signing continues and the signature is
			// written without the remaining validation data.
			e.printStackTrace();
		}
	}

	/**
	 * Szukaj <code>SignerInfo</code> z wartością <code>digestedAttributeValue</code>.
	 * 
	 * @param signedData
	 * @param digestedAttributeValue
	 * 
	 * @return the indicated SignerInfo (or
	 *         <code>null</code> if not found)
	 */
	protected SignerInfo findSignerInfo(
			SignedData signedData, String digestedAttributeValue) {
		SET sis = signedData.getSignerInfos();

		// Top-level signers are searched in order, each with its nested countersignatures
		// depth-first; the first match is returned.
		for (int i = 0; i < sis.size(); ++i) {
			SignerInfo si = findCounterSignature(
					(SignerInfo) sis.elementAt(i),
					digestedAttributeValue);
			if (si != null) {
				return si;
			}
		}

		return null;
	}

	/**
	 * Szukaj <code>SignerInfo</code> z wartością <code>digestedAttributeValue</code>,
	 * także wśród kontrasygnatur.
	 * 
	 * @param signerInfo
	 * @param digestedAttributeValue szukana wartość
	 * 
	 * @return the indicated SignerInfo (or <code>null</code> if not found)
	 */
	protected SignerInfo findCounterSignature(
			SignerInfo signerInfo, String digestedAttributeValue) {
		// The signer matches when its Base64 SHA-1 value equals the search value. A null search
		// value makes equals return false, so the search only descends.
		String base64 = TimeStampUtils.computeBase64Sha1(signerInfo);
		if (base64.equals(digestedAttributeValue)) {
			return signerInfo;
		}

		// przeszukiwanie atrybutów, szukaj rekurencyjnie counter signature
		SET attributes = signerInfo.getUnauthenticatedAttributes();

			// With no unauthenticated attributes, there are no nested countersignatures to search.
			if (attributes == null) { 
				return null;
			} else{
				attributes =signerInfo.getUnauthenticatedAttributes();
			}

		for (int i = 0; i < attributes.size(); ++i) {
			org.mozilla.jss.pkcs7.Attribute attribute = (org.mozilla.jss.pkcs7.Attribute) attributes
					.elementAt(i);
			// Values of attributes with OID TEXTS[10] are treated as SignerInfo objects and
			// searched recursively, so the recursion depth equals the nesting depth.
			if (attribute.getType().equals(new OBJECT_IDENTIFIER(TEXTS[10]))) {
				SET v = attribute.getValues();
				for (int j = 0; j < v.size(); ++j) {
					SignerInfo signerValue = (SignerInfo) v
							.elementAt(j);
					SignerInfo wanted = findCounterSignature(signerValue, digestedAttributeValue);
					if (wanted != null) {
						return wanted;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Podpisuje plik.
	 * 
	 * @param inputFileURI
	 *            URI of the plik to sign.
	 * @param outputFileURI
	 *            URI of the sygnatura plik.
	 * @throws PasswordException if an error occurs reading the password.
	 * 
	 */
	public void signFile(URI inputFileURI, URI outputFileURI)
			throws PasswordException, Exception {

		TransportSource source = new TransportSource(inputFileURI);
		UriTransport sink = new UriTransport(outputFileURI);
		// The display form of the input URI becomes the value of the digestedAttributeValue signed
		// attribute.
		signToStream(source,
				ByteUtils.toDisplayString(inputFileURI), sink);

	}

	/**
	 * Podpisuje dane ze źródła.
	 * 
	 * @param source
	 *            Transport source with document data to sign
	 * @param parameterSid wartość atrybutu podpisu
	 * @param sink
	 * @throws PasswordException
	 *             if an error occurs reading the password.
	 * @throws Exception if an error occurs during signing.
	 */
	public void signToStream(TransportSource source,
			String parameterSid, UriTransport sink)
					throws PasswordException, Exception {

		MemoryMonitor.setLoggingEnabled(false);
		ContentInfo contentInfo;
		ContentInfo innerContentInfo = null;
		SignedData signedData;
		byte[] originalBytes = null;
		byte[] fileDigest = null;
		URI filePath = null;

		Log.log(MessageManager.getMessage(TEXTS[3]));

		// Detached mode is used when data is not attached or for ASiC. The encapsulated content is
		// null and only a digest is streamed from the source.
		if (!signingProperties.isDataAttach()
				|| signingProperties.isAsic()) {
			// detached signature
			innerContentInfo = new ContentInfo(new OBJECT_IDENTIFIER(TEXTS[12]),
					null);
			fileDigest = DataReader.computeDigest(source,
					signingProperties.getDigestAlgorithm());
		} else {

			// odczytuj bytes to sign if needed
			if (!source.hasUri()) {
				originalBytes = DataReader.readAll(source);
			} else {
				//source danych to plik instead of stream bytes
				filePath = source.getUri();
			}

				// The file is read twice, once through a stream for the digest and once in full
				// for the embedded content.
				if (filePath != null) {
					fileDigest = signingProperties.getPublicProvider().hashMessage(
							new FileInputStream(new File(filePath)),
							signingProperties.getDigestAlgorithm());
					innerContentInfo =new ContentInfo(DataReader.readData(new File(filePath)));
				} else {
					fileDigest = signingProperties.getPublicProvider().hashMessage(originalBytes,
							signingProperties.getDigestAlgorithm());
					innerContentInfo = new ContentInfo(originalBytes);
				}
		}

		// creating signedData containing signature
		Log.log(MessageManager.getMessage(TEXTS[4]));
		// The document digest is signed indirectly: createSignature puts it into the signed
		// attributes and signs their hash.
		SignerInfo signerInfo = createSignature(
				fileDigest, parameterSid);
		SET signerInfoSet = new SET();
		signerInfoSet.addElement(signerInfo);
		signedData = createSignedData(signerInfoSet,
				innerContentInfo);

		// Add SignedData to the SignerInfo
		CmsHelper.setSignedData(signerInfo, signedData);

		// processSignature only adds unsigned attributes and SignedData certificates or CRLs, so
		// the signature value computed above stays valid.
		processSignature(signedData, signerInfo);
		MemoryMonitor.logMemoryUsage();
		contentInfo = new ContentInfo(signedData);

		// zapis podpisu
		MemoryMonitor.logMemoryUsage();
		notifyStart(2);

		if (sink.hasUri()) {
			Log.log(MessageManager.getMessage(TEXTS[5]));
			MemoryMonitor.logMemoryUsage();

			// For ASiC, the encoded CMS bytes are handed to SignatureDocuments.save together with
			// the source and sink URIs, instead of being written to the sink's stream.
			if (signingProperties.isAsic()) {
				ByteArrayOutputStream cmsByteOutputStream = new ByteArrayOutputStream();
				contentInfo.encode(cmsByteOutputStream);
				byte[] signBytes = cmsByteOutputStream.toByteArray();
				SignatureDocuments.save(signBytes,
						SignatureType.PKCS7, source.getUri(), sink.getUri());
			} else {
				
				OutputStream outputStream = sink.openOutputStream();
				contentInfo.encode(outputStream);
				outputStream.close();
			}

			// For a network URI, the sink's content is uploaded with DataWriter after the local
			// encoding.
			if (sink.isNetworkUri()) {
				DataWriter.writeData(sink.getUri(), sink.getContent());
			}
			MemoryMonitor.logMemoryUsage();

			String string = MessageFormat.format(
					MessageManager.getMessage(TEXTS[25]),	ByteUtils.toDisplayString(sink.getUri()));
			Log.log(string);
		} else {
			// zapis do strumienia
			contentInfo.encode(sink.openOutputStream());

		}

		// przekazanie atrybutów podpisu do wyniku
		MemoryMonitor.logMemoryUsage();
		notifyEnd(2);
		// Without a result object, nothing more is reported. Otherwise the signed attributes are
		// exposed through CertificateUtils.getAttributes.
		if (signingResult == null) {
			return;
		}
		signingResult.setAttributes(CertificateUtils.getAttributes(signerInfo.getAuthenticatedAttributes()));
	}
	/**
	 * Podpisuje plik z podanymi właściwościami podpisu.
	 * 
	 * @param inputFileURI
	 *            plik z danymi do podpisu.
	 * @param outputFileURI
	 *            plik podpisu.
	 * @param signingProperties the signing properties
	 * @throws PasswordException
	 *             if an error occurs reading the password.
	 * @throws Exception if an error occurs during signing.
	 * 
	 */

	public void signFileWithProperties(URI inputFileURI, URI outputFileURI,
			SigningProperties signingProperties) throws PasswordException,
			Exception {

		// Replaces the instance's properties, which later calls on this object keep using.
		this.signingProperties = signingProperties;

		Log.log(MessageManager.getMessage(TEXTS[26]));

		signFile(inputFileURI, outputFileURI);

		Log.log(MessageManager.getMessage(TEXTS[1]));
	}

	/**
	 * Podpisuje dane ze źródła z podanymi właściwościami podpisu.
	 * 
	 * @param source
	 *            Transport source with document data to sign.
	 * @param sink
	 *            Transport for signature.
	 * @param signingProperties the signing properties
	 * @throws PasswordException
	 *             if an error occurs reading the password.
	 * @throws Exception if an error occurs during signing.
	 * 
	 */
	public void signStreamsWithProperties(TransportSource source,
			UriTransport sink, SigningProperties signingProperties)
					throws PasswordException, Exception {

		this.signingProperties = signingProperties;

		Log.log(MessageManager.getMessage(TEXTS[35]));
		// The source path becomes the digestedAttributeValue attribute, or TEXTS[22] when the
		// source has no path.
		String digestedAttributeValue = source.getPath();
		if (digestedAttributeValue == null) {
			digestedAttributeValue = TEXTS[22];
		}
		signToStream(source, digestedAttributeValue, sink);

		Log.log(MessageManager.getMessage(TEXTS[38]));
	}

	/**
	 * Tworzy identyfikator algorytmu podpisu na podstawie algorytmu klucza
	 * certyfikatu i algorytmu skrótu.
	 * 
	 */
	protected AlgorithmIdentifier createDigestAlgorithmId(
			final SigningProperties properties) {

		// In mode 0, a signer key whose algorithm OID equals TEXTS[19] (compared
		// case-insensitively as a dotted string) selects the first table. Any other key, or any
		// nonzero mode, falls through to the second table.
		int offset = getMode();
		if(offset == 0){
			AlgorithmIdentifier digestAlgId;
			final String onlineSecureWebSite = 
					 properties.getKeyCertInfo()
					.getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier().getOID()
					.toDottedString();


			if (onlineSecureWebSite.equalsIgnoreCase(TEXTS[19])) {

				SupportedDigestAlgorithm digestAlgorithm = properties.getDigestAlgorithm();

				if (digestAlgorithm == SupportedDigestAlgorithm.SHA1) {
					digestAlgId = new AlgorithmIdentifier(
							new OBJECT_IDENTIFIER(TEXTS[21]),
							new NULL());
					return digestAlgId;
				} 
				else if (digestAlgorithm == SupportedDigestAlgorithm.SHA256) {
					digestAlgId = new AlgorithmIdentifier(
							new OBJECT_IDENTIFIER(TEXTS[32]),
							new NULL());
					return digestAlgId;
				} else if (digestAlgorithm == SupportedDigestAlgorithm.SHA384) {
					digestAlgId = new AlgorithmIdentifier(
							new OBJECT_IDENTIFIER(TEXTS[34]),
							new NULL());
					return digestAlgId;
				} else if (digestAlgorithm == SupportedDigestAlgorithm.SHA512) {
					digestAlgId = new AlgorithmIdentifier(
							new OBJECT_IDENTIFIER(TEXTS[39]),
							new NULL());
					return digestAlgId;
				} else {
					// A digest outside SHA-1 to SHA-512 yields null, and that null is passed on to
					// buildSignerInfo.
					return null;
				}
			}
		}

		// Example: mode 0 with a key OID that is not TEXTS[19] and SHA256 reaches this table and
		// returns TEXTS[27].
		SupportedDigestAlgorithm digestAlgorithm = properties.getDigestAlgorithm();

		if (digestAlgorithm == SupportedDigestAlgorithm.SHA1) {
			AlgorithmIdentifier digestAlgId = new AlgorithmIdentifier(
					new OBJECT_IDENTIFIER(TEXTS[17]),
					new NULL());
			return digestAlgId;
		} else if (digestAlgorithm == SupportedDigestAlgorithm.SHA256) {
			AlgorithmIdentifier digestAlgId = new AlgorithmIdentifier(
					new OBJECT_IDENTIFIER(TEXTS[27]),
					new NULL());
			return digestAlgId;
		} else if (digestAlgorithm == SupportedDigestAlgorithm.SHA384) {
			AlgorithmIdentifier digestAlgId = new AlgorithmIdentifier(
					new OBJECT_IDENTIFIER(TEXTS[11]),
					new NULL());
			return digestAlgId;
		} else if (digestAlgorithm == SupportedDigestAlgorithm.SHA512) {
			AlgorithmIdentifier digestAlgId = new AlgorithmIdentifier(
					new OBJECT_IDENTIFIER(TEXTS[13]),
					new NULL());
			return digestAlgId;
		} else {
			return null;
		}

	}

	/**
	 * Rozszerza podpis o znacznik czasu i dane walidacyjne zgodnie z typem podpisu.
	 * 
	 * @param signedData SignedData
	 * @param signerInfo SignerInfo
	 * 
	 * @throws pl.com.galmelix.timestamp.CodedException
	 * @throws EngineCodeException
	 * @throws PasswordException 
	 * @throws InvalidBERException 
	 * @throws CodedException 
	 */
	public void processSignature(SignedData signedData,
			SignerInfo signerInfo) throws pl.com.galmelix.timestamp.CodedException, EngineCodeException,
			PasswordException, InvalidBERException, CodedException  {

		Log.log(MessageManager.getMessage(TEXTS[7]));

		SignatureType signatureType = signingProperties.getSignatureType();

		// A plain PKCS7 type adds nothing. Every type beyond PKCS7 gets a signature timestamp,
		// verified against the current time.
		if (signatureType.isParentThan(SignatureType.PKCS7)) {

			VerifyingProperties verifyingProperties = new VerifyingProperties();
			verifyingProperties
			.setLocalStore(signingProperties.getLocalStore());

			verifyingProperties.setVerifyingDate(new GregorianCalendar()
			.getTime());

			RevocationChecker verifyingContext = new RevocationChecker(
					verifyingProperties, signingProperties
					.getPublicProvider(), verifyingProperties.getVerifyingDate() , null);
			addTimeStampToken(signerInfo, verifyingContext);

			// Types beyond PKCS7_T that are not PADES verify the signer certificate first, because
			// the later steps read the certificates and revocation entries from verifyingContext.
			if (signatureType.isParentThan(SignatureType.PKCS7_T)
					&& !signatureType.isPADES()) {

				// sprawdź certyfikat podpisującego
				verifyingContext.verifyCertificate(
						signingProperties.getKeyCertInfo().getCertDecoded(),
						true, 1, null);
				// Exactly PKCS7_C adds references only; types beyond PKCS7_C embed the full
				// certificates and revocation data in the SignedData.
				if (signatureType == SignatureType.PKCS7_C) {

					addCertificatesAndCrls(signerInfo, verifyingContext);

				}
				if(signatureType.isParentThan(SignatureType.PKCS7_C)){
					addValidationData(signedData, signerInfo,verifyingContext);
				}
			}
		}
		Log.log(MessageManager.getMessage(TEXTS[8]));
	}

	public static void setMode(int mode) {
		// Changes the mode for all instances at once, because the field is static.
		DocumentSigner.mode = mode;
	}
	/** Clears the given bits of the mode (CounterSigner sets 2 while it writes). */
	public static void clearMode(int flag) {
		mode &= ~flag;
	}

	public static int getMode() {
		return mode;
	}


	/**
	 * Filled once by the static initializer; every message key and OID in the class is looked up
	 * here by index.
	 */
	private static final String [] TEXTS;

	public static int getModeOffset() {
		// Returns 40 when the mode is 0 and 0 for any other mode.
		if (getMode()==0){
			return 40;
		}else
		return 0;
	}
}
