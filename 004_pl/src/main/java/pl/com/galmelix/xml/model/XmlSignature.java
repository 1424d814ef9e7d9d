/*
 * Holds the parts of one XML element as typed child objects and converts them between a DOM node,
 * a certificate and encoded bytes. A static table of seventeen strings, built once when the class
 * loads, supplies every element name that parse compares against and the names and header that
 * buildSignedXml writes. parse walks the node's children and routes each named child to a setter
 * or to the reference and object lists. fromCertificate fills the same fields from a
 * CertificateInfo2, and buildSignedXml encodes them in one fixed order. All three methods read the
 * shared namespace prefix, and fromCertificate may write it.
 */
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
import pl.com.galmelix.xml.signature.CanonicalizationMethod;
import pl.com.galmelix.xml.signature.DigestElement;
import pl.com.galmelix.xml.signature.KeyName;
import pl.com.galmelix.xml.signature.KeyValue;
import pl.com.galmelix.xml.signature.Manifest;
import pl.com.galmelix.xml.signature.Reference;
import pl.com.galmelix.xml.signature.SignatureMethod;
import pl.com.galmelix.xml.signature.SignatureProperties;
import pl.com.galmelix.xml.signature.SignedInfo;
import pl.com.galmelix.xml.signature.SignedValue;
import pl.com.galmelix.xml.signature.TransformsElement;
import pl.com.galmelix.xml.signature.X509Data;
import pl.com.galmelix.xml.signature.XmlObject;

/**
 * Every single-valued part starts as null and every list starts empty, so an instance is only
 * ready to encode after parse or fromCertificate, or the setters, have supplied each part that
 * buildSignedXml uses.
 */
public class XmlSignature extends NodeHolder {
   /**
    * Assigned in the static initializer from entry 6 of the string table, the same entry
    * buildSignedXml writes as its last tag.
    */
   public static final String NAMESPACE;

   public CanonicalizationMethod getIssuer() {
      return issuer;
   }

   public void setIssuer(CanonicalizationMethod issuer) {
      this.issuer = issuer;
   }

   /**
    * serialNumber, subject, validity and publicKey are filled by fromCertificate only for version
    * 4 certificates whose matching extension value is present.
    */
   public SignatureMethod getSerialNumber() {
      return serialNumber;
   }

   public void setSerialNumber(SignatureMethod serialNumber) {
      this.serialNumber = serialNumber;
   }

   public TransformsElement getSubject() {
      return subject;
   }

   public void setSubject(TransformsElement subject) {
      this.subject = subject;
   }

   public KeyValue getValidity() {
      return validity;
   }

   public void setValidity(KeyValue validity) {
      this.validity = validity;
   }

   public DigestElement getPublicKey() {
      return publicKey;
   }

   public void setPublicKey(DigestElement publicKey) {
      this.publicKey = publicKey;
   }

   /**
    * The field names do not match their types, for example signatureMethod holds a SignedValue, so
    * go by the type when tracing which parser or encoder a field uses.
    */
   private SignedValue signatureMethod = null;
   private KeyName canonicalizationMethod = null;
   private SignedInfo signatureValue = null;
   /**
    * Raw list that holds only Reference instances, appended in document or certificate order by
    * addReference; getReferences hands out this same list, so changes made through it show up in
    * the encoded output.
    */
   private ArrayList references = new ArrayList();
   private ArrayList objects = new ArrayList();
   private X509Data keyInfo = null;
   private Manifest signedProperties = null;
   private SignatureProperties certificate = null;
   private CanonicalizationMethod issuer = null;
   private SignatureMethod serialNumber = null;
   private TransformsElement subject = null;
   private KeyValue validity = null;
   private DigestElement publicKey = null;
   /**
    * Table of seventeen strings filled by the static initializer; parse compares child local names
    * against its entries and buildSignedXml writes some of them as text or tags.
    */
   private static final String[] guard;

