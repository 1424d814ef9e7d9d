/*
 * Builds HTML fragments, tooltips, labels and icons that describe certificates and signatures for
 * Swing components, as a static-only utility. The static initializer fills the decodedStrings
 * table through decodeSegments and resolves four type labels from it, and every later method reads
 * resource paths, message keys and markup pieces from that table by index. Nearly every method
 * branches on the certificate type and on whether overrideStrings is null, so setOverrideStrings
 * switches the whole class between two formatting modes at once. KeyCertInfo values reach HTML
 * either directly or through toCertificateInfo and buildInfoTable, and serial numbers are shown in
 * decimal followed by the hex form from decimalToHex.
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

/**
 * Utility funkcyjna ułatwiająca formatowanie informacji o certyfikatach.
 */
public class CertificateHtml {

	/**
	 * Tablica ustawiana z zewnątrz; gdy jest różna od null, zmienia sposób
	 * budowania tekstów.
	 */
	private static String[] overrideStrings;

	/** Teksty zdekodowane podczas inicjalizacji klasy. */
	private static final String[] decodedStrings;

	/** Tekst dla certyfikatów niekwalifikowanych */
	private static final String nonQualifiedLabel;

	/** Tekst dla certyfikatów niekwalifikowanych osobistych */
	private static final String nonQualifiedPersonalLabel;

	/** Tekst dla certyfikatów kwalifikowanych */
	private static final String qualifiedLabel;

	/** Tekst dla pozostałych certyfikatów */
	private static final String lockedLabel;

	static {
		// Holds every table entry the class reads; the highest index used below is 55, so the two
		// decoding calls together must fill at least 56 slots.
		final String[] strings = new String[56];
		// Starts the class in default mode (null) before any lookup below reads the field.
		setOverrideStrings(null);
		// The first call writes from slot 0 and returns how many entries it stored; the second
		// call continues from that count, so its entries follow directly, with a different first
		// length and key.
		int count = decodeSegments("", (char) 15, 107, strings, 0);
		decodeSegments("", (char) 9, 12, strings, count);
		// Assigned only after both calls finish, so the four label lookups below see the completed
		// table.
		decodedStrings = strings;

		// The four labels are resolved once at class initialization, and getCertificateLabel
		// returns these cached values instead of calling MessageManager on each request.
		nonQualifiedLabel = MessageManager.getMessage(decodedStrings[47]);
		nonQualifiedPersonalLabel = MessageManager.getMessage(decodedStrings[28]);
		qualifiedLabel = MessageManager.getMessage(decodedStrings[50]);
		lockedLabel = MessageManager.getMessage(decodedStrings[33]);
	}

	/**
	 * Magiczny prywatny kontruktor.
	 */
	private CertificateHtml() {
		// nie zezwalam
	}

	/**
	 * Pobiera ikonę o podanym indeksie.
	 * 
	 * @param index indeks ikony.
	 * @return ikona o podanym indeksie.
	 */
	public static Icon getIconByIndex(int index) {
		// The path is prefix, index, suffix; 45 - 37 is 8, so the suffix is decodedStrings[8].
		return Resources.getIcon(decodedStrings[43] + index + decodedStrings[45 - 37]);
	}

	/**
	 * Looks the title up through MessageManager on every call instead of caching it like the type
	 * labels.
	 */
	public static String getDialogTitle() {
		return MessageManager.getMessage(decodedStrings[39]);
	}

