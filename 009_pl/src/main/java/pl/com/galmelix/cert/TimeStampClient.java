/*
 * Builds time-stamp requests, sends them to a time-stamp server, and decodes, checks and verifies
 * the replies. buildRequest produces the request bytes: a DER time-stamp request, wrapped in a
 * PKCS#7 SignedData signed with the client key when authorisation is on. The request methods post
 * those bytes to the configured host with DataReader, decode a TimeStampResponse, turn its status
 * into text with describeStatus, and return either the token or the raw reply. The verify methods
 * unpack a token or reply and pass it to verifyTimeStampToken, which checks the imprint, the token
 * digest attribute, the signature and the signing certificate. Instance methods other than
 * describeStatus read the properties field, so it must be set first, and several paths change
 * behaviour on flags read from EngineCodeException.
 */
package pl.com.galmelix.cert;

import pl.com.galmelix.timestamp.RevocationChecker;

import pl.com.galmelix.encoding.NameStrings;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Date;

import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.timestamp.Asn1Decoder;
import pl.com.galmelix.timestamp.AttributeCodec;
import pl.com.galmelix.timestamp.MessageImprint;
import pl.com.galmelix.timestamp.PkiStatusInfo;
import pl.com.galmelix.timestamp.TimeStampReqBuilder;
import pl.com.galmelix.timestamp.TimeStampResponse;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XmlContext;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.element2.TimeStampTimeCallback;

public class TimeStampClient {

	/**
	 * Configuration read by buildRequest and every request method: the provider, digest algorithm,
	 * policy, host, authorisation switch and key certificate. It stays null after the one-argument
	 * constructor.
	 */
	private TimeStampingProperties properties = null;

	/**
	 * Handed to the private provider only when buildRequest signs an authorised request.
	 */
	private PasswordContainer passwordContainer = null;

	/**
	 * Konstruktor obiektu TimeStampClient
	 * 
	 * @param passwordContainer Kontener hasła
	 */
	public TimeStampClient(PasswordContainer passwordContainer) {
		// Leaves properties null, so setProperties must be called before buildRequest or any
		// request method.
		this.passwordContainer = passwordContainer;
	}

	/**
	 * Konstruktor obiektu TimeStampClient
	 * 
	 * @param properties        Konfiguracja
	 * @param passwordContainer Kontener hasła
	 */
	public TimeStampClient(TimeStampingProperties properties, PasswordContainer passwordContainer) {
		this.properties = properties;
		this.passwordContainer = passwordContainer;
	}

	/**
	 * Metoda zwraca obiekt konfiguracyjny
	 * 
	 * @return Obiekt konfiguracyjny
	 */
	public TimeStampingProperties getProperties() {
		return this.properties;
	}

	/**
	 * Ustawienie obiektu konfiguracyjnego
	 * 
	 * @param properties Obiekt konfiguracyjny
	 */
	public void setProperties(TimeStampingProperties properties) {
		// Replaces the configuration for all later calls on this instance.
		this.properties = properties;
	}

	/**
	 * @param message Dane, dla których budujemy żądanie
	 * @return Żądanie
	 * @throws PasswordException
	 * @throws Exception
	 */
	public byte[] createRequestForData(byte[] message) throws PasswordException, Exception {
		// Hashes the data with the configured algorithm and builds the request with that same
		// algorithm, so the imprint names the algorithm that produced it.
		byte[] messageDigest = properties.getPublicProvider().hashMessage(message, properties.getDigestAlgorithm());

		return buildRequest(messageDigest, properties.getDigestAlgorithm());
	}

