package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.CertificateInfo2;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class XmlSignature extends NodeHolder {
   public static final String NAMESPACE;

   public IssuerElement getIssuer() {
      return issuer;
   }

   public void setIssuer(IssuerElement issuer) {
      this.issuer = issuer;
   }

   public XmlIntegerElement getSerialNumber() {
      return serialNumber;
   }

   public void setSerialNumber(XmlIntegerElement serialNumber) {
      this.serialNumber = serialNumber;
   }

   public XmlOidElement getSubject() {
      return subject;
   }

   public void setSubject(XmlOidElement subject) {
      this.subject = subject;
   }

   public XmlStringElement getValidity() {
      return validity;
   }

   public void setValidity(XmlStringElement validity) {
      this.validity = validity;
   }

   public XmlBytesElement getPublicKey() {
      return publicKey;
   }

   public void setPublicKey(XmlBytesElement publicKey) {
      this.publicKey = publicKey;
   }

   private SignatureMethodElement signatureMethod = null;
   private ElementHandler canonicalizationMethod = null;
   private SignatureValueElement signatureValue = null;
   private ArrayList references = new ArrayList();
   private ArrayList objects = new ArrayList();
   private DetailsElement keyInfo = null;
   private Body2 signedProperties = null;
   private Flags certificate = null;
   private IssuerElement issuer = null;
   private XmlIntegerElement serialNumber = null;
   private XmlOidElement subject = null;
   private XmlStringElement validity = null;
   private XmlBytesElement publicKey = null;
   private static final String[] guard;

   static {
      String[] strings = new String[17];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char chunkLength = 6;
      int position = -1;
      outer:
      while (true) {
         int key = 101;
         position++;
         String chunk = packed.substring(position, position + chunkLength);
         int stage = -1;
         while (true) {
            char[] chars = chunk.toCharArray();
            int charIndex = 0;
            // each character is XOR-ed with the key and a mask that cycles every seven positions
            do {
               int mask;
               switch (charIndex % 7) {
                  case 0:
                     mask = 18;
                     break;
                  case 1:
                     mask = 115;
                     break;
                  case 2:
                     mask = 118;
                     break;
                  case 3:
                     mask = 111;
                     break;
                  case 4:
                     mask = 29;
                     break;
                  case 5:
                     mask = 120;
                     break;
                  default:
                     mask = 85;
                     break;
               }
               chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
               charIndex++;
            } while (charIndex < chars.length);
            String value = new String(chars).intern();
            switch (stage) {
               case 0:
                  strings[count++] = value;
                  if ((position += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(position);
                     break;
                  }
                  guard = strings;
                  NAMESPACE = guard[6];
                  break outer;
               default:
                  strings[count++] = value;
                  if ((position += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(position);
                     continue outer;
                  }
                  packed = "";
                  packedLength = packed.length();
                  chunkLength = 12;
                  position = -1;
                  break;
            }
            key = 29;
            position++;
            chunk = packed.substring(position, position + chunkLength);
            stage = 0;
         }
      }
   }

   public ReferenceElement[] getReferenceArray() {
      ReferenceElement[] arr = new ReferenceElement[references.size()];
      return (ReferenceElement[]) references.toArray(arr);
   }

   public ObjectElement[] getObjectArray() {
      ObjectElement[] arr = new ObjectElement[objects.size()];
      return (ObjectElement[]) objects.toArray(arr);
   }

   public Flags getCertificate() {
      return certificate;
   }

   public void setCertificate(Flags certificate) {
      this.certificate = certificate;
   }

   public ArrayList getObjects() {
      return objects;
   }

   public SignatureValueElement getSignatureValue() {
      return signatureValue;
   }

   public void setSignatureValue(SignatureValueElement signatureValue) {
      this.signatureValue = signatureValue;
   }

   public ArrayList getReferences() {
      return references;
   }

   public DetailsElement getKeyInfo() {
      return keyInfo;
   }

   public void setKeyInfo(DetailsElement keyInfo) {
      this.keyInfo = keyInfo;
   }

   public Body2 getSignedProperties() {
      return signedProperties;
   }

   public void setSignedProperties(Body2 signedProperties) {
      this.signedProperties = signedProperties;
   }

   public ElementHandler getCanonicalizationMethod() {
      return canonicalizationMethod;
   }

   public void setCanonicalizationMethod(ElementHandler canonicalizationMethod) {
      this.canonicalizationMethod = canonicalizationMethod;
   }

   public SignatureMethodElement getSignatureMethod() {
      return signatureMethod;
   }

   public void setSignatureMethod(SignatureMethodElement signatureMethod) {
      this.signatureMethod = signatureMethod;
   }

   public byte[] buildSignedXml(String padding, String encoding) {
      XmlWriter xmlWriter = new XmlWriter(padding, encoding);
      String[] flags = ReferenceElement.guardNames();
      String header = StringUtil.replace(guard[4], guard[3], encoding);
      xmlWriter.writeText(header, true);
      xmlWriter.writePrefixed(guard[10], modified);
      byte[] signatureMethodXml = signatureMethod.toXml(padding + "", encoding);
      xmlWriter.writeRawBytes(signatureMethodXml);
      byte[] canonicalizationMethodXml = canonicalizationMethod.toXml(padding + "", encoding);
      xmlWriter.writeRawBytes(canonicalizationMethodXml);
      byte[] signatureValueXml = signatureValue.toXml(padding + "", encoding);
      xmlWriter.writeRawBytes(signatureValueXml);
      int index = 0;
      while (true) {
         if (index < getReferenceArray().length) {
            byte[] referenceXml = getReferenceArray()[index].toXml(padding + "", encoding);
            xmlWriter.writeRawBytes(referenceXml);
            index++;
            if (flags == null) {
               break;
            }
            if (flags != null) {
               continue;
            }
            NodeHolder.setInstances(new NodeHolder[5]);
         }
         index = 0;
         break;
      }
      while (true) {
         if (index < getObjectArray().length) {
            byte[] objectXml = getObjectArray()[index].toXml(padding + "", encoding);
            xmlWriter.writeRawBytes(objectXml);
            index++;
            if (flags == null) {
               break;
            }
            if (flags != null) {
               continue;
            }
         }
         byte[] keyInfoXml = keyInfo.toXml(padding + "", encoding);
         xmlWriter.writeRawBytes(keyInfoXml);
         byte[] signedPropertiesXml = signedProperties.toXml(padding + "", encoding);
         xmlWriter.writeRawBytes(signedPropertiesXml);
         byte[] certificateXml = certificate.toXml(padding + "", encoding);
         xmlWriter.writeRawBytes(certificateXml);
         byte[] issuerXml = issuer.toXml(padding + "", encoding);
         xmlWriter.writeRawBytes(issuerXml);
         byte[] serialNumberXml = serialNumber.toXml(padding + "", encoding);
         xmlWriter.writeRawBytes(serialNumberXml);
         byte[] validityXml = validity.toXml(padding + "", encoding);
         xmlWriter.writeRawBytes(validityXml);
         byte[] publicKeyXml = publicKey.toXml(padding + "", encoding);
         xmlWriter.writeRawBytes(publicKeyXml);
         xmlWriter.writeOpenTag(guard[6]);
         break;
      }
      return xmlWriter.getOutput();
   }

   public static XmlSignature parse(Node node) throws XmlException {
      String[] flags = ReferenceElement.guardNames();
      XmlSignature signature = new XmlSignature();
      signature.setSignedNode(node);
      NodeList nodeList = node.getChildNodes();
      int index = 0;
      while (index < nodeList.getLength()) {
         try {
            String localName = nodeList.item(index).getLocalName();
            if (flags == null) {
               if (localName.equals(guard[0])) {
                  XmlBytesElement publicKey = XmlBytesElement.parse(nodeList.item(index));
                  signature.setPublicKey(publicKey);
               }
            } else if (localName != null) {
               localName = nodeList.item(index).getLocalName();
               if (localName.equals(guard[0])) {
                  SignatureMethodElement signatureMethod = SignatureMethodElement.parse(nodeList.item(index));
                  signature.setSignatureMethod(signatureMethod);
               } else if (nodeList.item(index).getLocalName().equals(guard[16])) {
                  ElementHandler canonicalizationMethod = ElementHandler.parse(nodeList.item(index));
                  signature.setCanonicalizationMethod(canonicalizationMethod);
               } else if (nodeList.item(index).getLocalName().equals(guard[15])) {
                  SignatureValueElement signatureValue = SignatureValueElement.parse(nodeList.item(index));
                  signature.setSignatureValue(signatureValue);
               } else if (nodeList.item(index).getLocalName().equals(guard[1])) {
                  ReferenceElement reference = ReferenceElement.parse(nodeList.item(index));
                  signature.addReference(reference);
               } else if (nodeList.item(index).getLocalName().equals(guard[12])) {
                  ObjectElement object = ObjectElement.parse(nodeList.item(index));
                  signature.addObject(object);
               } else if (nodeList.item(index).getLocalName().equals(guard[13])) {
                  DetailsElement keyInfo = DetailsElement.parse(nodeList.item(index));
                  signature.setKeyInfo(keyInfo);
               } else if (nodeList.item(index).getLocalName().equals(guard[9])) {
                  Body2 signedProperties = Body2.parse(nodeList.item(index));
                  signature.setSignedProperties(signedProperties);
               } else if (nodeList.item(index).getLocalName().equals(guard[8])) {
                  Flags certificate = Flags.parse(nodeList.item(index));
                  signature.setCertificate(certificate);
               } else if (nodeList.item(index).getLocalName().equals(guard[14])) {
                  IssuerElement issuer = IssuerElement.parse(nodeList.item(index));
                  signature.setIssuer(issuer);
               } else if (nodeList.item(index).getLocalName().equals(guard[7])) {
                  XmlIntegerElement serialNumber = XmlIntegerElement.parse(nodeList.item(index));
                  signature.setSerialNumber(serialNumber);
               } else if (nodeList.item(index).getLocalName().equals(guard[5])) {
                  XmlOidElement subject = XmlOidElement.parse(nodeList.item(index));
                  signature.setSubject(subject);
               } else if (nodeList.item(index).getLocalName().equals(guard[11])) {
                  XmlStringElement validity = XmlStringElement.parse(nodeList.item(index));
                  signature.setValidity(validity);
               } else if (nodeList.item(index).getLocalName().equals(guard[2])) {
                  XmlBytesElement publicKey = XmlBytesElement.parse(nodeList.item(index));
                  signature.setPublicKey(publicKey);
               }
            }
         } catch (XmlException e) {
            throw wrapException(e);
         }
         index++;
         if (flags == null) {
            break;
         }
      }
      return signature;
   }

   private void addReference(ReferenceElement reference) {
      references.add(reference);
   }

   private void addObject(ObjectElement object) {
      objects.add(object);
   }

   public static XmlSignature fromCertificate(CertificateInfo2 certificate) {
      XmlSignature xmlSignature = new XmlSignature();
      String[] flags = ReferenceElement.guardNames();
      SignatureMethodElement signatureMethod = new SignatureMethodElement();
      String version = certificate.getVersion().toString();
      signatureMethod.setValue(version);
      xmlSignature.setSignatureMethod(signatureMethod);
      ElementHandler elementHandler = new ElementHandler();
      String serial = certificate.getSerialNumber().toString();
      elementHandler.setValue(serial);
      xmlSignature.setCanonicalizationMethod(elementHandler);
      SignatureValueElement signatureValue = new SignatureValueElement();
      String algorithm = certificate.getSignatureAlgorithm().toString();
      signatureValue.setValue(algorithm);
      xmlSignature.setSignatureValue(signatureValue);
      int index = 0;
      while (true) {
         if (index < certificate.getIssuerElements().length) {
            ReferenceElement reference = new ReferenceElement();
            String issuerElement = certificate.getIssuerElements()[index].toString();
            reference.setValue(issuerElement);
            xmlSignature.addReference(reference);
            index++;
            if (flags == null) {
               break;
            }
            if (flags != null) {
               continue;
            }
         }
         index = 0;
         break;
      }
      while (index < certificate.getSubjectElements().length) {
         ObjectElement object = new ObjectElement();
         String subjectElement = certificate.getSubjectElements()[index].toString();
         object.setValue(subjectElement);
         xmlSignature.addObject(object);
         index++;
         if (flags == null) {
            break;
         }
      }
      DetailsElement keyInfo = new DetailsElement();
      String notBefore = certificate.getNotBefore().toString();
      keyInfo.setValue(notBefore);
      xmlSignature.setKeyInfo(keyInfo);
      Body2 signedProperties = new Body2();
      String notAfter = certificate.getNotAfter().toString();
      signedProperties.setValue(notAfter);
      xmlSignature.setSignedProperties(signedProperties);
      Flags certificate2 = new Flags();
      String issuerDate = DateUtils.formatUtcDate(certificate.getIssuerUniqueId().getDate());
      certificate2.setValue(issuerDate);
      xmlSignature.setCertificate(certificate2);
      IssuerElement issuer = new IssuerElement();
      String subjectDate = DateUtils.formatUtcDate(certificate.getSubjectUniqueId().getDate());
      issuer.setValue(subjectDate);
      if (flags != null) {
         xmlSignature.setIssuer(issuer);
         boolean isVersion4 = certificate.getVersion().intValue() == 4;
         if (isVersion4) {
            XmlIntegerElement serialNumber = new XmlIntegerElement();
            if (flags == null) {
               xmlSignature.setSerialNumber(serialNumber);
            } else if (certificate.getExtensionId() != null) {
               serialNumber.setValue(certificate.getExtensionId().toString());
               xmlSignature.setSerialNumber(serialNumber);
            }
            XmlOidElement subject = new XmlOidElement();
            if (flags == null) {
               xmlSignature.setSubject(subject);
            } else if (certificate.getExtensionSet() != null) {
               subject.setValue(certificate.getExtensionSet().getOid());
               xmlSignature.setSubject(subject);
            }
            XmlStringElement validity = new XmlStringElement();
            if (flags == null) {
               xmlSignature.setValidity(validity);
            } else if (certificate.getExtensionBytes() != null) {
               String extensionHex = ByteArrayUtil.toHexString(certificate.getExtensionBytes().getOctets());
               validity.setValue(extensionHex);
               xmlSignature.setValidity(validity);
            }
            XmlBytesElement publicKey = new XmlBytesElement();
            if (flags == null) {
               xmlSignature.setPublicKey(publicKey);
            } else if (certificate.getExtensionSignature() != null) {
               String signatureHex = ByteArrayUtil.toHexString(certificate.getExtensionSignature().getBytes());
               publicKey.setValue(signatureHex);
               xmlSignature.setPublicKey(publicKey);
            }
         }
      }
      if (NodeHolder.getInstances() == null) {
         ReferenceElement.guard(new String[5]);
      }
      return xmlSignature;
   }

   private static XmlException wrapException(XmlException exception) {
      return exception;
   }
}
