/*
 * Builds time-stamp requests, posts them to the configured time-stamp host, checks the response
 * status, and reads or verifies the returned tokens. On the request path, hashData or one of the
 * request methods calls buildRequest, which DER-encodes the request and, when authorisation is on,
 * wraps it in a signed envelope. DataReader.postData sends it, and the reply is decoded as a
 * Container whose header goes to getStatusText. Verification runs from verifyTokenDate or
 * verifyTokenDateStrict through verifyAndGetDate or verifyAndGetDateStrict to verifyTimeStamp,
 * which checks the imprint, the signed digest attribute, the signature and the signer certificate.
 * Instance methods share the properties and the password container; the static readers use
 * neither.
 */
package pl.com.galmelix.x509;

import pl.com.galmelix.timestamp.RevocationChecker;


import pl.com.galmelix.crypto.common.utils.VerificationException;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Date;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.Header;
import pl.com.galmelix.cert.NamedValue;
import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.cert.Bundle;
import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.cert.ExtensionType;
import pl.com.galmelix.cert.Container;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CryptoLogger;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.element.ValueElement;

/**
 * Instances hold configuration only. Each request method builds, sends and decodes within one
 * call, so nothing carries over from one call to the next.
 */
public class TimeStampClient {

	/**
	 * Must be set, through the two-argument constructor or setProperties, before hashData,
	 * buildRequest or any request method. They read the host, digest algorithm, provider, policy
	 * and key certificate from it.
	 */
	private TimeStampingProperties properties;
	/**
	 * Passed unchanged to the private provider's signData when a signed request is built.
	 */
	private PasswordContainer passwordContainer = null;

	/**
	 * Message keys, OID texts and a file path, looked up by index throughout the class and filled
	 * once by the static initialiser below.
	 */
	private static final String[] strings;

	static {
		// decodes the string table; each chunk is followed by the length of the next one
		String[] table = new String[43];
		int stringIndex = 0;
		String string = "";
		int stringLength = string.length();
		// Length of the first chunk of each block; every later length is read from the character
		// that follows a chunk.
		char chunkLength = 24;
		// Starts at -1 because the loop increments it before each substring, which skips the
		// length character. For example, after a 24-character first chunk, start moves to 24, the
		// length is read at index 24, and the next chunk begins at 25.
		int start = -1;
		// Key for the first block; the second block switches to 37 below.
		int key = 61;
		while (true) {
			start++;
			char[] cipherBytes = string.substring(start, start + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// Each character is XORed with the block key and with one of seven masks chosen by
				// its position modulo 7, so position 7 reuses the mask of position 0.
				switch (index % 7) {
				case 0:
					mask = 58;
					break;
				case 1:
					mask = 4;
					break;
				case 2:
					mask = 36;
					break;
				case 3:
					mask = 12;
					break;
				case 4:
					mask = 52;
					break;
				case 5:
					mask = 124;
					break;
				case 6:
				default:
					mask = 59;
				}

				cipherBytes[index] = (char) (cipherBytes[index] ^ key ^ mask);
				index++;
			} while (index < cipherBytes.length);

			// Interning makes equal decoded texts share one instance.
			table[stringIndex++] = new String(cipherBytes).intern();
			start += chunkLength;
			// A length character remains, so another chunk of this block follows.
			if (start < stringLength) {
				chunkLength = string.charAt(start);
			} else if (key == 61) {
				// second block, decoded with another key
				string = "";
				stringLength = string.length();
				chunkLength = 18;
				start = -1;
				key = 37;
			} else {
				// Both blocks are done, so the loop ends; no further index check bounds the
				// 43-entry table.
				break;
			}
		}

		strings = table;
	}

	/**
	 * Leaves properties null, so setProperties must be called before any method that builds or
	 * sends a request.
	 */
	public TimeStampClient(PasswordContainer passwordContainer) {
		this.passwordContainer = passwordContainer;
	}

	public TimeStampClient(TimeStampingProperties properties, PasswordContainer passwordContainer) {
		this.properties = properties;
		this.passwordContainer = passwordContainer;
	}

	/**
	 * Get the Properties object containing the configuration information
	 * needed to time-stamp.
	 * 
	 * @return The TimeStampingProperties
	 */
	public TimeStampingProperties getProperties() {
		return this.properties;
	}

	/**
	 * Set the properties to be used during time-stamping. TSA host, TSA policy,
	 * authorisation options and such.
	 * 
	 * @param properties
	 *            The TimeStampingProperties
	 */
	public void setProperties(TimeStampingProperties properties) {
		this.properties = properties;
	}

	/**
	 * Hash the data with the configured digest algorithm and build a
	 * time-stamp request for that hash.
	 * 
	 * @param data
	 *            The data used to create the hash
	 * @return The encoded request
	 * @throws PasswordException
	 * @throws Exception 
	 */
	public byte[] hashData(byte[] data) throws PasswordException, Exception {
		// The same configured algorithm is used for the hash and passed to buildRequest, so the
		// request's algorithm identifier matches the digest.
		byte[] hash = properties.getPublicProvider().hashMessage(data, properties.getDigestAlgorithm());

		return buildRequest(hash, properties.getDigestAlgorithm());
	}

