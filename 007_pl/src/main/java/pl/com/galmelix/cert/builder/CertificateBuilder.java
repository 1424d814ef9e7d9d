/*
 * Builds a certificate-like ASN.1 structure from a certificate file, signs it with the first key
 * found in a key store, and checks the signature. main reads the certificate bytes, copies its
 * issuer name and serial number into the envelope and key-info parts, and wraps a validity record
 * and an extensions record as attributes for createTbsCertificate. signCertificate encodes that
 * body, hashes it with SHA-512, wraps the hash in a DigestInfo and has the issuer's private
 * provider sign it. The static counter of ProtectedPasswordHandler is read at the start of main
 * and signCertificate, and signCertificate may raise it afterwards.
 */
package pl.com.galmelix.cert.builder;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.ObjectIds;
import pl.com.galmelix.cert.GeneralName;
import pl.com.galmelix.asn1.cert2.TbsCertificate;
import pl.com.galmelix.asn1.cert2.TypePair;
import org.mozilla.jss.pkix.primitive.Attribute;
import pl.com.galmelix.asn1.cert2.IssuerInfo;
import pl.com.galmelix.a.message.MessageBody;
import pl.com.galmelix.asn1.cert2.Bundle;
import pl.com.galmelix.asn1.cert2.TaggedValue;
import pl.com.galmelix.a.message.SignedMessage;
import pl.com.galmelix.cert.extension.CertExtensions;
import pl.com.galmelix.asn1.d.signed.ValueRecord;
import pl.com.galmelix.asn1.d.signed.TimeRange;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.keystore.KeyStoreProvider2;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XmlNodeBase;

public class CertificateBuilder {

  /**
   * Decoded once at class load; every text constant below is picked by index, so the order of
   * fragments in the two packed texts fixes what each index means.
   */
  private static final String[] strings = decodeStrings(new String[9], "", 7, 93, "", 18, 60);

  /**
   * Tworzy pola Validity
   */
  private ValueRecord createValidity(Date ctime, Date utime, int ctimeRange, int utimeRange) {

    // setYear changes the caller's Date objects, so the ctime and utime that main later passes to
    // createTbsCertificate also carry the 70-year shift.
    ctime.setYear(ctime.getYear() + 70);
    utime.setYear(utime.getYear() + 70);


    // Start and end are stored as millisecond counts taken after the shift, with a zero second
    // field.
    TimeRange detailCTime = new TimeRange(new INTEGER(ctime.getTime()), new INTEGER(0), null);
    TimeRange detailUTime = new TimeRange(new INTEGER(utime.getTime()), new INTEGER(0), null);
    // Ranges come in seconds and become milliseconds: main passes 200 and 100, giving 200000 for
    // the lower and 100000 for the upper range; values above about 2147483 seconds overflow the
    // int product.
    TimeRange detailUpper = new TimeRange(new INTEGER(0), new INTEGER(utimeRange*1000), null);
    TimeRange detailLower = new TimeRange(new INTEGER(0), new INTEGER(ctimeRange*1000), null);

    // Argument order is start, lower range, upper range, end.
    ValueRecord detail = new ValueRecord (detailCTime, detailLower, detailUpper, detailUTime, null);

    return detail;
  }

  /**
   * Tworzy pole Extensions
   */
  private CertExtensions createExtensions(String context, int rangeLength, int rangeOffset) {

    // context must be a dotted OID string for OBJECT_IDENTIFIER to parse; rangeLength feeds the
    // lower range and rangeOffset the upper, so main's 500 and 100 give 500000 and 100000 ms.
    OBJECT_IDENTIFIER certificateStr = new OBJECT_IDENTIFIER(context);
    TimeRange detailUpper = new TimeRange(new INTEGER(0), new INTEGER(rangeOffset*1000), null);
    TimeRange detailLower = new TimeRange(new INTEGER(0), new INTEGER(rangeLength*1000), null);

    SEQUENCE seq = new SEQUENCE();
    seq.addElement(certificateStr);

    // CertExtensions itself decides which of the two ranges are encoded, depending on
    // ExtensionFlag.
    CertExtensions extensions = new CertExtensions(seq, detailLower, detailUpper);
    return extensions;
  }

