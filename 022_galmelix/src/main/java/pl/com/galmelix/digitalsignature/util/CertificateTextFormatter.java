/*
 * Turns certificate and signature data into display text and Swing icons for a signature GUI. Most
 * methods look up labels through MessageManager with keys from the static strings table.
 * formatSubject concatenates its labels into a StringBuffer. The other text methods lay them out
 * with a DocumentBuilder and style headings with DisplayStyles.boldStyle. KeyCertInfo inputs are
 * either described directly or first converted by toDetails into CertificateDetails, which
 * buildDetailsWithOptions and its wrappers format as one section tagged with a signature index.
 * The strings table and the three status texts are static finals filled when the class loads, so
 * the methods read them without any setup call.
 */
package pl.com.galmelix.digitalsignature.util;

import java.math.BigInteger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import pl.com.galmelix.crypto.library.gui.images.ImageLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.common.ByteUtils;
import pl.com.galmelix.common.TextUtils;
import pl.com.galmelix.common.DateUtils;
import pl.com.galmelix.common.ArgumentChecks;
import pl.com.galmelix.common.text.DocumentBuilder;
import pl.com.galmelix.common.text.ItemTag;
import pl.com.galmelix.common.text.SectionTag;
import pl.com.galmelix.common.text.TextStyle;

/**
 * Builder for certificate text information.
 *
 */
public class CertificateTextFormatter {
	public static int state = 0;

	/**
	 * Builds the resource name from a table prefix, the numeric id and a table suffix
	 * (strings[31], iconId, strings[30]), and resolves it through ResourceManager rather than
	 * ImageLoader.
	 */
	public static Icon loadIcon(int iconId) {
		return ResourceManager.getIcon(strings[31] + iconId + strings[30]);
	}

	public static String getHeaderText() {
		return MessageManager.getMessage(strings[35]);
	}

	/**
	 * Each of null, true and false picks its own prefix (strings[27], strings[29], strings[28]),
	 * and all three share the suffix strings[30]. For iconId 3 and status false the name is
	 * strings[28] + "3" + strings[30]. Every call loads the image again and wraps it in a new
	 * ImageIcon.
	 */
	public static Icon getIndexedStatusIcon(Boolean status, int iconId) {
		if (status == null) {
			return new ImageIcon(ImageLoader.load(strings[27] + iconId + strings[30]));
		}

		if (status) {
			return new ImageIcon(ImageLoader.load(strings[29] + iconId + strings[30]));
		} else {
			return new ImageIcon(ImageLoader.load(strings[28] + iconId + strings[30]));
		}
	}

	/**
	 * Makes the same three-way choice as getIndexedStatusIcon, but uses fixed resource names with
	 * no id.
	 */
	public static Icon getStatusIcon(Boolean status) {
		if (status == null) {
			return new ImageIcon(ImageLoader.load(strings[32]));
		}

		if (status) {
			return new ImageIcon(ImageLoader.load(strings[34]));
		} else {
			return new ImageIcon(ImageLoader.load(strings[33]));
		}
	}

	/**
	 * The three texts are looked up once, when the class loads, not on each call.
	 */
	public static String getStatusText(Boolean status) {
		if (status == null) {
			return unknownText;
		}

		if (status) {
			return trueText;
		} else {
			return falseText;
		}
	}

	/**
	 * Writes nothing at all when TextUtils.isEmpty reports the label or the value as empty.
	 * Otherwise it wraps one entry as strings[25] label strings[24] ... strings[23]. Bold puts
	 * strings[26] before the value, while plain separates it with a single space.
	 */
	private static void appendField(StringBuffer sb, String label, String value, boolean bold) {
		if (TextUtils.isEmpty(label)) {
			return;
		}

		if (TextUtils.isEmpty(value)) {
			return;
		}

		sb.append(strings[25]).append(label).append(strings[24]);

		if (bold) {
			sb.append(strings[26]).append(value);
		} else {
			sb.append(" ").append(value);
		}

		sb.append(strings[23]);
	}

	public static String formatSubject(String basicSubject, String basicIssuer, boolean qualifiedCert,
		boolean safeCert) {
		StringBuffer sb = new StringBuffer();

		// The opening strings[20] and closing strings[22] are written even when no field is
		// appended.
		sb.append(strings[20]);

		// safeCert takes precedence over qualifiedCert: with both set to true the label is still
		// strings[21].
		if (safeCert) {
			appendField(sb, MessageManager.getMessage(strings[21]), basicSubject, true);
		} else {
			if (qualifiedCert) {
				appendField(sb, MessageManager.getMessage(strings[5]), basicSubject, true);
			} else {
				appendField(sb, MessageManager.getMessage(strings[3]), basicSubject, true);
			}
		}

		// describeCertificate passes null here for locked entries, so their issuer line is left
		// out.
		if (basicIssuer != null) {
			appendField(sb, MessageManager.getMessage(strings[7]), basicIssuer, true);
		}

		sb.append(strings[22]);

		return sb.toString();
	}