	/**
	 * Prepare a timestamping request for the given data.
	 * 
	 * @param arrDataToTimestamp
	 * @param dgstAlg
	 * @return The encoded request, signed when authorisation is enabled
	 * @throws PasswordException
	 * @throws ProviderException 
	 * @throws CodedException 
	 */
	public byte[] buildRequest(byte[] arrDataToTimestamp, SupportedDigestAlgorithm dgstAlg)
			throws PasswordException, ProviderException, CodedException {
		NamedValue req = null;

		// The imprint pairs the algorithm OID with the caller's bytes, which are treated as a
		// digest already; buildRequest does not hash them.
		req = new NamedValue(new AlgorithmIdentifier(dgstAlg.getOid()), new OCTET_STRING(arrDataToTimestamp));

		Bundle reqTB = new Bundle(req);

		// if a policy is used include an OID
		if (properties.getPolicy() != null && properties.getPolicy().length() > 0) {
			reqTB.setPolicy(new OBJECT_IDENTIFIER(properties.getPolicy()));
		}

		// include a nonce derived from a unique ID
		String timestampedData = XmlUtils.generateId();

		// Hashing a fresh ID gives the nonce the digest length and a different value on each call.
		byte[] nonce = properties.getPublicProvider().hashMessage(timestampedData.getBytes(), properties.getDigestAlgorithm());
		// a negative first byte would make the nonce negative
		if (nonce[0] < 0) {
			// Only the first byte is replaced and the rest of the digest is kept. For example, a
			// first byte of -90 becomes 16.
			nonce[0] = 16;
		}

		// The nonce is passed in through setAlgorithm.
		reqTB.setAlgorithm(new INTEGER(nonce));

		reqTB.setExtra(new BOOLEAN(true));

		// This DER encoding is both the unsigned result and the content that the signed envelope
		// wraps below.
		byte[] preparedReq = ASN1Util.encode(reqTB);

		// With authorisation on, the request is wrapped as signed data: two attributes are signed
		// and the key certificate is embedded.
		if (properties.isAuthorisation()) {
			ContentInfo ci = new ContentInfo(preparedReq);

			// preparing Certificates part for signed data
			SET certSet = new SET();
			// The certificate set holds only the signer's own certificate.
			certSet.addElement(properties.getKeyCertInfo().getCertDecoded());

			AlgorithmIdentifier digestalgid = new AlgorithmIdentifier(
					properties.getDigestAlgorithm().getOid(), new NULL());
			SET digAlgs = new SET();
			digAlgs.addElement(digestalgid);

			// Digest of the encoded request; it goes into the digest attribute, which ties the
			// signed attributes to this exact request.
			byte[] dataHash = properties.getPublicProvider().hashMessage(preparedReq, properties.getDigestAlgorithm());

			// the mandatory authenticated attributes

			SET signedAttrs = new SET();

			SET singleattr = new SET();
			// First attribute: type strings[10], whose single value is the OID strings[32].
			singleattr.addElement(new OBJECT_IDENTIFIER(strings[32]));
			Attribute rettype = new Attribute(new OBJECT_IDENTIFIER(strings[10]), singleattr);
			signedAttrs.addElement(rettype);

			SET digestAttribute = new SET();
			digestAttribute.addElement(new OCTET_STRING(dataHash));

			// Second attribute: type strings[36], holding dataHash.
			Attribute digest = new Attribute(new OBJECT_IDENTIFIER(strings[36]), digestAttribute);
			signedAttrs.addElement(digest);

			// calculating signed attributes

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				// The attributes are hashed in their SET encoding, while the SignerInfo below
				// carries them under tag [0].
				signedAttrs.encode(baos);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

			// Only this hash of the encoded attributes reaches signData; the request itself is
			// covered through the digest attribute.
			byte[] signedAttrsBytes = properties.getPublicProvider().hashMessage(baos.toByteArray(), properties.getDigestAlgorithm());

			// signing the hash of the signed attributes
			byte[] signed = properties.getKeyCertInfo().getPrivateProvider().signData(
					signedAttrsBytes, properties.getDigestAlgorithm(), properties.getKeyCertInfo(), passwordContainer);

			Certificate cert = properties.getKeyCertInfo().getCertDecoded();

			// we have all parts of SignerInfo
			SEQUENCE si = new SEQUENCE();

			// version is always 1
			si.addElement(new INTEGER(1L));
			si.addElement(new IssuerAndSerialNumber(cert.getInfo().getIssuer(), cert.getInfo()
					.getSerialNumber()));
			si.addElement(digestalgid);
			// The signed attributes take context tag 0 inside the SignerInfo.
			si.addElement(new Tag(0L), signedAttrs);

			// parameters for signature algorithm

			AlgorithmIdentifier sigalgid = new AlgorithmIdentifier(
					new OBJECT_IDENTIFIER(strings[4]), new NULL());
			si.addElement(sigalgid);
			si.addElement(new OCTET_STRING(signed));

			// signerinfos it's SET OF SignerInfo
			SET signerinfos = new SET();
			signerinfos.addElement(si);
			// now we have complete signerinfos

			SignedData sign = new SignedData(digAlgs, ci, certSet, null, signerinfos);

			// creating final PKCS message
			ContentInfo cinfo = new ContentInfo(sign);

			baos = new ByteArrayOutputStream();

			try {
				cinfo.encode(baos);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

			// The signed envelope replaces the plain request as the bytes to post.
			return baos.toByteArray();
		} else {
			return preparedReq;
		}
	}

	/**
	 * Build a readable error text from a response status.
	 * 
	 * @param header
	 * @return The error text, empty when the request was granted
	 */
	public String getStatusText(ExtensionType header) {
		// An empty result means the request was granted; callers test for length greater than 0.
		String errorText = "";

		// Status 0 and 1 produce no text. For example, status 2 builds a fail-info message and
		// then appends the status strings.
		if (header.getStatus().intValue() > 1) { // request not granted
			BIT_STRING status = header.getFailInfo();

			if (!(status == null)) {
				status = header.getFailInfo();
				// the first failure bit selects the message
				switch (status.toBitSet().nextSetBit(0)) {
				case 0:
					errorText += MessageManager.getMessage(strings[17]);
					break;
				case 2:
					errorText += MessageManager.getMessage(strings[8]);
					break;
				case 5:
					errorText += MessageManager.getMessage(strings[6]);
					break;
				case 14:
					errorText += MessageManager.getMessage(strings[11]);
					break;
				case 15:
					errorText += MessageManager.getMessage(strings[23]);
					break;
				case 16:
					errorText += MessageManager.getMessage(strings[38]);
					break;
				case 17:
					errorText += MessageManager.getMessage(strings[2]);
					break;
				case 25:
					errorText += MessageManager.getMessage(strings[42]);
					break;
				}
			}

			String message = "";
			// Status strings are joined with a newline between neighbours. An empty string adds no
			// text but still gets its separator, so "a", "", "b" gives "a\n\nb".
			for (int i = 0; i < header.getStatusStrings().size(); i++) {
				UTF8String str = (UTF8String) header.getStatusStrings().elementAt(i);

				if (str.toString().length() > 0) {
					message += str.toString();
				}

				if ((i + 1) < header.getStatusStrings().size()) {
					message += "\n";
				}
			}

			if (message.length() > 0) {
				Object[] args = { message };

				errorText += "";
				// The joined text is the single MessageFormat argument for the pattern at
				// strings[33].
				errorText += MessageFormat.format(MessageManager.getMessage(strings[33]), args);
				errorText += "";
			}
		}

		return errorText;
	}

	/**
	 * Create a time stamp token for the given data. The algorithm must be
	 * supported by the Provider currently used for message digesting.
	 * 
	 * @param dataToTimestamp
	 * @param algorithm
	 * @return The time stamp token
	 * @throws X509Exception 
	 */
	public ContentInfo requestTimeStampToken(byte[] dataToTimestamp, SupportedDigestAlgorithm algorithm)
			throws X509Exception {
		CryptoLogger.log(MessageManager.getMessage(strings[40]));
		byte[] request = null;

		// Checked failures from buildRequest are rethrown as X509Exception, keeping their message
		// and code.
		try {
			request = buildRequest(dataToTimestamp, algorithm);
		} catch (PasswordException ae) {
			throw new X509Exception(ae.getMessage(), ae.getCode());
		} catch (CodedException r) {
			throw new X509Exception(r.getMessage(), r.getCode());
		} catch (ProviderException ke) {
			throw new X509Exception(ke.getMessage(), ke.getCode());
		}

		byte[] response = null;
		Container tsr = null;

		try {
			// Any failure while building the URL or posting, a malformed host included, is
			// reported with code 1025.
			response = DataReader.postData(new URL(properties.getTimeStampHost()), request);

			request = null;
		} catch (Exception e) {
			throw new X509Exception(MessageManager.getMessage(strings[14]) + " " + e.getMessage(), 1025);
		}

		try {
			// A reply that does not decode as a Container gives code 1024.
			tsr = (Container) ASN1Util.decode(Container.getDecoder(), response);
		} catch (Exception e) {
			throw new X509Exception(MessageManager.getMessage(strings[18]) + " " + e.getMessage(), 1024);
		}

		// Non-empty status text means the request was not granted: code 1026, with the text
		// rebuilt for the message.
		if (getStatusText(tsr.getHeader()).length() > 0) {
			throw new X509Exception(MessageManager.getMessage(strings[34]) + " " + getStatusText(tsr.getHeader()), 1026);
		}

		CryptoLogger.log(MessageManager.getMessage(strings[15]));
		// Only the token body is returned; the header is not kept after the status check.
		return tsr.getBody();
	}

	/**
	 * Create a time stamp token and, when a result wrapper is given, fill it
	 * with the token's time, certificate path, attributes and signing
	 * certificate.
	 * 
	 * @param dataToTimestamp
	 * @param algorithm
	 * @param timestampingresultwrapper
	 * @param localStore
	 * @param factory
	 * @return The time stamp token
	 * @throws PasswordException
	 * @throws ProviderException 
	 * @throws X509Exception 
	 * @throws CodedException 
	 */
	public ContentInfo requestTimeStampWithWrapper(byte[] dataToTimestamp, SupportedDigestAlgorithm algorithm,
			TimeStampingResultWrapper timestampingresultwrapper, LocalStore localStore,
			CertificateInfoWrapperFactory factory) throws PasswordException, ProviderException, X509Exception, CodedException {
		CryptoLogger.log(MessageManager.getMessage(strings[5]));
		byte[] request = null;

		// Unlike requestTimeStampToken, this method lets exceptions from buildRequest propagate as
		// declared instead of wrapping them.
		request = buildRequest(dataToTimestamp, algorithm);

		byte[] response = null;
		Container tsr = null;
		// Transport failures give code 1025 and a malformed host gives 1027, each with its own
		// message key.
		try {
			response = DataReader.postData(new URL(properties.getTimeStampHost()), request);
		} catch (TransportException e) {
			throw new X509Exception(MessageManager.getMessage(strings[16]) + " " + e.getMessage(), 1025);
		} catch (MalformedURLException e) {
			throw new X509Exception(MessageManager.getMessage(strings[3]) + " " + e.getMessage(), 1027);
		} catch (Exception e) {
			e.printStackTrace();
		}

		request = null;
		
		try {
			tsr = (Container) ASN1Util.decode(Container.getDecoder(), response);
		} catch (Exception e) {
			throw new X509Exception(MessageManager.getMessage(strings[18]) + " " + e.getMessage(), 1024);
		}

		if (getStatusText(tsr.getHeader()).length() > 0) {
			throw new X509Exception(MessageManager.getMessage(strings[34]) + " "
					+ getStatusText(tsr.getHeader()), 1026);
		}

		try {
			// With a null wrapper, the method only sends, decodes and checks the status before
			// returning the body.
			if (timestampingresultwrapper != null) {
				SignedData sd = tsr.getBodyTree();

				// The time comes from the getIssuer date of the decoded token content.
				timestampingresultwrapper.setTime(Container.decodeTstInfo(sd).getIssuer().toDate());
				timestampingresultwrapper.setResult(0);
				// Only the first SignerInfo is read. The chain is built from its signer
				// certificate through the local store and factory.
				SignerInfo si = (SignerInfo) sd.getSignerInfos().elementAt(0);

				timestampingresultwrapper.setCertPath(CertificateUtils.getChain(CertificateUtils.findSignerCertificate(si), localStore, factory));

				timestampingresultwrapper.setAttributes(CertificateUtils.getAttributes(si.getAuthenticatedAttributes()));

				timestampingresultwrapper.setSigningCertificate(CertificateUtils.findSignerCertificate(si));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new X509Exception(e.getMessage(), 2999);
		}

		CryptoLogger.log(MessageManager.getMessage(strings[0]));

		return tsr.getBody();
	}

	/**
	 * Create a time stamp and return the encoded response as received.
	 * 
	 * @param dataToTimestamp
	 * @param algorithm
	 * @param localStore
	 * @return The encoded time stamp response
	 * @throws PasswordException
	 * @throws ProviderException 
	 * @throws CodedException 
	 * @throws X509Exception 
	 */
	public byte[] requestTimeStampBytes(byte[] dataToTimestamp, SupportedDigestAlgorithm algorithm, LocalStore localStore) throws PasswordException, ProviderException, X509Exception, CodedException {
		CryptoLogger.log(MessageManager.getMessage(strings[40]));

		byte[] request = null;
		// Exceptions from buildRequest propagate as declared.
		request = buildRequest(dataToTimestamp, algorithm);

		// posts the request
		byte[] response = null;
		Container tsr = null;

		// A transport failure gives 1025 with key strings[14]; a malformed host gives 1027 with
		// key strings[26]. Other runtime exceptions propagate.
		try {
			response = DataReader.postData(new URL(this.properties.getTimeStampHost()), request);

			request = null;
		} catch (TransportException e) {
			throw new X509Exception(MessageManager.getMessage(strings[14]) + " " + e.getMessage(), 1025);
		} catch (MalformedURLException e) {
			throw new X509Exception(MessageManager.getMessage(strings[26]) + " " + e.getMessage(), 1027);
		}

		try {
			tsr = (Container) ASN1Util.decode(Container.getDecoder(), response);
		} catch (Exception e) {
			throw new X509Exception(MessageManager.getMessage(strings[18]) + " " + e.getMessage(), 1024);
		}

		if (getStatusText(tsr.getHeader()).length() > 0) {
			throw new X509Exception(MessageManager.getMessage(strings[34]) + " "
					+ getStatusText(tsr.getHeader()), 1026);
		}

		CryptoLogger.log((MessageManager.getMessage(strings[15])));

		// The whole response, header included, is returned exactly as received once decoding and
		// the status check have passed.
		return response;
	}

	/**
	 * Create a time stamp token and store its date in the given element. The
	 * algorithm must be supported by the Provider currently used for message
	 * digesting.
	 * 
	 * @param dataToTimestamp
	 * @param algorithm
	 * @param timestampingTime
	 * @return The time stamp token
	 * @throws X509Exception
	 * @throws CodedException
	 */
	public ContentInfo requestTimeStampValue(byte[] dataToTimestamp, SupportedDigestAlgorithm algorithm, ValueElement timestampingTime) throws X509Exception, CodedException {
		CryptoLogger.log(MessageManager.getMessage(strings[40]));
		byte[] request = null;

		// Only PasswordException and ProviderException are wrapped here; CodedException from
		// buildRequest propagates as declared.
		try {
			request = buildRequest(dataToTimestamp, algorithm);
		} catch (PasswordException e) {
			throw new X509Exception(e.getMessage(), e.getCode());
		} catch (ProviderException ke) {
			throw new X509Exception(ke.getMessage(), ke.getCode());
		}

		// posts the request
		byte[] response = null;
		Container tsr = null;

		// Any posting failure, a malformed host included, is reported with key strings[34] and
		// code 1026.
		try {
			response = DataReader.postData(new URL(properties.getTimeStampHost()), request);

			request = null;
		} catch (Exception e) {
			throw new X509Exception(MessageManager.getMessage(strings[34]) + " " + e.getMessage(), 1026);
		}
		// The body is parsed and its date stored before the status check runs, so any failure in
		// this block is reported as 1024.
		try {
			tsr = (Container) ASN1Util.decode(Container.getDecoder(), response);

			ContentInfo ci = tsr.getBody();
			SignedData sd = (SignedData) ci.getInterpretedContent();
			ContentInfo contentInfo = sd.getContentInfo();

			OCTET_STRING octetstring = (OCTET_STRING) contentInfo.getInterpretedContent();
			OCTET_STRING sdsRaw = octetstring;
			TbsCertList stampToken = (TbsCertList) ASN1Util.decode(
					TbsCertList.getDecoder(), sdsRaw.toByteArray());
			sdsRaw = null;

			Date date = stampToken.getIssuer().toDate();
			timestampingTime.setValue(DateUtils.formatDate(date));
		} catch (Exception e) {
			throw new X509Exception(MessageManager.getMessage(strings[18]) + " " + e.getMessage(), 1024);
		}

		if (getStatusText(tsr.getHeader()).length() > 0) {
			throw new X509Exception(MessageManager.getMessage(strings[34]) + " "
					+ getStatusText(tsr.getHeader()), 1026);
		}
		CryptoLogger.log((MessageManager.getMessage(strings[15])));

		ContentInfo cinfo = tsr.getBody();

		return cinfo;
	}

	/**
	 * Verify a local timestamp token SignedData structure. When
	 * omitSigAttributes is set, dataToCheck is taken to be a digest already
	 * and is compared with the message imprint as it is; otherwise it is
	 * hashed with the token's digest algorithm first.
	 * 
	 * @param toVerify
	 * @param verifier
	 * @param dataToCheck
	 * @param localCtx
	 * @param omitSigAttributes
	 * @return The decoded token content
	 * @throws VerificationException
	 * @throws X509Exception
	 * @throws InvalidBERException
	 * @throws ProviderException
	 */
	private TbsCertList verifyTimeStamp(SignedData toVerify, RevocationChecker verifier, byte[] dataToCheck,
			LocalStore localCtx, boolean omitSigAttributes) throws pl.com.galmelix.timestamp.CodedException, X509Exception, InvalidBERException, ProviderException {
		CryptoLogger.log(MessageManager.getMessage(strings[20]));

		// Only the first SignerInfo is checked. Its digest algorithm drives the digest-attribute
		// check and the first signature attempt.
		SignerInfo si = (SignerInfo) toVerify.getSignerInfos().elementAt(0);
		SupportedDigestAlgorithm sigDigAlg = SupportedDigestAlgorithm
				.fromOid(si.getDigestAlgorithmIdentifer().getOID());
		SupportedSignatureAlgorithm sigalg = SupportedSignatureAlgorithm
				.fromAlgorithm(si.getDigestEncryptionAlgorithmIdentifier());
		// The encapsulated content bytes are kept in toInterpret because the digest attribute is
		// compared against their hash.
		ContentInfo ci = toVerify.getContentInfo();
		OCTET_STRING octetstring = (OCTET_STRING) ci.getInterpretedContent();
		byte[] toInterpret = octetstring.toByteArray();

		TbsCertList sds;
		try {
			sds = (TbsCertList) ASN1Util.decode(
					TbsCertList.getDecoder(), toInterpret);
		} catch (Exception e) {
			// Content that does not decode gives code 1030.
			throw new X509Exception(MessageManager.getMessage(strings[19]),
					1030);
		}

		// hashvalue is the imprint stored in the token, and tokenDigest is the algorithm recorded
		// with it.
		byte[] hashvalue = sds.getSignatureAlgorithm().getValue().toByteArray();
		SupportedDigestAlgorithm tokenDigest = SupportedDigestAlgorithm.fromOid(sds
				.getSignatureAlgorithm().getName().getOID());
		// Non-strict callers pass raw data, which is hashed here with the token's own algorithm;
		// the result must then equal hashvalue byte for byte.
		if (!omitSigAttributes) {
			dataToCheck = verifier.getCryptoProvider().hashMessage(dataToCheck, tokenDigest);
		}
		// An imprint mismatch gives code 1028.
		if (!ByteUtils.areEqual(hashvalue, dataToCheck)) {
			throw new X509Exception(MessageManager.getMessage(strings[22]),
					1028);
		}

		SET signedAttrs = si.getAuthenticatedAttributes();
		boolean digestChecked = false;
		if (null != signedAttrs) {

			int attrNum = signedAttrs.size();

			OBJECT_IDENTIFIER seekTypeOID = new OBJECT_IDENTIFIER(
					strings[35]);

			Attribute attr = null;
			// The first attribute of type strings[35] decides the outcome: a matching digest ends
			// the search and a mismatch throws at once, so later attributes of that type are not
			// examined.
			for (int i = 0; i < attrNum; i++) {
				attr = (Attribute) signedAttrs.elementAt(i);

				if (attr.getType().equals(seekTypeOID)) {
					OCTET_STRING essMessageDigest = null;
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();

						// The first value is re-encoded and decoded as an OCTET_STRING to get its
						// digest bytes.
						attr.getValues().elementAt(0).encode(baos);
						baos.close();

						essMessageDigest = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util
								.decode(OCTET_STRING.getTemplate(), baos
										.toByteArray());

					} catch (IOException ie) {
						ie.printStackTrace();
					}

					// the attribute must hold the digest of the token content
					byte[] essdigest = verifier.getCryptoProvider().hashMessage(toInterpret, sigDigAlg);
					if (ByteUtils.areEqual(essdigest, essMessageDigest.toByteArray())) {
						digestChecked = true;
						break;
					}
					throw new X509Exception(MessageManager.getMessage(strings[25]), 1028);
				}

			}
		}

		// the signature covers the attributes only, so the digest attribute is required
		if (!digestChecked) {
			// Reached when there are no signed attributes or none has type strings[35]; reported
			// with 1028, the same code as a mismatch.
			throw new X509Exception(MessageManager.getMessage(strings[25]), 1028);
		}

		// perform signature verification
		byte[] signature = si.getEncryptedDigest();
		// The signer certificate is found among the embedded certificates by issuer and serial
		// number.
		Certificate tscert = CertificateInspector.findSignerCertificate(toVerify.getCertificates(),
				si.getIssuerAndSerialNumber());
		byte[] encoded = ASN1Util.encode(signedAttrs);
		// The first attempt verifies the encoded attributes with sigDigAlg.
		boolean signed = verifier.getCryptoProvider().verifySignature(encoded, signature, sigalg, tscert, sigDigAlg);
		if (!signed) {
			// retry with the attributes encoded under their own tag
			if (signedAttrs != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					signedAttrs.BERencode(signedAttrs.getTag(), baos);
				} catch (Exception e) {
				}

				encoded = baos.toByteArray();
				// The second attempt uses the BERencode output and tokenDigest instead of
				// sigDigAlg.
				signed = verifier.getCryptoProvider().verifySignature(encoded, signature, sigalg, tscert, tokenDigest);

			}

			if (!signed) {
				// Both attempts failed, so code 1029.
				throw new X509Exception(MessageManager.getMessage(strings[29]),
						1029);
			}
		}

		// The token date is handed to the checker before the certificate check that follows.
		verifier.setVerificationDate(sds.getIssuer().toDate());
		verifier.verifyCertificate(tscert, false, 4, localCtx);

		CryptoLogger.log(MessageManager.getMessage(strings[13]));
		// The decoded content is returned so callers can read the token date from it.
		return sds;
	}

