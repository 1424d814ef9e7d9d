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
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.c.a;
import org.mozilla.jss.c.c;
import org.mozilla.jss.c.u;
import org.mozilla.jss.c.w;

import pl.com.galmelix.config.crypto.CryptoConfig;
import pl.com.galmelix.crypto.common.utils.ByteComparator;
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
import pl.com.galmelix.crypto.provider.KeyGenerationException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.encoding.Certificate;
import pl.com.galmelix.encoding.CertificateUtils;
import pl.com.galmelix.encoding.TbsCertificate;
import pl.com.galmelix.encoding.TimeStampTokenInfo;
import pl.com.galmelix.tagcodec.envelope.Envelope;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.certificate.EngineCodeException;
import pl.com.galmelix.certificate.TimeStampService;
import pl.com.galmelix.certificate.ValidationException;
import pl.com.galmelix.certificate.VerifyingContext;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.xml.link.Sitemap;
import pl.com.galmelix.xml.link.SitemapUrl;

public class SignatureVerifier extends VerifierAdapter {

    CertificateInfoWrapperFactory certificateInfoWrapperFactory = null;

    private static final String[] TEXTS;

    // Unpacks the encoded string table.
    static {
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
                chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
                index++;
            } while (index < chars.length);
            texts[count++] = new String(chars).intern();
            position += chunkLength;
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

    public boolean verify(final w cms, final Sitemap sm) throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException, EngineCodeException, ValidationException, EngineException, NoSuchAlgorithmException, KeyGenerationException {
        this.errorMessage = "";
        this.errorCode = Integer.valueOf("-1");
        return this.verifyWithSigningCertificate(cms, CertificateUtils.getSigningCertificate(cms), sm);
    }

