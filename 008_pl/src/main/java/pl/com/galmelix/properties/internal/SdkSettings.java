/*
 * Holds process-wide SDK configuration in static fields, set either through typed setters or
 * through set(key, value), which matches a key case-insensitively against entries of a text table
 * and parses the value before calling the matching setter. The table keyNames is filled once by
 * the static block via decryptTexts and decryptText, and the public TEXT_ constants copy selected
 * entries from it, so the block must run before their initializers. Every accepted set call also
 * records the raw string in a shared Properties object. Whether xmlNodes is null changes how the
 * application name and version getters build their results.
 */
package pl.com.galmelix.properties.internal;

import java.util.Objects;
import java.util.Properties;

import pl.com.galmelix.xml.XmlBase;

public class SdkSettings {
    /**
     * Fifty-two entries produced by decryptTexts; fixed indexes are used by set for key matching,
     * by the getters for prefixes and fallbacks, and by the TEXT_ constants.
     */
    private static final String[] keyNames;

    static {
        // xmlNodes has no initializer of its own, so this null stays in place once the later field
        // declarations run; only field initializers written below the block run after it.
        setXmlNodes(null);
        // Must precede the TEXT_ constants below, because static initializers run in textual order
        // and those constants index into this array.
        keyNames = decryptTexts();
    }

    private static boolean xmlOutputOneLine;
    private static int guiWindowWidth;
    private static int guiWindowHeight;
    /**
     * Starts at 1, as does loggingLevel; useTSL starts true, and all other settings begin at
     * false, 0 or null until set.
     */
    private static int guiPreviewMode = 1;
    private static boolean guiNoWindowShowCerts;
    /**
     * Keeps the raw key and value of each successful set call, using the key as the caller spelled
     * it; getProperties hands out this same object, so callers see later updates.
     */
    private static Properties properties = new Properties();
    private static boolean useExternalPDFReader;
    private static boolean allowNonWindowForQC;
    private static boolean hideFinalSummaryWindow;
    private static boolean showFinalSummaryWindowAnyway;
    private static boolean useOCSPoverCRL;
    private static boolean useTSL = true;
    private static boolean checkKeyUsage;
    private static boolean preVerifySignature;
    private static boolean omitInsertedDataFromResult;
    private static boolean useEnvelopedTransform;
    private static String userLocalStoreFile;
    private static boolean localVerificationOnly;
    private static boolean qualifiedNonrepudation;
    private static String applicationName;
    private static String applicationVersion;
    private static int loggingLevel = 1;
    private static boolean pdfStampRequired;
    private static boolean omitTSLforPoland;
    private static boolean useExternalProviders;
    private static boolean downloadCACertificates;
    /**
     * Null by default; when non-null, getApplicationName and getApplicationVersion skip their
     * validation and return the stored fields directly.
     */
    private static XmlBase[] xmlNodes;
    /**
     * Public aliases for chosen table entries; their order among themselves does not matter, only
     * that keyNames is already filled.
     */
    public static final String TEXT_8 = keyNames[8];
    public static final String TEXT_6 = keyNames[6];
    public static final String TEXT_22 = keyNames[22];
    public static final String TEXT_47 = keyNames[47];
    public static final String TEXT_51 = keyNames[51];
    public static final String TEXT_16 = keyNames[16];
    public static final String TEXT_26 = keyNames[26];
    public static final String TEXT_32 = keyNames[32];
    public static final String TEXT_33 = keyNames[33];
    public static final String TEXT_10 = keyNames[10];
    public static final String TEXT_4 = keyNames[4];
    public static final String TEXT_45 = keyNames[45];
    public static final String TEXT_34 = keyNames[34];
    public static final String TEXT_31 = keyNames[31];
    public static final String TEXT_36 = keyNames[36];
    public static final String TEXT_30 = keyNames[30];
    public static final String TEXT_35 = keyNames[35];
    public static final String TEXT_11 = keyNames[11];
    public static final String TEXT_2 = keyNames[2];
    public static final String TEXT_18 = keyNames[18];
    public static final String TEXT_39 = keyNames[39];
    public static final String TEXT_19 = keyNames[19];
    public static final String TEXT_27 = keyNames[27];
    public static final String TEXT_49 = keyNames[49];
    public static final String TEXT_38 = keyNames[38];

    public static boolean isOmitTSLforPoland() {
        return omitTSLforPoland;
    }


    public static void setOmitTSLforPoland(final boolean isOminTSLforPoland) {
        omitTSLforPoland = isOminTSLforPoland;
    }