	/**
	 * Verify a timestamp token and return its date.
	 * 
	 * @param timestampToken
	 *            The verified timestamp token.
	 * @param dataToCheck
	 *            Stored time-stamped data to verify
	 * @return The token date
	 * @throws ProviderException
	 * @throws X509Exception
	 * @throws VerificationException
	 * @throws InvalidBERException 
	 */
	public Date verifyAndGetDate(ContentInfo timestampToken, byte[] dataToCheck,
			RevocationChecker verifier, LocalStore localCtx) throws ProviderException, X509Exception, pl.com.galmelix.timestamp.CodedException, InvalidBERException {

		SignedData sd = null;
		TbsCertList sds = null;

		try {
			CryptoLogger.log(MessageManager.getMessage(strings[12]));
			// A token whose content is not SignedData fails the cast and is reported as 1024.
			sd = (SignedData) timestampToken.getInterpretedContent();
			CryptoLogger.log(MessageManager.getMessage(strings[39]));
		} catch (Exception e) {
			throw new X509Exception(MessageManager.getMessage(strings[18]) + " " + e.getMessage(), 1024);
		}

		// false means dataToCheck is hashed with the token's digest algorithm before the
		// comparison.
		sds = verifyTimeStamp(sd, verifier, dataToCheck, localCtx, false);

		Date d1 = sds.getIssuer().toDate();

		return d1;
	}

