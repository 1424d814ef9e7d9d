/*
 * Produces what a Swing UI shows for certificates and signatures: icons, localized type names, and
 * HTML fragments giving subject, issuer, serial, validity and signature details. Every resource
 * path, message key and date pattern comes from a static string table built in the class
 * initializer, and the four type names are looked up through MessageManager once at that time.
 * Most formatting methods first read the shared checkState array. While it is non-null, which the
 * initializer arranges, they take full per-type branches; when it is null they take shorter
 * alternative paths. HTML is built with HTMLBuilder, except the short description, which uses a
 * StringBuffer through appendWrappedField.
 */
package pl.com.galmelix.digitalsignature.util;

import java.math.BigInteger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.swing.Resources;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLSizeAttributes;
import pl.com.galmelix.util.html.HTMLTableAttributes;
import pl.com.galmelix.util.html.HTMLTextAttributes;

public class CertificateDisplay {
    /**
     * Filled once by the static initializer and read by fixed index everywhere, as message keys,
     * resource paths, HTML fragments or date patterns, so changing the order of its entries
     * changes every lookup.
     */
    private static final String[] strings;
    /**
     * Looked up once at class load and kept in final fields, so getCertificateTypeName returns
     * these fixed values instead of asking MessageManager on each call.
     */
    private static final String nonQualifiedTypeName;
    private static final String nonQualifiedPersonalTypeName;
    private static final String qualifiedTypeName;
    private static final String defaultTypeName;
    // Flag array consulted by the formatting methods
    private static int[] checkState;

    static {
        // Holds 56 entries, which the decoding loop fills in order through counter, so the two
        // blobs together must yield exactly this many segments or entries are left null or the
        // index overflows.
        String [] array = new String[56];
        int counter = 0;
        // Set before anything else so that checkState is non-null when any method runs, which
        // picks the full branches in the formatting methods.
        setCheckState(new int[3]);
        // Decodes the string table: two blobs of length-prefixed, XOR-encoded segments
        String base = "";
        int baseLength = base.length();
        // Length of the first segment of the first blob; each later length is read from the
        // character that follows a segment.
        int length = 13;
        int offset = -1;
        // Per-blob key combined with the positional key below; the second blob replaces it with
        // its own value.
        int local_counter = 93;
        boolean secondPart = false;
        while (true) {
            // offset is pre-incremented past the length character, so each segment starts just
            // after its length prefix; the initial -1 makes the first segment start at 0.
            char[] chars = base.substring(++offset, offset + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int filtered;
                // The positional key repeats every seven characters, and each character is XORed
                // with that key XOR local_counter.
                switch (i % 7) {
                    case 0:
                        filtered = 0x5E;
                        break;
                    case 1:
                        filtered = 0x35;
                        break;
                    case 2:
                        filtered = 0x56;
                        break;
                    case 3:
                        filtered = 0x47;
                        break;
                    case 4:
                        filtered = 0x3F;
                        break;
                    case 5:
                        filtered = 0x57;
                        break;
                    default:
                        filtered = 0x15;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (local_counter ^ filtered));
            }
            // intern() makes each decoded entry share identity with equal string literals.
            array[counter++] = new String(chars).intern();
            // offset now points at the character after the segment; inside the blob that character
            // is the next segment's length, and at the end it means the blob is used up.
            if ((offset += length) < baseLength) {
                length = base.charAt(offset);
                continue;
            }
            // The first blob to run out switches decoding to the second blob with a fresh length,
            // offset and key; the second blob to run out ends the loop.
            if (secondPart) {
                break;
            }
            secondPart = true;
            base = "";
            baseLength = base.length();
            length = 24;
            offset = -1;
            local_counter = 4;
        }
        strings = array;
        nonQualifiedTypeName = MessageManager.getMessage(strings[13]);
        nonQualifiedPersonalTypeName = MessageManager.getMessage(strings[9]);
        qualifiedTypeName = MessageManager.getMessage(strings[37]);
        defaultTypeName = MessageManager.getMessage(strings[40]);
    }

