package pl.com.galmelix.digitalsignature.util;

import java.math.BigInteger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;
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
 * Prepares icons and HTML descriptions of certificates for display.
 */
public class CertificateDisplay {
  private CertificateDisplay() {}

  public static Icon getIcon(int sizeNo) {
    return ResourceManager.loadIcon(messages[6] + sizeNo + messages[45]);
  }

  public static String getTitle() {
    return MessageManager.getMessage(messages[17]);
  }

  /**
   * powoduje stworzenie odpowiedniego ImageIcon dla przekazanego typu certyfikatu
   *
   * @param certType typ certyfikatu
   * @param sizeNo wielkość
   * @return imageIcon
   */
  public static Icon getCertificateIcon(SupportedCertificateType certType, int sizeNo) {
    if (certType == SupportedCertificateType.QUALIFIED)
      return new ImageIcon(ResourceLoader.load(messages[35] + sizeNo + messages[15]));
    if (certType == SupportedCertificateType.NONQUALIFIED)
      return new ImageIcon(ResourceLoader.load(messages[25] + sizeNo + messages[15]));
    if (certType == SupportedCertificateType.NONQUALIFIED_OSOBISTY)
      return new ImageIcon(ResourceLoader.load(messages[24] + sizeNo + messages[15]));
    return new ImageIcon(ResourceLoader.load(messages[46] + sizeNo + messages[15]));
  }

  public static Icon getCertificateIcon(SupportedCertificateType certType) {
    if (certType == SupportedCertificateType.QUALIFIED)
      return new ImageIcon(ResourceLoader.load(messages[37]));
    if (certType == SupportedCertificateType.NONQUALIFIED)
      return new ImageIcon(ResourceLoader.load(messages[30]));
    if (certType == SupportedCertificateType.NONQUALIFIED_OSOBISTY)
      return new ImageIcon(ResourceLoader.load(messages[50]));
    return new ImageIcon(ResourceLoader.load(messages[16]));
  }

  public static String getCertificateTitle(SupportedCertificateType certType) {
    if (certType == SupportedCertificateType.QUALIFIED) return qualifiedLabel;
    if (certType == SupportedCertificateType.NONQUALIFIED) return nonQualifiedLabel;
    if (certType == SupportedCertificateType.NONQUALIFIED_OSOBISTY) return personalLabel;
    return otherLabel;
  }

  private static final String nonQualifiedLabel;
  private static final String personalLabel;
  private static final String qualifiedLabel;
  private static final String otherLabel;

  /**
   * tworzy odpowiedni napis dla podanych danych o certyfikacie, tak aby wyrównane było ze sobą
   * wyświetlanie wiersza zawierającego opis co wyświetla oraz szukane dane
   *
   * @param buffer sbuffer z dotychczasowymi danymi
   * @param opis co będzie wyświetlone jako opis
   * @param data co będzie dodane w nowym wierszu
   * @param wybieranie czy dane mają zaczynać się w nowym wierszu
   */
  private static void appendField(
      StringBuffer buffer,
      String opis,
      String data,
      boolean wybieranie) {
    if (StringUtil.isEmpty(opis)) return;
    if (StringUtil.isEmpty(data)) return;
    boolean czySpacje = false;
    int maxDlugoscWiersza = 67;
    // jeśli zawiera dłuższy napis niż ma wiersz to musi znaleźć się tam
    // gdzie nie ma spacji za którą można wymusić oddzielenie
    if (data.length() > maxDlugoscWiersza) {
      // sprawdzamy czy nic w tym zakresie nie ma spacji
      czySpacje =
          data
              .substring(
                  10,
                  maxDlugoscWiersza)
              .contains(" ");
      if (!czySpacje) {
        // szukamy miejsca podziału w zakresie od 0 do maxDlugoscWiersza
        int miejsceSpacji =
            data.substring(
                    0,
                    maxDlugoscWiersza)
                .lastIndexOf("")
                + 1;
        if (miejsceSpacji > 0) {
          data =
              data.substring(0, miejsceSpacji) + messages[53] + data.substring(miejsceSpacji);
        }
      }
    }
    buffer.append(messages[2]);
    buffer.append(opis);
    buffer.append(messages[29]);
    if (wybieranie) {
      buffer.append(messages[5]);
    } else {
      buffer.append(" ");
    }
    buffer.append(data);
    buffer.append(messages[13]);
  }

