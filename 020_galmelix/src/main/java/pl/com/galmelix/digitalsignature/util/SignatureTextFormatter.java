/*
 * Builds the plain and HTML text, and the icons, that describe certificates and signatures in the
 * Swing interface. Every label comes from MessageManager, looked up by a key taken from the
 * strings table, and every resource path and fixed fragment also comes from that table. The static
 * initializer fills strings first and then resolves the four certificate-type titles, so that
 * table is ready before any method runs. KeyCertInfo entries are turned into CertificateInfo by
 * toCertificateInfo and then drawn by describeCertInfoFlags. buildDescription serves both
 * describeExtendedKeyCert and describeCertInfo, and buildCertDetails and describeSignature build
 * their HTML on their own.
 */
package pl.com.galmelix.digitalsignature.util;

import java.math.BigInteger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.gui.icons.ImageResources;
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

/**
 * Holds only static members. Each formatter dispatches on SupportedCertificateType with ==, so a
 * null type or any type not named in a branch falls through to the final branch.
 */
public class SignatureTextFormatter {

	/**
	 * The four titles are resolved once, at class load, through MessageManager, so later changes
	 * to the messages are not reflected in getTypeTitle.
	 */
	private static final String nonQualifiedTitle;
	private static final String personalTitle;
	private static final String qualifiedTitle;
	private static final String otherTitle;

	/**
	 * The private constructor prevents instances.
	 */
	private SignatureTextFormatter() {
		super();
	}

	/**
	 * The resource path is a table prefix, then the number, then a table suffix. For example,
	 * iconNumber 3 gives prefix + "3" + suffix, which Resources then resolves.
	 */
	public static Icon loadIcon(int iconNumber) {

		Icon icon = Resources
				.getIcon(strings[38]
						+ iconNumber
						+ strings[17]);
		return icon;

	}

	public static String getHeaderText() {

		return MessageManager.getMessage(strings[43]);

	}

	/**
	 * Picks one of four path prefixes by type and puts the index between that prefix and a suffix.
	 * QUALIFIED uses a different suffix entry from the other three branches, and LOCKED goes to
	 * the last branch.
	 */
	public static Icon getIndexedTypeIcon(final SupportedCertificateType type,
			final int i) {

		Icon icon;
		if (type == SupportedCertificateType.QUALIFIED)
			icon = new ImageIcon(
					ImageResources.readBytes(strings[24]
							+ i
							+ strings[45]));
		else if (type == SupportedCertificateType.NONQUALIFIED)
			icon = new ImageIcon(
					ImageResources.readBytes(strings[47]
							+ i
							+ strings[17]));
		else if (type == SupportedCertificateType.NONQUALIFIED_OSOBISTY)
			icon = new ImageIcon(
					ImageResources.readBytes(strings[39]
							+ i
							+ strings[17]));
		else
			icon = new ImageIcon(
					ImageResources.readBytes(strings[35]
							+ i
							+ strings[17]));

		return icon;

	}

	/**
	 * Uses the same type dispatch as getIndexedTypeIcon, but with fixed resource names and no
	 * index. The bytes come from ImageResources rather than Resources.
	 */
	public static Icon getTypeIcon(final SupportedCertificateType type) {

		Icon icon;
		if (type == SupportedCertificateType.QUALIFIED)
			icon = new ImageIcon(
					ImageResources
							.readBytes(strings[8]));
		else if (type == SupportedCertificateType.NONQUALIFIED)
			icon = new ImageIcon(
					ImageResources
							.readBytes(strings[10]));
		else if (type == SupportedCertificateType.NONQUALIFIED_OSOBISTY)
			icon = new ImageIcon(
					ImageResources
							.readBytes(strings[44]));
		else
			icon = new ImageIcon(
					ImageResources.readBytes(strings[37]));

		return icon;

	}

	/**
	 * Returns the titles cached by the static initializer. No message lookup happens per call.
	 */
	public static String getTypeTitle(final SupportedCertificateType type) {

		String title;
		if (type == SupportedCertificateType.QUALIFIED)
			title = qualifiedTitle;
		else if (type == SupportedCertificateType.NONQUALIFIED)
			title = nonQualifiedTitle;
		else if (type == SupportedCertificateType.NONQUALIFIED_OSOBISTY)
			title = personalTitle;
		else
			title = otherTitle;

		return title;

	}

