package pl.com.galmelix.digitalsignature.util;

import java.math.BigInteger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import pl.com.galmelix.common.ArrayUtils;
import pl.com.galmelix.common.HexUtils;
import pl.com.galmelix.common.Log;
import pl.com.galmelix.common.Times;
import pl.com.galmelix.common.html.Anchor;
import pl.com.galmelix.common.html.HtmlBuilder;
import pl.com.galmelix.common.html.Marker;
import pl.com.galmelix.common.html.Style;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.gui.icons.ImageResources;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;

public class SignatureTextFormatter {

	private static final String nonQualifiedTitle;
	private static final String personalTitle;
	private static final String qualifiedTitle;
	private static final String otherTitle;

	private SignatureTextFormatter() {
		super();
	}

	public static Icon loadIcon(int iconNumber) {

		Icon icon = ResourceManager
				.getIcon(strings[38]
						+ iconNumber
						+ strings[17]);
		return icon;

	}

	public static String getHeaderText() {

		return MessageManager.getMessage(strings[43]);

	}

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

	private static void appendField(final StringBuffer sb, final String value,
			final String text, final boolean fillUp) {

		if (ArrayUtils.isEmpty(value) || ArrayUtils.isEmpty(text))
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
		sb.append(strings[42]);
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

		if (issuer != null)
			appendField(sb, MessageManager
					.getMessage(strings[15]), issuer, true);

		sb.append(strings[19]);

		return sb.toString();

	}

	public static String describeKeyCert(final KeyCertInfo keyCert) {

		return keyCert.getCertificateType() != SupportedCertificateType.LOCKED ? SignatureTextFormatter
				.describeCertificate(keyCert.getBasicSubject(), keyCert
						.getBasicIssuer(), keyCert.getCertificateType())
				: SignatureTextFormatter.describeCertificate(keyCert
						.getSlotName(), null, keyCert.getCertificateType());

	}

	public static CertificateInfo toCertificateInfo(final KeyCertInfo keyCert) {

		if (keyCert == null)
			return null;
		return !keyCert.isLocked() ? new CertificateInfo(keyCert
				.getBasicSubject(), keyCert.getExtendedSubject(), keyCert
				.getBasicIssuer(), keyCert.getExtendedIssuer(),
				keyCert.getSerial(), keyCert.getCertificateType(), keyCert
						.getCert(), keyCert.getValidityNotBefore(), keyCert
						.getValidityNotAfter()) : CertificateInfo.lockedInstance();

	}

	/**
	 * Tworzy ogólny opis certyfikatu.
	 */
	private static String buildDescription(final String extendedSubject,
			final String extendedIssuer, final String serial, final SupportedCertificateType type) {

		Log.debug(strings[49], extendedSubject);

		boolean nul;

		final HtmlBuilder b = new HtmlBuilder();

		b.append(type == SupportedCertificateType.QUALIFIED ? MessageManager
				.getMessage(strings[2])
				: type == SupportedCertificateType.NONQUALIFIED ? MessageManager
						.getMessage(strings[21])
						: type == SupportedCertificateType.NONQUALIFIED_OSOBISTY ? MessageManager
								.getMessage(strings[50])
								: MessageManager
										.getMessage(strings[34]),
				Styles.HEADER);
		b.newLine();
		b.append(extendedSubject);

		nul = ArrayUtils.isEmpty(extendedIssuer);
		if (!nul) {
			b.verticalSpace(2);
			b.append(MessageManager.getMessage(strings[15]),
					Styles.HEADER);
			b.newLine();
			if (type != SupportedCertificateType.LOCKED)
				b.append(extendedIssuer);
			else
				b.append(extendedIssuer,
						new Style(strings[48]));
		}

		nul = ArrayUtils.isEmpty(serial);
		if (!nul) {
			b.verticalSpace(2);
			b.append(MessageManager
					.getMessage(strings[22]), Styles.HEADER);
			b.indent(3);
			b.append(serial);
			b.append(strings[40]
					+ SignatureTextFormatter.toSerialText(serial)
					+ "");
		}

		return b.toHtml();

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

		Log.debug(strings[23], certInfo);

		final HtmlBuilder b = new HtmlBuilder();

		b.append(certInfo.getCertificateType() == SupportedCertificateType.QUALIFIED ? MessageManager
				.getMessage(strings[32])
				: certInfo.getCertificateType() == SupportedCertificateType.NONQUALIFIED ? MessageManager
						.getMessage(strings[53])
						: certInfo.getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY ? MessageManager
								.getMessage(strings[7])
								: MessageManager
										.getMessage(strings[18]),
				Styles.HEADER);

		b.newLine();
		b.append(certInfo.getExtendedSubject());

		b.verticalSpace(2);
		b.append(MessageManager.getMessage(strings[3]),
				Styles.HEADER);
		b.newLine();
		b.append(certInfo.getExtendedIssuer());

		b.verticalSpace(2);
		b.append(MessageManager
				.getMessage(strings[4]), Styles.HEADER);
		b.indent(3);
		b.append(certInfo.getSerial());
		b.append(strings[0]
				+ SignatureTextFormatter.toSerialText(certInfo.getSerial())
				+ "");

		b.verticalSpace(2);
		b.append(MessageManager
				.getMessage(strings[25])
				+ "", Styles.HEADER);

		b.indent(3);

		if (certInfo.getCertificateType() != SupportedCertificateType.LOCKED)
			b.append(Times.format(certInfo.getValidityNotBefore(), strings[1]));
		else
			b.append(strings[12]);

		b.newLine();
		b.append(MessageManager
				.getMessage(strings[52])
				+ "", Styles.HEADER);

		b.indent(3);

		if (certInfo.getCertificateType() != SupportedCertificateType.LOCKED)
			b.append(Times.format(certInfo.getValidityNotAfter(), strings[41]));
		else
			b.append(strings[13]);

		return b.toHtml();

	}

