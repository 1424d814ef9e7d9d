/*
 * Verifies one PKCS#7 signer. The two-argument verify takes the signing certificate out of the
 * SignerInfo and passes it to the three-argument verify. That method builds the certificate path,
 * hashes the signed content (or the external data named in the properties when the content cannot
 * be read) and checks the signed attributes, the signature bytes, optional page digests of a Site,
 * the signer certificate hash, a time stamp and finally the certificate at the chosen time. A
 * check fails either by returning false with errorMessage and errorCode set, or by throwing.
 * Identifiers and message keys come from the messages table built in the static initializer.
 */
package pl.com.galmelix.i.signing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.codec.CertTemplate;
import pl.com.galmelix.codec.Certificate3;
import pl.com.galmelix.codec.TaggedBlock;
import pl.com.galmelix.codec.TaggedChoice2;
import pl.com.galmelix.codec.data.DataContent;
import pl.com.galmelix.config.tsl.TslSettings;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyGenerationException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.timestamp.ErrorCodeException;
import pl.com.galmelix.signing.CertificateVerifier;
import pl.com.galmelix.signing.TimeStampClient;
import pl.com.galmelix.signing.VerificationException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.ResourceSource;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.archive.Page;
import pl.com.galmelix.xml.archive.Site;

public class SignedDocumentVerifier extends VerifyingAdapter {
	
	/**
	 * Stored by setWrapperFactory and handed on to ASN1Utils.buildCertPath, SignatureValidator and
	 * the time-stamp wrapper conversions; it stays null until the setter is called.
	 */
	CertificateInfoWrapperFactory wrapperFactory = null;
	