	/**
	 * Pobiera ikonę certyfikatu danego typu o podanym indeksie.
	 */
	public static Icon getCertificateIconByIndex(SupportedCertificateType type, int index) {
		// Default mode maps QUALIFIED to entry 11, NONQUALIFIED to 37, NONQUALIFIED_OSOBISTY to 1
		// and any other type to 4. With the array set, the first two tests fail, so QUALIFIED
		// takes entry 1 and every other type takes entry 4. Each path appends the index and entry
		// 45, so index 2 gives prefix + "2" + entry 45.
		if (overrideStrings == null && type == SupportedCertificateType.QUALIFIED)
			return new ImageIcon(ResourceLoader.readResource(decodedStrings[11] + index + decodedStrings[45]));
		else if (overrideStrings == null && type == SupportedCertificateType.NONQUALIFIED)
			return new ImageIcon(ResourceLoader.readResource(decodedStrings[37] + index + decodedStrings[45]));
		// przy ustawionej tablicy ta gałąź obsługuje typ kwalifikowany
		else if (type == (overrideStrings == null ? SupportedCertificateType.NONQUALIFIED_OSOBISTY
				: SupportedCertificateType.QUALIFIED))
			return new ImageIcon(ResourceLoader.readResource(decodedStrings[1] + index + decodedStrings[45]));
		else
			return new ImageIcon(ResourceLoader.readResource(decodedStrings[4] + index + decodedStrings[45]));
	}

	/**
	 * Pobiera ikonę certyfikatu danego typu.
	 */
	public static Icon getCertificateIcon(SupportedCertificateType type) {
		// Same dispatch as getCertificateIconByIndex, but the table entry alone is read: default
		// mode maps QUALIFIED to 36, NONQUALIFIED to 40, NONQUALIFIED_OSOBISTY to 7 and the rest
		// to 18; with the array set, QUALIFIED takes 7 and everything else 18.
		if (overrideStrings == null && type == SupportedCertificateType.QUALIFIED)
			return new ImageIcon(ResourceLoader.readResource(decodedStrings[36]));
		else if (overrideStrings == null && type == SupportedCertificateType.NONQUALIFIED)
			return new ImageIcon(ResourceLoader.readResource(decodedStrings[40]));
		// przy ustawionej tablicy ta gałąź obsługuje typ kwalifikowany
		else if (type == (overrideStrings == null ? SupportedCertificateType.NONQUALIFIED_OSOBISTY
				: SupportedCertificateType.QUALIFIED))
			return new ImageIcon(ResourceLoader.readResource(decodedStrings[7]));
		else
			return new ImageIcon(ResourceLoader.readResource(decodedStrings[18]));
	}

	/**
	 * Pobiera tekst opisujący typ certyfikatu.
	 */
	public static String getCertificateLabel(SupportedCertificateType type) {
		// LOCKED and any type not matched earlier fall through to lockedLabel; with the array set,
		// QUALIFIED gets nonQualifiedPersonalLabel and all other types lockedLabel.
		if (overrideStrings == null && type == SupportedCertificateType.QUALIFIED)
			return qualifiedLabel;
		else if (overrideStrings == null && type == SupportedCertificateType.NONQUALIFIED)
			return nonQualifiedLabel;
		// przy ustawionej tablicy ta gałąź obsługuje typ kwalifikowany
		else if (type == (overrideStrings == null ? SupportedCertificateType.NONQUALIFIED_OSOBISTY
				: SupportedCertificateType.QUALIFIED))
			return nonQualifiedPersonalLabel;
		else
			return lockedLabel;
	}

