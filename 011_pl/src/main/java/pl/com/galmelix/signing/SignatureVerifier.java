/*
 * Verifies one CMS signer: it hashes the signed content, checks the signed attributes against that
 * digest, checks the signature value with the signing certificate's key, and can check sitemap
 * data references. It then picks the time to validate at: a newly requested timestamp, an embedded
 * timestamp chosen by index, or the configured date. Finally it checks the certificate's
 * revocation status at that time. State is shared through inherited fields: errorMessage,
 * errorCode, verifyingResult, verifyingProperties, cryptoProvider and timeStampProvider. A failed
 * check either returns false with errorMessage and errorCode set, or throws an EngineException or
 * EngineCodeException carrying a numeric code.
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
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.config.crypto.CryptoConfig;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.SignatureUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.VerifierAdapter;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.encoding.Certificate;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.encoding.TbsCertificate;
import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.tagcodec.envelope.Envelope;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.certificate.EngineCodeException;
import pl.com.galmelix.certificate.TimeStampService;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.xml.link.Sitemap;
import pl.com.galmelix.xml.link.SitemapUrl;

public class SignatureVerifier extends VerifierAdapter {

    /**
     * Stays null until setCertificateInfoWrapperFactory is called. It is passed on to cert-path
     * building, signed-attribute checks and timestamp wrapper creation, so it should be set before
     * verifying.
     */
    CertificateInfoWrapperFactory certificateInfoWrapperFactory = null;

    /**
     * Holds 22 strings filled once by the static block. Code below reads them by index, as
     * OBJECT_IDENTIFIER values, as MessageManager keys and as one stderr line.
     */
    private static final String[] TEXTS;

    // Unpacks the encoded string table.
    static {
        // The work runs in two passes that use different keys. Each pass cuts its packed source
        // into chunks, and the length of each chunk is taken from the character that follows the
        // previous chunk.
        final String[] texts = new String[22];
        final int[] masks = {77, 18, 31, 10, 47, 68, 29};
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u001a';
        int position = -1;
        int key = 16;
        boolean lastPart = false;
        while (true) {
            position++;
            final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                // Each char is XORed with the pass key combined with one of seven masks. The mask
                // is chosen by the char's index within the chunk modulo 7.
                chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
                index++;
            } while (index < chars.length);
            texts[count++] = new String(chars).intern();
            position += chunkLength;
            // If more characters remain, the next chunk length is read here. Otherwise the second
            // pass starts, or the loop ends once the second pass is exhausted.
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
            } else if (lastPart) {
                break;
            } else {
                lastPart = true;
                packed = "";
                packedLength = "".length();
                chunkLength = '\u001a';
                position = -1;
                key = 57;
            }
        }
        TEXTS = texts;
    }

    @Override
    public void setCertificateInfoWrapperFactory(final CertificateInfoWrapperFactory fi) {
        this.certificateInfoWrapperFactory = fi;
    }

    /**
     * Clears the error state left by any earlier call. It then takes the signing certificate from
     * the signer info itself and delegates the whole check to verifyWithSigningCertificate.
     */
    public boolean verify(final SignerInfo cms, final Sitemap sm) throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException, EngineCodeException, pl.com.galmelix.timestamp.CodedException, EngineException, NoSuchAlgorithmException, CodedException {
        this.errorMessage = "";
        this.errorCode = Integer.valueOf("-1");
        return this.verifyWithSigningCertificate(cms, ASN1Utils.getSigningCertificate(cms), sm);
    }

    /**
     * Steps run in this order: build the cert path, compute the content digest, check a timestamp
     * token's own digest, check the signed attributes, check the signature, check the sitemap
     * references, check the signing-certificate attribute, choose the verification time, then
     * check revocation. Each failing step returns false at once.
     */
    public boolean verifyWithSigningCertificate(final SignerInfo cms, final org.mozilla.jss.pkix.cert.Certificate signingCertificate, final Sitemap sitemap) throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException, EngineCodeException, pl.com.galmelix.timestamp.CodedException,
            EngineException, NoSuchAlgorithmException, CodedException {
        this.errorMessage = "";
        this.errorCode = Integer.valueOf("-1");
        // Paired with endPhase(3) after the sitemap check. Both return false paths inside that
        // span leave the phase open.
        this.beginPhase(3);
        if (this.verifyingResult != null) {
            this.verifyingResult.setSigningCertificate(signingCertificate);
        }
        if (this.verifyingResult != null) {
            // Cert-path building is skipped when only cryptographic verification is requested. TSL
            // loading runs first so that its certificates are in the local store before
            // buildCertPath searches it.
            if (!this.verifyingProperties.isPerformOnlyCryptoVerification()) {
                if (CryptoConfig.isTslEnabled()) {
                    LocalStore.buildFromTSL(this.verifyingProperties.getLocalStore(), signingCertificate, this.verifyingProperties.getVerifyingDate());
                }
                final CertificateInfoWrapper[] certPath = ASN1Utils.buildCertPath(signingCertificate, this.verifyingProperties.getLocalStore(), this.certificateInfoWrapperFactory, this.verifyingProperties.getVerifyingDate());
                this.verifyingResult.setCertPath(certPath);
            }
            this.verifyingResult.setVerifyingLocalStore(this.verifyingProperties.getLocalStore());
            this.verifyingResult.setSigningCertificate(signingCertificate);
        }
        // Both algorithms come from the signer info. The signature algorithm is resolved from the
        // encryption algorithm identifier combined with the digest algorithm.
        final SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromOid(cms.getDigestAlgorithm().toOID());
        final SupportedSignatureAlgorithm signatureAlgorithm = SupportedSignatureAlgorithm.fromAlgorithm(cms.getDigestEncryptionAlgorithmIdentifier(), digestAlgorithm);
        // Holds the in-memory content bytes only for the octet-string, certificate and TBS
        // certificate branches. It is later used as the signed data when there are no signed
        // attributes.
        byte[] buffer = null;
        byte[] digest;
        try {
            final ContentInfo signData = cms.p().d();
            // Chooses how to hash the content by its content-type OID. Octet strings are hashed
            // either from a file stream or from their bytes. Certificate and TBS certificate
            // content is re-encoded with ASN1Util.encode before hashing, and envelope content is
            // hashed from getContent().
            if (signData.getContentType().equals(new OBJECT_IDENTIFIER(TEXTS[15])) || signData.getContentType().equals(new OBJECT_IDENTIFIER(TEXTS[14]))) {
                final OCTET_STRING os = (OCTET_STRING) signData.getInterpretedContent();
                if (os.b()) {
                    final FileInputStream fi = new FileInputStream(os.c());
                    digest = cryptoProvider.hashMessage(fi, digestAlgorithm);
                    fi.close();
                } else {
                    buffer = os.toByteArray();
                    digest = cryptoProvider.hashMessage(buffer, digestAlgorithm);
                }
            } else if (signData.getContentType().equals(new OBJECT_IDENTIFIER(TEXTS[13]))) {
                buffer = ASN1Util.encode((Certificate) signData.getInterpretedContent());
                digest = cryptoProvider.hashMessage(buffer, digestAlgorithm);
            } else if (signData.getContentType().equals(new OBJECT_IDENTIFIER(TEXTS[2]))) {
                buffer = ASN1Util.encode((TbsCertificate) signData.getInterpretedContent());
                digest = cryptoProvider.hashMessage(buffer, digestAlgorithm);
            } else if (signData.getContentType().equals(new OBJECT_IDENTIFIER(TEXTS[18]))) {
                final Envelope env = (Envelope) signData.getInterpretedContent();
                digest = cryptoProvider.hashMessage(env.getContent(), digestAlgorithm);
            } else {
                // An unrecognised content type throws here, but the catch below swallows it and
                // moves to the detached-data fallback.
                throw new EngineException(MessageManager.getMessage(TEXTS[3]), 1034);
            }
        } catch (Exception ex) {
            if (this.verifyingProperties.getSignedDataBuffer() != null) {
                digest = cryptoProvider.hashMessage(this.verifyingProperties.getSignedDataBuffer(), digestAlgorithm);
            } else if (this.verifyingProperties.getReferenceWrappers() != null && this.verifyingProperties.getReferenceWrappers().size() > 0) {
                final ReferenceWrapper ref = (ReferenceWrapper) this.verifyingProperties.getReferenceWrappers().get(0);
                if (this.verifyingResult != null) {
                    this.verifyingResult.setSignedData(ref.getDataLocation());
                }
                final TransportSource ts = new TransportSource(ref.getDataLocation());
                digest = DataReader.readDigest(ts, digestAlgorithm, null);
            } else {
                Log.log(MessageManager.getMessage(TEXTS[9]));
                throw new EngineException(MessageManager.getMessage(TEXTS[21]), 1038);
            }
        }
        // Only for PKCS#7 timestamp signatures with the content type in TEXTS[12]. The content is
        // decoded with TbsCertList's decoder, and the expected digest and its algorithm are read
        // from that structure.
        if (this.verifyingResult.getSignatureType() == SignatureType.TIMESTAMP_P7) {
            final ContentInfo signData = cms.p().d();
            if (signData.getContentType().equals(new OBJECT_IDENTIFIER(TEXTS[12]))) {
                final OCTET_STRING os2 = (OCTET_STRING) signData.getInterpretedContent();
                final TbsCertList tstInfo = (TbsCertList) TbsCertList.getDecoder().decode(new ByteArrayInputStream(os2.toByteArray()));
                final SupportedDigestAlgorithm algorithm = SupportedDigestAlgorithm.fromOid(tstInfo.getSignatureAlgorithm().getName().a_4());
                final byte[] digestExpected = tstInfo.getSignatureAlgorithm().getValue().a_4();
                if (this.verifyingProperties.getReferenceWrappers() != null && this.verifyingProperties.getReferenceWrappers().size() > 0) {
                    final ReferenceWrapper ref = (ReferenceWrapper) this.verifyingProperties.getReferenceWrappers().get(0);
                    if (this.verifyingResult != null) {
                        this.verifyingResult.setSignedData(ref.getDataLocation());
                    }
                    final TransportSource ts = new TransportSource(ref.getDataLocation());
                    byte[] buffer2 = null;
                    // A read failure is swallowed and leaves buffer2 null. The comparison then
                    // fails with code 1007 instead of throwing.
                    try {
                        buffer2 = DataReader.readDigest(ts, algorithm, null);
                    } catch (Exception ex2) {
                    }
                    if (!ByteUtils.areEqual(buffer2, digestExpected)) {
                        this.errorMessage = MessageManager.getMessage(TEXTS[8]);
                        this.errorCode = Integer.valueOf("1007");
                        return false;
                    }
                } else {
                    // A timestamp of this content type can only be checked against external data,
                    // so having no reference wrapper is an error with code 1038.
                    throw new EngineException(MessageManager.getMessage(TEXTS[7]), 1038);
                }
            }
        }
        final SET signedAttributes = cms.getAuthenticatedAttributes();
        byte[] encoded;
        // Without signed attributes the signature covers the raw content buffer. With them, it
        // covers the encoded attribute set, and checkSignedAttributes first compares those
        // attributes with the computed digest.
        if (signedAttributes == null) {
            encoded = buffer;
        } else {
            final VerificationResult tsResult = TimeStampUtils.checkSignedAttributes(signedAttributes, this.verifyingResult, digest, this.verifyingProperties, this.certificateInfoWrapperFactory);
            // A non-null result means a signed-attribute check failed. Its message and code become
            // the verifier's error.
            if (tsResult != null) {
                this.errorMessage = tsResult.getMessage();
                this.errorCode = Integer.valueOf(tsResult.getCode());
                return false;
            }
            encoded = ASN1Util.encode(signedAttributes);
        }
        final byte[] signatureValue = cms.getEncryptedDigest();
        boolean isCorrectSignature = false;
        Log.log(MessageFormat.format(MessageManager.getMessage(TEXTS[5]), signatureAlgorithm.toString()));
        isCorrectSignature = cryptoProvider.verifySignature(encoded, signatureValue, signatureAlgorithm, signingCertificate);
        if (!isCorrectSignature) {
            if (signedAttributes == null) {
                this.errorMessage = MessageManager.getMessage(TEXTS[16]);
                this.errorCode = Integer.valueOf("1009");
                return false;
            }
            // Retry with an alternative encoding of the signed attributes.
            boolean verifyRawData = false;
            final ByteArrayOutputStream rawbaos = new ByteArrayOutputStream();
            signedAttributes.BERencode(signedAttributes.getTag(), rawbaos);
            encoded = rawbaos.toByteArray();
            verifyRawData = cryptoProvider.verifySignature(encoded, signatureValue, signatureAlgorithm, signingCertificate);
            if (!verifyRawData) {
                this.errorMessage = MessageManager.getMessage(TEXTS[17]);
                this.errorCode = Integer.valueOf("1009");
                return false;
            }
        }
        Log.log(MessageFormat.format(MessageManager.getMessage(TEXTS[1]), signatureAlgorithm.toString()));
        // checkDataReferences reports failure only through errorMessage, so a non-empty message
        // after the call means a data reference did not match.
        if (sitemap != null) {
            this.checkDataReferences(sitemap);
            if (this.errorMessage != null && this.errorMessage.length() > 0) {
                return false;
            }
        }
        this.endPhase(3);
        // Runs only after the signature is accepted and fails with code 1039.
        if (!TimeStampUtils.checkSigningCertificate(signedAttributes, signingCertificate)) {
            this.errorMessage = MessageManager.getMessage(TEXTS[10]);
            this.errorCode = Integer.valueOf("1039");
            return false;
        }
        Date verifyingDate = this.verifyingProperties.getVerifyingDate();
        // The checker is built with the configured date. That date may be replaced by a timestamp
        // time before setVerificationDate is called further down.
        final RevocationChecker vc = new RevocationChecker(this.verifyingProperties, cryptoProvider, verifyingDate, this.verifyingResult);
        final boolean hasTimeStamp = SignatureUtils.getTimeStamps(cms).length > 0;
        // With no new signature type requested, verifyingDate keeps the configured date.
        if (this.verifyingProperties.getNewSignatureType() != null) {
            // When the target signature type needs a timestamp and the signer has none, a new
            // token is requested over the hash of the signature value. The token is added to the
            // signer's unsigned attributes, and its time becomes the verification date.
            if (this.verifyingProperties.getNewSignatureType().hasTimestamp() && !hasTimeStamp) {
                final TimeStampingResultWrapper tsResWrapper = new TimeStampingResultWrapper();
                this.beginPhase(0);
                final TimeStampService tss = new TimeStampService(this.verifyingProperties.getTimeStampingProperties(), this.timeStampProvider);
                final byte[] hashedData = cryptoProvider.hashMessage(signatureValue, this.verifyingProperties.getTimeStampingProperties().getDigestAlgorithm());
                final ContentInfo tst = tss.requestTimeStampWithResult(hashedData, this.verifyingProperties.getTimeStampingProperties().getDigestAlgorithm(), tsResWrapper, this.verifyingProperties.getLocalStore(), this.certificateInfoWrapperFactory);
                final SET signerInfoAttrs;
                // Reuses the existing unsigned attribute set if there is one. Otherwise an empty
                // set is created and attached to the signer, so the added attribute lands on cms.
                if (cms.getUnauthenticatedAttributes() != null) {
                    signerInfoAttrs = cms.getUnauthenticatedAttributes();
                } else {
                    signerInfoAttrs = new SET();
                    cms.b(signerInfoAttrs);
                }
                // Attach the new timestamp token to the unsigned attributes.
                final SET tokenValues = new SET();
                tokenValues.addElement(tst);
                final Attribute attr = new Attribute(new OBJECT_IDENTIFIER(TEXTS[0]), tokenValues);
                signerInfoAttrs.addElement(attr);
                verifyingDate = tss.getTokenTime(tst, signatureValue, vc, null);
                this.endPhase(0);
                final SignedData signedData = cms.p();
                final ContentInfo timeStampedContent = new ContentInfo(signedData);
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                timeStampedContent.encode(baos);
                if (this.verifyingResult != null) {
                    this.verifyingResult.setTimeStampingWrapper(tsResWrapper);
                }
            } else if (this.verifyingProperties.getTimeStampId() != null) {
                // Checks an existing timestamp chosen by its index in the unsigned attributes. For
                // example, a timestamp ID of "2" with two unsigned attributes fails with code
                // 1010, because valid indexes are 0 and 1.
                this.beginPhase(7);
                final OBJECT_IDENTIFIER timeStampOID = new OBJECT_IDENTIFIER(TEXTS[20]);
                // Cleared so that an unsigned attribute set that is missing, or an attribute that
                // is not a timestamp, ends in code 1011 below.
                verifyingDate = null;
                // Integer.parseInt throws NumberFormatException for a non-numeric ID.
                final int tsid = Integer.parseInt(this.verifyingProperties.getTimeStampId());
                final SET unsignedAttributs = cms.getUnauthenticatedAttributes();
                if (unsignedAttributs != null) {
                    if (tsid >= unsignedAttributs.size()) {
                        throw new EngineCodeException(MessageManager.getMessage(TEXTS[19]), 1010);
                    }
                    final Attribute attr2 = (Attribute) unsignedAttributs.elementAt(tsid);
                    if (timeStampOID.equals(attr2.getType())) {
                        final ASN1Value encoded2 = attr2.getValues().elementAt(0);
                        final TimeStampService tss2 = new TimeStampService(this.verifyingProperties.getTimeStampingProperties(), this.timeStampProvider);
                        final ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                        encoded2.encode(baos2);
                        ContentInfo token = null;
                        // The value is first decoded as a ContentInfo token. If that fails, token
                        // stays null and the value is read as an octet string holding a raw
                        // timestamp response.
                        try {
                            token = (ContentInfo) ASN1Utils.decode(ContentInfo.getTemplate(), baos2.toByteArray());
                        } catch (Exception ex3) {
                        }
                        if (token != null) {
                            verifyingDate = tss2.getTokenTime(token, signatureValue, vc, this.verifyingProperties.getLocalStore());
                            if (this.verifyingResult != null) {
                                this.verifyingResult.setTimeSource(0);
                            }
                            this.verifyingResult.setTimeStampingWrapper(ASN1Utils.timeStampingWrapperFromToken(token, this.verifyingProperties.getLocalStore(), this.certificateInfoWrapperFactory));
                        } else {
                            final ASN1Value encodedObj = ASN1Util.decode(OCTET_STRING.getTemplate(), ASN1Util.encode(encoded2));
                            final byte[] content = ((OCTET_STRING) encodedObj).toByteArray();
                            verifyingDate = tss2.getTimeFromResponse(content, signatureValue, vc, null);
                            if (this.verifyingResult != null) {
                                this.verifyingResult.setTimeSource(0);
                            }
                            this.verifyingResult.setTimeStampingWrapper(ASN1Utils.timeStampingWrapperFromBytes(content, this.verifyingProperties.getLocalStore(), this.certificateInfoWrapperFactory));
                        }
                    }
                }
                if (verifyingDate == null) {
                    throw new EngineCodeException(MessageManager.getMessage(TEXTS[6]), 1011);
                }
                this.endPhase(7);
            } else {
                // Taken when a new signature type is set but no timestamp is needed and no
                // timestamp ID is given.
                verifyingDate = this.verifyingProperties.getVerifyingDate();
            }
        }
        this.beginPhase(4);
        // All three time sources end here, so the revocation check and the recorded result use the
        // same date.
        vc.setVerificationDate(verifyingDate);
        if (this.verifyingResult != null) {
            this.verifyingResult.setTime(verifyingDate);
        }
        final boolean res = vc.verifyCertificate(signingCertificate);
        if (!res) {
            // If the subject name cannot be decoded, the message is still built, with an empty
            // name.
            String st = "";
            try {
                st = NameStrings.text(signingCertificate.getInfo().getSubject());
            } catch (InvalidBERException ex4) {
            }
            this.errorMessage = MessageFormat.format(MessageManager.getMessage(TEXTS[4]), st, verifyingDate);
            this.errorCode = Integer.valueOf("1002");
            return false;
        }
        vc.verifyCertificate(signingCertificate, true, 1, null);
        this.endPhase(4);
        if (this.verifyingResult != null) {
            // Recorded only after every check has passed, so a failed verification leaves the
            // attributes unset.
            this.verifyingResult.setAttributes(ASN1Utils.getAttributes(signedAttributes, cms));
        }
        return true;
    }

    /**
     * Checks each sitemap entry against the data beside the first reference wrapper. A missing or
     * empty reference list throws before the try, so that exception escapes this method. An empty
     * URL list leaves the error state unchanged.
     */
    private void checkDataReferences(final Sitemap sm) {
        final List<SitemapUrl> urls = sm.getUrls();
        final PublicProvider provider = new PublicProvider();
        for (final SitemapUrl url : urls) {
            final URI sitemapUri = url.getUrl();
            final URI dataUri = ((ReferenceWrapper) this.verifyingProperties.getReferenceWrappers().get(0)).getDataLocation();
            try {
                // The three-argument URI constructor takes a scheme, a scheme-specific part and a
                // fragment. The sitemap entry's path is therefore attached as the fragment of the
                // data location.
                final URI fileUri = new URI(dataUri.getScheme(), dataUri.getSchemeSpecificPart(), sitemapUri.getPath());
                final TransportSource fileSource = new TransportSource(fileUri);
                // Each entry names its own digest algorithm by URI in its rating value. The Base64
                // form of the computed digest must equal the entry's period value exactly.
                final SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromUri(url.getRating().getValue());
                final byte[] digestB = DataReader.readDigest(fileSource, digestAlgorithm, null);
                final String d = provider.binToB64(digestB);
                // The first mismatch sets code 1007 and stops the loop, so later entries are not
                // checked.
                if (!d.equals(url.getPeriod().getValue())) {
                    System.err.println(TEXTS[11]);
                    this.errorMessage = MessageManager.getMessage(TEXTS[8]);
                    this.errorCode = Integer.valueOf("1007");
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                this.errorMessage = MessageManager.getMessage(TEXTS[8]);
                this.errorCode = Integer.valueOf("1007");
                return;
            }
        }
    }
}