    /**
     * Checks the key against one table entry after another, case-insensitively, and stops at the
     * first match. Booleans parse with Boolean.valueOf, so only "true" in any case gives true and
     * anything else, including null, gives false. Integers parse with Integer.valueOf, which
     * throws NumberFormatException on bad text, leaving the property store unchanged. A null key
     * matches no entry, and any unknown key throws an Exception whose message is keyNames[42]
     * followed by the key.
     */
    public static void set(final String key, final String value) throws Exception {
        if (keyNames[14].equalsIgnoreCase(key)) {
            setXmlOutputOneLine(Boolean.valueOf(value));
        } else if (keyNames[15].equalsIgnoreCase(key)) {
            setGuiNewMode(Boolean.valueOf(value));
        } else if (keyNames[17].equalsIgnoreCase(key)) {
            // Width, height, preview mode and logging level are stored without range checks, so
            // zero or negative numbers pass through.
            setGuiWindowWidth(Integer.valueOf(value));
        } else if (keyNames[1].equalsIgnoreCase(key)) {
            setGuiWindowHeight(Integer.valueOf(value));
        } else if (keyNames[3].equalsIgnoreCase(key)) {
            setGuiPreviewMode(Integer.valueOf(value));
        } else if (keyNames[37].equalsIgnoreCase(key)) {
            setGuiNoWindowShowCerts(Boolean.valueOf(value));
        } else if (keyNames[29].equalsIgnoreCase(key)) {
            setUseExternalPDFReader(Boolean.valueOf(value));
        } else if (keyNames[7].equalsIgnoreCase(key)) {
            setAllowNonWindowForQC(Boolean.valueOf(value));
        } else if (keyNames[43].equalsIgnoreCase(key)) {
            setHideFinalSummaryWindow(Boolean.valueOf(value));
        } else if (keyNames[41].equalsIgnoreCase(key)) {
            setShowFinalSummaryWindowAnyway(Boolean.valueOf(value));
        } else if (keyNames[25].equalsIgnoreCase(key)) {
            setUseOCSPoverCRL(Boolean.valueOf(value));
        } else if (keyNames[21].equalsIgnoreCase(key)) {
            setUseTSL(Boolean.valueOf(value));
        } else if (keyNames[23].equalsIgnoreCase(key)) {
            setCheckKeyUsage(Boolean.valueOf(value));
        } else if (keyNames[40].equalsIgnoreCase(key)) {
            setQualifiedNonrepudation(Boolean.valueOf(value));
        } else if (keyNames[28].equalsIgnoreCase(key)) {
            setOmitTSLforPoland(Boolean.valueOf(value));
        } else if (keyNames[9].equalsIgnoreCase(key)) {
            setPdfStampRequired(Boolean.valueOf(value));
        } else if (keyNames[24].equalsIgnoreCase(key)) {
            setPreVerifySignature(Boolean.valueOf(value));
        } else if (keyNames[0].equalsIgnoreCase(key)) {
            setOmitInsertedDataFromResult(Boolean.valueOf(value));
        } else if (keyNames[46].equalsIgnoreCase(key)) {
            // Null or strings of 50 or more characters are dropped by the setter, yet the raw
            // value is still written to properties below.
            setApplicationName(value);
        } else if (keyNames[50].equalsIgnoreCase(key)) {
            setApplicationVersion(value);
        } else if (keyNames[5].equalsIgnoreCase(key)) {
            setUserLocalStoreFile(value);
        } else if (keyNames[44].equalsIgnoreCase(key)) {
            setUseEnvelopedTransform(Boolean.valueOf(value));
        } else if (keyNames[48].equalsIgnoreCase(key)) {
            setLocalVerificationOnly(Boolean.valueOf(value));
        } else if (keyNames[13].equalsIgnoreCase(key)) {
            setLoggingLevel(Integer.valueOf(value));
        } else {
            throw new Exception(keyNames[42] + key);
        }
        // Reached only when a branch matched and its setter returned; Properties.setProperty
        // throws NullPointerException on a null value, after the setter has already run.
        properties.setProperty(key, value);
    }

    public static String getUserLocalStoreFile() {
        return userLocalStoreFile;
    }

    public static void setUserLocalStoreFile(final String userLocalStoreFile) {
        SdkSettings.userLocalStoreFile = userLocalStoreFile;
    }

    public static Properties getProperties() {
        return properties;
    }

    public static boolean isXmlOutputOneLine() {
        return xmlOutputOneLine;
    }

    private static void setXmlOutputOneLine(final boolean xmlOutputOneLine) {
        SdkSettings.xmlOutputOneLine = xmlOutputOneLine;
    }

    /**
     * Returns a fixed true; the matching set branch calls a setter that stores nothing, so that
     * key is only accepted and recorded in properties.
     */
    public static boolean isGuiNewMode() {
        return true;
    }

    private static void setGuiNewMode(final boolean guiNewMode) {

    }

    public static int getGuiWindowWidth() {
        return guiWindowWidth;
    }