	/**
	 * @param messageDigest Skrót danych, dla których budujemy żądanie
	 * @param digestAlg     algorytm skrótu wiadomości
	 * @return Żądanie
	 * @throws PasswordException
	 * @throws CryptoException
	 * @throws ProviderException
	 */
	public byte[] buildRequest(byte[] messageDigest, SupportedDigestAlgorithm digestAlg)
			throws PasswordException, ProviderException, CryptoException {
		// The flag is read once, so the whole request is built under one value. When it is set, no
		// policy is added and the raw nonce hash is returned instead of an encoded request.
		boolean disabled = EngineCodeException.isDisabled();
		// The imprint pairs the caller's digest, taken as given, with the OID of digestAlg.
		MessageImprint messageImprint = new MessageImprint(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(digestAlg.getOid()),
				new OCTET_STRING(messageDigest));

		TimeStampReqBuilder requestBuilder = new TimeStampReqBuilder(messageImprint);

		// A policy is added only when the flag is clear and the configured policy is non-empty.
		// Both null and an empty string leave reqPolicy unset.
		if (!disabled && properties.getPolicy() != null) {
			if (properties.getPolicy().length() > 0) {
				// The policy text must be a dotted object identifier that OBJECT_IDENTIFIER
				// accepts.
				requestBuilder.setReqPolicy(new OBJECT_IDENTIFIER(properties.getPolicy()));
			}
		}

		// Wygeneruj nonce
		byte[] bytes = properties.getPublicProvider().hashMessage(XmlUtils.generateId().getBytes(),
				properties.getDigestAlgorithm());

		// Holds what gets sent directly, or what is wrapped in CMS below when authorisation is
		// required.
		byte[] requestData;

		if (disabled) {
			requestData = bytes;
		} else {
			// INTEGER reads the bytes as two's complement, so a first byte with its top bit set
			// would give a negative nonce. Replacing that byte with 0x10 keeps the nonce positive:
			// a hash starting with 0x9A (-102 as a Java byte) becomes one starting with 0x10.
			if (bytes[0] < 0) {
				bytes[0] = 0x10;
			}

			requestBuilder.setNonce(new INTEGER(bytes));
			// Asks the server to include its certificate. Later decoding looks up the signer
			// certificate among the token's own certificates.
			requestBuilder.setCertReq(new org.mozilla.jss.asn1.BOOLEAN(true));

			// Zakoduj żądanie
			requestData = org.mozilla.jss.asn1.ASN1Util.encode(requestBuilder);
		}

		// Zwróć, jeżeli dla servera nie wymagamy autoryzacji
		if (!properties.isAuthorisation()) {
			return requestData;
		}

		// Zbuduj żądanie (CMS) przy uczestnictwie klucza klienta
		// Wrap żądanie jako treść zawartości dla wiadomości PKCS#7
		org.mozilla.jss.pkcs7.ContentInfo contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(requestData);

		// zbuduj zbiór certyfikatów
		SET certificateSequence = new SET();
		certificateSequence.elementAt(properties.getKeyCertInfo().getCertDecoded());

		// Zbuduj dane podpisane
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgID = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(properties.getDigestAlgorithm().getOid(),
				new NULL());

		// The SignedData digest set holds only the configured algorithm, with NULL parameters. It
		// is the same identifier object placed in the signer sequence below.
		SET digestSet = new SET();
		digestSet.addElement(digestAlgID);

		// Zbuduj treść dla skrótu podpisywanych atrybutów
		byte[] contentDigest = properties.getPublicProvider().hashMessage(requestData,
				properties.getDigestAlgorithm());

		// zbuduj atrybuty
		SET unauthenticatedAttributes = new SET();

		// Two attributes are built. The first has type OID messageKeys[35] and the OID
		// messageKeys[30] as its value; the second has type messageKeys[8] and holds the hash of
		// requestData.
		SET contentTypeValues = new SET();
		contentTypeValues.addElement(new OBJECT_IDENTIFIER(messageKeys[30]));
		unauthenticatedAttributes.addElement(new Attribute(new OBJECT_IDENTIFIER(messageKeys[35]), contentTypeValues));

		SET messageDigestValues = new SET();
		messageDigestValues.addElement(new OCTET_STRING(contentDigest));
		unauthenticatedAttributes.addElement(new Attribute(new OBJECT_IDENTIFIER(messageKeys[8]), messageDigestValues));

		// Zakoduj atrybuty do oddzielnej tablicy bajt'ów
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		// Encodes into memory. An IOException is only printed, and hashing then continues over
		// whatever bos holds.
		try {
			unauthenticatedAttributes.encode(bos);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Zbuduj skrót atrybutów
		byte[] attributesDigest = properties.getPublicProvider().hashMessage(bos.toByteArray(),
				properties.getDigestAlgorithm());

		// Podpisz skrót atrybutów
		byte[] signedAttributesDigest = properties.getKeyCertInfo().getPrivateProvider().signData(attributesDigest,
				properties.getDigestAlgorithm(), properties.getKeyCertInfo(), passwordContainer);
		// The client certificate supplies the issuer and serial number that identify the signer in
		// the sequence below.
		org.mozilla.jss.pkix.cert.Certificate x509CertEx = properties.getKeyCertInfo().getCertDecoded();

		// Zbuduj sekwencję podpisanych danych
		SEQUENCE sds = new SEQUENCE();
		// The signer sequence is assembled in PKCS#7 SignerInfo order: version 1,
		// IssuerAndSerialNumber, digest algorithm, the attribute set under context tag [0],
		// signature algorithm, then the signature.
		sds.addElement(new INTEGER(1L));
		sds.addElement(new org.mozilla.jss.pkcs7.IssuerAndSerialNumber(x509CertEx.getInfo().getIssuer(), x509CertEx.getInfo().getSerialNumber()));
		sds.addElement(digestAlgID);
		// The set that was hashed and signed above is encoded under the SET tag, but it is placed
		// here under tag [0].
		sds.addElement(new Tag(0L), unauthenticatedAttributes);

		// Zbuduj identyfikator algorytmu sygnatury (OID z parametrami NULL)
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestEncryptionAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(messageKeys[16]),
				new NULL());

		// The signature algorithm OID comes from messageKeys[16] and carries NULL parameters.
		sds.addElement(digestEncryptionAlgorithm);
		sds.addElement(new OCTET_STRING(signedAttributesDigest));

		// dodaj signedData do informacji signerInfo
		SET signerInfos = new SET();
		signerInfos.addElement(sds);

		// Zbuduj strukturę SignedData
		SignedData signData = new SignedData(digestSet, contentInfo, certificateSequence, null, signerInfos);

		// Opakuj podpisane dane w ContentInfo i zakoduj do tablicy bajtów
		org.mozilla.jss.pkcs7.ContentInfo cryptoRequest = new org.mozilla.jss.pkcs7.ContentInfo(signData);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		// Same in-memory encoding as above; an IOException is printed and whatever was written is
		// returned.
		try {
			cryptoRequest.encode(outStream);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The result is the encoding of a ContentInfo wrapping a SignedData whose content is
		// requestData.
		byte[] bytesToSend = outStream.toByteArray();

		return bytesToSend;
	}

	/**
	 * Opis statusu odpowiedzi serwera znaczników czasu.
	 * 
	 * @param statusInfo Status odpowiedzi
	 * @return Opis błędu albo pusty napis
	 */
	public String describeStatus(PkiStatusInfo statusInfo) {
		String message = "";
		// The flag is read once. It decides both the early return and whether the switch below
		// stops after a single case.
		boolean enabled = EngineCodeException.isEnabled();

		// With the flag set, status values 0 and 1 return an empty string at once. Every caller
		// treats an empty result as success.
		if (enabled && statusInfo.getStatus().intValue() <= 1) {
			return message;
		}

		org.mozilla.jss.asn1.BIT_STRING bitString = statusInfo.getFailInfo();

		// With the flag set, a missing failInfo skips the switch; with it clear, the switch always
		// runs.
		if (!enabled || bitString != null) {
			if (enabled) {
				bitString = statusInfo.getFailInfo();
			}

			// Bez flagi komunikaty kolejnych przypadków są doklejane kaskadowo
			switch (bitString.toBitSet().nextSetBit(0)) {
			// The case is chosen by the lowest set failure bit, and nextSetBit returns -1 when no
			// bit is set, which reaches default. For example, without the flag, bit 14 appends
			// messages 14, 36, 42, 23 and 33 in that order, and bit 0 appends all eight.
			case 0:
				message += MessageManager.getMessage(messageKeys[1]);
				if (enabled) {
					break;
				}
			case 5:
				message += MessageManager.getMessage(messageKeys[2]);
				if (enabled) {
					break;
				}
			case 2:
				message += MessageManager.getMessage(messageKeys[29]);
				if (enabled) {
					break;
				}
			case 14:
				message += MessageManager.getMessage(messageKeys[14]);
				if (enabled) {
					break;
				}
			case 15:
				message += MessageManager.getMessage(messageKeys[36]);
				if (enabled) {
					break;
				}
			case 25:
				message += MessageManager.getMessage(messageKeys[42]);
				if (enabled) {
					break;
				}
			case 17:
				message += MessageManager.getMessage(messageKeys[23]);
				if (enabled) {
					break;
				}
			case 16:
				message += MessageManager.getMessage(messageKeys[33]);
				// Case 16 is the end of the chain and always breaks.
				break;
			default:
				break;
			}
		}

		// textInfo collects the status strings. With the flag set, length ends as the joined
		// text's length; with it clear, length is the first entry's length.
		String textInfo = "";
		int length;
		int i = 0;

		// With the flag set, each entry read by a(i) is appended when non-empty. A newline goes
		// between entries while i + 1 is below the count from a_4(), so entries "a" and "b" give
		// "a\nb".
		while (true) {
			if (i < statusInfo.getStatusString().a_4()) {
				UTF8String pkiStr = (UTF8String) statusInfo.getStatusString().a(i);
				length = pkiStr.toString().length();

				// With the flag clear, the loop stops at the first entry before appending it.
				// textInfo stays empty, and the suffix below is added with an empty argument
				// whenever that entry is non-empty.
				if (!enabled) {
					break;
				}

				if (length > 0) {
					textInfo = textInfo + pkiStr.toString();
				}

				if (i + 1 < statusInfo.getStatusString().a_4()) {
					textInfo = textInfo + "\n";
				}

				i++;
				continue;
			}

			// Reached only after all entries have been read. With the flag clear this means there
			// were none, and the empty textInfo is returned in place of any message built by the
			// switch.
			if (!enabled) {
				return textInfo;
			}

			length = textInfo.length();
			break;
		}

		// Message 37 is a MessageFormat pattern whose first argument receives the joined status
		// text.
		if (length > 0) {
			message = message + "" + MessageFormat.format(MessageManager.getMessage(messageKeys[37]), textInfo) + "";
		}

		return message;
	}

	/**
	 * Żądanie timestamping'u.
	 * 
	 * @param messageDigest Skrót wiadomości
	 * @param digestAlg     Algorytm skrótu
	 * @return TimeStamp
	 * @throws EngineCodeException
	 */
	public org.mozilla.jss.pkcs7.ContentInfo requestTimeStamp(byte[] messageDigest, SupportedDigestAlgorithm digestAlg)
			throws EngineCodeException {
		Log.log(MessageManager.getMessage(messageKeys[39]));

		// Read before building. When set, a refused status does not throw and its description is
		// only logged.
		boolean disabled = EngineCodeException.isDisabled();
		byte[] bytesToSend = null;

		// Each of the three checked failures is rethrown with its own message and code.
		try {
			bytesToSend = buildRequest(messageDigest, digestAlg);
		} catch (PasswordException e1) {
			throw new EngineCodeException(e1.getMessage(), e1.getCode());
		} catch (CryptoException e1) {
			throw new EngineCodeException(e1.getMessage(), e1.getCode());
		} catch (ProviderException e1) {
			throw new EngineCodeException(e1.getMessage(), e1.getCode());
		}

		byte[] tsResponse = null;

		try {
			// Any failure to open, post or read the host, including a malformed URL, becomes code
			// 1025.
			tsResponse = DataReader.postData(new URL(properties.getTimeStampHost()), bytesToSend);
		} catch (Exception e1) {
			throw new EngineCodeException(MessageManager.getMessage(messageKeys[19]) + " " + e1.getMessage(), 1025);
		}

		TimeStampResponse tsResp = null;

		try {
			// The reply must decode as a full TimeStampResponse; any decode error gives code 1024.
			tsResp = (TimeStampResponse) org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResponse.getTemplate(), tsResponse);
		} catch (Exception e1) {
			throw new EngineCodeException(MessageManager.getMessage(messageKeys[10]) + " " + e1.getMessage(), 1024);
		}

		String message = describeStatus(tsResp.getStatus());

		// A non-empty description means refusal and becomes code 1026, with the description built
		// again for the text. Otherwise success message 9 replaces the empty text before logging.
		if (!disabled) {
			if (message.length() > 0) {
				throw new EngineCodeException(
						MessageManager.getMessage(messageKeys[32]) + " " + describeStatus(tsResp.getStatus()), 1026);
			}

			message = MessageManager.getMessage(messageKeys[9]);
		}

		Log.log(message);

		// The decoded token ContentInfo is returned as is.
		return tsResp.getTimeStampToken();
	}

