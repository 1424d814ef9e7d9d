package pl.com.galmelix.szafir.util;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.IssuerAndSerialNumberWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.localstore.QualifyingCertificate;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.Profile;
import pl.com.galmelix.szafir.config.TimeStampingProperties;
import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.ui.dialogs.ICertificateManager;
import pl.com.galmelix.szafir.ui.dialogs.PINDialog;

/**
 * The certificates of the active profile's crypto providers (those with a private key), as the key
 * dialogs offer them. A certificate is fit for signing or time-stamp authorisation while it is
 * unlocked and valid now, for decryption when it also allows key encipherment. With
 * {@code useProfileLimitation} the time-stamp certificates must also meet the profile's limitation
 * (the configuration page that sets that limitation lists them without it).
 */
public class CertificateManager implements ICertificateManager {

    private final boolean useProfileLimitation;
    /**
     * Starts empty so every getter works before the first reloadCert.
     */
    private KeyCertInfo[] certificates = new KeyCertInfo[0];

    public CertificateManager(boolean useProfileLimitation) {
        this.useProfileLimitation = useProfileLimitation;
    }

    /**
     * Reads the key certificates again, asking for PINs through the dialog; true when at least one
     * was found.
     */
    public boolean reloadCert() throws IOException, ProviderException {
        ConfigManager configManager = ConfigManager.getInstance();
        KeyCertInfo[] read;
        try {
            read = configManager.getProviderManager().getKeyCertInfos(
                    new QualifyingCertificate(configManager.getLocalStore()), new DialogPasswordHandler(), true);
        } catch (org.mozilla.jss.asn1.InvalidBERException ex) {
            // The parser's checked exception is passed on as IOException, so callers deal with one
            // kind of read failure.
            throw new IOException(ex);
        }
        // A null result is kept as an empty array, so the filters never meet null.
        certificates = read == null ? new KeyCertInfo[0] : read;
        return certificates.length > 0;
    }

    public KeyCertInfo[] getCertificates() {
        // A copy of the array, so callers cannot change the held list; the KeyCertInfo objects
        // themselves are shared.
        return certificates.clone();
    }

    /**
     * With onlyCorrect false every certificate is returned, in the provider's order.
     */
    public KeyCertInfo[] getCertificatesForSig(boolean onlyCorrect) {
        List<KeyCertInfo> result = new ArrayList<KeyCertInfo>();
        for (KeyCertInfo certInfo : certificates) {
            if (!onlyCorrect || isCorrectCertificateForSig(certInfo)) {
                result.add(certInfo);
            }
        }
        return result.toArray(new KeyCertInfo[result.size()]);
    }

    public KeyCertInfo[] getCertificatesForTS(boolean onlyCorrect) {
        List<KeyCertInfo> result = new ArrayList<KeyCertInfo>();
        for (KeyCertInfo certInfo : certificates) {
            if (!onlyCorrect || isCorrectCertificateForTS(certInfo)) {
                result.add(certInfo);
            }
        }
        return result.toArray(new KeyCertInfo[result.size()]);
    }

    /**
     * Filters on key encipherment alone; lock and validity are not checked here, unlike
     * isCorrectCertificateForDecryption.
     */
    public KeyCertInfo[] getCertificatesForDecryption() {
        List<KeyCertInfo> result = new ArrayList<KeyCertInfo>();
        for (KeyCertInfo certInfo : certificates) {
            if (certInfo.isKeyEncipherment()) {
                result.add(certInfo);
            }
        }
        return result.toArray(new KeyCertInfo[result.size()]);
    }

    /**
     * For signing only lock state and the validity period count.
     */
    public boolean isCorrectCertificateForSig(KeyCertInfo certInfo) {
        return isUsable(certInfo);
    }

    /**
     * Reads the active profile on every call, so a profile switch takes effect without reloading.
     */
    public boolean isCorrectCertificateForTS(KeyCertInfo certInfo) {
        if (!isUsable(certInfo)) {
            return false;
        }
        if (!useProfileLimitation) {
            return true;
        }
        Profile profile = ConfigManager.getInstance().getActiveProfile();
        TimeStampingProperties properties = profile.getTimeStampingProperties();
        // A non-default profile set to use the default configuration takes the default profile's
        // time-stamp settings.
        if (!profile.isDefaultProfile() && properties.isUseDefaultConfig()) {
            properties = ConfigManager.getInstance().getDefaultProfile().getTimeStampingProperties();
        }
        // The stored ordinal indexes the enum; a value outside it throws
        // ArrayIndexOutOfBoundsException.
        return meetsLimitation(certInfo, CertificateLimitationType.values()[properties.getLimitationType()],
                properties.getCertificate());
    }