	/**
	 * Appends one label/value pair to a tooltip buffer, used by buildCertificateTooltip for the
	 * subject and issuer lines; startNewLine decides whether entry 34 or a single space separates
	 * label from value.
	 */
	private static void appendField(StringBuffer buffer, String label, String value, boolean startNewLine) {
		boolean newLine;
		// In default mode an empty label or value drops the whole field, and the buffer is left
		// untouched.
		if (overrideStrings == null) {
			if (StringUtil.isEmpty(label)) {
				return;
			}
			if (StringUtil.isEmpty(value)) {
				return;
			}
			// długa wartość bez spacji dostaje dodatkowy fragment wstawiony za 67. znakiem
			if (value.length() > 67 && !value.substring(10, 67).contains(" ")) {
				// lastIndexOf of the empty string returns the length of the string searched, 67
				// here, so pos is always 68. A 70-character value without spaces becomes its first
				// 68 characters, entry 5, then its last 2 characters.
				final int pos = value.substring(0, 67).lastIndexOf("") + 1;
				if (pos > 0) {
					value = value.substring(0, pos) + decodedStrings[5] + value.substring(pos);
				}
			}
			// Only default mode writes the label, wrapped in entries 6 and 24.
			buffer.append(decodedStrings[6]);
			buffer.append(label);
			buffer.append(decodedStrings[24]);
			newLine = startNewLine;
		} else {
			// With the array set, the label is never written and no empty checks run; an empty
			// label alone selects the entry-34 separator.
			newLine = StringUtil.isEmpty(label);
		}
		if (newLine) {
			buffer.append(decodedStrings[34]);
			if (overrideStrings != null) {
				buffer.append(" ");
			}
		} else {
			buffer.append(" ");
		}
		// Each field ends with entry 14, whichever mode and separator were used.
		buffer.append(value);
		buffer.append(decodedStrings[14]);
	}

	/**
	 * Tworzy widoku tooltipu dla komponentu.
	 * 
	 * @param label etykieta.
	 * @param additionalInfo dodatkowe informacje.
	 * @param type Certificate Type.
	 * @param origin Origin.
	 * @return widoku tooltipu dla komponentu.
	 */
	public static String buildCertificateTooltip(String label, 
													String additionalInfo, 
													SupportedCertificateType type, 
													String origin) {
		// In default mode the result is entry 2, one field for the type and label, an optional
		// issuer field, then entry 16. The origin is joined by plain concatenation, so a null
		// origin appears as the text "null".
		StringBuffer buffer = new StringBuffer();
		buffer.append(decodedStrings[2]);
		if (overrideStrings == null && type == SupportedCertificateType.QUALIFIED) {
			CertificateHtml.appendField(buffer, origin + " " + MessageManager.getMessage(decodedStrings[31]), label, true);
		} else if (overrideStrings == null && type == SupportedCertificateType.NONQUALIFIED) {
			CertificateHtml.appendField(buffer, origin + " " + MessageManager.getMessage(decodedStrings[44]), label, true);
		} else if (overrideStrings == null && type == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
			CertificateHtml.appendField(buffer, origin + " " + MessageManager.getMessage(decodedStrings[55]), label, true);
		} else {
			if (overrideStrings != null && type == SupportedCertificateType.QUALIFIED) {
				CertificateHtml.appendField(buffer, origin + " " + MessageManager.getMessage(decodedStrings[55]), label, true);
			}
			CertificateHtml.appendField(buffer, origin + " " + MessageManager.getMessage(decodedStrings[23]), label, true);
		}
		// With the array set, the buffer built above is discarded and the caller gets
		// additionalInfo unchanged, which may be null.
		if (overrideStrings != null) {
			return additionalInfo;
		}
		// A null additionalInfo skips the issuer line; an empty one is dropped inside appendField.
		if (additionalInfo != null) {
			CertificateHtml.appendField(buffer, MessageManager.getMessage(decodedStrings[38]), additionalInfo, true);
		}
		buffer.append(decodedStrings[16]);
		return buffer.toString();
	}

	/**
	 * Pobiera tooltip dla komponentu.
	 * 
	 * @param keyCertInfo informacje o certyfikacie do kontroli.
	 * @return tooltip dla komponentu.
	 */
	public static String getCertificateTooltip(KeyCertInfo keyCertInfo) {
		// Unlocked certificates in default mode show subject and issuer; locked ones, and every
		// certificate with the array set, show the slot name with no issuer line. keyCertInfo is
		// dereferenced, so it must not be null.
		if (overrideStrings == null && keyCertInfo.getCertificateType() != SupportedCertificateType.LOCKED) {
			return CertificateHtml.buildCertificateTooltip(keyCertInfo.getBasicSubject(), 
															keyCertInfo.getBasicIssuer(), 
															keyCertInfo.getCertificateType(), 
															keyCertInfo.getCertOrigin());
		} else {
			return CertificateHtml.buildCertificateTooltip(keyCertInfo.getSlotName(), null, keyCertInfo.getCertificateType(), 
					keyCertInfo.getCertOrigin());
		}
	}

