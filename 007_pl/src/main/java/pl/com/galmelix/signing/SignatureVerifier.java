/*
 * Verifies one PKCS#7 signer's signature and records what it finds in the result wrapper inherited
 * from VerifierAdapter. verify takes the signing certificate from the signer info and hands it to
 * verifyWithCertificate. That method optionally builds the certificate path, then hashes the
 * signed content, checks a timestamp token's imprint, validates signed attributes and checks the
 * cryptographic signature. It then compares schema reference digests, fixes a verification date
 * from a new timestamp, an existing timestamp attribute or the configured date, and validates the
 * certificate at that date. Expected failures return false and leave errorMessage and errorCode
 * set; other problems are thrown. Message texts and object identifiers are read from
 * decodedStrings, which the static initializer builds once.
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

import pl.com.galmelix.codec.AlgorithmIdentifier;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.codec.AttributeValue;
import pl.com.galmelix.codec.RequestData;
import pl.com.galmelix.codec.SiteSource;
import pl.com.galmelix.codec.content.ContentData;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.XmlSignatureUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.VerifierAdapter;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.ErrorCodeException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.keys.CodedException;
import pl.com.galmelix.keys.TimeStampClient;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.settings.Config;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.uri.Schema;
import pl.com.galmelix.xml.uri.SchemaReference;

/**
 * Klasa implementuje logikę weryfikacji podpisu
 */