	private static String toSerialText(String serial) {

		String result = null;
		try {
			BigInteger integer = new BigInteger(serial);
			result = HexUtils.toHex(integer
					.toByteArray());
		} catch (Exception e) {
			result = "";
		}

		return result;

	}

	public static String describeKeyCertIndexed(final KeyCertInfo keyCert,
			final int index) {

		return describeKeyCertFlags(keyCert, index, true, true, true);

	}

	public static String describeKeyCertFlags(final KeyCertInfo keyCert,
			final int index, final boolean subject, final boolean issuer,
			final boolean validity) {

		return describeCertInfoFlags(SignatureTextFormatter
				.toCertificateInfo(keyCert), index, subject, issuer, validity);

	}

	public static String describeCertInfoFlags(final CertificateInfo certInfo,
			final int index, final boolean subject, final boolean issuer,
			final boolean validity) {

		String result;

		if (certInfo != null) {

			final HtmlBuilder b = new HtmlBuilder();

			b.append(new Anchor(Integer.toString(index), null));

			b.beginBlock();
			b.beginGroup();

			b.append(certInfo.getCertificateType() == SupportedCertificateType.QUALIFIED ? MessageManager
					.getMessage(strings[2])
					: certInfo.getCertificateType() == SupportedCertificateType.NONQUALIFIED ? MessageManager
							.getMessage(strings[21])
							: certInfo.getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY ? MessageManager
									.getMessage(strings[50])
									: MessageManager
											.getMessage(strings[34]),
					Styles.HEADER);

			b.newLine();
			b.append(certInfo.getExtendedSubject());

			boolean field = subject;
			if (field) {
				b.verticalSpace(2);
				b.append(MessageManager.getMessage(strings[15]),
						Styles.HEADER);
				b.newLine();
				b.append(certInfo.getExtendedIssuer());
			}

			field = issuer;
			if (field) {
				b.verticalSpace(2);
				b.append(MessageManager
						.getMessage(strings[22]), Styles.HEADER);
				b.indent(3);
				b.append(certInfo.getSerial());
				b.append(strings[40]
						+ toSerialText(certInfo.getSerial())
						+ "");
			}

			field = validity;
			if (field && certInfo.getCertificateType() != SupportedCertificateType.LOCKED) {

				b.verticalSpace(2);
				b.append(MessageManager
						.getMessage(strings[27])
						+ "", Styles.HEADER);
				b.indent(3);
				b.append(Times.format(certInfo.getValidityNotBefore(), strings[41]));
				b.newLine();
				b.append(MessageManager
						.getMessage(strings[54])
						+ "", Styles.HEADER);
				b.indent(3);
				b.append(Times.format(certInfo.getValidityNotAfter(), strings[41]));
				
			}

			b.endGroup();
			b.endBlock();
			b.endDocument();

			result = b.toHtml();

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

		Log.debug(strings[20], sig);

		HtmlBuilder b;
		String type = null;

		b = new HtmlBuilder();

		b.beginDocument();

		b.beginBlock();

		b.append(new Marker(index));
		b.append(MessageManager
				.getMessage(strings[6])
				+ "", Styles.HEADER);
		b.indent(3);

		if (sig.isCounterSignature()) {
			type = sig.getSignatureType().toString()
					+ strings[9]
					+ MessageManager
							.getMessage(strings[5]);
			type += "";
		} else
			type = sig.getSignatureType().toString();
		b.append(type);

		b.newLine();
		b.append(MessageManager
				.getMessage(strings[14])
				+ "", Styles.HEADER);
		b.indent(3);
		b.append(sig.getCertificateSubject());

		b.newLine();
		b.append(MessageManager.getMessage(strings[31])
				+ "", Styles.HEADER);
		b.indent(3);
		if (sig.getSignatureTimeStamp() != null)
			b.append(Times.format(sig.getSignatureTimeStamp().getTime(),
					strings[41]));
		else
			b.append(strings[26]);

		b.endGroup();

		b.endBlock();

		b.endDocument();

		return b.toHtml();

	}

    public static void setStringTable(String[] stringTable) {
        SignatureTextFormatter.stringTable = stringTable;
    }

    public static String[] getStringTable() {
        return stringTable;
    }

    private static String[] stringTable;
    private static final String[] strings;

    static {
        String[] table = new String[55];
        int tableIndex = 0;
        setStringTable(null);
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 7;
        int pos = -1;
        int key = 18;
        boolean lastPart = false;

        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            // each character is XORed with the key and a position-dependent mask
            for (int i = 0; i < chars.length; i++) {
                int mask;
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
            table[tableIndex++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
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

        strings = table;
        nonQualifiedTitle = MessageManager.getMessage(strings[11]);
        personalTitle = MessageManager.getMessage(strings[36]);
        qualifiedTitle = MessageManager.getMessage(strings[51]);
        otherTitle = MessageManager.getMessage(strings[29]);
    }

}
