package pl.com.galmelix.crypto.common.utils;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;

/**
 * Szczegóły pojedynczego pola certyfikatu
 */
@SuppressWarnings("all")
public class CertificateDetail {
  public static final int SEVERITY_INFO = 0;
  public static final int SEVERITY_WARNING = 1;
  public static final int SEVERITY_ERROR = 2;
  public static final int SEVERITY_FATAL = 3;

  private String label, value, displayValue;
  private int level = SEVERITY_INFO;

  public CertificateDetail(String label, String value, String displayValue) {
    this.label = label;
    this.value = value;
    this.displayValue = displayValue;
    this.level = SEVERITY_INFO;
  }

  public String getDisplayValue() {
    return displayValue;
  }

  public void setDisplayValue(String displayValue) {
    this.displayValue = displayValue;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  /**
   * Parsuje i prezentuje certyfikat X.509
   * 
   * @param certificate surowa postać
   *            certyfikatu (tablica bajtów)
   * @return tablica obiektów
   *         opisujących zawartość
   *         certyfikatu
   *         CertificateDetail[]
   */
  public static CertificateDetail[] parseCertificate(byte[] certificate) {

    try {

      int i;

      java.util.ArrayList tbl = new java.util.ArrayList();

      org.mozilla.jss.pkix.cert.Certificate asn_cert = (org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.asn1.ASN1Util
          .decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), certificate);

      // version

      int li_version = asn_cert.getInfo().getVersion().getNumber();
      tbl.add(new CertificateDetail(MessageManager.getMessage(messageKeys[14]), (li_version + 1) + "", (li_version + 1) + ""));

      // serialNumber

      String s = "";

      byte[] serialNumberBytes = asn_cert.getInfo().getSerialNumber().toByteArray();

      for (i = 0; i < serialNumberBytes.length; i++) {
        int i_value = (int) serialNumberBytes[i];
        if (i_value < 0)
          i_value += 256;
        String h_value = Integer.toHexString(i_value);
        if (h_value.length() < 2)
          h_value = "" + h_value;
        s += h_value + " ";
      }

      tbl.add(new CertificateDetail(MessageManager.getMessage(messageKeys[16]), s, s));

      String x_serial = asn_cert.getInfo().getSerialNumber().toString();
      tbl.add(new CertificateDetail(MessageManager.getMessage(messageKeys[12]), x_serial, x_serial));

      // signature

      String signatureAlgorithm = "";

      signatureAlgorithm = SupportedSignatureAlgorithm.fromAlgorithm(asn_cert.getInfo().getSignatureAlgId()).name();

      tbl.add(new CertificateDetail(MessageManager.getMessage(messageKeys[0]), signatureAlgorithm, signatureAlgorithm));

      // issuer

      String x_issuer = asn_cert.getInfo().getIssuer().getRFC1485();
      String x_issuer_label = asn_cert.getInfo().getIssuer().getRFC1485();
      tbl.add(new CertificateDetail(MessageManager.getMessage(messageKeys[18]), x_issuer, x_issuer_label));

      // notBefore

      String x_nb = DateUtils.formatUtcDate(asn_cert.getInfo().getNotBefore());
      tbl.add(new CertificateDetail(MessageManager.getMessage(messageKeys[9]), x_nb, x_nb));

      // notAfter

      String x_na = DateUtils.formatUtcDate(asn_cert.getInfo().getNotAfter());
      tbl.add(new CertificateDetail(MessageManager.getMessage(messageKeys[5]), x_na, x_na));

      // subject

      String x_subject = asn_cert.getInfo().getSubject().getRFC1485();
      String x_subject_label = asn_cert.getInfo().getSubject().getRFC1485();
      CertificateDetail cd = new CertificateDetail(MessageManager.getMessage(messageKeys[6]), x_subject,
          x_subject_label);
      tbl.add(cd);

      // subjectPublicKeyInfo

      String algorithm = asn_cert.getInfo().getSubjectPublicKeyInfo().getAlgorithm();

      byte[] priv_key_encoded = asn_cert.getInfo().getSubjectPublicKeyInfo().getEncoded();

      if (algorithm.equalsIgnoreCase(messageKeys[20])) {
        X509EncodedKeySpec pub_key_spec = new X509EncodedKeySpec(priv_key_encoded);
        RSAPublicKey pub_key_rsa = null;
        pub_key_rsa = (RSAPublicKey) KeyFactory.getInstance(messageKeys[2]).generatePublic(pub_key_spec);
        algorithm += messageKeys[3] + pub_key_rsa.getModulus().bitLength() + "";
      }

      s = "";

      for (i = 0; i < priv_key_encoded.length; i++) {
        int i_value = (int) priv_key_encoded[i];
        if (i_value < 0)
          i_value += 256;
        String h_value = Integer.toHexString(i_value);
        if (h_value.length() < 2)
          h_value = "" + h_value;
        s += h_value + " ";
      }

      cd = new CertificateDetail(MessageManager.getMessage(messageKeys[10]), algorithm, s);
      tbl.add(cd);

      // further details looked up by key; absent ones are skipped

      cd = extensionDetail(asn_cert.getInfo(), messageKeys[8]);
      if (cd != null)
        tbl.add(cd);

      cd = extensionDetail(asn_cert.getInfo(), messageKeys[4]);
      if (cd != null)
        tbl.add(cd);

      cd = extensionDetail(asn_cert.getInfo(), messageKeys[11]);
      if (cd != null)
        tbl.add(cd);

      cd = extensionDetail(asn_cert.getInfo(), messageKeys[1]);
      if (cd != null)
        tbl.add(cd);

      // #FINGERPRINT

      String digestAlgorithm = "";

      digestAlgorithm = SupportedDigestAlgorithm.SHA1.name();

      tbl.add(new CertificateDetail(MessageManager.getMessage(messageKeys[13]), digestAlgorithm, digestAlgorithm));

      String hash = "";

      byte[] digest = new PublicProvider().hashMessage(certificate, SupportedDigestAlgorithm.SHA1);

      for (i = 0; i < digest.length; i++) {
        int i_value = digest[i];
        if (i_value < 0)
          i_value += 256;
        String h_value = Integer.toHexString(i_value);
        if (h_value.length() < 2)
          h_value = "" + h_value;
        hash += h_value + " ";
      }

      cd = new CertificateDetail(MessageManager.getMessage(messageKeys[17]), hash, hash);
      cd.setLevel(SEVERITY_FATAL);

      tbl.add(cd);

      return (CertificateDetail[]) tbl.toArray(new CertificateDetail[tbl.size()]);
    } catch (Exception e) {

      // WYŚWIETL BŁĄD!!!

      java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
      e.printStackTrace(new java.io.PrintStream(bos));
      java.util.ArrayList tbl = new java.util.ArrayList();

      try {
        tbl.add(new CertificateDetail(MessageManager.getMessage(messageKeys[7]), e.getMessage(), new String(bos.toByteArray(),
            messageKeys[19])));
      } catch (java.io.UnsupportedEncodingException x) {
        tbl.add(new CertificateDetail(MessageManager.getMessage(messageKeys[15]), e.getMessage(), new String(bos.toByteArray())));
      }

      return (CertificateDetail[]) tbl.toArray(new CertificateDetail[tbl.size()]);
    }
  }