  /**
   * opis certyfikatu na podstawie przekazanych informacji
   *
   * @param subject current subject or cert subject, in different headers, depends on a cert type
   * @param issuer cert issuer or null for no issuer header
   * @param certType cert type as can be displayed
   * @param serial text put before the subject header
   * @return string to display in a form of html snippet
   */
  public static String describeCertificate(
      String subject,
      String issuer,
      SupportedCertificateType certType,
      String serial) {
    StringBuffer retBuf = new StringBuffer();
      retBuf.append(messages[27]);
    String subjectHeader;
    if (certType == SupportedCertificateType.QUALIFIED) {
      subjectHeader = MessageManager.getMessage( messages[8]);
      appendField(retBuf, serial + " " + subjectHeader, subject, true);
    } else if (certType == SupportedCertificateType.NONQUALIFIED) {
      subjectHeader = MessageManager.getMessage( messages[44]);
      appendField(retBuf, serial + " " + subjectHeader, subject, true);
    } else if (certType == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
      subjectHeader = MessageManager.getMessage( messages[22]);
      appendField(retBuf, serial + " " + subjectHeader, subject, true);
    } else {
      subjectHeader = MessageManager.getMessage( messages[33]);
      appendField(retBuf, serial + " " + subjectHeader, subject, true);
    }
    if (issuer != null) {
      subjectHeader = MessageManager.getMessage( messages[26]);
      appendField(retBuf, subjectHeader, issuer, true);
    }
    retBuf.append(messages[28]);
    return retBuf.toString();
  }
  public static String describeCertInfo(KeyCertInfo certInfo) {
    if (certInfo.getCertificateType() == SupportedCertificateType.LOCKED) {
      return describeCertificate(
          certInfo.getSlotName(),
          null,
          certInfo.getCertificateType(),
          certInfo.getCertOrigin());
    }
    return describeCertificate(
        certInfo.getBasicSubject(),
        certInfo.getBasicIssuer(),
        certInfo.getCertificateType(),
        certInfo.getCertOrigin());
  }
  public static CertificateDetails toCertificateDetails(KeyCertInfo certInfo) {
    CertificateDetails details = null;
    if (certInfo == null)
      return details;
    if (!certInfo.isLocked()) {
      details = new CertificateDetails(
          certInfo.getBasicSubject(),
          certInfo.getExtendedSubject(),
          certInfo.getBasicIssuer(),
          certInfo.getExtendedIssuer(),
          certInfo.getSerial(),
          certInfo.getCertificateType(),
          certInfo.getCert(),
          certInfo.getValidityNotBefore(),
          certInfo.getValidityNotAfter(),
          certInfo.getCertOrigin());
    } else
      details = CertificateDetails.createLocked();
    return details;
  }
  private static String buildCertificateHtml(
      String subject,
      String issuer,
      String serialNumber,
      SupportedCertificateType certType) {
    ParameterValidator.assertNotEmpty( messages[3], subject);
    HTMLBuilder builder = new HTMLBuilder();
    String description = null;
    String subHeader = null;
    if (certType == SupportedCertificateType.QUALIFIED) {
      subHeader = MessageManager.getMessage( messages[8]);
    } else if (certType == SupportedCertificateType.NONQUALIFIED) {
      subHeader = MessageManager.getMessage( messages[44]);
    } else if (certType == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
      subHeader = MessageManager.getMessage( messages[22]);
    } else {
      subHeader = MessageManager.getMessage( messages[23]);
    }
    builder.addText(subHeader, HtmlStyles.LABEL);
    builder.addBR();
    builder.addText(subject);
    if (!StringUtil.isEmpty(issuer)) {
      builder.addBR(2);
      builder.addText(MessageManager.getMessage( messages[26]), HtmlStyles.LABEL);
      builder.addBR();
      if (certType != SupportedCertificateType.LOCKED) {
        builder.addText(issuer);
      } else {
        builder.addText(issuer, new HTMLTextAttributes(messages[54]));
      }
    }
    if (!StringUtil.isEmpty(serialNumber)) {
      builder.addBR(2);
      description =
          MessageManager.getMessage(
              messages[14]);
      builder.addText(description, HtmlStyles.LABEL);
      builder.addNBSP(3);
      builder.addText(serialNumber);
      builder.addText(messages[9] + toHexSerial(serialNumber) + "");
    }
    return builder.toHTMLString();
  }
  public static String describeExtendedCert(KeyCertInfo certInfo) {
    return buildCertificateHtml(
        certInfo.getExtendedSubject(),
        certInfo.getExtendedIssuer(),
        certInfo.getSerial(),
        certInfo.getCertificateType());
  }

  public static String describeDetails(CertificateDetails certInfo) {
    return buildCertificateHtml(
        certInfo.getSubject(),
        certInfo.getIssuer(),
        certInfo.getSerial(),
        certInfo.getCertificateType());
  }