	/**
	 * Ustawienie fabryki tworz¹cej obiekty opakowuj¹ce dla wewnetrznych struktur danych.
	 * @param factory
	 */
	@Override
	public void setWrapperFactory(CertificateInfoWrapperFactory factory){
		this.wrapperFactory = factory;
	}
	
	
	/**
	 * Sprawdza poprawnosc podpisanych atrybutów i certyfikatu.
	 * 
	 * @param signerInfo w postaci obiektu SignerInfo
	 * @param trustedSite obiekt z referencjami, których skróty maja zostac
	 * sprawdzone (moze byc null)
	 * @return true jesli weryfikacja zakonczyla sie powodzeniem
	 * @throws PasswordException
	 * @throws ProviderException
	 * @throws IOException
	 * @throws InvalidBERException
	 * @throws NoSuchFieldException
	 * @throws URISyntaxException
	 * @throws TransportException
	 * @throws ErrorCodeException
	 * @throws VerificationException
	 * @throws EngineException 
	 */
	public boolean verify(SignerInfo signerInfo, Site trustedSite)
			throws PasswordException, ProviderException, IOException,
			InvalidBERException, NoSuchFieldException, URISyntaxException,
			TransportException, ErrorCodeException,
			VerificationException, EngineException, NoSuchAlgorithmException, KeyGenerationException {
		
		// Clears error state left by an earlier call; -1 is the "no error" value that the
		// reference check after verifyReferences relies on.
		this.errorMessage = "";
		this.errorCode = -1;
		
		// The certificate comes from the signer info itself, so the delegate below checks the
		// signature against the certificate the signer embedded.
		org.mozilla.jss.pkix.cert.Certificate cert = ASN1Utils.extractCertificate(signerInfo);
		return verify(signerInfo, cert, trustedSite);
	}

	
	/**
	 * Returns true only after the signature, page references, certificate hash and certificate
	 * checks all pass; each false return sets errorCode (1007, 1009, 1039 or 1002) and the
	 * matching errorMessage.
	 */
	public boolean verify(SignerInfo signerInfo, org.mozilla.jss.pkix.cert.Certificate cert, Site trustedSite) throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException, ErrorCodeException, VerificationException, EngineException, NoSuchAlgorithmException, KeyGenerationException {
		
		this.errorMessage = "";
		this.errorCode = -1;
	
		// Step 3 brackets the cryptographic phase; it is popped only on the path that reaches the
		// certificate hash check.
		this.pushStep(3);
		
		if (this.verifyingResult != null)
			verifyingResult.setSigningCertificate(cert);
		
		byte[] digest = null;
		byte[] encodedMessage = null;
		
		if (this.verifyingResult != null) {
			// Path building and the trust-list import are skipped when only cryptographic
			// verification is requested; the local store is still recorded on the result either
			// way.
			if (!this.properties.isPerformOnlyCryptoVerification()) {
				// With the trust list enabled, the local store is first filled from it for this
				// certificate at the verifying date, so buildCertPath can find issuers there.
				if (TslSettings.isTslEnabled()) {
					LocalStore.buildFromTSL(this.properties.getLocalStore(), cert,
							this.properties.getVerifyingDate());
				}
				CertificateInfoWrapper[] certPath = ASN1Utils.buildCertPath(cert,
						this.properties.getLocalStore(), wrapperFactory,
						this.properties.getVerifyingDate());
				this.verifyingResult.setCertPath(certPath);
			}
			this.verifyingResult.setVerifyingLocalStore(this.properties.getLocalStore());
			this.verifyingResult.setSigningCertificate(cert);
		}

		// Both algorithms are resolved from identifiers in the signer info; digestAlg serves both
		// the content hash and the signature check.
		SupportedDigestAlgorithm digestAlg = SupportedDigestAlgorithm
				.fromIdentifier(signerInfo.getDigestAlgorithm().toOID());
		SupportedSignatureAlgorithm signAlg = SupportedSignatureAlgorithm
				.fromIdentifier(signerInfo.getDigestEncryptionAlgorithmIdentifier());
		
		// Any exception in this block, including the 1034 for an unknown content type or a failed
		// cast, sends control to the catch, which hashes external data instead.
		try {
			ContentInfo cont = signerInfo.p().d();
			
			// Two content types (entries 7 and 8 of the table) carry an OCTET_STRING, which holds
			// either inline bytes or a reference read through a file stream.
			if (cont.getContentType().equals(new OBJECT_IDENTIFIER(messages[7]))
					|| cont.getContentType().equals(new OBJECT_IDENTIFIER(messages[8]))) {
				
				OCTET_STRING octs = (OCTET_STRING) cont.getInterpretedContent();
				
				if (octs.b()) {
					// dane w pliku
					FileInputStream fis = new FileInputStream(octs.c());
					digest = signatureChecker.hashMessage(fis, digestAlg);
					fis.close();
				} else {
					// For inline bytes the raw content also becomes encodedMessage, which is what
					// the signature is checked against when there are no signed attributes.
					encodedMessage = octs.toByteArray();
					digest = signatureChecker
							.hashMessage(encodedMessage, digestAlg);
				}
			} else if (cont.getContentType().equals(new OBJECT_IDENTIFIER(messages[11]))) {
				// Certificate3 and CertTemplate content is re-encoded before hashing, so the
				// digest covers that encoding and not bytes stored elsewhere.
				encodedMessage = org.mozilla.jss.asn1.ASN1Util.encode((Certificate3) cont.getInterpretedContent());
				digest = signatureChecker.hashMessage(encodedMessage, digestAlg);
				
			} else if (cont.getContentType().equals(new OBJECT_IDENTIFIER(messages[2]))) {
				encodedMessage = org.mozilla.jss.asn1.ASN1Util.encode((CertTemplate) cont.getInterpretedContent());
				digest = signatureChecker.hashMessage(encodedMessage, digestAlg);
				
			} else if (cont.getContentType().equals(new OBJECT_IDENTIFIER(messages[3]))) {
				
				DataContent content = (DataContent) cont.getInterpretedContent();
				
				digest = signatureChecker
						.hashMessage(content.toByteArray(), digestAlg);
				
			} else {
				throw new EngineException(MessageManager
						.getMessage(messages[4]), 1034);
			}

		} catch (Exception ex) {
			
			// Detached data: a signed-data buffer in the properties takes precedence; otherwise
			// the first reference wrapper's location is read and hashed, and an empty or null list
			// ends with 1038.
			byte[] signedDataBuffer = this.properties.getSignedDataBuffer();
			if (signedDataBuffer == null) {
				
				List<ReferenceWrapper> list = this.properties.getReferenceWrappers();
				ReferenceWrapper ref = null;
				
				if (list == null || list.size() <= 0) {

					Log.log(MessageManager
							.getMessage(messages[18]));
					throw new EngineException(MessageManager
							.getMessage(messages[0]), 1038);
				} else {
					ref = (ReferenceWrapper) properties.getReferenceWrappers().get(0);
				}

				if (verifyingResult != null)
					this.verifyingResult.setSignedData(ref
							.getDataLocation());

				ResourceSource data = new ResourceSource(ref
						.getDataLocation());
				try {
					digest = DataReader.digestContent(data, digestAlg, null);
				} catch (Exception ex2) {
				}

			} else {
				digest = signatureChecker.hashMessage(this.properties.getSignedDataBuffer(), digestAlg);
			}
		}

		// For TIMESTAMP_P7 signatures the content is decoded as a TaggedBlock, and the imprint it
		// carries is compared with a fresh hash of the first referenced data, computed with the
		// algorithm named inside the block; a mismatch returns false with 1007.
		if (this.verifyingResult.getSignatureType() == SignatureType.TIMESTAMP_P7) {
			
			// pobranie oryginalnego ContentInfo
			ContentInfo cont = signerInfo.p().d();
			
			if (cont.getContentType().equals(new OBJECT_IDENTIFIER(messages[16]))) {
				
				// oktety
				OCTET_STRING octs = (OCTET_STRING) cont.getInterpretedContent();
				
				// rozkodowanie na podstawie szablonu
				TaggedBlock sign = (TaggedBlock) TaggedBlock.getTemplate().decode(new ByteArrayInputStream(octs.toByteArray()));
				
				// obliczenie skrótu
				SupportedDigestAlgorithm digAlg = SupportedDigestAlgorithm.fromOid(sign.getKind().a_4().a_4());
				
				byte[] calculatedDigest = null;
				byte[] hmessage = sign.getKind().b().a_4();
				
				List<ReferenceWrapper> list = this.properties.getReferenceWrappers();
				ReferenceWrapper ref = null;
				
				if (list == null || list.size() <= 0) {					
					throw new EngineException(MessageManager.getMessage(messages[9]), 1038);
				} else {
					ref = (ReferenceWrapper) properties.getReferenceWrappers().get(0);
				}

				if (verifyingResult != null)
					this.verifyingResult.setSignedData(ref.getDataLocation());

				ResourceSource data = new ResourceSource(ref.getDataLocation());
				try {
					calculatedDigest = DataReader.digestContent(data, digAlg, null);
				} catch (Exception ex) {
				}
				
				boolean imprintsMatch = ByteUtils.areEqual(calculatedDigest, hmessage);
				
				if(!imprintsMatch){
					this.errorMessage = MessageManager.getMessage(messages[21]);
					this.errorCode = 1007;
					return false;
				}
			}
		}
		
		// When signed attributes exist, SignatureValidator checks them against the content digest;
		// a non-null result means failure and carries its own message and code.
		SET signedAttrs = signerInfo.getAuthenticatedAttributes();

		if (signedAttrs != null) {
			VerificationResult result = SignatureValidator.verifySignerInfo(
					signedAttrs, verifyingResult, digest, this.properties, wrapperFactory);
					
			if (result != null) {
				this.errorMessage = result.getMessage();
				this.errorCode = result.getCode();
				return false;
			}
			// With signed attributes the signature covers their DER encoding, not the content, so
			// encodedMessage is replaced here.
			encodedMessage = org.mozilla.jss.asn1.ASN1Util.encode(signedAttrs);
		}

		byte signature[] = signerInfo.getEncryptedDigest();

		Log.log(MessageFormat.format(MessageManager
				.getMessage(messages[12]), signAlg.toString()));
		// First attempt uses the DER encoding chosen above; a failure is not final when attributes
		// exist.
		boolean isStdOK = signatureChecker.verifySignature(encodedMessage,
				signature, signAlg, cert, digestAlg);

		if (!isStdOK) {
			if (signedAttrs != null) {

				// Retry over the BER encoding of the attributes under their own tag, so a signer
				// that signed another encoding of the same set still verifies; only when both
				// attempts fail is 1009 returned. Without attributes a single failure gives 1009
				// with a different message.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				signedAttrs.BERencode(signedAttrs.getTag(), bos);
				byte[] encodedSignedAttrs = bos.toByteArray();
				
				isStdOK = signatureChecker.verifySignature(encodedSignedAttrs,
						signature, signAlg, cert, digestAlg);

				if (!isStdOK) {
					this.errorMessage = MessageManager
							.getMessage(messages[10]);
					this.errorCode = 1009;
					return false;
				}
			} else {
				this.errorMessage = MessageManager.getMessage(messages[13]);
				this.errorCode = 1009;
				return false;
			}
		}
		Log.log(MessageFormat.format(MessageManager
				.getMessage(messages[14]), signAlg.toString()));
		
		// verifyReferences reports only through errorCode, which was reset to -1 at entry, so any
		// other value means at least one page digest mismatched.
		if (trustedSite != null) {
			this.verifyReferences(trustedSite);
			if (this.errorCode != -1) {
				return false;
			}
		}
		
		this.popStep(3);
		
		// A matching hash of the signing certificate must appear in the signed attributes,
		// otherwise 1039.
		if (!SignatureValidator.containsMatchingCertHash(signedAttrs, cert)) { // musi byæ
			this.errorMessage = MessageManager.getMessage(messages[20]);
			this.errorCode = 1039;
			return false;
		}

		// The verifying date is the default check time; the branches below may replace it with a
		// time-stamp time.
		Date time = this.properties.getVerifyingDate();
		
		CertificateVerifier certVerifier = new CertificateVerifier(
				this.properties, signatureChecker, time, verifyingResult);
		
		boolean signedOrUnsignedTimePresent = false;
		// Any signed or unsigned time attribute found on the signer counts as time already
		// present, so no new stamp is requested.
		String[] timeIds = CertificateUtils.findAttributeIndices(signerInfo);
		if (timeIds.length > 0) {
			signedOrUnsignedTimePresent = true;
		}

		// With a new signature type set there are three cases: request a stamp when the type needs
		// one and no time exists, verify an existing stamp at the index given by timeStampId, or
		// use the verifying date. Without a new signature type, time stays the verifying date.
		if (this.properties.getNewSignatureType() != null) {
			if (this.properties.getNewSignatureType().hasTimestamp()
					&& !signedOrUnsignedTimePresent) {
				
				TimeStampingResultWrapper timestampWrapper = new TimeStampingResultWrapper();
				this.pushStep(0);
				
				// weryfikacja kontra tslCerts
				
				TimeStampClient tsc = new TimeStampClient(this.properties
						.getTimeStampingProperties(), this.tslCerts);
				
				// The stamp is requested over a hash of the signature value itself, using the
				// digest algorithm from the time-stamping properties.
				ContentInfo timeStampToken = tsc
						.requestTimeStampAndParse(signatureChecker.hashMessage(
								signature, this.properties
										.getTimeStampingProperties()
										.getDigestAlgorithm()), this.properties
								.getTimeStampingProperties().getDigestAlgorithm(),
								timestampWrapper, properties.getLocalStore(), this.wrapperFactory);
				
				// The token is appended to the unsigned attributes, creating the set through
				// signerInfo.b when absent, so the caller's SignerInfo is changed in place.
				SET attribs = signerInfo.getUnauthenticatedAttributes();
				
				if (attribs == null) {
					attribs = new SET();
					signerInfo.b(attribs);
				} else {
					attribs = signerInfo.getUnauthenticatedAttributes();
				}
				
				SET attribs2 = new SET();
				attribs2.addElement(timeStampToken);
				
				attribs.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messages[15]), attribs2));
				
