/*
 * Builds time-stamp requests, sends them through DataReader, decodes the replies and checks or
 * extracts the token they carry. A request goes through buildSignedRequest, then
 * DataReader.sendRequest, then decoding into a Container and a status check by formatStatus. The
 * four request methods differ only in their error codes and in what they return or fill in. The
 * verify methods decode a token, wrapped in a Container or as a bare ContentInfo, and pass its
 * SignedData to verifyResponse, which checks the imprint, the signed-attribute digest, the
 * signature and the signer certificate. Instances share the properties and the password container,
 * and properties must be set before any request is built; the static helpers need neither.
 */
package pl.com.galmelix.certreport;

import pl.com.galmelix.timestamp.RevocationChecker;

import pl.com.galmelix.certificate2.CodedEngineException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;

import pl.com.galmelix.cert.NamedValue;
import pl.com.galmelix.asn1.TimeStampStatus;
import pl.com.galmelix.asn1.CertificateEntry;
import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.cert.Bundle;
import pl.com.galmelix.cert.Container;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.SignerInfo;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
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
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.elements2.ResultHandler;
import pl.com.galmelix.xml.XmlUtils;

public class TimeStampingService {

	/**
	 * Supplies the provider, digest algorithm, policy, authorisation flag and signing key used by
	 * every request path; the one-argument constructor leaves it null, so setProperties must be
	 * called before building or sending a request.
	 */
	private TimeStampingProperties properties;

	/**
	 * Passed unchanged to the private provider's signData when a request has to be signed.
	 */
	private PasswordContainer passwordContainer = null;

	/**
	 * Filled once by the static block; holds 51 entries, indexed directly by every message lookup
	 * and log call below.
	 */
	private static final String[] STRINGS;

