/*
 * Verifies a signature held in a PKCS#7 SignerInfo. It recomputes the content digest from embedded
 * content, an external file, a caller buffer or the first declared reference, checks the signed
 * attributes against that digest, and then checks the cryptographic signature with the signing
 * certificate. Next it optionally checks sitemap entry digests and settles the verification time:
 * it requests a new timestamp, reads an existing one chosen by index, or uses the configured date.
 * It then validates the certificate at that time through RevocationChecker. Failures return false
 * and set the inherited errorMessage and errorCode fields, which both public methods reset to
 * empty and -1 on entry. Message keys and object identifiers come from the strings table that the
 * static initializer fills.
 */
package pl.com.galmelix.signing;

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
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.Evidence;
import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.asn1.SourceModel;
import pl.com.galmelix.asn1.StructuredContent;
import pl.com.galmelix.asn1.records.DumpRecord;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crl.ModeFlags;
import pl.com.galmelix.crl.TimeStampClient;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.crypto.common.utils.CryptoUtils;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SignatureAdapter;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyGenerationException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.settings.Settings2;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.Resource;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.sitemap.Sitemap;
import pl.com.galmelix.xml.sitemap.SitemapUrl;

/**
 * 
 * Weryfikuje podpis istniejący już w strukturze SignerInfo.
 * 
 */
public class SignatureVerifier extends SignatureAdapter
{
	/**
	 * Null until the setter is called; it is handed on to cert path building, signed attribute
	 * checks and timestamp wrapper creation, so it must be set before verifying.
	 */
	CertificateInfoWrapperFactory certificateInfoWrapperFactory = null;

	@Override
	public void setCertificateInfoWrapperFactory(
			CertificateInfoWrapperFactory certificateInfoWrapperFactory)
	{
		this.certificateInfoWrapperFactory = certificateInfoWrapperFactory;
	}

	/**
	 * Takes the signing certificate out of the SignerInfo through ASN1Utils and hands the whole
	 * job to verifyWithCertificate, which resets the error fields again.
	 */
	public boolean verify(SignerInfo signerInfo, Sitemap sitemap)
			throws PasswordException, ProviderException, IOException,
			InvalidBERException, NoSuchFieldException, URISyntaxException,
			TransportException, ModeFlags, VerificationException,
			EngineException, NoSuchAlgorithmException, KeyGenerationException
	{
		this.errorMessage = "";
		this.errorCode = -1;

		org.mozilla.jss.pkix.cert.Certificate signingCertificate = ASN1Utils
				.getSigningCertificate(signerInfo);

		return verifyWithCertificate(signerInfo, signingCertificate, sitemap);
	}

