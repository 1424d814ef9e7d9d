/*
 * Turns certificate and signature data into display output: icons and labels chosen by certificate
 * type, a plain-text summary built through appendField, and HTML fragments built with HTMLBuilder.
 * KeyCertInfo inputs are either described directly or first turned into CertificateData by
 * createCertificateData, whose result feeds buildCertificateTableHtml; getCertificateHtml and
 * getCertificateTableHtml are fixed-flag shortcuts into that method. Every resource name, message
 * key and markup fragment comes from the strings table, and the four label fields are read from
 * it. Both are filled in the static initializer, so that initializer must finish before any method
 * can work.
 */
package pl.com.galmelix.digitalsignature.util;

import static pl.com.galmelix.crypto.library.SupportedCertificateType.LOCKED;
import static pl.com.galmelix.crypto.library.SupportedCertificateType.NONQUALIFIED;
import static pl.com.galmelix.crypto.library.SupportedCertificateType.NONQUALIFIED_OSOBISTY;
import static pl.com.galmelix.crypto.library.SupportedCertificateType.QUALIFIED;

import java.math.BigInteger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.dialog.BaseDialog;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLSizeAttributes;
import pl.com.galmelix.util.html.HTMLTableAttributes;
import pl.com.galmelix.util.html.HTMLTextAttributes;

/**
 * Utility class for displaying certificate details in a form of HTML or plain text.
 * <p>
 * It contains methods which provide information about certificates, signature and other objects.
 */
public class CertificateDisplay {

	/**
	 * Set once in the static initializer from a MessageManager lookup, so this value and the three
	 * labels below stay fixed for the life of the class.
	 */
	private static final String qualifiedLabel;
	
	private static final String nonQualifiedLabel;
	
	private static final String personalLabel;

	private static final String unknownLabel;

	/**
	 * Builds a resource name from a table entry, the numeric id and a second table entry, and
	 * passes it to ResourceManager.getIcon; for id 3 the name is the prefix entry, then "3", then
	 * the suffix entry.
	 */
	public static Icon getResourceIcon(int imageId) {
		return ResourceManager.getIcon(strings[22] + imageId + strings[13]);
	}

	public static String getTitle() {
		return MessageManager.getMessage(strings[4]);
	}

	/**
	 * Returns the icon relative to a certificate type received as an input parameter.
	 * 
	 * @param certificateType
	 *            certificate type for which the icon should be retrieved
	 * @param index
	 *            index appended to the icon name
	 * 
	 * @return the icon relative to a certificate type received as an input parameter
	 */
	public static Icon getCertificateIconWithIndex(
			SupportedCertificateType certificateType, int index) {

		// Each known type selects its own name prefix, and the index goes between that prefix and
		// a shared suffix. The types are compared by identity with ==, so LOCKED, any other type
		// and null all reach the final branch rather than throwing.
		if (certificateType == QUALIFIED)
			return new ImageIcon(ResourceLoader.readResource(strings[11] + index
					+ strings[1]));
		else if (certificateType == NONQUALIFIED)
			return new ImageIcon(ResourceLoader.readResource(strings[3] + index
					+ strings[1]));
		else if (certificateType == NONQUALIFIED_OSOBISTY)
			return new ImageIcon(ResourceLoader.readResource(strings[39] + index
					+ strings[1]));
		else
			return new ImageIcon(ResourceLoader.readResource(strings[19] + index
					+ strings[1]));
	}

	/**
	 * Returns the icon relative to a certificate type received as an input parameter.
	 * 
	 * @param certificateType
	 *            certificate type for which the icon should be retrieved
	 * 
	 * @return the icon relative to a certificate type received as an input parameter
	 */
	public static Icon getCertificateIcon(SupportedCertificateType certificateType) {
		// Same four-way choice as getCertificateIconWithIndex, but each resource name is a whole
		// table entry with no index.
		if (certificateType == QUALIFIED)
			return new ImageIcon(ResourceLoader.readResource(strings[51]));
		else if (certificateType == NONQUALIFIED)
			return new ImageIcon(ResourceLoader.readResource(strings[30]));
		else if (certificateType == NONQUALIFIED_OSOBISTY)
			return new ImageIcon(ResourceLoader.readResource(strings[38]));
		else
			return new ImageIcon(ResourceLoader.readResource(strings[9]));
	}

