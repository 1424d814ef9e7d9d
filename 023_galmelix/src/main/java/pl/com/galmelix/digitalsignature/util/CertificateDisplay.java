/*
 * Builds the user-facing views of certificates and signatures: icons, translated type labels,
 * plain tooltips and HTML descriptions and tables. Certificate data comes in as KeyCertInfo or
 * CertificateDetails and goes through the shared builders buildTooltip, buildDetailsHtml and
 * buildDetailsTableOptions to produce HTML. Those builders emit text through HTMLBuilder, using
 * message keys resolved by MessageManager. Resource paths, message keys and formats come from the
 * static strings array, which the static initializer fills before any method can run. Most methods
 * also branch on the optional table returned by getStringTable(), which setStringTable replaces
 * for all callers; the initializer sets it to null.
 */
package pl.com.galmelix.digitalsignature.util;

import java.math.BigInteger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.gui.icons.IconLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLSizeAttributes;
import pl.com.galmelix.util.html.HTMLTableAttributes;
import pl.com.galmelix.util.html.HTMLTextAttributes;

/**
 * Klasa pomocnicza do generowania tooltipów, opisów, stringów itd, itp dla
 * certyfikatów
 *
 */
public class CertificateDisplay {
    /** Finalna tablica stringow */
    private static final String[] strings;
    /** "Opcjonalna" tablica stringow */
    private static String[] stringOverride = null;

    /**
     * The four type labels are translated once, at the end of the static initializer, and later
     * calls return these cached values without asking MessageManager again.
     */
    private static final String qualifiedLabel;
    private static final String nonQualifiedLabel;
    private static final String personalLabel;
    private static final String unknownLabel;

    /**
     * Prywatny konstruktor
     */
    private CertificateDisplay() {
    }

    /**
     * Zwraca ikonę o podanym numerze
     * 
     * @param qualifiedType: numer ikony
     * @return icon
     */
    public static Icon getIcon(int qualifiedType) {
        // The resource path is strings[51], then the number as decimal text, then strings[6]; for
        // example, qualifiedType 2 gives strings[51] + "2" + strings[6]. This method ignores the
        // override table.
        return ResourceManager.getIcon(strings[51] + qualifiedType + strings[6]);
    }

    /**
     * Zwraca domyślny tytuł
     */
    public static String getDefaultTitle() {
        // The key is looked up again on each call, so the result follows MessageManager at the
        // time of the call.
        return MessageManager.getMessage(strings[32]);
    }

    /**
     * Zwraca ikonę certyfikatu dla podanego typu i numeru
     */
    public static Icon getCertificateIcon(SupportedCertificateType type,
                                          int qualifiedType) {
        // The type is matched against an expectedType that moves forward through QUALIFIED,
        // NONQUALIFIED and NONQUALIFIED_OSOBISTY, but it only moves while the override table is
        // null. With no table, each of the three types gets its own path prefix and any other type
        // gets strings[46]. With a table set, expectedType stays QUALIFIED, so QUALIFIED uses the
        // strings[52] prefix and every other type uses strings[46].
        String[] table = getStringTable();
        SupportedCertificateType expectedType = SupportedCertificateType.QUALIFIED;
        if (table == null) {
            if (type == expectedType) {
                // Only this branch ends the path with strings[11]; the other three end with
                // strings[6].
                return new ImageIcon(IconLoader.loadImage(strings[30] + qualifiedType
                        + strings[11]));
            }
            expectedType = SupportedCertificateType.NONQUALIFIED;
        }
        if (table == null) {
            if (type == expectedType) {
                return new ImageIcon(IconLoader.loadImage(strings[17] + qualifiedType
                        + strings[6]));
            }
            expectedType = SupportedCertificateType.NONQUALIFIED_OSOBISTY;
        }
        if (type == expectedType) {
            return new ImageIcon(IconLoader.loadImage(strings[52] + qualifiedType
                    + strings[6]));
        }
        // Fallback for LOCKED or any type not matched above, and for every type other than
        // QUALIFIED when a table is set.
        return new ImageIcon(IconLoader.loadImage(strings[46] + qualifiedType
                + strings[6]));
    }

