/*
 * Builds the display pieces a certificate and signature user interface needs, all as static
 * helpers over shared resources. One group picks icon images and hint strings from a certificate's
 * type and usage. Another renders certificate, locked-slot, signature and timestamp details as
 * single-cell HTML tables through HTMLBuilder, using localized labels from ResourceManager. The
 * KeyCertInfo overload first wraps its input with CertificateInfoWrapperFactory and then delegates
 * to the wrapper-based renderer, and the signature renderer reuses getSignatureTypeLabel for its
 * first row. The only mutable shared state is the lazily created PublicProvider, which both
 * file-hashing methods use to digest a whole file.
 */
package pl.com.galmelix.szafir.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;

import javax.swing.Icon;

import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLSizeAttributes;
import pl.com.galmelix.util.html.HTMLTableAttributes;

/**
 * Helper class providing various cryptography-based functionalities.
 */
public class CryptoHelper {

    /**
     * Fixed icon sizes in pixels; the number becomes the suffix of the icon file name, so Small
     * selects files ending in "_16.png" and Normal files ending in "_32.png".
     */
    public enum CertIconSize {
        
        Small(16), Normal(32);

        /**
         * Pixel size appended to icon resource names; set once by the constructor and never
         * changed afterwards.
         */
        private int size = 0;

        CertIconSize(int size) {
            this.size = size;
        }

        public int getSize() {
            return size;
        } 
    }
    
    /**
     * Private constructor, so the class cannot be instantiated; every member is used statically.
     */
    private CryptoHelper() {
        super();
    }

    /**
     * Requires a non-null type and size, while usage may be null. A SEAL usage overrides the type
     * and always yields the seal icon. Otherwise the type picks the icon, for example QUALIFIED
     * with a null usage and Normal size loads "icon-certyficateQualified_32.png". The switch has
     * no default branch, so a type outside the five listed cases returns null.
     */
    public static Icon getIconForCertificate(SupportedCertificateType certificateType, CertificateUsage certificateUsage, CertIconSize iconSize) {
        ParameterValidator.assertNotNull("certificateType", certificateType);
        ParameterValidator.assertNotNull("iconSize", iconSize);
        
        Icon result = null;
        
        // A null usage fails this test and falls through to the type-based switch, the same as any
        // usage other than SEAL.
        if ( (certificateUsage!=null) && (certificateUsage == CertificateUsage.SEAL)) {
            // seal
            result = ResourceManager.getImageByRelativePath("icon-certyficateSeal_" + iconSize.getSize() + ".png");
        }
        else {
            // other...
            switch (certificateType) {
            case QUALIFIED:             result = ResourceManager.getImageByRelativePath("icon-certyficateQualified_" + iconSize.getSize() + ".png"); break;
            case NONQUALIFIED:          result = ResourceManager.getImageByRelativePath("icon-certyficateNonqualified_" + iconSize.getSize() + ".png"); break;
            case NONQUALIFIED_OSOBISTY: result = ResourceManager.getImageByRelativePath("icon-certyficateNonqualifiedIdentityCard_" + iconSize.getSize() + ".png"); break;
            case LOCKED:                result = ResourceManager.getImageByRelativePath("icon-certyficateEncrypted_" + iconSize.getSize() + ".png"); break;
            case NON_DETERMINED:        result = ResourceManager.getImageByRelativePath("icon-certyficateNonDetermined_" + iconSize.getSize() + ".png"); break;
            }
        }
        return result;
    }

    /**
     * Maps a certificate type to its localized hint key; a type with no matching case leaves the
     * result null. getLockCertHTMLInfo calls this with LOCKED to build its label.
     */
    public static String getHintForCertificate(SupportedCertificateType certificateType) {
        ParameterValidator.assertNotNull("certificateType", certificateType);
        
        String result = null;
        
        switch (certificateType) {
            case QUALIFIED:             result = ResourceManager.getString("certificate.Qualified"); break;
            case NONQUALIFIED:          result = ResourceManager.getString("certificate.Nonqualified"); break;
            case NONQUALIFIED_OSOBISTY: result = ResourceManager.getString("certificate.Nonqualified.IdentityCard"); break;
            case LOCKED:                result = ResourceManager.getString("certificate.Encrypted"); break;
            case NON_DETERMINED:        result = ResourceManager.getString("certificate.NonDetermined"); break;
        }
        return result;
    }

