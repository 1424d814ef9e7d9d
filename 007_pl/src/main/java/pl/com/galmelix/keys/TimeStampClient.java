/*
 * Builds time-stamp requests, sends them to a configured host, and parses and verifies the tokens
 * that come back, using the JSS ASN.1 and PKCS#7 types. A request carries the hash of the caller's
 * data, an optional policy and a nonce, and can be wrapped in a signed envelope. The request
 * methods post it with DataReader, decode the reply as a Container and reject it when
 * describeStatus yields text, then return the token, the raw bytes or a filled result. The verify
 * methods decode a token and pass it to verifyToken, which checks the data hash, the hash
 * attribute, the signature and the signer certificate; instance methods read the
 * TimeStampingProperties field, while the static helpers only parse.
 */
package pl.com.galmelix.keys;

import pl.com.galmelix.timestamp.RevocationChecker;

import java.io.ByteArrayOutputStream;
import pl.com.galmelix.crypto.common.utils.VerificationException;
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
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.cert.NamedValue;
import pl.com.galmelix.cert.ExtensionType;
import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.cert.Bundle;
import pl.com.galmelix.cert.Container;
import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.model.TimeStampCounter;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlUtils;

public class TimeStampClient {
	/**
	 * Supplies the provider, digest algorithm, policy, host and signing key for every request. It
	 * stays null after the one-argument constructor, so setProperties must be called before any
	 * request method.
	 */
	private TimeStampingProperties properties;

	/**
	 * Static, so each constructor call replaces the container that every instance uses when
	 * buildRequest signs an authorised request.
	 */
	private static PasswordContainer passwordContainer;
	
	/**
	 * Filled once by the static initializer with 43 strings. Callers use them by index as message
	 * keys for MessageManager, as object identifier strings and as a file path.
	 */
	private static final String[] messages;
	static
	{
		// Both blocks write into this one array through the shared counter i, so their segment
		// counts together fill the 43 slots; any more segments would run past the end.
		String[] s = new String[43];
		int i = 0;
		// two encoded blocks of length-prefixed segments, each with its own key
		String[] blocks = { "", "" };
		// Gives the length of the first segment of each block; every later length is read from the
		// character that follows the previous segment.
		char[] firstLength = { 24, ' ' };
		// Per-block key: each character is XORed with this key combined with a position mask, so
		// in block 0 at j = 1 the effective key is 24 ^ 26 = 2.
		int[] keys = { 24, 105 };
		for (int block = 0; block < blocks.length; block++)
		{
			String t = blocks[block];
			int len = t.length();
			char n = firstLength[block];
			// Starts at -1 so the increment at the top of the loop lands on index 0 for the first
			// segment and later steps past each length character.
			int pos = -1;
			while (true)
			{
				pos++;
				char[] c = t.substring(pos, pos + n).toCharArray();
				int j = 0;
				do
				{
					int mask;
					// The mask cycles with period seven by position within the segment, so j = 7
					// uses the same mask as j = 0.
					switch (j % 7)
					{
					case 0: mask = 108; break;
					case 1: mask = 26; break;
					case 2: mask = 38; break;
					case 3: mask = 86; break;
					case 4: mask = 69; break;
					case 5: mask = 86; break;
					default: mask = 104; break;
					}
					c[j] = (char)(c[j] ^ (keys[block] ^ mask));
					j++;
				} while (j < c.length);
				// Interning makes equal decoded strings share one instance.
				s[i++] = new String(c).intern();
				// Moves pos to the character just after the segment. Unless the block has ended
				// there, that character holds the next segment's length.
				pos += n;
				if (pos >= len)
					break;
				n = t.charAt(pos);
			}
		}
		messages = s;
	}

	/**
	 * Leaves properties null, so this instance suits only the static helpers until setProperties
	 * is called.
	 */
	public TimeStampClient(PasswordContainer passwordContainer) {
		super();
		TimeStampClient.passwordContainer = passwordContainer;
	}