    public boolean verifyWithSigningCertificate(final w cms, final org.mozilla.jss.d.a.a signingCertificate, final Sitemap sitemap) throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException, EngineCodeException, ValidationException,
            EngineException, NoSuchAlgorithmException, KeyGenerationException {
        this.errorMessage = "";
        this.errorCode = Integer.valueOf("-1");
        this.beginPhase(3);
        if (this.verifyingResult != null) {
            this.verifyingResult.setSigningCertificate(signingCertificate);
        }
        if (this.verifyingResult != null) {
            if (!this.verifyingProperties.isPerformOnlyCryptoVerification()) {
                if (CryptoConfig.isTslEnabled()) {
                    LocalStore.buildFromTSL(this.verifyingProperties.getLocalStore(), signingCertificate, this.verifyingProperties.getVerifyingDate());
                }
                final CertificateInfoWrapper[] certPath = CertificateUtils.buildCertPath(signingCertificate, this.verifyingProperties.getLocalStore(), this.certificateInfoWrapperFactory, this.verifyingProperties.getVerifyingDate());
                this.verifyingResult.setCertPath(certPath);
            }
            this.verifyingResult.setVerifyingLocalStore(this.verifyingProperties.getLocalStore());
            this.verifyingResult.setSigningCertificate(signingCertificate);
        }
        final SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromOid(cms.f().a());
        final SupportedSignatureAlgorithm signatureAlgorithm = SupportedSignatureAlgorithm.fromAlgorithm(cms.k(), digestAlgorithm);
        byte[] buffer = null;
        byte[] digest;
        try {
            final c signData = cms.p().d();
            if (signData.b().equals(new T(TEXTS[15])) || signData.b().equals(new T(TEXTS[14]))) {
                final V os = (V) signData.d();
                if (os.b()) {
                    final FileInputStream fi = new FileInputStream(os.c());
                    digest = cryptoProvider.hashMessage(fi, digestAlgorithm);
                    fi.close();
                } else {
                    buffer = os.a_4();
                    digest = cryptoProvider.hashMessage(buffer, digestAlgorithm);
                }
            } else if (signData.b().equals(new T(TEXTS[13]))) {
                buffer = i.a((Certificate) signData.d());
                digest = cryptoProvider.hashMessage(buffer, digestAlgorithm);
            } else if (signData.b().equals(new T(TEXTS[2]))) {
                buffer = i.a((TbsCertificate) signData.d());
                digest = cryptoProvider.hashMessage(buffer, digestAlgorithm);
            } else if (signData.b().equals(new T(TEXTS[18]))) {
                final Envelope env = (Envelope) signData.d();
                digest = cryptoProvider.hashMessage(env.getContent(), digestAlgorithm);
            } else {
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
        if (this.verifyingResult.getSignatureType() == SignatureType.TIMESTAMP_P7) {
            final c signData = cms.p().d();
            if (signData.b().equals(new T(TEXTS[12]))) {
                final V os2 = (V) signData.d();
                final TimeStampTokenInfo tstInfo = (TimeStampTokenInfo) TimeStampTokenInfo.getTemplate().a(new ByteArrayInputStream(os2.a_4()));
                final SupportedDigestAlgorithm algorithm = SupportedDigestAlgorithm.fromOid(tstInfo.getMessageImprint().getHashAlgorithm().a_4());
                final byte[] digestExpected = tstInfo.getMessageImprint().getHashedMessage().a_4();
                if (this.verifyingProperties.getReferenceWrappers() != null && this.verifyingProperties.getReferenceWrappers().size() > 0) {
                    final ReferenceWrapper ref = (ReferenceWrapper) this.verifyingProperties.getReferenceWrappers().get(0);
                    if (this.verifyingResult != null) {
                        this.verifyingResult.setSignedData(ref.getDataLocation());
                    }
                    final TransportSource ts = new TransportSource(ref.getDataLocation());
                    byte[] buffer2 = null;
                    try {
                        buffer2 = DataReader.readDigest(ts, algorithm, null);
                    } catch (Exception ex2) {
                    }
                    if (!ByteComparator.areEqual(buffer2, digestExpected)) {
                        this.errorMessage = MessageManager.getMessage(TEXTS[8]);
                        this.errorCode = Integer.valueOf("1007");
                        return false;
                    }
                } else {
                    throw new EngineException(MessageManager.getMessage(TEXTS[7]), 1038);
                }
            }
        }
        final ac signedAttributes = cms.h();
        byte[] encoded;
        if (signedAttributes == null) {
            encoded = buffer;
        } else {
            final VerificationResult tsResult = TimeStampUtils.checkSignedAttributes(signedAttributes, this.verifyingResult, digest, this.verifyingProperties, this.certificateInfoWrapperFactory);
            if (tsResult != null) {
                this.errorMessage = tsResult.getMessage();
                this.errorCode = Integer.valueOf(tsResult.getCode());
                return false;
            }
            encoded = i.a(signedAttributes);
        }
        final byte[] signatureValue = cms.l();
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
            signedAttributes.b(signedAttributes.a_3(), rawbaos);
            encoded = rawbaos.toByteArray();
            verifyRawData = cryptoProvider.verifySignature(encoded, signatureValue, signatureAlgorithm, signingCertificate);
            if (!verifyRawData) {
                this.errorMessage = MessageManager.getMessage(TEXTS[17]);
                this.errorCode = Integer.valueOf("1009");
                return false;
            }
        }
        Log.log(MessageFormat.format(MessageManager.getMessage(TEXTS[1]), signatureAlgorithm.toString()));
        if (sitemap != null) {
            this.checkDataReferences(sitemap);
            if (this.errorMessage != null && this.errorMessage.length() > 0) {
                return false;
            }
        }
        this.endPhase(3);
        if (!TimeStampUtils.checkSigningCertificate(signedAttributes, signingCertificate)) {
            this.errorMessage = MessageManager.getMessage(TEXTS[10]);
            this.errorCode = Integer.valueOf("1039");
            return false;
        }
        Date verifyingDate = this.verifyingProperties.getVerifyingDate();
        final VerifyingContext vc = new VerifyingContext(this.verifyingProperties, cryptoProvider, verifyingDate, this.verifyingResult);
        final boolean hasTimeStamp = SignatureUtils.getTimeStamps(cms).length > 0;
        if (this.verifyingProperties.getNewSignatureType() != null) {
            if (this.verifyingProperties.getNewSignatureType().hasTimestamp() && !hasTimeStamp) {
                final TimeStampingResultWrapper tsResWrapper = new TimeStampingResultWrapper();
                this.beginPhase(0);
                final TimeStampService tss = new TimeStampService(this.verifyingProperties.getTimeStampingProperties(), this.timeStampProvider);
                final byte[] hashedData = cryptoProvider.hashMessage(signatureValue, this.verifyingProperties.getTimeStampingProperties().getDigestAlgorithm());
                final c tst = tss.requestTimeStampWithResult(hashedData, this.verifyingProperties.getTimeStampingProperties().getDigestAlgorithm(), tsResWrapper, this.verifyingProperties.getLocalStore(), this.certificateInfoWrapperFactory);
                final ac signerInfoAttrs;
                if (cms.m() != null) {
                    signerInfoAttrs = cms.m();
                } else {
                    signerInfoAttrs = new ac();
                    cms.b(signerInfoAttrs);
                }
                // Attach the new timestamp token to the unsigned attributes.
                final ac tokenValues = new ac();
                tokenValues.a(tst);
                final a attr = new a(new T(TEXTS[0]), tokenValues);
                signerInfoAttrs.a(attr);
                verifyingDate = tss.getTokenTime(tst, signatureValue, vc, null);
                this.endPhase(0);
                final u signedData = cms.p();
                final c timeStampedContent = new c(signedData);
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                timeStampedContent.a(baos);
                if (this.verifyingResult != null) {
                    this.verifyingResult.setTimeStampingWrapper(tsResWrapper);
                }
            } else if (this.verifyingProperties.getTimeStampId() != null) {
                this.beginPhase(7);
                final T timeStampOID = new T(TEXTS[20]);
                verifyingDate = null;
                final int tsid = Integer.parseInt(this.verifyingProperties.getTimeStampId());
                final ac unsignedAttributs = cms.m();
                if (unsignedAttributs != null) {
                    if (tsid >= unsignedAttributs.a_4()) {
                        throw new EngineCodeException(MessageManager.getMessage(TEXTS[19]), 1010);
                    }
                    final a attr2 = (a) unsignedAttributs.a(tsid);
                    if (timeStampOID.equals(attr2.a_4())) {
                        final j encoded2 = attr2.b().a(0);
                        final TimeStampService tss2 = new TimeStampService(this.verifyingProperties.getTimeStampingProperties(), this.timeStampProvider);
                        final ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                        encoded2.a(baos2);
                        c token = null;
                        try {
                            token = (c) CertificateUtils.decode(c.g(), baos2.toByteArray());
                        } catch (Exception ex3) {
                        }
                        if (token != null) {
                            verifyingDate = tss2.getTokenTime(token, signatureValue, vc, this.verifyingProperties.getLocalStore());
                            if (this.verifyingResult != null) {
                                this.verifyingResult.setTimeSource(0);
                            }
                            this.verifyingResult.setTimeStampingWrapper(CertificateUtils.timeStampingWrapperFromToken(token, this.verifyingProperties.getLocalStore(), this.certificateInfoWrapperFactory));
                        } else {
                            final j encodedObj = i.a(V.d(), i.a(encoded2));
                            final byte[] content = ((V) encodedObj).a_4();
                            verifyingDate = tss2.getTimeFromResponse(content, signatureValue, vc, null);
                            if (this.verifyingResult != null) {
                                this.verifyingResult.setTimeSource(0);
                            }
                            this.verifyingResult.setTimeStampingWrapper(CertificateUtils.timeStampingWrapperFromBytes(content, this.verifyingProperties.getLocalStore(), this.certificateInfoWrapperFactory));
                        }
                    }
                }
                if (verifyingDate == null) {
                    throw new EngineCodeException(MessageManager.getMessage(TEXTS[6]), 1011);
                }
                this.endPhase(7);
            } else {
                verifyingDate = this.verifyingProperties.getVerifyingDate();
            }
        }
        this.beginPhase(4);
        vc.setVerifyingDate(verifyingDate);
        if (this.verifyingResult != null) {
            this.verifyingResult.setTime(verifyingDate);
        }
        final boolean res = vc.verifyCertificate(signingCertificate);
        if (!res) {
            String st = "";
            try {
                st = signingCertificate.e().g().d();
            } catch (InvalidBERException ex4) {
            }
            this.errorMessage = MessageFormat.format(MessageManager.getMessage(TEXTS[4]), st, verifyingDate);
            this.errorCode = Integer.valueOf("1002");
            return false;
        }
        vc.addCertificate(signingCertificate, true, 1, null);
        this.endPhase(4);
        if (this.verifyingResult != null) {
            this.verifyingResult.setAttributes(CertificateUtils.getAttributes(signedAttributes, cms));
        }
        return true;
    }

    private void checkDataReferences(final Sitemap sm) {
        final List<SitemapUrl> urls = sm.getUrls();
        final PublicProvider provider = new PublicProvider();
        for (final SitemapUrl url : urls) {
            final URI sitemapUri = url.getUrl();
            final URI dataUri = ((ReferenceWrapper) this.verifyingProperties.getReferenceWrappers().get(0)).getDataLocation();
            try {
                final URI fileUri = new URI(dataUri.getScheme(), dataUri.getSchemeSpecificPart(), sitemapUri.getPath());
                final TransportSource fileSource = new TransportSource(fileUri);
                final SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromUri(url.getRating().getValue());
                final byte[] digestB = DataReader.readDigest(fileSource, digestAlgorithm, null);
                final String d = provider.binToB64(digestB);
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