	/**
	 * Appends one label/value row wrapped in opening and closing fragments from the table. The
	 * whole row is dropped when either the label or the value is empty, so no row is ever left
	 * half-written. fillUp chooses the table's filler fragment in place of a single space between
	 * label and value.
	 */
	private static void appendField(final StringBuffer sb, final String value,
			final String text, final boolean fillUp) {

		if (StringUtil.isEmpty(value) || StringUtil.isEmpty(text))
			return;

		sb.append(strings[46]);
		sb.append(value);
		sb.append(strings[30]);
		if (fillUp)
			sb.append(strings[16]);
		else
			sb.append(" ");
		sb.append(text);
		sb.append(strings[28]);

	}

	/**
	 * Generuje opis podstawowy certyfikatu.
	 */
	public static String describeCertificate(final String subject,
			final String issuer, final SupportedCertificateType type) {

		final StringBuffer sb = new StringBuffer();
		// Opening fragment. The closing fragment appended after the fields must stay paired with
		// it.
		sb.append(strings[42]);
		// The subject is always the value, and only its label changes with the type. If the
		// subject is empty, appendField leaves out the row, and only the issuer row can appear.
		if (type == SupportedCertificateType.QUALIFIED)
			appendField(sb, MessageManager
					.getMessage(strings[2]), subject, true);
		else if (type == SupportedCertificateType.NONQUALIFIED)
			appendField(sb, MessageManager
					.getMessage(strings[21]), subject,
					true);
		else if (type == SupportedCertificateType.NONQUALIFIED_OSOBISTY)
			appendField(sb, MessageManager
					.getMessage(strings[50]), subject, true);
		else
			appendField(sb, MessageManager
					.getMessage(strings[33]), subject, true);

		// A null issuer is skipped here, and an empty one is skipped inside appendField.
		if (issuer != null)
			appendField(sb, MessageManager
					.getMessage(strings[15]), issuer, true);

		sb.append(strings[19]);

		return sb.toString();

	}

	/**
	 * For LOCKED entries, the slot name takes the subject's place and no issuer is passed. All
	 * other types use the basic subject and issuer.
	 */
	public static String describeKeyCert(final KeyCertInfo keyCert) {

		return keyCert.getCertificateType() != SupportedCertificateType.LOCKED ? SignatureTextFormatter
				.describeCertificate(keyCert.getBasicSubject(), keyCert
						.getBasicIssuer(), keyCert.getCertificateType())
				: SignatureTextFormatter.describeCertificate(keyCert
						.getSlotName(), null, keyCert.getCertificateType());

	}

	/**
	 * Null input gives null. A locked entry becomes CertificateInfo.createLocked() instead of a
	 * copy of its fields, so none of its subject, issuer, serial or validity data is carried over.
	 */
	public static CertificateInfo toCertificateInfo(final KeyCertInfo keyCert) {

		if (keyCert == null)
			return null;
		return !keyCert.isLocked() ? new CertificateInfo(keyCert
				.getBasicSubject(), keyCert.getExtendedSubject(), keyCert
				.getBasicIssuer(), keyCert.getExtendedIssuer(),
				keyCert.getSerial(), keyCert.getCertificateType(), keyCert
						.getCert(), keyCert.getValidityNotBefore(), keyCert
						.getValidityNotAfter(), keyCert.getCertOrigin()) : CertificateInfo.createLocked();

	}