	// message keys and log texts are kept encoded and decoded once here
	static {
		String[] decoded = new String[51];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// The first chunk is 20 characters long; each later chunk's length is the character stored
		// right after the previous chunk.
		char chunkLength = '\u0014';
		int pos = -1;
		int key = 19;
		boolean lastPart = false;
		while (true) {
			// pos starts at -1, so this increment skips the length character. The first chunk
			// starts at 0; with the default length 20, the next length is read at index 20 and the
			// next chunk starts at 21.
			pos++;
			decoded[count++] = decode(packed.substring(pos, pos + chunkLength), key);
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
			} else if (!lastPart) {
				packed = "";
				packedLength = "".length();
				chunkLength = '\u0014';
				pos = -1;
				key = 41;
				lastPart = true;
			} else {
				break;
			}
		}
		STRINGS = decoded;
	}

	/**
	 * XORs each character with key ^ mask, where the mask cycles through seven values by position.
	 * Applying it twice gives back the input. With key 19, position 0 uses 19 ^ 14 = 29, and
	 * position 7 uses the same value again. Results are interned, so equal texts share one
	 * instance.
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 14;
				break;
			case 1:
				mask = 63;
				break;
			case 2:
				mask = 63;
				break;
			case 3:
				mask = 105;
				break;
			case 4:
				mask = 78;
				break;
			case 5:
				mask = 93;
				break;
			default:
				mask = 32;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Leaves properties null; only suited to callers that set properties later or use methods that
	 * do not read them.
	 */
	public TimeStampingService(PasswordContainer passwordContainer) {
		this.passwordContainer = passwordContainer;
	}

	public TimeStampingService(TimeStampingProperties properties, PasswordContainer passwordContainer) {
		this.properties = properties;
		this.passwordContainer = passwordContainer;
	}

	public TimeStampingProperties getProperties() {
		return this.properties;
	}

	public void setProperties(TimeStampingProperties properties) {
		this.properties = properties;
	}

	/**
	 * Hashes the raw message with the configured digest algorithm, so the imprint algorithm and
	 * the hash always match.
	 */
	public byte[] buildRequest(byte[] message) throws PasswordException, Exception {
		byte[] digest = properties.getPublicProvider().hashMessage(message, properties.getDigestAlgorithm());
		return buildSignedRequest(digest, properties.getDigestAlgorithm());
	}

	/**
	 * The algorithm argument only names the imprint's hash. The nonce, the request signature and
	 * its digest identifier always use properties.getDigestAlgorithm(), so a caller may pass a
	 * digest of a different algorithm than the one used for signing.
	 */
	public byte[] buildSignedRequest(byte[] messageDigest, SupportedDigestAlgorithm algorithm)
			throws PasswordException, ProviderException, KeyGenerationException {

		NamedValue messageImprint = new NamedValue(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(algorithm.getOid()),
				new OCTET_STRING(messageDigest));

		Bundle timeStampRequest = new Bundle(messageImprint);

		// A null or empty policy string leaves the policy field out of the request.
		if (properties.getPolicy() != null && properties.getPolicy().length() > 0) {
			timeStampRequest.setPolicy(new OBJECT_IDENTIFIER(properties.getPolicy()));
		}

		// The nonce is the configured hash of a freshly generated id, so each request gets a
		// different value of digest length.
		byte[] nonceBytes = properties.getPublicProvider().hashMessage(XmlUtils.generateId().getBytes(),
				properties.getDigestAlgorithm());

		// keep the nonce a positive INTEGER
		if (nonceBytes[0] < 0) {
			// Example: a first byte of 0x9A has its top bit set, which would make the INTEGER
			// negative; replacing it with 0x10 clears that bit and leaves the other bytes
			// unchanged.
			nonceBytes[0] = 0x10;
		}

		timeStampRequest.setAlgorithm(new INTEGER(nonceBytes));

		timeStampRequest.setExtra(new org.mozilla.jss.asn1.BOOLEAN(true));

		// This DER encoding is the whole result when authorisation is off, and the signed content
		// when it is on.
		byte[] requestData = org.mozilla.jss.asn1.ASN1Util.encode(timeStampRequest);

		// With authorisation on, the encoded request is wrapped in a CMS SignedData signed by the
		// configured key certificate.
		if (properties.isAuthorisation()) {

			ContentInfo encapContentInfo = new ContentInfo(requestData);

			SET certs = new SET();

			certs.elementAt(properties.getKeyCertInfo().getCertDecoded());

			org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
					properties.getDigestAlgorithm().getOid(), new NULL());

			SET digestAlgorithms = new SET();
			digestAlgorithms.addElement(digestAlgorithm);

			// The hash of the encoded request becomes the message-digest signed attribute, which
			// ties the signature to this exact request.
			byte[] contentHash = properties.getPublicProvider().hashMessage(requestData,
					properties.getDigestAlgorithm());

			SET attributes = new SET();
			SET contentType;
			SET messageDigestAttr;

			contentType = new SET();
			contentType.addElement(new OBJECT_IDENTIFIER(STRINGS[26]));

			attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[31]),
					contentType));

			// messageDigest
			messageDigestAttr = new SET();
			messageDigestAttr.addElement(new OCTET_STRING(contentHash));

			attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[9]),
					messageDigestAttr));

			// The signature covers the hash of the encoded attribute SET, not the request itself.
			// If encoding fails, only the stack trace is printed and an empty or partial buffer is
			// hashed.
			ByteArrayOutputStream attrStream = new ByteArrayOutputStream();
			try {
				attributes.encode(attrStream);
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			byte[] attributeHash = properties.getPublicProvider().hashMessage(attrStream.toByteArray(),
					properties.getDigestAlgorithm());

			byte[] signature = properties.getKeyCertInfo().getPrivateProvider().signData(attributeHash,
					properties.getDigestAlgorithm(), properties.getKeyCertInfo(), passwordContainer);

			org.mozilla.jss.pkix.cert.Certificate cert = properties.getKeyCertInfo().getCertDecoded();

			// SignerInfo fields in order: version 1, issuer and serial of the signing certificate,
			// digest algorithm, signed attributes under tag [0], signature algorithm, signature
			// value.
			SEQUENCE seqInfo = new SEQUENCE();

			seqInfo.addElement(new INTEGER(1L));
			seqInfo.addElement(new org.mozilla.jss.pkcs7.IssuerAndSerialNumber(cert.getInfo().getIssuer(), cert.getInfo().getSerialNumber()));
			seqInfo.addElement(digestAlgorithm);

			seqInfo.addElement(new Tag(0L), attributes);

			seqInfo.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(STRINGS[49]), new NULL()));

			seqInfo.addElement(new OCTET_STRING(signature));

			SET signerInfos = new SET();

			signerInfos.addElement(seqInfo);

			// The CRL slot is null, so no revocation data is embedded in the signed request.
			SignedData safeBagSignedData = new SignedData(
					digestAlgorithms, encapContentInfo,
					certs, null, signerInfos);

			ContentInfo contentInfo2 = new ContentInfo(safeBagSignedData);

			ByteArrayOutputStream contentBuffer = new ByteArrayOutputStream();
			try {
				contentInfo2.encode(contentBuffer);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return contentBuffer.toByteArray();

		} else
			return requestData;

	}

	/**
	 * Returns an empty string for any status value of 0 or 1, and callers take empty to mean
	 * success. Above 1 it builds a message from the failure bits and the status texts. If neither
	 * yields anything, the result is still empty and the response passes.
	 */
	public String formatStatus(TimeStampStatus status) {

		String retVal = "";

		if (status.getStatus().intValue() <= 1) {
			return retVal;
		}

		BIT_STRING statusInfo = status.getFailInfo();
		if (statusInfo != null) {

			statusInfo = status.getFailInfo();

			// Only the lowest set bit picks a message; later set bits and positions not listed add
			// nothing. Example: bits 2 and 5 set gives only the message for 2. An empty bit string
			// gives -1 and matches no case.
			switch (statusInfo.toBitSet().nextSetBit(0)) {
			case 0:
				retVal += MessageManager.getMessage(STRINGS[24]);
				break;
			case 2:
				retVal += MessageManager.getMessage(STRINGS[1]);
				break;
			case 5:
				retVal += MessageManager.getMessage(STRINGS[36]);
				break;
			case 14:
				retVal += MessageManager.getMessage(STRINGS[44]);
				break;
			case 15:
				retVal += MessageManager.getMessage(STRINGS[14]);
				break;
			case 16:
				retVal += MessageManager.getMessage(STRINGS[4]);
				break;
			case 17:
				retVal += MessageManager.getMessage(STRINGS[43]);
				break;
			case 25:
				retVal += MessageManager.getMessage(STRINGS[47]);
				break;
			}
		}

		String extraDesc = "";
		// Joins the status texts in order with newlines. A newline follows every entry but the
		// last, even an empty one, so "a", "", "b" gives "a\n\nb".
		for (int i = 0; i < status.getStatusString().a_4(); i++) {
			UTF8String flag = (UTF8String) status.getStatusString().a(i);
			if (flag.toString().length() > 0)
				extraDesc += flag.toString();
			if (i + 1 < status.getStatusString().a_4())
				extraDesc += "\n";
		}
		if (extraDesc.length() > 0)
			retVal += "" + MessageFormat.format(MessageManager.getMessage(STRINGS[15]),
					extraDesc) + "";

		return retVal;
	}

	/**
	 * Wraps the build, transport, decode and status steps in CodedEngineException codes: signing
	 * failures keep their own code, transport 1025, unreadable reply 1024, rejected status 1026.
	 * Returns only the response body.
	 */
	public ContentInfo requestTimeStamp(byte[] messageDigest, SupportedDigestAlgorithm algorithm)
			throws CodedEngineException {

		Log.log(MessageManager.getMessage(STRINGS[6]));

		byte[] request = null;
		try {
			request = buildSignedRequest(messageDigest, algorithm);
		} catch (PasswordException pex) {
			throw new CodedEngineException(pex.getMessage(), pex.getCode());
		} catch (KeyGenerationException ex) {
			throw new CodedEngineException(ex.getMessage(), ex.getCode());
		} catch (ProviderException pex) {
			throw new CodedEngineException(pex.getMessage(), pex.getCode());
		}

		byte[] data = null;
		try {
			data = DataReader.sendRequest(properties, request);
		} catch (Exception e) {
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[33]) + " "
					+ e.getMessage(), 1025);
		}

		Container response = null;
		try {
			response = (Container) org.mozilla.jss.asn1.ASN1Util.decode(
					Container.getDecoder(), data);
		} catch (Exception e) {
			// Both request and reply are dumped in Base64 before failing, to help diagnose a reply
			// that does not decode.
			logDebugData(request, data);
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[39]),
					1024);
		}

		if (formatStatus(response.getHeader()).length() > 0) {
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[8]) + " "
					+ formatStatus(response.getHeader()), 1026);
		}

		Log.log(MessageManager.getMessage(STRINGS[13]));

		return response.getBody();
	}

	/**
	 * Like requestTimeStamp, but lets the build exceptions through, separates URL errors with code
	 * 1027, and fills resultWrapper from the reply when it is not null.
	 */
	public ContentInfo requestTimeStampWithResult(byte[] messageDigest, SupportedDigestAlgorithm algorithm,
			TimeStampingResultWrapper resultWrapper, LocalStore cacheStore,
			CertificateInfoWrapperFactory cacheInfoStore) throws PasswordException, ProviderException, CodedEngineException,
			KeyGenerationException {

		Log.log(MessageManager.getMessage(STRINGS[6]));

		byte[] request = buildSignedRequest(messageDigest, algorithm);

		byte[] data = null;
		try {
			data = DataReader.sendRequest(properties, request);
		} catch (TransportException ex) {
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[33]) + " "
					+ ex.getMessage(), 1025);
		} catch (MalformedURLException ex) {
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[12]) + " "
					+ ex.getMessage(), 1027);
		} catch (Exception ex) {
			// Any other transport exception is only printed. data stays null, so the decode below
			// fails and the call ends with code 1024.
			ex.printStackTrace();
		}

		Container response = null;
		try {
			response = (Container) org.mozilla.jss.asn1.ASN1Util.decode(
					Container.getDecoder(), data);
		} catch (Exception e) {
			logDebugData(request, data);
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[39]),
					1024);
		}

		if (formatStatus(response.getHeader()).length() > 0) {
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[8]) + " "
					+ formatStatus(response.getHeader()), 1026);
		}

		try {
			// Takes the time from the token's generation time and reads the first signer only.
			// That signer's certificate is used both for the cached certificate path and as the
			// reported signing certificate. Any failure here is reported with code 2999.
			if (resultWrapper != null) {
				SignedData ci = response.getBodyTree();
				resultWrapper.setTime(Container
						.extractTstInfo(ci).getGenTime().a_4());
				resultWrapper.setResult(0);
				org.mozilla.jss.pkcs7.SignerInfo signer = (org.mozilla.jss.pkcs7.SignerInfo) ci
						.getSignerInfos().elementAt(0);

				resultWrapper.setCertPath(ASN1Utils.buildCertPath(
						ASN1Utils.getSigningCertificate(signer),
						cacheStore, cacheInfoStore));
				resultWrapper.setAttributes(
						ASN1Utils.getAttributes(signer.getAuthenticatedAttributes(),
								signer));

				resultWrapper
						.setSigningCertificate(ASN1Utils
								.getSigningCertificate(signer));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new CodedEngineException(e.getMessage(),
					2999);
		}

		Log.log(MessageManager.getMessage(STRINGS[13]));

		return response.getBody();
	}

	/**
	 * Runs the same checks as requestTimeStamp, but returns the full encoded reply rather than its
	 * body, so the caller keeps the status header too.
	 */
	public byte[] requestTimeStampRaw(byte[] messageDigest, SupportedDigestAlgorithm algorithm,
			LocalStore cacheStore)
			throws PasswordException, ProviderException, CodedEngineException, KeyGenerationException {

		Log.log(MessageManager.getMessage(STRINGS[6]));

		byte[] request = buildSignedRequest(messageDigest, algorithm);

		byte[] data = null;
		try {
			data = DataReader.sendRequest(properties, request);
		} catch (TransportException ex) {
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[41]) + " "
					+ ex.getMessage(), 1025);
		} catch (MalformedURLException ex) {
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[32]) + " "
					+ ex.getMessage(), 1027);
		}

		Container response = null;
		try {
			response = (Container) org.mozilla.jss.asn1.ASN1Util.decode(
					Container.getDecoder(), data);
		} catch (Exception e) {
			logDebugData(request, data);
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[39]),
					1024);
		}

		if (formatStatus(response.getHeader()).length() > 0) {
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[8]) + " "
					+ formatStatus(response.getHeader()), 1026);
		}

		Log.log(MessageManager.getMessage(STRINGS[13]));

		return data;
	}

	/**
	 * The decode block also reads the time from the token and hands it to resultHandler as a UTC
	 * string. Because this happens before the status check, a rejected reply that lacks a usable
	 * body fails with 1024, not 1026. Transport failures here use code 1026.
	 */
	public ContentInfo requestTimeStampWithHandler(byte[] messageDigest, SupportedDigestAlgorithm algorithm,
			ResultHandler resultHandler) throws CodedEngineException, KeyGenerationException {

		Log.log(MessageManager.getMessage(STRINGS[10]));

		byte[] request = null;
		try {
			request = buildSignedRequest(messageDigest, algorithm);
		} catch (PasswordException pex) {
			throw new CodedEngineException(pex.getMessage(), pex.getCode());
		} catch (ProviderException pex) {
			throw new CodedEngineException(pex.getMessage(), pex.getCode());
		}

		byte[] data = null;
		try {
			data = DataReader.sendRequest(properties, request);
		} catch (Exception e) {
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[37]) + " "
					+ e.getMessage(), 1026);
		}

		Container response = null;
		try {
			response = (Container) org.mozilla.jss.asn1.ASN1Util.decode(
					Container.getDecoder(), data);
			OCTET_STRING content = (OCTET_STRING) ((SignedData) response
					.getBody().d()).getContentInfo().getInterpretedContent();
			byte[] contentData = content.toByteArray();
			TbsCertList token = (TbsCertList) org.mozilla.jss.asn1.ASN1Util.decode(
					TbsCertList.getDecoder(), contentData);
			resultHandler.setValue(DateUtils.formatUtc(token.getIssuer().a_4()));
		} catch (Exception e) {
			logDebugData(request, data);
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[5]),
					1024);
		}

		if (formatStatus(response.getHeader()).length() > 0) {
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[8]) + " "
					+ formatStatus(response.getHeader()), 1026);
		}

		Log.log(MessageManager.getMessage(STRINGS[21]));

		return response.getBody();
	}

	/**
	 * Checks one SignedData token in order: the imprint against the caller's data, the signed
	 * message-digest attribute against the content, the signature over the signed attributes, then
	 * the signer certificate at the token time. Any mismatch throws CodedEngineException with code
	 * 1028, 1029 or 1030. Only the first SignerInfo is examined.
	 */
	private TbsCertList verifyResponse(SignedData ci, RevocationChecker certValidator,
			byte[] messageDigest, LocalStore cacheStore, boolean onlyData)
			throws SigningException, CodedEngineException, InvalidBERException, ProviderException {

		Log.log(MessageManager.getMessage(STRINGS[23]));

		SET s = ci.getSignerInfos();
		org.mozilla.jss.pkcs7.SignerInfo signerInfo = (org.mozilla.jss.pkcs7.SignerInfo) s
				.elementAt(0);

		// The signer's digest algorithm is used for the content hash check below and, together
		// with the encryption algorithm, to pick the signature algorithm.
		SupportedDigestAlgorithm algorithm = SupportedDigestAlgorithm
				.fromOid(signerInfo.getDigestAlgorithmIdentifer().getOID());

		SupportedSignatureAlgorithm algorithm2 = SupportedSignatureAlgorithm.fromAlgorithm(
				signerInfo.getDigestEncryptionAlgorithmIdentifier(), algorithm);

		OCTET_STRING os = (OCTET_STRING) ci
				.getContentInfo().getInterpretedContent();
		byte[] sigData = os.toByteArray();

		TbsCertList token = null;
		try {
			token = (TbsCertList) org.mozilla.jss.asn1.ASN1Util.decode(
					TbsCertList.getDecoder(), sigData);
		} catch (Exception ex) {
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[7]),
					1030);
		}

		// The expected imprint and its hash algorithm are taken from the decoded token, not from
		// the caller.
		byte[] messageDigestCheck = token.getSignatureAlgorithm().getValue().a_4();
		SupportedDigestAlgorithm tstAlgorithm = SupportedDigestAlgorithm.fromOid(token.getSignatureAlgorithm()
				.getName().a_4());

		// unless the caller passed a ready digest, the data is hashed first
		if (!onlyData) {
			messageDigest = certValidator.getCryptoProvider().hashMessage(messageDigest, tstAlgorithm);
		}

		// Example: with onlyData false, the caller's bytes are hashed with the token's algorithm
		// before this comparison; with onlyData true, they must already equal the stored imprint
		// byte for byte.
		if (ByteUtils.areEqual(messageDigestCheck, messageDigest) == false)
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[30]),
					1028);

		SET signedAttrs = signerInfo.getAuthenticatedAttributes();
		boolean digestMatched = false;

		SET tempSet = null;
		// Without signed attributes no digest can match, so such tokens always fail at the check
		// after this block with code 1028.
		if (signedAttrs == null)
			tempSet = ci.getCertificates();
		else {
			for (int j = 0; j < signedAttrs.size(); j++) {
				Attribute generalAttr = (Attribute) signedAttrs.elementAt(j);
				if (generalAttr
						.getType().equals(
								new OBJECT_IDENTIFIER(STRINGS[0]))) {

					OCTET_STRING attrOS = null;
					try {
						// The first attribute value is re-encoded and decoded again as an OCTET
						// STRING, to get the raw digest bytes whatever object type the value was
						// parsed into.
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						generalAttr.getValues().elementAt(0)
								.encode(bos);
						bos.close();
						attrOS = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(
								OCTET_STRING.getTemplate(), bos.toByteArray());
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					// The digest is recomputed over the encapsulated token bytes with the signer's
					// digest algorithm. Only the first attribute of the matching type is checked,
					// then the loop stops.
					byte[] recalculated = certValidator.getCryptoProvider().hashMessage(sigData,
							algorithm);
					if (!ByteUtils.areEqual(recalculated, attrOS.toByteArray())) {
						throw new CodedEngineException(MessageManager.getMessage(STRINGS[35]),
								1028);
					}
					digestMatched = true;
					break;
				}
			}
			tempSet = ci.getCertificates();
		}
		if (!digestMatched)
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[35]),
					1028);

		SET signerInfos = tempSet;
		List certs = new ArrayList();
		List crls = new ArrayList();
		List signCerts = new ArrayList();

		// Only entries of type 0 are collected as certificates; other entries in the set are
		// skipped.
		for (int i = 0; i < signerInfos.size(); i++) {
			SignerInfo signerInfo2 = (SignerInfo) signerInfos.elementAt(i);
			if (signerInfo2.getType() != 0)
				continue;
			certs.add(signerInfo2.getCertificate());
		}

		// Entries of the CRL set that carry an entry are collected into signCerts; the crls list
		// passed on stays empty.
		SET crlSet = ci.getCrls();
		if (crlSet != null) {
			for (int i = 0; i < crlSet.size(); i++) {
				CertificateEntry certInfo = (CertificateEntry) crlSet.elementAt(i);
				if (certInfo.getEntry() != null)
					signCerts.add(certInfo.getEntry());
			}
		}

		org.mozilla.jss.pkix.cert.Certificate signingCert = SignatureUtil.findMatchingSigner(
				ci.getCertificates(),
				signerInfo.getIssuerAndSerialNumber());

		// The signing certificate is left out, so only the other embedded certificates are offered
		// to the local store; a failure to add them is ignored and verification goes on.
		certs.remove(signingCert);

		try {
			cacheStore.add(LocalStore.prepareCertLocalStore(certs, crls, signCerts,
					new PublicProvider()));
		} catch (Exception ex) {
		}

		byte[] sig = signerInfo.getEncryptedDigest();

		boolean result = false;
		// First tries the signature over the DER encoding of the signed attributes; a second
		// attempt follows only when that fails and attributes exist.
		result = certValidator.getCryptoProvider().verifySignature(
				org.mozilla.jss.asn1.ASN1Util.encode(signedAttrs), sig, algorithm2,
				signingCert);

		if ((!result) && (signedAttrs != null)) {

			SET tss = signedAttrs;

			// retry with the signed attributes encoded under their own tag
			ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
			try {
				// If this encoding throws, the buffer may be empty, and the second verification
				// simply fails.
				tss.BERencode(tss.getTag(), bos2);
			} catch (Exception ex) {
			}

			byte[] tsb = bos2.toByteArray();

			result = certValidator.getCryptoProvider().verifySignature(tsb, sig, algorithm2,
					signingCert);
		}

		if (result == false) {
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[17]),
					1029);
		}

		// The certificate is checked at the time stated in the token, not the current time.
		certValidator.setVerificationDate(token.getIssuer().a_4());

		certValidator.verifyCertificate(signingCert, false, 4, cacheStore);

		Log.log(MessageManager.getMessage(STRINGS[48]));

		return token;
	}

	/**
	 * Passes onlyData false, so messageDigest is the data to be hashed with the token's algorithm,
	 * not a ready digest. Returns the token time. Failures from verifyResponse pass through
	 * unwrapped.
	 */
	public Date verifyTimeStamp(ContentInfo ci, byte[] messageDigest, RevocationChecker certValidator,
			LocalStore cacheStore)
			throws ProviderException, CodedEngineException, SigningException, InvalidBERException {

		SignedData sd = null;
		try {

			Log.log(MessageManager.getMessage(STRINGS[46]));

			sd = (SignedData) ci.getInterpretedContent();

			Log.log(MessageManager.getMessage(STRINGS[38]));
		} catch (Exception ex) {
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[19]) + " "
					+ ex.getMessage(), 1024);
		}

		TbsCertList token = verifyResponse(sd, certValidator, messageDigest, cacheStore, false);

		return token.getIssuer().a_4();
	}

	/**
	 * Reads the time without any verification; any parsing problem becomes code 1030.
	 */
	public static Date extractTime(ContentInfo ci) throws CodedEngineException {

		OCTET_STRING os = null;
		try {
			os = (OCTET_STRING) ((SignedData) ci
					.getInterpretedContent()).getContentInfo().getInterpretedContent();
			byte[] sigData = os.toByteArray();

			TbsCertList token = (TbsCertList) org.mozilla.jss.asn1.ASN1Util.decode(
					TbsCertList.getDecoder(), sigData);

			return token.getIssuer().a_4();
		} catch (Exception ex) {
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[42]),
					1030);
		}
	}

	/**
	 * Same as verifyTimeStamp but passes onlyData true, so messageDigest must already be the
	 * digest stored in the token.
	 */
	public Date verifyTimeStampStrict(ContentInfo ci, byte[] messageDigest, RevocationChecker certValidator,
			LocalStore cacheStore)
			throws ProviderException, CodedEngineException, SigningException, InvalidBERException {

		SignedData sd = null;
		try {

			Log.log(MessageManager.getMessage(STRINGS[29]));

			sd = (SignedData) ci.getInterpretedContent();

			Log.log(MessageManager.getMessage(STRINGS[38]));
		} catch (Exception ex) {
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[19]) + " "
					+ ex.getMessage(), 1024);
		}

		TbsCertList token = verifyResponse(sd, certValidator, messageDigest, cacheStore, true);

		return token.getIssuer().a_4();
	}

	/**
	 * Accepts either a full reply or a bare token. It first decodes a Container and falls back to
	 * a bare ContentInfo only on InvalidBERException; any other decoding error becomes code 1024.
	 */
	public Date verifyTimeStampToken(byte[] byteToken, byte[] messageDigest,
			RevocationChecker certValidator,
			LocalStore cacheStore) throws ProviderException, CodedEngineException, SigningException, InvalidBERException {

		ContentInfo ci = null;
		try {

			Log.log(MessageManager.getMessage(STRINGS[20]));

			try {
				Container response = (Container) org.mozilla.jss.asn1.ASN1Util.decode(
						Container.getDecoder(), byteToken);
				ci = response.getBody();
			} catch (InvalidBERException ex) {
				ci = (ContentInfo) org.mozilla.jss.asn1.ASN1Util.decode(
						ContentInfo.getTemplate(), byteToken);
			}

			Log.log(MessageManager.getMessage(STRINGS[34]));
		} catch (Exception ex) {
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[19]) + " "
					+ ex.getMessage(), 1024);
		}

		return verifyTimeStamp(ci, messageDigest, certValidator, cacheStore);
	}

	/**
	 * Same two-step decoding as verifyTimeStampToken, then verifies with a ready digest.
	 */
	public Date verifyTimeStampTokenStrict(byte[] byteToken, byte[] messageDigest,
			RevocationChecker certValidator, LocalStore cacheStore)
			throws ProviderException, CodedEngineException, SigningException, InvalidBERException {

		ContentInfo ci = null;
		try {

			Log.log(MessageManager.getMessage(STRINGS[20]));

			try {
				Container response = (Container) org.mozilla.jss.asn1.ASN1Util.decode(
						Container.getDecoder(), byteToken);
				ci = response.getBody();
			} catch (InvalidBERException ex) {
				ci = (ContentInfo) org.mozilla.jss.asn1.ASN1Util.decode(
						ContentInfo.getTemplate(), byteToken);
			}

			Log.log(MessageManager.getMessage(STRINGS[34]));
		} catch (Exception ex) {
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[19]) + " "
					+ ex.getMessage(), 1024);
		}

		return verifyTimeStampStrict(ci, messageDigest, certValidator, cacheStore);
	}

	/**
	 * Uses the same two-step decoding and returns the hash algorithm named in the token's imprint.
	 * The inner 1030 exception is caught by the outer handler and rethrown as 1024, with its
	 * message appended.
	 */
	public static SupportedDigestAlgorithm getDigestAlgorithm(
			byte[] byteToken) throws CodedEngineException {

		OCTET_STRING os = null;
		ContentInfo ci = null;
		try {

			Log.log(MessageManager.getMessage(STRINGS[18]));

			try {
				Container response = (Container) org.mozilla.jss.asn1.ASN1Util.decode(
						Container.getDecoder(), byteToken);
				ci = response.getBody();
			} catch (InvalidBERException ex) {
				ci = (ContentInfo) org.mozilla.jss.asn1.ASN1Util.decode(
						ContentInfo.getTemplate(), byteToken);
			}

			SignedData sd = (SignedData) ci.getInterpretedContent();
			os = (OCTET_STRING) sd.getContentInfo().getInterpretedContent();
			byte[] sigData = os.toByteArray();

			TbsCertList token = null;
			try {
				token = (TbsCertList) org.mozilla.jss.asn1.ASN1Util.decode(
						TbsCertList.getDecoder(), sigData);
			} catch (Exception ex) {
				throw new CodedEngineException(MessageManager.getMessage(STRINGS[7]),
						1030);
			}

			Log.log(MessageManager.getMessage(STRINGS[25]));

			return SupportedDigestAlgorithm.fromOid(token.getSignatureAlgorithm().getName().a_4());
		} catch (Exception ex) {
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[19]) + " "
					+ ex.getMessage(), 1024);
		}
	}

	/**
	 * Any failure while unwrapping or reading the token is reported with code 1024.
	 */
	public static TimeStampInfoWrapper wrapResponse(Container response)
			throws CodedEngineException {

		try {
			ContentInfo ci = response.getBody();
			SignedData sd = (SignedData) ci.getInterpretedContent();
			return wrapToken(sd);
		} catch (Exception e) {
			throw new CodedEngineException(MessageManager.getMessage(STRINGS[22]) + " "
					+ e.getMessage(), 1024);
		}
	}

	/**
	 * Takes the first signer, finds its certificate among the embedded ones, and copies that
	 * certificate's issuer, subject and serial number together with the token time into a new
	 * wrapper. Exceptions pass to the caller unwrapped.
	 */
	public static TimeStampInfoWrapper wrapToken(SignedData signedData) throws Exception {

		org.mozilla.jss.pkcs7.SignerInfo signerInfo = (org.mozilla.jss.pkcs7.SignerInfo) signedData
				.getSignerInfos()
				.elementAt(0);

		org.mozilla.jss.pkix.cert.Certificate signingCert = SignatureUtil.findMatchingSigner(
				signedData
						.getCertificates(),
				signerInfo.getIssuerAndSerialNumber());

		OCTET_STRING os = (OCTET_STRING) signedData
				.getContentInfo().getInterpretedContent();
		byte[] sigData = os.toByteArray();

		TbsCertList tst = null;
		tst = (TbsCertList) org.mozilla.jss.asn1.ASN1Util.decode(TbsCertList.getDecoder(),
				sigData);

		TimeStampInfoWrapper wrapper = new TimeStampInfoWrapper();

		wrapper.setCertificate(signingCert);
		wrapper.setTime(tst.getIssuer().a_4());
		wrapper.setIssuer(signingCert.getInfo().getIssuer().d());
		wrapper.setSubject(signingCert.getInfo().getSubject().d());
		wrapper.setSerialNumber(signingCert.getInfo().getSerialNumber().toString());

		return wrapper;
	}

	/**
	 * Tries a bare ContentInfo first and a full reply second, the reverse of the verify methods.
	 * The first error is dropped, and only the second one's message reaches the 1024 exception.
	 */
	public static TimeStampInfoWrapper parseTimeStampToken(byte[] token) throws CodedEngineException {

		TimeStampInfoWrapper wrapper = null;

		try {
			ContentInfo ci = (ContentInfo) org.mozilla.jss.asn1.ASN1Util.decode(
					ContentInfo.getTemplate(), token);

			SignedData sd = (SignedData) ci.getInterpretedContent();

			wrapper = wrapToken(sd);

		} catch (Exception ex) {
			try {
				Container response = (Container) org.mozilla.jss.asn1.ASN1Util.decode(
						Container.getDecoder(), token);
				wrapper = wrapResponse(response);
			} catch (Exception ex2) {
				throw new CodedEngineException(MessageManager.getMessage(STRINGS[19]) + " "
						+ ex2.getMessage(), 1024);
			}
		}

		return wrapper;
	}

	/**
	 * Reads a reply from the transport, decodes it, and accepts it only when the digest embedded
	 * in its token equals messageDigest byte for byte; otherwise it throws a plain Exception.
	 */
	public static Container readResponse(byte[] messageDigest,
			TransportData transportData) throws Exception {

		byte[] data = DataReader.receiveData(transportData);
		Container response = (Container) org.mozilla.jss.asn1.ASN1Util.decode(
				Container.getDecoder(), data);

		byte[] messageDigestCheck = response.decodeBody()
				.getMessageImprint().getHashedMessage().a_4();

		if (ByteUtils.areEqual(messageDigest, messageDigestCheck) == false)
			throw new Exception(MessageManager.getMessage(STRINGS[2]));

		return response;
	}

	/**
	 * Applies the same imprint check as readResponse but returns the raw bytes rather than the
	 * decoded Container.
	 */
	public static byte[] readVerifiedData(byte[] messageDigest, TransportData transportData)
			throws Exception {

		byte[] data = DataReader.receiveData(transportData);
		Container response = (Container) org.mozilla.jss.asn1.ASN1Util.decode(
				Container.getDecoder(), data);

		byte[] messageDigestCheck = response.decodeBody()
				.getMessageImprint().getHashedMessage().a_4();

		if (ByteUtils.areEqual(messageDigest, messageDigestCheck))
			return data;
		else
			throw new Exception(MessageManager.getMessage(STRINGS[27]));
	}

	/**
	 * Writes each non-null buffer in Base64 to standard output, tagged with the current thread and
	 * time, and to the application log; a null request or reply is skipped.
	 */
	private void logDebugData(byte[] requestData, byte[] responseData) {

		if (requestData != null) {
			String requestStr = Base64.getEncoder().encodeToString(requestData);

			System.out.println(STRINGS[3] + Thread.currentThread() + " "
					+ new Date() + STRINGS[28] + requestStr);

			Log.log(STRINGS[11] + requestStr);
		}

		if (responseData != null) {
			String responseStr = Base64.getEncoder().encodeToString(responseData);

			System.out.println(STRINGS[40] + Thread.currentThread()
					+ " " + new Date() + STRINGS[45] + responseStr);

			Log.log(STRINGS[50] + responseStr);
		}
	}

	/**
	 * Decodes a stored reply from the file path held in STRINGS[16] and fills a result wrapper as
	 * requestTimeStampWithResult does, without any network call, certificate path or signature
	 * check. Errors are only printed. The service is built without properties, which only
	 * formatStatus is called on, and it does not read them.
	 */
	public static void main(String[] args) {

		TimeStampingService service = new TimeStampingService(null);

		try {

			byte[] timeStampData = DataReader.readData(new File(STRINGS[16]));
			Container response0 = (Container) org.mozilla.jss.asn1.ASN1Util.decode(
					Container.getDecoder(), timeStampData);
			Container response = (Container) org.mozilla.jss.asn1.ASN1Util.decode(
					Container.getDecoder(), timeStampData);

			ContentInfo ci = response.getBody();
			SignedData sd = (SignedData) ci.getInterpretedContent();

			OCTET_STRING os = (OCTET_STRING) sd.getContentInfo().getInterpretedContent();
			byte[] sigData = os.toByteArray();

			TbsCertList token = null;
			token = (TbsCertList) org.mozilla.jss.asn1.ASN1Util.decode(
					TbsCertList.getDecoder(), sigData);

			if (service.formatStatus(response.getHeader()).length() > 0) {
				throw new CodedEngineException(MessageManager.getMessage(STRINGS[8]) + " "
						+ service.formatStatus(response.getHeader()), 1026);
			}

			TimeStampingResultWrapper resultWrapper = new TimeStampingResultWrapper();
			resultWrapper.setTime(token.getIssuer().a_4());
			resultWrapper.setResult(0);
			org.mozilla.jss.pkcs7.SignerInfo signer = (org.mozilla.jss.pkcs7.SignerInfo) sd
					.getSignerInfos().elementAt(0);

			resultWrapper.setCertPath(null);
			resultWrapper.setAttributes(ASN1Utils.getAttributes(signer.getAuthenticatedAttributes(), signer));
			resultWrapper.setSigningCertificate(ASN1Utils.getSigningCertificate(signer));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
