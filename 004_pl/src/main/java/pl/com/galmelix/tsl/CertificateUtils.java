package pl.com.galmelix.tsl;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.engine.CertificateData;
import pl.com.galmelix.xml.model.Layout2;
import pl.com.galmelix.xml.model.DigitalIdentity;

public class CertificateUtils {

    private static final String[] TEXTS;

    static {
        final String[] texts = new String[2];
        int count = 0;
        final String source = "";
        final int sourceLength = "".length();
        char chunkLength = '\u000e';
        int position = -1;

        // each chunk is prefixed by its length and decoded with a rotating mask
        while (true) {
            position++;
            final char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 1;
                        break;
                    case 1:
                        mask = 61;
                        break;
                    case 2:
                        mask = 124;
                        break;
                    case 3:
                        mask = 2;
                        break;
                    case 4:
                        mask = 77;
                        break;
                    case 5:
                        mask = 120;
                        break;
                    default:
                        mask = 91;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (88 ^ mask));
                index++;
            } while (index < chars.length);

            texts[count++] = new String(chars).intern();

            if ((position += chunkLength) < sourceLength) {
                chunkLength = source.charAt(position);
            } else {
                break;
            }
        }
        TEXTS = texts;
    }

    public static List<String> extractCertificateHashes(final Layout2 certificates) throws InvalidBERException, ProviderException {
        final List<String> hashes = new ArrayList<String>();
        final int flag = Settings2.computeFlag();
        if (flag == 0 || certificates.getChildren() != null) {
            for (final DigitalIdentity tsSigningCertificate : certificates.getChildren()) {
                final CertificateData certificateHolder = tsSigningCertificate.getLayout();
                if (flag == 0 || certificateHolder != null) {
                    hashes.add(hashValue(certificateHolder));
                }
                if (flag == 0) {
                    break;
                }
            }
        }
        return hashes;
    }

    public static Certificate decodeCertificate(final CertificateData cert) {
        final int flag = Settings2.getFlag();
        if ((flag == 0 && cert == null) || cert.getBase64() == null) {
            return null;
        }
        Certificate response = null;
        try {
            byte[] bytes = null;
            final PublicProvider pp = new PublicProvider();
            bytes = pp.b64ToBin(cert.getBase64().trim().replace(" ", ""));
            response = (Certificate) ASN1Utils.decode(Certificate.getTemplate(), bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public static Certificate selectValidCertificate(final List<CertificateData> certificates, final Date date) {
        final int flag = Settings2.getFlag();
        Certificate bestCertificate = null;
        for (final CertificateData certificateHolder : certificates) {
            final Certificate certificate = decodeCertificate(certificateHolder);
            if (flag != 0) {
                return certificate;
            }
            if (certificate == null) {
                continue;
            }
            if (!RevocationChecker.isValidAt(certificate, date)) {
                continue;
            }
            if (bestCertificate == null || bestCertificate.getInfo().getNotBefore().after(certificate.getInfo().getNotBefore())) {
                bestCertificate = certificate;
            }
        }
        return bestCertificate;
    }

    public static void printSerial(final CertificateData cert) {
        try {
            byte[] bytes = null;
            final PublicProvider pp = new PublicProvider();
            bytes = pp.b64ToBin(cert.getBase64().trim().replace(" ", ""));
            final KeyCertInfo certInfo = new KeyCertInfo();
            certInfo.setCert(bytes);
            System.out.println(TEXTS[1] + certInfo.getSerialHex());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String hashValue(final CertificateData cert) {
        try {
            byte[] bytes = null;
            final PublicProvider pp = new PublicProvider();
            bytes = pp.b64ToBin(cert.getBase64().trim().replace(" ", ""));
            bytes = pp.hashMessage(bytes, SupportedDigestAlgorithm.SHA256);

            return pp.binToB64(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String hashCertificate(final Certificate cert) {
        try {
            byte[] bytes = null;
            final PublicProvider pp = new PublicProvider();
            bytes = org.mozilla.jss.asn1.ASN1Util.encode(cert);
            bytes = pp.hashMessage(bytes, SupportedDigestAlgorithm.SHA256);

            return pp.binToB64(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Date parseDate(final String source) throws Exception {
        return DateUtils.parseDate(source);
    }

    public static VerifyingResultWrapper verifySignature(final byte[] documentData, final LocalStore localStore) throws Exception {
        int flag = Settings2.getFlag();
        LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(TEXTS[0]), (Object[]) null));
        final VerifyingProperties verifyingProperties = new VerifyingProperties();
        final boolean revocation = false;
        verifyingProperties.setVerifyWithRevocationValues(revocation);
        final boolean verifyOnCRL = false;
        verifyingProperties.setVerifyOnCRL(verifyOnCRL);
        final Date verifyingDate = new Date();
        verifyingProperties.setVerifyingDate(verifyingDate);
        verifyingProperties.setLocalStore(localStore);
        final SignatureType signatureType = SignatureType.XAdES_BES;
        verifyingProperties.setNewSignatureType(signatureType);
        final boolean performOnlyCryptoVerification = true;
        verifyingProperties.setPerformOnlyCryptoVerification(performOnlyCryptoVerification);
        final VerifyingAdapter verifyingAdapter = new VerifyingAdapter(null, null);
        final PublicProvider publicProvider = new PublicProvider();
        verifyingAdapter.setPublicProvider(publicProvider);
        final XadesSignature[] signatures_list = SignatureHelper.decodeXmlSignatures(documentData, false);
        final VerifyingResultWrapper resultWrapper = verifyingAdapter.verifySignature(signatures_list[0], verifyingProperties);
        try {
            if (flag != 0) {
                NodeHolder[] nodeHolderArray = new NodeHolder[2];
                NodeHolder.setInstances(nodeHolderArray);
            }
            return resultWrapper;
        } catch (Exception ex) {
            throw wrapException(ex);
        }
    }

    private static Exception wrapException(final Exception ex) {
        return ex;
    }
}