    /**
     * Convenience overload that includes the issuer, serial number and validity sections.
     */
    public static String getCertHTMLInfo(KeyCertInfo certInfo, int width)
    {
        return getCertHTMLInfo(certInfo, width, true, true, true);
    }

    /**
     * The factory is called with false as its second argument. Any exception during wrapping is
     * printed and leaves the wrapper null, so the delegate then returns null instead of the
     * exception reaching the caller.
     */
    public static String getCertHTMLInfo(KeyCertInfo certInfo, int width, boolean issuer, boolean serial, boolean timeOfValidity) {
        CertificateInfoWrapperFactory factory = new CertificateInfoWrapperFactory();
        CertificateInfoWrapper certificate = null;
        try {
            certificate = factory.createCertificateInfoWrapper(certInfo, false);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return getCertHTMLInfo(certificate, width, issuer, serial, timeOfValidity);
    }

    /**
     * Renders a one-cell table whose width is set on the table itself. It starts with a bold
     * subject label chosen by certificate type, followed by the subject. The optional issuer,
     * serial and validity sections each begin after two line breaks. A null certificate yields
     * null rather than an empty table.
     */
    public static String getCertHTMLInfo(CertificateInfoWrapper certificate, int width, boolean issuer, boolean serial, boolean timeOfValidity) {
        if (certificate != null) {
            HTMLBuilder builder = new HTMLBuilder();
            builder.openTABLE(new HTMLTableAttributes(Integer.toString(width), null));
            builder.openTR();
            builder.openTD();

            String label = null;
            switch (certificate.getCertType()) {
                case QUALIFIED:             label = ResourceManager.getString("certificate.subject.Qualified");
                                            break;
                case NONQUALIFIED:          label = ResourceManager.getString("certificate.subject.Nonqualified");
                                            break;
                case NONQUALIFIED_OSOBISTY: label = ResourceManager.getString("certificate.subject.Nonqualified.IdentityCard");
                                            break;
                // A certificate whose type is LOCKED makes this method throw. Locked slots are
                // labelled by getLockCertHTMLInfo, which works from a KeyCertInfo and needs no
                // wrapper.
                case LOCKED:                throw new RuntimeException("Not implemented!!!");
                case NON_DETERMINED:        label = ResourceManager.getString("certificate.subject.NonDetermined");
                                            break;
            }

            builder.addText(label, HTMLAttributes.TEXT_BOLD);
            // When the wrapper reports itself locked, each value is replaced by three non-breaking
            // spaces and a dash; every section below repeats this pattern.
            if (! certificate.isLocked()) {
                builder.addBR();
                builder.addText(certificate.getExtendedSubject());
            }
            else {
                builder.addNBSP(3);
                builder.addText("-");
            }
            if (issuer) {
                builder.addBR(2);
                builder.addText(ResourceManager.getString("certificate.issuer"), HTMLAttributes.TEXT_BOLD);
                if (! certificate.isLocked()) {
                    builder.addBR();
                    builder.addText(certificate.getExtendedIssuer());
                }
                else {
                    builder.addNBSP(3);
                    builder.addText("-");
                }
            }
            if (serial) {
                builder.addBR(2);
                builder.addText(ResourceManager.getString("certificate.serialNumber"), HTMLAttributes.TEXT_BOLD);
                builder.addNBSP(3);
                if (! certificate.isLocked()) {
                    builder.addText(certificate.getSerialNumber());
                    // The serial is shown as the decimal string the wrapper returns, followed by
                    // its hex form. For "255", BigInteger.toByteArray gives the two bytes 0x00 and
                    // 0xFF, because it adds a sign byte. A non-decimal serial produces an empty
                    // value inside the brackets.
                    builder.addText(" [HEX: " + toHexString(certificate.getSerialNumber()) + "]");
                }
                else {
                    builder.addText("-");
                }
            }
            if (timeOfValidity) {
                builder.addBR(2);
                builder.addText(ResourceManager.getString("certificate.validityNotBefore"), HTMLAttributes.TEXT_BOLD);
                builder.addNBSP(3);
                if (! certificate.isLocked()) {
                    // Both validity dates use the pattern "yyyy-MM-dd HH:mm:ss", the same pattern
                    // used for the timestamp dates further down.
                    builder.addText(DateTimeHelper.toString(certificate.getValidityNotBefore(), "yyyy-MM-dd HH:mm:ss"));
                }
                else {
                    builder.addText("-");
                }
                builder.addBR();
                builder.addText(ResourceManager.getString("certificate.validityNotAfter"), HTMLAttributes.TEXT_BOLD);
                builder.addNBSP(3);
                if (! certificate.isLocked()) {
                    builder.addText(DateTimeHelper.toString(certificate.getValidityNotAfter(), "yyyy-MM-dd HH:mm:ss"));
                }
                else {
                    builder.addText("-");
                }
            }

            builder.closeTD();
            builder.closeTR();
            builder.closeTABLE();              
            return builder.toHTMLString();
        }
        return null;
    }
    
    /**
     * Renders only a bold label, made of the LOCKED hint followed by the slot name in parentheses,
     * for example hint + " (" + slotName + ")". A null certificate yields null.
     */
    public static String getLockCertHTMLInfo(KeyCertInfo certificate, int width, boolean issuer, boolean serial, boolean timeOfValidity) {
        if (certificate != null) {
            HTMLBuilder builder = new HTMLBuilder();
            builder.openTABLE(new HTMLTableAttributes(Integer.toString(width), null));
            builder.openTR();
            builder.openTD();

            String label = getHintForCertificate(SupportedCertificateType.LOCKED) + " (" + certificate.getSlotName() + ")";
            builder.addText(label, HTMLAttributes.TEXT_BOLD);
            builder.addNBSP(3);
            builder.addText("");

            builder.closeTD();
            builder.closeTR();
            builder.closeTABLE();
            return builder.toHTMLString();
        }
        return null;
    }
    
    /**
     * Convenience overload for an existing wrapper that includes all three optional sections.
     */
    public static String getCertHTMLInfo(CertificateInfoWrapper certificate, int width) {
        return getCertHTMLInfo(certificate, width, true, true, true);
    }

    /**
     * Passes no separate signing certificate, so the seal-or-signature wording depends only on the
     * certificate inside the signature.
     */
    public static String getSignatureHTMLInfo(SignatureWrapper signature, int width) {
    	return getSignatureHTMLInfo(signature, null, width);
    }
    
    /**
     * The signature must not be null. Certificate usage comes from the signature's own signing
     * certificate when it has one, and otherwise from the argument. A SEAL usage switches the
     * first two labels to the seal wording. The rows follow in order: signature type, signer
     * subject, timestamp time, timestamping certificate expiry, and commitment type.
     */
    public static String getSignatureHTMLInfo(SignatureWrapper signature, CertificateInfoWrapper signingCertificate, int width) {
        ParameterValidator.assertNotNull("signature", signature);
        String signatureLabel = getSignatureTypeLabel(signature.getSignatureType());
        
        CertificateUsage certificateUsage = null;
        if (signature.getSigningCertificate() != null) {
        	certificateUsage = signature.getSigningCertificate().getCertUsage();
        }
        else if (signingCertificate != null) {
        	certificateUsage = signingCertificate.getCertUsage();
        }
        
        String labelNo1 = null;
        String labelNo2 = null;
        // Both a null usage and any usage other than SEAL fall back to the ordinary signature and
        // signer labels.
        if ( (certificateUsage != null) && (certificateUsage == CertificateUsage.SEAL) ){
        	labelNo1 = ResourceManager.getString("SignatureInfo.seal");
        	labelNo2 = ResourceManager.getString("SignatureInfo.signer.2");
        }
        else {
        	labelNo1 = ResourceManager.getString("SignatureInfo.signature");
        	labelNo2 = ResourceManager.getString("SignatureInfo.signer");        	
        }
        
        HTMLBuilder builder = new HTMLBuilder();
        builder.openTABLE();
        builder.openTR();
        // Here the width is applied to the cell rather than to the table, unlike the certificate
        // renderers above.
        builder.openTD(new HTMLSizeAttributes(width));
        
        // signature type
        builder.addText(labelNo1 + ":", HTMLAttributes.TEXT_BOLD); 
        builder.addNBSP(3);
        // A counter-signature keeps its type label and gets a localized marker in brackets after
        // two spaces.
        if (signature.isCounterSignature()) {
            builder.addText(signatureLabel + "  [" + ResourceManager.getString("SignatureInfo.counterSignature") + "]");
        }
        else {
            builder.addText(signatureLabel);
        }
        
        // signer
        builder.addBR();
        builder.addText(labelNo2 + ":", HTMLAttributes.TEXT_BOLD);
        builder.addNBSP(3);
        builder.addText(signature.getCertificateSubject());
        
        // timestampTime
        builder.addBR();
        builder.addText(ResourceManager.getString("SignatureInfo.timestamp") + ":", HTMLAttributes.TEXT_BOLD);
        builder.addNBSP(3);
        // The archive timestamp time takes precedence and is tagged " [LTV]". Without it the
        // signature timestamp time is shown, and with neither the localized "lack" text appears,
        // so this row is always present.
        if ( (signature.getArchiveTimeStamp() != null) && (signature.getArchiveTimeStamp().getTimeStampTime() != null) ) {
            // archive time-stamp time            
            builder.addText(DateTimeHelper.toString(signature.getArchiveTimeStamp().getTimeStampTime(), "yyyy-MM-dd HH:mm:ss") + " [LTV]");
        }
        else if ( (signature.getSignatureTimeStamp() != null) && (signature.getSignatureTimeStamp().getTimeStampTime() != null) ){
            // signature time-stamp time
            builder.addText(DateTimeHelper.toString(signature.getSignatureTimeStamp().getTimeStampTime(), "yyyy-MM-dd HH:mm:ss"));
        }
        else {
            builder.addText(ResourceManager.getString("SignatureInfo.lack")); 
        }
        
        // timestampValidity
        KeyCertInfo tsArchiveCert = (signature.getArchiveTimeStamp() != null) ? signature.getArchiveTimeStamp().getTimeStampingCertificate() : null;
        if (tsArchiveCert != null) {
            // archive time-stamp has priority over signature time-stamp
            builder.addBR();
            builder.addText(ResourceManager.getString("SignatureInfo.timestamp.validityNotAfter") + ":", HTMLAttributes.TEXT_BOLD);
            builder.addNBSP(3);
            builder.addText(DateTimeHelper.toString(tsArchiveCert.getValidityNotAfter(), "yyyy-MM-dd HH:mm:ss"));
        }
        else {
            KeyCertInfo tsCert = (signature.getSignatureTimeStamp() != null) ? signature.getSignatureTimeStamp().getTimeStampingCertificate() : null;
            if (tsCert != null) {
                // only signature time-stamp
                builder.addBR();
                builder.addText(ResourceManager.getString("SignatureInfo.timestamp.validityNotAfter") + ":", HTMLAttributes.TEXT_BOLD);
                builder.addNBSP(3);
                builder.addText(DateTimeHelper.toString(tsCert.getValidityNotAfter(), "yyyy-MM-dd HH:mm:ss"));
            }
        }

        // commitmentType
        if ( (signature.getCommitmentType() != null) && (!CommitmentType.NOT_SET.equals(signature.getCommitmentType()))) {
            String text = null;
            switch (signature.getCommitmentType()) {
                case PROOF_OF_ORIGIN:   text = ResourceManager.getString("SignatureEnvelopedDataPanel","commitmentTypeComboBox.value.1", null); break;
                case PROOF_OF_RECEIPT:  text = ResourceManager.getString("SignatureEnvelopedDataPanel","commitmentTypeComboBox.value.2", null); break;
                case PROOF_OF_DELIVERY: text = ResourceManager.getString("SignatureEnvelopedDataPanel","commitmentTypeComboBox.value.3", null); break;
                case PROOF_OF_SENDER:   text = ResourceManager.getString("SignatureEnvelopedDataPanel","commitmentTypeComboBox.value.4", null); break;
                case PROOF_OF_APPROVAL: text = ResourceManager.getString("SignatureEnvelopedDataPanel","commitmentTypeComboBox.value.5", null); break;
                case PROOF_OF_CREATION: text = ResourceManager.getString("SignatureEnvelopedDataPanel","commitmentTypeComboBox.value.6", null); break;
            }
            builder.addBR();
            builder.addText(ResourceManager.getString("SignatureInfo.commitmentType") + ":", HTMLAttributes.TEXT_BOLD); 
            builder.addNBSP(3);
            builder.addText(text);
        }

        builder.closeTD();
        builder.closeTR();
        builder.closeTABLE();
        return builder.toHTMLString();
    }

    /**
     * Shows only the signature timestamp and ignores any archive timestamp. Both rows are always
     * emitted, and each missing timestamp or certificate becomes a dash.
     */
    public static String getTimestampHTMLInfo(SignatureWrapper signature, int width) {
        ParameterValidator.assertNotNull("signature", signature);

        String time = 
        		(    (signature.getSignatureTimeStamp() != null) 
        		  && (signature.getSignatureTimeStamp().getTimeStampTime() != null)
                ) ? DateTimeHelper.toString(signature.getSignatureTimeStamp().getTimeStampTime(), "yyyy-MM-dd HH:mm:ss") : "-";

        String certTime = (    (signature.getSignatureTimeStamp() != null) 
        					&& (signature.getSignatureTimeStamp().getTimeStampingCertificate() != null) 
               ) ? DateTimeHelper.toString(signature.getSignatureTimeStamp().getTimeStampingCertificate().getValidityNotAfter(), "yyyy-MM-dd HH:mm:ss") : "-";

        HTMLBuilder builder = new HTMLBuilder();

        builder.openTABLE();
        builder.openTR();
        builder.openTD(new HTMLSizeAttributes(width));
        
        // timestampTime
        builder.addText(ResourceManager.getString("TimestampInfo.time") + ":", HTMLAttributes.TEXT_BOLD); 
        builder.addNBSP(3);
        builder.addText(time);
        
        // timestampValidity
        builder.addBR();
        builder.addText(ResourceManager.getString("TimestampInfo.valid") + ":", HTMLAttributes.TEXT_BOLD);
        builder.addNBSP(3);
        builder.addText(certTime);

        builder.closeTD();
        builder.closeTR();
        builder.closeTABLE();
        return builder.toHTMLString();
    }

    /**
     * Parses the decimal string into a BigInteger and hex-encodes its two's-complement bytes. A
     * null or non-numeric input throws inside the try block and yields an empty string instead of
     * an error.
     */
    private static String toHexString(String decString) {
        String result;
        try {
            BigInteger integer = new BigInteger(decString);
            result = pl.com.galmelix.util.ByteArrayUtil.toHexString(integer.toByteArray());
        }
        catch (Exception ex) {
            result = "";
        }
        return result;
    }

    /**
     * A single provider shared by both hashing methods; it is created on first use and then reused
     * for the life of the class.
     */
    private static PublicProvider publicProvider = null;
    
    /**
     * Synchronized so that concurrent first calls cannot create two providers; later calls return
     * the stored instance.
     */
    public static synchronized PublicProvider getPublicProvider() {
        if (publicProvider == null) {
            publicProvider = new PublicProvider();
        }
        return publicProvider;
    }
    
    /**
     * Streams the whole file through the shared provider and returns its SHA-1 digest. A file that
     * cannot be opened raises FileNotFoundException before any hashing starts.
     */
    public static byte[] getHash(java.io.File file) throws ProviderException, FileNotFoundException, IOException {
        java.io.FileInputStream is = new java.io.FileInputStream(file);
        byte[] result = getPublicProvider().hashMessage(is, SupportedDigestAlgorithm.SHA1);
        is.close();
        return result;
    }

    /**
     * Same flow as getHash, but computes a SHA-256 digest.
     */
    public static byte[] getHashAsSHA256(java.io.File file) throws ProviderException, FileNotFoundException, IOException {
        java.io.FileInputStream is = new java.io.FileInputStream(file);
        byte[] result = getPublicProvider().hashMessage(is, SupportedDigestAlgorithm.SHA256);
        is.close();
        return result;
    }

    /**
     * Turns a signature type into a readable label; a null type is rejected. CAdES_BES and PKCS7
     * share one label, as do CAdES_T and PKCS7_T. Any type not listed falls back to its enum
     * toString value, so a new constant still gets a label.
     */
    public static String getSignatureTypeLabel(SignatureType signatureType) {
        ParameterValidator.assertNotNull("signatureType", signatureType);
        String result;
        switch (signatureType) {
            case XAdES_BES:         result = "XAdES-BES"; break;
            case XAdES_T:           result = "XAdES-T"; break;
            case XAdES_C:           result = "XAdES-C"; break;
            case XAdES_A:           result = "XAdES-A"; break;
            case CAdES_BES:
            case PKCS7:             result = "CAdES-BES (PKCS#7)"; break;
            case CAdES_T:
            case PKCS7_T:			result = "CAdES-T (PKCS#7-T)"; break;
            case PAdES:             result = "PAdES-BES"; break;
            case PAdES_T:           result = "PAdES-T"; break;
            case PAdES_LTV:         result = "PAdES-LTV"; break;
            case ASICS_XADES_BES:   result = "ASiC-S-XAdES-BES"; break;
            case ASICS_XADES_T:     result = "ASiC-S-XAdES-T"; break;
            case ASICS_CADES_BES:   result = "ASiC-S-CAdES-BES"; break;
            case ASICS_CADES_T:     result = "ASiC-S-CAdES-T"; break;
            default:                result = signatureType.toString();
        }
        return result;    
    }
    
}