	/**
	 * Returns a text labeling a certificate type received as a parameter.
	 * 
	 * @param certificateType
	 *            certificate type for which the label should be retrieved
	 * 
	 * @return text labeling a certificate type received as a parameter
	 */
	public static String getCertificateLabel(SupportedCertificateType certificateType) {
		// Returns the cached labels; LOCKED, null and any other type get unknownLabel.
		if (certificateType == QUALIFIED)
			return qualifiedLabel;
		else if (certificateType == NONQUALIFIED)
			return nonQualifiedLabel;
		else if (certificateType == NONQUALIFIED_OSOBISTY)
			return personalLabel;
		else
			return unknownLabel;
	}

	/**
	 * Appends one entry made of an opening fragment, the value, a separator, then either a
	 * line-break fragment or a single space, then the field name and a closing fragment.
	 */
	private static void appendField(StringBuffer text, String value, String fieldName, boolean
			endLine) {
		// The whole entry is dropped when either part is empty, so the caller gets no partial
		// entry and no error.
		if (StringUtil.isEmpty(value) || StringUtil.isEmpty(fieldName))
			return;
		
		text.append(strings[27]);
		text.append(value);
		text.append(strings[49]);
		if (endLine)
			text.append(strings[10]);
		else
			text.append(" "); //$NON-NLS-1$
		text.append(fieldName);
		text.append(strings[8]);
	}

	public static String buildCertificateText(String fullName, String organisationName,
			SupportedCertificateType certificateType, String serial) {

		StringBuffer buffer = new StringBuffer();

		// The opening and closing wrapper fragments are always written, so the result is never
		// empty even when no field is appended.
		buffer.append(strings[54]);

		// The value is always non-empty because it contains a space, so only an empty fullName
		// drops this entry. A null serial follows Java string concatenation and becomes "null "
		// followed by the type message.
		if (certificateType == QUALIFIED)
			appendField(buffer, serial + " " + MessageManager.getMessage(strings[44]), fullName, //$NON-NLS-1$
					true);
		else if (certificateType == NONQUALIFIED)
			appendField(buffer, serial + " " + MessageManager.getMessage(strings[37]), fullName, //$NON-NLS-1$
					true);
		else if (certificateType == NONQUALIFIED_OSOBISTY)
			appendField(buffer, serial + " " + MessageManager.getMessage(strings[31]), fullName, //$NON-NLS-1$
					true);
		else
			appendField(buffer, serial + " " + MessageManager.getMessage(strings[34]), fullName, //$NON-NLS-1$
					true);

		// Only null is tested here; an empty organisation name is still dropped later by
		// appendField's emptiness check.
		if (organisationName != null)
			appendField(buffer, MessageManager.getMessage(strings[2]), organisationName, true);

		buffer.append(strings[47]);

		return buffer.toString();
	}

	/**
	 * Builds a text description of a certificate received as a parameter.
	 * 
	 * @param certificate
	 *            certificate which should be described
	 * 
	 * @return text description of a certificate received as a parameter
	 */
	public static String describeCertificate(KeyCertInfo certificate) {
		// A LOCKED certificate is summarised by its slot name with no organisation line; any other
		// type uses the basic subject and basic issuer. Both branches pass the certificate origin
		// in the serial position.
		String retVal = null;

		if (certificate.getCertificateType() == LOCKED)
			retVal = buildCertificateText(certificate.getSlotName(), null, certificate
					.getCertificateType(), certificate.getCertOrigin());
		else
			retVal = buildCertificateText(certificate.getBasicSubject(), certificate
					.getBasicIssuer(), certificate.getCertificateType(), certificate
					.getCertOrigin());

		return retVal;
	}

