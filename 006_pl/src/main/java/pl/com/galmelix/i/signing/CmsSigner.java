/*
 * Builds a CMS SignedData signature over a file or stream and writes it out, optionally inside an
 * ASiC container. signStream drives the flow: it hashes the content, then createSignature builds
 * and hashes the signed attributes and has the key's private provider sign that hash.
 * buildSignedData wraps the resulting SignerInfo, and verifySignature then adds timestamp,
 * reference or certificate and revocation data, depending on how far the configured signature type
 * reaches past plain PKCS7. Every step reads the inherited signingProperties, passwordContainer
 * and signingResult, so signingProperties must be set before signFile or signStream runs, as the
 * *WithProperties entry points do. Attribute type OIDs and log message keys are taken from the
 * TEXTS table by index.
 */
package pl.com.galmelix.i.signing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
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
import pl.com.galmelix.codec.ElementList;
import pl.com.galmelix.codec.ItemList;
import pl.com.galmelix.codec.ResponseBytes;
import pl.com.galmelix.codec.RevocationInfoChoice;
import pl.com.galmelix.codec.SequenceValue;
import pl.com.galmelix.codec.SingleResponseSource;
import pl.com.galmelix.codec.TaggedChoice2;
import pl.com.galmelix.codec.wrap.CrlSequence;
import pl.com.galmelix.asn1.wrap.OptionalTripleSequence;
import pl.com.galmelix.asn1.wrap.PairSequence;
import pl.com.galmelix.asn1.wrap.RequiredSequence;
import pl.com.galmelix.crypto.common.utils.AsicBuilder;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.MemoryMonitor;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.CryptoProviderException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.CertPathInfo;
import pl.com.galmelix.localstore.OcspEntry;
import pl.com.galmelix.localstore.OcspSource;
import pl.com.galmelix.localstore.OcspType;
import pl.com.galmelix.timestamp.ErrorCodeException;
import pl.com.galmelix.signing.CertificateVerifier;
import pl.com.galmelix.signing.TimeStampClient;
import pl.com.galmelix.signing.VerificationException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.ResourceBuffer;
import pl.com.galmelix.transport.ResourceSource;
import pl.com.galmelix.util.ByteArrayUtil;

/**
 * Signing adapter whose methods share the inherited signing state; startOperation and
 * finishOperation pairs bracket the key signing (1), content timestamp (8), signature timestamp
 * (0) and output (2) phases.
 */
public class CmsSigner extends SigningAdapter {
	
	/**
	 * Handed to TimeStampClient when a signature timestamp is requested; stays null until the
	 * setter below runs.
	 */
	protected CertificateInfoWrapperFactory certificateInfoWrapperFactory;

	/**
	 * Filled once by the static initializer with up to 40 interned strings, which the methods look
	 * up by fixed index for OIDs and message keys.
	 */
	private static final String[] TEXTS;

	static {
		// Decodes the text table: each block is a run of segments, every segment after the first
		// prefixed by its length char, XOR-masked with the block key and a 7-step pattern
		String[] blocks = { "", "" };
		// Length of the first segment in each block; the lengths of later segments are read from
		// the data itself.
		int[] firstLengths = { 19, 38 };
		// One XOR key per block, combined with the pattern entry chosen by a char's position
		// within its segment.
		int[] keys = { 104, 21 };
		int[] pattern = { 22, 50, 43, 18, 75, 82, 101 };
		String[] texts = new String[40];
		int count = 0;
		for (int block = 0; block < blocks.length; block++) {
			String data = blocks[block];
			int length = firstLengths[block];
			int position = 0;
			// Each pass unmasks one segment and stores it in the next free slot of texts, so
			// indices run across both blocks in order.
			while (true) {
				char[] chars = data.substring(position, position + length).toCharArray();
				// The pattern index restarts at zero for every segment, because index counts from
				// the start of chars, not from the start of data.
				int index = 0;
				do {
					chars[index] = (char) (chars[index] ^ (keys[block] ^ pattern[index % 7]));
					index++;
				} while (index < chars.length);
				texts[count++] = new String(chars).intern();
				position += length;
				// The block ends when position reaches the end of data; otherwise the char at
				// position gives the next segment's length and is itself skipped.
				if (position >= data.length()) {
					break;
				}
				length = data.charAt(position);
				position++;
			}
		}
		TEXTS = texts;
	}