	/**
	 * Tworzy ogólny opis certyfikatu.
	 */
	private static String buildDescription(final String extendedSubject,
			final String extendedIssuer, final String serial, final SupportedCertificateType type) {

		// extendedSubject must be non-empty, and the validator reports the failure under the name
		// held in strings[49].
		ParameterValidator.assertNotEmpty(strings[49], extendedSubject);

		boolean nul;

		final HTMLBuilder b = new HTMLBuilder();

		// The fallback label key here is strings[34], not the strings[33] used by
		// describeCertificate, so the final-branch label can differ between the two outputs.
		b.addText(type == SupportedCertificateType.QUALIFIED ? MessageManager
				.getMessage(strings[2])
				: type == SupportedCertificateType.NONQUALIFIED ? MessageManager
						.getMessage(strings[21])
						: type == SupportedCertificateType.NONQUALIFIED_OSOBISTY ? MessageManager
								.getMessage(strings[50])
								: MessageManager
										.getMessage(strings[34]),
				TextStyle.LABEL);
		b.addBR();
		b.addText(extendedSubject);

		// The issuer section appears only for a non-empty issuer. For LOCKED, the issuer is
		// written with extra text attributes from the table.
		nul = StringUtil.isEmpty(extendedIssuer);
		if (!nul) {
			b.addBR(2);
			b.addText(MessageManager.getMessage(strings[15]),
					TextStyle.LABEL);
			b.addBR();
			if (type != SupportedCertificateType.LOCKED)
				b.addText(extendedIssuer);
			else
				b.addText(extendedIssuer,
						new HTMLTextAttributes(strings[48]));
		}

		// The serial section shows the decimal serial, then a table fragment, then its hex form
		// from toSerialText. The hex part is empty when the serial does not parse.
		nul = StringUtil.isEmpty(serial);
		if (!nul) {
			b.addBR(2);
			b.addText(MessageManager
					.getMessage(strings[22]), TextStyle.LABEL);
			b.addNBSP(3);
			b.addText(serial);
			b.addText(strings[40]
					+ SignatureTextFormatter.toSerialText(serial)
					+ "");
		}

		return b.toHTMLString();

	}

	public static String describeExtendedKeyCert(final KeyCertInfo keyCert) {

		return SignatureTextFormatter.buildDescription(keyCert
				.getExtendedSubject(), keyCert.getExtendedIssuer(), keyCert
				.getSerial(), keyCert.getCertificateType());
	}

	public static String describeCertInfo(final CertificateInfo certInfo) {

		return SignatureTextFormatter.buildDescription(certInfo.getExtendedSubject(), certInfo
				.getExtendedIssuer(), certInfo.getSerial(), certInfo.getCertificateType());

	}

	/** Tworzy szczegółowy opis certyfikatu */
	public static String buildCertDetails(final CertificateInfo certInfo) {

		// certInfo must be non-null. Unlike buildDescription, this method always emits the issuer
		// and serial sections, even when they are empty.
		ParameterValidator.assertNotNull(strings[23], certInfo);

		final HTMLBuilder b = new HTMLBuilder();

		// The headline labels come from a separate set of keys (32, 53, 7 and 18), not the ones
		// the other descriptions use.
		b.addText(certInfo.getCertificateType() == SupportedCertificateType.QUALIFIED ? MessageManager
				.getMessage(strings[32])
				: certInfo.getCertificateType() == SupportedCertificateType.NONQUALIFIED ? MessageManager
						.getMessage(strings[53])
						: certInfo.getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY ? MessageManager
								.getMessage(strings[7])
								: MessageManager
										.getMessage(strings[18]),
				TextStyle.LABEL);

		b.addBR();
		b.addText(certInfo.getExtendedSubject());

		b.addBR(2);
		b.addText(MessageManager.getMessage(strings[3]),
				TextStyle.LABEL);
		b.addBR();
		b.addText(certInfo.getExtendedIssuer());

		b.addBR(2);
		b.addText(MessageManager
				.getMessage(strings[4]), TextStyle.LABEL);
		b.addNBSP(3);
		b.addText(certInfo.getSerial());
		// Uses fragment strings[0] before the hex serial, where the other methods use strings[40].
		b.addText(strings[0]
				+ SignatureTextFormatter.toSerialText(certInfo.getSerial())
				+ "");

		b.addBR(2);
		b.addText(MessageManager
				.getMessage(strings[25])
				+ "", TextStyle.LABEL);

		b.addNBSP(3);

		// A LOCKED certificate shows fixed table text instead of a date. The not-before date is
		// formatted with pattern strings[1], and the not-after date below with strings[41].
		if (certInfo.getCertificateType() != SupportedCertificateType.LOCKED)
			b.addText(DateTimeHelper.toString(certInfo.getValidityNotBefore(), strings[1]));
		else
			b.addText(strings[12]);

		b.addBR();
		b.addText(MessageManager
				.getMessage(strings[52])
				+ "", TextStyle.LABEL);

		b.addNBSP(3);

		if (certInfo.getCertificateType() != SupportedCertificateType.LOCKED)
			b.addText(DateTimeHelper.toString(certInfo.getValidityNotAfter(), strings[41]));
		else
			b.addText(strings[13]);

		return b.toHTMLString();

	}