	/**
	 * Returns null for a null certificate. A locked certificate yields
	 * CertificateData.createLocked() without reading any other field. The test here is isLocked()
	 * rather than a comparison with LOCKED.
	 */
	public static CertificateData createCertificateData(KeyCertInfo certificate) {
		CertificateData retVal = null;

		if (certificate != null) {
			if (!certificate.isLocked())
				retVal = new CertificateData(certificate.getBasicSubject(), certificate
						.getExtendedSubject(), certificate.getBasicIssuer(), certificate
						.getExtendedIssuer(), certificate.getSerial(), certificate
						.getCertificateType(), certificate.getCert(),
						certificate.getValidityNotBefore(), certificate.getValidityNotAfter(),
						certificate.getCertOrigin());
			else
				retVal = CertificateData.createLocked();
		}

		return retVal;
	}

	private static String buildCertificateHtml(String name, String organizationName, String serial,
			SupportedCertificateType certificateType) {

		// The name is checked by ParameterValidator.assertNotEmpty before any markup is built.
		ParameterValidator.assertNotEmpty(strings[6], name);

		HTMLBuilder builder = new HTMLBuilder();

		String type = null;

		// The fallback message key here differs from the one buildCertificateText uses for the
		// same type, so the HTML and text forms can label an unknown or locked type differently.
		if (certificateType == QUALIFIED)
			type = MessageManager.getMessage(strings[44]);
		else if (certificateType == NONQUALIFIED)
			type = MessageManager.getMessage(strings[37]);
		else if (certificateType == NONQUALIFIED_OSOBISTY)
			type = MessageManager.getMessage(strings[31]);
		else
			type = MessageManager.getMessage(strings[42]);

		builder.addText(type, HtmlStyles.LABEL);
		builder.addBR();
		builder.addText(name);

		// The organisation section appears only for a non-empty name; for LOCKED it is written
		// with extra text attributes taken from the table.
		if (!StringUtil.isEmpty(organizationName)) {
			builder.addBR(2);
			builder.addText(MessageManager.getMessage(strings[2]), HtmlStyles.LABEL);
			builder.addBR();

			if (certificateType == SupportedCertificateType.LOCKED)
				builder.addText(organizationName, new HTMLTextAttributes(strings[45]));
			else
				builder.addText(organizationName);
		}

		// The serial section has a label, three non-breaking spaces, the decimal serial, then the
		// hex form between a table fragment and an empty string. An unparsable serial still writes
		// the fragment, followed by an empty hex form.
		if (!StringUtil.isEmpty(serial)) {
			builder.addBR(2);
			builder.addText(MessageManager.getMessage(strings[24]),
					HtmlStyles.LABEL);
			builder.addNBSP(3);
			builder.addText(serial);
			builder.addText(strings[20] + serialToHex(serial) + ""); //$NON-NLS-1$
		}

		return builder.toHTMLString();
	}

	/**
	 * Builds a HTML description of a certificate received as a parameter.
	 * 
	 * @param certificate
	 *            certificate which should be described
	 * 
	 * @return HTML description of a certificate received as a parameter
	 */
	public static String describeExtendedCertificate(KeyCertInfo certificate) {
		// Uses the extended subject, extended issuer and real serial, unlike describeCertificate,
		// which uses the basic fields and the origin.
		return buildCertificateHtml(certificate.getExtendedSubject(), certificate.getExtendedIssuer(),
				certificate.getSerial(), certificate.getCertificateType());
	}

	/**
	 * Same output as describeExtendedCertificate but read from CertificateData; a null argument
	 * fails with a NullPointerException on the first getter call.
	 */
	public static String describeCertificateData(CertificateData certificate) {
		return buildCertificateHtml(certificate.getExtendedSubject(), certificate.getExtendedIssuer(),
				certificate.getSerial(), certificate.getCertificateType());
	}

