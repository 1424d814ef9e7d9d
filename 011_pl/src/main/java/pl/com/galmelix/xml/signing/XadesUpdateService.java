package pl.com.galmelix.xml.signing;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.mozilla.jss.asn1.InvalidBERException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.DataLocationUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMode;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.CrlEntry;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.certificate.EngineCodeException;
import pl.com.galmelix.verification.TimeStampClient;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.signing2.CanonicalizationMethod;
import pl.com.galmelix.xml.model.SignatureObject;
import pl.com.galmelix.xml.signing2.XadesSignature;
import pl.com.galmelix.xml.xades.CertificateValues;
import pl.com.galmelix.xml.xades.CompleteCertificateRefs;
import pl.com.galmelix.xml.xades.CompleteRevocationRefs;
import pl.com.galmelix.xml.xades.EncapsulatedTimeStamp;
import pl.com.galmelix.xml.xades.Include;
import pl.com.galmelix.xml.xades.QualifyingProperties;
import pl.com.galmelix.xml.xades.RevocationValues;
import pl.com.galmelix.xml.xades.SignatureTimeStamp;
import pl.com.galmelix.xml.xades.TimeStampProperty;
import pl.com.galmelix.xml.xades.UnsignedProperties;
import pl.com.galmelix.xml.xades.UnsignedSignatureProperties;
import pl.com.galmelix.xml.xades.timestamp.ArchiveTimeStamp;
import pl.com.galmelix.xml.xades.timestamp.DetachedSignatureTimeStamp;
import pl.com.galmelix.xml.xades.timestamp.RefsOnlyTimeStamp;
import pl.com.galmelix.xml.xades.timestamp.SigAndRefsTimeStamp;
import pl.com.galmelix.xml.xades.timestamp.SignatureReference;
import pl.com.galmelix.xml.xades.timestamp.TimeStampValidationData;
import org.apache.xml.security.c14n.CanonicalizationException;

public class XadesUpdateService extends pl.com.galmelix.crypto.library.adapters.SigningAdapter2 {
  // tablica tekstów dekodowana przy ładowaniu klasy
  private static final String[] TEXTS;