	/**
	 * Default mode turns a null argument into a null result, which buildInfoTable then returns as
	 * null. With the array set, the null check is skipped and isLocked is called directly.
	 */
	public static CertificateInfo toCertificateInfo(KeyCertInfo keyCertInfo) {
		if (overrideStrings == null && keyCertInfo == null)
			return null;
		if (!keyCertInfo.isLocked())
			return new CertificateInfo(keyCertInfo.getBasicSubject(), keyCertInfo.getExtendedSubject(), 
					keyCertInfo.getBasicIssuer(), keyCertInfo.getExtendedIssuer(), keyCertInfo.getSerial(),
					keyCertInfo.getCertificateType(), keyCertInfo.getCert(), keyCertInfo.getValidityNotBefore(),
					keyCertInfo.getValidityNotAfter(), 
					keyCertInfo.getCertOrigin());
		else
			return CertificateInfo.createLocked();
	}

	/**
	 * Shared by getExtendedTooltip and getInfoTooltip, so both produce the same layout: type
	 * label, subject, optional issuer, optional serial.
	 */
	private static String buildCertificateHtml(String subject, String issuer, String serial, SupportedCertificateType type) {
		// Rejects an empty subject before any HTML is built; decodedStrings[53] is passed as the
		// first argument.
		ParameterValidator.assertNotEmpty(decodedStrings[53], subject);
		HTMLBuilder builder = new HTMLBuilder();
		String typeLabel = null;

		if (overrideStrings == null && type == SupportedCertificateType.QUALIFIED) {
			typeLabel = MessageManager.getMessage(decodedStrings[31]);
		} else if (overrideStrings == null && type == SupportedCertificateType.NONQUALIFIED) {
			typeLabel = MessageManager.getMessage(decodedStrings[44]);
		} else if (type == (overrideStrings == null ? SupportedCertificateType.NONQUALIFIED_OSOBISTY
				: SupportedCertificateType.QUALIFIED)) {
			typeLabel = MessageManager.getMessage(decodedStrings[55]);
		} else
		{
			typeLabel = MessageManager.getMessage(decodedStrings[49]);
		}
		builder.addText(typeLabel, TextStyle.LABEL);
		builder.addBR();
		builder.addText(subject);

		// The issuer block appears only in default mode and only for a non-empty issuer; for
		// LOCKED certificates the issuer text gets the attributes built from entry 51.
		if (overrideStrings == null && !StringUtil.isEmpty(issuer)) {
			builder.addBR(2);
			builder.addText(MessageManager.getMessage(decodedStrings[38]), TextStyle.LABEL);
			builder.addBR();
			if (type != SupportedCertificateType.LOCKED) {
				builder.addText(issuer);
			} else {
				builder.addText(issuer, new HTMLTextAttributes(decodedStrings[51]));
			}
		}

		// przy ustawionej tablicy o numerze seryjnym decyduje wystawca
		if (!StringUtil.isEmpty(overrideStrings == null ? serial : issuer)) {
			builder.addBR(2);
			builder.addText(MessageManager.getMessage(decodedStrings[27]), TextStyle.LABEL);
			builder.addNBSP(3);
			builder.addText(serial);
			// The serial is shown in decimal and then entry 26 plus its hex form; an unparsable
			// serial yields an empty hex part rather than an exception.
			builder.addText(decodedStrings[26] + decimalToHex(serial) + "");
		}
		return builder.toHTMLString();
	}