	/**
	 * Builds HTML text describing a certificate received as a parameter.
	 * 
	 * @param certificateData
	 *            a certificate which should be described
	 * 
	 * @return HTML text describing a certificate received as a parameter
	 */
	public static String buildCertificateDetailsHtml(CertificateData certificateData) {
		// The type prefix comes from a fourth set of message keys, separate from the ones the
		// table and short HTML views use. When an origin is present it leads the prefix, followed
		// by a space.
		ParameterValidator.assertNotNull(strings[21], certificateData);
		HTMLBuilder builder = new HTMLBuilder();

		String prefix = ""; //$NON-NLS-1$
		String type = null;

		if (certificateData.getCertOrigin() != null)
			prefix = certificateData.getCertOrigin() + " "; //$NON-NLS-1$
		if (certificateData.getCertificateType() == QUALIFIED)
			prefix += MessageManager.getMessage(strings[53]);
		else if (certificateData.getCertificateType() == NONQUALIFIED)
			prefix += MessageManager.getMessage(strings[35]);
		else if (certificateData.getCertificateType() == NONQUALIFIED_OSOBISTY)
			prefix += MessageManager.getMessage(strings[18]);
		else
			prefix += MessageManager.getMessage(strings[14]);
		type = prefix;

		builder.addText(type, HtmlStyles.LABEL);
		builder.addBR();
		builder.addText(certificateData.getExtendedSubject());

		// Issuer and serial are written without any emptiness check, unlike buildCertificateHtml,
		// so empty values still produce their labels.
		builder.addBR(2);
		builder.addText(MessageManager.getMessage(strings[41]), HtmlStyles.LABEL);
		builder.addBR();
		builder.addText(certificateData.getExtendedIssuer());

		builder.addBR(2);
		builder.addText(MessageManager.getMessage(strings[0]),
				HtmlStyles.LABEL);
		builder.addNBSP(3);
		builder.addText(certificateData.getSerial());
		builder.addText(strings[16] + serialToHex(certificateData.getSerial()) + ""); //$NON-NLS-1$
		builder.addBR(2);
		builder.addText(MessageManager.getMessage(strings[7]) + "", //$NON-NLS-1$
				HtmlStyles.LABEL);
		builder.addNBSP(3);

		// A LOCKED certificate shows fixed table text instead of dates. The two dates are
		// formatted with different table entries (36 for not-before, 5 for not-after).
		if (certificateData.getCertificateType() != SupportedCertificateType.LOCKED)
			builder.addText(DateTimeHelper.toString(certificateData.getValidityNotBefore(),
					strings[36]));
		else
			builder.addText(strings[43]);

		builder.addBR();
		builder.addText(MessageManager.getMessage(strings[50]) + "", //$NON-NLS-1$
				HtmlStyles.LABEL);
		builder.addNBSP(3);

		if (certificateData.getCertificateType() != SupportedCertificateType.LOCKED)
			builder.addText(DateTimeHelper.toString(certificateData.getValidityNotAfter(),
					strings[5]));
		else
			builder.addText(strings[46]);

		return builder.toHTMLString();
	}

	/**
	 * new BigInteger(String) parses base 10, and toByteArray gives big-endian two's complement, so
	 * "255" becomes the bytes 0x00 0xFF and the leading zero byte is kept. A null or non-numeric
	 * serial throws inside the try, and the catch turns that into an empty string.
	 */
	private static String serialToHex(String serial) {
		String retVal = null;

		try {
			retVal = ByteArrayUtil.toHexString(new BigInteger(serial).toByteArray());
		} catch (Exception ex) {
			retVal = ""; //$NON-NLS-1$
		}

		return retVal;
	}

	/**
	 * Shortcut that turns on issuer, serial and date sections.
	 */
	public static String getCertificateHtml(KeyCertInfo certificate,
			int panelWidth) {
		return getCertificateHtmlWithFlags(certificate, panelWidth, true, true, true);
	}

	/**
	 * A null certificate gives null data from createCertificateData, and buildCertificateTableHtml
	 * then returns null instead of HTML.
	 */
	public static String getCertificateHtmlWithFlags(KeyCertInfo certificate,
			int panelWidth, boolean addIssuer, boolean addStampType, boolean addDates) {
		CertificateData certificateData = createCertificateData(certificate);

		return buildCertificateTableHtml(certificateData, panelWidth, addIssuer, addStampType,
				addDates);
	}