	/**
	 * Reads the date without checking the signature, imprint or certificate. Any failure, wrong
	 * content types included, gives code 1030.
	 */
	public static Date getTokenDate(ContentInfo timeStampToken) throws X509Exception {
		Date date = null;
		try {
			SignedData sd = (SignedData) timeStampToken.getInterpretedContent();
			ContentInfo contentInfo = sd.getContentInfo();
			OCTET_STRING octetstring = (OCTET_STRING) contentInfo.getInterpretedContent();
			byte[] encapsulated = octetstring.toByteArray();

			TbsCertList sds = (TbsCertList) ASN1Util
					.decode(TbsCertList.getDecoder(), encapsulated);
			encapsulated = null;

			date = sds.getIssuer().toDate();
			contentInfo = null;
			sd = null;
		} catch (Exception e) {
			throw new X509Exception(MessageManager.getMessage(strings[27]), 1030);
		}

		return date;
	}

	/**
	 * Verify a timestamp token against data that is already a digest and
	 * return its date.
	 * 
	 * @param timeStampToken
	 *            The verified timestamp token
	 * @param dataToCheck
	 *            Digest of the time-stamped data
	 * @return The token date
	 * @throws VerificationException 
	 * @throws InvalidBERException 
	 * @throws ProviderException 
	 * @throws X509Exception
	 */
	public Date verifyAndGetDateStrict(ContentInfo timeStampToken, byte[] dataToCheck,
			RevocationChecker verifier, LocalStore localCtx) throws ProviderException, X509Exception, pl.com.galmelix.timestamp.CodedException, InvalidBERException {
		SignedData sd = null;
		TbsCertList sds = null;

		try {
			CryptoLogger.log(MessageManager.getMessage(strings[31]));
			sd = (SignedData) timeStampToken.getInterpretedContent();
			CryptoLogger.log(MessageManager.getMessage(strings[31]));
		} catch (Exception e) {
			throw new X509Exception(MessageManager.getMessage(strings[18]) + " " + e.getMessage(), 1024);
		}

		// true means dataToCheck must already be the digest under the token's algorithm; it is
		// compared as given.
		sds = verifyTimeStamp(sd, verifier, dataToCheck, localCtx, true);
		return sds.getIssuer().toDate();
	}