	/**
	 * Pobiera szczegółowy tooltip o komponencie.
	 * 
	 * @param keyCertInfo informacje o certyfikacie do kontroli.
	 * @return szczegółowy tooltip o komponencie.
	 */
	public static String getExtendedTooltip(KeyCertInfo keyCertInfo) {
		// Uses the extended subject and issuer variants; keyCertInfo must not be null.
		return buildCertificateHtml(keyCertInfo.getExtendedSubject(), 
									keyCertInfo.getExtendedIssuer(), 
									keyCertInfo.getSerial(), 
									keyCertInfo.getCertificateType());
	}

	/**
	 * Same output as getExtendedTooltip, taking its values from a CertificateInfo instead of a
	 * KeyCertInfo.
	 */
	public static String getInfoTooltip(CertificateInfo info) {
		return buildCertificateHtml(info.getExtendedSubject(), info.getExtendedIssuer(), info.getSerial(),
				info.getCertificateType());
	}

	/**
	 * Full description block for one certificate. Its label keys (20, 12, 21, 0) differ from those
	 * of buildInfoTable, and issuer and serial are always written, even when empty.
	 */
	public static String getInfoHtml(CertificateInfo infoTable) {
		ParameterValidator.assertNotNull(decodedStrings[48], infoTable);

		HTMLBuilder builder = new HTMLBuilder();
		String originPrefix = "";
		SupportedCertificateType type;
		String typeLabel = null;
		// The origin prefix is used only in default mode and only when an origin is present, so
		// otherwise the label starts directly with the message text.
		if (overrideStrings == null && infoTable.getCertOrigin() != null)
			originPrefix = infoTable.getCertOrigin() + " ";
		type = infoTable.getCertificateType();

		if (overrideStrings == null && type == SupportedCertificateType.QUALIFIED) {
			typeLabel = originPrefix + MessageManager.getMessage(decodedStrings[20]);
		} else if (overrideStrings == null && type == SupportedCertificateType.NONQUALIFIED) {
			typeLabel = originPrefix + MessageManager.getMessage(decodedStrings[12]);
		} else if (type == (overrideStrings == null ? SupportedCertificateType.NONQUALIFIED_OSOBISTY
				: SupportedCertificateType.QUALIFIED)) {
			typeLabel = originPrefix + MessageManager.getMessage(decodedStrings[21]);
		} else {
			typeLabel = originPrefix + MessageManager.getMessage(decodedStrings[0]);
		}
		builder.addText(typeLabel, TextStyle.LABEL);
		builder.addBR();
		builder.addText(infoTable.getExtendedSubject());
		builder.addBR(2);
		builder.addText(MessageManager.getMessage(decodedStrings[52]), TextStyle.LABEL);
		builder.addBR();
		builder.addText(infoTable.getExtendedIssuer());
		builder.addBR(2);
		builder.addText(MessageManager.getMessage(decodedStrings[42]), TextStyle.LABEL);
		builder.addNBSP(3);
		builder.addText(infoTable.getSerial());
		builder.addText(decodedStrings[3] + decimalToHex(infoTable.getSerial()) + "");

		builder.addBR(2);
		builder.addText(MessageManager.getMessage(decodedStrings[41]) + "", TextStyle.LABEL);
		// Default mode writes the not-before date with pattern entry 30 for unlocked certificates;
		// locked ones, and every certificate with the array set, get fixed entry 32 instead. In
		// that mode the non-breaking spaces are also omitted.
		if (overrideStrings == null) {
			builder.addNBSP(3);
			if (infoTable.getCertificateType() != SupportedCertificateType.LOCKED) {
				builder.addText(DateTimeHelper.toString(infoTable.getValidityNotBefore(), decodedStrings[30]));
			} else {
				builder.addText(decodedStrings[32]);
			}
		} else {
			builder.addText(decodedStrings[32]);
		}
		builder.addBR();
		builder.addText(MessageManager.getMessage(decodedStrings[9]) + "", TextStyle.LABEL);
		// The not-after date follows the same rule, using pattern entry 15 and fallback entry 10.
		if (overrideStrings == null) {
			builder.addNBSP(3);
			if (infoTable.getCertificateType() != SupportedCertificateType.LOCKED) {
				builder.addText(DateTimeHelper.toString(infoTable.getValidityNotAfter(), decodedStrings[15]));
			} else {
				builder.addText(decodedStrings[10]);
			}
		} else {
			builder.addText(decodedStrings[10]);
		}
		return builder.toHTMLString();
	}

