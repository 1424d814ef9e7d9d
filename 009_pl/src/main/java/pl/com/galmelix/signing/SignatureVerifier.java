/*
 * Verifies one CMS/PKCS#7 signer and records what it finds in the inherited verifyingResult. It
 * first digests the signed content, taken from the encapsulated content, an external buffer or the
 * first reference location. It then checks a timestamp-type signature's stored digest, validates
 * the signed attributes and verifies the signature value through the provider. Next it either
 * obtains and appends a new timestamp token or verifies an existing one picked by index, and the
 * resulting time becomes the date at which a RevocationChecker validates the signing certificate.
 * Failures return false with the inherited errorMessage and errorCode set, or throw;
 * startStage/finishStage bracket stages 3, 0 or 7, and 4.
 */
package pl.com.galmelix.signing;

import pl.com.galmelix.encoding.NameStrings;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.ContentCollection;
import pl.com.galmelix.asn1.ContentStructure;
import pl.com.galmelix.asn1.SignerEntry;
import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.asn1.content.ByteContent;
import pl.com.galmelix.cert.EngineCodeException;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.cert.TimeStampClient;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.crypto.common.utils.CryptoUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.SignatureUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SignatureVerifierAdapter;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.settings.Settings2;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.element.Catalog;
import pl.com.galmelix.xml.element.Link;

/**
 * Weryfikator podpisu z uwzględnieniem atrybutów i specyficznych formatów podpisu i znacznika czasu.
 */
public class SignatureVerifier extends SignatureVerifierAdapter {

	//mapowanie klasy opakowującej certyfikacie
	CertificateInfoWrapperFactory wrapperFactory = null;

	/**
	 * The stored factory is passed on to certificate path building, signed attribute checks and
	 * timestamp wrapper creation; it stays null until this setter is called.
	 */
	@Override
	public void setWrapperFactory(CertificateInfoWrapperFactory wrapperFactory) {
		this.wrapperFactory = wrapperFactory;
	}

	/**
	 * Takes the signing certificate from the signer info itself via
	 * ASN1Utils.getSigningCertificate and delegates, so both entry points share one flow.
	 */
	public boolean verify(org.mozilla.jss.pkcs7.SignerInfo signedData,
			Catalog catalog) throws PasswordException, ProviderException,
			IOException, InvalidBERException, NoSuchFieldException,
			URISyntaxException, TransportException, EngineCodeException,
			VerificationException, EngineException, NoSuchAlgorithmException, CryptoException {

		errorMessage = "";
		errorCode = -1;
		return verifyWithCertificate(signedData, ASN1Utils.getSigningCertificate(signedData), catalog);
	}