	/**
	 * Wraps the sections in a single-cell table; each flag controls one optional section. Null
	 * data returns null.
	 */
	public static String buildCertificateTableHtml(CertificateData certificateData,
			int panelWidth, boolean addIssuer, boolean addStampType, boolean addDates) {
		String result = null;

		if (certificateData != null) {
			HTMLBuilder builder = new HTMLBuilder();

			// The panel width becomes the first table attribute as a decimal string; the second
			// attribute is left null.
			builder.openTABLE(new HTMLTableAttributes(Integer.toString(panelWidth), null));
			builder.openTR();
			builder.openTD();

			String prefix = ""; //$NON-NLS-1$
			String type = null;

			// With origin "X" and type QUALIFIED, the label reads "X " followed by the qualified
			// message; without an origin, only the message is shown.
			if (certificateData.getCertOrigin() != null)
				prefix = certificateData.getCertOrigin() + " "; //$NON-NLS-1$
			if (certificateData.getCertificateType() == QUALIFIED)
				prefix += MessageManager.getMessage(strings[44]);
			else if (certificateData.getCertificateType() == NONQUALIFIED)
				prefix += MessageManager.getMessage(strings[37]);
			else if (certificateData.getCertificateType() == NONQUALIFIED_OSOBISTY)
				prefix += MessageManager.getMessage(strings[31]);
			else
				prefix += MessageManager.getMessage(strings[42]);
			type = prefix;

			builder.addText(type, HtmlStyles.LABEL);
			builder.addBR();
			builder.addText(certificateData.getExtendedSubject());

			if (addIssuer) {
				builder.addBR(2);
				builder.addText(MessageManager.getMessage(strings[2]), HtmlStyles.LABEL);
				builder.addBR();
				builder.addText(certificateData.getExtendedIssuer());
			}

			// Despite its name, addStampType controls the serial section, which is built the same
			// way as in buildCertificateHtml.
			if (addStampType) {
				builder.addBR(2);
				builder.addText(MessageManager.getMessage(strings[24]), HtmlStyles.LABEL);
				builder.addNBSP(3);
				builder.addText(certificateData.getSerial());
				builder.addText(strings[20] + serialToHex(certificateData.getSerial()) + "");
			}

			// For LOCKED the date section is left out entirely, whereas
			// buildCertificateDetailsHtml writes fixed text instead. Here both dates use the same
			// format entry.
			if (addDates && certificateData.getCertificateType() != SupportedCertificateType.LOCKED) {
				builder.addBR(2);
				builder.addText(MessageManager.getMessage(strings[25]) + "",
						HtmlStyles.LABEL);
				builder.addNBSP(3);
				builder.addText(DateTimeHelper.toString(certificateData.getValidityNotBefore(),
						strings[5]));
				builder.addBR();
				builder.addText(MessageManager.getMessage(strings[48]) + "",
						HtmlStyles.LABEL);
				builder.addNBSP(3);
				builder.addText(DateTimeHelper.toString(certificateData.getValidityNotAfter(),
						strings[5]));
			}

			// Closed in reverse order of opening so the tags nest correctly.
			builder.closeTD();
			builder.closeTR();
			builder.closeTABLE();

			result = builder.toHTMLString();
		}

		return result;
	}

	/**
	 * Builds HTML text describing a certificate received as a parameter.
	 * 
	 * @param certificateData
	 *            a certificate which should be described
	 * 
	 * @return HTML text describing a certificate received as a parameter
	 */
	public static String getCertificateTableHtml(CertificateData certificateData,
			int panelWidth) {
		return buildCertificateTableHtml(certificateData, panelWidth, true, true, true);
	}