    private static void setGuiWindowWidth(final int guiWindowWidth) {
        SdkSettings.guiWindowWidth = guiWindowWidth;
    }

    public static int getGuiWindowHeight() {
        return guiWindowHeight;
    }

    private static void setGuiWindowHeight(final int guiWindowHeight) {
        SdkSettings.guiWindowHeight = guiWindowHeight;
    }

    public static int getGuiPreviewMode() {
        return guiPreviewMode;
    }

    private static void setGuiPreviewMode(final int guiPreviewMode) {
        SdkSettings.guiPreviewMode = guiPreviewMode;
    }

    public static boolean isGuiNoWindowShowCerts() {
        return guiNoWindowShowCerts;
    }

    private static void setGuiNoWindowShowCerts(final boolean guiNoWindowShowCerts) {
        SdkSettings.guiNoWindowShowCerts = guiNoWindowShowCerts;
    }

    public static boolean isUseExternalPDFReader() {
        return useExternalPDFReader;
    }

    private static void setUseExternalPDFReader(final boolean useExternalPDFReader) {
        SdkSettings.useExternalPDFReader = useExternalPDFReader;
    }

    public static boolean isAllowNonWindowForQC() {
        return allowNonWindowForQC;
    }

    private static void setAllowNonWindowForQC(final boolean allowNonWindowForQC) {
        SdkSettings.allowNonWindowForQC = allowNonWindowForQC;
    }

    public static boolean isHideFinalSummaryWindow() {
        return hideFinalSummaryWindow;
    }

    private static void setHideFinalSummaryWindow(final boolean hideFinalSummaryWindow) {
        SdkSettings.hideFinalSummaryWindow = hideFinalSummaryWindow;
    }

    public static boolean isShowFinalSummaryWindowAnyway() {
        return showFinalSummaryWindowAnyway;
    }

    public static void setShowFinalSummaryWindowAnyway(final boolean showFinalSummaryWindowAnyway) {
        SdkSettings.showFinalSummaryWindowAnyway = showFinalSummaryWindowAnyway;
    }

    public static boolean isUseOCSPoverCRL() {
        return useOCSPoverCRL;
    }

    public static void setUseOCSPoverCRL(final boolean useOCSPoverCRL) {
        SdkSettings.useOCSPoverCRL = useOCSPoverCRL;
    }

    public static boolean isUseExternalProviders() {
        return useExternalProviders;
    }

    public static void setUseExternalProviders(final boolean useExternalProviders) {
        SdkSettings.useExternalProviders = useExternalProviders;
    }

    public static boolean isDownloadCACertificates() {
        return downloadCACertificates;
    }

    public static void setDownloadCACertificates(final boolean downloadCACertificates) {
        SdkSettings.downloadCACertificates = downloadCACertificates;
    }

    public static boolean isUseTSL() {
        return useTSL;
    }

    public static void setUseTSL(final boolean useTSL) {
        SdkSettings.useTSL = useTSL;
    }

    public static boolean isCheckKeyUsage() {
        return checkKeyUsage;
    }

    public static void setCheckKeyUsage(final boolean checkKeyUsage) {
        SdkSettings.checkKeyUsage = checkKeyUsage;
    }

    public static boolean isQualifiedNonrepudation() {
        return qualifiedNonrepudation;
    }

    public static void setQualifiedNonrepudation(final boolean qualifiedNonrepudation) {
        SdkSettings.qualifiedNonrepudation = qualifiedNonrepudation;
    }

    public static boolean isPdfStampRequired() {
        return pdfStampRequired;
    }

    public static void setPdfStampRequired(final boolean pdfStampRequired) {
        SdkSettings.pdfStampRequired = pdfStampRequired;
    }

    public static boolean isPreVerifySignature() {
        return preVerifySignature;
    }

    public static void setPreVerifySignature(final boolean preVerifySignature) {
        SdkSettings.preVerifySignature = preVerifySignature;
    }

    public static boolean isOmitInsertedDataFromResult() {
        return omitInsertedDataFromResult;
    }

    public static void setOmitInsertedDataFromResult(final boolean omitInsertedDataFromResult) {
        SdkSettings.omitInsertedDataFromResult = omitInsertedDataFromResult;
    }

    /**
     * With xmlNodes set, returns the stored name as is, possibly null. Otherwise it prefixes
     * keyNames[20] only when name and version are both non-null, non-empty and under 50
     * characters. Example: name "Signer" and version "2.1" give keyNames[20] + "Signer"; name
     * "Signer" with no version gives an empty string.
     */
    public static String getApplicationName() {
        final XmlBase[] xmlDsigNodes = getXmlNodes();
        if (xmlDsigNodes != null) {
            return applicationName;
        }
        String result = "";
        if (applicationName != null && applicationVersion != null && !applicationName.isEmpty() && !applicationVersion.isEmpty() && applicationName.length() < 50 && applicationVersion.length() < 50) {
            result = keyNames[20] + applicationName;
        }
        return result;
    }