    /**
     * Every member is static; the private constructor prevents instances.
     */
    private CertificateDisplay() {
    }

    /**
     * Builds the resource name from prefix strings[25], the decimal index and suffix strings[10],
     * so index 3 gives strings[25] + "3" + strings[10]; a negative index keeps its minus sign in
     * the name.
     */
    public static Icon getIconByIndex(final int index) {
        StringBuilder sb = new StringBuilder(strings[25]);
        return Resources.getIcon(sb.append(index).append(strings[10]).toString());
    }

    public static String getTitle() {
        return MessageManager.getMessage(strings[30]);
    }

    /**
     * Picks a prefix by certificate type and wraps the loaded resource bytes in an ImageIcon. With
     * checkState set, QUALIFIED and NONQUALIFIED have their own prefixes, NONQUALIFIED_OSOBISTY
     * uses strings[20], and any other type, LOCKED for example, uses strings[8]. With checkState
     * null, personalType stays QUALIFIED, so QUALIFIED maps to strings[20] and every other type
     * maps to strings[8].
     */
    public static Icon getCertificateIconWithIndex(SupportedCertificateType certType, int index) {
        int[] state = getCheckState();
        SupportedCertificateType personalType = SupportedCertificateType.QUALIFIED;
        if ((state != null)) {
            if (certType == SupportedCertificateType.QUALIFIED) {
                StringBuilder sb2 = new StringBuilder();
                // Only this branch ends the name with strings[53]; the others end with
                // strings[10].
                return(new ImageIcon(ResourceLoader.readResource(sb2.append(strings[12]).append(index).append(strings[53]).toString())));
            }
            if (certType == SupportedCertificateType.NONQUALIFIED) {
                StringBuilder sb = new StringBuilder();
                return(new ImageIcon(ResourceLoader.readResource(sb.append(strings[34]).append(index).append(strings[10]).toString())));
            }
            personalType = SupportedCertificateType.NONQUALIFIED_OSOBISTY;
        }
        if (certType == personalType)
            return (new ImageIcon(ResourceLoader.readResource(strings[20] + index + strings[10])));
        return (new ImageIcon(ResourceLoader.readResource(strings[8] + index + strings[10])));
    }
    
    /**
     * Same type dispatch as getCertificateIconWithIndex, but each type maps to one fixed resource
     * name with no index.
     */
    public static Icon getCertificateIcon(SupportedCertificateType certType) {
        final int[] state = getCheckState();
        SupportedCertificateType personalType = SupportedCertificateType.QUALIFIED;

        if ((state != null)) {
            if (certType == SupportedCertificateType.QUALIFIED)
                return (new ImageIcon(ResourceLoader.readResource(strings[17])));

            if (certType == SupportedCertificateType.NONQUALIFIED)
                return (new ImageIcon(ResourceLoader.readResource(strings[52])));

            personalType = SupportedCertificateType.NONQUALIFIED_OSOBISTY;
        }

        if (certType == personalType)
            return (new ImageIcon(ResourceLoader.readResource(strings[55])));

        return (new ImageIcon(ResourceLoader.readResource(strings[54])));
    }

    /**
     * Returns one of the four cached names using the same dispatch as the icon methods; a type
     * that matches none of the branches gets defaultTypeName.
     */
    public static String getCertificateTypeName(SupportedCertificateType certType) {
        final int[] state = getCheckState();
        SupportedCertificateType personalType = SupportedCertificateType.QUALIFIED;
        if ((state != null)) {
            if ((certType == SupportedCertificateType.QUALIFIED))
                return (qualifiedTypeName);
            if ((certType == SupportedCertificateType.NONQUALIFIED))
                return (nonQualifiedTypeName);
            personalType = SupportedCertificateType.NONQUALIFIED_OSOBISTY;
        }
        if (certType == personalType)
            return (nonQualifiedPersonalTypeName);

        return (defaultTypeName);
    }

