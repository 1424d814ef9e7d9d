package pl.com.galmelix.x509.signing;

import org.mozilla.jss.pkcs7.Attribute;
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

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.EldDocument;
import pl.com.galmelix.asn1.ElnReliableTransport;
import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.asn1.Content;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.CryptoLogger;
import pl.com.galmelix.crypto.common.utils.TimeStampUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.x509.TimeStampClient;
import pl.com.galmelix.x509.X509Exception;
import pl.com.galmelix.xml.feed.Feed;
import pl.com.galmelix.xml.feed.FeedItem;

/**
 * A class to verify signature on SignedData.
 * 
 */
public class SignedDataVerifier extends VerifyingAdapter {

	/** Wrapper factory */
	CertificateInfoWrapperFactory infoWrapperFactory = null;

	/** Decoded strings used as message keys and object identifiers */
	private static final String[] messageKeys;

	static {
		final String[] keys = new String[22];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = '(';
		int position = -1;
		int xorKey = 46;
		boolean lastPart = false;
		while (true) {
			position++;
			final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				final int mask;
				switch (index % 7) {
				case 0:
					mask = 125;
					break;
				case 1:
					mask = 59;
					break;
				case 2:
					mask = 112;
					break;
				case 3:
					mask = 63;
					break;
				case 4:
					mask = 77;
					break;
				case 5:
					mask = 8;
					break;
				default:
					mask = 30;
					break;
				}
				chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
				index++;
			} while (index < chars.length);
			keys[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
			} else if (lastPart) {
				break;
			} else {
				lastPart = true;
				encoded = "";
				encodedLength = encoded.length();
				chunkLength = '\u0018';
				position = -1;
				xorKey = 14;
			}
		}
		messageKeys = keys;
	}

	@Override
	public void setInfoWrapperFactory(CertificateInfoWrapperFactory factory) {
		this.infoWrapperFactory = factory;
	}

	/**
	 * Verify the signature, if present, on PKCS7 data. Verify the signing certificate.
	 * 
	 * @param pkcs7
	 *            the PKCS7 object containing the message to be verified
	 * 
	 * @param feed
	 *            data processing feed
	 * @return the boolean if signature has been verified or not
	 * @throws CodedException
	 *             on provider error
	 * @throws NoSuchAlgorithmException
	 *             If the specified digest algorithm is unknown
	 * @throws CryptoException
	 *             If the data to verify is not available
	 * @throws VerificationException
	 *             If a signing certificate verification error occurs
	 * @throws X509Exception
	 *             If a timestamp related error occurs
	 * @throws TransportException
	 *             On data reading error
	 * @throws URISyntaxException
	 *             On data location parsing error
	 * @throws NoSuchFieldException
	 *             On field access error
	 * @throws InvalidBERException
	 *             BER structure related exception
	 * @throws IOException
	 *             On data reading error
	 * @throws ProviderException
	 *             On provider error
	 * @throws PasswordException
	 *             On password error
	 */
	public boolean verify(final SignerInfo pkcs7, final Feed feed) throws PasswordException,
			ProviderException, IOException, InvalidBERException, NoSuchFieldException,
			URISyntaxException, TransportException, X509Exception, VerificationException,
			CryptoException, NoSuchAlgorithmException, CodedException {
		this.errorMessage = "";//$NON-NLS-1$
		this.errorCode = -1;
		final Certificate senderCert = ASN1Utils.getSigningCertificate(pkcs7);
		return verifyWithCertificate(pkcs7, senderCert, feed);
	}

	/**
	 * Verify the signature, if present, on the signed message using given signer's certificate
	 * 
	 * @param pkcs7
	 *            the PKCS7 object containing the message to be verified
	 * @param cert
	 *            the certificate with which to verify the message
	 * @param feed
	 *            data processing feed
	 * @return the boolean if signature has been verified or not
	 * @throws CodedException
	 *             on provider error
	 * @throws NoSuchAlgorithmException
	 *             If the specified digest algorithm is unknown
	 * @throws CryptoException
	 *             If the data to verify is not available
	 * @throws VerificationException
	 *             If a signing certificate verification error occurs
	 * @throws X509Exception
	 *             If a timestamp related error occurs
	 * @throws TransportException
	 *             On data reading error
	 * @throws URISyntaxException
	 *             On data location parsing error
	 * @throws NoSuchFieldException
	 *             On field access error
	 * @throws InvalidBERException
	 *             BER structure related exception
	 * @throws IOException
	 *             On data reading error
	 * @throws ProviderException
	 *             On provider error
	 * @throws PasswordException
	 *             On password error
	 */
	public boolean verifyWithCertificate(final SignerInfo pkcs7, final Certificate cert,
			final Feed feed) throws PasswordException, ProviderException, IOException,
			InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException,
			X509Exception, VerificationException, CryptoException, NoSuchAlgorithmException,
			CodedException {
		this.errorMessage = "";//$NON-NLS-1$
		this.errorCode = -1;
		startStage(3);

		if (this.resultWrapper != null) {
			this.resultWrapper.setSigningCertificate(cert);
		}

		// certificate path and local store for the result
		if (this.resultWrapper != null) {
			if (!this.verifyingProperties.isPerformOnlyCryptoVerification()) {
				if (SdkSettings.isUseTSL()) {
					LocalStore.buildFromTSL(this.verifyingProperties.getLocalStore(), cert,
							this.verifyingProperties.getVerifyingDate());
				}
				final CertificateInfoWrapper[] certPath = ASN1Utils.buildCertificatePath(cert,
						this.verifyingProperties.getLocalStore(), this.infoWrapperFactory,
						this.verifyingProperties.getVerifyingDate());
				this.resultWrapper.setCertPath(certPath);
			}
			this.resultWrapper.setVerifyingLocalStore(this.verifyingProperties.getLocalStore());
			this.resultWrapper.setSigningCertificate(cert);
		}

		byte[] digestBuffer = null;
		final SupportedDigestAlgorithm digestAlg = SupportedDigestAlgorithm.fromOid(pkcs7.getDigestAlgorithmIdentifer()
				.getOID());
		final SupportedSignatureAlgorithm signatureAlgorithm = SupportedSignatureAlgorithm
				.fromIdentifier(pkcs7.getDigestEncryptionAlgorithmIdentifier());

		byte[] content = null;
		try {
			// detached signature external content
			// flow split depending on signature type
			final ContentInfo contInfo = pkcs7.p().getContentInfo();
			final ASN1Value type = contInfo.getContentType();
			if (type.equals(new OBJECT_IDENTIFIER(messageKeys[5]))
					|| contInfo.getContentType().equals(new OBJECT_IDENTIFIER(messageKeys[9]))) {
				final OCTET_STRING cont = (OCTET_STRING) contInfo.getInterpretedContent();
				// content stored in a file
				if (cont.b()) {
					final FileInputStream fis = new FileInputStream(cont.c());
					digestBuffer = hashMessage(fis, digestAlg);
					fis.close();
				} else {
					content = cont.toByteArray();
					digestBuffer = hashMessage(content, digestAlg);
				}
			} else if (contInfo.getContentType().equals(new OBJECT_IDENTIFIER(messageKeys[12]))) {
				final EldDocument message = (EldDocument) contInfo.getInterpretedContent();
				content = ASN1Util.encode(message);
				digestBuffer = hashMessage(content, digestAlg);
			} else if (contInfo.getContentType().equals(new OBJECT_IDENTIFIER(messageKeys[10]))) {
				final ElnReliableTransport message = (ElnReliableTransport) contInfo
						.getInterpretedContent();
				content = ASN1Util.encode(message);
				digestBuffer = hashMessage(content, digestAlg);
			} else if (contInfo.getContentType().equals(new OBJECT_IDENTIFIER(messageKeys[1]))) {
				final Content message = (Content) contInfo.getInterpretedContent();
				digestBuffer = hashMessage(message.getData(), digestAlg);
			} else {
				throw new CryptoException(MessageManager.getMessage(messageKeys[4]), 1034);
			}
		}
		///  EXTERNAL VERIFY
		catch (final Exception e) {
			byte[] masterSigDatatoBeSigned = this.verifyingProperties.getSignedDataBuffer();
			if (masterSigDatatoBeSigned != null) {
				digestBuffer = hashMessage(
						this.verifyingProperties.getSignedDataBuffer(), digestAlg);
			} else if (this.verifyingProperties.getReferenceWrappers() != null) {
				final List<ReferenceWrapper> wrappers = this.verifyingProperties.getReferenceWrappers();
				if (wrappers.size() > 0) {
					final ReferenceWrapper wrapper = this.verifyingProperties
							.getReferenceWrappers().get(0);

					// digest data
					if (this.resultWrapper != null) {
						this.resultWrapper.setSignedData(wrapper.getDataLocation());
					}

					final InputData idata = new InputData(wrapper.getDataLocation());
					digestBuffer = DataReader.digest(idata, digestAlg, null);
				} else {
					CryptoLogger.log(MessageManager.getMessage(messageKeys[16]));
					throw new CryptoException(MessageManager
							.getMessage(messageKeys[2]), 1038);
				}
			} else {
				// no external data
				if (masterSigDatatoBeSigned == null) {
					CryptoLogger.log(MessageManager.getMessage(messageKeys[16]));
					throw new CryptoException(MessageManager
							.getMessage(messageKeys[2]), 1038);
				}
			}
		}

		// compare the timestamped digest with the external data for TIMESTAMP
		if (this.resultWrapper.getSignatureType() == SignatureType.TIMESTAMP_P7) {
			final ContentInfo contInfo = pkcs7.p().getContentInfo();
			final ASN1Value type = contInfo.getContentType();
			if (type.equals(new OBJECT_IDENTIFIER(messageKeys[18]))) {
				final OCTET_STRING cont = (OCTET_STRING) contInfo.getInterpretedContent();
				final ByteArrayInputStream bais = new ByteArrayInputStream(cont.toByteArray());
				TbsCertList timestampData = null;

				timestampData = (TbsCertList) TbsCertList
						.getTemplate().decode(bais);

				final SupportedDigestAlgorithm digestAlgo = SupportedDigestAlgorithm
						.fromIdentifier(timestampData.getSignatureAlgorithm().getName().a());
				final byte[] digest = timestampData.getSignatureAlgorithm().getValue().a();

				byte[] digest2 = null;
				// local verify version
				if (this.verifyingProperties.getReferenceWrappers() != null) {
					final List<ReferenceWrapper> wrappers = this.verifyingProperties
							.getReferenceWrappers();
					if (wrappers.size() > 0) {
						final ReferenceWrapper wrapper = this.verifyingProperties
								.getReferenceWrappers().get(0);

						// digest data
						if (this.resultWrapper != null) {
							this.resultWrapper.setSignedData(wrapper
									.getDataLocation());
						}

						final InputData idata = new InputData(wrapper
								.getDataLocation());
						try {
							digest2 = DataReader.digest(idata, digestAlgo, null);
						} catch (final Exception e) {
							// do nothing
						}
						final boolean verified = ByteUtils.areEqual(digest2, digest);
						if (!verified) {
							this.errorMessage = MessageManager.getMessage(messageKeys[0]);
							this.errorCode = 1007;
							return false;
						}
					} else {
						throw new CryptoException(MessageManager
								.getMessage(messageKeys[17]),
								1038);
					}
				} else {
					// no external data
					throw new CryptoException(MessageManager
							.getMessage(messageKeys[17]),
							1038);
				}
			}
		}
		byte[] attrBuffer = null;

		final SET signerInfos = pkcs7.getAuthenticatedAttributes();

		// session signature with attributes
		if (signerInfos != null) {
			final VerificationResult result = SignatureUtils
					.verifySignedData(signerInfos, this.resultWrapper, digestBuffer,
							this.verifyingProperties, this.infoWrapperFactory);

			if (result != null) {
				this.errorMessage = result.getMessage();
				this.errorCode = result.getCode();
				return false;
			}
			attrBuffer = ASN1Util.encode(signerInfos);
		} else {
			attrBuffer = content;
		}

		// signature on digest or signed attributes
		final byte[] signature = pkcs7.getEncryptedDigest();

		CryptoLogger.log(MessageFormat.format(MessageManager.getMessage(messageKeys[19]), signatureAlgorithm
				.toString()));
		boolean verified = SignedDataVerifier.verifySignature(attrBuffer, signature,
				signatureAlgorithm, cert, digestAlg);
		// alternate verification
		if (!verified) {
			if (signerInfos != null) {
				ByteArrayOutputStream baos = null;
				baos = new ByteArrayOutputStream();
				signerInfos.BERencode(signerInfos.getTag(), baos);
				final byte[] oldAttrBuffer = baos.toByteArray();
				verified = SignedDataVerifier.verifySignature(oldAttrBuffer,
						signature, signatureAlgorithm, cert, digestAlg);
				if (!verified) {
					this.errorMessage = MessageManager.getMessage(messageKeys[3]);
					this.errorCode = 1009;
					return false;
				}
			} else {
				this.errorMessage = MessageManager.getMessage(messageKeys[15]);
				this.errorCode = 1009;
				return false;
			}
		}
		CryptoLogger.log(MessageFormat.format(MessageManager.getMessage(messageKeys[21]),
				signatureAlgorithm.toString()));

		// check feed hashes
		if (feed != null) {
			checkReferenceDigests(feed);
			if (this.errorCode != -1) {
				return false;
			}
		}
		endStage(3);

		// check signing certitificate is in the list of certificates contained in
		// the message
		if (!SignatureUtils.isCertificateInSignature(signerInfos, cert)) {
			this.errorMessage = MessageManager.getMessage(messageKeys[11]);
			this.errorCode = 1039;
			return false;
		}

		// Verify signing certificate at the signing time
		Date verifyingDate = this.verifyingProperties.getVerifyingDate();
		final RevocationChecker verify = new RevocationChecker(this.verifyingProperties, certificateProvider,
				verifyingDate, this.resultWrapper);

		// timestamps already present in the signature
		final String[] tsLocations = TimeStampUtils.findAttributeIndexes(pkcs7);

		boolean timestamped = tsLocations.length > 0;

		if (this.verifyingProperties.getNewSignatureType() != null
				&& this.verifyingProperties.getNewSignatureType().hasTimestamp()
				&& !timestamped) {

			// Create new timestamping result wrapper
			final TimeStampingResultWrapper tswrapper = new TimeStampingResultWrapper();

			startStage(0);

			final TimeStampClient client = new TimeStampClient(this.verifyingProperties
					.getTimeStampingProperties(), provider);

			final byte[] signatureValueDigest = hashMessage(signature, this.verifyingProperties
					.getTimeStampingProperties().getDigestAlgorithm());

			final ContentInfo contentInfo = client.requestTimeStampWithWrapper(
					signatureValueDigest, this.verifyingProperties
							.getTimeStampingProperties().getDigestAlgorithm(), tswrapper,
					this.verifyingProperties.getLocalStore(), this.infoWrapperFactory);

			// add timestamp as signer's unsigned attribute
			SET unsignedAttributes = null;
			if (pkcs7.getUnauthenticatedAttributes() != null) {
				unsignedAttributes = pkcs7.getUnauthenticatedAttributes();
			} else {
				unsignedAttributes = new SET();
				pkcs7.b(unsignedAttributes);
			}

			// PKCS7 attr
			final SET uattrValues = new SET();
			uattrValues.addElement(contentInfo);

			final Attribute uattr = new Attribute(
					new OBJECT_IDENTIFIER(messageKeys[6]), uattrValues);

			unsignedAttributes.addElement(uattr);

			verifyingDate = client.verifyAndGetDate(contentInfo, signature, verify, null);

			endStage(0);

			// set timestamped content information
			final SignedData signedDataPKCS7 = pkcs7.p();

			final ContentInfo signedContentInfo = new ContentInfo(
					signedDataPKCS7);
			final ByteArrayOutputStream contentInfoOut = new ByteArrayOutputStream();
			signedContentInfo.encode(contentInfoOut);
			if (this.resultWrapper != null) {
				this.resultWrapper.setTimeStampingWrapper(tswrapper);
			}
		} else if (this.verifyingProperties.getNewSignatureType() != null
				&& this.verifyingProperties.getTimeStampId() != null) {

			startStage(7);

			// get timestamp id
			final SET attributes = pkcs7.getUnauthenticatedAttributes();
			final OBJECT_IDENTIFIER tsOID = new OBJECT_IDENTIFIER(messageKeys[8]);
			verifyingDate = null;
			final int timeStampLocation = Integer.parseInt(this.verifyingProperties
					.getTimeStampId());

			if (attributes != null) {
				if (timeStampLocation < attributes.size()) {
					// good attribute location
					final Attribute attribute = (Attribute) attributes
							.elementAt(timeStampLocation);// $NON-NLS-1$

					if (tsOID.equals(attribute.getType())) {
						// first value of the timestamp attribute
						final ASN1Value attrValue = attribute.getValues().elementAt(0);
						final TimeStampClient client = new TimeStampClient(
								this.verifyingProperties.getTimeStampingProperties(), provider);

						final ByteArrayOutputStream got = new ByteArrayOutputStream();

						attrValue.encode(got);

						ContentInfo ci = null;

						try {
							ci = (ContentInfo) ASN1Utils.decode(ContentInfo
									.getTemplate(), got.toByteArray());
						} catch (final Exception e) {
							// do nothing
						}
						if (ci != null) {
							verifyingDate = client.verifyAndGetDate(ci, signature, verify, this.verifyingProperties.getLocalStore());
							if (this.resultWrapper != null) {
								this.resultWrapper.setTimeSource(0);
							}
							this.resultWrapper
									.setTimeStampingWrapper(ASN1Utils
											.createTimeStampingWrapper(ci, this.verifyingProperties
															.getLocalStore(), this.infoWrapperFactory));
						} else {
							final ASN1Value timestamp2 = ASN1Util.decode(OCTET_STRING.getTemplate(), ASN1Util
									.encode(attrValue));
							final byte[] finalTimestamp = ((OCTET_STRING) timestamp2).toByteArray();
							verifyingDate = client.verifyTokenDate(finalTimestamp,
									signature, verify, null);

							if (this.resultWrapper != null) {
								this.resultWrapper.setTimeSource(0);
							}
							this.resultWrapper
									.setTimeStampingWrapper(ASN1Utils.createTimeStampingWrapperFromToken(
											finalTimestamp, this.verifyingProperties
													.getLocalStore(), this.infoWrapperFactory));
						}
					}
				} else {
					throw new X509Exception(MessageManager
							.getMessage(messageKeys[20]),
							1010);
				}
			}
			if (verifyingDate == null) {
				throw new X509Exception(MessageManager
						.getMessage(messageKeys[14]),
						1011);
			}
			endStage(7);
		} else {
			verifyingDate = this.verifyingProperties.getVerifyingDate();
		}

		startStage(4);
		verify.setVerificationDate(verifyingDate);

		if (this.resultWrapper != null) {
			this.resultWrapper.setTime(verifyingDate);
		}

		verified = verify.isCertificateValid(cert);

		if (!verified) {
			String signingDateText = "";//$NON-NLS-1$
			try {
				signingDateText = cert.getInfo().getSubject().getRFC1485();
			} catch (final InvalidBERException v) {
				// do nothing
			}

			this.errorMessage = MessageFormat
					.format(MessageManager.getMessage(messageKeys[7]),
							signingDateText, verifyingDate);
			this.errorCode = 1002;

			return false;
		} else {
			// verify if signing certificate chain is trusted
			verify.verifyCertificate(cert, true, 1, null);
			endStage(4);
		}

		if (this.resultWrapper != null) {
			this.resultWrapper.setAttributes(ASN1Utils.getAttributes(signerInfos, pkcs7));
		}
		return true;
	}

	/**
	 * Check reference digests found in feed entries with properties from configuration wrappers.
	 * A differing or unverifiable digest sets the error message and error code.
	 * 
	 * @param feed
	 *            to be checked
	 */
	private void checkReferenceDigests(final Feed feed) {
		final List<FeedItem> items = feed.getItems();

		PublicProvider provider = new PublicProvider();

		for (final FeedItem item : items) {
			final URI end = item.getLink();
			final URI start = this.verifyingProperties.getReferenceWrappers()
					.get(0).getDataLocation();
			URI absolute = null;

			try {
				absolute = new URI(start.getScheme(), start
						.getSchemeSpecificPart(), end.getPath());

				final String base64feed = provider.binToB64(DataReader
						.digest(new InputData(absolute), SupportedDigestAlgorithm
								.fromIdentifier(item.getMeta().getAlgorithm()), null));

				// compare digests
				// report possible difference
				if (!base64feed.equals(item.getEnclosure().getValue())) {
					System.err.println(messageKeys[13]);
					this.errorMessage = MessageManager.getMessage(messageKeys[0]);
					this.errorCode = 1007;
				}
			} catch (final Exception e) {
				e.printStackTrace();
				this.errorMessage = MessageManager.getMessage(messageKeys[0]);
				this.errorCode = 1007;
			}
		}
	}
}