	/**
	 * A locked entry shows only its slot name under the safeCert label, and its subject and issuer
	 * are never read. A null qualification is formatted as not qualified. Testing it for null
	 * first avoids unboxing a null Boolean, which would throw NullPointerException.
	 */
	public static String describeCertificate(KeyCertInfo certInfo) {
		if (certInfo.isLocked()) {
			return formatSubject(certInfo.getSlotName(), null, false, true);
		}

		return (certInfo.getQualified() != null)
			? formatSubject(certInfo.getBasicSubject(), certInfo.getBasicIssuer(),
				certInfo.getQualified(), false)
			: formatSubject(certInfo.getBasicSubject(), certInfo.getBasicIssuer(), false,
				false);
	}

	/**
	 * A null input gives a null result, which buildDetailsWithOptions passes on as a null string.
	 * Locked info yields a CertificateDetails built from the flag alone. For any other input every
	 * field is copied from its getter.
	 */
	public static CertificateDetails toDetails(KeyCertInfo certInfo) {
		if (certInfo == null) {
			return null;
		}

		if (certInfo.isLocked()) {
			return new CertificateDetails(true);
		}

		return new CertificateDetails(certInfo.getBasicSubject(), certInfo.getExtendedSubject(),
			certInfo.getBasicIssuer(), certInfo.getExtendedIssuer(), certInfo.getSerial(),
			certInfo.getQualified(), certInfo.getCert(), certInfo.getValidityNotBefore(),
			certInfo.getValidityNotAfter());
	}

	/**
	 * Build certificate description.
	 * @param subject Certificate subject. Cannot be <code>null</code>.
	 * @param issuer Certificate issuer.
	 * @param serialNumber Certificate serial number.
	 * @param qualified Whether the certificate is qualified, <code>null</code> if unknown.
	 * @return Certificate description as a string.
	 */
	private static String buildSectionText(String subject, String issuer, String serialNumber, Boolean qualified) {
		// Only the subject is required; an empty issuer or serial simply drops its block.
		ArgumentChecks.notNull(strings[19], subject);

		DocumentBuilder builder = new DocumentBuilder();

		String header;

		// The same header choice appears in three methods: null gives strings[6], true gives
		// strings[5] and false gives strings[3]. Keep them in step when changing one.
		if (qualified == null) {
			header = MessageManager.getMessage(strings[6]);
		} else if (qualified) {
			header = MessageManager.getMessage(strings[5]);
		} else {
			header = MessageManager.getMessage(strings[3]);
		}

		builder.appendStyled(header, DisplayStyles.boldStyle);
		builder.appendLineBreak();
		builder.appendText(subject);

		if (!TextUtils.isEmpty(issuer)) {
			builder.appendLineBreaks(2);
			builder.appendStyled(MessageManager.getMessage(strings[7]), DisplayStyles.boldStyle);
			builder.appendLineBreak();

			// The issuer of a certificate of unknown qualification gets its own style
			if (qualified != null) {
				builder.appendText(issuer);
			} else {
				// The style is built from a table name here rather than taken from DisplayStyles.
				builder.appendStyled(issuer, new TextStyle(strings[18]));
			}
		}

		// The serial is printed twice, first raw and then after strings[2] as formatted bytes.
		// When formatSerial cannot parse it, only the prefix follows.
		if (!TextUtils.isEmpty(serialNumber)) {
			builder.appendLineBreaks(2);
			builder.appendStyled(MessageManager.getMessage(strings[10]), DisplayStyles.boldStyle);
			builder.appendSpaces(3);
			builder.appendText(serialNumber);
			builder.appendText(strings[2] + formatSerial(serialNumber) + "");
		}

		return builder.build();
	}

	/**
	 * Uses the extended subject and issuer, whereas describeCertificate uses the basic ones.
	 */
	public static String describeExtended(KeyCertInfo certInfo) {
		return buildSectionText(certInfo.getExtendedSubject(), certInfo.getExtendedIssuer(),
			certInfo.getSerial(), certInfo.getQualified());
	}

	public static String describeDetails(CertificateDetails details) {
		return buildSectionText(details.getSubject(), details.getIssuer(), details.getSerial(),
			details.getQualified());
	}

