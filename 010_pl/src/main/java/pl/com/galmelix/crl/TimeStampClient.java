/*
 * Builds RFC 3161-style timestamp requests, sends them to the host named in the properties,
 * decodes the replies, and checks the returned tokens. buildRequest turns a digest into encoded
 * request bytes. When the properties ask for authorisation, it also wraps those bytes in a CMS
 * SignedData signed with the key certificate. Each request method follows the same path:
 * buildRequest, DataReader.postData, decoding into Container, then describeFailure on the header
 * to decide whether to throw. Token checks go through verifyToken, reached from getTimeOf and
 * getTimeChecked and their byte-array variants. Several branches depend on
 * EngineCodeException.getMode() or getStatusFlags(), which are read again on each call.
 */
package pl.com.galmelix.crl;

import pl.com.galmelix.timestamp.RevocationChecker;

import pl.com.galmelix.crypto.common.utils.VerificationException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Date;

import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.cert.NamedValue;
import pl.com.galmelix.cert.ExtensionType;
import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.cert.Bundle;
import pl.com.galmelix.cert.Container;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyGenerationException;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.Resource;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.model.TimeStampCounter;
import pl.com.galmelix.xml.elements2.Resources;
import pl.com.galmelix.timestamp.CmsHelper;
import pl.com.galmelix.timestamp.CodedException;
import pl.com.galmelix.timestamp.ErrorCodeException;
import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.cert.EngineCodeException;

/**
 * Instances hold the properties, but the password container is static, so whichever constructor
 * ran last supplies the password to every instance's signing step.
 */
public class TimeStampClient {

	/**
	 * Stays null with the one-argument constructor; every request method dereferences it, so
	 * setProperties must be called first.
	 */
	private TimeStampingProperties properties = null;
	/**
	 * Shared by all instances and overwritten by each constructor; buildRequest passes it to
	 * signData when authorisation is on.
	 */
	private static PasswordContainer passwordContainer = null;

	/**
	 * Filled once at class load and read only by index: entries serve as MessageManager keys, as
	 * OBJECT_IDENTIFIER strings and, in main, as a file path.
	 */
	private static final String[] messages;

	static {
		// The second decodeStrings call starts writing at the count returned by the first, so the
		// two runs fill one contiguous range; together they must stay within 43 entries or the
		// array store throws.
		String[] strings = new String[43];
		int count = decodeStrings("", 20, 118, strings, 0);
		decodeStrings("", 24, 95, strings, count);
		messages = strings;
		// Clears the shared container at class load, so no password is available until a
		// constructor supplies one.
		passwordContainer = null;
	}

	// Dekoduje kolejne fragmenty (długość fragmentu zapisana w znaku
	// poprzedzającym) i dopisuje je do tablicy; zwraca liczbę wpisanych.
	private static int decodeStrings(String data, int firstLength, int key,
			String[] target, int count) {
		// The first segment's length comes from the parameter; each later length is the char that
		// follows the previous segment. Starting position at -1 makes the first increment land on
		// index 0. Trace with firstLength 3: chars [0,3) are read, position becomes 3, length =
		// charAt(3), then the increment moves to 4 and chars [4,4+length) are read.
		int length = firstLength;
		int position = -1;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + length)
					.toCharArray();
			int index = 0;
			// The do-while touches chars[0] before testing the length, so a zero-length segment
			// throws ArrayIndexOutOfBoundsException.
			do {
				int mask;
				// The mask repeats every 7 chars by position within the segment; for example,
				// index 8 gives 8 % 7 = 1 and mask 82. Each char is XORed with key ^ mask, and
				// because XOR undoes itself, the same routine also produces the stored form.
				switch (index % 7) {
				case 0:
					mask = 62;
					break;
				case 1:
					mask = 82;
					break;
				case 2:
					mask = 10;
					break;
				case 3:
					mask = 12;
					break;
				case 4:
					mask = 10;
					break;
				case 5:
					mask = 30;
					break;
				default:
					mask = 64;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interning lets equal strings in the table share one instance.
			target[count++] = new String(chars).intern();
			position += length;
			// Stops once the read position reaches the end of data; the returned count lets the
			// next call continue from the right index.
			if (position >= data.length())
				return count;
			length = data.charAt(position);
		}
	}

	/**
	 * Leaves properties null; set them before calling any request method.
	 */
	public TimeStampClient(PasswordContainer passwordContainer) {
		TimeStampClient.passwordContainer = passwordContainer;
	}

	public TimeStampClient(TimeStampingProperties properties,
			PasswordContainer passwordContainer) {
		this.properties = properties;
		TimeStampClient.passwordContainer = passwordContainer;
	}

	public TimeStampingProperties getProperties() {
		return properties;
	}

	public void setProperties(TimeStampingProperties properties) {
		this.properties = properties;
	}

	/**
	 * The message is hashed here, and buildRequest receives only the digest. The other request
	 * methods pass their byte argument straight to buildRequest, so their callers must supply a
	 * digest, not raw data.
	 */
	public byte[] createRequest(byte[] message) throws PasswordException,
			Exception {
		// Wygenerowanie streszczenia wiadomości.
		byte[] digestBytes = properties.getPublicProvider().hashMessage(
				message, properties.getDigestAlgorithm());

		// The configured algorithm both produced the digest and labels it in the request, so the
		// two always agree on this path.
		return buildRequest(digestBytes, properties.getDigestAlgorithm());
	}