	/**
	 * Parses the serial as a decimal BigInteger and hex-encodes its two's-complement bytes. For
	 * example, "255" gives the bytes 00 FF, so a leading zero byte is part of the output. Any
	 * exception, such as a null or non-numeric serial, gives an empty string.
	 */
	private static String toSerialText(String serial) {

		String result = null;
		try {
			BigInteger integer = new BigInteger(serial);
			result = ByteArrayUtil.toHexString(integer
					.toByteArray());
		} catch (Exception e) {
			result = "";
		}

		return result;

	}

	/**
	 * Shows all three optional sections.
	 */
	public static String describeKeyCertIndexed(final KeyCertInfo keyCert,
			final int index) {

		return describeKeyCertFlags(keyCert, index, true, true, true);

	}

	/**
	 * A null keyCert becomes null through toCertificateInfo, and describeCertInfoFlags then
	 * returns null.
	 */
	public static String describeKeyCertFlags(final KeyCertInfo keyCert,
			final int index, final boolean subject, final boolean issuer,
			final boolean validity) {

		return describeCertInfoFlags(SignatureTextFormatter
				.toCertificateInfo(keyCert), index, subject, issuer, validity);

	}

	/**
	 * Renders one table cell whose table attribute carries the index as text. The flag named
	 * subject gates the issuer block, and the flag named issuer gates the serial block. The
	 * validity block also needs a type other than LOCKED. Null certInfo gives null.
	 */
	public static String describeCertInfoFlags(final CertificateInfo certInfo,
			final int index, final boolean subject, final boolean issuer,
			final boolean validity) {

		String result;

		if (certInfo != null) {

			final HTMLBuilder b = new HTMLBuilder();

			b.openTABLE(new HTMLTableAttributes(Integer.toString(index), null));

			b.openTR();
			b.openTD();

			b.addText(certInfo.getCertificateType() == SupportedCertificateType.QUALIFIED ? MessageManager
					.getMessage(strings[2])
					: certInfo.getCertificateType() == SupportedCertificateType.NONQUALIFIED ? MessageManager
							.getMessage(strings[21])
							: certInfo.getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY ? MessageManager
									.getMessage(strings[50])
									: MessageManager
											.getMessage(strings[34]),
					TextStyle.LABEL);

			b.addBR();
			b.addText(certInfo.getExtendedSubject());

			// One local is reused to hold each flag in turn.
			boolean field = subject;
			if (field) {
				b.addBR(2);
				b.addText(MessageManager.getMessage(strings[15]),
						TextStyle.LABEL);
				b.addBR();
				b.addText(certInfo.getExtendedIssuer());
			}

			field = issuer;
			if (field) {
				b.addBR(2);
				b.addText(MessageManager
						.getMessage(strings[22]), TextStyle.LABEL);
				b.addNBSP(3);
				b.addText(certInfo.getSerial());
				b.addText(strings[40]
						+ toSerialText(certInfo.getSerial())
						+ "");
			}

			field = validity;
			// Both dates use pattern strings[41] here.
			if (field && certInfo.getCertificateType() != SupportedCertificateType.LOCKED) {

				b.addBR(2);
				b.addText(MessageManager
						.getMessage(strings[27])
						+ "", TextStyle.LABEL);
				b.addNBSP(3);
				b.addText(DateTimeHelper.toString(certInfo.getValidityNotBefore(), strings[41]));
				b.addBR();
				b.addText(MessageManager
						.getMessage(strings[54])
						+ "", TextStyle.LABEL);
				b.addNBSP(3);
				b.addText(DateTimeHelper.toString(certInfo.getValidityNotAfter(), strings[41]));
				
			}

			b.closeTD();
			b.closeTR();
			b.closeTABLE();

			result = b.toHTMLString();

		} else
			result = null;

		return result;

	}