   static {
      // Has room for seventeen values; a packed source that yields more chunks would overflow it
      // with an ArrayIndexOutOfBoundsException.
      String[] strings = new String[17];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      // Only the first chunk has a fixed length; after each chunk, the char found at the next
      // position is read as the length of the following chunk.
      char chunkLength = 6;
      int position = -1;
      outer:
      while (true) {
         // The first pass uses key 101, and the second pass switches to key 29.
         int key = 101;
         // Steps from -1 to 0 so the first substring starts at the beginning; later, the
         // increments move past the char that holds a length.
         position++;
         String chunk = packed.substring(position, position + chunkLength);
         // A stage of -1 marks the first packed source and 0 the second; the switch below chooses
         // between them.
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
               // Each char is XOR-ed with key ^ mask; for example, with key 101 at charIndex 8, 8
               // % 7 = 1 selects mask 115, and 101 ^ 115 = 22.
               chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
               charIndex++;
            } while (charIndex < chars.length);
            // Interning means that equal table entries share one String instance.
            String value = new String(chars).intern();
            switch (stage) {
               case 0:
                  strings[count++] = value;
                  // When a length char remains, break leaves the switch to the code below, which
                  // reads the next chunk with the second-pass key.
                  if ((position += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(position);
                     break;
                  }
                  // Only the end of the second source publishes the table and NAMESPACE, so both
                  // are assigned exactly once, as final fields require.
                  guard = strings;
                  NAMESPACE = guard[6];
                  break outer;
               default:
                  strings[count++] = value;
                  if ((position += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(position);
                     continue outer;
                  }
                  // The end of the first source resets position and switches to the second source
                  // with an initial chunk length of 12; the statements after the switch then
                  // switch the key to 29 and the stage to 0.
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

   /**
    * toArray fills the array sized from the list, so the result holds the references in insertion
    * order; each call builds a new array.
    */
   public Reference[] getReferenceArray() {
      Reference[] arr = new Reference[references.size()];
      return (Reference[]) references.toArray(arr);
   }

   public XmlObject[] getObjectArray() {
      XmlObject[] arr = new XmlObject[objects.size()];
      return (XmlObject[]) objects.toArray(arr);
   }

   public SignatureProperties getCertificate() {
      return certificate;
   }

   public void setCertificate(SignatureProperties certificate) {
      this.certificate = certificate;
   }

   /**
    * Returns the live list rather than a copy.
    */
   public ArrayList getObjects() {
      return objects;
   }

   public SignedInfo getSignatureValue() {
      return signatureValue;
   }

   public void setSignatureValue(SignedInfo signatureValue) {
      this.signatureValue = signatureValue;
   }

   public ArrayList getReferences() {
      return references;
   }

   public X509Data getKeyInfo() {
      return keyInfo;
   }

   public void setKeyInfo(X509Data keyInfo) {
      this.keyInfo = keyInfo;
   }

   public Manifest getSignedProperties() {
      return signedProperties;
   }

   public void setSignedProperties(Manifest signedProperties) {
      this.signedProperties = signedProperties;
   }

   public KeyName getCanonicalizationMethod() {
      return canonicalizationMethod;
   }

   public void setCanonicalizationMethod(KeyName canonicalizationMethod) {
      this.canonicalizationMethod = canonicalizationMethod;
   }

   public SignedValue getSignatureMethod() {
      return signatureMethod;
   }

   public void setSignatureMethod(SignedValue signatureMethod) {
      this.signatureMethod = signatureMethod;
   }

   /**
    * Produces the encoded bytes: a header line, a prefixed element, then each part's own encoding,
    * appended in a fixed order, and finally the tag named by entry 6. Every single-valued part
    * must be non-null, because encode is called on each of them. The padding and encoding are
    * passed unchanged to every child encoder.
    */
   public byte[] buildSignedXml(String padding, String encoding) {
      XmlWriter xmlWriter = new XmlWriter(padding, encoding);
      String flags = pl.com.galmelix.xml.signature.XmlSignature.getNamespacePrefix();
      // Builds the header by replacing each occurrence of table entry 3 inside entry 4 with the
      // encoding name.
      String header = StringUtil.replace(guard[4], guard[3], encoding);
      xmlWriter.writeText(header, true);
      xmlWriter.writePrefixed(guard[10], modified);
      // Concatenating with an empty string turns a null padding into the text "null" instead of
      // passing null on.
      byte[] signatureMethodXml = signatureMethod.encode(padding + "", encoding);
      xmlWriter.writeRawBytes(signatureMethodXml);
      byte[] canonicalizationMethodXml = canonicalizationMethod.encode(padding + "", encoding);
      xmlWriter.writeRawBytes(canonicalizationMethodXml);
      byte[] signatureValueXml = signatureValue.encode(padding + "", encoding);
      xmlWriter.writeRawBytes(signatureValueXml);
      int index = 0;
      while (true) {
         // getReferenceArray copies the list on every test and every access, so this loop builds
         // two arrays for each reference.
         if (index < getReferenceArray().length) {
            byte[] referenceXml = getReferenceArray()[index].encode(padding + "", encoding);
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
         // The object loop reuses this counter, so it must be set back to zero before the loop
         // ends.
         index = 0;
         break;
      }
      while (true) {
         if (index < getObjectArray().length) {
            byte[] objectXml = getObjectArray()[index].encode(padding + "", encoding);
            xmlWriter.writeRawBytes(objectXml);
            index++;
            if (flags == null) {
               break;
            }
            if (flags != null) {
               continue;
            }
         }
         // After the objects, the remaining parts are written in a fixed order: keyInfo,
         // signedProperties, certificate, issuer, serialNumber, validity, publicKey.
         byte[] keyInfoXml = keyInfo.encode(padding + "", encoding);
         xmlWriter.writeRawBytes(keyInfoXml);
         byte[] signedPropertiesXml = signedProperties.encode(padding + "", encoding);
         xmlWriter.writeRawBytes(signedPropertiesXml);
         byte[] certificateXml = certificate.encode(padding + "", encoding);
         xmlWriter.writeRawBytes(certificateXml);
         byte[] issuerXml = issuer.encode(padding + "", encoding);
         xmlWriter.writeRawBytes(issuerXml);
         byte[] serialNumberXml = serialNumber.encode(padding + "", encoding);
         xmlWriter.writeRawBytes(serialNumberXml);
         byte[] validityXml = validity.encode(padding + "", encoding);
         xmlWriter.writeRawBytes(validityXml);
         byte[] publicKeyXml = publicKey.encode(padding + "", encoding);
         xmlWriter.writeRawBytes(publicKeyXml);
         xmlWriter.writeOpenTag(guard[6]);
         break;
      }
      return xmlWriter.getOutput();
   }

   /**
    * Creates an instance bound to the given node and fills it from the node's direct children,
    * each matched by local name against the table. A repeated single-valued element replaces the
    * earlier one, repeated reference or object elements accumulate in document order, and
    * unmatched names are skipped.
    */
   public static XmlSignature parse(Node node) throws XmlException {
      String flags = pl.com.galmelix.xml.signature.XmlSignature.getNamespacePrefix();
      XmlSignature signature = new XmlSignature();
      signature.setNode(node);
      NodeList nodeList = node.getChildNodes();
      int index = 0;
      while (index < nodeList.getLength()) {
         try {
            // Text and comment children have no local name and return null, which the non-null
            // check below uses to skip them.
            String localName = nodeList.item(index).getLocalName();
            if (flags == null) {
               if (localName.equals(guard[0])) {
                  DigestElement publicKey = DigestElement.parse(nodeList.item(index));
                  signature.setPublicKey(publicKey);
               }
            } else if (localName != null) {
               localName = nodeList.item(index).getLocalName();
               // The first matching entry wins, so if two table entries held the same name, only
               // the earlier branch would ever be taken.
               if (localName.equals(guard[0])) {
                  SignedValue signatureMethod = SignedValue.parse(nodeList.item(index));
                  signature.setSignatureMethod(signatureMethod);
               } else if (nodeList.item(index).getLocalName().equals(guard[16])) {
                  KeyName canonicalizationMethod = KeyName.parse(nodeList.item(index));
                  signature.setCanonicalizationMethod(canonicalizationMethod);
               } else if (nodeList.item(index).getLocalName().equals(guard[15])) {
                  SignedInfo signatureValue = SignedInfo.parse(nodeList.item(index));
                  signature.setSignatureValue(signatureValue);
               } else if (nodeList.item(index).getLocalName().equals(guard[1])) {
                  Reference reference = Reference.parse(nodeList.item(index));
                  signature.addReference(reference);
               } else if (nodeList.item(index).getLocalName().equals(guard[12])) {
                  XmlObject object = XmlObject.parse(nodeList.item(index));
                  signature.addObject(object);
               } else if (nodeList.item(index).getLocalName().equals(guard[13])) {
                  X509Data keyInfo = X509Data.parse(nodeList.item(index));
                  signature.setKeyInfo(keyInfo);
               } else if (nodeList.item(index).getLocalName().equals(guard[9])) {
                  Manifest signedProperties = Manifest.parse(nodeList.item(index));
                  signature.setSignedProperties(signedProperties);
               } else if (nodeList.item(index).getLocalName().equals(guard[8])) {
                  SignatureProperties certificate = SignatureProperties.parse(nodeList.item(index));
                  signature.setCertificate(certificate);
               } else if (nodeList.item(index).getLocalName().equals(guard[14])) {
                  CanonicalizationMethod issuer = CanonicalizationMethod.parse(nodeList.item(index));
                  signature.setIssuer(issuer);
               } else if (nodeList.item(index).getLocalName().equals(guard[7])) {
                  SignatureMethod serialNumber = SignatureMethod.parse(nodeList.item(index));
                  signature.setSerialNumber(serialNumber);
               } else if (nodeList.item(index).getLocalName().equals(guard[5])) {
                  TransformsElement subject = TransformsElement.parse(nodeList.item(index));
                  signature.setSubject(subject);
               } else if (nodeList.item(index).getLocalName().equals(guard[11])) {
                  KeyValue validity = KeyValue.parse(nodeList.item(index));
                  signature.setValidity(validity);
               } else if (nodeList.item(index).getLocalName().equals(guard[2])) {
                  DigestElement publicKey = DigestElement.parse(nodeList.item(index));
                  signature.setPublicKey(publicKey);
               }
            }
         } catch (XmlException e) {
            // The XmlException from a child parser propagates unchanged, and the partly filled
            // instance is discarded.
            throw wrapException(e);
         }
         // While the prefix is non-null, every child is visited; with a null prefix, the loop
         // stops after the first child.
         index++;
         if (flags == null) {
            break;
         }
      }
      return signature;
   }

   /**
    * Appends to the live list behind getReferences and getReferenceArray.
    */
   private void addReference(Reference reference) {
      references.add(reference);
   }

   private void addObject(XmlObject object) {
      objects.add(object);
   }

   /**
    * Maps certificate fields to the string values of the parts: version, serial number and
    * algorithm go to the first three parts, each issuer and subject element becomes one reference
    * or object in order, and the validity bounds and the two unique-id dates fill the next parts.
    * The remaining parts are filled only under the prefix and version conditions below. Parts left
    * unset stay null, which buildSignedXml cannot encode.
    */
   public static XmlSignature fromCertificate(CertificateInfo2 certificate) {
      XmlSignature xmlSignature = new XmlSignature();
      String flags = pl.com.galmelix.xml.signature.XmlSignature.getNamespacePrefix();
      SignedValue signatureMethod = new SignedValue();
      // Each value is stored through its toString form, so the text format comes from the
      // certificate's own types.
      String version = certificate.getVersion().toString();
      signatureMethod.setIdentifier(version);
      xmlSignature.setSignatureMethod(signatureMethod);
      KeyName elementHandler = new KeyName();
      String serial = certificate.getSerialNumber().toString();
      elementHandler.setValue(serial);
      xmlSignature.setCanonicalizationMethod(elementHandler);
      SignedInfo signatureValue = new SignedInfo();
      String algorithm = certificate.getSignatureAlgorithm().toString();
      signatureValue.setValue(algorithm);
      xmlSignature.setSignatureValue(signatureValue);
      int index = 0;
      while (true) {
         // The issuer elements are fetched again on every test, so the loop bound follows whatever
         // array the certificate returns each time.
         if (index < certificate.getIssuerElements().length) {
            Reference reference = new Reference();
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
         // The subject loop reuses the counter, so it must start again from zero.
         index = 0;
         break;
      }
      while (index < certificate.getSubjectElements().length) {
         XmlObject object = new XmlObject();
         String subjectElement = certificate.getSubjectElements()[index].toString();
         object.setValue(subjectElement);
         xmlSignature.addObject(object);
         index++;
         if (flags == null) {
            break;
         }
      }
      X509Data keyInfo = new X509Data();
      String notBefore = certificate.getNotBefore().toString();
      keyInfo.setValue(notBefore);
      xmlSignature.setKeyInfo(keyInfo);
      Manifest signedProperties = new Manifest();
      String notAfter = certificate.getNotAfter().toString();
      signedProperties.setValue(notAfter);
      xmlSignature.setSignedProperties(signedProperties);
      SignatureProperties certificate2 = new SignatureProperties();
      // The unique-id values are converted to dates and formatted in UTC before being stored as
      // text.
      String issuerDate = DateUtils.formatUtcDate(certificate.getIssuerUniqueId().toDate());
      certificate2.setValue(issuerDate);
      xmlSignature.setCertificate(certificate2);
      CanonicalizationMethod issuer = new CanonicalizationMethod();
      String subjectDate = DateUtils.formatUtcDate(certificate.getSubjectUniqueId().toDate());
      issuer.setValue(subjectDate);
      // With a null prefix, the issuer part and all version 4 parts are left unset.
      if (flags != null) {
         xmlSignature.setIssuer(issuer);
         // Only a version value of exactly 4 adds the extension-based parts; any other version
         // leaves them null.
         boolean isVersion4 = certificate.getVersion().intValue() == 4;
         if (isVersion4) {
            SignatureMethod serialNumber = new SignatureMethod();
            if (flags == null) {
               xmlSignature.setSerialNumber(serialNumber);
            } else if (certificate.getExtensionId() != null) {
               serialNumber.setValue(certificate.getExtensionId().toString());
               xmlSignature.setSerialNumber(serialNumber);
            }
            TransformsElement subject = new TransformsElement();
            if (flags == null) {
               xmlSignature.setSubject(subject);
            } else if (certificate.getExtensionSet() != null) {
               subject.setValue(certificate.getExtensionSet().toDottedString());
               xmlSignature.setSubject(subject);
            }
            KeyValue validity = new KeyValue();
            if (flags == null) {
               xmlSignature.setValidity(validity);
            } else if (certificate.getExtensionBytes() != null) {
               // Both binary extension values are converted to text with ByteArrayUtil.toHexString
               // before being stored.
               String extensionHex = ByteArrayUtil.toHexString(certificate.getExtensionBytes().getBits());
               validity.setValue(extensionHex);
               xmlSignature.setValidity(validity);
            }
            DigestElement publicKey = new DigestElement();
            if (flags == null) {
               xmlSignature.setPublicKey(publicKey);
            } else if (certificate.getExtensionSignature() != null) {
               String signatureHex = ByteArrayUtil.toHexString(certificate.getExtensionSignature().toByteArray());
               publicKey.setValue(signatureHex);
               xmlSignature.setPublicKey(publicKey);
            }
         }
      }
      // Writes the shared prefix that parse, buildSignedXml and this method all read, so this call
      // affects how they behave on later calls.
      if (NodeHolder.getInstances() == null) {
         pl.com.galmelix.xml.signature.XmlSignature.setNamespacePrefix("");
      }
      return xmlSignature;
   }

   /**
    * Returns the exception it is given, unchanged, so parse rethrows the original XmlException
    * with its stack trace intact.
    */
   private static XmlException wrapException(XmlException exception) {
      return exception;
   }
}