	/**
	 * Verify a timestamp token and return its date.
	 * 
	 * @param timeStampToken
	 * @param dataToCheck
	 * @return The token date
	 * @throws ProviderException
	 * @throws X509Exception
	 * @throws VerificationException
	 * @throws InvalidBERException
	 */
	public Date verifyTokenDate(byte[] timeStampToken, byte[] dataToCheck,
			RevocationChecker verifier, LocalStore localCtx) throws ProviderException,
			X509Exception, pl.com.galmelix.timestamp.CodedException, InvalidBERException {
		ContentInfo timestampingToken = null;
		try {
			CryptoLogger.log(MessageManager.getMessage(strings[37]));
			// A full response is tried first, and bytes that are not a valid response encoding are
			// read as a bare token. Other exceptions, and a failed fallback, give 1024.
			try {
				Container tsr = (Container) ASN1Util.decode(
						Container.getDecoder(), timeStampToken);
				timestampingToken = tsr.getBody();
			} catch (InvalidBERException e) {
				timestampingToken = (ContentInfo) ASN1Util.decode(
						ContentInfo.getTemplate(), timeStampToken);
			}
			CryptoLogger.log(MessageManager.getMessage(strings[7]));

		} catch (Exception e) {
			throw new X509Exception(MessageManager.getMessage(strings[18]) + " " + e.getMessage(), 1024);
		}
		// Called outside the try, so verification errors keep their own codes.
		return verifyAndGetDate(timestampingToken, dataToCheck, verifier, localCtx);
	}

