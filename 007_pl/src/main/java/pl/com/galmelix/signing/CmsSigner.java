/*
 * Builds CMS/CAdES signatures over a data source. The message digest of the content, either
 * streamed or computed from embedded content, goes into a set of signed attributes, and the DER
 * encoding of that set is hashed and signed by the key's private provider to form a SignerInfo
 * inside a SignedData. verifySignature then extends it, depending on the signature type, with a
 * signature timestamp, certificate and CRL attributes or revocation data. Finally the result is
 * written to a stream, a file or an ASiC container. Every step reads the inherited properties
 * field, so it must be set first through one of the overloads that take SigningProperties, and
 * many branches switch on whether CadesUtil.alignmentMode() is non-null.
 */
package pl.com.galmelix.signing;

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
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.codec.AttributeValue;
import pl.com.galmelix.codec.CertificateHolder;
import pl.com.galmelix.codec.CommitmentTypeAttribute;
import pl.com.galmelix.codec.ContentInfoWrapper;
import pl.com.galmelix.codec.SignedDataAttribute;
import pl.com.galmelix.codec.SignedDataAttributeSet;
import pl.com.galmelix.codec.SignerInfoWrapper;
import pl.com.galmelix.codec.seq.CrlSequence;
import pl.com.galmelix.codec.seq.CrlValue;
import pl.com.galmelix.asn1.seq.SingleSeqB;
import pl.com.galmelix.asn1.seq.TripleOptSeq;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CryptoSetup;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.SignatureFileWriter;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter2;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.ErrorCodeException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.keys.CodedException;
import pl.com.galmelix.keys.TimeStampClient;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.localstore.CrlEntry;
import pl.com.galmelix.localstore.LocalStoreEntry;
import pl.com.galmelix.localstore.LocalStoreEntryType;
import pl.com.galmelix.localstore.OcspEntry;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.ResponseBuffer;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.util.ByteArrayUtil;

/**
 * Signer for CMS/CAdES signatures
 **/
public class CmsSigner extends SigningAdapter2{
	
	/**
	 * Handed unchanged to TimeStampClient.requestTimeStamp in addTimeStamp, and stays null until
	 * setCertificateInfoWrapperFactory is called.
	 */
	protected CertificateInfoWrapperFactory certificateInfoFactory;

	/**
	 * Table filled once by the static block below and indexed throughout, both for
	 * OBJECT_IDENTIFIER values and for MessageManager message keys.
	 */
	private static final String[] STRINGS;

	static {
		// Capacity 40 covers the highest index read anywhere in the class, STRINGS[39].
		final String[] strings = new String[40];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// Length of the first chunk only; after each chunk, the character that follows it gives
		// the next chunk's length.
		char chunkLength = '\u0014';
		int position = -1;
		int key = 21;
		boolean lastBlock = false;
		// decodes the length-prefixed chunks of two packed blocks
		while (true) {
			// position rests on the length character, so the increment steps past it; the start
			// value of -1 makes the first chunk begin at offset 0.
			position++;
			final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				final int mask;
				// The mask cycles with period 7 over the chunk, so index 8 reuses the mask of
				// index 1 and index 14 the mask of index 0.
				switch (index % 7) {
				case 0:
					mask = 126;
					break;
				case 1:
					mask = 76;
					break;
				case 2:
					mask = 64;
					break;
				case 3:
					mask = 68;
					break;
				case 4:
					mask = 18;
					break;
				case 5:
					mask = 88;
					break;
				default:
					mask = 35;
					break;
				}
				// Each character is XORed with key XOR mask; applying the same XOR twice restores
				// the input, and key is 21 for the first block and 10 for the second.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interning lets later equality checks on these strings share one instance.
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			// While characters remain in the current block, the one at position is the length of
			// the next chunk.
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			// After the second block, lastBlock is true and the loop ends; after the first, the
			// state is reset for the second block with a new key and start length.
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u001d';
			position = -1;
			key = 10;
			lastBlock = true;
		}
		STRINGS = strings;
	}
	
	@Override
	public void setCertificateInfoWrapperFactory(
			CertificateInfoWrapperFactory certificateInfoFactory) {
		// No null check is made here.
		this.certificateInfoFactory = certificateInfoFactory;
		
	}