    /**
     * Zwraca ikonę typu certyfikatu
     */
    public static Icon getTypeIcon(SupportedCertificateType type) {
        // Uses the same expectedType chain as getCertificateIcon, but the paths are fixed strings
        // that have no number appended.
        String[] table = getStringTable();
        SupportedCertificateType expectedType = SupportedCertificateType.QUALIFIED;
        if (table == null) {
            if (type == expectedType) {
                return new ImageIcon(IconLoader.loadImage(strings[9]));
            }
            expectedType = SupportedCertificateType.NONQUALIFIED;
        }
        if (table == null) {
            if (type == expectedType) {
                return new ImageIcon(IconLoader.loadImage(strings[42]));
            }
            expectedType = SupportedCertificateType.NONQUALIFIED_OSOBISTY;
        }
        if (type == expectedType) {
            return new ImageIcon(IconLoader.loadImage(strings[41]));
        }
        return new ImageIcon(IconLoader.loadImage(strings[48]));
    }

    /**
     * Zwraca napis z typem certyfikatu (przetłumaczony)
     */
    public static String getTypeLabel(SupportedCertificateType type) {
        // Uses the same chain again. With no table, each of the three types maps to its own cached
        // label and anything else maps to unknownLabel. With a table set, QUALIFIED returns
        // personalLabel and every other type returns unknownLabel.
        String[] table = getStringTable();
        SupportedCertificateType expectedType = SupportedCertificateType.QUALIFIED;
        if (table == null) {
            if (type == expectedType) {
                return qualifiedLabel;
            }
            expectedType = SupportedCertificateType.NONQUALIFIED;
        }
        if (table == null) {
            if (type == expectedType) {
                return nonQualifiedLabel;
            }
            expectedType = SupportedCertificateType.NONQUALIFIED_OSOBISTY;
        }
        if (type == expectedType) {
            return personalLabel;
        }
        return unknownLabel;
    }

    /**
     * Dodaje pole z etykietą i wartością. Zbyt długą wartość bez spacji dzieli
     * wstawionym separatorem.
     * 
     * @param sb: string builder
     * @param label: nazwa pola
     * @param value: wartosc pola
     * @param haseNewLines: czy po etykiecie dodać separator zamiast spacji
     */
    private static void appendField(StringBuffer sb,
                                    String label,
                                    String value,
                                    boolean haseNewLines) {
        // The label and value are checked for emptiness only when no table is set; in that case
        // the line is written in full as strings[34], label, strings[54], then a separator or a
        // space. With a table set, the label text is not written, and only strings[19] or a space
        // goes before the value.
        String[] table = getStringTable();
        if (table == null) {
            if (StringUtil.isEmpty(label)) {
                return;
            }
            if (StringUtil.isEmpty(value)) {
                return;
            }
            // A long value gets a break only if characters 10 through 66 hold no space; shorter
            // values, and values that already break inside that window, are left as they are.
            if (value.length() > 67) {
                boolean hasSpace = value.substring(10, 67).contains(" ");
                if (!hasSpace) {
                    // lastIndexOf("") on a 67-character substring returns 67, so this index is
                    // always 68. For example, a 100-character value with no space becomes its
                    // first 68 characters, then strings[44], then the remaining 32.
                    int lastSpaceIndex = value.substring(0, 67).lastIndexOf("") + 1;
                    if (lastSpaceIndex > 0) {
                        value = value.substring(0, lastSpaceIndex)
                                + strings[44]
                                + value.substring(lastSpaceIndex);
                    }
                }
            }

            sb.append(strings[34]);
            sb.append(label);
            sb.append(strings[54]);
            // true puts strings[19] between the label and the value; false puts a single space
            // there instead.
            if (haseNewLines) {
                sb.append(strings[19]);
            } else {
                sb.append(" ");
            }
        } else if (StringUtil.isEmpty(label)) {
            sb.append(strings[19]);
            sb.append(" ");
        } else {
            sb.append(" ");
        }
        // The value and strings[5] are appended in every branch; with a table set, the value is
        // used without any check or splitting.
        sb.append(value);
        sb.append(strings[5]);
    }