public class SignatureVerifier extends
		VerifierAdapter {

	/**
	 * Stays null until setCertificateWrapperFactory is called, and is passed unchanged to path
	 * building, attribute validation, timestamp requests and timestamp wrapper creation.
	 */
	CertificateInfoWrapperFactory certificateWrapperFactory = null;

	@Override
	public void setCertificateWrapperFactory(
			CertificateInfoWrapperFactory certificateWrapperFactory) {
		this.certificateWrapperFactory = certificateWrapperFactory;
	}

	/**
	 * Resets the error state, extracts the signing certificate with ASN1Utils and returns whatever
	 * verifyWithCertificate decides for that certificate.
	 */
	public boolean verify(SignerInfo signature,
			Schema signingSchema) throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException,
			CodedException, VerificationException, EngineException, NoSuchAlgorithmException, ErrorCodeException {

		// An errorCode of -1 means no error; verifyWithCertificate relies on this after calling
		// verifyReferenceDigests.
		this.errorMessage = "";
		this.errorCode = -1;

		org.mozilla.jss.pkix.cert.Certificate certificate = ASN1Utils.getSigningCertificate(signature);
		return this.verifyWithCertificate(signature, certificate, signingSchema);
	}

	/**
	 * Returns true only when every check passes. Stages are numbered 3 for the signature, 0 for
	 * requesting a new timestamp, 7 for an existing timestamp and 4 for the certificate. A false
	 * return leaves the most recently begun stage unended.
	 */
	public boolean verifyWithCertificate(
			SignerInfo signature,
			org.mozilla.jss.pkix.cert.Certificate certificate,
			Schema signingSchema)
			throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException,
			CodedException, VerificationException, EngineException, NoSuchAlgorithmException, ErrorCodeException {
		// Reset again because callers may enter here directly, not only through verify.
		errorMessage = "";
		errorCode = -1;

		beginStage(3);

		if (this.resultWrapper != null){
			this.resultWrapper.setSigningCertificate(certificate);
		}

		if (this.resultWrapper != null){
			// With crypto-only verification, TSL loading and path building are skipped, but the
			// local store and the certificate are still recorded.
			if (!this.verifyingProperties.isPerformOnlyCryptoVerification()) {
				if (Config.isAutoSave()) { // jesli ma od razu dokonywac zapisu
					LocalStore.buildFromTSL(this.verifyingProperties.getLocalStore(), certificate, this.verifyingProperties.getVerifyingDate());
				}

				// zbuduj ścieżkę certyfikatu
				CertificateInfoWrapper[] chain = ASN1Utils.buildCertPath(certificate, verifyingProperties.getLocalStore(), this.certificateWrapperFactory, this.verifyingProperties.getVerifyingDate());
				this.resultWrapper.setCertPath(chain);
			}
			this.resultWrapper.setVerifyingLocalStore(this.verifyingProperties.getLocalStore());
			this.resultWrapper.setSigningCertificate(certificate);
		}
		// pobranie algorytmów
		SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromOid(signature.getDigestAlgorithm().toOID());
		SupportedSignatureAlgorithm signatureAlgorithm = SupportedSignatureAlgorithm.fromAlgorithm(signature.getDigestEncryptionAlgorithmIdentifier());

		byte[] digest; // wyznaczenie streszczenia dla zadeklarowanego algorytmu
		// Holds the raw signed bytes only when they are available in memory; they are needed below
		// when the signer has no signed attributes.
		byte[] dataToVerify = null;
		try {
			org.mozilla.jss.pkcs7.ContentInfo dataReference = signature.p().d();
			// Both of these content types carry an octet string, which is hashed either from a
			// file or from its own bytes.
			if (dataReference.getContentType().equals(new OBJECT_IDENTIFIER(decodedStrings[10])) || dataReference.getContentType().equals(new OBJECT_IDENTIFIER(decodedStrings[20]))) {
				OCTET_STRING dt = (OCTET_STRING)dataReference.getInterpretedContent();

				if (dt.b()) { // jesli nalezy go wczytac z pliku
					FileInputStream fis = new FileInputStream(dt.c());
					digest = this.signatureHelper.hashMessage(fis, digestAlgorithm);
					fis.close();
				}else{
					dataToVerify = dt.toByteArray();
					// wyznaczenie streszczenia
					digest = this.signatureHelper.hashMessage(dataToVerify, digestAlgorithm);
				}
			}else if (dataReference.getContentType().equals(new OBJECT_IDENTIFIER(decodedStrings[12]))) {
				// RequestData and SiteSource content is re-encoded with ASN1Util and hashed, and
				// the encoding is kept as the data to verify.
				dataToVerify = org.mozilla.jss.asn1.ASN1Util.encode((RequestData)dataReference.getInterpretedContent());
				digest = this.signatureHelper.hashMessage(dataToVerify, digestAlgorithm);
			}else if(dataReference.getContentType().equals(new OBJECT_IDENTIFIER(decodedStrings[17])))	{
				dataToVerify = org.mozilla.jss.asn1.ASN1Util.encode((SiteSource)dataReference.getInterpretedContent());
				digest = this.signatureHelper.hashMessage(dataToVerify, digestAlgorithm);
			}else if (dataReference.getContentType().equals(new OBJECT_IDENTIFIER(decodedStrings[15]))){
				org.mozilla.jss.asn1.ASN1Value data = dataReference.getInterpretedContent();

				// wyznaczenie streszczenia
				digest = this.signatureHelper.hashMessage(((ContentData)data).getBytes(), digestAlgorithm);
			}else{
				// Unknown content types throw inside the try, so control goes to the detached-data
				// fallback below rather than leaving the method.
				throw new EngineException(MessageManager.getMessage(decodedStrings[19]), 1034);
			}
		}catch (Exception ex) {
			// Fallback order: first the configured signed data buffer, then the location of the
			// first reference wrapper; with neither, the method logs and throws code 1038.
			// dataToVerify stays null in every fallback path.
			byte[] buff = this.verifyingProperties
					.getSignedDataBuffer();
			if (buff != null) {
				digest = this.signatureHelper.hashMessage(
						this.verifyingProperties
								.getSignedDataBuffer(), digestAlgorithm);
			}else if (this.verifyingProperties
					.getReferenceWrappers() != null
					&& this.verifyingProperties
					.getReferenceWrappers().size() > 0) {
				ReferenceWrapper rw = (ReferenceWrapper) this.verifyingProperties
						.getReferenceWrappers().get(0);

				if (this.resultWrapper != null){
					this.resultWrapper.setSignedData(rw.getDataLocation());
				}

				digest = DataReader.hashResource(new ContentSource(rw.getDataLocation()), digestAlgorithm, null);
			}else{
				LogDispatcher.log(MessageManager.getMessage(decodedStrings[14]));
				throw new EngineException( MessageManager.getMessage(decodedStrings[6]), 1038);
			}
		}
		// For a timestamp token, the content is parsed as a timestamp info and its message imprint
		// is compared with a hash of the referenced external data. That hash uses the imprint's
		// own algorithm, not the signer's digest algorithm. A mismatch fails with 1007; no
		// reference wrapper throws 1038.
		if (resultWrapper.getSignatureType() == SignatureType.TIMESTAMP_P7) { // zgodność danych ze streszczeniem w znaczniku czasowym

			org.mozilla.jss.pkcs7.ContentInfo dataReference = signature.p().d();

			if (dataReference.getContentType().equals(new OBJECT_IDENTIFIER(decodedStrings[16]))) {
				OCTET_STRING dt = (OCTET_STRING)dataReference.getInterpretedContent();

				AlgorithmIdentifier ai = (AlgorithmIdentifier) AlgorithmIdentifier.getTemplate()
						.a(new ByteArrayInputStream(dt.toByteArray()));

				SupportedDigestAlgorithm tsDigestAlgorithm = SupportedDigestAlgorithm.fromOid(ai
						.getMessageImprint().getHashAlgorithm().a_4());

				byte[] tsHash = ai.getMessageImprint().getHashedMessage().a_4();

				ReferenceWrapper rw = null;

				if (this.verifyingProperties
						.getReferenceWrappers() != null
						&& this.verifyingProperties
						.getReferenceWrappers().size() > 0) {
					rw = (ReferenceWrapper) this.verifyingProperties
							.getReferenceWrappers().get(0);

					if (this.resultWrapper != null){
						this.resultWrapper.setSignedData(rw.getDataLocation());
					}

					// wyznacz streszczenie dla właściwego algorytmu
					ContentSource ds = new ContentSource(rw.getDataLocation());
					byte[] tsDigest = null;
					try {
						tsDigest = DataReader.hashResource(ds, tsDigestAlgorithm, null);
					} catch (Exception ex) {
					}

					if (!ByteUtils.areEqual(tsDigest, tsHash)) {
						errorMessage = MessageManager.getMessage(decodedStrings[3]);
						errorCode = 1007;
						return false;
					}

				}else{
					throw new EngineException( MessageManager.getMessage(decodedStrings[13]), 1038);
				}
			}
		}
		org.mozilla.jss.asn1.SET signatureAttrs = signature.getAuthenticatedAttributes();

		byte[] vec = null; // dane do weryfikacji podpisu
		// Without signed attributes, the signature is checked directly over the raw bytes kept
		// above.
		if (signatureAttrs == null) {
			vec = dataToVerify;
		}
		else { // gdy są atrybuty podpisywane, weryfikowane są ich zakodowane dane
			// The attribute validator receives the digest computed above; any error it returns
			// ends verification with that error's message and code.
			ValidationError vError = IdGenerator.validateSignedAttributes(signatureAttrs, resultWrapper, digest, this.verifyingProperties,this.certificateWrapperFactory);
			if (vError != null) {
				this.errorMessage = vError.getMessage();
				this.errorCode = vError.getCode();
				return false;
			}

			// With signed attributes, the signature covers their encoding as a SET rather than the
			// content itself.
			vec = org.mozilla.jss.asn1.ASN1Util.encode(signatureAttrs);
		}
		byte[] sig = signature.getEncryptedDigest();

		LogDispatcher.log(MessageFormat.format( MessageManager.getMessage(decodedStrings[21]), signatureAlgorithm.toString()));

		boolean result = this.signatureHelper.verifySignature(vec, sig, signatureAlgorithm, certificate, digestAlgorithm);
		// The first check used the default SET encoding. The retry differs only in the tag the
		// attribute set carries, so signatures made over either tagging are accepted. If both
		// fail, or the check fails when there are no attributes, the result is code 1009.
		if (!result) {
			if (signatureAttrs != null) {
				// ponowna próba dla atrybutów zakodowanych z ich własnym tagiem
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				signatureAttrs.BERencode(signatureAttrs.getTag(), stream);

				vec = stream.toByteArray();
				result = this.signatureHelper.verifySignature(vec, sig, signatureAlgorithm, certificate, digestAlgorithm);
				if (!result) {
					errorMessage = MessageManager.getMessage(decodedStrings[11]);
					errorCode = 1009;
					return false;
				}
			}else{
				errorMessage = MessageManager.getMessage(decodedStrings[4]);
				errorCode = 1009;
				return false;
			}
		}
		LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(decodedStrings[1]), signatureAlgorithm.toString()));

		// Reference digests are compared only after the signature check succeeds.
		// verifyReferenceDigests reports only through errorCode, so anything other than -1
		// afterwards means a mismatch or a read failure.
		if (signingSchema != null) {
			this.verifyReferenceDigests(signingSchema);
			if (this.errorCode != -1) {
				return false;
			}
		}
		endStage(3);

		// Runs after stage 3 has ended; a missing required attribute fails with 1039.
		if (!IdGenerator.hasRequiredAttributes(signatureAttrs, certificate)){
			this.errorMessage = MessageManager.getMessage(decodedStrings[18]);
			this.errorCode = 1039;
			return false;
		}
		Date date = this.verifyingProperties
				.getVerifyingDate();
		// The checker starts with the configured date; before certificate checking, its date is
		// replaced by the one chosen below.
		RevocationChecker context = new RevocationChecker(this.verifyingProperties,
				this.signatureHelper, date, this.resultWrapper);

		TimeStampingResultWrapper tswc = null; // wrapper do obiektu TimeStamping Client

		// ustala czy podpis zawiera atrybut podpisu znacznika czasowego
		String[] usedPaths = XmlSignatureUtils.findMatchingAttributeIndices(signature);
		boolean hasTS = false; // domyslnie podpis nie ma znacznika czasowego
		if (usedPaths.length > 0) {
			hasTS = true;
		}

		// Only when a new signature type is requested does the date depend on timestamps. If that
		// type needs a timestamp and none exists, one is requested. Otherwise a given timestamp id
		// selects an existing attribute to verify, and failing that the configured date is used.
		// Without a new signature type, the configured date from above stays.
		if (this.verifyingProperties.getNewSignatureType() != null) {
			if (this.verifyingProperties.getNewSignatureType()
					.hasTimestamp() && !hasTS) {
				tswc = new TimeStampingResultWrapper();
				beginStage(0);

				TimeStampClient tsa = new TimeStampClient(
						this.verifyingProperties.getTimeStampingProperties(),
						this.timeStampContext);
				// The TSA is sent a hash of the signature value itself, made with the timestamping
				// properties' digest algorithm.
				byte[] tsDigest = this.signatureHelper.hashMessage(sig,
						this.verifyingProperties
								.getTimeStampingProperties()
								.getDigestAlgorithm());
				org.mozilla.jss.pkcs7.ContentInfo tss = tsa.requestTimeStamp(tsDigest, this.verifyingProperties
								.getTimeStampingProperties()
								.getDigestAlgorithm(), tswc, this.verifyingProperties.getLocalStore(), this.certificateWrapperFactory);

				org.mozilla.jss.asn1.SET unsigned;
				// An unsigned attribute set is created and attached when absent, so the new
				// timestamp attribute becomes part of this signer info.
				if (signature.getUnauthenticatedAttributes() == null) {
					unsigned = new org.mozilla.jss.asn1.SET();
					signature.b(unsigned);
				}else{
					unsigned = signature.getUnauthenticatedAttributes();
				}

				org.mozilla.jss.asn1.SET data = new org.mozilla.jss.asn1.SET();
				data.addElement(tss);

				org.mozilla.jss.pkcs7.Attribute timeStampAttr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(decodedStrings[2]), data);
				unsigned.addElement(timeStampAttr);
				// The verification date becomes the date returned by verifying the freshly
				// obtained token against the signature value.
				date = tsa.verifyTimeStamp(tss, sig, context,
						null);
				endStage(0);

				org.mozilla.jss.asn1.ASN1Value unsignedExtensions = null;
				org.mozilla.jss.pkcs7.SignedData signedData = signature.p();
				org.mozilla.jss.pkcs7.ContentInfo ust = new org.mozilla.jss.pkcs7.ContentInfo(signedData);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();

				ust.encode(stream);
				if (this.resultWrapper != null){
					this.resultWrapper.setTimeStampingWrapper(tswc);
				}
			}else if (this.verifyingProperties
					.getTimeStampId() != null) {
				TimeStampClient tsa;
				beginStage(7);

				OBJECT_IDENTIFIER queryType = new OBJECT_IDENTIFIER(
						decodedStrings[5]);
				date = null;
				// The timestamp id is an index into the unsigned attributes, so "1" selects the
				// second attribute. A non-numeric id throws NumberFormatException, and an index
				// past the end throws code 1010.
				int queryIdx = Integer.parseInt(this.verifyingProperties
						.getTimeStampId());

				org.mozilla.jss.asn1.SET unsignedExtensions = signature.getUnauthenticatedAttributes();
				if (unsignedExtensions != null) {
					if (queryIdx >= unsignedExtensions.size()) {
						throw new CodedException(MessageManager.getMessage(decodedStrings[8]),
								1010);
					}

					org.mozilla.jss.pkcs7.Attribute queryAttr = (org.mozilla.jss.pkcs7.Attribute)unsignedExtensions
							.elementAt(queryIdx);
					// An attribute of another type leaves date null, which leads to code 1011
					// below.
					if (queryType.equals(queryAttr.getType())) {
						org.mozilla.jss.asn1.ASN1Value tttt = queryAttr.getValues().elementAt(0);

						tsa = new TimeStampClient(
								this.verifyingProperties.getTimeStampingProperties(),
								this.timeStampContext);

						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						tttt.encode(stream);

						org.mozilla.jss.pkcs7.ContentInfo capost = null;

						// The value is first read as a ContentInfo. If decoding fails, capost
						// stays null and the value is treated as an octet string holding the raw
						// token bytes.
						try {
							capost = (org.mozilla.jss.pkcs7.ContentInfo) ASN1Utils.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), stream
									.toByteArray());
						}catch (Exception ex) {

						}

						if (capost != null) {
							date = tsa.verifyTimeStamp(capost, sig, context, this.verifyingProperties.getLocalStore());

							if (this.resultWrapper != null){
								this.resultWrapper.setTimeSource(0);
							}

							this.resultWrapper.setTimeStampingWrapper(ASN1Utils.createTimeStampingWrapper(capost, verifyingProperties.getLocalStore(), this.certificateWrapperFactory));
						}
						else {
							tttt = org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(tttt));
							byte[] dtd = ((OCTET_STRING)tttt).toByteArray();
							date = tsa.verifyTimeStampBytes(dtd, sig, context, null);

							if (this.resultWrapper != null) {
								this.resultWrapper.setTimeSource(0);
							}

							this.resultWrapper.setTimeStampingWrapper(ASN1Utils.createTimeStampingWrapperFromBytes(dtd, verifyingProperties.getLocalStore(), this.certificateWrapperFactory));
						}
					}
				}
				// date is null here when there are no unsigned attributes, the selected attribute
				// has the wrong type, or the verifier returned no date.
				if (date == null) {
					throw new CodedException( MessageManager.getMessage(decodedStrings[7]),
							1011);
				}

				endStage(7);
			}else{
				date = this.verifyingProperties
						.getVerifyingDate();
			}
		}

		beginStage(4);
		context.setVerificationDate(date);

		if (this.resultWrapper != null) {
			// Each attribute of type 0 is resolved before the chosen time is recorded.
			org.mozilla.jss.asn1.SET attrs = signature.p().e();
			for (int i = 0; i < attrs.size(); i++) {
				AttributeValue attr = (AttributeValue) attrs
						.elementAt(i);

				if (attr.getType() == 0){
					attr.resolve();
				}
			}
			this.resultWrapper.setTime(date);
		}
		// The certificate must be valid at the chosen date. On failure, the message includes the
		// subject DN and that date, and the DN is left empty if the subject cannot be decoded.
		if (!context.verifyCertificate(certificate)) {
			String strDN = "";
			try{
				strDN = certificate.getInfo().getSubject().d();
			} catch (InvalidBERException e){
			}
			errorMessage = MessageFormat.format( MessageManager.getMessage(decodedStrings[9]),
					strDN, date);
			errorCode = 1002;
			return false;
		}
		else{
			// A second check with extra arguments follows the successful one; its boolean result
			// is not used.
			context.verifyCertificate(certificate, true, 1, null);
			endStage(4);
		}

		if (this.resultWrapper != null){
			// Attributes are recorded only on the success path, after every check has passed.
			this.resultWrapper.setAttributes(ASN1Utils.getAttributes(signatureAttrs, signature));
		}

		return true;
	}

	/**
	 * For each schema reference, builds a URI from the scheme and scheme-specific part of the
	 * first reference wrapper's location. The reference's path becomes the fragment, so
	 * file:/data/doc.xml with path /part gives file:/data/doc.xml#/part. The resource's hash,
	 * base64-encoded, must equal the reference's digest value text. The first mismatch or
	 * exception sets 1007 and stops, leaving later references unchecked; an empty list leaves
	 * errorCode at -1.
	 */
	private void verifyReferenceDigests(Schema schema) {
		List refs = schema.getReferences();

		PublicProvider p = new PublicProvider();

		for (SchemaReference ref : (List<SchemaReference>) refs) {
			URI targetHashDataLocation = ref.getUri();

			ReferenceWrapper rw = (ReferenceWrapper) this.verifyingProperties.getReferenceWrappers().get(0);

			URI originalDataLocation = rw.getDataLocation();

			try {
				URI refDataLocation = new URI(originalDataLocation.getScheme(), originalDataLocation.getSchemeSpecificPart(), targetHashDataLocation.getPath());
				byte[] hash = DataReader.hashResource(new ContentSource(refDataLocation), SupportedDigestAlgorithm.fromUri(ref.getDigestMethod().getValue()), null);
				String targetHash = ref.getDigestValue().getValue();

				if (!p.binToB64(hash).equals(targetHash)) {
					System.err.println(decodedStrings[0]);
					this.errorMessage = decodedStrings[0];
					this.errorCode = 1007;
					return;
				}
			}catch (Exception ex) {
				ex.printStackTrace();
				this.errorMessage = decodedStrings[0];
				this.errorCode = 1007;
				return;
			}
		}
	}