	/**
	 * Żądanie timestamping'u i pobranie informacji nt. znacznika.
	 * 
	 * @param messageDigest Skrót wiadomości
	 * @param digestAlg     Algorytm skrótu
	 * @param result        Wynik
	 * @param localStore    LocalStore
	 * @param factory       Fabryka certyfikatów
	 * @return TimeStamp
	 * @throws CryptoException
	 * @throws EngineCodeException
	 * @throws PasswordException
	 * @throws ProviderException
	 */
	public org.mozilla.jss.pkcs7.ContentInfo requestTimeStampWithResult(byte[] messageDigest, SupportedDigestAlgorithm digestAlg,
			TimeStampingResultWrapper result, LocalStore localStore, CertificateInfoWrapperFactory factory)
			throws PasswordException, ProviderException, EngineCodeException, CryptoException {
		Log.log(MessageManager.getMessage(messageKeys[39]));

		// Checked failures from buildRequest propagate unchanged here, unlike in requestTimeStamp.
		byte[] bytesToSend = buildRequest(messageDigest, digestAlg);

		byte[] tsResponse = null;

		try {
			tsResponse = DataReader.postData(new URL(properties.getTimeStampHost()), bytesToSend);
		} catch (TransportException e) {
			throw new EngineCodeException(MessageManager.getMessage(messageKeys[19]) + " " + e.getMessage(), 1025);
		} catch (MalformedURLException e) {
			throw new EngineCodeException(MessageManager.getMessage(messageKeys[21]) + " " + e.getMessage(), 1027);
		} catch (Exception e) {
			e.printStackTrace();
		}

		TimeStampResponse tsResp = null;

		try {
			tsResp = (TimeStampResponse) org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResponse.getTemplate(), tsResponse);
		} catch (Exception e1) {
			throw new EngineCodeException(MessageManager.getMessage(messageKeys[10]) + " " + e1.getMessage(), 1024);
		}