	/**
	 * Runs the full check with a given certificate. It returns false with code 1007 on a content
	 * digest mismatch, 1009 when the signature does not verify, 1039 when the signed attributes do
	 * not match the certificate and 1002 when the certificate is not valid at the chosen time.
	 * Missing references, a bad timestamp index or an unusable timestamp are thrown as exceptions
	 * instead. A null sitemap skips the sitemap digest check.
	 */
	public boolean verifyWithCertificate(SignerInfo signerInfo,
			org.mozilla.jss.pkix.cert.Certificate signingCertificate, Sitemap sitemap)
			throws PasswordException, ProviderException, IOException,
			InvalidBERException, NoSuchFieldException, URISyntaxException,
			TransportException, ModeFlags, VerificationException,
			EngineException, NoSuchAlgorithmException, KeyGenerationException
	{
		this.errorMessage = "";
		this.errorCode = -1;

		// Step 3 is closed by endStep(3) only after the signature and sitemap checks pass; the
		// returns between here and there leave it open.
		beginStep(3);

		if (verifyingResult != null)
		{
			verifyingResult.setSigningCertificate(signingCertificate);
		}

		byte[] contentBytes = null;
		byte[] messageDigest = null;

		if (verifyingResult != null)
		{
			// With crypto-only verification, neither the local store fill from the trusted list
			// nor the certification path is built, so the result then holds no cert path.
			if (!verifyingProperties.isPerformOnlyCryptoVerification())
			{
				if (Settings2.isAutoSave())
				{
					LocalStore.buildFromTSL(verifyingProperties.getLocalStore(),
							signingCertificate, verifyingProperties.getVerifyingDate());
				}

				CertificateInfoWrapper[] certPath = ASN1Utils.buildCertPath(
						signingCertificate, verifyingProperties.getLocalStore(),
						certificateInfoWrapperFactory, verifyingProperties.getVerifyingDate());
				verifyingResult.setCertPath(certPath);
			}

			verifyingResult.setVerifyingLocalStore(verifyingProperties.getLocalStore());
			verifyingResult.setSigningCertificate(signingCertificate);
		}

		// 0. obliczamy streszczenie z sekcji data i porównujemy z tym co w
		// elemencie PKCS9 MessageDigest
		SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm
				.fromIdentifier(signerInfo.getDigestAlgorithm().toOID());
		// The digest algorithm serves both content hashing and signature verification; the
		// signature algorithm comes from the digest-encryption identifier.
		SupportedSignatureAlgorithm signatureAlgorithm = SupportedSignatureAlgorithm
				.fromIdentifier(signerInfo.getDigestEncryptionAlgorithmIdentifier());

		try
		{
			// Any exception in this block, including the EngineException 1034 for an unrecognised
			// content type, ends up in the catch below, which falls back to a caller buffer or an
			// external reference.
			org.mozilla.jss.pkcs7.ContentInfo data = signerInfo.p().d();

			if (data.getContentType().equals(new OBJECT_IDENTIFIER(strings[15]))
					|| data.getContentType().equals(new OBJECT_IDENTIFIER(strings[13])))
			{
				OCTET_STRING signedOctetString = (OCTET_STRING) data.getInterpretedContent();

				// When b() is true the content lives in the file named by c() and is hashed as a
				// stream, so contentBytes stays null here.
				if (signedOctetString.b())
				{
					// signed data in external file - get handler to file
					FileInputStream fileStream = new FileInputStream(
							signedOctetString.c());
					messageDigest = cryptoProvider.hashMessage(fileStream,
							digestAlgorithm);

					fileStream.close();
				}
				else
				{
					// signed data in octetstring section
					contentBytes = signedOctetString.toByteArray();
					messageDigest = cryptoProvider.hashMessage(contentBytes,
							digestAlgorithm);
				}
			}
			else if (data.getContentType().equals(new OBJECT_IDENTIFIER(strings[6])))
			{
				contentBytes = org.mozilla.jss.asn1.ASN1Util.encode(
						(StructuredContent) data.getInterpretedContent());

				messageDigest = cryptoProvider.hashMessage(contentBytes,
						digestAlgorithm);
			}
			else if (data.getContentType().equals(new OBJECT_IDENTIFIER(strings[5])))
			{
				contentBytes = org.mozilla.jss.asn1.ASN1Util.encode(
						(SourceModel) data.getInterpretedContent());
				messageDigest = cryptoProvider.hashMessage(contentBytes,
						digestAlgorithm);
			}
			else if (data.getContentType().equals(new OBJECT_IDENTIFIER(strings[14])))
			{
				// Only the record's getData() bytes are hashed, and contentBytes is not set for
				// this type.
				DumpRecord dBase = (DumpRecord) data
						.getInterpretedContent();
				messageDigest = cryptoProvider.hashMessage(dBase.getData(),
						digestAlgorithm);
			}
			else
			{
				throw new EngineException(MessageManager.getMessage(strings[4]),
						1034);
			}
		}
		catch (Exception e)
		{
			// brak sekcji data w strukturze podpisanej PKCS7
			if (verifyingProperties.getSignedDataBuffer() != null)
			{
				// A signed data buffer from the properties takes priority over the declared
				// references.
				messageDigest = cryptoProvider.hashMessage(
						verifyingProperties.getSignedDataBuffer(), digestAlgorithm);
			}
			else
			{
				// signed data in external file - get handler to file
				List<ReferenceWrapper> referenceWrappers = verifyingProperties
						.getReferenceWrappers();

				// brak zadeklarowanych, podpisywanych zasobów
				if (referenceWrappers == null
						|| verifyingProperties.getReferenceWrappers().size() <= 0)
				{
					// With no buffer and no references there is nothing to hash, so the
					// EngineException 1038 leaves the method from inside the catch.
					LogDispatcher.log(MessageManager.getMessage(strings[9]));

					throw new EngineException(
							MessageManager
									.getMessage(strings[7]),
							1038);
				}
				else
				{
					// Only the first reference is used; its location is recorded in the result
					// before it is read.
					ReferenceWrapper refer = (ReferenceWrapper) verifyingProperties
							.getReferenceWrappers().get(0);
					// we are storing uri in verifying result
					if (verifyingResult != null)
					{
						verifyingResult.setSignedData(refer.getDataLocation());
					}

					Resource resource = new Resource(
							refer.getDataLocation());
					try
					{
						// If reading or digesting fails, messageDigest stays null and is still
						// handed to the signed attribute check.
						messageDigest = DataReader.digest(resource, digestAlgorithm, null);
					}
					catch (Exception ex)
					{

					}
				}
			}
		}

		// 0c. Sprawdzamy czy zgadza sie obliczony message digest z tym co na
		// tsc/x
		if (verifyingResult.getSignatureType() == SignatureType.TIMESTAMP_P7)
		{
			// Extra check for TIMESTAMP_P7 signatures whose content type matches strings[10]: the
			// content is parsed as a TbsCertList whose getSignatureAlgorithm() supplies both the
			// digest algorithm and the expected digest of the external data.
			org.mozilla.jss.pkcs7.ContentInfo data = signerInfo.p().d();

			if (data.getContentType().equals(new OBJECT_IDENTIFIER(strings[10])))
			{
				OCTET_STRING signedOctetString = (OCTET_STRING) data.getInterpretedContent();

				TbsCertList signedDataParser = (TbsCertList) TbsCertList
						.getTemplate().a(
								new ByteArrayInputStream(
										signedOctetString.toByteArray()));

				SupportedDigestAlgorithm digestAlgorithmTSC = SupportedDigestAlgorithm
						.fromIdentifier(signedDataParser.getSignatureAlgorithm().getName()
								.a_4());
				byte[] expectedMsgDigest = signedDataParser.getSignatureAlgorithm().getValue()
						.a_4();

				// get external signed data for digest
				byte[] externalSignedData = null;

				// This path needs at least one reference and throws 1038 otherwise; only the first
				// one is digested.
				if (verifyingProperties.getReferenceWrappers() == null
						|| verifyingProperties.getReferenceWrappers().size() <= 0)
				{
					throw new EngineException(
							MessageManager.getMessage(strings[17]),
							1038);
				}

				ReferenceWrapper refer = (ReferenceWrapper) verifyingProperties
						.getReferenceWrappers().get(0);
				// we are storing uri in verifying result
				if (verifyingResult != null)
				{
					verifyingResult.setSignedData(refer.getDataLocation());
				}

				Resource resource = new Resource(
						refer.getDataLocation());

				try
				{
					externalSignedData = DataReader.digest(resource,
							digestAlgorithmTSC, null);
				}
				catch (Exception ex)
				{
				}

				// A failed read leaves externalSignedData null, which counts as a mismatch and
				// yields code 1007.
				boolean result = externalSignedData != null
						&& ByteUtils.areEqual(externalSignedData, expectedMsgDigest);

				if (!result)
				{
					this.errorMessage = MessageManager.getMessage(strings[8]);
					this.errorCode = 1007;

					return false;
				}
			}
		}

		// -----------------------------------------------------------------------------------------------------------------
		// 1. Sprawdzanie atrybutow podpisywanych
		// Weryfikacja atrybutów z podpisem
		org.mozilla.jss.asn1.SET signedAttrs = signerInfo.getAuthenticatedAttributes();

		byte[] signedDataToVerify;

		if (signedAttrs != null)
		{
			// verifySignerAttributes returns null on success; otherwise its message and code are
			// copied into the error fields unchanged.
			VerificationFailure attrResult = 
				SignatureHelper2.verifySignerAttributes(signedAttrs, verifyingResult, 
					messageDigest, verifyingProperties, certificateInfoWrapperFactory);

			if (attrResult != null)
			{
				this.errorMessage = attrResult.getMessage();
				this.errorCode = attrResult.getCode();
				return false;
			}

			// With signed attributes present, the signature covers their encoding rather than the
			// content itself; without them it covers the raw contentBytes.
			signedDataToVerify = org.mozilla.jss.asn1.ASN1Util.encode(signedAttrs);
		}
		else
		{
			signedDataToVerify = contentBytes;
		}

		// Podpis
		byte[] signature = signerInfo.getEncryptedDigest();

		LogDispatcher.log(MessageFormat.format(
				MessageManager.getMessage(strings[2]),
				signatureAlgorithm.toString()));

		boolean result = cryptoProvider.verifySignature(signedDataToVerify,
				signature, signatureAlgorithm, signingCertificate, digestAlgorithm);

		if (!result)
		{
			if (signedAttrs != null)
			{
				// ponowna proba z atrybutami zakodowanymi jako SET
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				// The retry encodes the attributes with BERencode using the SET's own tag instead
				// of ASN1Util.encode; if either encoding verifies, the method continues.
				signedAttrs.BERencode(signedAttrs.getTag(), outputStream);

				byte[] set = outputStream.toByteArray();
				boolean result2 = cryptoProvider.verifySignature(set, signature,
						signatureAlgorithm, signingCertificate, digestAlgorithm);

				if (!result2)
				{
					this.errorMessage = MessageManager.getMessage(strings[18]);
					this.errorCode = 1009;

					return false;
				}
			}
			else
			{
				this.errorMessage = MessageManager.getMessage(strings[21]);
				this.errorCode = 1009;

				return false;
			}
		}

		LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(strings[12]),
				signatureAlgorithm.toString()));

		if (sitemap != null)
		{
			// verifyDigests reports failure only through errorCode, so the check compares it with
			// the -1 set on entry.
			this.verifyDigests(sitemap);

			if (this.errorCode != -1)
			{
				return false;
			}
		}

		endStep(3);

		// 3. Weryfikacja atrybutow podpisywanych wzgledem certyfikatu
		// podpisujacego
		if (!SignatureHelper2.verifyMessageDigest(signedAttrs, signingCertificate))
		{
			// Reached when SignatureHelper2 finds that the signed attributes do not match the
			// signing certificate.
			this.errorMessage = MessageManager.getMessage(strings[1]);
			this.errorCode = 1039;

			return false;
		}

		// 4. zbudowanie sciezki
		Date currentDate = verifyingProperties.getVerifyingDate();

		// The validator starts with the configured verifying date, is also used to check timestamp
		// tokens below and gets its final date at step 4.
		RevocationChecker certValidator = new RevocationChecker(verifyingProperties,
				this.cryptoProvider, currentDate, verifyingResult);
		int alreadySigned = 0;
		String[] idxs = CryptoUtils.findMatchingIndices(signerInfo);

		// Any matching index marks the signer as already handled, which blocks requesting a new
		// timestamp below.
		if (idxs.length > 0) alreadySigned = 1;

		// With no new signature type, currentDate stays the configured verifying date.
		if (verifyingProperties.getNewSignatureType() != null)
		{
			// The request carries the hash of the signature value under the timestamping digest
			// algorithm, so the token binds the signature rather than the content.
			if (verifyingProperties.getNewSignatureType().hasTimestamp() && alreadySigned == 0)
			{
				TimeStampingResultWrapper timeStampingResult = null;

				timeStampingResult = new TimeStampingResultWrapper();
				beginStep(0);

				TimeStampClient tsc = new TimeStampClient(
						verifyingProperties.getTimeStampingProperties(), tslCertificates);

				org.mozilla.jss.pkcs7.ContentInfo timeStamp = tsc.requestAndFill(cryptoProvider.hashMessage(signature,
						verifyingProperties.getTimeStampingProperties().getDigestAlgorithm()),
						verifyingProperties.getTimeStampingProperties().getDigestAlgorithm(),
						timeStampingResult, verifyingProperties.getLocalStore(), certificateInfoWrapperFactory);

				// dodaj znacznik czasu do atrybutow niepodpisywanych
				org.mozilla.jss.asn1.SET unSignedAtrributes = signerInfo.getUnauthenticatedAttributes();
				
				// A SignerInfo without unsigned attributes gets an empty SET attached through b()
				// so that the token can be added to it.
				if (unSignedAtrributes == null)
				{
					unSignedAtrributes = new org.mozilla.jss.asn1.SET();
					signerInfo.b(unSignedAtrributes);
				}

				// The token goes into a one-element SET that forms the value of an attribute typed
				// by strings[19].
				org.mozilla.jss.asn1.SET containerEId88 = new org.mozilla.jss.asn1.SET();
				containerEId88.addElement(timeStamp);

				unSignedAtrributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[19]),
						containerEId88));

				// The verification time becomes the time taken from the fresh token, checked
				// against the signature through certValidator.
				currentDate = tsc.getTime(timeStamp, signature, certValidator, null);

				endStep(0);

				org.mozilla.jss.pkcs7.ContentInfo signedContent = new org.mozilla.jss.pkcs7.ContentInfo(signerInfo.p());
				ByteArrayOutputStream signedContentBytes = new ByteArrayOutputStream();
				signedContent.encode(signedContentBytes);

				if (verifyingResult != null)
				{
					verifyingResult.setTimeStampingWrapper(timeStampingResult);
				}
			}
			else if (verifyingProperties.getTimeStampId() != null)
			{
				beginStep(7);
				
				OBJECT_IDENTIFIER id88ObjectId = new OBJECT_IDENTIFIER(strings[0]);
				byte[] timeBytes = null;
				currentDate = null;

				// The timestamp id is parsed as a decimal index into the unsigned attributes; a
				// non-numeric id throws NumberFormatException.
				int idx = Integer.parseInt(verifyingProperties.getTimeStampId());

				org.mozilla.jss.asn1.SET unSignedAtrributes = signerInfo.getUnauthenticatedAttributes();

				if (unSignedAtrributes != null)
				{
					// For example, id "2" with two unsigned attributes gives 2 >= 2, so ModeFlags
					// 1010 is thrown.
					if (idx >= unSignedAtrributes.size())
					{
						throw new ModeFlags(MessageManager.getMessage(strings[3]),
								1010);
					}

					org.mozilla.jss.pkcs7.Attribute sequence = (org.mozilla.jss.pkcs7.Attribute) unSignedAtrributes
							.elementAt(idx);

					// The attribute at the index must have the type strings[0]; any other type
					// leaves currentDate null, which leads to code 1011 below.
					if (id88ObjectId.equals(sequence.getType()))
					{
						// DER encoding of the timestamp token
						org.mozilla.jss.asn1.ASN1Value encapsulatedContentInfo = sequence.getValues().elementAt(0);

						TimeStampClient tsc = new TimeStampClient(verifyingProperties
								.getTimeStampingProperties(), tslCertificates);

						ByteArrayOutputStream encapsulatedBytes = new ByteArrayOutputStream();
						encapsulatedContentInfo.encode(encapsulatedBytes);

						org.mozilla.jss.pkcs7.ContentInfo encapsulatedContentInfoB = null;

						try
						{
							// The first value is re-encoded and decoded as a ContentInfo; if that
							// fails, the value is read as an OCTET_STRING of raw token bytes
							// instead.
							encapsulatedContentInfoB = (org.mozilla.jss.pkcs7.ContentInfo) ASN1Utils
									.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), encapsulatedBytes.toByteArray());
						}
						catch (Exception e)
						{
						}

						if (encapsulatedContentInfoB != null)
						{
							currentDate = tsc.getTime(encapsulatedContentInfoB,
									signature, certValidator, verifyingProperties.getLocalStore());

							if (verifyingResult != null)
							{
								verifyingResult.setTimeSource(0);
							}

							verifyingResult.setTimeStampingWrapper(ASN1Utils
									.createTimeStampingWrapper(encapsulatedContentInfoB, verifyingProperties.getLocalStore(), certificateInfoWrapperFactory));
						}
						else
						{
							OCTET_STRING tst = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util
									.decode(OCTET_STRING.getTemplate(),
											org.mozilla.jss.asn1.ASN1Util.encode(encapsulatedContentInfo));

							timeBytes = tst.toByteArray();
							currentDate = tsc.getTimeFromBytes(timeBytes, signature, certValidator, null);

							if (verifyingResult != null)
							{
								verifyingResult.setTimeSource(0);
							}

							verifyingResult.setTimeStampingWrapper(ASN1Utils.createTimeStampingWrapperFromToken(timeBytes, verifyingProperties.getLocalStore(), certificateInfoWrapperFactory));
						}
					}
				}

				// Covers missing unsigned attributes, a wrong attribute type, and getTime or
				// getTimeFromBytes returning null.
				if (currentDate == null)
				{
					throw new ModeFlags(MessageManager.getMessage(strings[20]),
							1011);
				}

				endStep(7);
			}
			else
			{
				// No new timestamp and no chosen timestamp id: the configured verifying date is
				// kept.
				currentDate = verifyingProperties.getVerifyingDate();
			}
		}

		beginStep(4);
		// From here on the certificate is checked at the time chosen above, not necessarily the
		// configured date.
		certValidator.setVerificationDate(currentDate);

		// 5. uzupelnienie dowodow i czasu w wyniku weryfikacji
		if (verifyingResult != null)
		{
			org.mozilla.jss.asn1.SET atrz = signerInfo.p().e();

			for (int i = 0; i < atrz.size(); i++)
			{
				// Every element of the set is cast to Evidence; only evidence of type 0 is
				// resolved before the time is stored.
				Evidence evidence = (Evidence) atrz.elementAt(i);

				if (evidence.getType() == 0)
				{
					evidence.resolve();
				}
			}

			verifyingResult.setTime(currentDate);
		}

		// This first call alone decides validity; the failure message gets the subject string, or
		// "" if decoding it fails, and the date used.
		boolean valid = certValidator.verifyCertificate(signingCertificate);

		if (!valid)
		{
			String issuer = "";
			
			try
			{
				issuer = signingCertificate.getInfo().getSubject().d();
			}
			catch (InvalidBERException e1)
			{
			}
			
			this.errorMessage = MessageFormat.format(
					MessageManager.getMessage(strings[16]), 
					issuer, 
					currentDate);
			this.errorCode = 1002;

			return false;
		}
		else
		{
			// The second call runs with extra arguments after success; its return value is not
			// used.
			certValidator.verifyCertificate(signingCertificate, true, 1, null);
			endStep(4);
		}

		// set attributes
		if (verifyingResult != null)
		{
			// The signed attributes, which may be null when absent, are combined with the
			// SignerInfo into the result's attribute list.
			verifyingResult.setAttributes(ASN1Utils.getAttributes(signedAttrs, signerInfo));
		}

		return true;
	}

	/**
	 * For each sitemap entry, builds a URI from the first reference's scheme and scheme-specific
	 * part plus the entry's path, digests it with the algorithm named by the entry's digest method
	 * URI, Base64-encodes the digest and compares it as text with the entry's digest value. A
	 * mismatch or any exception sets 1007, and the loop keeps going, so a single bad entry is
	 * enough to fail.
	 */
	private void verifyDigests(Sitemap s)
	{
		List<SitemapUrl> urls = s.getUrls();

		PublicProvider provider = new PublicProvider();

		for(SitemapUrl url : urls)
		{
			URI uri = url.getLocation();

			// entries are resolved relative to the first reference
			URI baseUri = ((ReferenceWrapper) verifyingProperties.getReferenceWrappers().get(0))
					.getDataLocation();

			try
			{
				URI concat = new URI(baseUri.getScheme(), baseUri
						.getSchemeSpecificPart(), uri.getPath());
				String encoded = provider.binToB64(DataReader.digest(
						new Resource(concat), SupportedDigestAlgorithm.fromUri(url.getDigestMethod().getText()), null));

				try
				{
					if (!encoded.equals(url.getDigestValue().getText()))
					{
						System.err.println(strings[11]);
						this.errorMessage = MessageManager.getMessage(strings[8]);
						this.errorCode = 1007;
					}
				}
				catch (Exception ex)
				{
					// wrapException returns the same exception, so this throw lands in the outer
					// catch and also ends in code 1007.
					throw wrapException(ex);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				this.errorMessage = MessageManager.getMessage(strings[8]);
				this.errorCode = 1007;
			}
		}
	}
	
	/**
	 * Returns its argument unchanged.
	 */
	private static Exception wrapException(Exception e)
	{
		return e;
	}
	

	  /**
	   * Filled once when the class loads and read by index for message keys and object
	   * identifiers.
	   */
	  private static final String[] strings;

	  // decodes the message keys
	  static
	  {
		    // Has room for 22 entries, and count moves on by one for each chunk decoded.
		    String[] decoded = new String[22];
		    int count = 0;
		    int[] mask = {71, 93, 125, 17, 6, 78, 55};

		    String data = "";
		    int length = ""
		            .length();
		    int partLength = 26;
		    int key = 20;
		    int pos = -1;
		    boolean secondBlock = false;

		    while (true)
		    {
		        pos++;
		        // Each chunk of partLength characters is decoded on its own, starting at pos.
		        char[] chars = data.substring(pos, pos + partLength).toCharArray();
		        int index = 0;

		        do
		        {
		            // Each character is XORed with key XORed with mask[index % 7], so the mask
		            // repeats every seven characters.
		            chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
		            index++;
		        }
		        while (index < chars.length);

		        decoded[count++] = new String(chars).intern();

		        // After a chunk, the character that follows it gives the length of the next chunk;
		        // once data runs out, the block either ends or switches to the second pass.
		        if ((pos += partLength) < length)
		        {
		            partLength = data.charAt(pos);
		            continue;
		        }

		        if (secondBlock)
		        {
		            break;
		        }

		        // The second pass reuses the same loop with its own data, a first chunk length of
		        // 36 and key 102.
		        secondBlock = true;
		        data = "";
		        length = ""
		                .length();
		        partLength = 36;
		        key = 102;
		        pos = -1;
		    }

		    strings = decoded;
	  }
}