	public static String describeCertInfoIndexed(final CertificateInfo ci,
			final int index) {

		return describeCertInfoFlags(ci, index, true, true, true);

	}

	public static String describeSignature(final SignatureWrapper sig,
			final int index) {

		// sig must be non-null.
		ParameterValidator.assertNotNull(strings[20], sig);

		HTMLBuilder b;
		String type = null;

		b = new HTMLBuilder();

		b.openTABLE();

		b.openTR();

		// The index is passed as the cell's size attribute.
		b.openTD(new HTMLSizeAttributes(index));
		b.addText(MessageManager
				.getMessage(strings[6])
				+ "", TextStyle.LABEL);
		b.addNBSP(3);

		// A counter-signature adds a separator and a translated suffix after the signature type. A
		// plain signature shows the type alone.
		if (sig.isCounterSignature()) {
			type = sig.getSignatureType().toString()
					+ strings[9]
					+ MessageManager
							.getMessage(strings[5]);
			type += "";
		} else
			type = sig.getSignatureType().toString();
		b.addText(type);

		b.addBR();
		b.addText(MessageManager
				.getMessage(strings[14])
				+ "", TextStyle.LABEL);
		b.addNBSP(3);
		b.addText(sig.getCertificateSubject());

		b.addBR();
		b.addText(MessageManager.getMessage(strings[31])
				+ "", TextStyle.LABEL);
		b.addNBSP(3);
		// With no time stamp, fixed table text is shown in place of the time.
		if (sig.getSignatureTimeStamp() != null)
			b.addText(DateTimeHelper.toString(sig.getSignatureTimeStamp().getTimeStampTime(),
					strings[41]));
		else
			b.addText(strings[26]);

		b.closeTD();

		b.closeTR();

		b.closeTABLE();

		return b.toHTMLString();

	}

    /**
     * Replaces stringTable only. The strings array that every formatter reads is final and is set
     * once in the static initializer.
     */
    public static void setStringTable(String[] stringTable) {
        SignatureTextFormatter.stringTable = stringTable;
    }

    public static String[] getStringTable() {
        return stringTable;
    }

    private static String[] stringTable;
    private static final String[] strings;

    static {
        // The table is filled in order, one entry per decoded chunk, up to 55 entries.
        String[] table = new String[55];
        int tableIndex = 0;
        setStringTable(null);
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 7;
        int pos = -1;
        // The first part uses key 18 and starts with a chunk length of 7. The second part uses key
        // 21 and starts with a length of 29.
        int key = 18;
        boolean lastPart = false;

        while (true) {
            // pos starts at -1, so this increment puts it on the first character of each chunk.
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            // each character is XORed with the key and a position-dependent mask
            for (int i = 0; i < chars.length; i++) {
                int mask;
                // The mask cycles every seven characters by position within the chunk. For
                // example, i = 8 gives 8 % 7 = 1 and so mask 122. Each character is XORed with key
                // ^ mask.
                switch (i % 7) {
                    case 0:
                        mask = 56;
                        break;
                    case 1:
                        mask = 122;
                        break;
                    case 2:
                        mask = 35;
                        break;
                    case 3:
                        mask = 2;
                        break;
                    case 4:
                        mask = 77;
                        break;
                    case 5:
                        mask = 108;
                        break;
                    default:
                        mask = 16;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            // Entries are interned, so equal entries share one String instance.
            table[tableIndex++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < encodedLength) {
                // The character right after a chunk is read as a number and used as the next
                // chunk's length.
                chunkLength = encoded.charAt(pos);
                continue;
            }
            // Stops after the second part. After the first part, it switches to the second part's
            // input and key and continues the loop.
            if (lastPart)
                break;

            // second encoded part, decoded with a different key
            lastPart = true;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 29;
            pos = -1;
            key = 21;
        }

        // strings is assigned before the title lookups because those lookups read their keys from
        // it.
        strings = table;
        nonQualifiedTitle = MessageManager.getMessage(strings[11]);
        personalTitle = MessageManager.getMessage(strings[36]);
        qualifiedTitle = MessageManager.getMessage(strings[51]);
        otherTitle = MessageManager.getMessage(strings[29]);
    }

}