    /**
     * Odbudowuje tooltip na podstawie sparsowanych detali cerytfiktatu
     * 
     * @param subject: subject
     * @param issuer: issuer
     * @param type: typ certyfikatu
     * @param certOrigin: pochodzenie certyfikatu
     */
    public static String buildTooltip(String subject,
                                      String issuer,
                                      SupportedCertificateType type,
                                      String certOrigin) {
        // The buffer is opened with strings[14] and closed with strings[12]; between them are the
        // subject field and, when present, the issuer field.
        String[] table = getStringTable();
        StringBuffer sb = new StringBuffer();
        sb.append(strings[14]);
        SupportedCertificateType expectedType = SupportedCertificateType.QUALIFIED;
        // The labelled block lets each matched type write exactly one subject field and then skip
        // the remaining cases. The label is certOrigin, a space, and a translated key chosen by
        // type; LOCKED and any unmatched type fall through to strings[16].
        subjectField: {
            if (table == null) {
                if (type == expectedType) {
                    appendField(sb,
                            certOrigin + " " + MessageManager.getMessage(strings[7]),
                            subject,
                            true);
                    break subjectField;
                }
                expectedType = SupportedCertificateType.NONQUALIFIED;
            }
            if (table == null) {
                if (type == expectedType) {
                    appendField(sb,
                            certOrigin + " " + MessageManager.getMessage(strings[37]),
                            subject,
                            true);
                    break subjectField;
                }
                expectedType = SupportedCertificateType.NONQUALIFIED_OSOBISTY;
            }
            // With a table set, only this comparison is reached, against QUALIFIED. A QUALIFIED
            // certificate then gets two subject fields, from strings[21] and from strings[16].
            if (type == expectedType) {
                appendField(sb,
                        certOrigin + " " + MessageManager.getMessage(strings[21]),
                        subject,
                        true);
                if (table == null) {
                    break subjectField;
                }
            }
            appendField(sb,
                    certOrigin + " " + MessageManager.getMessage(strings[16]),
                    subject,
                    true);
        }
        // With a table set, the buffer that was built is dropped and the issuer argument is
        // returned as it is, which may be null.
        if (table != null) {
            return issuer;
        }
        // A null issuer leaves out the issuer field; buildCertTooltip passes null for locked
        // certificates.
        if (issuer != null) {
            appendField(sb, MessageManager.getMessage(strings[4]), issuer, true);
        }
        sb.append(strings[12]);
        return sb.toString();
    }

    /**
     * Generuje tooltip dla podanego certyfikatu
     */
    public static String buildCertTooltip(KeyCertInfo certInfo) {
        // An unlocked certificate shows its subject and issuer. A LOCKED certificate, or any
        // certificate when a table is set, shows its slot name in place of the subject and has no
        // issuer line.
        if (getStringTable() == null) {
            if (certInfo.getCertificateType() != SupportedCertificateType.LOCKED) {
                return buildTooltip(certInfo.getBasicSubject(),
                        certInfo.getBasicIssuer(),
                        certInfo.getCertificateType(),
                        certInfo.getCertOrigin());
            }
        }
        return buildTooltip(certInfo.getSlotName(),
                null,
                certInfo.getCertificateType(),
                certInfo.getCertOrigin());
    }