    /**
     * Appends one labelled value to sb. With checkState set it adds nothing when the label or
     * value is empty; otherwise it writes strings[19], the label, strings[28], a separator, the
     * value and strings[48]. With checkState null the label is not written at all.
     */
    private static void appendWrappedField(StringBuffer sb, String label, String fieldValue, boolean escape) {
        int[] state = getCheckState();
        boolean emptyLabel = StringUtil.isEmpty(label);
        if ((state != null)) {
            if (emptyLabel)
                return;
            if (StringUtil.isEmpty(fieldValue))
                return;

            // Values longer than 67 characters with no space among characters 10 through 66 get
            // strings[7] inserted, so long unbroken text such as a DN without spaces is split.
            int blanks_number_value = 67;
            int wsp = 10;

            // Long values with no space after the first characters get strings[7] inserted
            if (fieldValue.length() > blanks_number_value) {
                String temp = fieldValue.substring(wsp, blanks_number_value);
                if (!(temp.contains(" "))) {
                    // lastIndexOf of the empty string returns the length of the string searched,
                    // so breakAt is 68. For example, an 80-character value gets strings[7] placed
                    // after its first 68 characters.
                    int breakAt = fieldValue.substring(0, blanks_number_value).lastIndexOf("") + 1;
                    if (breakAt > 0) {
                        fieldValue = fieldValue.substring(0, breakAt) + strings[7] + fieldValue.substring(breakAt);
                    }
                }
            }
            sb.append(strings[19]);

            sb.append(label);
            sb.append(strings[28]);

            // From here the escape flag, not the label test, picks the separator: true appends
            // strings[49], false appends a single space.
            emptyLabel = escape;
        }

        // With checkState null this still tests the label: an empty label gives strings[49]
        // followed by a space, and a non-empty one gives a plain space.
        if (emptyLabel) {
            sb.append(strings[49]);
            if ((state == null)) {
                sb.append(" ");
            }
        } else {
            sb.append(" ");
        }

        sb.append(fieldValue);

        // Every path that does not return early closes with strings[48], matching strings[19] on
        // the full path.
        sb.append(strings[48]);
    }

    /**
     * Starts with strings[50], then adds a subject row labelled with the origin and a
     * type-specific message, adds an issuer row when signerId is non-null, and closes with
     * strings[43]. A null certOrigin is concatenated into the label as the text "null".
     */
    public static String buildCertificateHtml(String whoOrAuthor, String signerId, SupportedCertificateType certType, String certOrigin) {
        int[] state = getCheckState();

        StringBuffer sb = new StringBuffer();

        sb.append(strings[50]);

        // With checkState set this is the personal type. With it null it equals QUALIFIED, so
        // QUALIFIED takes the strings[38] branch and also gets a second row labelled with
        // strings[1].
        SupportedCertificateType personalType = (state != null) ? SupportedCertificateType.NONQUALIFIED_OSOBISTY : SupportedCertificateType.QUALIFIED;
        if ((state != null) && (certType == SupportedCertificateType.QUALIFIED)) {
            appendWrappedField(sb, certOrigin + " " + MessageManager.getMessage(strings[29]), whoOrAuthor, true);
        } else if ((state != null) && (certType == SupportedCertificateType.NONQUALIFIED)) {
            appendWrappedField(sb, certOrigin + " " + MessageManager.getMessage(strings[27]), whoOrAuthor, true);
        } else if (certType == personalType) {
            appendWrappedField(sb, certOrigin + " " + MessageManager.getMessage(strings[38]), whoOrAuthor, true);
            if ((state == null)) {
                appendWrappedField(sb, certOrigin + " " + MessageManager.getMessage(strings[1]), whoOrAuthor, true);
            }
        } else {
            appendWrappedField(sb, certOrigin + " " + MessageManager.getMessage(strings[1]), whoOrAuthor, true);
        }

        // With checkState null the method returns signerId itself and the buffer it built is
        // discarded.
        if ((state == null)) {
            return signerId;
        }
        if (signerId != null) {
            appendWrappedField(sb, MessageManager.getMessage(strings[42]), signerId, true);
        }
        sb.append(strings[43]);
        return sb.toString();
    }