		// No flag is consulted here: any non-empty status description throws code 1026.
		if (describeStatus(tsResp.getStatus()).length() > 0) {
			throw new EngineCodeException(
					MessageManager.getMessage(messageKeys[32]) + " " + describeStatus(tsResp.getStatus()), 1026);
		}

		try {
			// result is optional; when it is null, the token is returned without filling anything.
			if (result != null) {
				SignedData signedData = tsResp.getSignedData();

				// The time comes from the decoded token info, and result code 0 marks success.
				result.setTime(TimeStampResponse.decodeTokenInfo(signedData).getGenTime().a_4());
				result.setResult(0);

				// Only the first signer is read. Its certificate both seeds the path built through
				// localStore and factory and is reported as the signing certificate.
				SignerInfo si = (SignerInfo) signedData.getSignerInfos().elementAt(0);

				result.setCertPath(
						Asn1Decoder.buildCertPath(Asn1Decoder.getSigningCertificate(si), localStore, factory));
				result.setAttributes(Asn1Decoder.getAttributes(si.getAuthenticatedAttributes(), si));
				result.setSigningCertificate(Asn1Decoder.getSigningCertificate(si));
			}
		} catch (Exception e) {
			e.printStackTrace();

			throw new EngineCodeException(e.getMessage(), 2999);
		}

		Log.log(MessageManager.getMessage(messageKeys[9]));