	@Override
	public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory certificateInfoFactory) {
		certificateInfoWrapperFactory = certificateInfoFactory;
	}

	/**
	 * Wraps the signer infos and the content in a SignedData; despite its name, the first
	 * parameter receives the SET of SignerInfo built in signStream. The signing certificate goes
	 * into the certificates set as a tag-0 choice, and the digest algorithm identifier carries a
	 * NULL parameter. Revocation data is passed as null here and is added later by addCertificates
	 * for the highest signature types.
	 */
	protected SignedData buildSignedData(SET signedAttributesSet, org.mozilla.jss.pkcs7.ContentInfo content) {
		SignedData signedData;
		org.mozilla.jss.pkix.cert.Certificate signingCertificate;

		signingCertificate = signingProperties.getKeyCertInfo().getCertDecoded();

		SET certificatesSet;
		certificatesSet = new SET();
		certificatesSet.elementAt(new TaggedChoice2(0, signingCertificate));
	
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier algoId;
		algoId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(signingProperties.getDigestAlgorithm().getOID(), new NULL());
		SET digestAlgorithmIdentifiersSet = new SET();
		digestAlgorithmIdentifiersSet.addElement(algoId);

		signedData = new SignedData(digestAlgorithmIdentifiersSet, content, certificatesSet, null, signedAttributesSet);

		return signedData;
	}

	/**
	 * Builds the SignerInfo. The signed attributes are DER-encoded and hashed with the configured
	 * digest, and that hash, not the content hash, is what the private provider signs, so the
	 * attributes must be complete before encoding. When called from signStream, the signingTime
	 * argument holds the file name.
	 */
	protected SignerInfo createSignature(byte[] contentHash, String signingTime) throws Exception {
		SignerInfo signatureElement = null;

		org.mozilla.jss.pkcs7.IssuerAndSerialNumber issuer;

		org.mozilla.jss.pkix.cert.Certificate signingCertificate = signingProperties.getKeyCertInfo().getCertDecoded();

		// The signer is identified by the issuer name and serial number of its certificate.
		issuer = new org.mozilla.jss.pkcs7.IssuerAndSerialNumber(signingCertificate.getInfo().getIssuer(), signingCertificate.getInfo().getSerialNumber());

		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier algoId;
		algoId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(signingProperties.getDigestAlgorithm().getOID(), new NULL());
		SET signinfo = buildSignedAttributes(contentHash, signingCertificate, signingTime);

		byte[] digestedData = null;
		// Because the encoded attribute set is what gets hashed, any change to
		// buildSignedAttributes changes the bytes that are signed.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		signinfo.encode(baos);
		digestedData = signingProperties.getPublicProvider().hashMessage(baos.toByteArray(), signingProperties.getDigestAlgorithm());

		startOperation(1);
		Log.log(MessageManager.getMessage(TEXTS[12]));
		byte[] signedData = signingProperties.getKeyCertInfo().getPrivateProvider().signData(digestedData, signingProperties.getDigestAlgorithm(), signingProperties.getKeyCertInfo(), passwordContainer);

		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier sAlgoId;
		sAlgoId = getDigestAlgorithmIdentifier(signingProperties);

		// Starts empty; addTimeStamp, addCertificatesAndCrls and addCertificates later append to
		// the element's unauthenticated attributes.
		SET unsignedAttributes = new SET();

		// The element receives, in this order: version 1, the issuer and serial, the digest
		// algorithm, the signature algorithm from getDigestAlgorithmIdentifier, the signed
		// attributes, this empty set and the raw signature bytes.
		signatureElement = new SignerInfo();
		signatureElement.a(new INTEGER(1L));
		signatureElement.a(issuer);
		signatureElement.a(algoId);
		signatureElement.b(sAlgoId);
		signatureElement.a(signinfo);
		signatureElement.b(unsignedAttributes);
		signatureElement.a(new OCTET_STRING(signedData));

		Log.log(MessageManager.getMessage(TEXTS[3]));
		finishOperation(1);
		return signatureElement;
	}

	/**
	 * Collects the signed attributes in a fixed order: a first attribute built from two text-table
	 * OIDs (skipped for counter-signatures), then the content hash, a signing-certificate
	 * reference and the signing time, then the optional ones. Each attribute value goes in its own
	 * SET, as CMS attributes carry a set of values.
	 */
	public SET buildSignedAttributes(byte[] contentHash, org.mozilla.jss.pkix.cert.Certificate certificate, String signingTime) throws Exception {
		SET signedAttributes = null;

		Log.log(MessageManager.getMessage(TEXTS[26]));
		signedAttributes = new SET();
		if (!signingProperties.isCounterSignature()) {
			SET roleValue = new SET();
			roleValue.addElement(new OBJECT_IDENTIFIER(TEXTS[31]));
			signedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(TEXTS[17]), roleValue));
		}
		SET messageDigestAttr = new SET();
		messageDigestAttr.addElement(new OCTET_STRING(contentHash));

		signedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(TEXTS[8]), messageDigestAttr));

		SET signingCertificateAttr = new SET();

		SEQUENCE certIds = new SEQUENCE();
		// SHA-1 signing uses buildCertId with the ItemList wrapper under one attribute OID; every
		// other digest uses buildCertIdSha256 with ElementList under a different OID.
		if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
			certIds.elementAt(SignatureValidator.buildCertId(certificate));

			signingCertificateAttr.addElement(new ItemList(certIds));
			signedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(TEXTS[34]), signingCertificateAttr));
		} else {
			certIds.addElement(SignatureValidator.buildCertIdSha256(certificate));

			signingCertificateAttr.addElement(new ElementList(certIds));
			signedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(TEXTS[32]), signingCertificateAttr));
		}

		// The signing time always comes from the current clock, not from the signingTime argument.
		// The same Date is stored in signingResult, so the reported time equals the encoded
		// UTCTime.
		Date signingTimeDate = new GregorianCalendar().getTime();
		if (signingResult != null) {
			signingResult.setTime(signingTimeDate);
		}

		SET signTimeAttr = new SET();
		signTimeAttr.addElement(new org.mozilla.jss.asn1.UTCTime(signingTimeDate));
		signedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(TEXTS[10]), signTimeAttr));

		
		// For non-PAdES types, a non-null signingTime (the file name when called from signStream)
		// is stored as an octet string of its bytes in the platform default charset.
		if (!signingProperties.getSignatureType().isPADES()) {
			if (signingTime != null) {
				SET signingDateAttr = new SET();
				signingDateAttr.addElement(new OCTET_STRING(signingTime.getBytes()));
				signedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(TEXTS[20]), signingDateAttr));
			}
		}

		// A content timestamp configured in the properties is read against contentHash and
		// embedded as a signed attribute, between the start and finish of operation 8.
		if (signingProperties.getContentTimeStamp() != null) {
			startOperation(8);
			SET contentTSAttr = new SET();
			contentTSAttr.elementAt(TimeStampClient.readResponse(contentHash, signingProperties.getContentTimeStamp()));
			signedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(TEXTS[2]), contentTSAttr));
			finishOperation(8);
		}

		// The commitment attribute is added only when both the commitment type and its OID are
		// non-null.
		CommitmentType ct = signingProperties.getCommitmentType();
		if (ct != null) {
			OBJECT_IDENTIFIER type = signingProperties.getCommitmentType().getOID();
			if (type != null) {
				SET cts = new SET();
				cts.addElement(new SequenceValue(type));
				signedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(TEXTS[23]), cts));
			}
		}

		Log.log(MessageManager.getMessage(TEXTS[38]));
		return signedAttributes;
	}


	/**
	 * Timestamps the signature value. The encrypted digest is hashed with the timestamping digest
	 * algorithm and sent through TimeStampClient, and the response is verified against that same
	 * value before it is stored as an unsigned attribute. The wrapper is attached to signingResult
	 * first, so the result refers to the wrapper that the request fills.
	 */
	protected void addTimeStamp(SignerInfo signatureElement, CertificateVerifier certificateVerifier) throws PasswordException, ErrorCodeException, VerificationException, CryptoProviderException {
		TimeStampingResultWrapper timeStampingResultWrapper = new TimeStampingResultWrapper();
		if (signingResult != null) {
			signingResult.setTimeStampingWrapper(timeStampingResultWrapper);
		}

		startOperation(0);
		try {
			TimeStampClient tsc = new TimeStampClient(signingProperties.getTimeStampingProperties(), passwordContainer);

			// The timestamp covers the signature bytes, so this must run after createSignature has
			// produced them.
			byte[] contentHash = signingProperties.getPublicProvider().hashMessage(signatureElement.getEncryptedDigest(), signingProperties.getTimeStampingProperties().getDigestAlgorithm());

			org.mozilla.jss.pkcs7.ContentInfo ctt = tsc.requestTimeStampAndParse(contentHash, signingProperties.getTimeStampingProperties().getDigestAlgorithm(), timeStampingResultWrapper, signingProperties.getLocalStore(), certificateInfoWrapperFactory);
			// A malformed BER response during verification becomes error code 1029 with a message
			// from the table; other verification failures propagate unchanged.
			try {
				tsc.verifyTimeStamp(ctt, signatureElement.getEncryptedDigest(), certificateVerifier, signingProperties.getLocalStore());

			} catch (InvalidBERException ex) {
				throw new ErrorCodeException(TEXTS[29], 1029);
			}

			// Operation 0 is finished only on the success path, after verification and before the
			// attribute is added.
			finishOperation(0);


			SET signatureTimestampAttr = new SET();
			signatureTimestampAttr.addElement(ctt);
			signatureElement.getUnauthenticatedAttributes().addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(TEXTS[39]), signatureTimestampAttr));


		} catch (ProviderException re) {
			// A provider failure anywhere in the block is rethrown as code 1999 with its message
			// kept, and the attribute is then not added.
			throw new ErrorCodeException(re.getMessage(), 1999);
		}
	}

	/**
	 * Adds two unsigned attributes: references to every certificate in the verifier's path, and
	 * references to CRL-type revocation sources. Sources of any other type are skipped, and both
	 * attributes are added even when their sequences are empty. verifySignature calls this only
	 * after certificateVerifier.verify, which supplies the path and sources read here.
	 */
	private void addCertificatesAndCrls(SignerInfo signatureElement, CertificateVerifier certificateVerifier) {
		ArrayList<org.mozilla.jss.pkix.cert.Certificate> certPath = certificateVerifier.getCertificatePath();
		SEQUENCE certifiates = new SEQUENCE();
		for (int i = 0; i < certPath.size(); i++) {
			// Each path certificate gets a buildCertId reference, whatever digest algorithm the
			// signature uses.
			certifiates.elementAt(SignatureValidator.buildCertId(certPath.get(i)));

		}

		RequiredSequence certSequence = new RequiredSequence(certifiates);
		SET certSet = new SET();
		certSet.addElement(certSequence);
		signatureElement.getUnauthenticatedAttributes().addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(TEXTS[24]), certSet));


		SEQUENCE singleResponses = new SEQUENCE();

		ArrayList<OcspSource> ocsps = certificateVerifier.getRevocationSources();
		for (int i = 0; i < ocsps.size(); i++) {
			OcspSource os = ocsps.get(i);
			if (os.getType() == OcspType.CRL) {
				PairSequence single = null;
				// CRL-type sources are cast to CertPathInfo to reach their CRL.
				SingleResponseSource singleResponseCRL = ((CertPathInfo) os).getCrl();
				single = SignatureValidator
						.buildSingleResponse(singleResponseCRL);
				SEQUENCE array = new SEQUENCE();
				array.addElement(single);
				// Each CRL reference is wrapped in a one-element sequence, then in a CrlSequence,
				// then in an OptionalTripleSequence whose second and third entries are null.
				CrlSequence crlSequence = new CrlSequence(
						array);
				OptionalTripleSequence result = new OptionalTripleSequence(
						crlSequence, null, null);
				singleResponses.addElement(result);
			}
		}
		
		SET crls = new SET();
		crls.addElement(singleResponses);
		signatureElement.getUnauthenticatedAttributes().addElement(new org.mozilla.jss.pkcs7.Attribute(
				new OBJECT_IDENTIFIER(TEXTS[16]), crls));
	}

	
	/**
	 * Embeds the verified certificate path and the revocation data in the SignedData itself. A
	 * path certificate is appended as a tag-0 choice only when no tag-0 entry already in the set
	 * matches it by ByteArrayUtil.equals; for example, a path that contains the signing
	 * certificate placed by buildSignedData leaves it in once. Any exception is printed and not
	 * rethrown, so the signature is still written with whatever was added before the failure.
	 */
	private void addCertificates(SignedData signedData, SignerInfo signatureElement, CertificateVerifier certificateVerifier) {
		ArrayList<org.mozilla.jss.pkix.cert.Certificate> certPath = certificateVerifier.getCertificatePath();
		try {
			boolean done = false;
			SET certificatesSet = signedData.getCertificates();
			if (certificatesSet == null) {
				certificatesSet = new SET();

			}
			for (org.mozilla.jss.pkix.cert.Certificate wCert : certPath) {
				done = false;
				for (int i = 0; i < certificatesSet.size(); i++) {
					// Every entry is cast to TaggedChoice2, and only tag-0 entries are compared.
					TaggedChoice2 choice = (TaggedChoice2) certificatesSet.elementAt(i);
					if (choice.getDefaultTag() == 0) {
						org.mozilla.jss.pkix.cert.Certificate wCert1 = choice.getFirstChoice();
						if (ByteArrayUtil.equals(wCert.d(),wCert1.d())) {
							done = true;
						}
					}
				}
				if (!done) {
					certificatesSet.elementAt(new TaggedChoice2(0, wCert));
				}

			}

			SET crlsSet = signedData.getCrls();
			// A missing CRL set is created and handed to signedData before any entries are added
			// to it.
			if (crlsSet == null) {
				crlsSet = new SET();
				signedData.b(crlsSet);
			}
			ArrayList<OcspSource> ocsps = certificateVerifier.getRevocationSources();
			for (OcspSource os : ocsps) {
				RevocationInfoChoice revocationInfo = null;
				if (os.getType() == OcspType.CRL) {
					SingleResponseSource singleResponseCRL = ((CertPathInfo) os).getCrl();

					revocationInfo = new RevocationInfoChoice(singleResponseCRL);
				} else if (os.getType() == OcspType.OCSP) {
					// OCSP sources become a ResponseBytes that holds the encoded response under a
					// text-table OID; CRL sources wrap the CRL directly.
					OcspEntry ocspEntry = (OcspEntry) os;

					OBJECT_IDENTIFIER id = new OBJECT_IDENTIFIER(TEXTS[28]);
					org.mozilla.jss.asn1.ANY ocspResponse = new org.mozilla.jss.asn1.ANY(ocspEntry.getOcspResponse().getEncoded());

					ResponseBytes data = new ResponseBytes(id, ocspResponse);

					revocationInfo = new RevocationInfoChoice(data);
				}
				crlsSet.elementAt(revocationInfo);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Looks up a SignerInfo by its hashToBase64 value, trying each top-level signer together with
	 * its counter-signatures; returns null when nothing matches.
	 */
	protected SignerInfo findSignature(SignedData signedData, String signatureValue) {
		SET signaturesSet = signedData.getSignerInfos();
		for (int iIndex = 0; iIndex < signaturesSet.size(); iIndex++) {
			SignerInfo signature = (SignerInfo) signaturesSet.elementAt(iIndex);
			signature = findCounterSignature(signature, signatureValue);
			if (signature != null) {
				return signature;
			}
		}
		return null;
	}

	/**
	 * Returns signature itself when its hashToBase64 value equals signatureValue. Otherwise it
	 * scans the unsigned attributes for types equal to a text-table OID and recurses into each
	 * SignerInfo in their values, returning the first non-null result. A signature with no
	 * unsigned attributes ends that branch with null.
	 */
	protected SignerInfo findCounterSignature(SignerInfo signature, String signatureValue) {
		String currentSignatureValue = SignatureValidator.hashToBase64(signature);
		if (currentSignatureValue.equals(signatureValue)) {
			return signature;
		}

		SET unsignedAttrs = signature.getUnauthenticatedAttributes();

		if (unsignedAttrs == null) {
			return null;
		}
		SET counterSignatureAttr = signature.getUnauthenticatedAttributes();

		for (int iAttrIndex = 0; iAttrIndex < counterSignatureAttr.size(); iAttrIndex++) {
			org.mozilla.jss.pkcs7.Attribute counterSignatureCandidate = (org.mozilla.jss.pkcs7.Attribute) counterSignatureAttr.elementAt(iAttrIndex);
			if (counterSignatureCandidate.getType().equals(new OBJECT_IDENTIFIER(TEXTS[33]))) {
				SET signatures = counterSignatureCandidate.getValues();
				for (int iSignatureIndex = 0; iSignatureIndex < signatures.size(); iSignatureIndex++) {
					SignerInfo candidateSignature = (SignerInfo) signatures.elementAt(iSignatureIndex);
					candidateSignature = findCounterSignature(candidateSignature, currentSignatureValue);
					if (candidateSignature != null) {
						return candidateSignature;
					}
				}
			}
		}


		return null;
	}

	/**
	 * Signs the file at fileUri into outputFileUri, passing down the file name derived from the
	 * URI.
	 */
	public void signFile(URI fileUri, URI outputFileUri) throws PasswordException, Exception {
		ResourceSource rs = new ResourceSource(fileUri);
		ResourceBuffer rb = new ResourceBuffer(outputFileUri);

		String fileName = ByteUtils.getFileName(fileUri);
		signStream(rs, fileName, rb);
	}
	
	/**
	 * Runs the signing pipeline, where order matters: the signed attributes need the content hash,
	 * the timestamp needs the signature value, and the output is encoded only after
	 * verifySignature has added its attributes and certificates.
	 */
	public void signStream(ResourceSource resource, String fileName, ResourceBuffer targetBuffer) throws PasswordException, Exception {

		MemoryMonitor.setDebugEnabled(false);
		Log.log(MessageManager.getMessage(TEXTS[11]));
		URI dataUri = null;
		org.mozilla.jss.pkcs7.ContentInfo content;
		byte[] contentHash;
		// the content is embedded only for attached, non-ASiC signatures
		boolean dataAttach = signingProperties.isDataAttach() && !signingProperties.isAsic();
		if (dataAttach) {

			byte[] contentBytes = null;

			// A file resource is hashed by streaming it from disk, and its ContentInfo is built
			// from the File. Any other resource is read fully into memory, and both the hash and
			// the ContentInfo use that byte array.
			if (resource.isFile()) {
				dataUri = resource.getUri();
			} else {
				contentBytes = DataReader.readAll(resource);
			}

			if (dataUri != null) {
				InputStream dataStream = new FileInputStream(new File(dataUri));
				contentHash = signingProperties.getPublicProvider().hashMessage(dataStream, signingProperties.getDigestAlgorithm());
				content = new org.mozilla.jss.pkcs7.ContentInfo(new File(dataUri));
			} else {

				contentHash = signingProperties.getPublicProvider().hashMessage(contentBytes, signingProperties.getDigestAlgorithm());
				content = new org.mozilla.jss.pkcs7.ContentInfo(contentBytes);
			}
		} else {

			// For detached content, the ContentInfo holds only a type OID with null content, while
			// the hash is still computed over the whole resource.
			content = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(TEXTS[14]), null);

			contentHash = DataReader.hashData(resource, signingProperties.getDigestAlgorithm(), null);

		}

		Log.log(MessageManager.getMessage(TEXTS[25]));
		// The file name fills the signingTime slot and ends up in the octet-string attribute of
		// buildSignedAttributes.
		SignerInfo signatureElement = createSignature(contentHash, fileName);

		
		SET signatures = new SET();

		// A single-element SET, so the SignedData carries exactly one signer.
		signatures.addElement(signatureElement);
		SignedData signedData = buildSignedData(signatures, content);

		signatureElement.a(signedData);

		// Must follow buildSignedData, because addCertificates writes into this SignedData.
		verifySignature(signedData, signatureElement);
		MemoryMonitor.printMemoryUsage();
		org.mozilla.jss.pkcs7.ContentInfo signedContent = new org.mozilla.jss.pkcs7.ContentInfo(signedData);

		OutputStream outputStream = null;
		MemoryMonitor.printMemoryUsage();

		startOperation(2);
		// A file target is either packed into an ASiC container, encoded fully in memory together
		// with the original resource URI, or streamed straight to the target and closed. A
		// non-file target is encoded to its stream, which this method leaves open.
		if (targetBuffer.isFile()) {
			Log.log(MessageManager.getMessage(TEXTS[27]));
			MemoryMonitor.printMemoryUsage();

			if (signingProperties.isAsic()) {

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				signedContent.encode(baos);

				byte[] buffer = baos.toByteArray();

				AsicBuilder.createContainer(buffer, SignatureType.PKCS7, resource.getUri(), targetBuffer.getUri());

			} else {
				outputStream = targetBuffer.getOutputStream();
					signedContent.encode(outputStream);
					outputStream.close();
			}

			// Content held in the target buffer is written to its URI after encoding.
			if (targetBuffer.hasContent()) {
				DataWriter.writeData(targetBuffer.getUri(), targetBuffer.getContent());
			}

			MemoryMonitor.printMemoryUsage();
			String textMessage = MessageFormat.format(MessageManager.getMessage(TEXTS[30]), ByteUtils.toDisplayString(targetBuffer.getUri()));
			Log.log(textMessage);
		} else {
			signedContent.encode(targetBuffer.getOutputStream());
		}

		MemoryMonitor.printMemoryUsage();
		finishOperation(2);
		// The signed attributes are decoded back into signingResult only after the output step has
		// completed.
		if (signingResult != null) {
			signingResult.setAttributes(ASN1Utils.decodeAttributes(signatureElement.getAuthenticatedAttributes(), signatureElement));
		}
	}

	/**
	 * Stores signingProperties in the shared field before signing, so every later step reads these
	 * properties; the field keeps them after the call returns.
	 */
	public void signFileWithProperties(URI fileUri, URI targetFileUri, SigningProperties signingProperties) throws PasswordException, Exception {
		this.signingProperties = signingProperties;
		String processStepName = MessageManager.getMessage(TEXTS[4]);
		Log.log(processStepName);
		signFile(fileUri, targetFileUri);
		String post8Processing = MessageManager.getMessage(TEXTS[35]);
		Log.log(post8Processing);
	}

	public void signStreamWithProperties(ResourceSource source, ResourceBuffer targetBuffer, SigningProperties signingProperties) throws PasswordException, Exception {
		this.signingProperties = signingProperties;
		String processStepName = MessageManager.getMessage(TEXTS[6]);
		Log.log(processStepName);
		String name = source.getName();
		// Sources without a name fall back to a default name from the text table.
		if (name == null) {
			name = TEXTS[13];
		}
		signStream(source, name, targetBuffer);
		String post8Processing = MessageManager.getMessage(TEXTS[21]);
		Log.log(post8Processing);
	}

	/**
	 * Chooses the signature algorithm identifier. The signing key's algorithm OID, as a dotted
	 * string, is compared case-insensitively with one text-table entry, which selects one of two
	 * groups of four OIDs, and the digest then picks one within the group. Example: a key matching
	 * TEXTS[9] with SHA256 gives TEXTS[18], while any other key with SHA256 gives TEXTS[36]. A
	 * digest other than SHA1, SHA256, SHA384 or SHA512 yields null.
	 */
	org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getDigestAlgorithmIdentifier(SigningProperties sp) {
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier sAlgoId = null;
		if (sp.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier().getOID().toDottedString().equalsIgnoreCase(TEXTS[9])) {
			if (sp.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
				sAlgoId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(TEXTS[5]), new NULL());
			} else if (sp.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
				sAlgoId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(TEXTS[18]), new NULL());
			} else if (sp.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
				sAlgoId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(TEXTS[22]), new NULL());
			} else if (sp.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
				sAlgoId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(TEXTS[0]), new NULL());
			}
		} else {
			if (sp.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
				sAlgoId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(TEXTS[19]), new NULL());
			} else if (sp.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
				sAlgoId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(TEXTS[36]), new NULL());
			} else if (sp.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
				sAlgoId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(TEXTS[37]), new NULL());
			} else if (sp.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
				sAlgoId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(TEXTS[1]), new NULL());
			}
		}

		return sAlgoId;
	}

	/**
	 * Extends the signature according to how far the configured type goes past PKCS7. Plain PKCS7
	 * adds nothing, and any higher type gets a signature timestamp. Above PKCS7_T, non-PAdES types
	 * also have the signing certificate verified at the current time, which fills the verifier's
	 * path and revocation sources. Exactly PKCS7_C then gets reference attributes, while types
	 * above PKCS7_C get the certificates and revocation data embedded in signedData.
	 */
	public void verifySignature(SignedData signedData, SignerInfo signatureElement) throws VerificationException, ErrorCodeException, PasswordException, InvalidBERException, CryptoProviderException {

		Log.log(MessageManager.getMessage(TEXTS[7]));

		SignatureType st = signingProperties.getSignatureType();
		if (st.isParentThan(SignatureType.PKCS7)) {
			VerifyingProperties verProp = new VerifyingProperties();
			verProp.setLocalStore(signingProperties.getLocalStore());

			// Verification uses the current time and the signing properties' local store.
			verProp.setVerifyingDate(new GregorianCalendar().getTime());
			CertificateVerifier certificateVerifier = new CertificateVerifier(verProp, signingProperties.getPublicProvider(), verProp.getVerifyingDate(), null);
			addTimeStamp(signatureElement, certificateVerifier);
			if (st.isParentThan(SignatureType.PKCS7_T) && !st.isPADES()) {
				certificateVerifier.verify(signingProperties.getKeyCertInfo().getCertDecoded(), true, 1, null);

				if (st == SignatureType.PKCS7_C) {
					addCertificatesAndCrls(signatureElement, certificateVerifier);

				}			

				if (st.isParentThan(SignatureType.PKCS7_C)) {
					addCertificates(signedData, signatureElement, certificateVerifier);
				}
			}
		}

		Log.log(MessageManager.getMessage(TEXTS[15]));
	}
}