/**
 * Holds the 22 texts indexed throughout this class; it is filled once by the static initializer
 * below.
 */
private static final String[] decodedStrings;

	static
	{
		// The parts of all blocks together must fit these 22 slots, and strings are stored in the
		// order the blocks are read.
		final String[] strings = new String[ 22 ];
		int index = 0;
		// dwa bloki: dane, długość pierwszego fragmentu i maska
		final String[] blocks = { "", "" };
		// Gives the length of the first part of each block; later part lengths are read from the
		// data itself.
		final int[] firstLengths = { 27, 25 };
		// Each block has one mask, which is combined with a key that cycles by character position.
		final int[] masks = { 21, 84 };

		for ( int block = 0; block < blocks.length; block++ )
			{
				final String rawData = blocks[ block ];
				final int length = rawData.length();
				int partLength = firstLengths[ block ];
				int p = 0;
				while ( true )
					{
						// Each part is decoded on its own: its character at position k is XORed
						// with the block mask XOR one of seven keys chosen by k % 7. For block 0,
						// position 0 uses 21 ^ 113 = 100.
						final char[] chars = rawData.substring( p ,p + partLength ).toCharArray();
						int k = 0;
						do
							{
								int key;
								switch ( k % 7 )
									{
										case 0:
											key = 113;
											break;
										case 1:
											key = 6;
											break;
										case 2:
											key = 73;
											break;
										case 3:
											key = 110;
											break;
										case 4:
											key = 36;
											break;
										case 5:
											key = 18;
											break;
										default:
											key = 4;
											break;
									}
								chars[ k ] = (char) ( chars[ k ] ^ ( masks[ block ] ^ key ) );
								k++;
							} while ( k < chars.length );
						// Interning makes equal decoded texts share one String instance.
						strings[ index++ ] = new String( chars ).intern();
						p += partLength;
						// A block ends once p reaches its length. Otherwise the next character's
						// code is the length of the following part, so a character with code 12
						// means the next 12 characters form one string.
						if ( p >= length )
							{
								break;
							}
						// każdy kolejny fragment poprzedzony jest znakiem z jego długością
						partLength = rawData.charAt( p );
						p++;
					}
			}
		// Assigned once, after every block has been read, so the final field is never seen partly
		// filled.
		decodedStrings = strings;
	}

}