    /**
     * Konwertuje info z certyfikatu do detali z certyfikatu
     */
    public static CertificateDetails toCertDetails(KeyCertInfo certInfo) {
        // A null certInfo returns null only when no table is set; buildDetailsTableOptions then
        // treats the null as "nothing to show".
        if (getStringTable() == null) {
            if (certInfo == null) {
                return null;
            }
        }
        // An unlocked certificate copies every parsed field across, including the raw certificate
        // and the validity bounds; a locked one becomes CertificateDetails.locked().
        if (!certInfo.isLocked()) {
            return new CertificateDetails(certInfo.getBasicSubject(),
                    certInfo.getExtendedSubject(),
                    certInfo.getBasicIssuer(),
                    certInfo.getExtendedIssuer(),
                    certInfo.getSerial(),
                    certInfo.getCertificateType(),
                    certInfo.getCert(),
                    certInfo.getValidityNotBefore(),
                    certInfo.getValidityNotAfter(),
                    certInfo.getCertOrigin());
        }
        return CertificateDetails.locked();
    }

    /**
     * Buduje opis certyfikatu w HTML
     */
    private static String buildDetailsHtml(String subjectProffered,
                                           String issuerProffered,
                                           String serial,
                                           SupportedCertificateType type) {
        // The subject is validated before anything is built; strings[1] is passed to the validator
        // together with it.
        ParameterValidator.assertNotEmpty(strings[1], subjectProffered);
        String[] table = getStringTable();
        HTMLBuilder builder = new HTMLBuilder();
        String typeLabel;
        SupportedCertificateType expectedType = SupportedCertificateType.QUALIFIED;
        // Uses the same type chain as the icon methods; LOCKED and unmatched types get
        // strings[29]. With a table set, only QUALIFIED gets strings[38].
        typeSelection: {
            if (table == null) {
                if (type == expectedType) {
                    typeLabel = MessageManager.getMessage(strings[45]);
                    break typeSelection;
                }
                expectedType = SupportedCertificateType.NONQUALIFIED;
            }
            if (table == null) {
                if (type == expectedType) {
                    typeLabel = MessageManager.getMessage(strings[53]);
                    break typeSelection;
                }
                expectedType = SupportedCertificateType.NONQUALIFIED_OSOBISTY;
            }
            if (type == expectedType) {
                typeLabel = MessageManager.getMessage(strings[38]);
            } else {
                typeLabel = MessageManager.getMessage(strings[29]);
            }
        }
        builder.addText(typeLabel, TextStyles.LABEL);
        builder.addBR();
        builder.addText(subjectProffered);
        // This single flag guards two sections. First it holds whether the issuer is empty; then,
        // when no table is set, it is reset to whether the serial is empty.
        boolean empty = StringUtil.isEmpty(issuerProffered);
        if (table == null) {
            if (!empty) {
                builder.addBR(2);
                builder.addText(MessageManager.getMessage(strings[35]), TextStyles.LABEL);
                builder.addBR();
                // For LOCKED certificates the issuer text gets the extra text attributes built
                // from strings[33]; for every other type it is added as plain text.
                if (type != SupportedCertificateType.LOCKED) {
                    builder.addText(issuerProffered);
                } else {
                    builder.addText(issuerProffered, new HTMLTextAttributes(strings[33]));
                }
            }
            empty = StringUtil.isEmpty(serial);
        }
        // With a table set, this flag still holds the issuer's emptiness, so the serial section
        // depends on the issuer and not on the serial.
        if (!empty) {
            builder.addBR(2);
            builder.addText(MessageManager.getMessage(strings[15]), TextStyles.LABEL);
            builder.addNBSP(3);
            builder.addText(serial);
            // The serial is shown twice: as given, and as the hex form of its bytes after
            // strings[25]. If the serial does not parse as a number, only strings[25] appears.
            builder.addText(strings[25] + decimalToHex(serial) + "");
        }
        return builder.toHTMLString();
    }

    /**
     * Buduje opis certyfikatu w HTML
     */
    public static String buildCertHtml(KeyCertInfo certInfo) {
        // Uses the extended subject and issuer. The subject must not be empty, or
        // buildDetailsHtml's validation applies.
        return buildDetailsHtml(certInfo.getExtendedSubject(),
                certInfo.getExtendedIssuer(),
                certInfo.getSerial(),
                certInfo.getCertificateType());
    }