	/**
	 * Unlike buildSectionText, every block is written here without emptiness checks. A locked
	 * details object prints strings[1] in place of both validity dates.
	 */
	public static String buildDetailsText(CertificateDetails details) {
		ArgumentChecks.notNull(strings[9], details);

		DocumentBuilder builder = new DocumentBuilder();

		String header = null;

		if (details.getQualified() == null) {
			header = MessageManager.getMessage(strings[6]);
		} else if (details.getQualified()) {
			header = MessageManager.getMessage(strings[5]);
		} else {
			header = MessageManager.getMessage(strings[3]);
		}

		builder.appendStyled(header, DisplayStyles.boldStyle);

		builder.appendLineBreak();
		builder.appendText(details.getSubject());
		builder.appendLineBreaks(2);
		builder.appendStyled(MessageManager.getMessage(strings[7]), DisplayStyles.boldStyle);
		builder.appendLineBreak();
		builder.appendText(details.getIssuer());
		builder.appendLineBreaks(2);
		builder.appendStyled(MessageManager.getMessage(strings[10]), DisplayStyles.boldStyle);
		builder.appendSpaces(3);
		builder.appendText(details.getSerial());
		builder.appendText(strings[2] + formatSerial(details.getSerial()) + "");

		builder.appendLineBreaks(2);
		builder.appendStyled(MessageManager.getMessage(strings[4]) + "", DisplayStyles.boldStyle);

		builder.appendSpaces(3);

		if (details.isLocked()) {
			builder.appendText(strings[1]);
		} else {
			// strings[0] is the date pattern shared by every date shown by this class.
			builder.appendText(DateUtils.format(details.getValidityNotBefore(), strings[0]));
		}

		builder.appendLineBreak();
		builder.appendStyled(MessageManager.getMessage(strings[8]) + "", DisplayStyles.boldStyle);
		builder.appendSpaces(3);

		if (details.isLocked()) {
			builder.appendText(strings[1]);
		} else {
			builder.appendText(DateUtils.format(details.getValidityNotAfter(), strings[0]));
		}

		return builder.build();
	}

	/**
	 * Parses the serial as a decimal BigInteger and formats its two's-complement bytes. For
	 * example, "255" becomes {0x00, 0xFF}, because toByteArray adds a sign byte. Any failure,
	 * including a null or non-numeric key, yields an empty string instead of an exception.
	 */
	private static String formatSerial(String key) {
		byte serial[] = null;
		String output = "";

		try {
			serial = new BigInteger(key).toByteArray();
			output = ByteUtils.format(serial);
		} catch (Exception ex) {
			output = "";
		}
		return output;
	}

	/**
	 * Build indexed certificate details.
	 * @param certInfo Certificate information.
	 * @param index Signature index.
	 * @return Certificate details as a string.
	 */
	public static String describeIndexed(KeyCertInfo certInfo, int index) {
		// All three optional sections are enabled.
		return describeIndexedWithOptions(certInfo, index, true, true, true);
	}

	public static String describeIndexedWithOptions(KeyCertInfo certInfo, int index,
		boolean showSectionOne, boolean showSectionTwo, boolean showSectionThree) {
		// Returns null when toDetails does, that is, for null certInfo.
		return buildDetailsWithOptions(toDetails(certInfo), index, showSectionOne, showSectionTwo,
			showSectionThree);
	}