  // an extension's row as the build's CertificateUtils describes it (this copy's ASN1Utils.getExtensionDetail)
  private static CertificateDetail extensionDetail(org.mozilla.jss.pkix.cert.CertificateInfo info, String oid)
      throws java.io.UnsupportedEncodingException {
    CertificateField field = CertificateUtils.describeExtension(info, oid);
    if (field == null)
      return null;
    CertificateDetail detail = new CertificateDetail(field.getLabel(), field.getText(), field.getRawValue());
    detail.setLevel(field.getLevel());
    return detail;
  }

  private static final String[] messageKeys;


  // Decodes the packed key strings: two parts, each a run of length-prefixed chunks
  static {
    String[] keys = new String[21];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\u0013';
    int pos = -1;
    int salt = 55;
    boolean lastPart = false;
    while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 2;
            break;
          case 1:
            mask = 72;
            break;
          case 2:
            mask = 30;
            break;
          case 3:
            mask = 34;
            break;
          case 4:
            mask = 98;
            break;
          case 5:
            mask = 103;
            break;
          default:
            mask = 47;
            break;
        }
        chars[index] = (char) (chars[index] ^ (salt ^ mask));
        index++;
      } while (index < chars.length);
      keys[count++] = new String(chars).intern();
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (lastPart)
        break;
      packed = "";
      packedLength = packed.length();
      chunkLength = '\u0005';
      pos = -1;
      salt = 123;
      lastPart = true;
    }
    messageKeys = keys;
  }

}