	/**
	 * Verify a stored token against data that is already a digest and return
	 * its date.
	 * 
	 * @param timeStampToken
	 * @param dataToCheck
	 * @return The token date
	 * @throws ProviderException
	 * @throws X509Exception
	 * @throws VerificationException
	 * @throws InvalidBERException
	 */
	public Date verifyTokenDateStrict(byte[] timeStampToken, byte[] dataToCheck,
			RevocationChecker verifier, LocalStore localCtx) throws ProviderException, X509Exception, pl.com.galmelix.timestamp.CodedException, InvalidBERException {
		ContentInfo timestampingToken = null;
		try {
			CryptoLogger.log(MessageManager.getMessage(strings[1]));

			try {

				Container tsr = (Container) ASN1Util.decode(
						Container.getDecoder(), timeStampToken);
				timestampingToken = tsr.getBody();
			} catch (InvalidBERException e) {
				timestampingToken = (ContentInfo) ASN1Util.decode(
						ContentInfo.getTemplate(), timeStampToken);
			}

			CryptoLogger.log(MessageManager.getMessage(strings[24]));

		} catch (Exception e) {
			// Decoding failures here use key strings[28], still with code 1024.
			throw new X509Exception(MessageManager.getMessage(strings[28]) + " " + e.getMessage(), 1024);
		}
		return verifyAndGetDateStrict(timestampingToken, dataToCheck, verifier, localCtx);
	}