    public boolean isCorrectCertificateForDecryption(KeyCertInfo certInfo) {
        return isUsable(certInfo) && certInfo.isKeyEncipherment();
    }

    /** Whether the certificate meets a limitation; ADVISABLE_CERT asks for the given one. */
    static boolean meetsLimitation(KeyCertInfo certInfo, CertificateLimitationType limitation,
            CertificateInfoWrapper advisable) {
        switch (limitation) {
        case QUALIFIED_CERT:
            return certInfo.isQualified();
        case UNQUALIFIED_CERT:
            return certInfo.isNonQualified();
        case PERSONAL_CERT:
            return certInfo.getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY;
        case ADVISABLE_CERT:
            // With no chosen certificate nothing meets this limitation.
            return advisable != null && sameIssuerAndSerial(certInfo, advisable.getExtendedIssuer(),
                    advisable.getSerialNumber());
        default:
            // EVERY_DEFINITE_CERT: any certificate whose type could be determined.
            return certInfo.getCertificateType() != SupportedCertificateType.NON_DETERMINED;
        }
    }

    /**
     * Whether the certificate is one of those listed (an encrypted file's recipients); with no list
     * every certificate matches.
     */
    public static boolean certificateMatchesList(KeyCertInfo certInfo, List<IssuerAndSerialNumberWrapper> list) {
        // No list means no restriction, while an empty list matches nothing.
        if (list == null) {
            return true;
        }
        if (certInfo == null) {
            return false;
        }
        for (IssuerAndSerialNumberWrapper entry : list) {
            if (sameIssuerAndSerial(certInfo, entry.getIssuer(), entry.getSerialNumber())) {
                return true;
            }
        }
        return false;
    }

    private static boolean sameIssuerAndSerial(KeyCertInfo certInfo, String issuer, String serial) {
        // A missing issuer or serial on either side never matches.
        if (issuer == null || serial == null || certInfo.getSerial() == null) {
            return false;
        }
        // The issuer may be stored in either the extended or the basic form; both are tried,
        // ignoring case.
        boolean sameIssuer = issuer.equalsIgnoreCase(certInfo.getExtendedIssuer())
                || issuer.equalsIgnoreCase(certInfo.getBasicIssuer());
        return sameIssuer && sameSerial(serial, certInfo.getSerial());
    }

    private static boolean sameSerial(String serial1, String serial2) {
        try {
            // Serials are compared as decimal numbers, so "007" equals "7"; one that does not
            // parse, such as "0A", falls back to text ignoring case.
            return new BigInteger(serial1.trim()).equals(new BigInteger(serial2.trim()));
        } catch (NumberFormatException ex) {
            return serial1.trim().equalsIgnoreCase(serial2.trim());
        }
    }

    private static boolean isUsable(KeyCertInfo certInfo) {
        if (certInfo == null || certInfo.isLocked()) {
            return false;
        }
        Date now = new Date();
        // Both bounds are inclusive: a certificate is usable at exactly its notBefore and notAfter
        // moments. A missing bound leaves that side open.
        return (certInfo.getValidityNotBefore() == null || !now.before(certInfo.getValidityNotBefore()))
                && (certInfo.getValidityNotAfter() == null || !now.after(certInfo.getValidityNotAfter()));
    }

    /** Asks for a key's PIN with the application's PIN dialog; Cancel stops the reading. */
    private static class DialogPasswordHandler implements IPasswordHandler {

        public void getPassword(KeyCertInfo certInfo, PasswordContainer container, boolean retry)
                throws PasswordException {
            PINDialog dialog = new PINDialog(MainFrameFactory.getMainFrame(), certInfo, retry);
            dialog.setVisible(true);
            char[] pin = dialog.getPIN();
            if (pin == null) {
                // A null PIN means the dialog was cancelled; the exception ends the reading.
                throw new PasswordException("PIN not given", 3001);
            }
            container.setPasswordValidity(certInfo, pin, 100);
        }

        /**
         * Token passwords are not asked for here; the container is left as it is.
         */
        public void getPassword(TokenDescription token, PasswordContainer container, boolean retry) {
        }

        public void setMaxPasswordCount(int retries) {
        }
    }
}