	public TimeStampClient(TimeStampingProperties properties,
			PasswordContainer passwordContainer) {
		super();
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
	 * Hashes the raw message with the configured algorithm and returns the encoded request built
	 * from that hash, not the hash itself.
	 */
	public byte[] digest(byte[] message) throws PasswordException, Exception {
		return buildRequest(properties.getPublicProvider().hashMessage(message,
			properties.getDigestAlgorithm()), properties.getDigestAlgorithm());
	}

	/**
	 * Returns the plain DER request, or, when authorisation is on, that request signed and wrapped
	 * in a PKCS#7 ContentInfo. The digest argument must already be a hash made with algorithm,
	 * because it is placed unchanged next to that algorithm's OID. Encoding errors on the
	 * in-memory streams are printed, and the bytes written so far are used.
	 */
	public byte[] buildRequest(byte[] digest,
			SupportedDigestAlgorithm algorithm) throws PasswordException, ProviderException, pl.com.galmelix.crypto.provider.CodedException 
	{
		NamedValue header = new NamedValue(
				new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(algorithm.getOid()),
				new OCTET_STRING(digest));
				    
		Bundle tspReq = new Bundle(header);
		
		// A null or empty policy string leaves the policy out of the request.
		if (properties.getPolicy() != null
				&& properties.getPolicy().length() > 0) 
		{
			tspReq.setPolicy(new OBJECT_IDENTIFIER(
					properties.getPolicy()));
		}

		// nonce from a fresh unique id, first byte kept positive
		digest = properties.getPublicProvider().hashMessage(XmlUtils.generateId().getBytes(),
				properties.getDigestAlgorithm());
		// Example: a hash starting with 0x9A is the negative byte -102, so that byte becomes 0x10
		// and the nonce INTEGER encodes as a positive value.
		if (digest[0] < 0) {
			digest[0] = 0x10;
		}
		tspReq.setAlgorithm(new INTEGER(digest));
		
		// Set to true on every request, signed or not.
		tspReq.setExtra(new BOOLEAN(true));

		// This DER encoding is both the unsigned result and the content that the authorised branch
		// hashes and signs.
		byte[] byts = org.mozilla.jss.asn1.ASN1Util.encode(tspReq);
		if (properties.isAuthorisation()) {
			org.mozilla.jss.pkcs7.ContentInfo ex = new org.mozilla.jss.pkcs7.ContentInfo(byts);
			SET extMessHash = new SET();
	
			// The key certificate is the only entry of the certificate set; the signer entry built
			// below points to it by issuer and serial number.
			extMessHash.addElement(properties.getKeyCertInfo().getCertDecoded());
	
			org.mozilla.jss.pkix.primitive.AlgorithmIdentifier dig = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
					properties.getDigestAlgorithm().getOid(),
					new NULL());
			SET digestInf = new SET();
			digestInf.addElement(dig);
	
			// Reuses the digest variable for the hash of the encoded request. That hash becomes
			// the value of the second signed attribute.
			digest = properties.getPublicProvider().hashMessage(byts,
					properties.getDigestAlgorithm());
	
			// attrs
			SET attributeSet = new SET();
	
			{
				// First attribute: type messages[5] with the single object-identifier value
				// messages[37].
				SET values = new SET();
				values.addElement(
						new OBJECT_IDENTIFIER(messages[37]));
				attributeSet
						.addElement(new Attribute(
								new OBJECT_IDENTIFIER(messages[5]),
								values));
			}
	
			{
				SET values = new SET();
				values.addElement(new OCTET_STRING(digest));
				attributeSet.addElement(new Attribute(
						new OBJECT_IDENTIFIER(messages[1]),
						values));
			}
 
			// The attribute set is encoded with its own SET tag, and that encoding is what gets
			// hashed and signed.
			ByteArrayOutputStream attByts = new ByteArrayOutputStream();
			try {
				attributeSet.encode(attByts);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The private provider signs the hash of the attribute set, not the hash of the
			// request, and it uses the shared password container.
			byte[] attDigest = properties.getPublicProvider().hashMessage( attByts.toByteArray(),
					properties.getDigestAlgorithm());
			byte[] signData = properties.getKeyCertInfo().getPrivateProvider()
					.signData(attDigest, properties.getDigestAlgorithm(), properties.getKeyCertInfo(), passwordContainer);
	
			org.mozilla.jss.pkix.cert.Certificate cert = properties.getKeyCertInfo().getCertDecoded();
	
			// Built by hand as a SEQUENCE with version 1, issuer and serial, the digest algorithm,
			// the attributes under tag [0], the signature algorithm and the signature bytes.
			SEQUENCE signedData = new SEQUENCE();
			signedData.addElement(new INTEGER(1L));
			signedData.addElement(
					new org.mozilla.jss.pkcs7.IssuerAndSerialNumber(cert.getInfo()
							.getIssuer(), cert.getInfo().getSerialNumber()));
			signedData.addElement(dig);
			signedData.addElement(new Tag(0L),
					attributeSet);
			// The signature algorithm comes from messages[27] with NULL parameters and does not
			// follow the digest algorithm in properties.
			signedData.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
					new OBJECT_IDENTIFIER(
							messages[27]),
					new NULL()));
			signedData.addElement(new OCTET_STRING(signData));
	
			SET signedDataSet = new SET();
			signedDataSet.addElement(signedData);
	
			// No CRLs are included. The wrapped request, the single certificate and the single
			// signer go into SignedData, which is wrapped again as a ContentInfo.
			SignedData tst = new SignedData(digestInf, ex,
					extMessHash, null, signedDataSet);
			org.mozilla.jss.pkcs7.ContentInfo tst2 = new org.mozilla.jss.pkcs7.ContentInfo(tst);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			try {
				tst2.encode(byteStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return byteStream.toByteArray();
		}
		// Reached only when authorisation is off.
		return byts;

	}

	/**
	 * Returns an empty string when the status value is 0 or 1. Otherwise it appends a localized
	 * text for the first failure bit and then the server's status strings. Callers treat any
	 * non-empty result as a rejection.
	 */
	public String describeStatus(ExtensionType status) {
		String ret = "";
		if (status.getStatus().intValue() <= 1)
			return ret;

		org.mozilla.jss.asn1.BIT_STRING statusInfo = status.getFailInfo();
		if (statusInfo != null) {

			// Only the lowest set bit is reported. With bits 2 and 5 set, nextSetBit(0) gives 2,
			// so only the text for messages[22] is added; a bit without a case, or no bit at all
			// (-1), adds nothing.
			int bit = statusInfo.toBitSet().nextSetBit(0);
			switch (bit) {
			case 0:
				ret += MessageManager
						.getMessage(messages[9]);
				break;
			case 2:
				ret += MessageManager
						.getMessage(messages[22]);
				break;
			case 5:
				ret += MessageManager
						.getMessage(messages[41]);
				break;
			case 14:
				ret += MessageManager
						.getMessage(messages[8]);
				break;
			case 15:
				ret += MessageManager
						.getMessage(messages[3]);
				break;
			case 16:
				ret += MessageManager
						.getMessage(messages[31]);
				break;
			case 17:
				ret += MessageManager
						.getMessage(messages[17]);
				break;
			case 25:
				ret += MessageManager
						.getMessage(messages[2]);
				break;
			default:
				break;
			}
		}
		// Empty entries are skipped but still get a separator, so the strings "a", "" and "b" give
		// "a\n\nb".
		String fi = "";
		for (int i = 0; i < status.getStatusStrings().size(); i++) {
			UTF8String str = (UTF8String) status.getStatusStrings().elementAt(i);
			if (str.toString().length() > 0)
				fi += str.toString();
			if (i + 1 < status.getStatusStrings().size())
				fi += "\n";
		}
		// The joined text fills the single placeholder of the pattern loaded under messages[11].
		if (fi.length() > 0) {
			MessageFormat mf = new MessageFormat(
					MessageManager.getMessage(messages[11]));

			String statusText = mf.format(new Object[] { fi });

			ret += "" + statusText + "";
		}
		return ret;
	}

	/**
	 * Treats message as an already computed hash (see buildRequest) and returns the token body of
	 * a granted response. Builder exceptions keep their own code, any posting or URL problem gives
	 * 1025, a reply that does not decode gives 1024, and a status reported by describeStatus gives
	 * 1026.
	 */
	public org.mozilla.jss.pkcs7.ContentInfo requestTimeStamp(byte[] message,
			SupportedDigestAlgorithm algorithm) throws CodedException {

		LogDispatcher.log(MessageManager
				.getMessage(messages[35]));
		byte[] reqByte = null;
		try {
			reqByte = buildRequest(message, algorithm);
		} catch (PasswordException ex) {
			throw new CodedException(ex.getMessage(), ex.getCode());
		} catch (pl.com.galmelix.crypto.provider.CodedException ex) {
			throw new CodedException(ex.getMessage(), ex.getCode());
		} catch (ProviderException ex) {
			throw new CodedException(ex.getMessage(), ex.getCode());
		}

		byte[] repByte = null;
		try {
			repByte = DataReader.postData(new URL(properties
					.getTimeStampHost()), reqByte);
		} catch (Exception ex) {
			throw new CodedException(MessageManager
					.getMessage(messages[42])
					+ " " + ex.getMessage(), 1025);
		}

		Container rep = null;
		try {
			rep = (Container) org.mozilla.jss.asn1.ASN1Util
					.decode(Container.getDecoder(), repByte);
		} catch (Exception ex) {
			throw new CodedException(
					MessageManager
							.getMessage(messages[38])
							+ " " + ex.getMessage(), 1024);
		}

		{ String statusText = describeStatus(rep.getHeader());
			// describeStatus is called a second time to build the exception text; both calls read
			// the same header.
			if (statusText.length() > 0)
				throw new CodedException(
						MessageManager
								.getMessage(messages[15])
								+ " " + describeStatus(rep.getHeader()), 1026);
			else
				statusText = MessageManager
						.getMessage(messages[0]);
			LogDispatcher.log(statusText);
		}
		// The status header is dropped; only the token ContentInfo is returned.
		return rep.getBody();
	}
	
	/**
	 * Works like requestTimeStamp, with three differences. Builder exceptions pass through
	 * unwrapped, transport and URL errors get the distinct codes 1025 and 1027, and a non-null
	 * result is filled from the token. Other posting failures are only printed and leave repByte
	 * null for the decode step.
	 */
	public org.mozilla.jss.pkcs7.ContentInfo requestTimeStampWithResult(byte[] message, SupportedDigestAlgorithm algorithm,
			TimeStampingResultWrapper result, LocalStore localStore, CertificateInfoWrapperFactory wrapperFactory)
			throws PasswordException, ProviderException, CodedException, pl.com.galmelix.crypto.provider.CodedException {
		
		LogDispatcher.log(MessageManager
				.getMessage(messages[10]));
		byte[] reqByte = buildRequest(message, algorithm);
		byte[] repByte = null;
		try {
			repByte = DataReader.postData(new URL(properties
					.getTimeStampHost()), reqByte);
		} catch (TransportException ex) {
			throw new CodedException(MessageManager
					.getMessage(messages[20])
					+ " " + ex.getMessage(), 1025);
		} catch (MalformedURLException ex) {
			throw new CodedException(MessageManager
					.getMessage(messages[24])
					+ " " + ex.getMessage(), 1027);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		Container rep = null;
		try {
			rep = (Container) org.mozilla.jss.asn1.ASN1Util
					.decode(Container.getDecoder(), repByte);
		} catch (Exception ex) {
			throw new CodedException(
					MessageManager
							.getMessage(messages[38])
							+ " " + ex.getMessage(), 1024);
		}

		{ String statusText = describeStatus(rep.getHeader());
			if (statusText.length() > 0)
				throw new CodedException(
						MessageManager
								.getMessage(messages[14])
								+ " " + describeStatus(rep.getHeader()), 1026);
		}
		
		if(result!=null) {
			try {
				SignedData res = rep.getBodyTree();
	
				// The token time comes from Container.decodeTstInfo. Any exception in this block
				// is rethrown with code 2999, possibly after some fields of result have already
				// been set.
				result.setTime(Container.decodeTstInfo(res).getIssuer().toDate());
				result.setResult(0);
	
				SignerInfo signerInfo = (SignerInfo) res.getSignerInfos().elementAt(0);
	
				// Only the first signer info is used. Its certificate is looked up and then
				// chained through localStore and wrapperFactory.
				result.setCertPath(CertificateUtils.getChain(CertificateUtils.findSignerCertificate(signerInfo), localStore, wrapperFactory));
	
				result.setAttributes(CertificateUtils
						.getAttributes(signerInfo.getAuthenticatedAttributes()));
				
				result.setSigningCertificate(CertificateUtils.findSignerCertificate(signerInfo));
	
			} catch (Exception e) {
				e.printStackTrace();
				throw new CodedException(
						e.getMessage(), 2999);
			}
		}

		LogDispatcher.log(MessageManager
				.getMessage(messages[25]));
		return rep.getBody();
	}
	
	/**
	 * Follows the same flow as requestTimeStamp but returns the whole undecoded response, header
	 * included. Here only TransportException and MalformedURLException are wrapped.
	 */
	public byte[] requestTimeStampBytes(byte[] message,
			SupportedDigestAlgorithm algorithm, LocalStore localStore) throws PasswordException,
			ProviderException, CodedException, pl.com.galmelix.crypto.provider.CodedException  {
		
		LogDispatcher.log(MessageManager
				.getMessage(messages[35]));
		byte[] reqByte = buildRequest(message, algorithm);
		byte[] repByte = null;
		try {
			repByte = DataReader.postData(new URL(properties
					.getTimeStampHost()), reqByte);
		} catch (TransportException ex) {
			throw new CodedException(MessageManager
					.getMessage(messages[42])
					+ " " + ex.getMessage(), 1025);
		} catch (MalformedURLException ex) {
			throw new CodedException(MessageManager
					.getMessage(messages[21])
					+ " " + ex.getMessage(), 1027);
		}

		Container rep = null;
		try {
			rep = (Container) org.mozilla.jss.asn1.ASN1Util
					.decode(Container.getDecoder(), repByte);
		} catch (Exception ex) {
			throw new CodedException(
					MessageManager
							.getMessage(messages[38])
							+ " " + ex.getMessage(), 1024);
		}

		{ String statusText = describeStatus(rep.getHeader());
			if (statusText.length() > 0)
				throw new CodedException(
						MessageManager
								.getMessage(messages[15])
								+ " " + describeStatus(rep.getHeader()), 1026);
			else
				statusText = MessageManager
						.getMessage(messages[0]);
			LogDispatcher.log(statusText);
		}
		
		return repByte;
	}

	/**
	 * Parses the token time before checking the status and hands it to the listener, formatted by
	 * DateUtils. A rejected response whose body cannot be read therefore fails with 1024 rather
	 * than 1026. Posting or URL failures use code 1026 here instead of 1025.
	 */
	public org.mozilla.jss.pkcs7.ContentInfo requestTimeStampWithCallback(byte[] message, SupportedDigestAlgorithm algorithm, TimeStampCounter listener)
		throws CodedException, pl.com.galmelix.crypto.provider.CodedException  {

			LogDispatcher.log(MessageManager
					.getMessage(messages[35]));
			byte[] reqByte = null;
			try {
				reqByte = buildRequest(message, algorithm);
			} catch (PasswordException ex) {
				throw new CodedException(ex.getMessage(), ex.getCode());
			} catch (ProviderException ex) {
				throw new CodedException(ex.getMessage(), ex.getCode());
			}
	
			byte[] repByte = null;
			try {
				repByte = DataReader.postData(new URL(properties
						.getTimeStampHost()), reqByte);
			} catch (Exception ex) {
				throw new CodedException(MessageManager.getMessage(messages[15])
						+ " " + ex.getMessage(), 1026);
			}
	
			Container rep = null;
			try {
				rep = (Container) org.mozilla.jss.asn1.ASN1Util
						.decode(Container.getDecoder(), repByte);
				
				// The token content is an OCTET STRING holding the encoded TbsCertList, whose
				// getIssuer gives the stamped time.
				SignedData ext = (SignedData) rep.getBody().getInterpretedContent();
				OCTET_STRING v = (OCTET_STRING) ext.getContentInfo().getInterpretedContent();
				byte[] b = v.toByteArray();
				
				TbsCertList id = (TbsCertList) org.mozilla.jss.asn1.ASN1Util.decode(TbsCertList.getDecoder(), b);

				listener.setTimeStamp(DateUtils.formatDate(id.getIssuer().toDate()));
				
			} catch (Exception ex) {
				throw new CodedException(
						MessageManager
								.getMessage(messages[38])
								+ " " + ex.getMessage(), 1024);
			}
	
			{ String statusText = describeStatus(rep.getHeader());
				if (statusText.length() > 0)
					throw new CodedException(
							MessageManager
									.getMessage(messages[15])
									+ " " + describeStatus(rep.getHeader()), 1026);
				else
					statusText = MessageManager
							.getMessage(messages[0]);
				LogDispatcher.log(statusText);
			}
			
			org.mozilla.jss.pkcs7.ContentInfo r = rep.getBody();
			if(XmlNodeBase.getRegistry()==null)
				CodedException.setState(CodedException.getState()+1);
			return r;
	}

	/**
	 * Checks in order the data hash, the hash attribute, the signature over the signed attributes
	 * and the signer certificate at the stamped time, throwing at the first failure. With
	 * localCheck false, messageHash is raw data that is first hashed with the token's own digest
	 * algorithm; with localCheck true it must already be that hash. Returns the decoded token
	 * content.
	 */
	private TbsCertList verifyToken(SignedData tst,
			RevocationChecker context, byte[] messageHash,
			LocalStore localStore, boolean localCheck) throws pl.com.galmelix.timestamp.CodedException, CodedException, InvalidBERException, ProviderException {

		LogDispatcher.log(MessageManager
				.getMessage(messages[29]));
		// info
		SignerInfo signerInfo = (SignerInfo) tst.getSignerInfos().elementAt(0);
		// Only the first signer info is read. Its digest algorithm drives the attribute hash and
		// the first signature attempt.
		SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm
				.fromOid(signerInfo.getDigestAlgorithmIdentifer().getOID());
		SupportedSignatureAlgorithm signAlgorithm = SupportedSignatureAlgorithm
				.fromAlgorithm(signerInfo.getDigestEncryptionAlgorithmIdentifier());

		OCTET_STRING v = (OCTET_STRING) tst.getContentInfo().getInterpretedContent();
		byte[] timeStampInfoByts = v.toByteArray();

		TbsCertList timeStampInfo = null;
		try {
			// Any decode failure of the token content becomes code 1030.
			timeStampInfo = (TbsCertList) org.mozilla.jss.asn1.ASN1Util.decode(
					TbsCertList.getDecoder(), timeStampInfoByts);
		} catch (Exception ex) {
			throw new CodedException(MessageManager
					.getMessage(messages[23]),
					1030);
		}
		
		// The stamped hash and its algorithm are read from the value and the name of the
		// TbsCertList's getSignatureAlgorithm.
		byte[] messageHashStamp = timeStampInfo.getSignatureAlgorithm().getValue().toByteArray();
		
		SupportedDigestAlgorithm timeStampDigestAlgorithm = SupportedDigestAlgorithm
			.fromOid(timeStampInfo.getSignatureAlgorithm().getName().getOID());
		if (!localCheck)
			messageHash = context.getCryptoProvider().hashMessage(messageHash,
					timeStampDigestAlgorithm);
		// A data hash that does not match gives code 1028.
		if (!ByteUtils.areEqual(messageHashStamp, messageHash)) {			
			throw new CodedException(
					MessageManager
							.getMessage(messages[36]),
					1028);
		}

		// сигнед аттритубтес
		SET attr = signerInfo.getAuthenticatedAttributes();
		boolean digestMatched = false;
		// атрибуты
		if (attr != null) {
			int size = attr.size();
			// Looks for an attribute of type messages[26] and checks only the first match. Its
			// first value is re-encoded and decoded as an OCTET STRING to get the stored hash.
			OBJECT_IDENTIFIER oid = new OBJECT_IDENTIFIER(messages[26]);
			for (int i = 0; i < size; i++) {
				Attribute at = (Attribute) attr.elementAt(i);
	
				if (at.getType().equals(oid)) {
					{
						ByteArrayOutputStream attrByteStream = new ByteArrayOutputStream();
						OCTET_STRING attrValue = null;
						try {
							at.getValues().elementAt(0).encode(attrByteStream);
							attrByteStream.close();
							attrValue = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(),
									attrByteStream.toByteArray());
						} catch (IOException e) {
							e.printStackTrace();
						}
	
						// Hashes the raw token content bytes, not the decoded object, with the
						// signer's digest algorithm; a mismatch throws 1028.
						byte[] atHash = context.getCryptoProvider().hashMessage(
								timeStampInfoByts, digestAlgorithm);
						if (!ByteUtils.areEqual(atHash, attrValue.toByteArray()))
							throw new CodedException(
									MessageManager
											.getMessage(messages[33]),
									1028);
	
						digestMatched = true;
						break;
					}
				}
			}
		}
		// A missing attribute set, or no attribute of that type, fails with the same code as a
		// wrong hash.
		if (!digestMatched)
			throw new CodedException(
					MessageManager
							.getMessage(messages[33]),
					1028);

		// подпись
		byte[] signature = signerInfo.getEncryptedDigest();
		// Picks the signer certificate from the token's own certificates by issuer and serial
		// number.
		org.mozilla.jss.pkix.cert.Certificate cert = SignatureUtil.findMatchingSigner(tst.getCertificates(), signerInfo.getIssuerAndSerialNumber());
		// The first attempt verifies over the default DER encoding of the attribute set, using the
		// signer's digest algorithm.
		boolean res = context.getCryptoProvider().verifySignature(org.mozilla.jss.asn1.ASN1Util
				.encode(attr), signature, signAlgorithm, cert, digestAlgorithm);
		if (!res) {
			if (attr != null) {
				ByteArrayOutputStream byts = new ByteArrayOutputStream();
				try {
					// The retry encodes the set with its own tag through BERencode and verifies
					// with the token's digest algorithm instead. An encoding error is ignored and
					// leaves whatever bytes were written; code 1029 is thrown only when both
					// attempts fail.
					attr.BERencode(attr.getTag(), byts);
				} catch (Exception ex) {
				}
	
				res = context.getCryptoProvider().verifySignature(
						byts.toByteArray(),
								signature, signAlgorithm, cert, timeStampDigestAlgorithm);
			}
			if(!res)
				throw new CodedException(MessageManager
						.getMessage(messages[30]),
						1029);
		}
		
		context.setVerificationDate(timeStampInfo.getIssuer().toDate());
		context.verifyCertificate(cert, false,
				4, localStore);
		LogDispatcher.log(MessageManager
				.getMessage(messages[19]));

		return timeStampInfo;
	}

	/**
	 * Verifies a token already held as a ContentInfo and returns its time. verifyToken hashes
	 * messageHash again, so the raw data goes here. Content that is not SignedData gives code
	 * 1024.
	 */
	public Date verifyTimeStamp(org.mozilla.jss.pkcs7.ContentInfo tstBer, byte[] messageHash,
			RevocationChecker context, LocalStore localStore) throws ProviderException, CodedException, pl.com.galmelix.timestamp.CodedException, InvalidBERException {
		
		SignedData tst = null;
		try {
			LogDispatcher.log(MessageManager
					.getMessage(messages[32]));
			tst = (SignedData) tstBer.getInterpretedContent();
	
			LogDispatcher.log(MessageManager
					.getMessage(messages[34]));
		} catch (Exception ex) {
			throw new CodedException(
					MessageManager
							.getMessage(messages[16])
							+ " " + ex.getMessage(), 1024);
		}

		return verifyToken(tst, context, messageHash, localStore, false).getIssuer().toDate();
	}	
	
	
	/**
	 * Reads the stamped time without any verification. Any parsing failure becomes code 1030.
	 */
	public static Date getTokenTime(org.mozilla.jss.pkcs7.ContentInfo tstBer) throws CodedException {
		
		try {
			SignedData tst = (SignedData) tstBer.getInterpretedContent();
			OCTET_STRING v = (OCTET_STRING) tst.getContentInfo().getInterpretedContent();
			byte[] token = v.toByteArray();
			TbsCertList info = (TbsCertList) org.mozilla.jss.asn1.ASN1Util
			.decode(TbsCertList.getDecoder(), token);
			return info.getIssuer().toDate();
		} catch (Exception ex) {
			throw new CodedException(MessageManager
					.getMessage(messages[40]),
					1030);
		}
	}
	
	/**
	 * Same as verifyTimeStamp, except that messageHash is compared as given, so it must already be
	 * the hash made with the token's digest algorithm.
	 */
	public Date verifyTimeStampWithData(org.mozilla.jss.pkcs7.ContentInfo tstBer,
			byte[] messageHash, RevocationChecker context,
			LocalStore localStore) throws ProviderException, CodedException, pl.com.galmelix.timestamp.CodedException, InvalidBERException {
		SignedData tst = null;
		try {
			LogDispatcher.log(MessageManager
					.getMessage(messages[28]));
			tst = (SignedData) tstBer.getInterpretedContent();

			LogDispatcher.log(MessageManager
					.getMessage(messages[28]));
		} catch (Exception ex) {
			throw new CodedException(
					MessageManager
							.getMessage(messages[38])
							+ " " + ex.getMessage(), 1024);
		}

		return verifyToken(tst, context, messageHash, localStore, true).getIssuer()
				.toDate();
	}

	public Date verifyTimeStampBytes(byte[] tstByte, byte[] messageHash,
			RevocationChecker context, LocalStore localStore) throws ProviderException, CodedException, pl.com.galmelix.timestamp.CodedException, InvalidBERException {
		org.mozilla.jss.pkcs7.ContentInfo tst = null;
		try {
			LogDispatcher.log(MessageManager
					.getMessage(messages[13]));
			{
				// Accepts either a full response or a bare token. Only an InvalidBERException from
				// the Container decoder triggers the ContentInfo fallback; any other error,
				// including one from the fallback, becomes code 1024.
				try {
					Container rep = (Container) org.mozilla.jss.asn1.ASN1Util.decode(Container.getDecoder(), tstByte);
							
					tst = rep.getBody();
				} catch (InvalidBERException e)
				{					
					tst = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), tstByte);
				}
			}

			LogDispatcher.log(MessageManager
					.getMessage(messages[6]));
		} catch (Exception ex) {
			throw new CodedException(
					MessageManager
							.getMessage(messages[38])
							+ " " + ex.getMessage(), 1024);
		}