	/**
	 * Returns the algorithm recorded with the token's imprint, accepting a full response or a bare
	 * token as verifyTokenDate does; nothing is verified.
	 */
	public static SupportedDigestAlgorithm getDigestAlgorithm(byte[] timeStampToken) throws X509Exception {
		TbsCertList sds = null;
		ContentInfo timestampingToken = null;
		try {
			CryptoLogger.log(MessageManager.getMessage(strings[37]));

			try {

				Container tsr = (Container) ASN1Util.decode(
						Container.getDecoder(), timeStampToken);
				timestampingToken = tsr.getBody();
			} catch (InvalidBERException e) {
				timestampingToken = (ContentInfo) ASN1Util.decode(
						ContentInfo.getTemplate(), timeStampToken);
			}

			SignedData sd = (SignedData) timestampingToken.getInterpretedContent();
			ContentInfo contentInfo = sd.getContentInfo();
			OCTET_STRING octetstring = (OCTET_STRING) contentInfo.getInterpretedContent();

			byte[] toInterpret = octetstring.toByteArray();

			try {
				sds = (TbsCertList) ASN1Util.decode(
						TbsCertList.getDecoder(), toInterpret);
			} catch (Exception e) {
				// This 1030 exception is caught by the outer handler and resurfaces as 1024, with
				// its message appended.
				throw new X509Exception(MessageManager.getMessage(strings[19]),
						1030);
			}

			CryptoLogger.log(MessageManager.getMessage(strings[7]));

			return SupportedDigestAlgorithm.fromOid(sds.getSignatureAlgorithm().getName().getOID());

		} catch (Exception e) {
			throw new X509Exception(MessageManager.getMessage(strings[18])
					+ " " + e.getMessage(), 1024);
		}
	}

	/**
	 * Any failure, including a body that is not SignedData, is reported as 1024.
	 */
	public static TimeStampInfoWrapper getTimeStampInfo(Container tsr) throws X509Exception {
		TimeStampInfoWrapper info = null;
		try {
			SignedData sd = (SignedData) tsr.getBody().getInterpretedContent();
			info = parseTimeStampInfo(sd);
		} catch (Exception e) {
			throw new X509Exception(MessageManager.getMessage(strings[18]) + " " + e.getMessage(), 1024);
		}

		return info;
	}

	/**
	 * Combines the first signer's certificate, found among the embedded certificates by issuer and
	 * serial number, with the token date. Exceptions propagate to the caller.
	 */
	public static TimeStampInfoWrapper parseTimeStampInfo(SignedData sd) throws Exception {

		SignerInfo si = (SignerInfo) sd.getSignerInfos().elementAt(0);

		Certificate tscert = CertificateInspector.findSignerCertificate(sd.getCertificates(),
						si.getIssuerAndSerialNumber());

		OCTET_STRING octetstring = (OCTET_STRING) sd.getContentInfo()
				.getInterpretedContent();

		TbsCertList sds = null;

		sds = (TbsCertList) ASN1Util.decode(
				TbsCertList.getDecoder(), octetstring
						.toByteArray());

		TimeStampInfoWrapper info = new TimeStampInfoWrapper();
		info.setCertificate(tscert);
		info.setTime(sds.getIssuer().toDate());
		// Issuer and subject are stored in RFC 1485 string form, and the serial number as its
		// toString text.
		info.setIssuer(tscert.getInfo().getIssuer().getRFC1485());
		info.setSubject(tscert.getInfo().getSubject().getRFC1485());
		info.setSerialNumber(tscert.getInfo().getSerialNumber().toString());

		return info;
	}