    /**
     * Same HTML as buildCertHtml, but built from CertificateDetails. The subject from the details
     * must not be empty.
     */
    public static String buildTooltipFromDetails(CertificateDetails certDetails) {
        return buildDetailsHtml(certDetails.getSubject(),
                certDetails.getIssuer(),
                certDetails.getSerial(),
                certDetails.getType());
    }

    /**
     * Buduje opis wszystkich szczegółów certyfikatu w HTML
     */
    public static String buildFullDetailsHtml(CertificateDetails certDetail) {
        // Unlike buildDetailsHtml, every section is always written here: type, subject, issuer,
        // serial, and both validity dates or their placeholders.
        ParameterValidator.assertNotNull(strings[24], certDetail);
        HTMLBuilder builder = new HTMLBuilder();
        String[] table = getStringTable();
        String typeLabel;
        String prefix = "";
        // A non-null prefix is followed by one space before the type label; with a table set, the
        // prefix is never used.
        if (table == null) {
            if (certDetail.getPrefix() != null) {
                prefix = certDetail.getPrefix() + " ";
            }
        }
        SupportedCertificateType expectedType = SupportedCertificateType.QUALIFIED;
        typeSelection: {
            if (table == null) {
                if (certDetail.getType() == expectedType) {
                    typeLabel = prefix + MessageManager.getMessage(strings[45]);
                    break typeSelection;
                }
                expectedType = SupportedCertificateType.NONQUALIFIED;
            }
            if (table == null) {
                if (certDetail.getType() == expectedType) {
                    typeLabel = prefix + MessageManager.getMessage(strings[53]);
                    break typeSelection;
                }
                expectedType = SupportedCertificateType.NONQUALIFIED_OSOBISTY;
            }
            if (certDetail.getType() == expectedType) {
                typeLabel = prefix + MessageManager.getMessage(strings[38]);
            } else {
                // The fallback key here is strings[50], not the strings[29] used by the other HTML
                // builders.
                typeLabel = prefix + MessageManager.getMessage(strings[50]);
            }
        }
        builder.addText(typeLabel, TextStyles.LABEL);

        builder.addBR();
        builder.addText(certDetail.getSubject());
        builder.addBR(2);
        builder.addText(MessageManager.getMessage(strings[35]), TextStyles.LABEL);
        builder.addBR();
        builder.addText(certDetail.getIssuer());
        builder.addBR(2);
        builder.addText(MessageManager.getMessage(strings[49]), TextStyles.LABEL);
        builder.addNBSP(3);
        builder.addText(certDetail.getSerial());
        // Same pattern as buildDetailsHtml: the decimal serial, then strings[28] and its byte hex.
        // An unparseable serial adds only strings[28].
        builder.addText(strings[28] + decimalToHex(certDetail.getSerial()) + "");
        builder.addBR(2);
        builder.addText(MessageManager.getMessage(strings[40]) + "",
                TextStyles.LABEL);
        // Only when no table is set and the type is not LOCKED are the dates formatted. notBefore
        // uses format strings[22] and notAfter uses strings[0]; otherwise the fixed placeholders
        // strings[36] and strings[47] are shown.
        if (table == null) {
            builder.addNBSP(3);
            if (certDetail.getType() != SupportedCertificateType.LOCKED) {
                builder.addText(DateTimeHelper.toString(certDetail.getNotBefore(),
                        strings[22]));
            } else {
                builder.addText(strings[36]);
            }
        } else {
            builder.addText(strings[36]);
        }
        builder.addBR();
        builder.addText(MessageManager.getMessage(strings[20]) + "",
                TextStyles.LABEL);
        if (table == null) {
            builder.addNBSP(3);
            if (certDetail.getType() != SupportedCertificateType.LOCKED) {
                builder.addText(DateTimeHelper.toString(certDetail.getNotAfter(),
                        strings[0]));
            } else {
                builder.addText(strings[47]);
            }
        } else {
            builder.addText(strings[47]);
        }
        return builder.toHTMLString();
    }

