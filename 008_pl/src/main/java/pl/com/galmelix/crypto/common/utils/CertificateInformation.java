package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.ASN1Util;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;

public class CertificateInformation {
  public final static int TYPE_PLAIN = 0;
  public final static int TYPE_ERROR = 1;
  public final static int TYPE_BINARY = 2;
  public final static int TYPE_HASH = 3;
  private String key;
  private String value;
  private String extraValue;
  private int type = TYPE_PLAIN;
  private static final String[] TEXTS;

  // Texts are kept in obscured form and decoded once when the class is loaded
  static {
    String[] texts = new String[21];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char partLength = '\n';
    int position = -1;
    int xorBase = 6;
    boolean lastPacked = false;
    while (true) {
      position++;
      String part = packed.substring(position, position + partLength);
      texts[count++] = decode(part, xorBase);
      position += partLength;
      if (position < packedLength) {
        partLength = packed.charAt(position);
      } else if (!lastPacked) {
        lastPacked = true;
        packed = "";
        packedLength = packed.length();
        partLength = '\u0005';
        position = -1;
        xorBase = 50;
      } else {
        break;
      }
    }
    TEXTS = texts;
  }

  private static String decode(String part, int xorBase) {
    char[] chars = part.toCharArray();
    int index = 0;
    do {
      int key;
      switch (index % 7) {
        case 0:
          key = 86;
          break;
        case 1:
          key = 41;
          break;
        case 2:
          key = 102;
          break;
        case 3:
          key = 44;
          break;
        case 4:
          key = 83;
          break;
        case 5:
          key = 79;
          break;
        default:
          key = 87;
          break;
      }
      chars[index] = (char) (chars[index] ^ (xorBase ^ key));
      index++;
    } while (index < chars.length);
    return new String(chars).intern();
  }

  public CertificateInformation(String key, String value, String extraValue) {
    this.key = key;  this.value = value; this.extraValue = extraValue;
    this.type = TYPE_PLAIN;
  }

  public String getExtraValue() {
    return extraValue;
  }

  public void setExtraValue(String extraValue) {
    this.extraValue = extraValue;
  }