	/**
	 * The algorithm parameter only sets the OID beside the digest. The nonce, the signed-attribute
	 * digests and the signature all use properties.getDigestAlgorithm(), so a caller-supplied
	 * algorithm may differ from those.
	 */
	public byte[] buildRequest(byte[] digestBytes,
			SupportedDigestAlgorithm algorithm) throws PasswordException,
			ProviderException, KeyGenerationException {
		byte[] reqBytes = null;

		// Utworzenie obiektu TimeStampReq
		NamedValue tsReq = new NamedValue(
				new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(algorithm.getOid()),
				new OCTET_STRING(digestBytes));
		Bundle request = new Bundle(tsReq);
		int mode = EngineCodeException.getStatusFlags();

		// The policy is added only when the flag is zero and the policy string is non-null and
		// non-empty; otherwise the request carries no policy.
		if (mode == 0 && properties.getPolicy() != null) {
			if (properties.getPolicy().length() > 0)
				request.setPolicy(new OBJECT_IDENTIFIER(properties.getPolicy()));
		}

		// A fresh UUID hashed with the configured algorithm gives a nonce as long as that digest,
		// for example 32 bytes if the algorithm is SHA-256.
		byte[] id = properties.getPublicProvider().hashMessage(
				XMLUtils.generateUUID().getBytes(),
				properties.getDigestAlgorithm());

		if (mode != 0) {
			reqBytes = id;
		} else {
			// nonce musi być liczbą dodatnią
			if (id[0] < 0)
				id[0] = 0x10;
			// setAlgorithm is the Bundle member that receives the nonce INTEGER.
			request.setAlgorithm(new INTEGER(id));

			// Must be set before the ASN1Util.encode call below, because only what is set at that
			// point ends up in reqBytes.
			request.setExtra(new BOOLEAN(true));

			// Wygenerowanie tablicy bajtów zawierającej zakodowane żądanie
			// znacznika czasu (przygotowane do wysłania).
			reqBytes = ASN1Util.encode(request);
		}

		// Jeżeli jest wymagana autoryzacja przed wysłaniem żądania to
		// obudowujemy to cms'em
		if (properties.isAuthorisation()) {

			// The plain encoded request becomes the encapsulated content; the signature below is
			// bound to it through the digest attribute.
			org.mozilla.jss.pkcs7.ContentInfo packet = new org.mozilla.jss.pkcs7.ContentInfo(reqBytes);

			// Tworzymy zbiór certyfikatów potrzebnych do weryfikacji
			// zawartego podpisu cyfrowego
			SET certificates = new SET();
			// The signer's own certificate is shipped inside the SignedData so the receiver can
			// check the signature without other sources.
			certificates.addElement(properties.getKeyCertInfo().getCertDecoded());

			org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
					properties.getDigestAlgorithm().getOid(), new NULL());

			// Tworzymy zbiór digestAlgorithms - algorytmy potrzebne do
			// weryfikacji podpisu
			SET digestAlgorithms = new SET();
			digestAlgorithms.addElement(digestAlgId);

			// Tworzenie signedAttrs - potrzebne do weryfikacji podpisu
			byte[] digestReq = properties.getPublicProvider().hashMessage(
					reqBytes, properties.getDigestAlgorithm());

			// Tworzymy zbiór atrybutów.
			SET attribs = new SET();

			SET reqType = new SET();
			// Element order only affects the encoding; both attributes are read as members of one
			// SET.
			reqType.addElement(new OBJECT_IDENTIFIER(messages[29]));
			Attribute reqTypeAttribute = new Attribute(
					new OBJECT_IDENTIFIER(messages[8]), reqType);

			attribs.addElement(reqTypeAttribute);

			SET digest_value = new SET();
			digest_value.addElement(new OCTET_STRING(digestReq));
			Attribute digestAttribute = new Attribute(
					new OBJECT_IDENTIFIER(messages[37]),
					digest_value);

			attribs.addElement(digestAttribute);

			// Trzeba wyliczyć streszczenie tego co jest zapisane w signAttrs

			ByteArrayOutputStream signAttribs = new ByteArrayOutputStream();
			try {
				// If encoding throws, the stack trace is printed and signing continues with
				// whatever bytes were written.
				attribs.encode(signAttribs);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The signature covers the attributes encoded with the SET tag, while in sigInfo the
			// same SET is placed under [0]. Verifiers re-encode with the SET tag, so hashing the
			// [0] form would not verify.
			byte[] digestAttr = properties.getPublicProvider().hashMessage(
					signAttribs.toByteArray(),
					properties.getDigestAlgorithm());

			byte[] digest;
			try {
				// signData receives the digest of the attributes and uses the static password
				// container to unlock the key; the provider's CodedException is rethrown as
				// ProviderException with only its message kept.
				digest = properties.getKeyCertInfo().getPrivateProvider()
					.signData(digestAttr, properties.getDigestAlgorithm(),
							properties.getKeyCertInfo(), passwordContainer);
			} catch (pl.com.galmelix.crypto.provider.CodedException ex) {
				throw new ProviderException(ex.getMessage());
			}

			org.mozilla.jss.pkix.cert.Certificate certificate = properties.getKeyCertInfo()
					.getCertDecoded();
			// tworzenie struktury SignedData

			// Element signerInfos
			SEQUENCE sigInfo = new SEQUENCE();
			// version
			sigInfo.addElement(new INTEGER(1L));
			// sid: issuer i serial number
			sigInfo.addElement(new org.mozilla.jss.pkcs7.IssuerAndSerialNumber(certificate
					.getInfo().getIssuer(), certificate
					.getInfo().getSerialNumber()));
			// digestAlgorithm
			sigInfo.addElement(digestAlgId);
			// dołączenie podpisanych atrybutów
			sigInfo.addElement(new Tag(0L), attribs);
			// signatureAlgorithm
			sigInfo.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(
					messages[0]), new NULL()));
			// podpis cyfrowy
			sigInfo.addElement(new OCTET_STRING(digest));