    /**
     * Zamienia liczbę dziesiętną na zapis szesnastkowy jej bajtów
     * 
     * @param number
     * @return zapis szesnastkowy albo pusty napis, gdy liczba jest niepoprawna
     */
    private static String decimalToHex(String number) {
        // new BigInteger parses decimal text, and toByteArray gives the minimal big-endian
        // two's-complement bytes. For example, "255" gives {0x00, 0xFF} because of the sign byte,
        // and "16" gives {0x10}.
        String hex = null;
        try {
            hex = ByteArrayUtil.toHexString((new BigInteger(number)).toByteArray());
        } catch (Exception ex2) {
            // A null, empty or non-numeric input makes the constructor throw, and any such
            // exception becomes an empty string.
            hex = "";
        }
        return hex;
    }

    /**
     * HTML string z tabelka
     */
    public static String buildCertTable(KeyCertInfo certInfo, int size) {
        // All three optional sections are switched on.
        return buildCertTableOptions(certInfo, size, true, true, true);
    }

    /**
     * HTML string z tabelka
     */
    public static String buildCertTableOptions(KeyCertInfo certInfo,
                                               int size,
                                               boolean showIssuer,
                                               boolean showSerial,
                                               boolean showDates) {
        // Returns null when toCertDetails returns null, that is, for a null certInfo when no table
        // is set.
        return buildDetailsTableOptions(toCertDetails(certInfo),
                size,
                showIssuer,
                showSerial,
                showDates);
    }

    /**
     * Wraps the same content as buildFullDetailsHtml in a one-cell table whose width attribute is
     * size written as decimal text. Each optional section is switched on by its flag. Null details
     * return null, so callers must handle a null result.
     */
    public static String buildDetailsTableOptions(CertificateDetails certDetails,
                                                  int size,
                                                  boolean showIssuer,
                                                  boolean showSerial,
                                                  boolean showDates) {
        String[] table = getStringTable();
        if (certDetails != null) {
            HTMLBuilder builder = new HTMLBuilder();
            builder.openTABLE(new HTMLTableAttributes(Integer.toString(size),
                    null));
            builder.openTR();
            builder.openTD();

            String typeLabel;
            String prefix = "";
            // With no table, a non-null prefix gets a trailing space. With a table set, the prefix
            // is used exactly as the details return it.
            if (table == null) {
                if (certDetails.getPrefix() != null) {
                    prefix = certDetails.getPrefix() + " ";
                }
            } else {
                prefix = certDetails.getPrefix();
            }
            SupportedCertificateType expectedType = SupportedCertificateType.QUALIFIED;
            typeSelection: {
                if (table == null) {
                    if (certDetails.getType() == expectedType) {
                        typeLabel = prefix + MessageManager.getMessage(strings[45]);
                        break typeSelection;
                    }
                    expectedType = SupportedCertificateType.NONQUALIFIED;
                }
                if (table == null) {
                    if (certDetails.getType() == expectedType) {
                        typeLabel = prefix + MessageManager.getMessage(strings[53]);
                        break typeSelection;
                    }
                    expectedType = SupportedCertificateType.NONQUALIFIED_OSOBISTY;
                }
                if (certDetails.getType() == expectedType) {
                    typeLabel = prefix + MessageManager.getMessage(strings[38]);
                } else {
                    typeLabel = prefix + MessageManager.getMessage(strings[29]);
                }
            }
            builder.addText(typeLabel, TextStyles.LABEL);

            builder.addBR();
            builder.addText(certDetails.getSubject());
            // One flag carries the switch from section to section. With no table, it moves from
            // showIssuer to showSerial to showDates. With a table set, it stays showIssuer, which
            // then alone decides whether the dates appear.
            boolean showSection = showIssuer;
            if (table == null) {
                if (showSection) {
                    builder.addBR(2);
                    builder.addText(MessageManager.getMessage(strings[35]),
                            TextStyles.LABEL);
                    builder.addBR();
                    builder.addText(certDetails.getIssuer());
                }
                showSection = showSerial;
            }
            if (table == null) {
                if (showSection) {
                    builder.addBR(2);
                    builder.addText(MessageManager.getMessage(strings[15]),
                            TextStyles.LABEL);
                    builder.addNBSP(3);
                    builder.addText(certDetails.getSerial());
                    // The serial is followed by strings[25] and its byte hex, the same as in
                    // buildDetailsHtml.
                    builder.addText(strings[25] + decimalToHex(certDetails.getSerial())
                            + "");
                }
                showSection = showDates;
            }
            // LOCKED details never show dates, even when showDates is true, because their validity
            // bounds come from CertificateDetails.locked().
            if (showSection
                    && (certDetails.getType() != SupportedCertificateType.LOCKED)) {
                builder.addBR(2);
                builder.addText(MessageManager.getMessage(strings[39]) + "",
                        TextStyles.LABEL);
                builder.addNBSP(3);
                // Both dates here use format strings[0], while buildFullDetailsHtml formats
                // notBefore with strings[22].
                builder.addText(DateTimeHelper.toString(certDetails.getNotBefore(),
                        strings[0]));
                builder.addBR();
                builder.addText(MessageManager.getMessage(strings[18]) + "",
                        TextStyles.LABEL);
                builder.addNBSP(3);
                builder.addText(DateTimeHelper.toString(certDetails.getNotAfter(),
                        strings[0]));
            }
            builder.closeTD();
            builder.closeTR();
            builder.closeTABLE();
            return builder.toHTMLString();
        }
        // Reached only for null details.
        return null;
    }