	/**
	 * Konwersja Decimal na Hex
	 * 
	 * @param value Decimal String
	 * @return Hex String
	 */
	private static String decimalToHex(String value) {
		// new BigInteger reads the text as decimal, and toByteArray gives minimal two's-complement
		// bytes, so "255" becomes the two bytes 0x00 0xFF and a leading zero byte appears whenever
		// the top bit is set.
		String result = null;
		try {
			BigInteger i = new BigInteger(value);
			result = ByteArrayUtil.toHexString(i.toByteArray());
		} catch (Exception e) {
			result = "";
		}
		return result;
	}

	/**
	 * Pobiera HTML o certyfikacie z podanymi informacjami.
	 * 
	 * @param keyCertInfo informacje o certyfikacie do formatowania.
	 * @param width szerokość.
	 * @return HTML o certyfikacie z podanymi informacjami.
	 */
	public static String getCertificateHtml(KeyCertInfo keyCertInfo, int width) {
		// Shows issuer, serial and validity dates.
		return CertificateHtml.getCertificateHtmlWithFlags(keyCertInfo, width, true, true, true);
	}

	/**
	 * Pobiera HTML o certyfikacie z podanymi informacjami z możliwością
	 * ukrywania niektórych informacji.
	 * 
	 * @param keyCertInfo informacje o certyfikacie do formatowania.
	 * @param width szerokość.
	 * @param showIssuer czy dołączać informacje o wystawcy?
	 * @param showSerial czy dołączać informacje o numerze seryjnym?
	 * @param showDates czy dołączać informacje o datach ważności?
	 * @return HTML o certyfikacie z podanymi informacjami.
	 */
	public static String getCertificateHtmlWithFlags(
			KeyCertInfo keyCertInfo,
			int width,
			boolean showIssuer,
			boolean showSerial,
			boolean showDates) {
		// A null keyCertInfo in default mode yields a null result, because toCertificateInfo
		// returns null and buildInfoTable passes it through.
		return CertificateHtml.buildInfoTable(
				CertificateHtml.toCertificateInfo(keyCertInfo), 
				width, 
				showIssuer,
				showSerial, 
				showDates);
	}

