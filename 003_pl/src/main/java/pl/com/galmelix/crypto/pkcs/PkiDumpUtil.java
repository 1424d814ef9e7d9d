package pl.com.galmelix.crypto.pkcs;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.mozilla.jss.a.a;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.L;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.r;
import org.mozilla.jss.asn1.w;
import org.mozilla.jss.d.c.t;
import org.mozilla.jss.d.c.v;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.Asn1Element;
import pl.com.galmelix.asn1.TaggedChoice;
import pl.com.galmelix.asn1.TaggedChoice2;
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
  public static List<String> getStringValues(org.mozilla.jss.d.a.f f)
  {
    aa anonymous0 = new aa();
    anonymous0.a(T.e());
    anonymous0.a(TaggedChoice2.getStringTable());
    List<String> result = new ArrayList<String>();
    if (f.a_4().b().equals(decodedStrings[31]))
    {
      try
      {
        Z rdn = new Z(anonymous0);
        ad dn = (ad) rdn
          .a(new ByteArrayInputStream(f.c().a_4()));
        for (int type = 0; type < dn.a_4(); type++)
        {
          ad atv = (ad) dn.a(type);
          T rdnType = (T) atv.a(0);
          if (rdnType != null && rdnType.b().equalsIgnoreCase(decodedStrings[26]))
          {
            TaggedChoice2 choice = (TaggedChoice2) atv.a(1);
            if (choice.getTag() == 6)
            {
              w ia5String = (w) choice
                .selectValue();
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
  public static List<String> getSecondaryValues(org.mozilla.jss.d.a.f f)
  {
    List<String> result = new ArrayList<String>();
    aa rndSequence = new aa();
    rndSequence.a(T.e());
    rndSequence.a(TaggedChoice2.getStringTable());
    if (f.a_4().b().equals(decodedStrings[21]))
    {
      try
      {
        Z rdn = new Z(rndSequence);
        ad dn = (ad) rdn.a(new ByteArrayInputStream(f.c().a_4()));
        for (int type = 0; type < dn.a_4(); type++)
        {
          ad relativeDistinguishedName = (ad) dn.a(type
          );
          T rdnType = (T) relativeDistinguishedName.a(0);
          if (rdnType != null && rdnType.b().equalsIgnoreCase(decodedStrings[1]))
          {
            TaggedChoice2 choice = (TaggedChoice2) relativeDistinguishedName.a(1);
            if (choice.getTag() == 6)
            {
              w ia5String = (w) choice.selectValue();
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
  public static List<String> getOrderedValues(org.mozilla.jss.d.a.f f)
  {
    List<String> result = new ArrayList<String>();
    if (f.a_4().b().equals(decodedStrings[28]))
    {
      try
      {
        Z directoryStringSequence = new Z(
          TaggedChoice2.getStringTable());
        r allowedChoices = new r();
        allowedChoices.a(ai.a(0L), directoryStringSequence);
        allowedChoices.a(ai.a(1L), new t());
        aa contextListSequence = new aa();
        contextListSequence.b(new L(new ai(0L), allowedChoices));
        contextListSequence.b(new L(new ai(1L), org.mozilla.jss.asn1.e.d()));
        contextListSequence.b(new L(new ai(2L), org.mozilla.jss.asn1.e.d()));
        Z contextList = new Z(contextListSequence);
        ad listSequence = (ad) contextList
          .a(new ByteArrayInputStream(f.c().a_4()));
        for (int j = 0; j < listSequence.a_4(); j++)
        {
          ad contextElement = (ad) listSequence.a(j
          );
          K contextSpecificElement = (K) contextElement
            .a(new ai(0L));
          q value = (q) contextSpecificElement.a_4();
          // przetwarzana jest tylko alternatywa o znaczniku [0]
          if (value.a_3().a() == 0)
          {
            ad vd = (ad) value.a_4();
            for (int i = 0; i < vd.a_4(); i++)
            {
              TaggedChoice2 directoryStringChoice = (TaggedChoice2) vd
                .a(i);
              if (directoryStringChoice.getTag() == 6)
              {
                w nativeString = (w) directoryStringChoice
                  .selectValue();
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
  public static ad buildContentInfo(a oid, byte[] data)
  {
    org.mozilla.jss.asn1.k data_seq = new org.mozilla.jss.asn1.k(
      data, 0);
    ad content_info = new ad();
    content_info.a(oid);
    content_info.a(new org.mozilla.jss.d.c.d(
      new T(decodedStrings[3]), null));
    content_info.a(data_seq);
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
  public static ad buildEnvelope(a type, byte[] data)
  {
    org.mozilla.jss.asn1.k data_seq = new org.mozilla.jss.asn1.k(
      data, 0);
    ad content_info = new ad();
    content_info.a(type);
    content_info.a(new org.mozilla.jss.d.c.d(
      new T(decodedStrings[13]), null));
    content_info.a(data_seq);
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
  public static a newRequest(v version,
    org.mozilla.jss.d.c.l pubKey, ad attributes)
  {
    a request_data = null;
    try
    {
      ay sm_text = new ay(0l);
      ac info_attributes = new ac();
      if (attributes == null)
      {
        attributes = new ad();
      }
      info_attributes.a(attributes);
      ad info_seq = new ad();
      info_seq.a(new T(decodedStrings[18]));
      info_seq.a(info_attributes);
      ad params_seq = new ad();
      params_seq.a(info_seq);
      request_data = new a(sm_text, pubKey, version,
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
  public static a newEmptyRequest(v version, org.mozilla.jss.d.c.l descriptor)
  {
    a request_data = null;
    try
    {
      ay sm_text = new ay(0l);
      ad info_attributes = new ad();
      ac info_objects = new ac();
      info_objects.a(info_attributes);
      ad info_seq = new ad();
      info_seq.a(new T(decodedStrings[4]));
      info_seq.a(info_objects);
      ad params_seq = new ad();
      params_seq.a(info_seq);
      request_data = new a(sm_text, descriptor, version,
        new ad());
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
  public static a newRequestFromSource(Asn1Element
    signature, org.mozilla.jss.d.c.l descriptor, ad attributes)
  {
    a request_data = null;
    try
    {
      ay sm_text = new ay(0l);
      ac info_attributes = new ac();
      if (attributes == null)
      {
        attributes = new ad();
      }
      info_attributes.a(attributes);
      ad info_seq = new ad();
      info_seq.a(new T(decodedStrings[4]));
      info_seq.a(info_attributes);
      ad params_seq = new ad();
      params_seq.a(info_seq);
      request_data = new a(sm_text, descriptor, signature,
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
  public static Properties extractProperties(org.mozilla.jss.c.w requestSecurityTokenResponse)
    throws Exception
  {
    Properties prop = new Properties();
   
      ac info = requestSecurityTokenResponse.h();
      for (int i = 0; i < info.a_4(); i++)
      {
        org.mozilla.jss.c.a at = (org.mozilla.jss.c.a) info.a(i);
        org.mozilla.jss.asn1.j k = at.b().a(0);
        if (at.a_4().equals(new T(decodedStrings[30])))
        {
          V rr = (V) org.mozilla.jss.asn1.i.a(V.d(),
            org.mozilla.jss.asn1.i.a(k));
          prop.setProperty(MessageManager.getMessage(decodedStrings[15]),
            pl.com.galmelix.crypto.common.utils.ByteUtils.toHexString(rr.a_4()));
        } else if (at.a_4().equals(new T(decodedStrings[12])))
        {
          an i_tag = (an) org.mozilla.jss.asn1.i.a(
                  an.a_5(), org.mozilla.jss.asn1.i.a(k));
          prop.setProperty(MessageManager.getMessage(decodedStrings[2]),
            pl.com.galmelix.crypto.common.utils.FormatUtils.format(i_tag.a_4()));
        } else if (at.a_4().equals(new T(decodedStrings[24]))) {
          org.mozilla.jss.c.o signer_info
            = (org.mozilla.jss.c.o) org.mozilla.jss.asn1.i.
                      a(org.mozilla.jss.c.o.c(), org.mozilla.jss.asn1.i.a(k));
          String signer_message = MessageFormat
            .format(MessageManager.getMessage(decodedStrings[17]),
              signer_info.a_4().d(), signer_info.b().toString());
          prop.setProperty(MessageManager.getMessage(decodedStrings[14]),
            signer_message);
        } else {
          prop.setProperty(at.a_4().b(),
            pl.com.galmelix.crypto.common.utils.ByteUtils.toHexString(org.mozilla.jss.asn1.i.a(k)));
        }
      }

    return prop;
  }

  @SuppressWarnings("unchecked")
  public static org.mozilla.jss.d.a.a findSignerInfo(ac signerInfos,
    org.mozilla.jss.c.o signerInfo) throws SigningException
  {
    org.mozilla.jss.d.a.a result = null;
    try
    {
      for (int i = 0; i < signerInfos.a_4(); i++)
      {
        TaggedChoice si = (TaggedChoice) signerInfos
          .a(i);
        if (si.getTag() == 0)
        {
          org.mozilla.jss.d.a.a sigInfo = si.getAlgorithm();
          if (sigInfo.e().d().d()
            .equals(signerInfo.a_4().d())
            && (pl.com.galmelix.crypto.common.utils.ByteUtils.areEqual(sigInfo.e().b()
              .toByteArray(), signerInfo.b().toByteArray())))
          {
            result = sigInfo;
            break;
          }
        }
      }
    }
    catch (InvalidBERException be)
    {
      throw new SigningException(
        MessageManager.getMessage(decodedStrings[33]),
        1031);
    }
    if (result == null)
    {
      throw new SigningException(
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
      String resultxml = XmlUtils.serializeNodeToString(
        pl.com.galmelix.crypto.library.CanonicalizationMethods.C14N_OMMIT_COMMENTS,
        testNode);
      System.out.println(decodedStrings[23]);
      printDigests(resultxml.getBytes(decodedStrings[36]), idHex);
      resultxml = XmlUtils.serializeNodeToString(
        pl.com.galmelix.crypto.library.CanonicalizationMethods.C14N_WITH_COMMENTS, testNode);
      System.out.println(decodedStrings[19]);
      printDigests(resultxml.getBytes(decodedStrings[16]), idHex);
      resultxml = XmlUtils.serializeNodeToString(
        pl.com.galmelix.crypto.library.CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS,
        testNode);
      System.out.println(decodedStrings[27]);
      printDigests(resultxml.getBytes(decodedStrings[16]), idHex);
      resultxml = XmlUtils.serializeNodeToString(
        pl.com.galmelix.crypto.library.CanonicalizationMethods.C14N_EXC_WITH_COMMENTS, testNode);
      System.out.println(decodedStrings[35]);
      printDigests(resultxml.getBytes(decodedStrings[16]), idHex);
      resultxml = XmlUtils.serializeNodeToString(
        pl.com.galmelix.crypto.library.CanonicalizationMethods.C14N11_OMMIT_COMMENTS,
        testNode);
      System.out.println(decodedStrings[5]);
      printDigests(resultxml.getBytes(decodedStrings[16]), idHex);
      resultxml = XmlUtils.serializeNodeToString(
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