				// The time returned by verifying the new stamp becomes the time at which the
				// certificate is checked.
				time = tsc.verifyTimeStamp(timeStampToken, signature, certVerifier,
						null);
				
				this.popStep(0);
				SignedData o = signerInfo.p();
				
				ContentInfo o2 = new ContentInfo(o);
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				o2.encode(output);
				
				if (this.verifyingResult != null)
					this.verifyingResult.setTimeStampingWrapper(timestampWrapper);

			} else if(this.properties.getTimeStampId() != null) {
				this.pushStep(7);
				
				OBJECT_IDENTIFIER id = new OBJECT_IDENTIFIER(messages[17]);
				ContentInfo signedData = null;
				time = null;
				
				// timeStampId is an index into the unsigned attributes; a non-numeric value
				// throws, and an index at or past the set size throws 1010.
				int tsId = Integer.parseInt(this.properties.getTimeStampId());
				
				SET as = signerInfo.getUnauthenticatedAttributes();
				
				if (as != null) {

					if (tsId >= as.size())
						throw new ErrorCodeException(MessageManager
								.getMessage(messages[1]), 1010);
					else {
						org.mozilla.jss.pkcs7.Attribute attr = (org.mozilla.jss.pkcs7.Attribute) as.elementAt(tsId);
						// Only an attribute of the type in entry 17 is used; any other leaves time
						// null and leads to 1011 below.
						if (id.equals(attr.getType())) {

							ASN1Value p7 = attr.getValues().elementAt(0);
							
							TimeStampClient tsc = new TimeStampClient(this.properties.getTimeStampingProperties(), tslCerts);
							ByteArrayOutputStream encodedP7 = new ByteArrayOutputStream();
							p7.encode(encodedP7);

							// The value is first decoded as a ContentInfo; if that fails it is
							// treated as an OCTET_STRING holding raw time-stamp data, verified by
							// verifyTimeStampData instead.
							try {
								signedData = (ContentInfo) ASN1Utils.decode(ContentInfo.getTemplate(), encodedP7
										.toByteArray());

							} catch (Exception ex) {
							}

							if (signedData != null) {
								
								time = tsc.verifyTimeStamp(signedData, signature,
										certVerifier, this.properties
												.getLocalStore());
								
								if (verifyingResult != null)
									this.verifyingResult.setTimeSource(0);
								
								if (verifyingResult != null)
									this.verifyingResult
											.setTimeStampingWrapper(ASN1Utils.toTimeStampingWrapper(signedData,
													properties.getLocalStore(), this.wrapperFactory));
								
							} else {
								
								byte[] timeStampData = ((OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(),
										org.mozilla.jss.asn1.ASN1Util.encode(p7))).toByteArray();
								
								time = tsc.verifyTimeStampData(timeStampData, signature, certVerifier, null);
								
								if (verifyingResult != null)
									this.verifyingResult
											.setTimeSource(0);
								
								if (verifyingResult != null)
									this.verifyingResult
											.setTimeStampingWrapper(ASN1Utils.toTimeStampingWrapper(timeStampData,
													properties.getLocalStore(), this.wrapperFactory));
							}
						}
					}
				}
				
				// A null time here means no usable stamp was found: no unsigned attributes, or an
				// attribute of the wrong type.
				if (time == null) {
					throw new ErrorCodeException(MessageManager
							.getMessage(messages[6]), 1011);
				}

				this.popStep(7);
			} else {
				time = this.properties.getVerifyingDate();
			}
		}

		// Step 4 brackets certificate verification at the time settled above.
		this.pushStep(4);
		certVerifier.setVerificationTime(time);

		if (this.verifyingResult != null) {
			SET unsignedAttrs = signerInfo.p().e();
			for (int i = 0; i < unsignedAttrs
					.size(); i++) {
				TaggedChoice2 unsAttr = (TaggedChoice2) unsignedAttrs
						.elementAt(i);
				if (unsAttr
						.getDefaultTag() == 0) {
					unsAttr.getContent();
				}
			}

			// The time actually used for the certificate check is the one recorded on the result.
			verifyingResult.setTime(time);
		}

		// On failure the subject name is read only to fill the message; if it cannot be decoded,
		// an empty name is used and 1002 is still returned.
		boolean ok = certVerifier.verifyCertificate(cert);
		String signerCN = "";
		if (!ok) {
			try {
				signerCN = cert
						.getInfo().getSubject().d();
			} catch (InvalidBERException ex) {
			}
			this.errorMessage = MessageFormat.format(MessageManager
					.getMessage(messages[5]), signerCN);
			this.errorCode = 1002;
			return false;
		}

		certVerifier.recordResult(cert, true,
				1, null);
		this.popStep(4);
		
		// Without a result object there is nowhere to put the converted attributes, so success is
		// returned directly.
		if (verifyingResult == null)
			return true;
		
		verifyingResult.setAttributes(ASN1Utils.toAttributes(signedAttrs, signerInfo));
		
		return true;
	}

	/**
	 * For each page, the first reference's location supplies the URI scheme and scheme-specific
	 * part, the page content is hashed with the algorithm named by the page's lastModified value,
	 * Base64-encoded and compared with the page's priority value. A mismatch sets 1007 and the
	 * loop continues; an exception is printed and that page leaves errorCode unchanged.
	 */
	private void verifyReferences(Site trustedSite) {
		
		List<Page> pages = trustedSite.getPages();
		
		PublicProvider prov = new PublicProvider();
		
		for (Page page : pages) {
			
			URI pageUrl = page.getUrl();
			URI scheme = ((ReferenceWrapper) this.properties.getReferenceWrappers().get(0)).getDataLocation();

			try {
				
				URI absoluteUri = new URI(scheme.getScheme(), scheme.getSchemeSpecificPart(), pageUrl.getPath());
				
				ResourceSource rs = new ResourceSource(absoluteUri);
				byte[] result = DataReader.digestContent(rs,
						SupportedDigestAlgorithm.fromUri(page.getLastModified().getValue()), null);
				
				String digest = prov.binToB64(result);
				
				if (!digest.equals(page.getPriority().getValue())) {
					System.err.println(messages[19]);
					this.errorMessage = messages[19];
					this.errorCode = 1007;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Holds 22 entries filled once at class load; verify uses them both as object-identifier
	 * strings and as message keys.
	 */
	private static final String[] messages;

	static {
		// odkodowanie tablicy napisow z dwoch spakowanych ciagow
		String[] table = new String[22];
		// count indexes the shared table, so the second loop continues where the first stopped.
		int count = 0;

		String packed = "";
		int packedLength = packed.length();
		// Only the first part's length is fixed; each later length is the character that follows
		// the previous part.
		int partLength = 21;
		int position = -1;
		do {
			// The increment skips the length character; for example the first part spans positions
			// 0 to 20, position then becomes 21, the character there gives length L, and the next
			// part spans 22 to 21+L.
			position++;
			table[count++] = decode(packed.substring(position, position + partLength), 90);
			position += partLength;
			if (position < packedLength) {
				partLength = packed.charAt(position);
			}
		} while (position < packedLength);

		packed = "";
		packedLength = packed.length();
		// The second run restarts the same scheme with its own first length of 26 and its own
		// mask, 67.
		partLength = 26;
		position = -1;
		do {
			position++;
			table[count++] = decode(packed.substring(position, position + partLength), 67);
			position += partLength;
			if (position < packedLength) {
				partLength = packed.charAt(position);
			}
		} while (position < packedLength);

		messages = table;
	}

	private static String decode(String part, int mask) {

		// XORs each character with mask ^ key, where key cycles through seven values by index
		// modulo 7, so positions 0 and 7 share a key; for mask 90 at index 0, 90 ^ 5 = 95.
		char[] decodedChars = part.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
			case 0:
				key = 5;
				break;
			case 1:
				key = 78;
				break;
			case 2:
				key = 54;
				break;
			case 3:
				key = 49;
				break;
			case 4:
				key = 109;
				break;
			case 5:
				key = 19;
				break;
			default:
				key = 16;
				break;
			}
			decodedChars[i] = (char) (decodedChars[i] ^ (mask ^ key));
			i++;
		} while (i < decodedChars.length);

		// Interning gives the same String instance for equal decoded values.
		return new String(decodedChars).intern();
	}

}