	/**
	 * Wraps the description in a one-row, one-cell table whose width attribute is the decimal text
	 * of width, e.g. 300 gives "300". The three flags hide sections; in default mode the type
	 * label and subject are always present.
	 */
	public static String buildInfoTable(
			CertificateInfo infoTable, 
			int width, 
			boolean showIssuer,
			boolean showSerial, 
			boolean showDates) {
		if (infoTable == null) {
			return null;
		}
		HTMLBuilder builder = new HTMLBuilder();
		builder.openTABLE(new HTMLTableAttributes(Integer.toString(width), null));
		builder.openTR();
		builder.openTD();

		SupportedCertificateType type;
		String s = "";
		String origin;
		origin = infoTable.getCertOrigin();
		// With the array set, the origin is used as is, with no separating space and "null" text
		// if absent; default mode adds a space only when an origin exists.
		if (overrideStrings != null)
			s = origin;
		else if (origin != null)
			s = infoTable.getCertOrigin() + " ";
		type = infoTable.getCertificateType();
		String typeLabel = null;
		if (overrideStrings == null && type == SupportedCertificateType.QUALIFIED) {
			typeLabel = s + MessageManager.getMessage(decodedStrings[31]);
		} else if (overrideStrings == null && type == SupportedCertificateType.NONQUALIFIED) {
			typeLabel = s + MessageManager.getMessage(decodedStrings[44]);
		} else if (type == (overrideStrings == null ? SupportedCertificateType.NONQUALIFIED_OSOBISTY
				: SupportedCertificateType.QUALIFIED)) {
			typeLabel = s + MessageManager.getMessage(decodedStrings[55]);
		} else
		{
			typeLabel = s + MessageManager.getMessage(decodedStrings[49]);
		}
		builder.addText(typeLabel, TextStyle.LABEL);
		builder.addBR();
		builder.addText(infoTable.getExtendedSubject());
		// Issuer and serial sections appear only in default mode and only when their flags are
		// set.
		if (overrideStrings == null && showIssuer) {
			builder.addBR(2);
			builder.addText(MessageManager.getMessage(decodedStrings[38]), TextStyle.LABEL);
			builder.addBR();
			builder.addText(infoTable.getExtendedIssuer());
		}
		if (overrideStrings == null && showSerial) {
			builder.addBR(2);
			builder.addText(MessageManager.getMessage(decodedStrings[27]), TextStyle.LABEL);
			builder.addNBSP(3);
			builder.addText(infoTable.getSerial());
			builder.addText(decodedStrings[26] + decimalToHex(infoTable.getSerial()) + "");
		}
		// przy ustawionej tablicy o datach decyduje flaga wystawcy
		if ((overrideStrings == null ? showDates : showIssuer)
				&& infoTable.getCertificateType() != SupportedCertificateType.LOCKED) {
			// LOCKED certificates never show validity dates, whatever the flags; both dates use
			// pattern entry 15.
			builder.addBR(2);
			builder.addText(MessageManager.getMessage(decodedStrings[22]) + "", TextStyle.LABEL);
			builder.addNBSP(3);
			builder.addText(DateTimeHelper.toString(infoTable.getValidityNotBefore(), decodedStrings[15]));
			builder.addBR();
			builder.addText(MessageManager.getMessage(decodedStrings[35]) + "", TextStyle.LABEL);
			builder.addNBSP(3);
			builder.addText(DateTimeHelper.toString(
					infoTable.getValidityNotAfter(), decodedStrings[15]));
		}
		// Closes the cell, row and table in the reverse order of opening, so the markup nests
		// correctly.
		builder.closeTD();
		builder.closeTR();
		builder.closeTABLE();
		return builder.toHTMLString();
	}

	/**
	 * Pobiera HTML o certyfikacie o podanej szerokości.
	 * 
	 * @param infoTable przekazywany info o certyfikacie.
	 * @param width szerokość.
	 * @return HTML o certyfikacie o podanej szerokości.
	 */
	public static String getInfoTable(CertificateInfo infoTable, int width) {
		// Shows issuer, serial and validity dates.
		return CertificateHtml.buildInfoTable(infoTable, width, true, true, true);
	}