  static {
    String[] table = new String[24];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\u0016';
    int position = -1;
    decode: while (true) {
      int key = 25;
      position++;
      String chunk = encoded.substring(position, position + chunkLength);
      int mode = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        int limit = chars.length;
        boolean checkEnd = chars.length > 1;
        while (true) {
          if (checkEnd) {
            if (limit <= index) {
              String text = new String(chars).intern();
              switch (mode) {
                case 0:
                  table[count++] = text;
                  if ((position += chunkLength) < encodedLength) {
                    chunkLength = encoded.charAt(position);
                    break;
                  }
                  TEXTS = table;
                  break decode;
                default:
                  table[count++] = text;
                  if ((position += chunkLength) < encodedLength) {
                    chunkLength = encoded.charAt(position);
                    continue decode;
                  }
                  encoded = "";
                  encodedLength = "".length();
                  chunkLength = '\u0005';
                  position = -1;
                  break;
              }
              key = 2;
              position++;
              chunk = encoded.substring(position, position + chunkLength);
              mode = 0;
              break;
            }
            checkEnd = false;
            continue;
          }
          int current = index;
          while (true) {
            int mask;
            switch (index % 7) {
              case 0:
                mask = 119;
                break;
              case 1:
                mask = 33;
                break;
              case 2:
                mask = 77;
                break;
              case 3:
                mask = 72;
                break;
              case 4:
                mask = 53;
                break;
              case 5:
                mask = 34;
                break;
              default:
                mask = 3;
                break;
            }
            chars[current] = (char) (chars[current] ^ (key ^ mask));
            index++;
            if (key != 0) {
              checkEnd = true;
              break;
            }
            current = key;
          }
        }
      }
    }
  }

  /**
   * Metoda aktualizuje profil podpisu XAdES (znacznik czasu, XAdES-C, XAdES-A)
   * zgodnie z typem podpisu z właściwości.
   * 
   * @param signatureXmlDocument dokument reprezentujący podpis XAdES
   * @param signingProperties właściwości stosowane podczas przetwarzania
   * @param resultWrapper opcjonalny obiekt wynikowy
   * @return dokument reprezentujący podpis XAdES
   */
  XadesSignature updateSignature(XadesSignature signatureXmlDocument, SigningProperties signingProperties, SigningResultWrapper resultWrapper)
      throws PasswordException, Exception {
    // definiujemy nowe właściwości stosowane podczas przetwarzania
    VerifyingProperties verifyingProperties = new VerifyingProperties();
    verifyingProperties.setLocalStore(signingProperties.getLocalStore());

    // weryfikacja bieżąca
    verifyingProperties.setVerifyingDate(new GregorianCalendar().getTime());
    TimeStampingResultWrapper wrapper = null;
    RevocationChecker context = new RevocationChecker(verifyingProperties
        , signingProperties.getPublicProvider()
        , verifyingProperties.getVerifyingDate(), null);
    SignatureType signatureType = signingProperties.getSignatureType();

    // czy dane weryfikacyjne zostały już zebrane
    boolean contextCollected = false;

    if ((signatureType.isXAdES() || signatureType.isASICSXAdES() || signatureType.isEnveloped())
        && signatureType.hasTimestamp()) {
      // dokument bez węzła DOM - budujemy go od nowa
      if (signatureXmlDocument.getNode() == null) {
        Document verifyingDocument = XmlUtils.parseDocumentBytes(signatureXmlDocument.serialize("", signingProperties.getEncoding()));
        signatureXmlDocument = XadesSignature.fromNode(
            XmlUtils.importIntoDocument(signatureXmlDocument.getTargetNode(), verifyingDocument));
      }

      // uzyskujemy znacznik czasu podpisu
      wrapper = requestTimeStamp(signatureXmlDocument, context
          , signingProperties.getTimeStampingProperties(), verifyingProperties.getLocalStore());

      // jeśli realizujemy podpis C
      if (signatureType == SignatureType.XAdES_C
          || signatureType == SignatureType.EPO_XAdES_C) {
        context.verifyCertificate(signingProperties.getKeyCertInfo().getCertDecoded(), true, 1, null);
        contextCollected = true;

        // dodaje odwołania do certyfikatów i danych o unieważnieniu
        addCertificateData(signatureXmlDocument, context.getValidCertificates(), context.getRevocationEntries(), signingProperties.getDigestAlgorithm());
      }

      // jeśli realizujemy podpis format XAdES_A
      if (signatureType == SignatureType.XAdES_A
          || signatureType == SignatureType.EPO_XAdES_A) {
        VerifyingProperties fullVerifyingProperties = new VerifyingProperties();
        fullVerifyingProperties.setLocalStore(signingProperties.getLocalStore());
        fullVerifyingProperties.setVerifyingDate(new GregorianCalendar().getTime());
        fullVerifyingProperties.setSignatureFileLocation(signingProperties.getDataLocation());
        fullVerifyingProperties.setTimeStampingProperties(signingProperties.getTimeStampingProperties());

        // jeśli nie zebraliśmy jeszcze danych weryfikacyjnych
        if (!contextCollected) {
          context.verifyCertificate(signingProperties.getKeyCertInfo().getCertDecoded(), true, 1, null);
        }

        // uzupełniamy klucze danych dla referencji z określoną lokalizacją
        for (int index = 0; signingProperties.getReferenceWrappers() != null && index < signingProperties.getReferenceWrappers().size(); index++) {
          URI dataLocation = ((ReferenceWrapper) signingProperties.getReferenceWrappers().get(index)).getDataLocation();
          if (dataLocation != null) {
            ((ReferenceWrapper) signingProperties.getReferenceWrappers().get(index)).setDataKey(
                DataLocationUtils.computeDataKey(dataLocation));
          }
        }

        fullVerifyingProperties.setReferenceWrappers(signingProperties.getReferenceWrappers());

        // uzyskuje znacznik archiwalny
        wrapper = requestTimeStampFromVerifying(signatureXmlDocument, context, fullVerifyingProperties);
      }
    }

    if (resultWrapper != null) {
      resultWrapper.setTimeStampingWrapper(wrapper);
    }

    // zwracamy dokument XAdES
    return signatureXmlDocument;
  }

  /**
   * Metoda wykonuje żądanie do serwera w celu uzyskania znacznika czasu
   * wartości podpisu i dodaje go do właściwości niepodpisanych.
   * 
   * @param xadesDocument dokument
   * @param context kontekst weryfikacji
   * @param timeStampingProperties parametry związane z tworzoną informacją czasową
   * @param keyStore magazyn lokalny
   * @return informacja o znaczniku czasu
   */
  public TimeStampingResultWrapper requestTimeStamp(XadesSignature xadesDocument, RevocationChecker context, TimeStampingProperties timeStampingProperties
      , LocalStore keyStore)
          throws NoSuchFieldException
          , CanonicalizationException
          , ProviderException
          , EngineCodeException
          , PasswordException
          , IOException
          , URISyntaxException
          , XmlException
          , pl.com.galmelix.timestamp.CodedException
          , InvalidBERException
          , CodedException {
    // serwis komunikacji
    TimeStampClient timeStampService = new TimeStampClient(timeStampingProperties, ready);
    TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
    PublicProvider publicProvider = new PublicProvider();

    // uzyskujemy pierwszy niepusty element właściwości kwalifikowanych
    QualifyingProperties signatureElement = null;
    for (int index = 0; index < xadesDocument.getSignatureObjects().size(); index++) {
      signatureElement = ((SignatureObject) xadesDocument.getSignatureObjects().get(index)).getQualifyingProperties();
      if (signatureElement != null) {
        break;
      }
    }

    if (signatureElement == null) {
      throw new NoSuchFieldException(MessageManager.getMessage(TEXTS[19]));
    }

    notifyStart(0);

    // uzyskujemy algorytm kanonizacji
    CanonicalizationMode canonicalizationMode = CanonicalizationMode.fromAlgorithm(xadesDocument.getSignedInfo().getCanonicalizationMethod().getAlgorithm());

    // kanoniczna postać wartości podpisu
    byte[] signatureValue = XmlUtils.canonicalize(canonicalizationMode, xadesDocument.getSignatureValue().getElement());

    // uzyskujemy informacje czasowe
    org.mozilla.jss.pkcs7.ContentInfo encodedTimeStampInfo = timeStampService.requestToken(publicProvider.hashMessage(signatureValue, timeStampingProperties.getDigestAlgorithm())
        , timeStampingProperties.getDigestAlgorithm(), wrapper, keyStore, certificateInfoFactory);
    notifyEnd(0);

    timeStampService.verifyToken(encodedTimeStampInfo, signatureValue, context, null);

    TimeStampProperty encapsulatedTs = null;

    if (xadesDocument.getContainerType() == 1) {
      EncapsulatedTimeStamp externalObject = new EncapsulatedTimeStamp();
      externalObject.setId(XmlUtils.generateId());
      externalObject.setValue(publicProvider.binToB64(ASN1Utils.encode(encodedTimeStampInfo)));

      // odwołanie do wartości podpisu
      SignatureReference xadesId = new SignatureReference();
      xadesId.setUri("" + xadesDocument.getSignatureValue().getId());

      DetachedSignatureTimeStamp encapsulatedTS = new DetachedSignatureTimeStamp();
      encapsulatedTS.setSignatureReference(xadesId);
      encapsulatedTS.setEncapsulatedTimeStamp(externalObject);
      if (canonicalizationMode != CanonicalizationMode.C14N_OMMIT_COMMENTS) {
        CanonicalizationMethod xmlComments = new CanonicalizationMethod();
        xmlComments.setAlgorithm(canonicalizationMode.toString());
        encapsulatedTS.setCanonicalizationMethod(xmlComments);
      }

      encapsulatedTs = encapsulatedTS;
    } else {
      Include dataObjectReference = new Include();
      dataObjectReference.setUri(new URI("" + xadesDocument.getSignatureValue().getId()));

      EncapsulatedTimeStamp encapsulatedTimeStamp = new EncapsulatedTimeStamp();
      encapsulatedTimeStamp.setId(XmlUtils.generateId());
      encapsulatedTimeStamp.setValue(publicProvider.binToB64(ASN1Utils.encode(encodedTimeStampInfo)));

      SignatureTimeStamp encapsulatedTS = new SignatureTimeStamp();
      encapsulatedTS.setEncapsulatedTimeStamp(encapsulatedTimeStamp);

      ArrayList<Include> referenceTSList = new ArrayList<>();
      referenceTSList.add(dataObjectReference);
      encapsulatedTS.setIncludes(referenceTSList);

      encapsulatedTs = encapsulatedTS;
    }

    // tworzymy właściwości niepodpisane zawierające znacznik
    UnsignedSignatureProperties qualifyingProperty = new UnsignedSignatureProperties();
    ArrayList<TimeStampProperty> encapsulatedTimeStampList = new ArrayList<>();
    encapsulatedTimeStampList.add(encapsulatedTs);
    qualifyingProperty.setTimeStamps(encapsulatedTimeStampList);

    UnsignedProperties unsignedProperties = new UnsignedProperties();
    unsignedProperties.setUnsignedSignatureProperties(qualifyingProperty);

    // element osadzony w drzewie DOM - dopisujemy także węzły XML
    if (signatureElement.getNode() != null) {
      if (signatureElement.getUnsignedProperties() == null) {
        unsignedProperties = UnsignedProperties.fromNode(XmlUtils.appendEncoded(signatureElement.getNode(), unsignedProperties.toXml(signatureElement.getPrefix(), "", signatureElement.getNode().getOwnerDocument().getXmlEncoding())), signatureElement.getNamespace());
        signatureElement.setUnsignedProperties(unsignedProperties);
        return wrapper;
      }

      UnsignedProperties documentUnsignedProperties = signatureElement.getUnsignedProperties();
      if (documentUnsignedProperties.getUnsignedSignatureProperties() == null) {
        Node updateNode = XmlUtils.appendEncoded(signatureElement.getUnsignedProperties().getNode(), qualifyingProperty.toXml(signatureElement.getPrefix(), "", signatureElement.getUnsignedProperties().getNode().getOwnerDocument().getXmlEncoding()));
        signatureElement.getUnsignedProperties().setUnsignedSignatureProperties(qualifyingProperty);
        signatureElement.getUnsignedProperties().getUnsignedSignatureProperties().setNode(updateNode);
        return wrapper;
      }

      // dodajemy znacznik do listy
      if (documentUnsignedProperties.getUnsignedSignatureProperties().getTimeStamps() == null) {
        signatureElement.getUnsignedProperties().getUnsignedSignatureProperties().setTimeStamps(encapsulatedTimeStampList);
      } else {
        signatureElement.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStamps().add(encapsulatedTs);
      }

      if (encapsulatedTs instanceof SignatureTimeStamp) {
        SignatureTimeStamp signatureEncapsulatedTS = (SignatureTimeStamp) encapsulatedTs;
        Node updateNode = XmlUtils.appendEncoded(signatureElement.getUnsignedProperties().getUnsignedSignatureProperties().getNode(), signatureEncapsulatedTS.toXml(signatureElement.getPrefix(), "", signatureElement.getUnsignedProperties().getUnsignedSignatureProperties().getNode().getOwnerDocument().getXmlEncoding()));
        signatureEncapsulatedTS.setNode(updateNode);
        return wrapper;
      }

      DetachedSignatureTimeStamp pdfEncapsulatedTS = (DetachedSignatureTimeStamp) encapsulatedTs;
      Node updateNode = XmlUtils.appendEncoded(signatureElement.getUnsignedProperties().getUnsignedSignatureProperties().getNode(), pdfEncapsulatedTS.toXml(signatureElement.getPrefix(), "", signatureElement.getUnsignedProperties().getUnsignedSignatureProperties().getNode().getOwnerDocument().getXmlEncoding()));
      pdfEncapsulatedTS.setNode(updateNode);
      return wrapper;
    }

    // brak węzła DOM - uzupełniamy wyłącznie model
    if (signatureElement.getUnsignedProperties() == null) {
      signatureElement.setUnsignedProperties(unsignedProperties);
      return wrapper;
    }

    if (signatureElement.getUnsignedProperties().getUnsignedSignatureProperties() == null) {
      signatureElement.getUnsignedProperties().setUnsignedSignatureProperties(qualifyingProperty);
      return wrapper;
    }

    if (signatureElement.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStamps() == null) {
      signatureElement.getUnsignedProperties().getUnsignedSignatureProperties().setTimeStamps(encapsulatedTimeStampList);
      return wrapper;
    }

    signatureElement.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStamps().add(encapsulatedTs);
    return wrapper;
  }

  /**
   * Dodaje odwołania do certyfikatów i danych o unieważnieniu
   * do właściwości niepodpisanych podpisu.
   * 
   * @param xadesDocument dokument
   * @param certificates kolekcja wejściowa certyfikatów w formacie JSS
   * @param crlCollection kolekcja wejściowa zawierająca listy CRL
   * @param defaultDigestAlgorithm algorytm skrótu
   */
  protected void addCertificateData(XadesSignature xadesDocument
      , List<org.mozilla.jss.pkix.cert.Certificate> certificates
      , List<CrlEntry> crlCollection
      , SupportedDigestAlgorithm defaultDigestAlgorithm)
          throws ProviderException
          , CRLException
          , UnsupportedEncodingException
          , XmlException {
    // szukamy pierwszego niepustego elementu właściwości kwalifikowanych
    QualifyingProperties signatureElement = null;
    for (int index = 0; index < xadesDocument.getSignatureObjects().size(); index++) {
      signatureElement = ((SignatureObject) xadesDocument.getSignatureObjects().get(index)).getQualifyingProperties();
      if (signatureElement != null) {
        break;
      }
    }

    CompleteCertificateRefs certificateValues = KeyInfoBuilder.buildCompleteCertificateRefs(certificates, defaultDigestAlgorithm);
    CompleteRevocationRefs revocationValues = KeyInfoBuilder.buildCompleteRevocationRefs(crlCollection
        , KeyInfoBuilder.buildRevocationValues(crlCollection), defaultDigestAlgorithm);

    signatureElement.getUnsignedProperties().getUnsignedSignatureProperties().setCompleteCertificateRefs(certificateValues);

    UnsignedSignatureProperties unsignedQualifyingProperties = signatureElement.getUnsignedProperties().getUnsignedSignatureProperties();
    unsignedQualifyingProperties.setCompleteRevocationRefs(revocationValues);

    if (xadesDocument.getContainerType() == 1) {
      Node xadesElement = signatureElement.getUnsignedProperties().getUnsignedSignatureProperties().getNode();
      if (xadesElement != null) {
        XmlUtils.appendFragment(xadesElement, new String(certificateValues.toXml(signatureElement.getPrefix(), "", xadesElement.getOwnerDocument().getXmlEncoding()), TEXTS[16]));
        XmlUtils.appendFragment(xadesElement, new String(revocationValues.toXml(signatureElement.getPrefix(), "", xadesElement.getOwnerDocument().getXmlEncoding()), TEXTS[22]));
      }
      return;
    }

    Node xadesElement = signatureElement.getUnsignedProperties().getUnsignedSignatureProperties().getNode();
    if (xadesElement != null) {
      XmlUtils.insertFragment(xadesElement, new String(certificateValues.toXml(signatureElement.getPrefix(), "", xadesElement.getOwnerDocument().getXmlEncoding()), TEXTS[22]));
      XmlUtils.insertFragment(xadesElement, new String(revocationValues.toXml(signatureElement.getPrefix(), "", xadesElement.getOwnerDocument().getXmlEncoding()), TEXTS[22]));
    }
  }

  /**
   * Uzupełnia podpis do postaci XAdES-A: dla podpisu XAdES-C dodaje najpierw
   * znacznik czasu podpisu i odwołań, uzupełnia brakujące wartości certyfikatów
   * i danych o unieważnieniu, a następnie dodaje znacznik archiwalny
   * oraz dane walidacyjne jego wystawcy.
   * 
   * @param xadesDocument dokument XAdES
   * @param context kontekst weryfikacji
   * @param verifyingProperties właściwości kontekstu przetwarzania
   * @return informacja o znaczniku archiwalnym
   */
  protected TimeStampingResultWrapper requestTimeStampFromVerifying(XadesSignature xadesDocument, RevocationChecker context, VerifyingProperties verifyingProperties)
          throws CanonicalizationException
          , NoSuchFieldException, SAXException, IOException, URISyntaxException, ParserConfigurationException, TransformerFactoryConfigurationError, TransformerException, PasswordException, CRLException, NoSuchAlgorithmException, EngineException, CodedException {
    TimeStampingProperties timeStampingProperties = verifyingProperties.getTimeStampingProperties();

    // serwis komunikacji
    TimeStampClient timeStampService = new TimeStampClient(timeStampingProperties, ready);
    new TimeStampingResultWrapper();
    PublicProvider publicProvider = new PublicProvider();

    // uzyskujemy algorytm kanonizacji
    CanonicalizationMode canonicalizationMode = CanonicalizationMode.fromAlgorithm(xadesDocument.getSignedInfo().getCanonicalizationMethod().getAlgorithm());

    // uzyskujemy pierwszy niepusty element właściwości kwalifikowanych
    QualifyingProperties signatureElement = null;
    int signatureIndex = 0;
    while (signatureIndex < xadesDocument.getSignatureObjects().size()) {
      signatureElement = ((SignatureObject) xadesDocument.getSignatureObjects().get(signatureIndex)).getQualifyingProperties();
      if (signatureElement != null) {
        break;
      }
      signatureIndex++;
    }

    String timeStampData = "";
    String signatureData = KeyInfoBuilder.collectSignatureData(xadesDocument, canonicalizationMode);
    String timeStampsData = KeyInfoBuilder.collectTimeStampData(xadesDocument, canonicalizationMode);
    String certificateRefsData = "";
    String revocationRefsData = "";
    String attributeCertificateRefsData = "";
    String attributeRevocationRefsData = "";
    Node sigAndRefsNode = null;

    UnsignedSignatureProperties signatureProperties = ((SignatureObject) xadesDocument.getSignatureObjects().get(signatureIndex))
        .getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties();

    if (signatureProperties.getCompleteCertificateRefs() != null) {
      certificateRefsData = XmlUtils.canonicalizeToString(canonicalizationMode, signatureProperties.getCompleteCertificateRefs().getNode());
    }
    if (signatureProperties.getCompleteRevocationRefs() != null) {
      revocationRefsData = XmlUtils.canonicalizeToString(canonicalizationMode, signatureProperties.getCompleteRevocationRefs().getNode());
    }
    if (signatureProperties.getAttributeCertificateRefs() != null) {
      attributeCertificateRefsData = XmlUtils.canonicalizeToString(canonicalizationMode, signatureProperties.getAttributeCertificateRefs().getNode());
    }
    if (signatureProperties.getAttributeRevocationRefs() != null) {
      attributeRevocationRefsData = XmlUtils.canonicalizeToString(canonicalizationMode, signatureProperties.getAttributeRevocationRefs().getNode());
    }

    // podpis XAdES-C uzupełniamy o znacznik czasu podpisu i odwołań
    if (xadesDocument.getSignatureType() == SignatureType.XAdES_C) {
      timeStampData = timeStampData + signatureData;

      for (String elementName : signatureProperties.getElementOrder()) {
        if (elementName.equalsIgnoreCase(TEXTS[12])) {
          timeStampData = timeStampData + timeStampsData;
        } else if (elementName.equalsIgnoreCase(TEXTS[20])) {
          timeStampData = timeStampData + certificateRefsData;
        } else if (elementName.equalsIgnoreCase(TEXTS[7])) {
          timeStampData = timeStampData + revocationRefsData;
        } else if (elementName.equalsIgnoreCase(TEXTS[13])) {
          timeStampData = timeStampData + attributeCertificateRefsData;
        } else if (elementName.equalsIgnoreCase(TEXTS[8])) {
          timeStampData = timeStampData + attributeRevocationRefsData;
        }
      }

      byte[] dataToTimeStamp = publicProvider.hashMessage(timeStampData.getBytes(), timeStampingProperties.getDigestAlgorithm());
      notifyStart(0);
      TimeStampingResultWrapper sigAndRefsWrapper = new TimeStampingResultWrapper();
      org.mozilla.jss.pkcs7.ContentInfo encodedSigAndRefsTimeStamp = timeStampService.requestToken(dataToTimeStamp
          , timeStampingProperties.getDigestAlgorithm(), sigAndRefsWrapper, verifyingProperties.getLocalStore(), certificateInfoFactory);
      notifyEnd(0);

      EncapsulatedTimeStamp externalObject = new EncapsulatedTimeStamp();
      externalObject.setId(XmlUtils.generateId());
      externalObject.setValue(publicProvider.binToB64(ASN1Utils.encode(encodedSigAndRefsTimeStamp)));

      SigAndRefsTimeStamp sigAndRefsTimeStamp = new SigAndRefsTimeStamp();
      sigAndRefsTimeStamp.setEncapsulatedTimeStamp(externalObject);
      if (canonicalizationMode != CanonicalizationMode.C14N_OMMIT_COMMENTS) {
        CanonicalizationMethod xmlComments = new CanonicalizationMethod();
        xmlComments.setAlgorithm(canonicalizationMode.toString());
        sigAndRefsTimeStamp.setCanonicalizationMethod(xmlComments);
      }

      signatureProperties.getSigAndRefsTimeStamps().add(sigAndRefsTimeStamp);
      Node propertiesNode = signatureProperties.getNode();
      sigAndRefsNode = XmlUtils.appendFragment(propertiesNode, new String(sigAndRefsTimeStamp.toXml(signatureElement.getPrefix(), "", propertiesNode.getOwnerDocument().getXmlEncoding()), TEXTS[22]));
    }

    // skrót danych podlegających znacznikowi archiwalnemu
    MessageDigest messageDigest = MessageDigest.getInstance(timeStampingProperties.getDigestAlgorithm().toString());
    KeyInfoBuilder.digestReferencedData(xadesDocument, verifyingProperties, messageDigest);

    String signedInfoData = XmlUtils.canonicalizeToString(canonicalizationMode, xadesDocument.getSignedInfo().getNode());
    String signatureValueXml = XmlUtils.canonicalizeToString(canonicalizationMode, xadesDocument.getSignatureValue().getElement());
    String keyInfoData = "";
    if (xadesDocument.getKeyInfo() != null) {
      keyInfoData = XmlUtils.canonicalizeToString(canonicalizationMode, xadesDocument.getKeyInfo().getNode());
    }

    String referencesData = "";
    for (int index = 0; index < xadesDocument.getReferences().length; index++) {
      referencesData = referencesData + XmlUtils.canonicalizeToString(canonicalizationMode, xadesDocument.getReferences()[index].getNode());
    }

    // znaczniki bez węzła DOM zastępujemy węzłem dopisanym powyżej
    String sigAndRefsTimeStampsData = "";
    for (int index = 0; index < signatureProperties.getSigAndRefsTimeStamps().size(); index++) {
      SigAndRefsTimeStamp timeStamp = (SigAndRefsTimeStamp) signatureProperties.getSigAndRefsTimeStamps().get(index);
      if (timeStamp.getNode() == null && sigAndRefsNode != null) {
        sigAndRefsTimeStampsData = sigAndRefsTimeStampsData + XmlUtils.canonicalizeToString(canonicalizationMode, sigAndRefsNode);
      } else {
        sigAndRefsTimeStampsData = sigAndRefsTimeStampsData + XmlUtils.canonicalizeToString(canonicalizationMode, timeStamp.getNode());
      }
    }

    String refsOnlyTimeStampsData = "";
    for (int index = 0; index < signatureProperties.getRefsOnlyTimeStamps().size(); index++) {
      RefsOnlyTimeStamp timeStamp = (RefsOnlyTimeStamp) signatureProperties.getRefsOnlyTimeStamps().get(index);
      if (timeStamp.getNode() == null && sigAndRefsNode != null) {
        refsOnlyTimeStampsData = refsOnlyTimeStampsData + XmlUtils.canonicalizeToString(canonicalizationMode, sigAndRefsNode);
      } else {
        refsOnlyTimeStampsData = refsOnlyTimeStampsData + XmlUtils.canonicalizeToString(canonicalizationMode, timeStamp.getNode());
      }
    }

    String certificateValuesData = "";
    Node certificateValuesNode = null;
    String revocationValuesData = "";
    Node revocationValuesNode = null;

    // uzupełniamy brakujące wartości certyfikatów
    if (signatureProperties.getCertificateValues() == null) {
      CertificateValues certificateValues = KeyInfoBuilder.buildCertificateValues(context.getValidCertificates());
      signatureProperties.setCertificateValues(certificateValues);
      Node propertiesNode = signatureProperties.getNode();
      certificateValuesNode = XmlUtils.appendFragment(propertiesNode, new String(certificateValues.toXml(signatureElement.getPrefix(), "", propertiesNode.getOwnerDocument().getXmlEncoding()), TEXTS[22]));
    }

    // uzupełniamy brakujące dane o unieważnieniu
    if (signatureProperties.getRevocationValues() == null) {
      RevocationValues revocationValues = KeyInfoBuilder.buildRevocationValues(context.getRevocationEntries());
      signatureProperties.setRevocationValues(revocationValues);
      Node propertiesNode = signatureProperties.getNode();
      revocationValuesNode = XmlUtils.appendFragment(propertiesNode, new String(revocationValues.toXml(signatureElement.getPrefix(), "", propertiesNode.getOwnerDocument().getXmlEncoding()), TEXTS[22]));
    }

    if (signatureProperties.getCertificateValues() != null) {
      if (signatureProperties.getCertificateValues().getNode() == null && certificateValuesNode != null) {
        certificateValuesData = certificateValuesData + XmlUtils.canonicalizeToString(canonicalizationMode, certificateValuesNode);
      } else {
        certificateValuesData = certificateValuesData + XmlUtils.canonicalizeToString(canonicalizationMode, signatureProperties.getCertificateValues().getNode());
      }
    }

    if (signatureProperties.getRevocationValues() != null) {
      if (signatureProperties.getRevocationValues().getNode() == null && revocationValuesNode != null) {
        revocationValuesData = revocationValuesData + XmlUtils.canonicalizeToString(canonicalizationMode, revocationValuesNode);
      } else {
        revocationValuesData = revocationValuesData + XmlUtils.canonicalizeToString(canonicalizationMode, signatureProperties.getRevocationValues().getNode());
      }
    }

    String attrAuthoritiesCertValuesData = "";
    if (signatureProperties.getAttrAuthoritiesCertValues() != null) {
      attrAuthoritiesCertValuesData = attrAuthoritiesCertValuesData + XmlUtils.canonicalizeToString(canonicalizationMode, signatureProperties.getAttrAuthoritiesCertValues().getNode());
    }

    String attributeRevocationValuesData = "";
    if (signatureProperties.getAttributeRevocationValues() != null) {
      attributeRevocationValuesData = attributeRevocationValuesData + XmlUtils.canonicalizeToString(canonicalizationMode, signatureProperties.getAttributeRevocationValues().getNode());
    }

    // składamy właściwości niepodpisane w kolejności elementów podpisu
    String unsignedPropertiesData = "";
    for (String elementName : signatureProperties.getElementOrder()) {
      if (elementName.equalsIgnoreCase(TEXTS[11])) {
        unsignedPropertiesData = unsignedPropertiesData + timeStampsData;
      } else if (elementName.equalsIgnoreCase(TEXTS[15])) {
        unsignedPropertiesData = unsignedPropertiesData + certificateRefsData;
      } else if (elementName.equalsIgnoreCase(TEXTS[0])) {
        unsignedPropertiesData = unsignedPropertiesData + revocationRefsData;
      } else if (elementName.equalsIgnoreCase(TEXTS[4])) {
        unsignedPropertiesData = unsignedPropertiesData + attributeCertificateRefsData;
      } else if (elementName.equalsIgnoreCase(TEXTS[17])) {
        unsignedPropertiesData = unsignedPropertiesData + attributeRevocationRefsData;
      } else if (elementName.startsWith(TEXTS[1])) {
        unsignedPropertiesData = unsignedPropertiesData + referencesData;
      } else if (elementName.equalsIgnoreCase(TEXTS[6])) {
        unsignedPropertiesData = unsignedPropertiesData + sigAndRefsTimeStampsData;
      } else if (elementName.equalsIgnoreCase(TEXTS[3])) {
        unsignedPropertiesData = unsignedPropertiesData + refsOnlyTimeStampsData;
      } else if (elementName.equalsIgnoreCase(TEXTS[18])) {
        unsignedPropertiesData = unsignedPropertiesData + certificateValuesData;
      } else if (elementName.equalsIgnoreCase(TEXTS[14])) {
        unsignedPropertiesData = unsignedPropertiesData + revocationValuesData;
      } else if (elementName.equalsIgnoreCase(TEXTS[2])) {
        unsignedPropertiesData = unsignedPropertiesData + attrAuthoritiesCertValuesData;
      } else if (elementName.equalsIgnoreCase(TEXTS[23])) {
        unsignedPropertiesData = unsignedPropertiesData + attributeRevocationValuesData;
      } else if (elementName.startsWith(TEXTS[10])) {
        // wcześniejszy znacznik archiwalny o pasującym identyfikatorze
        String archiveTimeStampData = "";
        for (int index = 0; index < signatureProperties.getArchiveTimeStamps().size(); index++) {
          ArchiveTimeStamp archiveTimeStampEquivalent = (ArchiveTimeStamp) signatureProperties.getArchiveTimeStamps().get(index);
          if (elementName.equals(TEXTS[9] + archiveTimeStampEquivalent.getEncapsulatedTimeStamp().getId())) {
            archiveTimeStampData = XmlUtils.canonicalizeToString(canonicalizationMode, archiveTimeStampEquivalent.getNode());
          }
        }
        unsignedPropertiesData = unsignedPropertiesData + archiveTimeStampData;
      } else if (elementName.startsWith(TEXTS[21])) {
        // dane walidacyjne znacznika o pasującym identyfikatorze
        String validationData = "";
        for (int index = 0; index < signatureProperties.getTimeStampValidationData().size(); index++) {
          TimeStampValidationData xadesTimeStampEquivalent = (TimeStampValidationData) signatureProperties.getTimeStampValidationData().get(index);
          String xadesProfileId = xadesTimeStampEquivalent.getIdentifier().getValue();
          if (elementName.equals(TEXTS[5] + xadesProfileId)) {
            validationData = XmlUtils.canonicalizeToString(canonicalizationMode, xadesTimeStampEquivalent.getNode());
          }
        }
        unsignedPropertiesData = unsignedPropertiesData + validationData;
      }
    }

    messageDigest.update(signedInfoData.getBytes(TEXTS[22]));
    messageDigest.update(signatureValueXml.getBytes(TEXTS[22]));
    messageDigest.update(keyInfoData.getBytes(TEXTS[22]));
    messageDigest.update(unsignedPropertiesData.getBytes(TEXTS[22]));

    // obiekty bez właściwości kwalifikowanych także wchodzą do skrótu
    for (int index = 0; index < xadesDocument.getSignatureObjects().size(); index++) {
      SignatureObject signatureObject = (SignatureObject) xadesDocument.getSignatureObjects().get(index);
      if (signatureObject.getQualifyingProperties() == null) {
        DigestHelper.digestNode(messageDigest, canonicalizationMode, signatureObject.getNode());
      }
    }

    byte[] archiveDigest = messageDigest.digest();
    notifyStart(0);
    TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
    org.mozilla.jss.pkcs7.ContentInfo encodedArchiveTimeStampInfo = timeStampService.requestToken(archiveDigest
        , timeStampingProperties.getDigestAlgorithm(), wrapper, verifyingProperties.getLocalStore(), certificateInfoFactory);
    notifyEnd(0);

    EncapsulatedTimeStamp externalObject = new EncapsulatedTimeStamp();
    externalObject.setId(XmlUtils.generateId());
    externalObject.setValue(publicProvider.binToB64(ASN1Utils.encode(encodedArchiveTimeStampInfo)));

    ArchiveTimeStamp xadesSignatureTS = new ArchiveTimeStamp();
    xadesSignatureTS.setComplete(true);
    xadesSignatureTS.setEncapsulatedTimeStamp(externalObject);
    if (canonicalizationMode != CanonicalizationMode.C14N_OMMIT_COMMENTS) {
      CanonicalizationMethod xmlComments = new CanonicalizationMethod();
      xmlComments.setAlgorithm(canonicalizationMode.toString());
      xadesSignatureTS.setCanonicalizationMethod(xmlComments);
    }

    signatureElement.getUnsignedProperties().getUnsignedSignatureProperties().getArchiveTimeStamps().add(xadesSignatureTS);

    Node referenceXml = signatureElement.getUnsignedProperties().getUnsignedSignatureProperties().getNode();
    byte[] archiveTimeStampXml = xadesSignatureTS.toXml(signatureElement.getPrefix(), "", referenceXml.getOwnerDocument().getXmlEncoding());
    XmlUtils.appendFragment(referenceXml, new String(archiveTimeStampXml, TEXTS[22]));

    // dane walidacyjne wystawcy znacznika archiwalnego
    TimeStampValidationData cadesESigTS = new TimeStampValidationData();
    verifyingProperties.setVerifyWithInternalRevocationValues(false);
    context.verifyCertificate(wrapper.getSigningCertificate(), false, 1, null);
    cadesESigTS.setCertificateValues(KeyInfoBuilder.buildCertificateValues(context.getValidCertificates()));
    cadesESigTS.setRevocationValues(KeyInfoBuilder.buildRevocationValues(context.getRevocationEntries()));
    signatureElement.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationData().add(cadesESigTS);
    XmlUtils.appendFragment(referenceXml, new String(cadesESigTS.toXml(signatureElement.getPrefix(), "", referenceXml.getOwnerDocument().getXmlEncoding()), TEXTS[22]));

    return wrapper;
  }
}
