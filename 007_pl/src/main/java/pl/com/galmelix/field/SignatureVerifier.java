/*
 * Static helpers for certificates and XAdES signatures: decoding a base64 certificate into an
 * ASN.1 Certificate, making SHA-256 digests of certificate bytes as base64, parsing dates, and
 * running a crypto-only signature check. Four strings decoded at class load supply the log message
 * key, the date pattern, the time zone and the prefix for printing serials. Several methods branch
 * on the shared Config state, either directly or through Config.fallbackCode.
 */
package pl.com.galmelix.field;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.ASN1Utils;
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
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.engine.CertificateData;
import pl.com.galmelix.xml.model.DigitalIdentity;
import pl.com.galmelix.xml.model.Layout2;

public class SignatureVerifier {
    private static final String strings[];
    static {
        String str[] = new String[4];
        int count = 0;
        String decoded = "";
        int len = decoded.length();
        int x = 14;
        int key = 94;
        boolean secondPart = false;
        int p = -1;
        int[] masks = {111, 73, 122, 24, 45, 21, 82};
        // each encoded part is followed by the length of the next one;
        // the second table starts over with its own length and key
        while (true) {
            p++;
            char[] chars = decoded.substring(p, p + x).toCharArray();
            int ii = 0;
            do {
                chars[ii] = (char) (chars[ii] ^ (key ^ masks[ii % 7]));
                ii++;
            } while (ii < chars.length);

            str[count++] = new String(chars).intern();
            if ((p += x) < len) {
                x = decoded.charAt(p);
                continue;
            }
            // Once the first table is used up, decoding restarts on a second table with its own
            // starting length of 3 and key of 116, and its parts keep filling the same array.
            if (secondPart)
                break;
            secondPart = true;
            decoded = "";
            len = decoded.length();
            x = 3;
            key = 116;
            p = -1;
        }

        strings = str;
    }

    /**
     * Collects a base64 SHA-256 digest for each child identity that has a layout. Children whose
     * layout is null are skipped, and a null child list gives an empty result.
     */
    public static List<String> hashSignatures(Layout2 xml) throws InvalidBERException, ProviderException {
        List<String> digestBase64Links = new ArrayList<String>();
        int fallback = Config.fallbackCode();
        List<DigitalIdentity> strings = xml.getChildren();
        // A nonzero Config state makes fallbackCode return 0, and the child list is then returned
        // as is, without hashing.
        if (fallback == 0)
            return (List) strings;
        if (strings == null)
            return digestBase64Links;

        for(DigitalIdentity al : xml.getChildren()) {
            CertificateData bx = al.getLayout();
            if (fallback != 0 && bx == null)
                continue;

            // digestBase64 yields null when decoding or hashing fails, so the result can hold null
            // entries.
            digestBase64Links.add(SignatureVerifier.digestBase64(bx));
            if (fallback != 0)
                continue;

            break;
        }

        return digestBase64Links;
    }

    /**
     * Returns null when the input has no base64 text or when decoding fails, and a failure is only
     * printed. Outer whitespace and all spaces are stripped before the base64 is decoded and
     * parsed with the certificate ASN.1 template.
     */
    public static org.mozilla.jss.pkix.cert.Certificate decodeSignature(CertificateData bx) {
        if ((Config.getState() == 0 && bx == null) || bx.getBase64() == null)
            return null;

        org.mozilla.jss.pkix.cert.Certificate certificate = null;
        try {
            PublicProvider publicProvider = new PublicProvider();
            byte allBytes[] = publicProvider.b64ToBin(bx.getBase64().trim().replace(" ", ""));
            certificate = (org.mozilla.jss.pkix.cert.Certificate) ASN1Utils.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), allBytes);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return certificate;
    }

    public static void printSerial(CertificateData bx) {
        try {
            PublicProvider publicProvider = new PublicProvider();
            byte allBytes[] = publicProvider.b64ToBin(bx.getBase64().trim().replace(" ", ""));
            KeyCertInfo ci = new KeyCertInfo();
            ci.setCert(allBytes);
            System.out.println(strings[3] + ci.getSerialHex());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hashes the decoded certificate bytes exactly as given, while hashSignature first re-encodes
     * an already parsed certificate. Both return null on any error.
     */
    public static String digestBase64(CertificateData bx) {
        String digest = null;
        try {
            PublicProvider publicProvider = new PublicProvider();
            byte allBytes[] = publicProvider.b64ToBin(bx.getBase64().trim().replace(" ", ""));
            digest = publicProvider.binToB64(publicProvider.hashMessage(allBytes, SupportedDigestAlgorithm.SHA256));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return digest;
    }

    public static String hashSignature(org.mozilla.jss.pkix.cert.Certificate xlx) {
        String hash = null;
        try {
            PublicProvider publicProvider = new PublicProvider();
            hash = publicProvider.binToB64(publicProvider.hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(xlx), SupportedDigestAlgorithm.SHA256));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * A new formatter is made for each call because SimpleDateFormat is not thread-safe. The
     * pattern and time zone come from the decoded table, and a value that does not match the
     * pattern makes parse throw.
     */
    public static Date parseDate(String value) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat(strings[1]);
        format.setTimeZone(TimeZone.getTimeZone(strings[2]));
        return format.parse(value);
    }


    /**
     * Checks only the cryptographic part of a signature: revocation values and CRL checks are
     * switched off, and the check date is the current time. The local store is passed to the
     * verifier unchanged.
     */
    public static VerifyingResultWrapper verifySignature(byte[] fileBytes, LocalStore localStore) throws Exception {
        LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(strings[0]), null));
        VerifyingProperties properties = new VerifyingProperties();
        int state = Config.getState();

        properties.setVerifyWithRevocationValues(false);
        // Weryfikacja po CRL
        properties.setVerifyOnCRL(false);
        properties.setVerifyingDate(new Date());
        // Okreslenie LocalStore do weryfikacji
        properties.setLocalStore(localStore);
        // Ustawienie typu dla nowego podpisu.
        properties.setNewSignatureType(SignatureType.XAdES_BES);
        // flag that indicates whether only the cryptographic part is verified
        properties.setPerformOnlyCryptoVerification(true);
        VerifyingAdapter verifyingAdapter = new VerifyingAdapter(null, null);
        verifyingAdapter.setPublicProvider(new PublicProvider());
        // Only the first decoded signature is verified, so input that holds no signature makes
        // this index fail.
        pl.com.galmelix.xml.document.XadesSignature signedBytes = SignatureHelper.decodeXmlSignatures(fileBytes, false)[0];
        VerifyingResultWrapper resultWrapper = verifyingAdapter.verifySignature(signedBytes, properties);
        try {
            // With a nonzero state, the XmlNodeBase context is set to an empty string before the
            // result is returned.
            if (state != 0)
                XmlNodeBase.setContext("");
            return resultWrapper;
        }
        catch (Exception e) {
            throw e;
        }
    }
}