		// Delegates to verifyTimeStamp, where messageHash is hashed again.
		return verifyTimeStamp(tst, messageHash, context, localStore);
	}

	public Date verifyTimeStampBytesWithData(byte[] tstByte,
			byte[] messageHash, RevocationChecker context,
			LocalStore localStore) throws ProviderException, CodedException, pl.com.galmelix.timestamp.CodedException, InvalidBERException {
		org.mozilla.jss.pkcs7.ContentInfo tst = null;
		try {
			LogDispatcher.log(MessageManager
					.getMessage(messages[4]));
			{
				try {
					Container rep = (Container) org.mozilla.jss.asn1.ASN1Util.decode(Container.getDecoder(), tstByte);
							
					tst = rep.getBody();
				} catch (InvalidBERException e)
				{					
					tst = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), tstByte);
				}
			}

			LogDispatcher.log(MessageManager
					.getMessage(messages[39]));
		} catch (Exception ex) {
			throw new CodedException(
					MessageManager
							.getMessage(messages[38])
							+ " " + ex.getMessage(), 1024);
		}

		// Delegates to verifyTimeStampWithData, where messageHash is compared without hashing.
		return verifyTimeStampWithData(tst, messageHash, context, localStore);
	}

	/**
	 * Returns the digest algorithm named in the token's hash field, which is the algorithm
	 * verifyToken uses to hash caller data. Like verifyTimeStampBytes, it accepts a full response
	 * or a bare token.
	 */
	public static SupportedDigestAlgorithm getDigestAlgorithm(byte[] tstByte) throws CodedException {
		try {
			LogDispatcher.log(MessageManager
					.getMessage(messages[4]));
			org.mozilla.jss.pkcs7.ContentInfo tst;
			{
				try {
					Container rep = (Container) org.mozilla.jss.asn1.ASN1Util.decode(Container.getDecoder(), tstByte);
							
					tst = rep.getBody();
				} catch (InvalidBERException e)
				{					
					tst = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), tstByte);
				}
			}

			SignedData abr = ((SignedData) tst.getInterpretedContent());
			OCTET_STRING v = ((OCTET_STRING) abr.getContentInfo().getInterpretedContent());

			TbsCertList info;
			try {
				byte[] token = v.toByteArray();
				info = (TbsCertList) org.mozilla.jss.asn1.ASN1Util
						.decode(TbsCertList.getDecoder(), token);
			} catch (Exception ex) {
				throw new CodedException(MessageManager
						.getMessage(messages[40]),
						1030);
			}
			
			LogDispatcher.log(MessageManager
					.getMessage(messages[39]));

			return SupportedDigestAlgorithm.fromOid(info.getSignatureAlgorithm().getName()
					.getOID());
		} catch (Exception ex) {
			throw new CodedException(MessageManager
					.getMessage(messages[38])
					+ " " + ex.getMessage(), 1024);
		}
	}

	public static TimeStampInfoWrapper toWrapper(Container rep) throws CodedException {
		org.mozilla.jss.pkcs7.ContentInfo tst;
		try {
			tst = rep.getBody();
			return toWrapper((SignedData) tst.getInterpretedContent());
		} catch (Exception ex) {
			throw new CodedException(MessageManager
					.getMessage(messages[38])
					+ " " + ex.getMessage(), 1024);
		}
	}
	
	/**
	 * Builds a summary from the first signer's certificate and the token time. Any exception,
	 * including a failed cast, propagates to the caller.
	 */
	public static TimeStampInfoWrapper toWrapper(SignedData tst)
			throws Exception {

		SignerInfo signerInfo = (SignerInfo) tst.getSignerInfos().elementAt(0);
		org.mozilla.jss.pkix.cert.Certificate cert = SignatureUtil.findMatchingSigner(tst.getCertificates(), signerInfo.getIssuerAndSerialNumber());
		OCTET_STRING v = (OCTET_STRING) tst.getContentInfo().getInterpretedContent();
		byte[] token = v.toByteArray();
		TbsCertList sinerID = (TbsCertList) org.mozilla.jss.asn1.ASN1Util.decode(
				TbsCertList.getDecoder(), token);

		TimeStampInfoWrapper cif=new TimeStampInfoWrapper();
		cif.setCertificate(cert);
		cif.setTime(sinerID.getIssuer().toDate());
		cif.setIssuer(cert.getInfo().getIssuer().getRFC1485());
		cif.setSubject(cert.getInfo().getSubject().getRFC1485());
		cif.setSerialNumber(cert.getInfo().getSerialNumber().toString());
		return cif;
	}
	
	/**
	 * Tries the opposite order to verifyTimeStampBytes: a bare ContentInfo first, then a full
	 * response after any exception. If both fail, the error has code 1024.
	 */
	public static TimeStampInfoWrapper parseWrapper(byte[] tstByte) throws CodedException {
		try {
			try {
				org.mozilla.jss.pkcs7.ContentInfo ex = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), tstByte);
				return toWrapper((SignedData) ex.getInterpretedContent());
			} catch (Exception ex) {
				return toWrapper((Container) org.mozilla.jss.asn1.ASN1Util.decode(Container.getDecoder(), tstByte));
			}
		} catch (Exception ex) {
			throw new CodedException(MessageManager
					.getMessage(messages[38])
					+ " " + ex.getMessage(), 1024);
		}
	}	
	
	/**
	 * Reads the response from a file or from memory, decodes it as a Container, and returns it
	 * only when messageHash equals the token's stored hash byte for byte. Nothing is hashed or
	 * signature-checked here, and wrap passes each exception through unchanged.
	 */
	public static Container parseResponse(byte[] messageHash, ContentSource dataSource)
			throws Exception {
		byte[] repByte = null;
		try {
			repByte = (dataSource.isFile() ? DataReader.readData(dataSource.getFile()) : dataSource.getData());
		} catch (Exception ex) {
			throw wrap(ex);
		}

		Container rep = (Container) org.mozilla.jss.asn1.ASN1Util
				.decode(Container.getDecoder(), repByte);

		byte[] messageHashStamp = rep.decodeBody().getSignatureAlgorithm().getValue().toByteArray();
		try {
			if (!ByteUtils.areEqual(messageHash, messageHashStamp))
				throw new Exception(
						MessageManager
								.getMessage(messages[12]));
			else
				return rep;
		} catch (Exception ex) {
			throw wrap(ex);
		}
	}

	/**
	 * Performs the same hash check as parseResponse but returns the original bytes; read and
	 * decode errors propagate directly.
	 */
	public static byte[] parseResponseBytes(byte[] messageHash,
			ContentSource dataSource) throws Exception {
		byte[] response = (dataSource.isFile() ? DataReader.readData(dataSource.getFile()) : dataSource.getData());

		Container rep = (Container) org.mozilla.jss.asn1.ASN1Util
				.decode(Container.getDecoder(), response);

		byte[] messageHashStamp = rep.decodeBody().getSignatureAlgorithm().getValue().toByteArray();
		try {
			if (ByteUtils.areEqual(messageHash, messageHashStamp))
				return response;
			else
				throw new Exception(
						MessageManager
								.getMessage(messages[7]));
		} catch (Exception ex) {
			throw wrap(ex);
		}
	}

	/**
	 * Standalone run that parses a stored response from the path in messages[18], checks its
	 * status and fills a TimeStampingResultWrapper without a certificate path; errors are printed.
	 * The null argument also sets the shared password container to null.
	 */
	public static void main(String[] args) {
		TimeStampClient sh = new TimeStampClient(
				null);
		try {
			byte[] message = DataReader.readData(new File(messages[18]));

			Container rep = (Container) org.mozilla.jss.asn1.ASN1Util
					.decode(
							Container.getDecoder(), message);
			
			Container repR = (Container) org.mozilla.jss.asn1.ASN1Util
					.decode(
							Container.getDecoder(), message);

			SignedData ext = (SignedData) repR.getBody().getInterpretedContent();

			OCTET_STRING v = (OCTET_STRING) ext.getContentInfo().getInterpretedContent();
			byte[] token = v.toByteArray();
			TbsCertList info = (TbsCertList) org.mozilla.jss.asn1.ASN1Util
					.decode(TbsCertList.getDecoder(), token);

			{ String statusText = sh.describeStatus(repR.getHeader());
				if (statusText.length() > 0)
					throw new CodedException(
							MessageManager
									.getMessage(messages[15])
									+ " " + sh.describeStatus(repR.getHeader()), 1026);
			}

			TimeStampingResultWrapper result = new TimeStampingResultWrapper();

			result.setTime(info.getIssuer().toDate());
			result.setResult(0);

			SignerInfo signerInfo = (SignerInfo) ext.getSignerInfos()
					.elementAt(0);

			result.setCertPath(null);

			result.setAttributes(CertificateUtils.getAttributes(
					signerInfo.getAuthenticatedAttributes()));

			result.setSigningCertificate(CertificateUtils.findSignerCertificate(signerInfo));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns its argument unchanged; the parse methods throw what it returns.
	 */
	private static Exception wrap(Exception ex) { return ex; }
}