    /**
     * HTML string z tabelka
     */
    public static String buildDetailsTable(CertificateDetails certDetails,
                                           int size) {
        // All three sections are shown; with null details the result is null.
        return buildDetailsTableOptions(certDetails, size, true, true, true);
    }

    /**
     * Buduje opis podpisu w HTML
     */
    public static String buildSignatureHtml(SignatureWrapper signature,
                                            int widthForCert) {
        // The signature must be non-null before any HTML is started; strings[23] is passed to the
        // validator together with it.
        ParameterValidator.assertNotNull(strings[23], signature);
        HTMLBuilder builder = new HTMLBuilder();
        String[] table = getStringTable();
        builder.openTABLE();
        builder.openTR();
        // A single table cell with width widthForCert holds three label-value lines: signature
        // type, signer subject and timestamp.
        builder.openTD(new HTMLSizeAttributes(widthForCert));
        builder.addText(MessageManager.getMessage(strings[3]) + "", TextStyles.LABEL);
        if (table == null) {
            builder.addNBSP(3);
            // A countersignature gets strings[31] and a translated suffix after its type name.
            // With a table set, only the type name is shown.
            if (signature.isCounterSignature()) {
                builder.addText(signature.getSignatureType().toString()
                        + strings[31]
                        + MessageManager.getMessage(strings[13])
                        + "");
            } else {
                builder.addText(signature.getSignatureType().toString());
            }
        } else {
            builder.addText(signature.getSignatureType().toString());
        }
        builder.addBR();
        builder.addText(MessageManager.getMessage(strings[26]) + "", TextStyles.LABEL);
        builder.addNBSP(3);
        builder.addText(signature.getCertificateSubject());
        builder.addBR();
        builder.addText(MessageManager.getMessage(strings[10]) + "",
                TextStyles.LABEL);
        if (table == null) {
            builder.addNBSP(3);
            // Without a timestamp, or with a table set, the fixed text strings[2] is shown in
            // place of a formatted time.
            if (signature.getSignatureTimeStamp() != null) {
                builder.addText(DateTimeHelper.toString(signature.getSignatureTimeStamp()
                        .getTimeStampTime(), strings[0]));
            } else {
                builder.addText(strings[2]);
            }
        } else {
            builder.addText(strings[2]);
        }
        builder.closeTD();
        builder.closeTR();
        builder.closeTABLE();
        return builder.toHTMLString();
    }