	/**
	 * creates the signed data structure holding the given signer infos
	 * 
	 * @param authenticatedAttributes signer infos
	 * @param contentType dataType
	 * @return signed data structure
	 */
	protected SignedData createSignerInfo(final SET authenticatedAttributes,
			final org.mozilla.jss.pkcs7.ContentInfo contentType) {
		// The signing certificate is stored as an AttributeValue of type 0;
		// addRevocationAttributes later only compares entries of that type when merging
		// certificates.
		final org.mozilla.jss.pkix.cert.Certificate certificateData = properties.getKeyCertInfo()
				.getCertDecoded();
		final SET certificate = new SET();
		certificate.elementAt(new AttributeValue(0, certificateData));
		final org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
				properties.getDigestAlgorithm()
						.getAlgorithmOID(), new NULL());
		// A single digest algorithm, the same one the signer uses, so it agrees with the
		// SignerInfo built in createSignedData.
		final SET digestAlgorithms = new SET();
		digestAlgorithms.addElement(digestAlgorithm);
		// The CRL slot is passed as null; addRevocationAttributes may fill it later.
		return new SignedData(digestAlgorithms, contentType, certificate, null,
				authenticatedAttributes);
	}

	/**
	 * creates signer info structure
	 * 
	 * @param content signing data
	 * @param counterSignatureResourcePath path to digest attribute field of parent signature (for counter signatures)
	 * @return signer info
	 * @throws Exception
	 */
	protected SignerInfo createSignedData(final byte[] content, final String counterSignatureResourcePath)
			throws Exception {
		final org.mozilla.jss.pkix.cert.Certificate certificateData = properties.getKeyCertInfo()
				.getCertDecoded();
		// The signer is identified by the issuer and serial number of the key's decoded
		// certificate.
		final org.mozilla.jss.pkcs7.IssuerAndSerialNumber sid = new org.mozilla.jss.pkcs7.IssuerAndSerialNumber(
				certificateData.getInfo().getIssuer(),
				certificateData.getInfo().getSerialNumber());
		final org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
				properties.getDigestAlgorithm().getAlgorithmOID(), new NULL());

		// content is already a digest when called from signTransport, so it becomes the
		// message-digest attribute value rather than raw data.
		final SET authenticatedAttributes = createSignedAttributes(content, certificateData , counterSignatureResourcePath);

		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The DER encoding of the signed attributes is what gets hashed and signed, so any
		// attribute added to this set after this point would not be covered by the signature.
		authenticatedAttributes.encode(bos);
		final byte[] digest = properties.getPublicProvider().hashMessage(bos.toByteArray(), 
				properties.getDigestAlgorithm());

		// Progress stage 1 spans the hashing and private-key signing; finishProgress(1) closes it
		// once the SignerInfo is assembled.
		updateProgress(1);

		LogDispatcher.log(MessageManager.getMessage(STRINGS[14]));

		final byte[] signatureOctetString = properties.getKeyCertInfo().getPrivateProvider().signData(digest,
				properties.getDigestAlgorithm(), properties.getKeyCertInfo(), digestClientAdapter);

		final org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestEncryptionAlgorithm = createDigestAlgorithmId(properties);
		
		// Starts empty but non-null, because addTimeStamp and addCertificatesAndCrls append to
		// getUnauthenticatedAttributes() later.
		final SET unauthenticatedAttributes = new SET();
		final SignerInfo signerInfo = new SignerInfo();
		signerInfo.a(new INTEGER(1L));
		signerInfo.a(sid);
		signerInfo.a(digestAlgorithm);
		signerInfo.b(digestEncryptionAlgorithm);
		signerInfo.a(authenticatedAttributes);
		signerInfo.b(unauthenticatedAttributes);
		signerInfo.a(new OCTET_STRING(signatureOctetString));
		LogDispatcher.log(MessageManager.getMessage(STRINGS[18]));
		finishProgress(1);

		return signerInfo;
	}

	/**
	 * Creates authenticated attributes of <code>SignerInfo</code>
	 * 
	 * @param content signing data
	 * @param certificate certificate decoded
	 * @param counterSignatureResourcePath path to digest attribute field of parent signature (for counter signatures)
	 * @return signed attributes
	 */
	public SET createSignedAttributes(final byte[] content, org.mozilla.jss.pkix.cert.Certificate certificate, String counterSignatureResourcePath)
			throws Exception {
		LogDispatcher.log(MessageManager
				.getMessage(STRINGS[28]));
		// Collects the attributes in order: content type, message digest, certificate reference,
		// then in alignment mode the signing time, parent path, content timestamp and commitment
		// type.
		final SET x = new SET();

		final boolean byteAligmentMode = CadesUtil.alignmentMode() != null;
				
		// Counter signatures get no content-type attribute; all other signatures get one holding
		// the OID from the table.
		if (!properties.isCounterSignature()) {
			final SET values = new SET();
			values.addElement(new OBJECT_IDENTIFIER(STRINGS[32]));
			x.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
					STRINGS[11]), values));
		}

		final SET valMessageDigest = new SET();
		// The bytes are taken as given; signTransport passes the precomputed digest here.
		valMessageDigest.addElement(new OCTET_STRING(content));
		x.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(STRINGS[2]),
				valMessageDigest));

		final SET valContentType = new SET();

		// for Digest SHA1 is used SignedDataAttribute
		// otherwise we use SignedDataAttributeSet
		final SEQUENCE signedAttributes = new SEQUENCE();
		// SHA1 uses the certificateEntry form; every other digest goes to the else branch and uses
		// certificateEntryV2.
		if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
			signedAttributes.elementAt(CadesUtil.certificateEntry(certificate));
			valContentType.elementAt(new SignedDataAttribute(signedAttributes));
			x.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
					STRINGS[34]), valContentType));
			if (byteAligmentMode)
			{
				/*nothing to do*/
			}
			else
			{
				signedAttributes.elementAt(CadesUtil.certificateEntryV2(certificate));
				valContentType.elementAt(new SignedDataAttributeSet(signedAttributes));
				x.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
					STRINGS[35]),
					valContentType));
			}
		}
		else
		{
			signedAttributes.elementAt(CadesUtil.certificateEntryV2(certificate));
			valContentType.elementAt(new SignedDataAttributeSet(signedAttributes));
			x.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
					STRINGS[35]),
					valContentType));
		}

		// One Date serves both the signing result and the signing-time attribute, so the two
		// always carry the same instant.
		Date now = new GregorianCalendar().getTime();

		if (byteAligmentMode && signingResult!=null)
			signingResult.setTime(now);

		/* signing time is not added for PAdES signatures */
		if (byteAligmentMode && !properties.getSignatureType()
				.isPADES()) {
			final SET vals = new SET();
			vals.addElement(new org.mozilla.jss.asn1.UTCTime(now));
			x.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
					STRINGS[8]), vals));
			// The parent path attribute is only reachable in alignment mode for non-PAdES
			// signatures.
			if (counterSignatureResourcePath != null){
				/* adding parent path as counter signature attribute */
				final SET counterSigPath = new SET();
				// getBytes() without a charset uses the platform default encoding.
				counterSigPath.addElement(new OCTET_STRING(counterSignatureResourcePath.getBytes()));
				x.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(STRINGS[12]),
						counterSigPath));
			}
		}

		/* add timestamp of digest content as an attribute */
		if (byteAligmentMode && properties.getContentTimeStamp() != null) {
			// Progress stage 8 covers the content timestamp request and is only opened when a
			// content timestamp is configured.
			updateProgress(8);
			final SET valTimeStamp = new SET();
			// The timestamp is requested over content, which here is the digest passed down from
			// signTransport.
			valTimeStamp.elementAt(TimeStampClient.contentTimeStamp(
					content, properties.getContentTimeStamp()));
			x.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(STRINGS[6]),
					valTimeStamp));
			finishProgress(8);
		}

		if (byteAligmentMode)
		{
			/* add Commitment Indication to signature */
			if (properties.getCommitmentType() != null) {
				final OBJECT_IDENTIFIER commitmentTypeIndication = properties.getCommitmentType()
						.getOID();
				// Both the commitment type and its OID must be non-null before the attribute is
				// added.
				if (commitmentTypeIndication != null) {
					final SET commitmentValues = new SET();
					commitmentValues
							.elementAt(new CommitmentTypeAttribute(
									commitmentTypeIndication));
					x.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
							STRINGS[7]),
							commitmentValues));
				}
			}
		}
		else
		{
			properties.getCommitmentType().getOID();
			return x;
		}

		LogDispatcher.log(MessageManager
				.getMessage(STRINGS[17]));
		return x;
	}

	/**
	 * add timeStamp of signature encrypted data to signature
	 * 
	 * @param signedData signer info
	 * @param context RevocationChecker
	 * @throws ErrorCodeException
	 */
	protected void addTimeStamp(final SignerInfo signedData, final RevocationChecker context)
			throws PasswordException, CodedException, 
			VerificationException, ErrorCodeException {
		// The wrapper is given to signingResult before the request, so it receives whatever
		// requestTimeStamp records into it.
		final TimeStampingResultWrapper timeStampingWrapper = new TimeStampingResultWrapper();
		final boolean byteAligmentMode = CadesUtil.alignmentMode() != null;
		
		if(byteAligmentMode && signingResult!=null)
			signingResult.setTimeStampingWrapper(timeStampingWrapper);
		// Stage 0 is only finished after the token has been verified; an exception leaves it open.
		updateProgress(0);
		
		try {
			TimeStampClient timeStampClient = new TimeStampClient(properties.getTimeStampingProperties(),digestClientAdapter);
			// The value sent for timestamping is the signature value hashed with the timestamping
			// properties' digest algorithm, which can differ from the signing digest.
			org.mozilla.jss.pkcs7.ContentInfo timeStampToken =  timeStampClient.requestTimeStamp(
					properties.getPublicProvider().hashMessage(
							signedData.getEncryptedDigest(),
							properties.getTimeStampingProperties().getDigestAlgorithm()),
					properties.getTimeStampingProperties().getDigestAlgorithm(),
					timeStampingWrapper,
					properties.getLocalStore(), 
					certificateInfoFactory
					);
			try {
				// The token is checked against the raw signature bytes before being attached, so
				// an unverifiable token is never stored.
				timeStampClient.verifyTimeStamp(timeStampToken, 
						signedData.getEncryptedDigest(),
						context, properties.getLocalStore());
				
			} catch (InvalidBERException e) {
				// Malformed BER in the token becomes CodedException with code 1029.
				throw new CodedException(STRINGS[27], 1029);
			} 
			finishProgress(0);
			SET timeStampValue = new SET();
			timeStampValue.addElement(timeStampToken);
			// Appended to the unsigned attributes, so the signed-attribute digest computed earlier
			// stays unchanged.
			signedData.getUnauthenticatedAttributes().addElement(
					new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
							STRINGS[10]),
							timeStampValue));
		} 
		catch (ProviderException e) {
			// Provider failures are rethrown with code 2999, keeping the provider's message.
			throw new CodedException(e.getMessage(), 2999);
		}
	}

	/**
	 * store certificates and CRL published in local store
	 * 
	 * @param signedData signer info
	 * @param context RevocationChecker
	 */
	private void addCertificatesAndCrls(final SignerInfo signedData,
			final RevocationChecker context) {
		boolean byteAligmentMode = CadesUtil.alignmentMode() != null;
		// add certificates value
		final ArrayList certificates = context.getValidCertificates();
		final SEQUENCE certificatesArray = new SEQUENCE();
		for (int j=0; j<certificates.size(); j++)
		{
			certificatesArray.elementAt(CadesUtil
				.certificateEntry((org.mozilla.jss.pkix.cert.Certificate) certificates.get(j)));
			if (!byteAligmentMode)
				break;
		}
		// The certificate sequence is wrapped in a SingleSeqB before going into the attribute
		// value set.
		final SingleSeqB singleSeqSignedData = new SingleSeqB(
				certificatesArray);
		
		SET certificatesValue = new SET();
		certificatesValue.addElement(singleSeqSignedData);
		signedData.getUnauthenticatedAttributes().addElement(
				new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
						STRINGS[23]),
						certificatesValue));
		
		// Each CRL entry becomes its own TripleOptSeq, with the CRL sequence in the first slot and
		// null in the other two; entries that are not CRLs are skipped.
		final SEQUENCE crlArray = new SEQUENCE();
		ArrayList localStoreEntries= context.getRevocationEntries();
		for(int j=0 ;j<localStoreEntries.size() ; j++)
		{
			LocalStoreEntry localStoreEntry  = (LocalStoreEntry)localStoreEntries.get(j);
			if (!byteAligmentMode)
				break;
			if (localStoreEntry.getType() != LocalStoreEntryType.CRL)
				continue;
			final CrlValue crl = CadesUtil
				.crlValue(
						((CrlEntry) localStoreEntry).getCrl());
			
			final SEQUENCE singleCrlArray = new SEQUENCE();
			singleCrlArray.elementAt(crl);
			
			CrlSequence CRLs = new CrlSequence(singleCrlArray);
			TripleOptSeq CAdESCRLs = new TripleOptSeq(CRLs, null, null);
			crlArray.addElement(CAdESCRLs);
		}
		
		// The CRL attribute is added even when no CRL entry was found, holding an empty sequence.
		SET crlValue = new SET();
		crlValue.addElement(crlArray);
		signedData.getUnauthenticatedAttributes().addElement(
			new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
					STRINGS[30]),
					crlValue));
	}

	/**
	 * put into signed data published revocation data (ex CRL)
	 * 
	 * @param externalData signed data
	 * @param signedData signer info
	 * @param context RevocationChecker
	 */
	private void addRevocationAttributes(final SignedData externalData,
			final SignerInfo signedData,
			final RevocationChecker context) {
		boolean byteAligmentMode = CadesUtil.alignmentMode() != null;
		// check if certificate in externalSignature data duplicate certificate
		final ArrayList certificates = context.getValidCertificates();
		try {
			SET value = externalData.getCertificates();
			if (byteAligmentMode && value == null)
				value = new SET();
			
			for(int j=0 ;j<certificates.size() ; j++)
			{
				org.mozilla.jss.pkix.cert.Certificate certificate = (org.mozilla.jss.pkix.cert.Certificate) certificates.get(j);
				if (!byteAligmentMode)
					return;
				boolean found = false;
				for (int i=0 ;i<value.size(); i++)
				{
					// Only type 0 entries, the form createSignerInfo uses for certificates, take
					// part in the duplicate check.
					AttributeValue avtf = (AttributeValue)value.elementAt(i);
					if (avtf.getType() != 0)
						continue;
					final org.mozilla.jss.pkix.cert.Certificate v = avtf.getCertificate();
					// Duplicates are detected by comparing the byte arrays returned by d() on both
					// certificates.
					if (ByteArrayUtil.equals(
							certificate.d(),
							v.d()))
						found = true;
				}
				// A certificate is appended only if no existing entry matched, so merging the same
				// list twice adds nothing the second time.
				if (!found)
				{
					value.elementAt(new AttributeValue(0, certificate));
				}				
			}
				
			value = externalData.getCrls();
			if (!byteAligmentMode)
			{
				externalData.b(value);
			}
			else if (value==null)
			{
				// In alignment mode a missing CRL set is created and attached to the SignedData
				// before entries are added to it.
				value = new SET();
				externalData.b(value);
			}	
			
			final ArrayList localStoreEntries = context.getRevocationEntries();
			
			for(int j=0 ;j<localStoreEntries.size() ; j++)
			{
				LocalStoreEntry localStoreEntry  = (LocalStoreEntry)localStoreEntries.get(j);
				SignerInfoWrapper revocationData=null;
				if (!byteAligmentMode)
					return;
				// CRL entries are wrapped directly; OCSP responses are re-encoded into an ANY
				// inside a ContentInfoWrapper whose type OID comes from the table.
				if (localStoreEntry.getType() == LocalStoreEntryType.CRL)
				{
					final CertificateHolder certHolder = ((CrlEntry)localStoreEntry).getCrl();
					revocationData = new SignerInfoWrapper(certHolder);
				}
				else if (localStoreEntry.getType() == LocalStoreEntryType.OCSP)
				{
					final OcspEntry ocspEntry = (OcspEntry)localStoreEntry;
					org.mozilla.jss.asn1.ANY resp = new org.mozilla.jss.asn1.ANY(ocspEntry.getResponse().getEncoded());
					ContentInfoWrapper contentInfo = new ContentInfoWrapper(new OBJECT_IDENTIFIER(STRINGS[29]),
							resp);
					revocationData = new SignerInfoWrapper(contentInfo);
				}
				
				value.elementAt(revocationData);
			}
		} catch (final Exception eee) {
			// Any failure here is printed and swallowed, so signing continues and the SignedData
			// keeps whatever was added before the exception.
			eee.printStackTrace();
		}
	}

	/**
	 * find signerInfo to which other signerInfo is signed by other (new) signer
	 * 
	 * @param externalSignature signed data
	 * @param counterSignatureResourcePath path to digest attribute of parent signer info represented as resource (example:
	 * signedData/signerInfo4)
	 * @return signerInfo to which is signed new attachedSignature
	 */
	protected SignerInfo findSignerInfo (final SignedData externalSignature, final String counterSignatureResourcePath)
	{
		// Top-level signers are searched in order, each depth-first through its counter
		// signatures; the first match wins and null means no match.
		final SET signers = externalSignature.getSignerInfos();

		final boolean byteAligmentMode = CadesUtil.alignmentMode() != null;		
		
		for (int i=0; i<signers.size(); i++)
		{
			SignerInfo signerInfo = findCounterSignature ((SignerInfo)signers.elementAt(i),counterSignatureResourcePath);
			if (!byteAligmentMode)
				break;
			if (signerInfo != null)
				return signerInfo;
		}
		
		return null;
	}

	/**
	 * find signerInfo to which other signerInfo is signed by other (new) signer in path of signers
	 * 
	 * @param node SignerInfo to which digest of counterSignature file is signed
	 * @param counterSignatureResourcePath path to digest attribute of parent signer info represented as resource (example:
	 * signedData/signerInfo0/signerInfo1/signerInfo5/signerInfo4/)
	 * @return signerInfo to which is signed new attachedSignature
	 */
	protected SignerInfo findCounterSignature (final SignerInfo node,final String counterSignatureResourcePath)
	{
		boolean byteAligmentMode = CadesUtil.alignmentMode() != null;
		
		// Get SignerInfo id according to SignerInfo location in signature
		String nodeId=CadesUtil.signerInfoId(node);
		if (nodeId.equals(counterSignatureResourcePath))
				return node;
		
		SET value = node.getUnauthenticatedAttributes();
		
		if (byteAligmentMode)
		{
			// A signer with no unsigned attributes cannot hold counter signatures, so the search
			// of this branch ends.
			if (value == null)
				return null;
			value = node.getUnauthenticatedAttributes();
		}
		
		for (int i=0; i<value.size(); i++)
		{
		
			org.mozilla.jss.asn1.ASN1Value signerAttribute2 = value.elementAt(i);
			
			final org.mozilla.jss.pkcs7.Attribute unauthenticatedAttribute = (org.mozilla.jss.pkcs7.Attribute)signerAttribute2;
			
			if (!byteAligmentMode)
				return null;

			// Only attributes whose type equals the table OID are treated as holding nested
			// SignerInfo values, which are searched recursively.
			if ((unauthenticatedAttribute.getType()).equals(new OBJECT_IDENTIFIER(
					STRINGS[0])))
			{
			
				final SET counterSignatures = unauthenticatedAttribute
						.getValues();
				
				for (int j=0; j<counterSignatures.size(); j++)
				{
					SignerInfo returnedSignerInfo =findCounterSignature((SignerInfo) 
							counterSignatures.elementAt(j),nodeId);
					// returns found signer info
					if (returnedSignerInfo != null)
						return returnedSignerInfo;
				}
			
			}
		}
		// result is not found in this leaf
		return null;
	}

	public void signFile(URI plainFile, URI ecFile) throws PasswordException, Exception {
		// The plain file's name is passed on as the parent signature path argument.
		final ContentSource plainDataSource = new ContentSource(plainFile);
		final ResponseBuffer signTarget = new ResponseBuffer(ecFile);
		signTransport(
				plainDataSource, 
				ByteUtils.getFileName(plainFile),
				signTarget);
	}

	public void signTransport(ContentSource plainDataSource, String parentSignaturePath,	ResponseBuffer signTarget)
			throws PasswordException, Exception {
		// Clears any cancel flag left by an earlier run, so the checkCancelled calls below only
		// react to cancellation of this one.
		CryptoSetup.setCancelled(false);
		final boolean byteAligmentMode = CadesUtil.alignmentMode() != null;
		
		LogDispatcher.log(MessageManager.getMessage(STRINGS[13]));

		byte[] content=null;
		byte[] digest=null;
		org.mozilla.jss.pkcs7.ContentInfo signslContentType;
		URI plainFile=null;
		
		// content info without the content, only its digest is signed
		if (byteAligmentMode ? (!properties.isDataAttach() || properties.isAsic()) : properties.isDataAttach())
		{
			signslContentType = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(STRINGS[25]), null);
			digest = DataReader.hashResource(plainDataSource, properties.getDigestAlgorithm(), null);
		}
		else
		{
			// File sources are hashed from a FileInputStream and the ContentInfo is built from the
			// File; other sources are read fully into memory first.
			if (byteAligmentMode && plainDataSource.isFile())
				plainFile=plainDataSource.getUri();
			else
				content=DataReader.readContent(plainDataSource);
			if (plainFile != null)
			{
				digest=properties.getPublicProvider().hashMessage(new FileInputStream (new File(plainFile)),properties.getDigestAlgorithm());
				signslContentType = new org.mozilla.jss.pkcs7.ContentInfo (new File(plainFile));
			}
			else
			{
				digest=properties.getPublicProvider().hashMessage(content,properties.getDigestAlgorithm());
				signslContentType = new org.mozilla.jss.pkcs7.ContentInfo(content);
			}		
		}

		LogDispatcher.log(MessageManager.getMessage(STRINGS[9]));
		
		// The digest, not the content, is passed on and becomes the message-digest attribute.
		final SignerInfo sd = createSignedData(digest, parentSignaturePath);
		
		final SET signerInfo = new SET();
		signerInfo.addElement(sd);
		
		// The SignedData holds exactly one signer, the one just created.
		final SignedData signature = createSignerInfo(signerInfo, signslContentType);
		
		sd.a(signature);
		
		// verify signature
		verifySignature(signature, sd);

		CryptoSetup.checkCancelled();
		
		// Wrapping in a ContentInfo yields the outer structure that is written out in every output
		// branch.
		final org.mozilla.jss.pkcs7.ContentInfo extensionSignature = new org.mozilla.jss.pkcs7.ContentInfo(signature); 
		
		CryptoSetup.checkCancelled();

		// saving signature
		updateProgress(2);
		
		// In alignment mode a target that is not a file receives the encoding directly; otherwise
		// a container is written only for ASiC signatures, and a plain encoding is written in all
		// other cases.
		boolean fileTarget = signTarget.isFile();
		if (byteAligmentMode && !fileTarget) 
		{
			extensionSignature.encode(signTarget.getOutputStream());
		}
		else 
		{
			if (byteAligmentMode)
			{
				LogDispatcher.log(MessageManager.getMessage(STRINGS[22]));
				CryptoSetup.checkCancelled();
				fileTarget = properties.isAsic();
			}
			if (fileTarget){
				// ASiC-S signature container
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				extensionSignature.encode(bos);
				// The container is built from the encoded signature bytes, the plain data URI and
				// the target URI.
				SignatureFileWriter.writeContainer(bos.toByteArray(), SignatureType.PKCS7, 
						plainDataSource.getUri(),
						signTarget.getUri());
				if (!byteAligmentMode)
				{
					OutputStream os = signTarget.getOutputStream();
					extensionSignature.encode(os);
					os.close();
				}
			}
			else{
				OutputStream os = signTarget.getOutputStream();
				extensionSignature.encode(os);
				os.close();				
			}

			// In alignment mode the target is copied to its content URI only when the buffer
			// reports that a copy is needed.
			if (!byteAligmentMode || signTarget.isCopyRequired())
				DataWriter.writeData(signTarget.getUri(),signTarget.getContentUri());

			CryptoSetup.checkCancelled();
			final String bytes = MessageFormat.format(MessageManager.getMessage(STRINGS[20]),
					ByteUtils.toDisplayString(signTarget.getUri()));
			LogDispatcher.log(bytes);

			if (!byteAligmentMode)
				extensionSignature.encode(signTarget.getOutputStream());
		}
		
		CryptoSetup.checkCancelled();
		finishProgress(2);
		// The signed attributes are converted and stored on signingResult only when a result
		// object is present.
		if (signingResult != null)
			signingResult.setAttributes(ASN1Utils.toAttributes(sd.getAuthenticatedAttributes(), sd));
		
	}

	/**
	 * sign file with given properties
	 * 
	 * @param plainFile file with content
	 * @param ecFile file for signature
	 * @param properties signing properties
	 * @throws PasswordException when provider password is invalid
	 * @throws Exception general signing error
	 */
	public void signFile(URI plainFile, URI ecFile, SigningProperties properties) throws PasswordException, Exception {
		// Must be assigned before signing, because every later step reads this field.
		this.properties = properties;
		LogDispatcher.log(MessageManager.getMessage(STRINGS[16]));
		signFile(plainFile, ecFile);
		LogDispatcher.log(MessageManager.getMessage(STRINGS[1]));
	}

	/**
	 * sign file on given transport with given properties
	 * 
	 * @param plainDataSource data source for content
	 * @param dataTarget data target for signature
	 * @param properties signing properties
	 * @throws PasswordException when provider password is invalid
	 * @throws Exception general signing error
	 */
	public void signTransport(ContentSource plainDataSource, ResponseBuffer dataTarget, SigningProperties properties)
			throws PasswordException, Exception {
		this.properties = properties;
		final boolean byteAligmentMode = CadesUtil.alignmentMode() != null;
		LogDispatcher.log(MessageManager.getMessage(STRINGS[31]));
		// A null signer-info id falls back to the table default STRINGS[37] before signing.
		String parentSignerInfoId = plainDataSource.getSignerInfoId();
		if (byteAligmentMode)
		{
			signTransport(plainDataSource, parentSignerInfoId!=null?parentSignerInfoId:STRINGS[37],
					dataTarget);
			LogDispatcher.log(MessageManager.getMessage(STRINGS[38]));
		}
		else
		{
			// Outside alignment mode the id is only logged and no signature is made.
			LogDispatcher.log(parentSignerInfoId);
		}
	}

	/**
	 * creates the signature algorithm identifier based on the certificate key algorithm and the digest algorithm
	 * 
	 * @param sCertProperties signing properties
	 * @return algorithm identifier or null
	 */
	org.mozilla.jss.pkix.primitive.AlgorithmIdentifier createDigestAlgorithmId(final SigningProperties sCertProperties) {
		 // Chooses a signature algorithm OID from the key algorithm and the digest. In alignment
		 // mode, a key whose algorithm OID equals STRINGS[33] maps SHA1, SHA256, SHA384 and SHA512
		 // to STRINGS[3], [4], [15] and [26]; any other key maps them to [24], [39], [19] and
		 // [36]. For example, SHA256 with a non-matching key gives STRINGS[39]. Any other digest
		 // returns null.
		 org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestEncryptionAlgorithm = null;
		 if (CadesUtil.alignmentMode() != null)
		 {
			 // The comparison uses the dotted form of the certificate's public key algorithm OID
			 // and ignores case.
			 if (sCertProperties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier().getOID().toDottedString().equalsIgnoreCase(STRINGS[33]))
			 {
				 if (sCertProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1)
				 {
					 digestEncryptionAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(STRINGS[3]),
								 new NULL());
					 
				 }
				 else if (sCertProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256)
				 {
					 digestEncryptionAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(STRINGS[4]),
								 new NULL());
				 }
				 else if (sCertProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384)
				 {
					 digestEncryptionAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(STRINGS[15]),
								 new NULL());
				 }
				 else if (sCertProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512)
				 {					 
					 digestEncryptionAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(STRINGS[26]),
								 new NULL());
				 }
				 return digestEncryptionAlgorithm;
				 
			 }			 
			 if (sCertProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1)
			 {
			 		digestEncryptionAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(STRINGS[24]),
						 new NULL());
			 }
			 else if (sCertProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256)
			 {
			 		digestEncryptionAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(STRINGS[39]),
						 new NULL());
			 }
			 else if (sCertProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384)
			 {
			 		digestEncryptionAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(STRINGS[19]),
						 new NULL());
			 }
			 else if (sCertProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512)
			 {
			 		digestEncryptionAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(STRINGS[36]),
						 new NULL());
			 }
		 }
		 else if (sCertProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1)
		 {
		 		// Outside alignment mode only SHA1 gets an identifier, STRINGS[36]; every other
		 		// digest yields null.
		 		digestEncryptionAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(STRINGS[36]),
					 new NULL());
		 }
		 return digestEncryptionAlgorithm;
	}
	
	public void verifySignature(SignedData externalSignature, SignerInfo signerInfoWithSignedData) throws VerificationException, CodedException, PasswordException, 
	InvalidBERException, ErrorCodeException
	{
		// Besides any checks, this extends the signature level by level according to its type.
		// Types above PKCS7 get a signature timestamp. Types above PKCS7_T that are not PAdES also
		// have the certificate checked now. Exactly PKCS7_C adds certificate and CRL attributes,
		// and types above PKCS7_C add revocation data into the SignedData.
		LogDispatcher.log(MessageManager.getMessage(STRINGS[5]));
		final boolean byteAligmentMode = CadesUtil.alignmentMode() != null;
		SignatureType signatureType=properties.getSignatureType();
		// Outside alignment mode nothing is added and the closing log message is skipped.
		if (!byteAligmentMode)
				return;
		// verify only signatures extending plain PKCS7
		if (signatureType.isParentThan(SignatureType.PKCS7))
		{
			VerifyingProperties prop = new VerifyingProperties();
			prop.setLocalStore(properties.getLocalStore());
			// The checker is built with the current time as the verifying date and the configured
			// local store, so revocation data reflects the moment of signing.
			prop.setVerifyingDate(new GregorianCalendar().getTime());
			RevocationChecker context = new RevocationChecker(prop, 
					properties.getPublicProvider(), 
					prop.getVerifyingDate(),
					null);
			addTimeStamp(signerInfoWithSignedData, context);
			if (signatureType.isParentThan(SignatureType.PKCS7_T) && !signatureType.isPADES()){
				// certificate  valid on signing - check now
				context.verifyCertificate(properties.getKeyCertInfo().getCertDecoded(), true, 1, null);
				if (signatureType == SignatureType.PKCS7_C){
					// store all known CA certificates and CRLs
					addCertificatesAndCrls( signerInfoWithSignedData, context);
				}
				if (signatureType.isParentThan(SignatureType.PKCS7_C))
				{
					addRevocationAttributes(externalSignature, signerInfoWithSignedData, context);
				}
			}
		}
		LogDispatcher.log(MessageManager.getMessage(STRINGS[21]));
	}

}
