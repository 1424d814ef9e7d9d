package pl.com.galmelix.crypto.pkcs;

import pl.com.galmelix.keys.CodedException;
import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.mozilla.jss.pkcs10.CertificationRequestInfo;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.pkix.primitive.RDN;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.TaggedChoice;
import pl.com.galmelix.cert.GeneralName;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.XmlUtils;

/**
 * Klasa narzędziowa do dekodowania i budowania struktur ASN.1 oraz drukowania
 * skrótów danych na konsolę użytkownika.
 */
public class PkiDumpUtil
{

  private static final String[] decodedStrings;

  static
  {
    // odszyfrowanie tablicy napisów zapisanych w dwóch blokach
    String[] decoded = new String[38];
    int count = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    char partLength = '\b';
    int position = -1;
    int key = 19;
    boolean lastBlock = false;
    while (true)
    {
      position++;
      char[] chars = encoded.substring(position, position + partLength)
        .toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
          case 0:
            mask = 19;
            break;
          case 1:
            mask = 109;
            break;
          case 2:
            mask = 51;
            break;
          case 3:
            mask = 87;
            break;
          case 4:
            mask = 61;
            break;
          case 5:
            mask = 40;
            break;
          default:
            mask = 101;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      }
      while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      position += partLength;
      if (position < encodedLength)
      {
        partLength = encoded.charAt(position);
        continue;
      }
      if (lastBlock)
      {
        break;
      }
      encoded = "";
      encodedLength = encoded.length();
      partLength = '\u0005';
      position = -1;
      key = 101;
      lastBlock = true;
    }
    decodedStrings = decoded;
  }

  /**
   * Dekoduje wartość <code>f</code> jako sekwencję par (typ, wartość) i
   * zwraca wartości tekstowe par o zadanym typie.
   * 
   * @param f
   *          element, którego identyfikator jest sprawdzany i którego
   *          zawartość jest dekodowana
   * 
   * @return kolekcja odnalezionych wartości tekstowych
   */
  @SuppressWarnings("unchecked")
  public static List<String> getStringValues(org.mozilla.jss.pkix.cert.Extension f)
  {
    SEQUENCE.Template anonymous0 = new SEQUENCE.Template();
    anonymous0.addElement(OBJECT_IDENTIFIER.getTemplate());
    anonymous0.addElement(GeneralName.getTemplate());
    List<String> result = new ArrayList<String>();
    if (f.getExtnId().toDottedString().equals(decodedStrings[31]))
    {
      try
      {
        SEQUENCE.OF_Template rdn = new SEQUENCE.OF_Template(anonymous0);
        SEQUENCE dn = (SEQUENCE) rdn
          .decode(new ByteArrayInputStream(f.getExtnValue().toByteArray()));
        for (int type = 0; type < dn.size(); type++)
        {
          SEQUENCE atv = (SEQUENCE) dn.elementAt(type);
          OBJECT_IDENTIFIER rdnType = (OBJECT_IDENTIFIER) atv.elementAt(0);
          if (rdnType != null && rdnType.toDottedString().equalsIgnoreCase(decodedStrings[26]))
          {
            GeneralName choice = (GeneralName) atv.elementAt(1);
            if (choice.getType() == 6)
            {
              IA5String ia5String = (IA5String) choice
                .getValue();
              result.add(ia5String.toString());
            }
          }
        }

      }
      catch (Exception ce)
      {
        ce.printStackTrace();
      }
    }
    return result;
  }

  /**
   * Dekoduje wartość <code>f</code> jako sekwencję par (typ, wartość) i
   * zwraca wartości tekstowe par o zadanym typie (drugi wariant identyfikatorów).
   * 
   * @param f
   *          element, którego identyfikator jest sprawdzany i którego
   *          zawartość jest dekodowana
   * @return kolekcja odnalezionych wartości tekstowych
   */
  @SuppressWarnings("unchecked")
  public static List<String> getSecondaryValues(org.mozilla.jss.pkix.cert.Extension f)
  {
    List<String> result = new ArrayList<String>();
    SEQUENCE.Template rndSequence = new SEQUENCE.Template();
    rndSequence.addElement(OBJECT_IDENTIFIER.getTemplate());
    rndSequence.addElement(GeneralName.getTemplate());
    if (f.getExtnId().toDottedString().equals(decodedStrings[21]))
    {
      try
      {
        SEQUENCE.OF_Template rdn = new SEQUENCE.OF_Template(rndSequence);
        SEQUENCE dn = (SEQUENCE) rdn.decode(new ByteArrayInputStream(f.getExtnValue().toByteArray()));
        for (int type = 0; type < dn.size(); type++)
        {
          SEQUENCE relativeDistinguishedName = (SEQUENCE) dn.elementAt(type
          );
          OBJECT_IDENTIFIER rdnType = (OBJECT_IDENTIFIER) relativeDistinguishedName.elementAt(0);
          if (rdnType != null && rdnType.toDottedString().equalsIgnoreCase(decodedStrings[1]))
          {
            GeneralName choice = (GeneralName) relativeDistinguishedName.elementAt(1);
            if (choice.getType() == 6)
            {
              IA5String ia5String = (IA5String) choice.getValue();
              result.add(ia5String.toString());
            }
          }
        }
      }
      catch (Exception ce)
      {
        ce.printStackTrace();
      }
    }
    return result;
  }

  
  
  /**
   * Dekoduje wartość <code>f</code> jako sekwencję elementów ze znacznikami
   * kontekstowymi i zwraca wartości tekstowe z alternatywy o znaczniku [0].
   * 
   * @param f
   *          element, którego identyfikator jest sprawdzany i którego
   *          zawartość jest dekodowana
   * @return kolekcja odnalezionych wartości tekstowych
   */
  @SuppressWarnings("unchecked")
  public static List<String> getOrderedValues(org.mozilla.jss.pkix.cert.Extension f)
  {
    List<String> result = new ArrayList<String>();
    if (f.getExtnId().toDottedString().equals(decodedStrings[28]))
    {
      try
      {
        SEQUENCE.OF_Template directoryStringSequence = new SEQUENCE.OF_Template(
          GeneralName.getTemplate());
        CHOICE.Template allowedChoices = new CHOICE.Template();
        allowedChoices.addElement(Tag.get(0L), directoryStringSequence);
        allowedChoices.addElement(Tag.get(1L), new RDN.Template());
        SEQUENCE.Template contextListSequence = new SEQUENCE.Template();
        contextListSequence.addOptionalElement(new EXPLICIT.Template(new Tag(0L), allowedChoices));
        contextListSequence.addOptionalElement(new EXPLICIT.Template(new Tag(1L), org.mozilla.jss.asn1.ANY.getTemplate()));
        contextListSequence.addOptionalElement(new EXPLICIT.Template(new Tag(2L), org.mozilla.jss.asn1.ANY.getTemplate()));
        SEQUENCE.OF_Template contextList = new SEQUENCE.OF_Template(contextListSequence);
        SEQUENCE listSequence = (SEQUENCE) contextList
          .decode(new ByteArrayInputStream(f.getExtnValue().toByteArray()));
        for (int j = 0; j < listSequence.size(); j++)
        {
          SEQUENCE contextElement = (SEQUENCE) listSequence.elementAt(j
          );
          EXPLICIT contextSpecificElement = (EXPLICIT) contextElement
            .elementWithTag(new Tag(0L));
          CHOICE value = (CHOICE) contextSpecificElement.getContent();
          // przetwarzana jest tylko alternatywa o znaczniku [0]
          if (value.getTag().getNum() == 0)
          {
            SEQUENCE vd = (SEQUENCE) value.getValue();
            for (int i = 0; i < vd.size(); i++)
            {
              GeneralName directoryStringChoice = (GeneralName) vd
                .elementAt(i);
              if (directoryStringChoice.getType() == 6)
              {
                IA5String nativeString = (IA5String) directoryStringChoice
                  .getValue();
                result.add(nativeString.toString());
              }
            }
          }
        }
      }
      catch (Exception ce)
      {
        ce.printStackTrace();
      }
    }
    // gdy pierwsza wartość zaczyna się od zadanego prefiksu, kolejność jest
    // odwracana
    if (result.size() > 1 && result.get(0).startsWith(decodedStrings[10]))
    {
      Collections.reverse(result);
    }
    return result;
  }

  
  /**
   * Buduje sekwencję złożoną z obiektu <code>oid</code>, identyfikatora
   * algorytmu bez parametrów oraz ciągu bitów z danymi.
   * 
   * @param oid
   *          pierwszy element sekwencji
   * @param data
   *          zawartość ciągu bitów
   * 
   * @return zbudowana sekwencja
   */
  public static SEQUENCE buildContentInfo(CertificationRequestInfo oid, byte[] data)
  {
    org.mozilla.jss.asn1.BIT_STRING data_seq = new org.mozilla.jss.asn1.BIT_STRING(
      data, 0);
    SEQUENCE content_info = new SEQUENCE();
    content_info.addElement(oid);
    content_info.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
      new OBJECT_IDENTIFIER(decodedStrings[3]), null));
    content_info.addElement(data_seq);
    return content_info;
  }

  /**
   * Buduje sekwencję złożoną z obiektu <code>type</code>, identyfikatora
   * algorytmu bez parametrów (inny identyfikator niż w
   * {@link #buildContentInfo(a, byte[])}) oraz ciągu bitów z danymi.
   * 
   * @param type
   *          pierwszy element sekwencji
   * @param data
   *          zawartość ciągu bitów
   * 
   * @return zbudowana sekwencja
   */
  public static SEQUENCE buildEnvelope(CertificationRequestInfo type, byte[] data)
  {
    org.mozilla.jss.asn1.BIT_STRING data_seq = new org.mozilla.jss.asn1.BIT_STRING(
      data, 0);
    SEQUENCE content_info = new SEQUENCE();
    content_info.addElement(type);
    content_info.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
      new OBJECT_IDENTIFIER(decodedStrings[13]), null));
    content_info.addElement(data_seq);
    return content_info;
  }

  /**
   * Tworzy obiekt żądania z liczbą 0, elementami <code>pubKey</code> i
   * <code>version</code> oraz jednym atrybutem, którego wartościami są
   * <code>attributes</code>.
   * 
   * @param version
   *          element przekazywany do obiektu żądania
   * 
   * @param pubKey
   *          element przekazywany do obiektu żądania
   * 
   * @param attributes
   *          wartości atrybutu; gdy <code>null</code>, używana jest pusta
   *          sekwencja
   * 
   * @return obiekt żądania lub <code>null</code> w razie błędu
   */
  public static CertificationRequestInfo newRequest(SubjectPublicKeyInfo version,
    org.mozilla.jss.pkix.primitive.Name pubKey, SEQUENCE attributes)
  {
    CertificationRequestInfo request_data = null;
    try
    {
      INTEGER sm_text = new INTEGER(0l);
      SET info_attributes = new SET();
      if (attributes == null)
      {
        attributes = new SEQUENCE();
      }
      info_attributes.addElement(attributes);
      SEQUENCE info_seq = new SEQUENCE();
      info_seq.addElement(new OBJECT_IDENTIFIER(decodedStrings[18]));
      info_seq.addElement(info_attributes);
      SEQUENCE params_seq = new SEQUENCE();
      params_seq.addElement(info_seq);
      request_data = new CertificationRequestInfo(sm_text, pubKey, version,
        params_seq);
    }
    catch (Exception cex)
    {
      cex.printStackTrace();
    }
    return request_data;
  }

  /**
   * Tworzy obiekt żądania z liczbą 0, elementami <code>descriptor</code> i
   * <code>version</code> oraz pustą sekwencją atrybutów.
   * 
   * @param version
   *          element przekazywany do obiektu żądania
   * 
   * @param descriptor
   *          element przekazywany do obiektu żądania
   * 
   * @return obiekt żądania lub <code>null</code> w razie błędu
   */
  public static CertificationRequestInfo newEmptyRequest(SubjectPublicKeyInfo version, org.mozilla.jss.pkix.primitive.Name descriptor)
  {
    CertificationRequestInfo request_data = null;
    try
    {
      INTEGER sm_text = new INTEGER(0l);
      SEQUENCE info_attributes = new SEQUENCE();
      SET info_objects = new SET();
      info_objects.addElement(info_attributes);
      SEQUENCE info_seq = new SEQUENCE();
      info_seq.addElement(new OBJECT_IDENTIFIER(decodedStrings[4]));
      info_seq.addElement(info_objects);
      SEQUENCE params_seq = new SEQUENCE();
      params_seq.addElement(info_seq);
      request_data = new CertificationRequestInfo(sm_text, descriptor, version,
        new SEQUENCE());
    }
    catch (Exception cex)
    {}
    return request_data;
  }

  /**
   * Tworzy obiekt żądania z liczbą 0, elementami <code>descriptor</code> i
   * <code>signature</code> oraz jednym atrybutem, którego wartościami są
   * <code>attributes</code>.
   * 
   * @param signature
   *          element przekazywany do obiektu żądania
   * 
   * @param descriptor
   *          element przekazywany do obiektu żądania
   * 
   * @param attributes
   *          wartości atrybutu; gdy <code>null</code>, używana jest pusta
   *          sekwencja
   * @return obiekt żądania lub <code>null</code> w razie błędu
   */
  public static CertificationRequestInfo newRequestFromSource(SubjectPublicKeyInfo
    signature, org.mozilla.jss.pkix.primitive.Name descriptor, SEQUENCE attributes)
  {
    CertificationRequestInfo request_data = null;
    try
    {
      INTEGER sm_text = new INTEGER(0l);
      SET info_attributes = new SET();
      if (attributes == null)
      {
        attributes = new SEQUENCE();
      }
      info_attributes.addElement(attributes);
      SEQUENCE info_seq = new SEQUENCE();
      info_seq.addElement(new OBJECT_IDENTIFIER(decodedStrings[4]));
      info_seq.addElement(info_attributes);
      SEQUENCE params_seq = new SEQUENCE();
      params_seq.addElement(info_seq);
      request_data = new CertificationRequestInfo(sm_text, descriptor, signature,
        params_seq);
    }
    catch (Exception cex)
    {
      cex.printStackTrace();
    }
    return request_data;
  }

  /**
   * Zamienia atrybuty obiektu na właściwości tekstowe.
   * 
   * @param requestSecurityTokenResponse
   *          obiekt, którego atrybuty są odczytywane
   * @return Properties
   */
  public static Properties extractProperties(org.mozilla.jss.pkcs7.SignerInfo requestSecurityTokenResponse)
    throws Exception
  {
    Properties prop = new Properties();
   
      SET info = requestSecurityTokenResponse.getAuthenticatedAttributes();
      for (int i = 0; i < info.size(); i++)
      {
        org.mozilla.jss.pkcs7.Attribute at = (org.mozilla.jss.pkcs7.Attribute) info.elementAt(i);
        org.mozilla.jss.asn1.ASN1Value k = at.getValues().elementAt(0);
        if (at.getType().equals(new OBJECT_IDENTIFIER(decodedStrings[30])))
        {
          OCTET_STRING rr = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(),
            org.mozilla.jss.asn1.ASN1Util.encode(k));
          prop.setProperty(MessageManager.getMessage(decodedStrings[15]),
            pl.com.galmelix.crypto.common.utils.ByteUtils.toHexString(rr.toByteArray()));
        } else if (at.getType().equals(new OBJECT_IDENTIFIER(decodedStrings[12])))
        {
          GeneralizedTime i_tag = (GeneralizedTime) org.mozilla.jss.asn1.ASN1Util.decode(
                  GeneralizedTime.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(k));
          prop.setProperty(MessageManager.getMessage(decodedStrings[2]),
            pl.com.galmelix.crypto.common.utils.DateUtils.formatDate(i_tag.toDate()));
        } else if (at.getType().equals(new OBJECT_IDENTIFIER(decodedStrings[24]))) {
          org.mozilla.jss.pkcs7.IssuerAndSerialNumber signer_info
            = (org.mozilla.jss.pkcs7.IssuerAndSerialNumber) org.mozilla.jss.asn1.ASN1Util.
                      decode(org.mozilla.jss.pkcs7.IssuerAndSerialNumber.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(k));
          String signer_message = MessageFormat
            .format(MessageManager.getMessage(decodedStrings[17]),
              signer_info.getIssuer().getRFC1485(), signer_info.getSerialNumber().toString());
          prop.setProperty(MessageManager.getMessage(decodedStrings[14]),
            signer_message);
        } else {
          prop.setProperty(at.getType().toDottedString(),
            pl.com.galmelix.crypto.common.utils.ByteUtils.toHexString(org.mozilla.jss.asn1.ASN1Util.encode(k)));
        }
      }

    return prop;
  }

  @SuppressWarnings("unchecked")
  public static org.mozilla.jss.pkix.cert.Certificate findSignerInfo(SET signerInfos,
    org.mozilla.jss.pkcs7.IssuerAndSerialNumber signerInfo) throws CodedException
  {
    org.mozilla.jss.pkix.cert.Certificate result = null;
    try
    {
      for (int i = 0; i < signerInfos.size(); i++)
      {
        org.mozilla.jss.asn1.ASN1Value si = signerInfos
          .elementAt(i);
        if (si instanceof org.mozilla.jss.pkix.cert.Certificate)
        {
          org.mozilla.jss.pkix.cert.Certificate sigInfo = (org.mozilla.jss.pkix.cert.Certificate) si;
          if (sigInfo.getInfo().getIssuer().getRFC1485()
            .equals(signerInfo.getIssuer().getRFC1485())
            && (pl.com.galmelix.crypto.common.utils.ByteUtils.areEqual(sigInfo.getInfo().getSerialNumber()
              .toByteArray(), signerInfo.getSerialNumber().toByteArray())))
          {
            result = sigInfo;
            break;
          }
        }
      }
    }
    catch (InvalidBERException be)
    {
      throw new CodedException(
        MessageManager.getMessage(decodedStrings[33]),
        1031);
    }
    if (result == null)
    {
      throw new CodedException(
        MessageManager.getMessage(decodedStrings[11]),
        1032);
    }
    return result;
  }

  /**
   * Drukuje skróty SHA-1, SHA-224, SHA-256, SHA-384 i SHA-512 danych.
   * 
   * @param data
   *          dane, z których liczone są skróty
   * @param incCache
   *          <code>true</code> - skróty w Base64, <code>false</code> -
   *          skróty szesnastkowo
   */
  public static void printDigests(byte[] data, boolean incCache)
  {
    try
    {
      PublicProvider scryptoSc = new PublicProvider();
      byte[] tmpData = scryptoSc.hashMessage(data, SupportedDigestAlgorithm.SHA1);
      if (incCache)
      {
        System.out.println(
          decodedStrings[22] + scryptoSc.binToB64(tmpData));
      }
      else
      {
        System.out.println(decodedStrings[6]
          + ByteArrayUtil.toHexString(tmpData));
      }
      tmpData = scryptoSc.hashMessage(data, SupportedDigestAlgorithm.SHA224);
      if (incCache)
      {
        System.out.println(decodedStrings[7]
          + scryptoSc.binToB64(tmpData));
      }
      else
      {
        System.out.println(decodedStrings[8]
          + ByteArrayUtil.toHexString(tmpData));
      }

      tmpData = scryptoSc.hashMessage(data, SupportedDigestAlgorithm.SHA256);
      if (incCache)
      {
        System.out.println(
          decodedStrings[0] + scryptoSc.binToB64(tmpData));
      }
      else
      {
        System.out.println(decodedStrings[9]
          + ByteArrayUtil.toHexString(tmpData));
      }
      tmpData = scryptoSc.hashMessage(data, SupportedDigestAlgorithm.SHA384);
      if (incCache)
      {
        System.out.println(decodedStrings[25]
          + scryptoSc.binToB64(tmpData));
      }
      else
      {
        System.out.println(decodedStrings[34]
          + ByteArrayUtil.toHexString(tmpData));
      }
      tmpData = scryptoSc.hashMessage(data, SupportedDigestAlgorithm.SHA512);
      if (incCache)
      {
        System.out.println(decodedStrings[37]
          + scryptoSc.binToB64(tmpData));
      }
      else
      {
        System.out.println(decodedStrings[32]
          + ByteArrayUtil.toHexString(tmpData));
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Drukuje skróty węzła w postaci zserializowanej oraz w kolejnych postaciach
   * kanonicznych.
   */
  public static void printCanonicalForms(Node testNode, boolean idHex)
  {
    try
    {
      System.out.println(decodedStrings[29]);
      printDigests(pl.com.galmelix.xml.XmlSerializer
        .serializeNode(testNode), idHex);
      String resultxml = XmlUtils.canonicalizeToString(
        pl.com.galmelix.crypto.library.CanonicalizationMethods.C14N_OMMIT_COMMENTS,
        testNode);
      System.out.println(decodedStrings[23]);
      printDigests(resultxml.getBytes(decodedStrings[36]), idHex);
      resultxml = XmlUtils.canonicalizeToString(
        pl.com.galmelix.crypto.library.CanonicalizationMethods.C14N_WITH_COMMENTS, testNode);
      System.out.println(decodedStrings[19]);
      printDigests(resultxml.getBytes(decodedStrings[16]), idHex);
      resultxml = XmlUtils.canonicalizeToString(
        pl.com.galmelix.crypto.library.CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS,
        testNode);
      System.out.println(decodedStrings[27]);
      printDigests(resultxml.getBytes(decodedStrings[16]), idHex);
      resultxml = XmlUtils.canonicalizeToString(
        pl.com.galmelix.crypto.library.CanonicalizationMethods.C14N_EXC_WITH_COMMENTS, testNode);
      System.out.println(decodedStrings[35]);
      printDigests(resultxml.getBytes(decodedStrings[16]), idHex);
      resultxml = XmlUtils.canonicalizeToString(
        pl.com.galmelix.crypto.library.CanonicalizationMethods.C14N11_OMMIT_COMMENTS,
        testNode);
      System.out.println(decodedStrings[5]);
      printDigests(resultxml.getBytes(decodedStrings[16]), idHex);
      resultxml = XmlUtils.canonicalizeToString(
        pl.com.galmelix.crypto.library.CanonicalizationMethods.C14N11_WITH_COMMENTS, testNode);
      System.out.println(decodedStrings[20]);
      printDigests(resultxml.getBytes(decodedStrings[16]), idHex);

    }
    catch (Exception cex)
    {
      cex.printStackTrace();
    }
  }

}