  public String getKey() {
    return key;
  }
  public void setKey(String key) {
    this.key = key;
  }
  public String getValue() {
    return value;
  }
  public void setValue(String value) {
    this.value = value;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  /** An extension's row, as 002's {@code CertificateField} describes it. */
  private static CertificateInformation toInformation(org.mozilla.jss.pkix.cert.CertificateInfo info, String oid) throws UnsupportedEncodingException {
    CertificateField field = pl.com.galmelix.cert.CertificateUtils.describeExtension(info, oid);
    return field == null ? null : new CertificateInformation(field.getLabel(), field.getText(), field.getRawValue());
  }

  public static CertificateInformation[] getFullCertificateInformation(byte[] dataToProcess0) {
    try {
      List<CertificateInformation> informations = new ArrayList<CertificateInformation>();
      org.mozilla.jss.pkix.cert.Certificate cert = (org.mozilla.jss.pkix.cert.Certificate) ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), dataToProcess0);
      int version = cert.getInfo().getVersion().getNumber();
      informations.add(new CertificateInformation(MessageManager.getMessage(TEXTS[7]), "" + (version + 1), "" + (version + 1)));
      byte[] serial = cert.getInfo().getSerialNumber().toByteArray();
      String serialString = "";
      for (int i = 0; i < serial.length; i++) {
        int b = (serial[i]);
        if (b < 0) {
          b += 256;
        }
        String nothing = Integer.toHexString(b);
        if (nothing.length() < 2) {
          nothing = "" + nothing;
        }
        serialString += nothing + " ";
      }
      informations.add(new CertificateInformation(MessageManager.getMessage(TEXTS[3]), serialString, serialString ));
      
      String someString = cert.getInfo().getSerialNumber().toString();
      informations.add(new CertificateInformation(MessageManager.getMessage(TEXTS[20]), someString, someString ));
      
      someString = "";
      someString = SupportedSignatureAlgorithm.fromAlgorithm(cert.getInfo().getSignatureAlgId()).name();
      informations.add(new CertificateInformation(MessageManager.getMessage(TEXTS[8]), someString, someString));
      someString = cert.getInfo().getIssuer().getRFC1485();
      informations.add(new CertificateInformation(MessageManager.getMessage(TEXTS[9]), someString, cert.getInfo().getIssuer().getRFC1485()));
      someString = DateUtils.formatDate(cert.getInfo().getNotBefore());
      informations.add(new CertificateInformation(MessageManager.getMessage(TEXTS[2]), someString, someString ));
      someString = DateUtils.formatDate(cert.getInfo().getNotAfter());
      informations.add(new CertificateInformation(MessageManager.getMessage(TEXTS[17]), someString, someString ));
      someString = cert.getInfo().getSubject().getRFC1485();
      CertificateInformation information = new CertificateInformation(MessageManager.getMessage(TEXTS[15]), someString,cert.getInfo().getSubject().getRFC1485());
      informations.add(information);
      String publicKeyAlgorithm = cert.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
      byte[] spkiBytes = cert.getInfo().getSubjectPublicKeyInfo().getEncoded();
      String valueNameString = "";
      if (publicKeyAlgorithm.equalsIgnoreCase(TEXTS[4])) {
        X509EncodedKeySpec ks = new X509EncodedKeySpec(spkiBytes);
        KeyFactory kf = KeyFactory.getInstance(TEXTS[5]);
        RSAPublicKey publicKey = (RSAPublicKey) kf.generatePublic(ks);
        publicKeyAlgorithm = publicKeyAlgorithm + TEXTS[11] + publicKey.getModulus().bitLength() + "";
      }
      for (int i = 0; i < spkiBytes.length; i++) {
        int b = spkiBytes[i];
        if (b < 0) {
          b += 256;
        }
        String nothing = Integer.toHexString(b);
        if (nothing.length() < 2) {
          nothing = "" + nothing;
        }
        valueNameString += nothing + " ";
      }
      information = new CertificateInformation(MessageManager.getMessage(TEXTS[0]), publicKeyAlgorithm, valueNameString); 
      informations.add(information);
      
      CertificateInformation data = toInformation(cert.getInfo(), TEXTS[12]);
      if (data != null) {
        informations.add(data);
      }
      data = toInformation(cert.getInfo(), TEXTS[18]);
      if (data != null) {
        informations.add(data);
      }
      data = toInformation(cert.getInfo(), TEXTS[10]);
      if (data != null) {
        informations.add(data);
      }
      data = toInformation(cert.getInfo(), TEXTS[14]);
      if (data != null) {
        informations.add(data);
      }
      
      String digestAlgorithm = SupportedDigestAlgorithm.SHA1.name();
      informations.add(new CertificateInformation(MessageManager.getMessage(TEXTS[16]), digestAlgorithm, digestAlgorithm));
      byte[] digest = new PublicProvider().hashMessage(dataToProcess0, SupportedDigestAlgorithm.SHA1);
      String digestString = "";
      for (int i = 0; i < digest.length; i++) {
        int b = (digest[i]);
        if (b < 0) {
          b += 256;
        }
        String nothing = Integer.toHexString(b);
        if (nothing.length() < 2) {
          nothing = "" + nothing;
        }
        digestString += nothing + " ";
      }
      CertificateInformation hashInformation = new CertificateInformation(MessageManager.getMessage(TEXTS[13]), digestString, digestString);
      hashInformation.setType(TYPE_HASH);
      informations.add(hashInformation);
      return informations.toArray(new CertificateInformation[informations.size()]);
    } catch (Exception ex) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ex.printStackTrace(new PrintStream(baos));
      List<CertificateInformation> informations = new ArrayList<CertificateInformation>();
      try {
        informations.add(new CertificateInformation(MessageManager.getMessage(TEXTS[6]), ex.getMessage(), new String(baos.toByteArray(), TEXTS[19])));
      } catch (UnsupportedEncodingException ex1) {
        informations.add(new CertificateInformation(MessageManager.getMessage(TEXTS[1]), ex.getMessage(), new String(baos.toByteArray())));
      }
      return informations.toArray(new CertificateInformation[informations.size()]);
    }
  }
}