  /**
   * Fields go into MessageBody in this order: version, envelope, settings, algorithm, a clock
   * value, the time pair and the extensions, followed by two nulls.
   */
  private MessageBody createTbsCertificate(TbsCertificate envelope, TaggedValue settings, AlgorithmIdentifier signatureAlgorithm,
                                          Date ctime, Date utime, SEQUENCE extensionsSeq) {

    INTEGER version = new INTEGER(1);
    // When called from main these dates already carry the shift made by createValidity.
    GeneralizedTime utcUtime = new GeneralizedTime(ctime);
    GeneralizedTime utcUtime2 = new GeneralizedTime(utime);
    TypePair extension2 = new TypePair(utcUtime, utcUtime2);
    // Current clock time in milliseconds at the moment of the call, so separate calls normally get
    // different values.
    INTEGER extension3 = new INTEGER(new Date().getTime());

    MessageBody ans = new MessageBody(version, envelope,
            settings, signatureAlgorithm, extension3, extension2, extensionsSeq, null, null);

    return ans;
  }

  /**
   * Failures while parsing the URI or opening the store are only printed, and the first entry of
   * getKeyCertList is returned without checking the list's size.
   */
  public KeyCertInfo loadIssuer() {
    KeyStoreProvider2 ksp = new KeyStoreProvider2();
    try {
      { /** Ustawianie preferowanego magazynu certyfikatów */
        List<URI> certUris = new ArrayList<URI>();
        certUris.add(new URI(strings[6]));
        ksp.setCertUris(certUris);
      }
      ksp.open();
    } catch (Exception e) {
      e.printStackTrace();
    }
    List<KeyCertInfo> list = ksp.getKeyCertList();
    return list.get(0);
  }