    /**
     * LOCKED certificates, and every certificate when checkState is null, are described by slot
     * name with no issuer row. A null cert throws NullPointerException on either path.
     */
    public static String getCertificateDescription(KeyCertInfo cert) {
        int[] state = getCheckState();
        if ((state != null) && cert.getCertificateType() != SupportedCertificateType.LOCKED) {
            return buildCertificateHtml(cert.getBasicSubject(), cert.getBasicIssuer(), cert.getCertificateType(), cert.getCertOrigin());
        } else {
            return buildCertificateHtml(cert.getSlotName(), null, cert.getCertificateType(), cert.getCertOrigin());
        }
    }

    /**
     * Copies subject, issuer, serial, type, certificate, validity bounds and origin into a new
     * CertificateInfo. Locked certificates become CertificateInfo.createLocked() instead, and null
     * input gives null while checkState is set.
     */
    public static CertificateInfo toCertificateInfo(KeyCertInfo certificate) {
        int[] state = getCheckState();
        if ((state != null) && certificate == null) {
            return null;
        }
        if (!(certificate.isLocked())) {
            return new CertificateInfo(certificate.getBasicSubject(),
                    certificate.getExtendedSubject(), certificate.getBasicIssuer(),
                    certificate.getExtendedIssuer(), certificate.getSerial(),
                    certificate.getCertificateType(), certificate.getCert(),
                    certificate.getValidityNotBefore(),
                    certificate.getValidityNotAfter(), certificate.getCertOrigin());
        }
        return CertificateInfo.createLocked();
    }

    /**
     * Rejects an empty subject through ParameterValidator before building. It then writes a
     * type-specific label, the subject, an optional issuer block and an optional serial block,
     * with a double line break between blocks.
     */
    private static String buildSubjectHtml(String subjectDn, String issuerDn, String serial, SupportedCertificateType certType) {
        int[] state = getCheckState();
        ParameterValidator.assertNotEmpty(strings[32], subjectDn);
        HTMLBuilder sb = new HTMLBuilder();
        // Same personalType choice as in buildCertificateHtml: the personal type when checkState
        // is set, QUALIFIED when it is null.
        SupportedCertificateType personalType = (state != null) ? SupportedCertificateType.NONQUALIFIED_OSOBISTY : SupportedCertificateType.QUALIFIED;
        if ((state != null) && (certType == SupportedCertificateType.QUALIFIED)) {
            sb.addText(MessageManager.getMessage(strings[39]), TextStyle.LABEL);
        } else if ((state != null) && (certType == SupportedCertificateType.NONQUALIFIED)) {
            sb.addText(MessageManager.getMessage(strings[5]), TextStyle.LABEL);
        } else if (certType == personalType) {
            sb.addText(MessageManager.getMessage(strings[15]), TextStyle.LABEL);
        } else {
            sb.addText(MessageManager.getMessage(strings[47]), TextStyle.LABEL);
        }
        sb.addBR();
        sb.addText(subjectDn);
        // With checkState null the issuer block is skipped, and this issuer-emptiness flag decides
        // whether the serial block appears.
        boolean empty = StringUtil.isEmpty(issuerDn);
        if ((state != null)) {
            if (!empty) {
                sb.addBR(2);
                sb.addText(MessageManager.getMessage(strings[41]), TextStyle.LABEL);
                sb.addBR();
                if (certType != SupportedCertificateType.LOCKED) {
                    sb.addText(issuerDn);
                } else {
                    // Locked certificates show the issuer with text attributes built from
                    // strings[4] instead of as plain text.
                    sb.addText(issuerDn, new HTMLTextAttributes(strings[4]));
                }
            }
            empty = StringUtil.isEmpty(serial);
        }
        if (!empty) {
            sb.addBR(2);
            sb.addText(MessageManager.getMessage(strings[0]), TextStyle.LABEL);
            sb.addNBSP(3);
            sb.addText(serial);
            // The serial appears twice: first as given, then in hex form after strings[26]. If the
            // serial cannot be parsed, only strings[26] is added.
            sb.addText(strings[26] + serialToHex(serial) + "");
        }
        return (sb.toHTMLString());
    }