    /**
     * Ustawia tablicę stringów
     * 
     * @param table
     */
    public static void setStringTable(String[] table) {
        // Stores the reference, not a copy. Every later call then takes the non-null branches, and
        // passing null brings back the default output.
        stringOverride = table;
    }

    /**
     * @return the strings
     */
    public static String[] getStringTable() {
        // Returns the override table that setStringTable stored; it is null after class
        // initialization.
        return stringOverride;
    }

    static {
        // dekodowanie zaszyfrowanych napisów: każdy fragment jest xorowany
        // kluczem zależnym od pozycji znaku
        String[] parsed = new String[56];
        // parserSize is the next free slot in parsed; each decoded fragment fills one slot, in
        // order.
        int parserSize = 0;
        String data = "";
        int dataLen = "".length();
        // charPos is the length of the fragment about to be read. After each fragment, the char
        // that follows it gives the next length.
        int charPos = 19;
        // fragmentKey is combined with the position pattern for every char of the current source;
        // the second source uses 21.
        int fragmentKey = 6;
        boolean lastData = false;
        // Resets the override so that all branches start on their table-null paths.
        setStringTable((String[]) null);
        // Starting at -1 means the first increment points reading at index 0.
        int offset = -1;
        while (true) {
            offset++;
            // The increment skips the length char that was consumed at the end of the previous
            // pass, so chars is exactly the next charPos characters.
            char[] chars = data.substring(offset, offset + charPos).toCharArray();
            int patIdx = 0;
            do {
                int pwPattern;
                // The per-position pattern repeats every 7 characters, so index 7 uses the same
                // value as index 0.
                switch (patIdx % 7) {
                    case 0:
                        pwPattern = 93;
                        break;
                    case 1:
                        pwPattern = 76;
                        break;
                    case 2:
                        pwPattern = 93;
                        break;
                    case 3:
                        pwPattern = 17;
                        break;
                    case 4:
                        pwPattern = 85;
                        break;
                    case 5:
                        pwPattern = 89;
                        break;
                    default:
                        pwPattern = 23;
                        break;
                }
                // Each char is XORed with fragmentKey XORed with its position's pattern value.
                // Because XOR is its own inverse, the same operation both encodes and decodes.
                chars[patIdx] = (char) (chars[patIdx] ^ (fragmentKey ^ pwPattern));
                patIdx++;
            } while (patIdx < chars.length);
            // Interning makes every decoded string share the pooled instance for equal text.
            parsed[parserSize++] = new String(chars).intern();
            // If a char is left after this fragment, it is read as the next fragment's length and
            // the loop goes on in the same source.
            if ((offset += charPos) < dataLen) {
                charPos = data.charAt(offset);
                continue;
            }
            // The flag is set only when the loop switches to the second source, so the loop ends
            // after that source runs out.
            if (lastData) {
                break;
            }
            // Switches to the second source, with its own starting length of 4 and key of 21, and
            // restarts reading at index 0.
            data = "";
            dataLen = "".length();
            charPos = 4;
            fragmentKey = 21;
            lastData = true;
            offset = -1;
        }
        // The table is published only after every fragment has been decoded, and the label lookups
        // below read from it.
        strings = parsed;
        // These lookups run during class initialization, so MessageManager must already be able to
        // answer when this class is first used.
        nonQualifiedLabel = MessageManager.getMessage(parsed[8]);
        personalLabel = MessageManager.getMessage(parsed[55]);
        qualifiedLabel = MessageManager.getMessage(parsed[43]);
        unknownLabel = MessageManager.getMessage(parsed[27]);
    }
}