	/**
	 * Tries the bytes as a bare token first and, on any exception, as a full response. Only when
	 * both fail is 1024 thrown, carrying the second failure's message.
	 */
	public static TimeStampInfoWrapper readTimeStampInfo(byte[] tsrData) throws X509Exception {
		TimeStampInfoWrapper info = null;
		try {
			ContentInfo timestampingToken = null;
			timestampingToken = (ContentInfo) ASN1Util.decode(
					ContentInfo.getTemplate(), tsrData);

			SignedData sd = (SignedData) timestampingToken
					.getInterpretedContent();

			info = parseTimeStampInfo(sd);

		} catch (Exception e) {

			try {
				Container tsr = (Container) ASN1Util.decode(
						Container.getDecoder(), tsrData);

				info = getTimeStampInfo(tsr);
			} catch (Exception e1) {
				throw new X509Exception(MessageManager.getMessage(strings[18]) + " " + e1.getMessage(), 1024);
			}

		}

		return info;
	}

	/**
	 * Loads the response from the input's URI or bytes and decodes it. It is accepted only when
	 * verifiedBytes equal the imprint in its decoded body; a mismatch throws with message
	 * strings[21], and read or decode errors propagate unchanged.
	 */
	public static Container readVerifiedResponse(byte[] verifiedBytes, InputData input) throws Exception {
		byte[] response = DataReader.readAll(input.isURI() ? new TransportResource(input.getInputURI()) : new TransportResource(input.getInputBytes()));

		Container tsr = (Container) ASN1Util.decode(
				Container.getDecoder(), response);

		byte[] hashValue = tsr.decodeBody().getSignatureAlgorithm().getValue().toByteArray();
		try {
			if (!ByteUtils.areEqual(verifiedBytes, hashValue)) {
				throw new Exception(MessageManager.getMessage(strings[21]));
			}
		} catch (Exception e) {
			throw asException(e);
		}

		return tsr;

	}

	/**
	 * Makes the same checks as readVerifiedResponse but returns the raw response bytes, using
	 * message strings[9] on a mismatch.
	 */
	public static byte[] readVerifiedData(byte[] verifiedBytes, InputData input) throws Exception {
		byte[] response = DataReader.readAll(input.isURI() ? new TransportResource(input.getInputURI()) : new TransportResource(input.getInputBytes()));

		Container tsr = (Container) ASN1Util.decode(
				Container.getDecoder(), response);

		byte[] hashValue = tsr.decodeBody().getSignatureAlgorithm().getValue().toByteArray();
		try {
			if (!ByteUtils.areEqual(verifiedBytes, hashValue)) {
				throw new Exception(MessageManager.getMessage(strings[9]));
			}
		} catch (Exception e) {
			throw asException(e);
		}

		return response;
	}

	/**
	 * Decodes a stored time stamp response and fills a result wrapper from it.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// No properties are needed because getStatusText, which reads only the header, is the only
		// method called on this client.
		TimeStampClient client = new TimeStampClient(null);
		try {
			// The response is read from the file path held in strings[30].
			java.io.File tmt = new java.io.File(strings[30]);
			byte[] resp = DataReader.readData(tmt);
			Container tsr = null;

			tsr = (Container) ASN1Util
					.decode(
							Container.getDecoder(),
							resp);

			Container tsr2 = (Container) ASN1Util
					.decode(
							Container.getDecoder(),
							resp);
			// The token content is decoded down to TbsCertList so its date can be read, as
			// getTokenDate does.
			SignedData sd1 = (SignedData) tsr2.getBody().getInterpretedContent();

			ContentInfo contentInfo = sd1.getContentInfo();

			OCTET_STRING octetstring = (OCTET_STRING) contentInfo.getInterpretedContent();

			TbsCertList sds = (TbsCertList) ASN1Util.decode(
					TbsCertList.getDecoder(), octetstring.toByteArray());

			// A non-granted status throws with key strings[41] and code 1026; the outer handler
			// prints it.
			try {
				if (client.getStatusText(tsr2.getHeader()).length() > 0) {
					throw new X509Exception(MessageManager.getMessage(strings[41]) + " "
							+ client.getStatusText(tsr2.getHeader()), 1026);
				}
			} catch (Exception e) {
				throw asException(e);
			}

			TimeStampingResultWrapper timestampingresultwrapper = new TimeStampingResultWrapper();

			timestampingresultwrapper.setTime(sds.getIssuer().toDate());
			timestampingresultwrapper.setResult(0);

			SignerInfo si = (SignerInfo) sd1.getSignerInfos()
					.elementAt(0);

			// No local store is available here, so the certificate path is left null.
			timestampingresultwrapper.setCertPath(null);

			timestampingresultwrapper.setAttributes(CertificateUtils.getAttributes(si.getAuthenticatedAttributes()));
			timestampingresultwrapper.setSigningCertificate(CertificateUtils.findSignerCertificate(si));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns its argument unchanged; callers rethrow the caught exception as it is.
	 */
	private static Exception asException(final Exception e) {
		return e;
	}
}