  /**
   * prepares html snippet with certificate details
   */
  public static String buildDetailsHtml(CertificateDetails details) {
    ParameterValidator.assertNotNull(messages[52], details);
    HTMLBuilder builder = new HTMLBuilder();
    String description = null;
    String prefix = "";
    if (details.getOrigin() != null) prefix = details.getOrigin() + " ";
    if (details.getCertificateType() == SupportedCertificateType.QUALIFIED)
      description = prefix + MessageManager.getMessage( messages[0]);
    else if (details.getCertificateType() == SupportedCertificateType.NONQUALIFIED)
      description = prefix + MessageManager.getMessage( messages[51]);
    else if (details.getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY)
      description = prefix + MessageManager.getMessage( messages[10]);
    else description = prefix + MessageManager.getMessage( messages[43]);
    builder.addText(description, HtmlStyles.LABEL);
    builder.addBR();
    builder.addText(details.getSubject());
    builder.addBR(2);
    builder.addText(MessageManager.getMessage( messages[34]), HtmlStyles.LABEL);
    builder.addBR();
    builder.addText(details.getIssuer());
    builder.addBR(2);
    builder.addText(MessageManager.getMessage( messages[12]), HtmlStyles.LABEL);
    builder.addNBSP(3);
    builder.addText(details.getSerial());
    builder.addText( messages[18] + toHexSerial(details.getSerial()) + "");
    builder.addBR(2);
    String msgValidFrom = MessageManager.getMessage( messages[1]);
    builder.addText(msgValidFrom + "", HtmlStyles.LABEL);
    builder.addNBSP(3);
    if (details.getCertificateType() != SupportedCertificateType.LOCKED)
      builder.addText(
          DateTimeHelper.toString(
              details.getValidityNotBefore(),
              messages[7]));
    else builder.addText(messages[36]);
    builder.addBR();
    String msgValidTo = MessageManager.getMessage( messages[55]);
    builder.addText(msgValidTo + "", HtmlStyles.LABEL);
    builder.addNBSP(3);
    if (details.getCertificateType() == SupportedCertificateType.LOCKED) {
      builder.addText(messages[31]);
    } else {
      builder.addText(
          DateTimeHelper.toString(
              details.getValidityNotAfter(),
              messages[7]));
    }
    return builder.toHTMLString();
  }

  private static String toHexSerial(String serial) {
    String result = null;
    try {
      result =
          ByteArrayUtil.toHexString(
              new BigInteger(
                      serial)
                  .toByteArray());
    } catch (Exception e) {
      result = "";
    }
    return result;
  }

  public static String describeKeyCertInfo(KeyCertInfo certInfo, int breakType) {
    return describeKeyCertInfo(certInfo, breakType, true, true, true);
  }

  /**
   * describes the certificate of the provided key
   *
   * @param certInfo information
   * @param breakType value passed to the table attributes
   * @return header html snippet
   */
  public static String describeKeyCertInfo(
      KeyCertInfo certInfo,
      int breakType,
      boolean displaySubjectExtended,
      boolean displaySubjectSerial,
      boolean displayIssuer) {
    return describeDetailsTable(
        toCertificateDetails(certInfo),
        breakType,
        displaySubjectExtended,
        displaySubjectSerial,
        displayIssuer);
  }
  public static String describeDetailsTable(
      CertificateDetails detailsCertInfo,
      int breakType,
      boolean displaySubjectExtended,
      boolean displaySubjectSerial,
      boolean displayIssuer) {
    if (detailsCertInfo == null) return null;
    HTMLBuilder builder = new HTMLBuilder();
    builder.openTABLE(new HTMLTableAttributes(Integer.toString(breakType), null));
    builder.openTR();
    builder.openTD();
    String description = null;
    String prefix = "";
    if (detailsCertInfo.getOrigin() != null) prefix = detailsCertInfo.getOrigin() + " ";
    if (detailsCertInfo.getCertificateType() == SupportedCertificateType.QUALIFIED)
      description = prefix + MessageManager.getMessage( messages[8]);
    else if (detailsCertInfo.getCertificateType() == SupportedCertificateType.NONQUALIFIED)
      description = prefix + MessageManager.getMessage( messages[44]);
    else if (detailsCertInfo.getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY)
      description = prefix + MessageManager.getMessage( messages[22]);
    else description = prefix + MessageManager.getMessage( messages[23]);
    builder.addText(description, HtmlStyles.LABEL);
    builder.addBR();
    builder.addText(detailsCertInfo.getSubject());
    if (displaySubjectExtended) {
      builder.addBR(2);
      builder.addText(
          MessageManager.getMessage( messages[26]), HtmlStyles.LABEL);
      builder.addBR();
      builder.addText(detailsCertInfo.getIssuer());
    }
    if (displaySubjectSerial) {
      builder.addBR(2);
      builder.addText(MessageManager.getMessage( messages[14]), HtmlStyles.LABEL);
      builder.addNBSP(3);
      builder.addText(detailsCertInfo.getSerial());
      builder.addText( messages[9] + toHexSerial(detailsCertInfo.getSerial()) + "");
    }
    if (displayIssuer && detailsCertInfo.getCertificateType() != SupportedCertificateType.LOCKED) {
      builder.addBR(2);
      builder.addText(
          MessageManager.getMessage( messages[41]) + "", HtmlStyles.LABEL);
      builder.addNBSP(3);
      builder.addText(
          DateTimeHelper.toString(
              detailsCertInfo.getValidityNotBefore(),
              messages[7]));
      builder.addBR();
      builder.addText(
          MessageManager.getMessage( messages[11]) + "", HtmlStyles.LABEL);
      builder.addNBSP(3);
      builder.addText(
          DateTimeHelper.toString(
              detailsCertInfo.getValidityNotAfter(),
              messages[7]));
    }
    builder.closeTD();
    builder.closeTR();
    builder.closeTABLE();
    return builder.toHTMLString();
  }