	/**
	 * Build indexed certificate details.
	 * @param details Certificate details.
	 * @param index Signature index.
	 * @return Certificate details as a string, <code>null</code> if details are <code>null</code>.
	 */
	public static String buildDetailsWithOptions(CertificateDetails details, int index,
		boolean showSectionOne, boolean showSectionTwo, boolean showSectionThree) {
		if (details == null) {
			return null;
		}

		// Output nests as a section tagged with the index, then a group, then an item. Both return
		// paths close them in reverse order.
		DocumentBuilder builder = new DocumentBuilder();
		builder.openTaggedSection(new SectionTag(Integer.toString(index), null));
		builder.openGroup();
		builder.openItem();

		String header = null;

		if (details.getQualified() == null) {
			header = MessageManager.getMessage(strings[6]);
		} else if (details.getQualified()) {
			header = MessageManager.getMessage(strings[5]);
		} else {
			header = MessageManager.getMessage(strings[3]);
		}

		builder.appendStyled(header, DisplayStyles.boldStyle);

		builder.appendLineBreak();
		builder.appendText(details.getSubject());

		// Section one is the issuer, section two the serial and section three the validity dates.
		if (showSectionOne) {
			builder.appendLineBreaks(2);
			builder.appendStyled(MessageManager.getMessage(strings[7]), DisplayStyles.boldStyle);
			builder.appendLineBreak();
			builder.appendText(details.getIssuer());
		}

		if (showSectionTwo) {
			builder.appendLineBreaks(2);
			builder.appendStyled(MessageManager.getMessage(strings[10]), DisplayStyles.boldStyle);
			builder.appendSpaces(3);
			builder.appendText(details.getSerial());
			builder.appendText(strings[2] + formatSerial(details.getSerial()) + "");
		}

		// This early return closes the item, group and section in the same order as the normal
		// ending.
		if (!showSectionThree) {
			builder.closeItem();
			builder.closeGroup();
			builder.closeSection();
			return builder.build();
		}

		// Here locked details omit the validity block entirely, whereas buildDetailsText prints a
		// placeholder.
		if (!details.isLocked()) {
			builder.appendLineBreaks(2);
			builder.appendStyled(MessageManager.getMessage(strings[4]) + "", DisplayStyles.boldStyle);
			builder.appendSpaces(3);
			builder.appendText(DateUtils.format(details.getValidityNotBefore(), strings[0]));
			builder.appendLineBreak();
			builder.appendStyled(MessageManager.getMessage(strings[8]) + "", DisplayStyles.boldStyle);
			builder.appendSpaces(3);
			builder.appendText(DateUtils.format(details.getValidityNotAfter(), strings[0]));
		}

		builder.closeItem();

		builder.closeGroup();
		builder.closeSection();

		return builder.build();
	}

	/**
	 * Behaves like describeIndexed, but starts from details already converted.
	 */
	public static String buildIndexedDetails(CertificateDetails details, int index) {
		return buildDetailsWithOptions(details, index, true, true, true);
	}

	/**
	 * Tags the item, not the section, with the index, which is the reverse of
	 * buildDetailsWithOptions. A countersignature shows its type followed by strings[12] and a
	 * localised suffix. A missing timestamp shows strings[11].
	 */
	public static String describeSignature(SignatureWrapper signature, int index) {
		ArgumentChecks.notNull(strings[14], signature);

		DocumentBuilder builder = new DocumentBuilder();
		builder.openSection();
		builder.openGroup();
		builder.openTaggedItem(new ItemTag(index));
		builder.appendStyled(MessageManager.getMessage(strings[16]) + "", DisplayStyles.boldStyle);
		builder.appendSpaces(3);

		if (signature.isCounterSignature()) {
			builder.appendText(signature.getSignatureType().toString() + strings[12]
				+ MessageManager.getMessage(strings[13]) + "");
		} else {
			builder.appendText(signature.getSignatureType().toString());
		}

		builder.appendLineBreak();
		builder.appendStyled(MessageManager.getMessage(strings[17]) + "", DisplayStyles.boldStyle);
		builder.appendSpaces(3);
		builder.appendText(signature.getCertificateSubject());
		builder.appendLineBreak();
		builder.appendStyled(MessageManager.getMessage(strings[15]) + "", DisplayStyles.boldStyle);
		builder.appendSpaces(3);

		if (signature.getTimeStampTime() != null) {
			builder.appendText(DateUtils.format(signature.getTimeStampTime(), strings[0]));
		} else {
			builder.appendText(strings[11]);
		}

		builder.closeItem();

		builder.closeGroup();
		builder.closeSection();

		return builder.build();
	}

	/**
	 * Holds message keys, resource-name parts and the date pattern, each addressed by position.
	 * Inserting an entry shifts every index used above.
	 */
	private static final String[] strings =
		new String[] {
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
		
		};
		
    /**
     * These are resolved through MessageManager once, during static initialisation.
     */
    private static final String falseText = MessageManager.getMessage(decodeString(toXorChars("")));
	private static final String trueText = MessageManager.getMessage(decodeString(toXorChars("")));
	private static final String unknownText = MessageManager.getMessage(decodeString(toXorChars("")));

	/**
	 * Only static members are meant to be used.
	 */
	private CertificateTextFormatter() {
	}

	// First step of decoding an obfuscated string constant: single characters are masked separately
	private static char[] toXorChars(String s) {
		// toCharArray returns a new array, so masking it in place leaves the literal untouched.
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x79;
		}
		return chars;
	}

	// Second step of decoding an obfuscated string constant: XOR with a repeating five-value key
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 2;
					break;
				case 1:
					key = 26;
					break;
				case 2:
					key = 120;
					break;
				case 3:
					key = 51;
					break;
				default:
					key = 121;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}
}