		return tsResp.getTimeStampToken();
	}

	/**
	 * Żądanie znacznika czasu i pobranie odpowiedzi
	 * 
	 * @param messageDigest Skrót wiadomości
	 * @param digestAlg     Algorytm skrótu
	 * @param localStore    LocalStore
	 * @return Zakodowana odpowiedź serwera
	 * @throws PasswordException
	 * @throws ProviderException
	 * @throws EngineCodeException
	 * @throws CryptoException
	 */
	public byte[] requestTimeStampBytes(byte[] messageDigest, SupportedDigestAlgorithm digestAlg,
			LocalStore localStore) throws PasswordException, ProviderException, EngineCodeException, CryptoException {
		boolean disabled = EngineCodeException.isDisabled();
		Log.log(MessageManager.getMessage(messageKeys[5]));

		// Builds the same request as the other methods, but returns the reply bytes as received
		// rather than the token.
		byte[] bytesToSend = buildRequest(messageDigest, digestAlg);

		byte[] tsResponse = null;

		try {
			// Transport and URL failures get codes 1025 and 1027, with messages 17 and 25.
			tsResponse = DataReader.postData(new URL(properties.getTimeStampHost()), bytesToSend);
		} catch (TransportException e) {
			throw new EngineCodeException(MessageManager.getMessage(messageKeys[17]) + " " + e.getMessage(), 1025);
		} catch (MalformedURLException e) {
			throw new EngineCodeException(MessageManager.getMessage(messageKeys[25]) + " " + e.getMessage(), 1027);
		}

		TimeStampResponse tsResp = null;

		try {
			tsResp = (TimeStampResponse) org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResponse.getTemplate(), tsResponse);
		} catch (Exception e1) {
			throw new EngineCodeException(MessageManager.getMessage(messageKeys[10]) + " " + e1.getMessage(), 1024);
		}

		// Decoding here serves only the status check; the returned array is the original
		// tsResponse.
		String message = describeStatus(tsResp.getStatus());

		if (!disabled) {
			if (message.length() > 0) {
				throw new EngineCodeException(
						MessageManager.getMessage(messageKeys[11]) + " " + describeStatus(tsResp.getStatus()), 1026);
			}

			message = MessageManager.getMessage(messageKeys[4]);
		}

		Log.log(message);

		return tsResponse;
	}

	/**
	 * Żądanie znacznika czasu z powiadomieniem o jego czasie
	 * 
	 * @param messageDigest Skrót wiadomości
	 * @param digestAlg     Algorytm skrótu
	 * @param listener      Listener
	 * @return TimeStamp
	 * @throws EngineCodeException
	 * @throws CryptoException
	 */
	public org.mozilla.jss.pkcs7.ContentInfo requestTimeStampWithListener(byte[] messageDigest, SupportedDigestAlgorithm digestAlg,
			TimeStampTimeCallback listener) throws EngineCodeException, CryptoException {
		boolean disabled = EngineCodeException.isDisabled();
		Log.log(MessageManager.getMessage(messageKeys[39]));

		byte[] bytesToSend = null;

		// CryptoException is not caught here and reaches the caller, unlike PasswordException and
		// ProviderException.
		try {
			bytesToSend = buildRequest(messageDigest, digestAlg);
		} catch (PasswordException e1) {
			throw new EngineCodeException(e1.getMessage(), e1.getCode());
		} catch (ProviderException e1) {
			throw new EngineCodeException(e1.getMessage(), e1.getCode());
		}

		byte[] tsResponse = null;

		try {
			// Unlike the other request methods, a posting failure is reported with message 32 and
			// code 1026.
			tsResponse = DataReader.postData(new URL(properties.getTimeStampHost()), bytesToSend);
		} catch (Exception e1) {
			throw new EngineCodeException(MessageManager.getMessage(messageKeys[32]) + " " + e1.getMessage(), 1026);
		}

		TimeStampResponse tsResp = null;

		try {
			tsResp = (TimeStampResponse) org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResponse.getTemplate(), tsResponse);

			// The token content is reached through d() and cast to SignedData. Its encapsulated
			// OCTET STRING holds the token info encoding decoded next.
			byte[] tokenBytes = ((OCTET_STRING) ((SignedData) tsResp.getTimeStampToken().d()).getContentInfo().getInterpretedContent()).toByteArray();

			AttributeCodec timeStampTokenInfo = (AttributeCodec) org.mozilla.jss.asn1.ASN1Util.decode(AttributeCodec.getTemplate(),
					tokenBytes);

			// The listener receives the generation time as a UTC string before the status is
			// checked. It therefore runs ahead of any 1026 refusal, and an exception it throws is
			// reported as code 1024.
			listener.onTime(DateUtils.formatUtcDate(timeStampTokenInfo.getGenTime().a_4()));
		} catch (Exception e1) {
			throw new EngineCodeException(MessageManager.getMessage(messageKeys[10]) + " " + e1.getMessage(), 1024);
		}

		String message = describeStatus(tsResp.getStatus());

		if (!disabled) {
			if (message.length() > 0) {
				throw new EngineCodeException(
						MessageManager.getMessage(messageKeys[32]) + " " + describeStatus(tsResp.getStatus()), 1026);
			}

			message = MessageManager.getMessage(messageKeys[9]);
		}

		Log.log(message);

		org.mozilla.jss.pkcs7.ContentInfo token = tsResp.getTimeStampToken();

		if (XmlContext.getCurrent() != null) {
			return token;
		}

		// Outside an XmlContext, the enabled state is set to the opposite of the flag read at the
		// start. Later calls see this through EngineCodeException.
		EngineCodeException.setEnabled(!disabled);

		return token;
	}

	/**
	 * Weryfikacja TimeStampa
	 * 
	 * @param signedData     Podpisane dane
	 * @param checker        checker podpisanych danych
	 * @param messageDigest  Skrót
	 * @param localStore     Local store
	 * @param isNotLongLived flaga
	 * @return Informacje o znaczniku czasu
	 * @throws VerificationException
	 * @throws EngineCodeException
	 * @throws InvalidBERException
	 * @throws ProviderException
	 */
	private AttributeCodec verifyTimeStampToken(SignedData signedData, RevocationChecker checker, byte[] messageDigest,
			LocalStore localStore, boolean isNotLongLived)
					throws VerificationException, EngineCodeException, InvalidBERException, ProviderException {
		Log.log(MessageManager.getMessage(messageKeys[0]));

		AttributeCodec timeStampToken = null;

		// Only the first signer is checked. Its digest algorithm is used for the token digest
		// attribute and for the first signature attempt.
		SignerInfo signerInfo = (SignerInfo) signedData.getSignerInfos().elementAt(0);
		SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromOid(signerInfo.getDigestAlgorithmIdentifer().getOID());
		boolean enabled = EngineCodeException.isEnabled();
		SupportedSignatureAlgorithm signatureAlgorithm = SupportedSignatureAlgorithm.fromAlgorithm(signerInfo.getDigestEncryptionAlgorithmIdentifier());

		// The token info bytes are the SignedData's encapsulated content. These exact bytes are
		// hashed for the attribute check below.
		byte[] tokenBytes = ((OCTET_STRING) signedData.getContentInfo().getInterpretedContent()).toByteArray();

		try {
			timeStampToken = (AttributeCodec) org.mozilla.jss.asn1.ASN1Util.decode(AttributeCodec.getTemplate(), tokenBytes);
		} catch (Exception e) {
			throw new EngineCodeException(MessageManager.getMessage(messageKeys[20]), 1030);
		}

		// The imprint hash and its algorithm come from the decoded token info, not from the
		// signer.
		byte[] tokenMessageDigest = timeStampToken.getMessageImprint().getHashedMessage().a_4();
		SupportedDigestAlgorithm tokenDigestAlgorithm = SupportedDigestAlgorithm
				.fromOid(timeStampToken.getMessageImprint().getHashAlgorithm().a_4());

		// Przy fladze skrót porównywany jest wprost, bez ponownego haszowania
		boolean digestsAreEqual = isNotLongLived
				? ByteUtils.areEqual(tokenMessageDigest, messageDigest)
				: ByteUtils.areEqual(tokenMessageDigest,
						checker.getCryptoProvider().hashMessage(messageDigest, tokenDigestAlgorithm));

		// An imprint mismatch gives code 1028. Without the flag, messageDigest is hashed once more
		// with the token's algorithm before comparing, so non-lenient callers must pass the value
		// whose hash equals the imprint.
		if (!digestsAreEqual) {
			throw new EngineCodeException(MessageManager.getMessage(messageKeys[3]), 1028);
		}

		SET autenticatedAttributes = signerInfo.getAuthenticatedAttributes();
		boolean digestMatched = false;

		// The attribute set is scanned for the first entry whose type equals OID messageKeys[26].
		// A null set, or no such entry, leaves digestMatched false and throws code 1028 below.
		if (autenticatedAttributes != null) {
			int attributesCount = autenticatedAttributes.size();
			OBJECT_IDENTIFIER tstContentType = new OBJECT_IDENTIFIER(messageKeys[26]);

			for (int j = 0; j < attributesCount; j++) {
				Attribute attribute = (Attribute) autenticatedAttributes.elementAt(j);

				if (attribute.getType().equals(tstContentType)) {
					OCTET_STRING tstInfoMessageDigest = null;
					ByteArrayOutputStream bos = new ByteArrayOutputStream();

					try {
						// The first value is re-encoded and decoded as an OCTET STRING to get the
						// digest the attribute carries.
						attribute.getValues().elementAt(0).encode(bos);
						bos.close();

						tstInfoMessageDigest = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), bos.toByteArray());
					} catch (IOException e) {
						e.printStackTrace();
					}

					// The token info bytes are hashed with the signer's digest algorithm and must
					// equal that attribute digest.
					byte[] bytesToVerify = checker.getCryptoProvider().hashMessage(tokenBytes, digestAlgorithm);

					if (!ByteUtils.areEqual(bytesToVerify, tstInfoMessageDigest.toByteArray())) {
						throw new EngineCodeException(MessageManager.getMessage(messageKeys[34]), 1028);
					}

					digestMatched = true;
					break;
				}
			}
		}
		if (!digestMatched) {
			throw new EngineCodeException(MessageManager.getMessage(messageKeys[34]), 1028);
		}

		byte[] signature = signerInfo.getEncryptedDigest();
		org.mozilla.jss.pkix.cert.Certificate tsaCert = CertUtils.buildExtensionSequence(signedData.getCertificates(), signerInfo.getIssuerAndSerialNumber());
		boolean verification;

		// The first attempt verifies the signature over the DER of the attribute set with the
		// signer's digest algorithm. The set cannot be null here, because a null set has already
		// thrown above.
		verification = checker.getCryptoProvider().verifySignature(org.mozilla.jss.asn1.ASN1Util.encode(autenticatedAttributes),
				signature, signatureAlgorithm, tsaCert, digestAlgorithm);

		// On failure, a second attempt encodes the set with BERencode under its own tag and uses
		// the imprint's algorithm. An encoding error there is ignored and the bytes written so far
		// are verified; code 1029 is thrown only when both attempts fail.
		if (!verification) {
			byte[] contentBytes = null;

			if (autenticatedAttributes != null) {
				ByteArrayOutputStream contents = new ByteArrayOutputStream();

				try {
					autenticatedAttributes.BERencode(autenticatedAttributes.getTag(), contents);
				} catch (Exception e) {
				}

				contentBytes = contents.toByteArray();
				verification = checker.getCryptoProvider().verifySignature(contentBytes, signature, signatureAlgorithm,
						tsaCert, tokenDigestAlgorithm);
			}

			if (!verification) {
				throw new EngineCodeException(MessageManager.getMessage(messageKeys[27]), 1029);
			}
		}

		// Certificate checks are made as at the token's generation time rather than the current
		// time.
		checker.setVerificationDate(timeStampToken.getGenTime().a_4());

		// The TSA certificate is checked by the RevocationChecker with arguments false and 4 and
		// the given localStore. Its exceptions propagate to the caller.
		checker.verifyCertificate(tsaCert, false, 4, localStore);

		Log.log(MessageManager.getMessage(messageKeys[6]));

		return timeStampToken;
	}

	/**
	 * Weryfikacja TimeStampa
	 * 
	 * @param timeStampContentInfo Content
	 * @param messageDigest        Skrót
	 * @param checker              Checker
	 * @param localStore           Local Store
	 * @return Czas znacznika
	 * @throws ProviderException
	 * @throws EngineCodeException
	 * @throws VerificationException
	 * @throws InvalidBERException
	 */
	public Date verifyTimeStamp(org.mozilla.jss.pkcs7.ContentInfo timeStampContentInfo, byte[] messageDigest,
			RevocationChecker checker, LocalStore localStore)
					throws ProviderException, EngineCodeException, VerificationException, InvalidBERException {
		SignedData signedData = null;

		try {
			Log.log(MessageManager.getMessage(messageKeys[41]));
			// The content must be a SignedData; a cast or decode failure gives code 1024.
			signedData = (SignedData) timeStampContentInfo.getInterpretedContent();
			Log.log(MessageManager.getMessage(messageKeys[38]));
		} catch (Exception exception) {
			throw new EngineCodeException(
					MessageManager.getMessage(messageKeys[10]) + " " + exception.getMessage(), 1024);
		}

		// false selects the check that hashes messageDigest again before comparing it with the
		// imprint.
		AttributeCodec timeStampToken = verifyTimeStampToken(signedData, checker, messageDigest, localStore, false);

		return timeStampToken.getGenTime().a_4();
	}

	/**
	 * Reads the generation time without any verification. Any failure, including content that is
	 * not a SignedData, gives code 1030.
	 */
	public static Date getTimeFromToken(org.mozilla.jss.pkcs7.ContentInfo timeStampContentInfo) throws EngineCodeException {
		AttributeCodec asn1TimeStampToken = null;

		try {
			SignedData signedData = (SignedData) timeStampContentInfo.getInterpretedContent();
			byte[] tokenBytes = null;

			tokenBytes = ((OCTET_STRING) signedData.getContentInfo().getInterpretedContent()).toByteArray();
			asn1TimeStampToken = (AttributeCodec) org.mozilla.jss.asn1.ASN1Util.decode(AttributeCodec.getTemplate(), tokenBytes);

			return asn1TimeStampToken.getGenTime().a_4();
		} catch (Exception e) {
			throw new EngineCodeException(MessageManager.getMessage(messageKeys[20]), 1030);
		}
	}

	/**
	 * Weryfikacja TimeStampa - lenient
	 * 
	 * @param timeStampContentInfo Content
	 * @param messageDigest        Skrót
	 * @param checker              Checker
	 * @param localStore           Local Store
	 * @return Czas znacznika
	 * @throws ProviderException
	 * @throws EngineCodeException
	 * @throws VerificationException
	 * @throws InvalidBERException
	 */
	public Date verifyTimeStampLenient(org.mozilla.jss.pkcs7.ContentInfo timeStampContentInfo, byte[] messageDigest,
			RevocationChecker checker, LocalStore localStore)
					throws ProviderException, EngineCodeException, VerificationException, InvalidBERException {
		SignedData signedData = null;

		try {
			Log.log(MessageManager.getMessage(messageKeys[15]));
			signedData = (SignedData) timeStampContentInfo.getInterpretedContent();
			Log.log(MessageManager.getMessage(messageKeys[15]));
		} catch (Exception exception) {
			throw new EngineCodeException(
					MessageManager.getMessage(messageKeys[10]) + " " + exception.getMessage(), 1024);
		}

		// true compares messageDigest with the imprint directly, with no extra hashing.
		AttributeCodec timeStampToken = verifyTimeStampToken(signedData, checker, messageDigest, localStore, true);

		return timeStampToken.getGenTime().a_4();
	}

	/**
	 * Weryfikacja odpowiedzi TimeStampa
	 * 
	 * @param timeStampResponseData Odpowiedź timeStampa
	 * @param messageDigest         Skrót
	 * @param checker               Checker
	 * @param localStore            Local Store
	 * @return Czas znacznika
	 * @throws ProviderException
	 * @throws EngineCodeException
	 * @throws VerificationException
	 * @throws InvalidBERException
	 */
	public Date verifyTimeStampResponse(byte[] timeStampResponseData, byte[] messageDigest, RevocationChecker checker,
			LocalStore localStore)
					throws ProviderException, EngineCodeException, VerificationException, InvalidBERException {
		org.mozilla.jss.pkcs7.ContentInfo timeStampContentInfo = null;

		try {
			Log.log(MessageManager.getMessage(messageKeys[31]));

			TimeStampResponse response = null;

			try {
				// The input may be a full TimeStampResponse or a bare token ContentInfo: a BER
				// error on the first template makes the data decode as a ContentInfo instead.
				response = (TimeStampResponse) org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResponse.getTemplate(),
						timeStampResponseData);
				timeStampContentInfo = response.getTimeStampToken();
			} catch (InvalidBERException e) {
				timeStampContentInfo = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(),
						timeStampResponseData);
			}

			Log.log(MessageManager.getMessage(messageKeys[24]));
		} catch (Exception exception) {
			throw new EngineCodeException(
					MessageManager.getMessage(messageKeys[10]) + " " + exception.getMessage(), 1024);
		}

		// Verification runs outside the try, so its own exceptions keep their codes.
		return verifyTimeStamp(timeStampContentInfo, messageDigest, checker, localStore);
	}

	/**
	 * Weryfikacja odpowiedzi TimeStampa - lenient
	 * 
	 * @param timeStampResponseData Odpowiedź TimeStampa
	 * @param messageDigest         Skrót
	 * @param checker               Checker
	 * @param localStore            Local Store
	 * @return Czas znacznika
	 * @throws ProviderException
	 * @throws EngineCodeException
	 * @throws VerificationException
	 * @throws InvalidBERException
	 */
	public Date verifyTimeStampResponseLenient(byte[] timeStampResponseData, byte[] messageDigest,
			RevocationChecker checker, LocalStore localStore)
					throws ProviderException, EngineCodeException, VerificationException, InvalidBERException {
		org.mozilla.jss.pkcs7.ContentInfo timeStampContentInfo = null;

		try {
			Log.log(MessageManager.getMessage(messageKeys[31]));

			TimeStampResponse response = null;

			try {
				// Same two-form decoding as verifyTimeStampResponse, followed by the lenient
				// check.
				response = (TimeStampResponse) org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResponse.getTemplate(),
						timeStampResponseData);
				timeStampContentInfo = response.getTimeStampToken();
			} catch (InvalidBERException e) {
				timeStampContentInfo = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(),
						timeStampResponseData);
			}

			Log.log(MessageManager.getMessage(messageKeys[24]));
		} catch (Exception exception) {
			throw new EngineCodeException(
					MessageManager.getMessage(messageKeys[10]) + " " + exception.getMessage(), 1024);
		}

		return verifyTimeStampLenient(timeStampContentInfo, messageDigest, checker, localStore);
	}

	/**
	 * Pobranie algorytmu skrótu z time stampa.
	 * 
	 * @param timeStampResponseData timeStampResponseData (content info)
	 * @return algorytm skrótu
	 * @throws EngineCodeException
	 */
	public static SupportedDigestAlgorithm getDigestAlgorithmFromToken(byte[] timeStampResponseData)
			throws EngineCodeException {
		SupportedDigestAlgorithm digestAlgorithm = null;
		org.mozilla.jss.pkcs7.ContentInfo timeStampContentInfo = null;

		try {
			Log.log(MessageManager.getMessage(messageKeys[13]));

			TimeStampResponse response = null;

			try {
				response = (TimeStampResponse) org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResponse.getTemplate(),
						timeStampResponseData);
				timeStampContentInfo = response.getTimeStampToken();
			} catch (InvalidBERException e) {
				timeStampContentInfo = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(),
						timeStampResponseData);
			}

			// The token info is decoded from the encapsulated content. The code 1030 raised for a
			// bad token info is caught by the outer handler and reported as code 1024 with its
			// message appended.
			SignedData signedData = (SignedData) timeStampContentInfo.getInterpretedContent();
			byte[] tokenBytes = ((OCTET_STRING) signedData.getContentInfo().getInterpretedContent()).toByteArray();

			AttributeCodec asn1TimeStampToken = null;

			try {
				asn1TimeStampToken = (AttributeCodec) org.mozilla.jss.asn1.ASN1Util.decode(AttributeCodec.getTemplate(),
						tokenBytes);
			} catch (Exception e) {
				throw new EngineCodeException(MessageManager.getMessage(messageKeys[12]), 1030);
			}

			Log.log(MessageManager.getMessage(messageKeys[40]));
			// The algorithm is taken from the imprint in the token info, not from the signer info.
			digestAlgorithm = SupportedDigestAlgorithm
					.fromOid(asn1TimeStampToken.getMessageImprint().getHashAlgorithm().a_4());
		} catch (Exception exception) {
			throw new EngineCodeException(
					MessageManager.getMessage(messageKeys[10]) + " " + exception.getMessage(), 1024);
		}

		return digestAlgorithm;
	}

	/**
	 * Przekształć TimeStampResponse.
	 * 
	 * @param response Odpowiedź serwera
	 * @return Informacje o znaczniku czasu
	 * @throws EngineCodeException
	 */
	public static TimeStampInfoWrapper wrapTimeStampResponse(TimeStampResponse response) throws EngineCodeException {
		TimeStampInfoWrapper timeStampToken = null;

		try {
			// The token content is reached through d(); any failure, including a missing token,
			// gives code 1024.
			timeStampToken = wrapTimeStampToken((SignedData) response.getTimeStampToken().d());
		} catch (Exception e) {
			throw new EngineCodeException(MessageManager.getMessage(messageKeys[10]) + " " + e.getMessage(), 1024);
		}

		return timeStampToken;
	}

	/**
	 * Przekształcanie signed data w obiekt.
	 * 
	 * @param signedData Podpisane dane znacznika
	 * @return Informacje o znaczniku czasu
	 * @throws Exception
	 */
	public static TimeStampInfoWrapper wrapTimeStampToken(SignedData signedData) throws Exception {
		// The first signer's issuer and serial number select the TSA certificate from the
		// SignedData's certificates.
		SignerInfo signerInfo = (SignerInfo) signedData.getSignerInfos().elementAt(0);
		org.mozilla.jss.pkix.cert.Certificate tsaCert = CertUtils.buildExtensionSequence(signedData.getCertificates(), signerInfo.getIssuerAndSerialNumber());

		OCTET_STRING asn1EncodedToken = (OCTET_STRING) signedData.getContentInfo().getInterpretedContent();
		byte[] tokenBytes = asn1EncodedToken.toByteArray();
		AttributeCodec timeStampTokenInfo = (AttributeCodec) org.mozilla.jss.asn1.ASN1Util.decode(AttributeCodec.getTemplate(),
				tokenBytes);
		TimeStampInfoWrapper timeStampToken = new TimeStampInfoWrapper();

		timeStampToken.setCertificate(tsaCert);
		// The wrapper receives the generation time and the certificate's issuer, subject and
		// serial number; the serial is stored in its toString form.
		timeStampToken.setTime(timeStampTokenInfo.getGenTime().a_4());
		timeStampToken.setIssuerName(NameStrings.text(tsaCert.getInfo().getIssuer()));
		timeStampToken.setSubjectName(NameStrings.text(tsaCert.getInfo().getSubject()));
		timeStampToken.setSerialNumber(tsaCert.getInfo().getSerialNumber().toString());

		return timeStampToken;
	}

	/**
	 * Parsowanie informacji o Timestampie.
	 * 
	 * @param data Zakodowany znacznik albo odpowiedź serwera
	 * @return Informacje o znaczniku czasu
	 * @throws EngineCodeException
	 */
	public static TimeStampInfoWrapper parseTimeStampInfo(byte[] data) throws EngineCodeException {
		try {
			// A bare ContentInfo is tried first. If that fails in any way, the data is decoded as
			// a full TimeStampResponse.
			org.mozilla.jss.pkcs7.ContentInfo contentInfo = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util
					.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), data);
			SignedData signedData = (SignedData) contentInfo.getInterpretedContent();
			TimeStampInfoWrapper timeStampToken = wrapTimeStampToken(signedData);

			return timeStampToken;
		} catch (Exception ex) {
			try {
				TimeStampResponse response = (TimeStampResponse) org.mozilla.jss.asn1.ASN1Util
						.decode(TimeStampResponse.getTemplate(), data);
				TimeStampInfoWrapper timeStampToken = wrapTimeStampResponse(response);

				return timeStampToken;
			} catch (Exception ex2) {
				// Only the second failure's message is reported; the first exception is dropped.
				throw new EngineCodeException(MessageManager.getMessage(messageKeys[7]) + " " + ex2.getMessage(),
						1024);
			}
		}
	}

	/**
	 * Pobranie i weryfikacja TimeStampa.
	 * 
	 * @param messageDigest Oczekiwany skrót
	 * @param source        Źródło danych
	 * @return Odpowiedź serwera
	 * @throws Exception
	 */
	public static TimeStampResponse fetchAndVerifyResponse(byte[] messageDigest, TransportResource source) throws Exception {
		// Reads the whole source and decodes it as a TimeStampResponse. The caller's digest is
		// compared with the imprint byte for byte, without hashing, and a mismatch throws a plain
		// Exception with message 22.
		byte[] data = DataReader.readSource(source);
		TimeStampResponse response = null;

		response = (TimeStampResponse) org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResponse.getTemplate(), data);

		byte[] digestedData = response.getTokenInfo().getMessageImprint().getHashedMessage().a_4();

		if (!ByteUtils.areEqual(messageDigest, digestedData)) {
			throw new Exception(MessageManager.getMessage(messageKeys[22]));
		}

		return response;
	}

	/**
	 * Pobranie i weryfikacja danych.
	 * 
	 * @param messageDigest Oczekiwany skrót
	 * @param source        Źródło danych
	 * @return Zakodowana odpowiedź serwera
	 * @throws Exception
	 */
	public static byte[] fetchAndVerifyData(byte[] messageDigest, TransportResource source) throws Exception {
		// With the flag set, the caller's own digest is returned after decoding and no comparison
		// is made. Otherwise the raw reply is returned only when the imprint equals messageDigest.
		boolean disabled = EngineCodeException.isDisabled();
		byte[] data = DataReader.readSource(source);
		TimeStampResponse response = null;

		response = (TimeStampResponse) org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResponse.getTemplate(), data);

		byte[] digestedData = response.getTokenInfo().getMessageImprint().getHashedMessage().a_4();

		if (disabled) {
			return messageDigest;
		}

		if (ByteUtils.areEqual(messageDigest, digestedData)) {
			return data;
		}

		throw new Exception(MessageManager.getMessage(messageKeys[18]));
	}

	public static void main(String[] args) {
		// Built with no configuration, which is enough because only describeStatus is called on
		// it. The method reads a stored reply from the file named by messageKeys[28], checks its
		// status and fills a result wrapper with no certificate path, printing any error.
		TimeStampClient tst = new TimeStampClient(null);
		try {
			byte[] data = DataReader.readData(new File(messageKeys[28]));

			TimeStampResponse offLine = null;

			offLine = (TimeStampResponse) org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResponse.getTemplate(), data);

			offLine = (TimeStampResponse) org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResponse.getTemplate(), data);

			SignedData signedResponse = (SignedData) offLine.getTimeStampToken().d();
			byte[] tokenBytes = ((OCTET_STRING) signedResponse.getContentInfo().getInterpretedContent()).toByteArray();
			AttributeCodec timeStampTokenInfo = null;

			timeStampTokenInfo = (AttributeCodec) org.mozilla.jss.asn1.ASN1Util.decode(AttributeCodec.getTemplate(), tokenBytes);

			if (tst.describeStatus(offLine.getStatus()).length() > 0) {
				throw new EngineCodeException(MessageManager.getMessage(messageKeys[32]) + " "
						+ tst.describeStatus(offLine.getStatus()), 1026);
			}

			TimeStampingResultWrapper result = new TimeStampingResultWrapper();

			result.setTime(timeStampTokenInfo.getGenTime().a_4());
			result.setResult(0);

			SignerInfo si = (SignerInfo) signedResponse.getSignerInfos().elementAt(0);

			result.setCertPath(null);

			result.setAttributes(Asn1Decoder.getAttributes(si.getAuthenticatedAttributes(), si));

			result.setSigningCertificate(Asn1Decoder.getSigningCertificate(si));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Filled once by the static initialiser below when the class is initialised. Every message,
	 * object identifier and file name in this class is looked up in it by index.
	 */
	private static final String[] messageKeys;

	// Odszyfrowanie kluczy komunikatów zapisanych w dwóch zakodowanych częściach
	static {
		// Up to 43 keys are produced. count advances once per chunk across both parts, so indices
		// continue from part 0 into part 1.
		String[] keys = new String[43];
		int count = 0;
		String[] encodedParts = { "", "" };
		int[] seeds = { 82, 86 };
		int[] masks = { 40, 83, 86, 106, 76, 19, 60 };

		for (int part = 0; part < encodedParts.length; part++) {
			String encoded = encodedParts[part];
			int position = 0;
			// The first chunk of each part is 22 characters. Each later chunk's length is the
			// character code stored just before it, and position then skips that character.
			int chunkLength = 22;

			while (true) {
				char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
				int index = 0;

				do {
					// Each character is XORed with the part's seed combined with a mask chosen by
					// its index in the chunk modulo 7, so the mask cycle restarts with every
					// chunk.
					chars[index] = (char) (chars[index] ^ (seeds[part] ^ masks[index % 7]));
					index++;
				} while (index < chars.length);

				// intern() turns each key into a shared string instance.
				keys[count++] = new String(chars).intern();
				position += chunkLength;

				if (position >= encoded.length()) {
					break;
				}

				chunkLength = encoded.charAt(position);
				position++;
			}
		}

		// The array is assigned only after both parts have been processed.
		messageKeys = keys;
	}

}