    public static void setApplicationName(final String applicationName) {
        // Null or values of 50 characters and more are ignored, leaving the previous name in
        // place; this keeps the length checks in the getters true for any stored value.
        if (applicationName != null && applicationName.length() < 50) {
            SdkSettings.applicationName = applicationName;
        }
    }

    /**
     * Tries three sources in order: the stored version when name and version both pass the same
     * checks as in getApplicationName, then the implementation version from the package manifest,
     * then keyNames[12].
     */
    public static String getApplicationVersion() {
        String str = null;
        final XmlBase[] xmlDsigNodes = getXmlNodes();
        if (xmlDsigNodes != null) {
            // a missing application name still fails here
            Objects.requireNonNull(applicationName);
            return applicationVersion;
        }
        if (applicationName != null && applicationVersion != null) {
            if (!applicationName.isEmpty() && !applicationVersion.isEmpty()) {
                if (applicationName.length() < 50 && applicationVersion.length() < 50) {
                    return applicationVersion;
                }
            }
        }
        // getPackage can return null and getImplementationVersion is null when the manifest lacks
        // it; the catch absorbs any resulting exception and str stays null.
        try {
            str = SdkSettings.class.getPackage().getImplementationVersion();
        } catch (final Exception ex) {
        }
        // An empty manifest value counts as missing and falls through to the table default.
        if (str != null && !str.isEmpty()) {
            return str;
        }
        return keyNames[12];
    }

    public static void setApplicationVersion(final String applicationVersion) {
        // Same filter as setApplicationName: a null or overlong version keeps the old one.
        if (applicationVersion != null && applicationVersion.length() < 50) {
            SdkSettings.applicationVersion = applicationVersion;
        }
    }

    public static void setUseEnvelopedTransform(final boolean EnvelopedTransform) {
        useEnvelopedTransform = EnvelopedTransform;
    }

    public static boolean isUseEnvelopedTransform() {
        return useEnvelopedTransform;
    }

    public static void setLocalVerificationOnly(final boolean localVerificationOnly) {
        SdkSettings.localVerificationOnly = localVerificationOnly;
    }

    public static boolean isLocalVerificationOnly() {
        return localVerificationOnly;
    }

    public static int getLoggingLevel() {
        return loggingLevel;
    }

    public static void setLoggingLevel(final int loggingLevel) {
        SdkSettings.loggingLevel = loggingLevel;
    }

    public static void setXmlNodes(final XmlBase[] xmlNodes) {
        SdkSettings.xmlNodes = xmlNodes;
    }

    public static XmlBase[] getXmlNodes() {
        return xmlNodes;
    }

    // Unpacks the text table: each part is preceded by its length, the first block uses key 70, the second key 22.
    private static String[] decryptTexts() {
        // Sized to hold every part of both blocks; the TEXT_ constants reach up to index 51.
        final String[] texts = new String[52];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 36;
        int key = 70;
        // Starts at -1 because each loop pass first increments pos, which both steps past the
        // length character read at the end of the previous pass and lands on 0 for the first part.
        int pos = -1;
        boolean lastBlock = false;

        while (true) {
            pos++;
            // Example: with partLength 36 and pos 0, the part spans indexes 0 to 35; pos becomes
            // 36, the char there gives the next length as its numeric code, and the next pass
            // starts that part at 37.
            final String part = packed.substring(pos, pos + partLength);
            texts[count++] = decryptText(part, key);
            pos += partLength;
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
            } else if (!lastBlock) {
                packed = "";
                packedLength = packed.length();
                partLength = 28;
                pos = -1;
                key = 22;
                lastBlock = true;
            } else {
                // Reaching the end of the second block finishes the table.
                return texts;
            }
        }
    }

    /**
     * XORs each character with key ^ q, where q cycles through a seven-value table by index modulo
     * 7. Example: with key 70 at index 9, index % 7 is 2, q is 81, and the mask is 70 ^ 81 = 23.
     * Applying the same mask twice restores the input.
     */
    private static String decryptText(final String part, final int key) {
        final char[] chars = part.toCharArray();
        int index = 0;
        do {
            final int q;
            switch (index % 7) {
                case 0:
                    q = 77;
                    break;
                case 1:
                    q = 67;
                    break;
                case 2:
                    q = 81;
                    break;
                case 3:
                    q = 14;
                    break;
                case 4:
                    q = 70;
                    break;
                case 5:
                    q = 67;
                    break;
                default:
                    q = 82;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ q));
            index++;
        } while (index < chars.length);
        // Interning makes each result share one instance with any other interned string of the
        // same text.
        return new String(chars).intern();
    }
}