	/**
	 * Pobiera HTML tooltip dla podpisu.
	 * 
	 * @param signatureWrapper przekazywany info o podpisie.
	 * @param width szerokość.
	 * @return HTML tooltip dla podpisu.
	 */
	public static String getSignatureHtml(SignatureWrapper signatureWrapper, int width) {
		// Builds a single-cell table with the signature type, certificate subject and timestamp,
		// one label per line. signatureWrapper must not be null.
		ParameterValidator.assertNotNull(decodedStrings[54], signatureWrapper);

		HTMLBuilder builder = new HTMLBuilder();
		builder.openTABLE();
		builder.openTR();
		builder.openTD(new HTMLSizeAttributes(width));
		builder.addText(MessageManager.getMessage(decodedStrings[29]) + "", TextStyle.LABEL);
		
		// Only default mode adds spacing and, for a countersignature, appends entry 13 and a
		// message after the type name.
		if(overrideStrings == null) {
			builder.addNBSP(3);
			if (signatureWrapper.isCounterSignature()) {
				builder.addText(signatureWrapper.getSignatureType().toString() + 
						decodedStrings[13] + 
						MessageManager.getMessage(decodedStrings[19]) + "");
			} else {
				builder.addText(signatureWrapper.getSignatureType().toString());
			}
		} else {
			builder.addText(signatureWrapper.getSignatureType().toString());
		}
		builder.addBR();
		
		builder.addText(MessageManager.getMessage(decodedStrings[25]) + "", TextStyle.LABEL);
		builder.addNBSP(3);
		builder.addText(signatureWrapper.getCertificateSubject());
		
		builder.addBR();
		builder.addText(MessageManager.getMessage(decodedStrings[46]) + "", TextStyle.LABEL);
		// Default mode prints the timestamp time with pattern entry 15 when a timestamp exists and
		// entry 17 otherwise; with the array set, entry 17 is always printed.
		if (overrideStrings == null) {
			builder.addNBSP(3);
			if (signatureWrapper.getSignatureTimeStamp() != null) {
				builder.addText(DateTimeHelper.toString(signatureWrapper.getSignatureTimeStamp().getTimeStampTime(),
						decodedStrings[15]));
			} else {
				builder.addText(decodedStrings[17]);
			}
		} else {
			builder.addText(decodedStrings[17]);
		}
		builder.closeTD();
		builder.closeTR();
		builder.closeTABLE();
		return builder.toHTMLString();
	}
	
	/**
	 * Ustawia tablicę przełączającą sposób formatowania.
	 * 
	 * @param strings nowa tablica.
	 */
	public static void setOverrideStrings(String[] strings) {
		// The class only tests this field against null and never reads the array's contents;
		// because it is static, the mode change affects every later call from any caller.
		overrideStrings = strings;
	}
	
	/**
	 * Pobiera tablicę przełączającą sposób formatowania.
	 * 
	 * @return aktualna tablica.
	 */
	public static String[] getOverrideStrings() {
		// Returns the stored reference itself, not a copy.
		return overrideStrings;
	}

	/**
	 * Dekoduje kolejne fragmenty zakodowanego napisu i dopisuje je do tablicy.
	 * Długość pierwszego fragmentu podana jest osobno, długość każdego
	 * kolejnego zapisana jest w znaku tuż przed nim.
	 *
	 * @param encoded zakodowany napis
	 * @param firstLength długość pierwszego fragmentu
	 * @param key klucz fragmentów tego napisu
	 * @param target tablica wynikowa
	 * @param count liczba już zapisanych elementów
	 * @return liczba zapisanych elementów po dekodowaniu
	 */
	private static int decodeSegments(String encoded, char firstLength, int key, String[] target, int count) {
		// Input layout is a first segment of firstLength characters, then repeatedly one character
		// giving the next segment's length followed by that segment. For example, with firstLength
		// 3 and input length 8, characters 0 to 2 form the first segment, character 3 holds a
		// length of 4, and characters 4 to 7 form the second, returning count + 2.
		final int length = encoded.length();
		int segmentLength = firstLength;
		int pos = -1;
		while (true) {
			// Steps past the length character; on the first pass this moves pos from -1 to 0.
			pos++;
			final char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			// The do-while reads chars[0] before testing, so every segment must be at least one
			// character long.
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 17;
					break;
				case 1:
					mask = 26;
					break;
				case 2:
					mask = 15;
					break;
				case 3:
					mask = 115;
					break;
				case 4:
					mask = 9;
					break;
				case 5:
					mask = 104;
					break;
				default:
					mask = 73;
					break;
				}
				// Each character is XORed with key ^ mask, where the mask cycles through seven
				// values by position and restarts at each segment, so index 8 uses the mask for 8
				// % 7 = 1. Applying the same step twice restores the original text.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Stores the interned string at the next free slot and advances count, which is
			// returned at the end as the total number of filled slots.
			target[count++] = new String(chars).intern();
			pos += segmentLength;
			// Stops once the last segment ends exactly at the end of the input.
			if (pos >= length) {
				return count;
			}
			segmentLength = encoded.charAt(pos);
		}
	}

}