    /**
     * Parses the serial as a decimal integer and hex-encodes its two's-complement bytes, which
     * start with a zero byte when the top bit is set: "255" becomes bytes 00 FF. Null or
     * non-decimal input such as "0A" throws inside the try and gives an empty string.
     */
    private static String serialToHex(String serial) {
        try {
            return (ByteArrayUtil.toHexString(new BigInteger(serial).toByteArray()));
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Returns null for null certInfo. Otherwise it puts all content in a single-cell table whose
     * width attribute is the given number as text.
     */
    public static String buildCertificateTable(CertificateInfo certInfo, int width, boolean showIssuer, boolean showSubjectAlt, boolean showExpiry) {
        int[] state = getCheckState();
        if (certInfo != null) {
            HTMLBuilder sb = new HTMLBuilder();
            sb.openTABLE(new HTMLTableAttributes(Integer.toString(width), null));
            sb.openTR();
            sb.openTD();
            String t = "";
            String origin = certInfo.getCertOrigin();
            // With checkState null the origin is used as it is, without a separating space.
            if ((state == null)) {
                t = origin;
            } else if (origin != null) {
                t = certInfo.getCertOrigin() + " ";
            }

            SupportedCertificateType personalType = (state != null) ? SupportedCertificateType.NONQUALIFIED_OSOBISTY : SupportedCertificateType.QUALIFIED;
            if ((state != null) && (certInfo.getCertificateType() == SupportedCertificateType.QUALIFIED)) {
                sb.addText(t + MessageManager.getMessage(strings[29]), TextStyle.LABEL);
            } else if ((state != null) && (certInfo.getCertificateType() == SupportedCertificateType.NONQUALIFIED)) {
                sb.addText(t + MessageManager.getMessage(strings[27]), TextStyle.LABEL);
            } else if (certInfo.getCertificateType() == personalType) {
                sb.addText(t + MessageManager.getMessage(strings[38]), TextStyle.LABEL);
            } else {
                sb.addText(t + MessageManager.getMessage(strings[36]), TextStyle.LABEL);
            }
            sb.addBR();

            sb.addText(certInfo.getExtendedSubject());
            // While checkState is set, showExpiry controls the validity block. When it is null,
            // showIssuer takes that role and the issuer and serial blocks are left out.
            boolean showValidity = showExpiry;
            if ((state != null)) {
                if (showIssuer) {
                    sb.addBR(2);
                    sb.addText(MessageManager.getMessage(strings[42]), TextStyle.LABEL);
                    sb.addBR();
                    sb.addText(certInfo.getExtendedIssuer());
                }
                if (showSubjectAlt) {
                    sb.addBR(2);
                    sb.addText(MessageManager.getMessage(strings[6]), TextStyle.LABEL);
                    sb.addNBSP(3);
                    sb.addText(certInfo.getSerial());
                    sb.addText(strings[31] + serialToHex(certInfo.getSerial()) + "");
                }
            } else {
                showValidity = showIssuer;
            }

            // Locked certificates never show validity dates; the start and end dates use date
            // patterns strings[24] and strings[21].
            if (showValidity && (certInfo.getCertificateType() != SupportedCertificateType.LOCKED)) {
                sb.addBR(2);
                sb.addText(MessageManager.getMessage(strings[45]) + "", TextStyle.LABEL);
                sb.addNBSP(3);
                sb.addText(DateTimeHelper.toString(certInfo.getValidityNotBefore(), strings[24]));
                sb.addBR();
                sb.addText(MessageManager.getMessage(strings[33]) + "", TextStyle.LABEL);
                sb.addNBSP(3);
                sb.addText(DateTimeHelper.toString(certInfo.getValidityNotAfter(), strings[21]));
            }
            sb.closeTD();
            sb.closeTR();
            sb.closeTABLE();

            return (sb.toHTMLString());
        }
        return null;
    }

    /**
     * Unlike buildCertificateTable, includes issuer, serial and both validity lines
     * unconditionally and has no table wrapper; ParameterValidator rejects a null cert.
     */
    public static String buildCertificateFullInfo(CertificateInfo cert) {
        int[] state = getCheckState();
        ParameterValidator.assertNotNull(strings[23], cert);

        HTMLBuilder sb = new HTMLBuilder();
        String t = "";

        if ((state != null) && (cert.getCertOrigin() != null)) {
            t = cert.getCertOrigin() + " ";
        }
        SupportedCertificateType personalType = (state != null) ? SupportedCertificateType.NONQUALIFIED_OSOBISTY : SupportedCertificateType.QUALIFIED;
        if ((state != null) && (cert.getCertificateType() == SupportedCertificateType.QUALIFIED)) {
            sb.addText(t + MessageManager.getMessage(strings[29]), TextStyle.LABEL);
        } else if ((state != null) && (cert.getCertificateType() == SupportedCertificateType.NONQUALIFIED)) {
            sb.addText(t + MessageManager.getMessage(strings[27]), TextStyle.LABEL);
        } else {
            if (cert.getCertificateType() == personalType) {
                sb.addText(t + MessageManager.getMessage(strings[38]), TextStyle.LABEL);
            } else {
                sb.addText(t + MessageManager.getMessage(strings[36]), TextStyle.LABEL);
            }
        }
        sb.addBR();
        sb.addText(cert.getExtendedSubject());
        sb.addBR(2);
        sb.addText(MessageManager.getMessage(strings[42]), TextStyle.LABEL);
        sb.addBR();
        sb.addText(cert.getExtendedIssuer());
        sb.addBR(2);
        sb.addText(MessageManager.getMessage(strings[6]), TextStyle.LABEL);
        sb.addNBSP(3);
        sb.addText(cert.getSerial());
        sb.addText(strings[31] + serialToHex(cert.getSerial()) + "");
        sb.addBR(2);
        sb.addText(MessageManager.getMessage(strings[22]) + "", TextStyle.LABEL);
        // Locked certificates, and every certificate when checkState is null, get placeholder
        // strings[44] here and strings[3] below instead of dates; only the full path adds the
        // spacing before them.
        if ((state != null)) {
            sb.addNBSP(3);
            if (cert.getCertificateType() != SupportedCertificateType.LOCKED) {
                sb.addText(DateTimeHelper.toString(cert.getValidityNotBefore(), strings[21]));

                if ((state == null)) {
                    setCheckState(new int[1]);
                    sb.addText(strings[44]);
                }
            } else {
                sb.addText(strings[44]);
            }
        } else {
            sb.addText(strings[44]);
        }
        sb.addBR();
        sb.addText(MessageManager.getMessage(strings[2]) + "", TextStyle.LABEL);
        if ((state != null)) {
            sb.addNBSP(3);
            if (cert.getCertificateType() != SupportedCertificateType.LOCKED)
                sb.addText(DateTimeHelper.toString(cert.getValidityNotAfter(), strings[21]));
            else {
                sb.addText(strings[3]);
            }
        } else {
            sb.addText(strings[3]);
        }
        return (sb.toHTMLString());
    }

    /**
     * Uses the extended subject and issuer; an empty extended subject makes buildSubjectHtml's
     * validator reject the call.
     */
    public static String getCertificateExtendedDescription(KeyCertInfo cert) {
        return buildSubjectHtml(cert.getExtendedSubject(), cert.getExtendedIssuer(), cert.getSerial(), cert.getCertificateType());
    }

    /**
     * Same output as getCertificateExtendedDescription, taken from a CertificateInfo instead of a
     * KeyCertInfo.
     */
    public static String describeCertificateInfo(CertificateInfo cert) {
        return buildSubjectHtml(cert.getExtendedSubject(), cert.getExtendedIssuer(), cert.getSerial(), cert.getCertificateType());
    }

    /**
     * Turns on all three optional blocks.
     */
    public static String getCertificateHtml(KeyCertInfo cert, int width) {
        return getCertificateHtmlWithOptions(cert, width, true, true, true);
    }

    /**
     * Locked certificates reach the table as CertificateInfo.createLocked(); a null cert gives
     * null while checkState is set.
     */
    public static String getCertificateHtmlWithOptions(KeyCertInfo cert, int width, boolean showIssuer, boolean showSubjectAlt, boolean showExpiry) {
        return buildCertificateTable(toCertificateInfo(cert), width, showIssuer, showSubjectAlt, showExpiry);
    }

    public static String getCertificateTable(CertificateInfo cert, int width) {
        return buildCertificateTable(cert, width, true, true, true);
    }

    /**
     * Renders a one-cell table, sized by HTMLSizeAttributes, with three labelled lines: signature
     * type, signer subject and timestamp; ParameterValidator rejects a null wrapper.
     */
    public static String getSignatureHtml(SignatureWrapper wrapper, int width) {
        int[] state = getCheckState();
        ParameterValidator.assertNotNull(strings[18], wrapper);

        HTMLBuilder sb = new HTMLBuilder();

        sb.openTABLE();
        sb.openTR();

        sb.openTD(new HTMLSizeAttributes(width));
        sb.addText(MessageManager.getMessage(strings[16]) + "", TextStyle.LABEL);
        if ((state != null)) {
            sb.addNBSP(3);
            // Countersignatures get strings[51] and a localized marker appended to the type name.
            if (wrapper.isCounterSignature()) {
                String signatureType = wrapper.getSignatureType().toString() + strings[51] + MessageManager.getMessage(strings[11]) + "";
                sb.addText(signatureType);
            } else {
                sb.addText(wrapper.getSignatureType().toString());
            }
        } else {
            sb.addText(wrapper.getSignatureType().toString());
        }
        sb.addBR();
        sb.addText(MessageManager.getMessage(strings[14]) + "", TextStyle.LABEL);
        sb.addNBSP(3);
        String certSubject = wrapper.getCertificateSubject();
        sb.addText(certSubject);
        sb.addBR();
        sb.addText(MessageManager.getMessage(strings[46]) + "", TextStyle.LABEL);

        if ((state != null)) {
            sb.addNBSP(3);
            // A missing timestamp, or a null checkState, shows placeholder strings[35] instead of
            // a date.
            if (wrapper.getTimeStampTime() != null) {
                sb.addText(DateTimeHelper.toString(wrapper.getTimeStampTime(), strings[21]));
            } else {
                sb.addText(strings[35]);
            }
        } else {
            sb.addText(strings[35]);
        }
        sb.closeTD();

        sb.closeTR();
        sb.closeTABLE();

        return sb.toHTMLString();
    }

    /**
     * Replacing this array switches every method that reads it between its full and fallback
     * branches; only null versus non-null matters, since this class never reads the contents.
     */
    public static void setCheckState(int[] value) {
        checkState = value;
    }

    public static int[] getCheckState() {
        return checkState;
    }
}