  /**
   *  Tworzy certyfikat
   */
  public byte[] signCertificate(KeyCertInfo cert, MessageBody body) throws Exception {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Counter snapshot taken before signing; the value plus one is written back at the end if no
    // XML context is set.
    int flag = ProtectedPasswordHandler.getCounter();


    PublicProvider pp = new PublicProvider();
    org.mozilla.jss.pkcs7.DigestInfo eba = null;


    {
      // The two-argument constructor leaves useFirst false, so with a zero counter the handler
      // picks its password by comparing the stored cert with the requested key's certificate.
      ProtectedPasswordHandler pp1 = new ProtectedPasswordHandler(strings[3].toCharArray(), strings[1].toCharArray());
      pp1.setCert(cert);
      PasswordContainer passwordContainer = new PasswordContainer(pp1);
      // The encoded body in baos is reused both for the hash and for the later verification.
      body.encode(baos);
      byte[] tmpDataToSign = null;
      // The signing input is the DER DigestInfo of this hash, with NULL algorithm parameters.
      byte[] resData = pp.hashMessage(baos.toByteArray(), SupportedDigestAlgorithm.SHA512);

      AlgorithmIdentifier dab1 = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA512.getOid(), new NULL());
      OCTET_STRING v = new OCTET_STRING(resData);
      eba = new org.mozilla.jss.pkcs7.DigestInfo(dab1, v);

      ByteArrayOutputStream errorResult = new ByteArrayOutputStream();
      eba.encode(errorResult);

      tmpDataToSign = errorResult.toByteArray();

      // passwordContainer wraps pp1, so the key password is supplied through
      // ProtectedPasswordHandler.
      byte[] result = cert.getPrivateProvider().signData(tmpDataToSign, SupportedDigestAlgorithm.SHA512, cert, passwordContainer);

      SignedMessage signedForContent = new SignedMessage(body, body.getCertificate(), result);

      ByteArrayOutputStream bufContent = new ByteArrayOutputStream();
      signedForContent.encode(bufContent);
      // The result only controls a printed message; a failed check does not stop the method from
      // returning the encoded message.
      boolean result2 = pp.verifySignature(baos.toByteArray(), signedForContent.getContentBytes(), SupportedSignatureAlgorithm.SHA2_512withRSA, cert.getCertDecoded(), null);

      try {
            if (result2 == true){
              System.out.println(strings[7]);
            }
          } catch (Exception ex) {
            throw ex;
          }

      try {
          byte[] dataToByteArrayOutputStream = bufContent.toByteArray();



          // Once a context is set, later calls leave the counter unchanged, which changes how
          // ProtectedPasswordHandler picks passwords.
          if (XmlNodeBase.getContext() == null) {
            ProtectedPasswordHandler.setCounter(flag + 1);
          }

          // Returns the whole encoded SignedMessage, not just the signature.
          return dataToByteArrayOutputStream;
        } catch (Exception ex) {
          throw ex;
        }
    }
  }

  public static void main(String[] args) throws Exception {
    // Prints the start time in milliseconds; args are not read.
    System.out.println(System.currentTimeMillis());
    CertificateBuilder certificateBuilder = new CertificateBuilder();

    byte[] certBytes = DataReader.readFromFile(strings[5]);
    KeyCertInfo cert = new KeyCertInfo();
    cert.setCert(certBytes);
    // getFlag returns 98 when the counter is zero and 0 otherwise, captured before any signing.
    int flag = ProtectedPasswordHandler.getFlag();

      org.mozilla.jss.pkix.cert.Certificate certDecoded = cert.getCertDecoded();


      // Both the envelope and the key-info part take the issuer name of the same loaded
      // certificate.
      GeneralName v = new GeneralName(4, certDecoded.getInfo().getIssuer());
      SEQUENCE header = new SEQUENCE();
      header.addElement(v);


      IssuerInfo headerOfEnvelope = new IssuerInfo(header, certDecoded.getInfo().getSerialNumber(), null);

      TbsCertificate envelope = new TbsCertificate(headerOfEnvelope, null, null);

      org.mozilla.jss.pkix.cert.Certificate certDecoded2 = cert.getCertDecoded();
      GeneralName v2 = new GeneralName(4, certDecoded2.getInfo().getIssuer());
      SEQUENCE sequence = new SEQUENCE();
      sequence.addElement(v2);

      Bundle publicKeyInfo = new Bundle(sequence, null, null);

      TaggedValue settings2 = new TaggedValue(publicKeyInfo);

    AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings[2]));
      Date ctime = new Date();

      // End is one day later: 24*60*60*1000 = 86400000 ms, and the L suffix keeps the product in
      // long arithmetic.
      Date utime = new Date(ctime.getTime() + 24L * 60 * 60 * 1000);

      SET ans2 = new SET();
      // This call shifts ctime and utime in place before they reach createTbsCertificate.
      ans2.addElement(certificateBuilder.createValidity(ctime, utime, 200, 100));

      Attribute extension2 = new Attribute(new OBJECT_IDENTIFIER(ObjectIds.VALIDITY), ans2);

      SET ans = new SET();
      ans.addElement(certificateBuilder.createExtensions(strings[4], 500, 100));
      Attribute extension = new Attribute(new OBJECT_IDENTIFIER(strings[8]), ans);

      // Validity attribute first, extensions attribute second.
      SEQUENCE seq = new SEQUENCE();
      seq.addElement(extension2);
      seq.addElement(extension);

      MessageBody body = certificateBuilder.createTbsCertificate(envelope, settings2, signatureAlgorithm, ctime, utime, seq);
      KeyCertInfo certIssuer = certificateBuilder.loadIssuer();

      // The signed bytes are discarded here.
      certificateBuilder.signCertificate(certIssuer, body);
      try {
            System.out.println(strings[0]);

            // The context is set only when the counter was already nonzero at start; a non-null
            // context stops later signCertificate calls from raising the counter.
            if (flag == 0) {
              XmlNodeBase.setContext("");
            }
          } catch (Exception ex) {
            throw ex;
          }

  }

  /**
   * Odkodowuje teksty zapisane w dwoch ciagach; przed kazdym fragmentem poza pierwszym
   * stoi znak z jego dlugoscia.
   */
  private static String[] decodeStrings(String[] result, String first, int firstLength, int firstKey,
                                        String second, int secondLength, int secondKey) {
    // The second text continues filling from the index where the first stopped, so result must
    // have room for all fragments.
    int index = unpack(result, 0, first, firstLength, firstKey);
    unpack(result, index, second, secondLength, secondKey);
    return result;
  }

  private static int unpack(String[] result, int index, String packed, int length, int key) {
    int position = 0;
    while (true) {
      // The first fragment's length comes from the parameter; each later one is preceded by a
      // single char whose code is its length.
      result[index++] = decode(packed.substring(position, position + length), key);
      position += length;
      if (position >= packed.length()) {
        return index;
      }
      length = packed.charAt(position);
      position++;
    }
  }

  private static String decode(String text, int key) {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      // XOR with key ^ mask(i) is its own inverse; at position 0 with key 93 the applied value is
      // 99 ^ 93 = 62.
      chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
    }
    return new String(chars).intern();
  }

  /**
   * Mask values repeat every seven positions.
   */
  private static int mask(int position) {
    switch (position % 7) {
      case 0:
        return 99;
      case 1:
        return 108;
      case 2:
        return 72;
      case 3:
        return 75;
      case 4:
        return 7;
      case 5:
        return 82;
      default:
        return 35;
    }
  }

}