			// Tworzenie zbioru informacji o podpisach
			SET signerInfos = new SET();
			signerInfos.addElement(sigInfo);

			// The null argument leaves out the CRL set; only certificates are sent.
			SignedData signedData = new SignedData(digestAlgorithms, packet,
					certificates, null, signerInfos);

			// Zapakowanie do ContentInfo
			packet = new org.mozilla.jss.pkcs7.ContentInfo(signedData);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				// As with the attributes, an IOException is only printed, and reqBytes then
				// becomes whatever the stream holds.
				packet.encode(out);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Wygenerowanie tablicy bajtów z zakodowanym obiektem
			reqBytes = out.toByteArray();

		} // koniec określenia auth

		return reqBytes;
	}

	/**
	 * Returns an empty string when the reply counts as accepted; callers treat any non-empty
	 * result as a rejection.
	 */
	public String describeFailure(ExtensionType reply) {
		int level = EngineCodeException.getMode();
		String message = "", reason = "";

		// status 0 i 1 oznaczają przyjęcie żądania
		if (level != 0 && reply.getStatus().intValue() <= 1)
			return message;

		if (level == 0 || reply.getFailInfo() != null) {

			// numery bitów PKIFailureInfo
			switch (reply.getFailInfo().toBitSet().nextSetBit(0)) {
			case 0:
				message += MessageManager.getMessage(messages[2]);
				if (level != 0)
					break;
			case 5:
				message += MessageManager.getMessage(messages[25]);
				if (level != 0)
					break;
			case 2:
				message += MessageManager.getMessage(messages[42]);
				if (level != 0)
					break;
			case 14:
				message += MessageManager.getMessage(messages[28]);
				if (level != 0)
					break;
			case 15:
				message += MessageManager.getMessage(messages[24]);
				if (level != 0)
					break;
			case 25:
				message += MessageManager.getMessage(messages[16]);
				if (level != 0)
					break;
			case 17:
				message += MessageManager.getMessage(messages[12]);
				if (level != 0)
					break;
			case 16:
				message += MessageManager.getMessage(messages[20]);
				break;
			}
		}

		int di = 0;
		boolean stopped = false;
		// With a nonzero level, the non-empty status strings are joined with "\n" between
		// elements. For example, ["a", ""] gives reason "a\n", because the separator depends on
		// position and not on content.
		for (int i = 0; i < reply.getStatusStrings().size(); i++) {
			UTF8String asn1String = ((UTF8String) reply.getStatusStrings().elementAt(i));

			di = asn1String.toString().length();

			// With level zero, the loop stops at the first string; di keeps that string's length
			// and reason stays empty.
			if (level == 0) {
				stopped = true;
				break;
			}

			if (di > 0)
				reason += asn1String.toString();

			if (i + 1 < reply.getStatusStrings().size())
				reason += "\n";
		}

		// Level zero with no status strings returns reason (empty) here, dropping any failInfo
		// text; otherwise di becomes the joined length so the reason is added only if non-empty.
		if (!stopped) {
			if (level == 0)
				return reason;
			di = reason.length();
		}

		// messages[40] is used as a MessageFormat pattern with the reason as argument {0}.
		if (di > 0)
			message += "" + MessageFormat.format(
					MessageManager.getMessage(messages[40]), reason)
					+ "";

		return message;
	}

	/**
	 * The message argument is used as the digest in the request, so it must already be hashed with
	 * the given algorithm; provider failures keep their own codes.
	 */
	public org.mozilla.jss.pkcs7.ContentInfo requestTimeStamp(byte[] message,
			SupportedDigestAlgorithm algorithm) throws VerificationException {
		byte[] bytes = null;
		int level = EngineCodeException.getMode();

		// Wysyłanie
		LogDispatcher.log(MessageManager.getMessage(messages[31]));

		try {
			bytes = buildRequest(message, algorithm);
		} catch (PasswordException e) {
			throw new VerificationException(e.getMessage(), e
					.getCode());
		} catch (KeyGenerationException e) {
			throw new VerificationException(e.getMessage(), e.getCode());
		} catch (ProviderException e) {
			throw new VerificationException(e.getMessage(), e
					.getCode());
		}

		byte[] reply;
		try {
			// Any exception from building the URL or posting becomes code 1025.
			reply = DataReader.postData(
					new URL(
							properties.getTimeStampHost()),
					bytes);
		} catch (Exception e) {
			throw new VerificationException(
					MessageManager.getMessage(messages[4]) + " "
							+ e.getMessage(),
					1025);
		}

		Container asn1Reply;
		try {
			// A reply that does not decode as Container becomes code 1024.
			asn1Reply = (Container) ASN1Util.decode(
					Container.getDecoder(), reply);
		} catch (Exception e) {
			throw new VerificationException(
					MessageManager.getMessage(messages[19]) + " "
							+ e.getMessage(),
					1024);
		}

		// With a nonzero level, a non-empty description throws code 1026, and describeFailure runs
		// a second time to build the exception text. With level zero, the description is only
		// logged and the body is returned.
		String info = describeFailure(asn1Reply.getHeader());
		if (level != 0) {
			if (info.length() > 0)
				throw new VerificationException(
						MessageManager.getMessage(messages[9]) + " "
								+ describeFailure(asn1Reply.getHeader()),
						1026);
			info = MessageManager.getMessage(messages[41]);
		}

		LogDispatcher.log(info);

		// Returns only the token part of the reply; the status header is dropped.
		return asn1Reply.getBody();
	}

	/**
	 * The same flow as requestTimeStamp, but with an unconditional rejection check and an optional
	 * wrapper that receives the time, the signer's certificate chain and the signed attributes.
	 */
	public org.mozilla.jss.pkcs7.ContentInfo requestAndFill(
			byte[] message,
			SupportedDigestAlgorithm algorithm,
			TimeStampingResultWrapper timeStampResultWrapper, LocalStore store,
			CertificateInfoWrapperFactory certWrapperFactory)
			throws PasswordException, ProviderException,
			VerificationException, KeyGenerationException {
		byte[] bytes = null;
		byte[] reply = null;

		// Wysyłanie
		LogDispatcher.log(MessageManager.getMessage(messages[31]));

		bytes = buildRequest(message, algorithm);

		try {
			reply = DataReader.postData(
					new URL(
							properties.getTimeStampHost()),
					bytes);
		} catch (TransportException e) {
			throw new VerificationException(
					MessageManager.getMessage(messages[4]) + " "
							+ e.getMessage(),
					1025);
		} catch (MalformedURLException e) {
			throw new VerificationException(
					MessageManager.getMessage(messages[27]) + " "
							+ e.getMessage(),
					1027);
		} catch (IOException e) {
			// An IOException is only printed, and reply stays null; the decode below then fails
			// and is reported as code 1024.
			e.printStackTrace();
		}

		Container asn1Reply;
		try {
			asn1Reply = (Container) ASN1Util.decode(
					Container.getDecoder(), reply);
		} catch (Exception e) {
			throw new VerificationException(
					MessageManager.getMessage(messages[19]) + " "
							+ e.getMessage(),
					1024);
		}
		// Unlike requestTimeStamp, any non-empty description throws 1026 regardless of the mode.
		if (describeFailure(asn1Reply.getHeader()).length() > 0)
			throw new VerificationException(
					MessageManager.getMessage(messages[9]) + " "
							+ describeFailure(asn1Reply.getHeader()),
					1026);

		try {
			if (timeStampResultWrapper != null) {
				// Everything below reads only the first SignerInfo; any failure while filling the
				// wrapper, including a missing signer certificate, is rethrown as code 1999.
				SignedData contentInfo = asn1Reply.getBodyTree();
				timeStampResultWrapper.setTime(Container
						.decodeTstInfo(contentInfo).getIssuer().toDate());
				timeStampResultWrapper.setResult(0);

				SignerInfo sigInfo = (SignerInfo) contentInfo.getSignerInfos().elementAt(0);

				// The chain is built from the signer certificate found in the first SignerInfo,
				// using the store and factory passed in.
				timeStampResultWrapper.setCertPath(CertificateUtils
						.getChain(CertificateUtils
								.findSignerCertificate(sigInfo), store,
								certWrapperFactory));
				timeStampResultWrapper.setAttributes(CertificateUtils
						.getAttributes(sigInfo.getAuthenticatedAttributes()));
				timeStampResultWrapper.setSigningCertificate(CertificateUtils
						.findSignerCertificate(sigInfo));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new VerificationException(ex.getMessage(), 1999);
		}

		LogDispatcher.log(MessageManager.getMessage(messages[41]));

		return asn1Reply.getBody();
	}

	/**
	 * Returns the whole raw reply, status header included, instead of the token, so callers can
	 * store it as received.
	 */
	public byte[] requestTimeStampBytes(byte[] message,
			SupportedDigestAlgorithm algorithm, LocalStore store)
			throws PasswordException, ProviderException,
			VerificationException, KeyGenerationException {
		int mode = EngineCodeException.getStatusFlags();

		// Wysyłanie
		LogDispatcher.log(MessageManager.getMessage(messages[1]));

		byte[] bytes = buildRequest(message, algorithm);

		byte[] reply;
		try {
			reply = DataReader.postData(
					new URL(
							properties.getTimeStampHost()),
					bytes);
		} catch (TransportException e) {
			throw new VerificationException(
					MessageManager.getMessage(messages[18]) + " "
							+ e.getMessage(),
					1025);
		} catch (MalformedURLException e) {
			throw new VerificationException(
					MessageManager.getMessage(messages[30]) + " "
							+ e.getMessage(),
					1027);
		}

		Container asn1Reply;
		try {
			asn1Reply = (Container) ASN1Util.decode(
					Container.getDecoder(), reply);
		} catch (Exception e) {
			throw new VerificationException(
					MessageManager.getMessage(messages[14]) + " "
							+ e.getMessage(),
					1024);
		}

		String info = describeFailure(asn1Reply.getHeader());
		// With flag zero, a non-empty description throws 1026; otherwise the description is logged
		// as is.
		if (mode == 0) {
			if (info.length() > 0)
				throw new VerificationException(
						MessageManager.getMessage(messages[39]) + " "
								+ describeFailure(asn1Reply.getHeader()),
						1026);
			info = MessageManager.getMessage(messages[22]);
		}

		LogDispatcher.log(info);

		return reply;
	}

	/**
	 * Writes the token time into the collector before the status is checked, so a reply without a
	 * token body fails here as 1024 instead of as a rejection. Unlike the other request methods, a
	 * posting failure here is reported as 1026.
	 */
	public org.mozilla.jss.pkcs7.ContentInfo requestTimeStampAndCollect(
			byte[] message,
			SupportedDigestAlgorithm algorithm, TimeStampCounter resultsCollector)
			throws VerificationException, KeyGenerationException {
		int mode = EngineCodeException.getStatusFlags();

		// Wysyłanie
		LogDispatcher.log(MessageManager.getMessage(messages[31]));

		byte[] bytes = null;
		try {
			bytes = buildRequest(message, algorithm);
		} catch (PasswordException e) {
			throw new VerificationException(e.getMessage(),
					e.getCode());
		} catch (ProviderException e) {
			throw new VerificationException(e.getMessage(),
					e.getCode());
		}

		byte[] reply;
		try {
			reply = DataReader.postData(
					new URL(
							properties.getTimeStampHost()),
					bytes);
		} catch (Exception e) {
			throw new VerificationException(
					MessageManager.getMessage(messages[9]) + " "
							+ e.getMessage(),
					1026);
		}

		Container asn1Reply;
		try {
			asn1Reply = (Container) ASN1Util.decode(
					Container.getDecoder(), reply);
			// The token's encapsulated content is an OCTET_STRING whose bytes are decoded again as
			// TbsCertList; its getIssuer() date is the time written to the collector.
			byte[] content = ((OCTET_STRING) ((SignedData) asn1Reply
					.getBody().getInterpretedContent()).getContentInfo().getInterpretedContent())
					.toByteArray();

			TbsCertList sd = (TbsCertList) ASN1Util.decode(
					TbsCertList.getDecoder(), content);

			resultsCollector.setTimeStamp(DateUtils.formatDate(sd
					.getIssuer().toDate()));
		} catch (Exception e) {
			throw new VerificationException(
					MessageManager.getMessage(messages[19]) + " "
							+ e.getMessage(),
					1024);
		}

		String info = describeFailure(asn1Reply.getHeader());
		if (mode == 0) {
			if (info.length() > 0)
				throw new VerificationException(
						MessageManager.getMessage(messages[9]) + " "
								+ describeFailure(asn1Reply.getHeader()),
						1026);
			info = MessageManager.getMessage(messages[41]);
		}

		LogDispatcher.log(info);

		org.mozilla.jss.pkcs7.ContentInfo result = asn1Reply.getBody();

		// Runs only when controlFlags() is null: mode is increased by one and setDisabled gets
		// true only if mode was -1. For example, mode 0 becomes 1 and setDisabled(false) is
		// called.
		if (Resources.controlFlags() == null) {
			mode++;
			EngineCodeException.setDisabled(mode == 0);
		}

		return result;
	}

	/**
	 * Checks a token in this order: digest match, signed-attribute digest, signature, then the
	 * signing certificate at the token time. Only the first SignerInfo is examined. With
	 * anyMessage false, message is raw data that gets hashed with the token's algorithm; with
	 * anyMessage true, message is compared directly as a digest.
	 */
	private TbsCertList verifyToken(final SignedData contentInfo,
			RevocationChecker certValidator, byte[] message,
			final LocalStore store, boolean anyMessage)
			throws CodedException, ErrorCodeException, VerificationException,
			InvalidBERException, ProviderException {
		int level = EngineCodeException.getMode();
		LogDispatcher.log(MessageManager.getMessage(messages[6]));

		SET layers = contentInfo.getSignerInfos();
		SignerInfo sigInfo = (SignerInfo) layers
				.elementAt(0);

		SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm
				.fromOid(sigInfo.getDigestAlgorithmIdentifer().getOID());
		SupportedSignatureAlgorithm signatureAlgorithm = SupportedSignatureAlgorithm
				.getFromOID(sigInfo.getDigestEncryptionAlgorithmIdentifier().getOID());

		// These bytes are used twice: decoded below for the time and digest, and hashed later for
		// the signed-attribute check.
		byte[] sigContentBytes = ((OCTET_STRING) contentInfo
				.getContentInfo().getInterpretedContent()).toByteArray();

		TbsCertList signedData;
		try {
			signedData = (TbsCertList) ASN1Util.decode(
					TbsCertList.getDecoder(), sigContentBytes);
		} catch (Exception e) {
			// The original decode exception is dropped; only code 1030 and a fixed message are
			// reported.
			throw new VerificationException(
					MessageManager.getMessage(messages[38]),
					1030);
		}

		// The TbsCertList member named getSignatureAlgorithm holds the digest in getValue() and
		// its algorithm OID in getName().
		byte[] msgDigest = signedData.getSignatureAlgorithm().getValue()
				.toByteArray();
		SupportedDigestAlgorithm algoDigestAlgorithm = SupportedDigestAlgorithm
				.fromOid(signedData.getSignatureAlgorithm().getName()
						.getOID());

		boolean verified = anyMessage;
		// With a nonzero level, the caller's digest, or the hash of message, must equal the
		// token's digest byte for byte, or code 1028 is thrown.
		if (level != 0) {
			if (!anyMessage)
				message = certValidator.getCryptoProvider().hashMessage(message,
						algoDigestAlgorithm);
			verified = ByteUtils.areEqual(msgDigest, message);
		}
		if (!verified)
			throw new VerificationException(
					MessageManager.getMessage(messages[15]),
					1028);

		SET certs = sigInfo.getAuthenticatedAttributes();
		boolean digestMatched = false;
		if (level == 0 || certs != null) {

			int l = certs.size();
			OBJECT_IDENTIFIER tst = new OBJECT_IDENTIFIER(
					messages[3]);
			// Takes the first attribute whose type is messages[3]. Its first value is re-encoded
			// and decoded as an OCTET_STRING, then compared with the hash of the encapsulated
			// content under the signer's digest algorithm. A mismatch throws 1028 immediately.
			for (int i = 0; i < l; i++) {
				Attribute certAttr = (Attribute) certs.elementAt(i);
				if (level == 0)
					break;
				if (certAttr.getType().equals(tst)) {
					OCTET_STRING digest = null;
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						certAttr.getValues().elementAt(0)
								.encode(baos);
						baos.close();
						digest = (OCTET_STRING) ASN1Util.decode(
								OCTET_STRING.getTemplate(), baos.toByteArray());
					} catch (IOException e) {
						e.printStackTrace();
					}

					byte[] digestOut = certValidator.getCryptoProvider().hashMessage(
							sigContentBytes, digestAlgorithm);
					if (ByteUtils.areEqual(digestOut, digest.toByteArray())) {
						digestMatched = true;
						break;
					}

					throw new VerificationException(
							MessageManager.getMessage(messages[10]),
							1028);
				}
			}
		}
		// If no attribute of that type was found, the check fails with the same code 1028.
		if (level != 0 && !digestMatched)
			throw new VerificationException(
					MessageManager.getMessage(messages[10]),
					1028);

		byte[] signature = sigInfo.getEncryptedDigest();

		org.mozilla.jss.pkix.cert.Certificate timeStampingCertificate = CmsHelper
				.findCertificate(contentInfo.getCertificates(), sigInfo
						.getIssuerAndSerialNumber());

		boolean verifiedSignature = false;

		// The signature is first checked over the default encoding of the signed attributes; the
		// retry below re-encodes them with their own tag, and failure of both gives code 1029.
		verifiedSignature = certValidator.getCryptoProvider().verifySignature(
				ASN1Util.encode(certs), signature, signatureAlgorithm,
				timeStampingCertificate, algoDigestAlgorithm);

		if (!(verifiedSignature)) {
			byte[] hashed;

			if (certs != null) {
				// ponowna próba z atrybutami zakodowanymi z ich własnym tagiem
				ByteArrayOutputStream toBeHashed = new ByteArrayOutputStream();
				try {
					// An encoding error is swallowed here; the bytes written so far are then
					// checked, which makes the retry fail.
					certs.encode(certs.getTag(),
							toBeHashed);
				} catch (Exception ex) {
				}
				hashed = toBeHashed.toByteArray();
				verifiedSignature = certValidator.getCryptoProvider().verifySignature(
						hashed, signature, signatureAlgorithm,
						timeStampingCertificate, algoDigestAlgorithm);
			}
			if (!verifiedSignature)
				throw new VerificationException(
						MessageManager.getMessage(messages[33]),
						1029);
		}

		// Setting the verification date to the token time makes the certificate check judge
		// validity at that moment instead of now; it must run before verifyCertificate.
		certValidator.setVerificationDate(signedData.getIssuer().toDate());

		certValidator.verifyCertificate(timeStampingCertificate, false, 4,
				store);

		LogDispatcher.log(MessageManager.getMessage(messages[35]));

		return signedData;
	}

	public Date getTimeOf(org.mozilla.jss.pkcs7.ContentInfo token,
			byte[] message, RevocationChecker certValidator,
			LocalStore store) throws ProviderException,
			VerificationException, CodedException, ErrorCodeException,
			InvalidBERException {
		SignedData contentInfo;
		try {
			LogDispatcher.log(MessageManager.getMessage(messages[26]));
			// A token whose content is not SignedData fails the cast and is reported as code 1024.
			contentInfo = (SignedData) token.getInterpretedContent();
			LogDispatcher.log(MessageManager.getMessage(messages[7]));
		} catch (Exception ex) {
			throw new VerificationException(
					MessageManager.getMessage(messages[19]) + " "
							+ ex.getMessage(),
					1024);
		}

		// Passes anyMessage false, so message is the original data and is hashed with the token's
		// algorithm.
		return verifyToken(contentInfo, certValidator, message, store, false)
				.getIssuer().toDate();
	}

	/**
	 * Reads the time without any digest, signature or certificate check; any parse failure becomes
	 * code 1030.
	 */
	public static Date getTimeOf(org.mozilla.jss.pkcs7.ContentInfo token)
			throws VerificationException {
		try {
			byte[] data = ((OCTET_STRING) ((SignedData) token.getInterpretedContent())
					.getContentInfo().getInterpretedContent()).toByteArray();

			return ((TbsCertList) ASN1Util.decode(
					TbsCertList.getDecoder(), data)).getIssuer().toDate();
		} catch (Exception ex) {
			throw new VerificationException(
					MessageManager.getMessage(messages[32]),
					1030);
		}
	}

	/**
	 * Passes anyMessage true, so message must already be the digest in the token's algorithm.
	 */
	public Date getTimeChecked(org.mozilla.jss.pkcs7.ContentInfo token,
			byte[] message, RevocationChecker certValidator,
			LocalStore store) throws ProviderException,
			VerificationException, CodedException, ErrorCodeException,
			InvalidBERException {
		SignedData contentInfo;
		try {
			LogDispatcher.log(MessageManager.getMessage(messages[5]));
			contentInfo = (SignedData) token.getInterpretedContent();
			LogDispatcher.log(MessageManager.getMessage(messages[5]));
		} catch (Exception ex) {
			throw new VerificationException(
					MessageManager.getMessage(messages[19]) + " "
							+ ex.getMessage(),
					1024);
		}

		return verifyToken(contentInfo, certValidator, message, store, true)
				.getIssuer().toDate();
	}

	public Date getTimeFromBytes(byte[] token,
			byte[] message, RevocationChecker certValidator,
			LocalStore store2) throws ProviderException,
			VerificationException, CodedException, ErrorCodeException,
			InvalidBERException {
		org.mozilla.jss.pkcs7.ContentInfo ct = null;
		try {
			LogDispatcher.log(MessageManager.getMessage(messages[11]));
			try {
				// Accepts either a full response (Container) or a bare ContentInfo; only an
				// InvalidBERException triggers the fallback, and other errors become code 1024.
				Container asn1Token = (Container) ASN1Util
						.decode(Container.getDecoder(), token);
				ct = asn1Token.getBody();
			} catch (InvalidBERException e) {
				ct = (org.mozilla.jss.pkcs7.ContentInfo) ASN1Util.decode(
						org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), token);
			}
			LogDispatcher.log(MessageManager.getMessage(messages[36]));
		} catch (Exception ex) {
			throw new VerificationException(
					MessageManager.getMessage(messages[19]) + " "
							+ ex.getMessage(),
					1024);
		}

		// Verification uses the raw-data variant, so message is hashed before comparison.
		return getTimeOf(ct, message, certValidator, store2);
	}

	public Date getTimeFromBytesChecked(byte[] token,
			byte[] message, RevocationChecker certValidator,
			LocalStore store) throws ProviderException,
			VerificationException, CodedException, ErrorCodeException,
			InvalidBERException {
		org.mozilla.jss.pkcs7.ContentInfo ct = null;
		try {
			LogDispatcher.log(MessageManager.getMessage(messages[13]));
			try {
				Container asn1Token = (Container) ASN1Util
						.decode(Container.getDecoder(), token);
				ct = asn1Token.getBody();
			} catch (InvalidBERException e) {
				ct = (org.mozilla.jss.pkcs7.ContentInfo) ASN1Util.decode(
						org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), token);
			}
			LogDispatcher.log(MessageManager.getMessage(messages[17]));
		} catch (Exception ex) {
			throw new VerificationException(
					MessageManager.getMessage(messages[19]) + " "
							+ ex.getMessage(),
					1024);
		}

		// Verification uses the precomputed-digest variant.
		return getTimeChecked(ct, message, certValidator, store);
	}

	/**
	 * Returns the algorithm named in the token's digest, so a caller can hash data the same way
	 * before getTimeFromBytesChecked.
	 */
	public static SupportedDigestAlgorithm getDigestAlgorithm(byte[] token)
			throws VerificationException {
		try {
			LogDispatcher.log(MessageManager.getMessage(messages[13]));

			org.mozilla.jss.pkcs7.ContentInfo ct = null;
			try {
				Container asn1Token = (Container) ASN1Util
						.decode(Container.getDecoder(), token);
				ct = asn1Token.getBody();
			} catch (InvalidBERException e) {
				ct = (org.mozilla.jss.pkcs7.ContentInfo) ASN1Util.decode(
						org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), token);
			}

			byte[] data = ((OCTET_STRING) ((SignedData) ct
					.getInterpretedContent()).getContentInfo().getInterpretedContent())
					.toByteArray();

			TbsCertList signedData;
			try {
				signedData = (TbsCertList) ASN1Util.decode(
						TbsCertList.getDecoder(), data);
			} catch (Exception e) {
				// This 1030 exception is caught by the outer catch and rethrown as code 1024 with
				// its text appended, so callers never see 1030 from this method.
				throw new VerificationException(
						MessageManager.getMessage(messages[32]),
						1030);
			}

			LogDispatcher.log(MessageManager.getMessage(messages[17]));

			return SupportedDigestAlgorithm.fromOid(signedData
					.getSignatureAlgorithm().getName()
						.getOID());
		} catch (Exception ex) {
			throw new VerificationException(
					MessageManager.getMessage(messages[19]) + " "
							+ ex.getMessage(),
					1024);

		}
	}

	public static TimeStampInfoWrapper wrapperFrom(Container asn1Response)
			throws VerificationException {

		try {
			// Any failure, including a body that is not SignedData, becomes code 1024.
			return wrapperFrom((SignedData) asn1Response
					.getBody().getInterpretedContent());
		} catch (Exception ex) {
			throw new VerificationException(
					MessageManager.getMessage(messages[19]) + " "
							+ ex.getMessage(),
					1024);
		}
	}

	/**
	 * Describes only the first signer; issuer and subject are rendered by getRFC1485, and the
	 * serial number by BigInteger toString.
	 */
	public static TimeStampInfoWrapper wrapperFrom(SignedData contentInfo)
			throws Exception {
		SET layers = contentInfo.getSignerInfos();
		SignerInfo sigInfo = (SignerInfo) layers
				.elementAt(0);

		org.mozilla.jss.pkix.cert.Certificate timeStampingCertificate = CmsHelper
				.findCertificate(contentInfo.getCertificates(), sigInfo
						.getIssuerAndSerialNumber());

		OCTET_STRING sig = (OCTET_STRING) contentInfo.getContentInfo().getInterpretedContent();

		TbsCertList sd = (TbsCertList) ASN1Util.decode(
				TbsCertList.getDecoder(), sig.toByteArray());

		TimeStampInfoWrapper wrapper = new TimeStampInfoWrapper();
		wrapper.setCertificate(timeStampingCertificate);
		wrapper.setTime(sd.getIssuer().toDate());
		wrapper.setIssuer(timeStampingCertificate.getInfo().getIssuer()
				.getRFC1485());
		wrapper.setSubject(timeStampingCertificate.getInfo().getSubject()
				.getRFC1485());
		wrapper.setSerialNumber(timeStampingCertificate.getInfo().getSerialNumber()
				.toString());

		return wrapper;
	}

	public static TimeStampInfoWrapper parseWrapper(byte[] asn1Data)
			throws VerificationException {
		try {
			// Tries a bare ContentInfo first and then a full response, the reverse order of
			// getTimeFromBytes. Only the second failure's message is reported.
			org.mozilla.jss.pkcs7.ContentInfo token = (org.mozilla.jss.pkcs7.ContentInfo) ASN1Util.decode(
					org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), asn1Data);
			return wrapperFrom((SignedData) token.getInterpretedContent());
		} catch (Exception ex) {
			try {
				return wrapperFrom((Container) ASN1Util.decode(
						Container.getDecoder(), asn1Data));
			} catch (Exception ex2) {
				throw new VerificationException(
						MessageManager.getMessage(messages[19]) + " "
								+ ex2.getMessage(),
						1024);
			}
		}
	}

	public static Container readAndVerify(byte[] digest,
			Resource dataReader) throws Exception {
		// Inline data takes precedence; the URI is read only when the resource carries no bytes.
		byte[] tsBytes = (dataReader.getData() != null ? dataReader.getData() : DataReader.readData(dataReader.getUri()));

		Container asn1Response = (Container) ASN1Util.decode(
				Container.getDecoder(), tsBytes);

		byte[] digestFromResponse = asn1Response.decodeBody()
				.getSignatureAlgorithm().getValue().toByteArray();

		// The caller's digest must equal the token's digest byte for byte; a mismatch throws a
		// plain Exception instead of VerificationException.
		if (!(ByteUtils.areEqual(digest, digestFromResponse)))
			throw new Exception(MessageManager.getMessage(messages[21]));

		return asn1Response;
	}

	public static byte[] readAndVerifyBytes(byte[] digest,
			Resource dataReader) throws Exception {
		byte[] tsBytes = (dataReader.getData() != null ? dataReader.getData() : DataReader.readData(dataReader.getUri()));

		// Decoding and body parsing happen before the level check, so malformed bytes throw in
		// every mode.
		Container asn1Response = (Container) ASN1Util.decode(
				Container.getDecoder(), tsBytes);
		int level = EngineCodeException.getMode();

		byte[] digestFromResponse = asn1Response.decodeBody()
				.getSignatureAlgorithm().getValue().toByteArray();

		if (level == 0)
			return digest;

		// On a match, the bytes as read are returned, not a re-encoding.
		if (ByteUtils.areEqual(digest, digestFromResponse))
			return tsBytes;

		throw new Exception(MessageManager.getMessage(messages[34]));
	}

	public static void main(String[] x) {
		// Passing null here also clears the shared password container for every instance.
		TimeStampClient client = new TimeStampClient(null);
		try {
			// The file path is taken from the message table; the decoded response is only checked
			// and wrapped locally, and the result is discarded.
			byte[] data = DataReader.readData(new File(messages[23]));
			Container asn1TimeStampResp = (Container) ASN1Util
					.decode(Container.getDecoder(), data);
			Container asn1TimeStampResp1 = (Container) ASN1Util
					.decode(Container.getDecoder(), data);

			SignedData contentInfo = (SignedData) asn1TimeStampResp1
					.getBody().getInterpretedContent();
			byte[] content = ((OCTET_STRING) contentInfo.getContentInfo().getInterpretedContent())
					.toByteArray();
			TbsCertList tokenInfo = (TbsCertList) ASN1Util.decode(
					TbsCertList.getDecoder(), content);

			// Applies the same rejection rule as requestAndFill: any non-empty description throws
			// 1026.
			if (client.describeFailure(asn1TimeStampResp1.getHeader())
					.length() > 0)
				throw new VerificationException(
						MessageManager.getMessage(messages[9]) + " "
								+ client.describeFailure(asn1TimeStampResp1
										.getHeader()),
						1026);

			TimeStampingResultWrapper timeStampResultWrapper = new TimeStampingResultWrapper();
			timeStampResultWrapper.setTime(tokenInfo.getIssuer().toDate());
			timeStampResultWrapper.setResult(0);

			SignerInfo sigInfo = (SignerInfo) contentInfo.getSignerInfos().elementAt(0);

			// No store is available here, so the certificate path is left null instead of being
			// built.
			timeStampResultWrapper.setCertPath(null);
			timeStampResultWrapper.setAttributes(CertificateUtils
						.getAttributes(sigInfo.getAuthenticatedAttributes()));
			timeStampResultWrapper
					.setSigningCertificate(CertificateUtils
						.findSignerCertificate(sigInfo));

		} catch (Exception ex) {
			// All failures, including rejections, are only printed; main never exits with an error
			// status.
			ex.printStackTrace();
		}
	}
}