	public static String getSignatureHtml(SignatureWrapper signature, int width) {
		// Rejects a null signature before building; every later line reads from it.
		ParameterValidator.assertNotNull(strings[28], signature);

		HTMLBuilder builder = new HTMLBuilder();

		builder.openTABLE();
		builder.openTR();
		builder.openTD(new HTMLSizeAttributes(width));
		builder.addText(MessageManager.getMessage(strings[26]) + "", HtmlStyles.LABEL); //$NON-NLS-1$
		builder.addNBSP(3);

		// A countersignature gets a table fragment and an extra message after its type name;
		// otherwise only the type name is written.
		if (signature.isCounterSignature()) {
			builder
					.addText(signature.getSignatureType().toString() + strings[17]
							+ MessageManager.getMessage(strings[29]) + ""); //$NON-NLS-1$
		} else {
			builder.addText(signature.getSignatureType().toString());
		}

		builder.addBR();
		builder.addText(MessageManager.getMessage(strings[32]) + "", HtmlStyles.LABEL); //$NON-NLS-1$
		builder.addNBSP(3);
		builder.addText(signature.getCertificateSubject());
		builder.addBR();
		builder.addText(MessageManager.getMessage(strings[23]) + "", //$NON-NLS-1$
				HtmlStyles.LABEL);
		builder.addNBSP(3);

		// Without a timestamp, a fixed table entry is written in place of the formatted time.
		if (signature.getSignatureTimeStamp() != null) {
			builder
					.addText(DateTimeHelper.toString(signature.getSignatureTimeStamp()
							.getTimeStampTime(), strings[5]));
		} else
			builder.addText(strings[52]);

		builder.closeTD();
		builder.closeTR();
		builder.closeTABLE();

		return builder.toHTMLString();
	}

    /**
     * Set to null by the static initializer through setConfig; within this class it is only read
     * back by getConfig.
     */
    private static BaseDialog[] config;
    private static final String[] strings;

    static {
        // Sized 55 to match the highest index used, 54; writing more entries than that would throw
        // ArrayIndexOutOfBoundsException.
        String[] table = new String[55];
        int count = 0;
        setConfig(null);
        // Decodes the string table: every chunk is preceded by its length and
        // XOR-ed with a key and a mask that depends on the character position.
        String data = "";
        int dataLength = "".length();
        // The first segment starts with chunk length 13 and key 33; the second segment later
        // starts with 25 and 112.
        int chunkLength = 13;
        // pos starts at -1 and is incremented at the top of the loop, so the first chunk is read
        // from offset 0. After each chunk, pos lands on the length character of the next chunk,
        // and the next increment skips past it.
        int pos = -1;
        int key = 33;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats with period 7, so index 7 uses the same mask as index 0; each
                // character is XORed with key combined with that mask.
                switch (index % 7) {
                    case 0:
                        mask = 44;
                        break;
                    case 1:
                        mask = 117;
                        break;
                    case 2:
                        mask = 81;
                        break;
                    case 3:
                        mask = 95;
                        break;
                    case 4:
                        mask = 108;
                        break;
                    case 5:
                        mask = 45;
                        break;
                    default:
                        mask = 10;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interned, so equal table entries share one String instance.
            table[count++] = new String(chars).intern();
            // While data remains, the character at pos gives the next chunk's length. Otherwise
            // the loop either switches to the second segment or ends.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // Ends only after the second segment is used up, so exactly two segments are read.
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 25;
            pos = -1;
            key = 112;
            lastPart = true;
        }
        // The label fields are read only after the table is stored, because each label lookup
        // depends on a table entry.
        strings = table;
        nonQualifiedLabel = MessageManager.getMessage(strings[33]);
        personalLabel = MessageManager.getMessage(strings[15]);
        qualifiedLabel = MessageManager.getMessage(strings[12]);
        unknownLabel = MessageManager.getMessage(strings[40]);
    }

    /**
     * Private, so no instances can be made; every member is static.
     */
    private CertificateDisplay() {
    }

    /**
     * Stores the given array reference as is, replacing the shared value that every caller of
     * getConfig sees; null is accepted.
     */
    public static void setConfig(final BaseDialog[] inst) {
        config = inst;
    }
    public static BaseDialog[] getConfig() {
        return config;
    }

}