	/**
	 * Returns true only when the content digest, signed attributes, signature value,
	 * signing-certificate attribute and certificate validation all pass; otherwise it returns
	 * false with codes 1007 (timestamp digest), 1009 (signature value), 1039 (certificate
	 * attribute) or 1002 (certificate status), or throws.
	 */
	public boolean verifyWithCertificate(org.mozilla.jss.pkcs7.SignerInfo signedData,
			org.mozilla.jss.pkix.cert.Certificate signingCertificate, Catalog catalog)
			throws PasswordException, ProviderException, IOException,
			InvalidBERException, NoSuchFieldException, URISyntaxException,
			TransportException, EngineCodeException, VerificationException,
			EngineException, NoSuchAlgorithmException, CryptoException {

		errorMessage = "";
		// -1 means no error has been recorded yet; each failure path below overwrites it with its
		// own code.
		errorCode = -1;
		startStage(3);

		//zapisz certyfikat podpisujący
		if (verifyingResult != null) {
			// Stored before any check, so the result names the signer even when verification stops
			// early.
			verifyingResult.setSigningCertificate(signingCertificate);
		}

		// When only cryptographic verification is requested, the TSL and certificate path steps
		// are skipped, but the local store and signing certificate are still recorded.
		if(verifyingResult!=null)
		{
			//jeśli nie jest wymuszona wyłącznie weryfikacja kryptograficzna
			if(!properties.isPerformOnlyCryptoVerification())
			{
				//jeśli włączono walidację używającą TSL
				if(Settings2.isEnabled())
				{
					// Must run before buildCertPath, because it extends the same local store that
					// the path builder reads.
					LocalStore.buildFromTSL(properties.getLocalStore(), signingCertificate, properties.getVerifyingDate());
				}

				//zbuduj łańcuch certyfikatu i zapisz w wynikach
				CertificateInfoWrapper[] certPath = ASN1Utils.buildCertPath(signingCertificate, properties.getLocalStore(), this.wrapperFactory, properties.getVerifyingDate());
				verifyingResult.setCertPath(certPath);
			}
			verifyingResult.setVerifyingLocalStore(properties.getLocalStore());
			verifyingResult.setSigningCertificate(signingCertificate);
		}

		// The digest algorithm from the signer info is used for every content digest in step 1 and
		// again for the signature check in step 4.
		SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromOid(signedData.getDigestAlgorithm().toOID());
		SupportedSignatureAlgorithm signatureAlgorithm = SupportedSignatureAlgorithm.fromAlgorithm(signedData.getDigestEncryptionAlgorithmIdentifier());

		byte[] messageContent = null;
		byte[] calculatedDigest = null;

		//1. oblicz skrót wiadomości lub pobierz skrót odebranej zawartości
		try {
			// The catch below receives every exception raised in this block, including the
			// explicit 1034 for an unknown content type, and falls back to detached data.
			org.mozilla.jss.pkcs7.ContentInfo encapsulatedData = signedData.p().d();

			// These two content types carry an OCTET_STRING; its b() flag chooses between
			// in-memory bytes and content read from the file named by c(). Only the in-memory case
			// fills messageContent.
			if (encapsulatedData.getContentType().equals(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(stringTable[21]))
					|| encapsulatedData.getContentType().equals(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(stringTable[11]))) {
				org.mozilla.jss.asn1.OCTET_STRING sMessage = (org.mozilla.jss.asn1.OCTET_STRING) encapsulatedData.getInterpretedContent();
				if (!sMessage.b()) {
					messageContent = sMessage.toByteArray();
					calculatedDigest = provider.hashMessage(messageContent, digestAlgorithm);
				} else {
					//zawartość przechowywana w pliku
					FileInputStream fis = new FileInputStream(sMessage.c());
					calculatedDigest = provider.hashMessage(fis, digestAlgorithm);
					fis.close();
				}
			}
			else if (encapsulatedData.getContentType().equals(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(stringTable[0]))) {
				// Structured content is re-encoded and digested, and the encoding is kept in
				// messageContent for step 3.
				messageContent = org.mozilla.jss.asn1.ASN1Util.encode((ContentStructure) encapsulatedData.getInterpretedContent());
				calculatedDigest = provider.hashMessage(messageContent, digestAlgorithm);
			}
			else if (encapsulatedData.getContentType().equals(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(stringTable[13]))) {
				messageContent = org.mozilla.jss.asn1.ASN1Util.encode((ContentCollection) encapsulatedData.getInterpretedContent());
				calculatedDigest = provider.hashMessage(messageContent, digestAlgorithm);
			}
			else if (encapsulatedData.getContentType().equals(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(stringTable[5]))) {
				// The ByteContent branch digests the bytes directly without filling
				// messageContent.
				ByteContent byteContent = (ByteContent) encapsulatedData.getInterpretedContent();
				calculatedDigest = provider.hashMessage(byteContent.getBytes(), digestAlgorithm);
			} else {
				throw new EngineException(MessageManager.getMessage( stringTable[14]), 1034);
			}
		} catch (Exception e) {

			// Detached case: an explicit buffer takes precedence over references, and only the
			// first reference is ever consulted.
			byte[] signedContent = properties.getSignedDataBuffer();

			//brak zaszytej zawartości - skrót liczony z danych wskazanych referencją lub z bufora
			if (signedContent==null) {
				List<ReferenceWrapper> references = properties.getReferenceWrappers();

				if (references != null
						&& references.size() > 0) {
					ReferenceWrapper reference = (ReferenceWrapper) references.get(0);
					if (verifyingResult != null) {
						verifyingResult.setSignedData(reference.getDataLocation());
					}
					// The referenced data is streamed through DataReader and digested, and its
					// location is recorded as the signed data.
					calculatedDigest = DataReader.computeDigest(new TransportResource(reference.getDataLocation()), digestAlgorithm, null);
				} else {
					Log.log(MessageManager.getMessage( stringTable[9]));
					// Neither a buffer nor a reference is available, so no digest can be computed
					// and the method throws with code 1038.
					throw new EngineException(MessageManager.getMessage( stringTable[15]), 1038);
				}
			} else {
				calculatedDigest = provider.hashMessage(properties.getSignedDataBuffer(),digestAlgorithm);
			}
		}

		//2. pobierz lub oblicz skrót zaszyty w znaczniku czasu
		// [operacja wykonywana tylko dla podpisu typu Timestamp]
		if (verifyingResult.getSignatureType()== SignatureType.TIMESTAMP_P7) {

			// Runs only for TIMESTAMP_P7 signatures: the encapsulated content is decoded as
			// TbsCertList, and the digest it stores is compared with a fresh digest of the first
			// reference's data, computed with the token's own algorithm.
			org.mozilla.jss.pkcs7.ContentInfo encapsulatedData = signedData.p().d();

			if (encapsulatedData.getContentType().equals(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(stringTable[18]))) {
				org.mozilla.jss.asn1.OCTET_STRING securedMessage = (org.mozilla.jss.asn1.OCTET_STRING) encapsulatedData.getInterpretedContent();

				TbsCertList tstInfo = (TbsCertList) TbsCertList.getDecoder().decode(new ByteArrayInputStream(securedMessage.toByteArray()));

				SupportedDigestAlgorithm tstInfoDigestAlgorithm = SupportedDigestAlgorithm.fromOid(tstInfo.getSignatureAlgorithm().getName().getAlgorithm());
				byte[] oldDigest = tstInfo.getSignatureAlgorithm().getValue().a_4();
				byte[] newDigest = null;

				List<ReferenceWrapper> references = properties.getReferenceWrappers();
				if (references != null
						&& references.size() > 0) {
					ReferenceWrapper reference = (ReferenceWrapper) references.get(0);
					if (verifyingResult != null) {
						verifyingResult.setSignedData(reference.getDataLocation());
					}
					TransportResource dataSource = new TransportResource(reference.getDataLocation());
					try {
						// A read failure is swallowed and leaves newDigest null, so the outcome is
						// left to CryptoUtils.digestsEqual.
						newDigest = DataReader.computeDigest(dataSource, tstInfoDigestAlgorithm, null);
					} catch (Exception ex) {
						//jeśli nie ma pliku/nie da się pobrać - trudno
					}
				} else {
					// The timestamp check needs the referenced data, so a missing reference is
					// fatal here, with the same code 1038 as in step 1.
					throw new EngineException(MessageManager.getMessage( stringTable[7]), 1038);
				}

				// A difference between the recomputed and stored digests fails verification with
				// code 1007.
				if (!CryptoUtils.digestsEqual(newDigest, oldDigest)) {
					errorMessage = MessageManager.getMessage( stringTable[1]);
					errorCode = 1007;
					return false;
				}
			}
		}

		//3. pobierz atrybuty podpisane i przetestuj je
		byte[] signedBytes = null;
		org.mozilla.jss.asn1.SET signedDataAttributes = signedData.getAuthenticatedAttributes();
		if (signedDataAttributes != null) {
			//1. nastawy podpisu - zweryfikuj
			ValidationResult validationResult = ErrorChecker.checkSignedAttributes(signedDataAttributes, verifyingResult, calculatedDigest, properties, wrapperFactory);

			// ErrorChecker returns null when the attributes pass; it receives calculatedDigest, so
			// this is where the content digest from step 1 is actually tested.
			if (validationResult != null) {
				errorMessage = validationResult.getMessage();
				errorCode = validationResult.getCode();
				return false;
			}

			//2. certyfikaty - nie sprawdzaj, bo przeciwko niemu podpisano
			//3. profile polityk - nie sprawdzaj, bo przecież oryginały nie są dostępne

			//4. znaczniki czasu - więcej w następnym kroku.
			signedBytes = org.mozilla.jss.asn1.ASN1Util.encode(signedDataAttributes);
		} else {
			// Without signed attributes the signature covers the content itself, so the content
			// bytes from step 1 are what gets verified.
			signedBytes = messageContent;
		}

		//4. weryfikacja podpisu
		byte[] signatureValue = signedData.getEncryptedDigest();


		Log.log(MessageFormat.format(MessageManager.getMessage( stringTable[3]), signatureAlgorithm.toString()));

		// The first attempt uses the encoding produced by ASN1Util.encode; a failure leads to a
		// second attempt with another encoding.
		boolean verifyOldSignature = provider.verifySignature(signedBytes, signatureValue, signatureAlgorithm, signingCertificate, digestAlgorithm);
		if (!verifyOldSignature) {
			//weryfikacja na zakodowanym zbiorze atrybutów
			if (signedDataAttributes != null) {
				// The second attempt BER-encodes the attribute set under its own tag; the
				// signature is accepted if either encoding verifies.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				signedDataAttributes.BERencode(signedDataAttributes.getTag(), bos);
				byte[] temptref = bos.toByteArray();
				boolean isAcceptableAttributesSignature = provider.verifySignature(temptref,
						signatureValue, signatureAlgorithm, signingCertificate, digestAlgorithm);
				//jeśli nieprawidłowy
				if (!isAcceptableAttributesSignature) {
					errorMessage = MessageManager.getMessage( stringTable[12]);
					errorCode = 1009;
					return (false);
				}
			} else {
				// Without signed attributes there is no alternative encoding to try, so a single
				// failed check is final.
				errorMessage = MessageManager.getMessage( stringTable[16]);
				errorCode = 1009;
				return (false);
			}
		}
		Log.log(MessageFormat.format(MessageManager.getMessage( stringTable[4]),
				signatureAlgorithm.toString()));

		// Attachment checks only print warnings and never change this method's result.
		if (catalog != null) {
            verifyAttachments(catalog);
        }

		finishStage(3);

		// Runs after stage 3 is closed; a failure yields code 1039 even though the signature value
		// itself verified.
		if (!ErrorChecker.checkSigningCertificateAttribute(signedDataAttributes, signingCertificate)) {
			errorMessage = MessageManager.getMessage( stringTable[2]);
			errorCode = 1039;
			return false;
		}

		// The date at which certificate status is checked; it starts as the verifying date and is
		// replaced by a timestamp time when one is used.
		Date dataZdarzenia = properties.getVerifyingDate();
		// Created before the timestamp steps because token verification below is given this
		// checker.
		RevocationChecker certChecker = new RevocationChecker(properties, provider, dataZdarzenia, verifyingResult);
		boolean isArchiveTstSection = false;

		//identyfikatory archiwalnych znaczników czasu
		String[] archiveTSTIds = SignatureUtils.getArchiveTimeStampIds(signedData);
		// Any archive timestamp id in the signer info suppresses adding a new timestamp, even when
		// the requested type has one.
		if (archiveTSTIds.length > 0) {
			isArchiveTstSection = true;
		}

		// Only a requested new signature type enables the timestamp handling; without one,
		// dataZdarzenia keeps the verifying date.
		if (properties.getNewSignatureType() != null) {
			if (properties.getNewSignatureType().hasTimestamp()
					&& !isArchiveTstSection) {

				//PRZYGOTOWANIE STRUKTURY TIMESTAMP
				TimeStampingResultWrapper tsWrapper = new TimeStampingResultWrapper();

				startStage(0);
				TimeStampClient tscArchive = new TimeStampClient(properties.getTimeStampingProperties(), timeStampingContext);
				// The new token is requested over a digest of the signature value, computed with
				// the timestamping properties' digest algorithm.
				org.mozilla.jss.pkcs7.ContentInfo timeStampToken = tscArchive.requestTimeStamp(provider.hashMessage(signatureValue, properties.getTimeStampingProperties().getDigestAlgorithm()), properties.getTimeStampingProperties().getDigestAlgorithm(), tsWrapper, properties.getLocalStore(), wrapperFactory);

				org.mozilla.jss.asn1.SET unsignedAttributes = null;
				// An existing unsigned attribute set is reused; otherwise a new one is attached to
				// the signer info through b(), so the token ends up inside the signer.
				if (signedData.getUnauthenticatedAttributes() != null) {
					unsignedAttributes = signedData.getUnauthenticatedAttributes();
				} else {
					unsignedAttributes = new org.mozilla.jss.asn1.SET();
					signedData.b(unsignedAttributes);
				}
				org.mozilla.jss.asn1.SET tsTokenCollection = new org.mozilla.jss.asn1.SET();
				tsTokenCollection.addElement(timeStampToken);
				// The token is wrapped in a one-element value set under the attribute type OID
				// held in stringTable[20].
				org.mozilla.jss.pkcs7.Attribute attr = new org.mozilla.jss.pkcs7.Attribute(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(stringTable[20]),
						tsTokenCollection);
				unsignedAttributes.addElement(attr);
				// The time taken from verifying the new token becomes the certificate check date.
				dataZdarzenia = tscArchive.verifyTimeStampToken(timeStampToken, signatureValue, certChecker, null);
				finishStage(0);

				//zakodowanie struktury podpisu z dodanym znacznikiem
				org.mozilla.jss.pkcs7.SignedData contentInfo = signedData.p();
				org.mozilla.jss.pkcs7.ContentInfo encodedData = new org.mozilla.jss.pkcs7.ContentInfo(contentInfo);
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				encodedData.encode(content);

				//ustawienie informacji o znaczniku czasu archiwalnym
				if (verifyingResult != null) {
					verifyingResult.setTimeStampingWrapper(tsWrapper);
				}

			} else if (properties.getTimeStampId() != null) {
				//odczytaj indeks atrybutu znacznika czasu
				startStage(7);
				org.mozilla.jss.asn1.OBJECT_IDENTIFIER oid = new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(stringTable[17]);
				dataZdarzenia = null;
				// The timestamp id is a decimal index into the unsigned attributes, and parseInt
				// throws on non-numeric text. For example, id "2" selects the third attribute, and
				// a set of only 2 attributes fails with 1010.
				int index = Integer.parseInt(properties.getTimeStampId());
				//sprawdź czy podpis zawiera atrybuty niepodpisane
				org.mozilla.jss.asn1.SET unsignedAttributes = signedData.getUnauthenticatedAttributes();
				if (unsignedAttributes != null) {
					if (index >= unsignedAttributes.size()) {
						throw new EngineCodeException(MessageManager.getMessage( stringTable[10]),
								1010);
					}
					org.mozilla.jss.pkcs7.Attribute attr = (org.mozilla.jss.pkcs7.Attribute) unsignedAttributes.elementAt(index);
					//sprawdź czy to właściwy element
					if (oid.equals(attr.getType())) {
						//odczytaj wartość z tablicy atrybutów
						org.mozilla.jss.asn1.ASN1Value tsData = attr.getValues().elementAt(0);
						TimeStampClient tsc = new TimeStampClient(properties.getTimeStampingProperties(), timeStampingContext);
						ByteArrayOutputStream content = new ByteArrayOutputStream();
						tsData.encode(content);

						//Zobacz czy to CMS ze znacznikiem czasu, czy dane zaszyte
						org.mozilla.jss.pkcs7.ContentInfo timeStampToken = null;
						try {
							// A decode failure is swallowed on purpose: a null token means the
							// value is raw timestamp data rather than a ContentInfo.
							timeStampToken = (org.mozilla.jss.pkcs7.ContentInfo) ASN1Utils.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), content.toByteArray());
						} catch (Exception ex) {
						}

						//jeśli nie zostanie rozpoznane to znaczy, że musi być inne.
						if (timeStampToken==null) {
							// The value is re-decoded as an OCTET_STRING, and its bytes are
							// verified as timestamp data against the signature value.
							org.mozilla.jss.asn1.OCTET_STRING octets = (org.mozilla.jss.asn1.OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.asn1.OCTET_STRING.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(tsData));
							byte[] b = octets.toByteArray();
							dataZdarzenia = tsc.verifyTimeStampData(b, signatureValue, certChecker, null);
							if (verifyingResult != null) {
								// Both branches set time source 0 and store a timestamping wrapper
								// built from the same token or bytes.
								verifyingResult.setTimeSource(0);
							}
							verifyingResult.setTimeStampingWrapper(ASN1Utils.createTimeStampingWrapperFromBytes(b, properties.getLocalStore(), wrapperFactory));
						} else {
							dataZdarzenia = tsc.verifyTimeStampToken(timeStampToken, signatureValue, certChecker, properties.getLocalStore());
							if (verifyingResult != null) {
								verifyingResult.setTimeSource(0);
							}
							verifyingResult.setTimeStampingWrapper(ASN1Utils.createTimeStampingWrapper(timeStampToken, properties.getLocalStore(), wrapperFactory));
						}
					}
				}

				// Still null when there are no unsigned attributes, when the type does not match
				// or when verification returned no time, so an existing-timestamp request cannot
				// silently fall back to the verifying date.
				if (dataZdarzenia == null) {
					throw new EngineCodeException(MessageManager.getMessage( stringTable[8]),
							1011);
				}
				finishStage(7);
			} else {
				// A new type without a timestamp and no timestamp id keeps the verifying date.
				dataZdarzenia = properties.getVerifyingDate();
			}
		}

		startStage(4);
		// Set only now, because the check date is final only after the timestamp branch.
		certChecker.setVerificationDate(dataZdarzenia);

		if (verifyingResult != null) {
			// Every signer entry of the SignedData in state 0 is reset, not only the signer being
			// verified.
			org.mozilla.jss.asn1.SET siSet = signedData.p().e();
			for (int i = 0; i < siSet.size(); i++) {
				SignerEntry si = (SignerEntry) siSet.elementAt(i);
				if (si.getState() == 0) {
					si.reset();
				}
			}
			//zaktualizuj czas
			verifyingResult.setTime(dataZdarzenia);
		}

		//walidacja certyfikatu podpisującego
		boolean signingCertificateTestResult = certChecker.verifyCertificate(signingCertificate);
		if (!signingCertificateTestResult) {
			String algorithmId = "";
			try {
				// The certificate subject is rendered into text for the message; if rendering
				// fails, the empty string is kept.
				algorithmId = NameStrings.text(signingCertificate.getInfo().getSubject());
			} catch (InvalidBERException ex) {
			}

			// The message is formatted with the subject and the check date, which shows which time
			// the failed status check applied to.
			errorMessage = MessageFormat.format(MessageManager.getMessage( stringTable[6]), algorithmId, dataZdarzenia);
			errorCode = 1002;
			return false;
		}

		// A further call with extra arguments; only the first call's result decides whether
		// verification succeeds.
		certChecker.verifyCertificate(signingCertificate, true, 1, null);

		finishStage(4);
		if (verifyingResult != null) {
			// Attributes are recorded only after every check has passed, so a failed verification
			// leaves them unset.
			verifyingResult.setAttributes(ASN1Utils.getAttributes(signedDataAttributes, signedData));
		}

		return true;

	}



	/**
	 * Metoda weryfikująca załączniki wskazane w katalogu. Wypisuje ostrzeżenie
	 * w przypadku niezgodności wartości skrótu załącznika.
	 * @param catalog
	 */
	private void verifyAttachments(Catalog catalog) {

		//pobierz linki z katalogu
		List<Link> links = catalog.getLinks();

		Iterator<Link> i = links.iterator();

		// One provider instance is reused to base64-encode each attachment digest.
		PublicProvider pc = new PublicProvider();

		while(i.hasNext())
		{
			Link link = i.next();
			boolean isOk = true;

			//pobierz URI
			URI attachmentUri = link.getUri();

			//pobierz referencję podpisu
			ReferenceWrapper signReferences = (ReferenceWrapper) properties.getReferenceWrappers().get(0);
			// Every attachment is resolved against the first reference. The scheme and
			// scheme-specific part of the signed data URI are kept, and the attachment path
			// becomes the fragment: for example, file:/d/doc.xml with path a.pdf gives
			// file:/d/doc.xml#a.pdf.
			URI signedDataUri = signReferences.getDataLocation();
			//ścieżka załącznika względem lokalizacji podpisanych danych
			try
			{
				URI composedUri = new URI(signedDataUri.getScheme(), signedDataUri.getSchemeSpecificPart(), attachmentUri.getPath());
				TransportResource dS = new TransportResource(composedUri);
				isOk=true;

				// The digest algorithm is chosen from the link's digest method URI, and the result
				// is compared as base64 text, with an exact string match against the link's digest
				// value.
				byte[] data = DataReader.computeDigest(dS, SupportedDigestAlgorithm.fromUri(link.getDigestMethod().getAlgorithm()), null);
				String base64Digest = pc.binToB64(data);

				isOk=isOk&&base64Digest.equals(link.getDigestValue().getValue());

				if(!isOk)
				{
					// A mismatch only prints a warning to stderr, and the loop goes on to the next
					// link.
					System.err.println(stringTable[19]);
				}
			}
			catch(Exception ex)
			{
				//brak załącznika lub błąd odczytu
				ex.printStackTrace();
			}

		}
	}


    /**
     * Holds 22 entries, filled once when the class loads; the verifier reads them by index as OIDs
     * and message keys.
     */
    private static final String[] stringTable;

    // dekodowanie tablicy napisów
    static {
        final String[] strings = new String[22];
        int stringIndex = 0;
        String data64 = "";
        int dataLength = data64.length();
        // The first chunk has a fixed length; every later chunk length is read from the character
        // just before that chunk.
        int chunkLength = 21;
        int arrayIndex = -1;
        boolean lastPart = false;

        while (true) {
            arrayIndex++;
            String substring = data64.substring(arrayIndex, arrayIndex + chunkLength);
            char[] byteArray = substring.toCharArray();
            // Each character is XORed with keyIndex (15) combined with one of seven key characters
            // chosen by position mod 7.
            int keyIndex = 15;
            int byteIndex = 0;
            do {
                int mappingKey;
                switch (byteIndex % 7) {
                    case 0:
                        mappingKey = ')';
                        break;
                    case 1:
                        mappingKey = 's';
                        break;
                    case 2:
                        mappingKey = 'g';
                        break;
                    case 3:
                        mappingKey = 'K';
                        break;
                    case 4:
                        mappingKey = 'T';
                        break;
                    case 5:
                        mappingKey = 'G';
                        break;
                    default:
                        mappingKey = '%';
                }
                // Worked example: at position 0 the mask is 15 ^ ')' = 15 ^ 41 = 38.
                int added = keyIndex ^ mappingKey;
                byteArray[byteIndex] = (char) (byteArray[byteIndex] ^ added);
                byteIndex++;
            } while (byteIndex < byteArray.length);

            // Each decoded chunk fills the next slot in order, so a chunk's position in the data
            // decides its index in the table.
            strings[stringIndex++] = new String(byteArray).intern();

            // arrayIndex now points at the length character of the next chunk; the increment at
            // the top of the loop skips past it.
            arrayIndex += chunkLength;
            if (arrayIndex < dataLength) {
                chunkLength = data64.charAt(arrayIndex);
                continue;
            }
            // After the first data string runs out, the loop switches once to a second string with
            // a starting chunk length of 26, and it ends when that string is also exhausted.
            if (lastPart) {
                break;
            }
            data64 = "";
            dataLength = data64.length();
            chunkLength = 26;
            arrayIndex = -1;
            lastPart = true;
        }
        stringTable = strings;
    }

}