  public static String describeDetailsTable(CertificateDetails detailsCertInfo, int breakType) {
    return describeDetailsTable(detailsCertInfo, breakType, true, true, true);
  }

  /**
   * describes the provided signature
   *
   * @param sigInfo information
   * @param breakType size of the table cell
   * @return header html snippet
   */
  public static String describeSignature(SignatureWrapper sigInfo, int breakType) {
    ParameterValidator.assertNotNull(messages[38], sigInfo);
    HTMLBuilder builder = new HTMLBuilder();
    builder.openTABLE();
    builder.openTR();
    builder.openTD(new HTMLSizeAttributes(breakType));
    String sigDate = MessageManager.getMessage( messages[42]);
    builder.addText(sigDate + "", HtmlStyles.LABEL);
    builder.addNBSP(3);
    if (sigInfo.isCounterSignature()) {
      builder.addText(
          sigInfo.getSignatureType().toString()
              + messages[20]
              + MessageManager.getMessage( messages[40])
              + "");
    } else {
      builder.addText(sigInfo.getSignatureType().toString());
    }
    builder.addBR();
    builder.addText(
        MessageManager.getMessage( messages[49]) + "", HtmlStyles.LABEL);
    builder.addNBSP(3);
    builder.addText(sigInfo.getCertificateSubject());
    builder.addBR();
    String timeStampHeader = MessageManager.getMessage( messages[19]);
    builder.addText(timeStampHeader + "", HtmlStyles.LABEL);
    builder.addNBSP(3);
    if (sigInfo.getSignatureTimeStamp() != null) {
      builder.addText(
          DateTimeHelper.toString(
              sigInfo.getSignatureTimeStamp().getTimeStampTime(),
              messages[21]));
    } else {
      builder.addText(
          messages[48]);
    }
    builder.closeTD();
    builder.closeTR();
    builder.closeTABLE();
    return builder.toHTMLString();
  }
  public static void setStrings(String[] strings) {
		CertificateDisplay.strings = strings;
	}

	public static String[] getStrings() {
		return strings;
	}

private static String[] strings;
private static final String[] messages;

  static {
    String[] decoded = new String[56];
    int count = 0;
    setStrings(null);
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\u0019';
    int position = -1;
    int seed = 22;
    boolean lastPart = false;
    // the texts are stored in two packed parts; every entry is prefixed with its length
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int key;
        switch (index % 7) {
          case 0:
            key = 120;
            break;
          case 1:
            key = 120;
            break;
          case 2:
            key = 14;
            break;
          case 3:
            key = 101;
            break;
          case 4:
            key = 66;
            break;
          case 5:
            key = 103;
            break;
          default:
            key = 92;
            break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ key));
      }
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = '\u0003';
      position = -1;
      seed = 72;
      lastPart = true;
    }
    messages = decoded;
    nonQualifiedLabel = MessageManager.getMessage(messages[39]);
    personalLabel = MessageManager.getMessage(messages[4]);
    qualifiedLabel = MessageManager.getMessage(messages[32]);
    otherLabel = MessageManager.getMessage(messages[47]);
  }
}
