/*
 * Models an XML signature element as a set of optional single child parts plus two ordered lists,
 * references and objects, and moves it between three forms: a DOM node (parse), an ASN.1-style
 * record (fromSignatureData) and encoded bytes (serialize). parse routes each child node by local
 * name to the matching child type's parse method; fromSignatureData builds each child from one
 * record field turned to text; serialize has each child encode itself and joins the bytes in a
 * fixed order. All three read the static namespace prefix, which every instance shares; when it is
 * null, the list steps handle at most one item each. The static initializer sets that prefix to
 * the empty string and fills the label table that supplies the element names.
 */
package pl.com.galmelix.xml.signature;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.encoding.AsnRecord;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class XmlSignature extends XmlNodeBase
{
  /**
   * Set at class init from label 4, the same label serialize passes to writeOpenTag as its last
   * step.
   */
  public static final String    rootTag;

  private SignedValue           signatureValue    = null;

  private KeyName               keyName           = null;

  private SignedInfo            signedInfo        = null;

  /**
   * Holds Reference items in the order they were added; getReferences copies them into a new array
   * on each call, while getReferenceList hands out this live list.
   */
  private ArrayList             references        = new ArrayList();

  /**
   * Holds XmlObject items in the order they were added, exposed both as a copied array and as the
   * live list.
   */
  private ArrayList             objects           = new ArrayList();

  private X509Data              x509Data          = null;

  private Manifest              manifest          = null;

  private SignatureProperties   signatureProperties;

  public CanonicalizationMethod getCanonicalizationMethod()
  {
    return canonicalizationMethod;
  }

  public void setCanonicalizationMethod(CanonicalizationMethod
      canonicalizationMethod)
  {
    this.canonicalizationMethod = canonicalizationMethod;
  }

  public SignatureMethod getSignatureMethod()
  {
    return signatureMethod;
  }

  public void setSignatureMethod(SignatureMethod signatureMethod)
  {
    this.signatureMethod = signatureMethod;
  }

  public TransformsElement getTransformsElement()
  {
    return transformsElement;
  }

  public void setTransformsElement(TransformsElement transformsElement)
  {
    this.transformsElement = transformsElement;
  }

  public KeyValue getKeyValue()
  {
    return keyValue;
  }

  public void setKeyValue(KeyValue keyValue)
  {
    this.keyValue = keyValue;
  }

  public DigestElement getDigestElement()
  {
    return digestElement;
  }

  public void setDigestElement(DigestElement digestElement)
  {
    this.digestElement = digestElement;
  }

  /**
   * The single-valued parts start null; fromSignatureData sets the last four of them only for
   * version 4 records whose matching field is non-null.
   */
  private CanonicalizationMethod canonicalizationMethod = null;

  private SignatureMethod        signatureMethod        = null;

  private TransformsElement      transformsElement      = null;

  private KeyValue               keyValue               = null;

  private DigestElement          digestElement          = null;

  /**
   * Shared by every instance and read at the start of serialize, parse and fromSignatureData; a
   * null value changes how their list loops run.
   */
  private static String          namespacePrefix;

  /**
   * Element names are looked up by fixed index, so parse and serialize depend on the exact order
   * of this table.
   */
  private static final String[]  labels;

  /**
   * toArray fills the right-sized array it is given; anything other than a Reference added through
   * getReferenceList makes it throw ArrayStoreException.
   */
  public Reference[] getReferences()
  {
    Reference[] references = new Reference[this.references.size()];

    return (Reference[])this.references.toArray(references);
  }

  public XmlObject[] getObjects()
  {
    XmlObject[] objects = new XmlObject[this.objects.size()];

    return (XmlObject[])this.objects.toArray(objects);
  }

  public SignatureProperties getSignatureProperties()
  {
    return signatureProperties;
  }

  public void setSignatureProperties(SignatureProperties signatureProperties)
  {
    this.signatureProperties = signatureProperties;
  }

  /**
   * Returns the live list, so items added here show up in getObjects and serialize.
   */
  public ArrayList getObjectList()
  {
    return objects;
  }

  public SignedInfo getSignedInfo()
  {
    return signedInfo;
  }

  public void setSignedInfo(SignedInfo signedInfo)
  {
    this.signedInfo = signedInfo;
  }

  public ArrayList getReferenceList()
  {
    return references;
  }

  public X509Data getX509Data()
  {
    return x509Data;
  }

  public void setX509Data(X509Data x509Data)
  {
    this.x509Data = x509Data;
  }

  public Manifest getManifest()
  {
    return manifest;
  }

  public void setManifest(Manifest manifest)
  {
    this.manifest = manifest;
  }

  public KeyName getKeyName()
  {
    return keyName;
  }

  public void setKeyName(KeyName keyName)
  {
    this.keyName = keyName;
  }

  public SignedValue getSignatureValue()
  {
    return signatureValue;
  }

  public void setSignatureValue(SignedValue signatureValue)
  {
    this.signatureValue = signatureValue;
  }

  /**
   * Every single-valued part is dereferenced without a null check, so all of them must be set
   * before calling, or a NullPointerException is thrown.
   */
  public byte[] serialize(String encoding, String namespaceURI)
  {
    String saveprefix = getNamespacePrefix();
    XmlWriter writer = new XmlWriter(encoding, namespaceURI);
    // The root text is label 15 with each occurrence of label 8 replaced by the namespace URI.
    writer.writeText(StringUtil.replace(labels[15], labels[8], namespaceURI),
        true);
    writer.writePrefixed(labels[16], valid);

    writer.writeRawBytes(signatureValue.encode(encoding + "", namespaceURI));
    writer.writeRawBytes(keyName.encode(encoding + "", namespaceURI));
    writer.writeRawBytes(signedInfo.encode(encoding + "", namespaceURI));
    // With a null prefix, this loop stops after one reference, and i is not reset, so the object
    // loop starts at index 1; with a non-null prefix, 3 references and 2 objects give 3 then 2
    // encoded items.
    int i = 0;
    while (i < getReferences().length)
    {
      writer.writeRawBytes(getReferences()[i].encode(encoding + "",
          namespaceURI));
      i++;
      if (saveprefix == null) break;
    }
    if (saveprefix != null) i = 0;
    while (i < getObjects().length)
    {
      writer.writeRawBytes(getObjects()[i]
        .encode(encoding + "", namespaceURI));
      i++;
      // A null prefix returns after a single object, leaving out the remaining parts and the
      // closing tag.
      if (saveprefix == null) return writer.getOutput();
    }
    writer.writeRawBytes(x509Data.encode(encoding + "", namespaceURI));
    writer.writeRawBytes(manifest.encode(encoding + "", namespaceURI));
    writer.writeRawBytes(signatureProperties.encode(encoding + "",
        namespaceURI));
    writer.writeRawBytes(canonicalizationMethod.encode(encoding + "",
        namespaceURI));
    writer.writeRawBytes(signatureMethod.encode(encoding + "", namespaceURI));
    writer.writeRawBytes(keyValue.encode(encoding + "", namespaceURI));
    writer.writeRawBytes(digestElement.encode(encoding + "", namespaceURI));
    writer.writeOpenTag(labels[4]);
    return writer.getOutput();
  }

  public static XmlSignature parse(Node node)
      throws XmlException
  {
    // The prefix is read once, so changing it while parsing has no effect on this call.
    String saveprefix = getNamespacePrefix();
    XmlSignature result = new XmlSignature();
    result.setNode(node);
    NodeList list = node.getChildNodes();
    for (int i = 0; i < list.getLength(); i++)
    {
      String name = list.item(i).getLocalName();
      // With a null prefix, only the first child is examined: it is parsed as a DigestElement if
      // its name is label 6, and the loop then stops.
      if (saveprefix == null)
      {
        if (name.equals(labels[6])) result
          .setDigestElement(DigestElement.parse(list.item(i)));
        break;
      }
      // DOM reports a null local name for nodes such as text and comments, so they are skipped.
      if (name == null) continue;
      // A later child with the same name replaces an earlier single-valued part, while references
      // and objects build up in document order; names that match no label are ignored.
      if (name.equals(labels[6])) result
        .setSignatureValue(SignedValue.parse(list.item(i)));
      else if (list.item(i).getLocalName().equals(labels[1]))
        result.setKeyName(KeyName.parse(list.item(i)));
      else if (list.item(i).getLocalName().equals(labels[5]))
      {
        result.setSignedInfo(SignedInfo.parse(list.item(i)));
      }
      else if (list.item(i).getLocalName().equals(labels[13])) result
        .addReference(Reference.parse(list.item(i)));
      else if (list.item(i).getLocalName().equals(labels[11])) result
        .addObject(XmlObject.parse(list.item(i)));
      else if (list.item(i).getLocalName().equals(labels[9])) result
        .setX509Data(X509Data.parse(list.item(i)));
      else if (list.item(i).getLocalName().equals(labels[3])) result
        .setManifest(Manifest.parse(list.item(i)));
      else if (list.item(i).getLocalName().equals(labels[10])) result
        .setSignatureProperties(SignatureProperties.parse(list.item(i)));
      else if (list.item(i).getLocalName().equals(labels[12]))
      {
        result.setCanonicalizationMethod(CanonicalizationMethod.parse(list
            .item(i)));
      }
      else if (list.item(i).getLocalName().equals(labels[14])) result
        .setSignatureMethod(SignatureMethod.parse(list.item(i)));
      else if (list.item(i).getLocalName().equals(labels[2])) result
        .setTransformsElement(TransformsElement.parse(list.item(i)));
      else if (list.item(i).getLocalName().equals(labels[7])) result
        .setKeyValue(KeyValue.parse(list.item(i)));
      else if (list.item(i).getLocalName().equals(labels[0])) result
        .setDigestElement(DigestElement.parse(list.item(i)));
    }
    return result;
  }

  private void addReference(Reference reference)
  {
    references.add(reference);
  }

  private void addObject(XmlObject xmlObject)
  {
    objects.add(xmlObject);
  }

  /**
   * Each record field is turned to text: version to the signature value identifier, algorithm id
   * to the key name, serial number to the signed info, subject to the X509 data, and public key to
   * the manifest.
   */
  public static XmlSignature fromSignatureData(AsnRecord signature_)
  {
    XmlSignature result = new XmlSignature();
    String saveprefix = getNamespacePrefix();
    SignedValue signatureValue = new SignedValue();
    signatureValue.setIdentifier(signature_.getVersion().toString());
    result.setSignatureValue(signatureValue);
    KeyName keyName = new KeyName();
    keyName.setValue(signature_.getAlgorithmId().toString());
    result.setKeyName(keyName);
    SignedInfo signedInfo = new SignedInfo();
    signedInfo.setValue(signature_.getSerialNumber().toString());
    result.setSignedInfo(signedInfo);
    // With a null prefix and, say, 2 issuers and 3 validity entries, this yields one reference
    // from issuer 0 and one object from validity 1, because i is left at 1; a non-null prefix
    // gives 2 and 3.
    int i = 0;
    while (i < signature_.getIssuerArray().length)
    {
      Reference reference = new Reference();
      reference.setValue(signature_.getIssuerArray()[i].toString());
      result.addReference(reference);
      i++;
      if (saveprefix == null) break;
    }
    if (saveprefix != null) i = 0;
    while (i < signature_.getValidityArray().length)
    {
      XmlObject xmlObject = new XmlObject();
      xmlObject.setValue(signature_.getValidityArray()[i].toString());
      result.addObject(xmlObject);
      i++;
      if (saveprefix == null) break;
    }
    X509Data x509Data = new X509Data();
    x509Data.setValue(signature_.getSubject().toString());
    result.setX509Data(x509Data);
    Manifest manifest = new Manifest();
    manifest.setValue(signature_.getPublicKey().toString());
    result.setManifest(manifest);
    SignatureProperties signatureProperties = new SignatureProperties();
    // The signature date is stored as a UTC-formatted string through DateUtils.
    signatureProperties.setValue(DateUtils.formatUtcDate(signature_
      .getSignature().toDate()));
    result.setSignatureProperties(signatureProperties);
    CanonicalizationMethod canonicalizationMethod = new CanonicalizationMethod();
    canonicalizationMethod.setValue(DateUtils.formatUtcDate(signature_
      .getDigest().toDate()));
    // The canonicalization method, which holds the formatted digest date, is attached only when
    // the prefix is non-null.
    if (saveprefix != null)
    {
      result.setCanonicalizationMethod(canonicalizationMethod);
      // For a version 4 record, each optional field is copied only when present, and the part
      // built for a missing field is dropped: the nonce as a string, the extensions in dotted
      // form, the MAC bits and the trailer bytes as hex.
      if (signature_.getVersion().intValue() == 4)
      {
        SignatureMethod signatureMethod = new SignatureMethod();
        if (signature_.getNonce() != null)
        {
          signatureMethod.setValue(signature_.getNonce().toString());
          result.setSignatureMethod(signatureMethod);
        }
        TransformsElement transformsElement = new TransformsElement();
        if (signature_.getExtensions() != null)
        {
          transformsElement.setValue(signature_.getExtensions().toDottedString());
          result.setTransformsElement(transformsElement);
        }
        KeyValue keyValue = new KeyValue();
        if (signature_.getMac() != null)
        {
          keyValue.setValue(ByteArrayUtil.toHexString(signature_.getMac()
            .getBits()));
          result.setKeyValue(keyValue);
        }
        DigestElement digestElement = new DigestElement();
        if (signature_.getTrailer() != null)
        {
          digestElement.setValue(ByteArrayUtil.toHexString(signature_
            .getTrailer().toByteArray()));
          result.setDigestElement(digestElement);
        }
      }
    }
    // Resetting the prefix here changes behaviour for every later call on the class, not only for
    // this result.
    if (getRegistry() == null) setNamespacePrefix("");
    return result;
  }

  /**
   * A null prefix switches serialize, parse and fromSignatureData to their single-item paths for
   * all instances.
   */
  public static void setNamespacePrefix(String namespacePrefix)
  {
    XmlSignature.namespacePrefix = namespacePrefix;
  }

  public static String getNamespacePrefix()
  {
    return namespacePrefix;
  }

  // Decodes the label table: two packed strings, each made of parts that are
  // preceded by their length and masked with a per-string key.
  static
  {
    // Seventeen slots match the indices 0 to 16 used elsewhere in the class.
    String[] decoded = new String[17];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    // Each segment length after the first is read from the character that follows the previous
    // segment.
    int segmentLength = '\t';
    // Runs before any label is decoded, so the shared prefix is already non-null once class init
    // ends.
    setNamespacePrefix("");
    int position = -1;
    int key = 68;
    boolean secondPart = false;
    while (true)
    {
      int start = ++position;
      char[] chars = packed.substring(start, start + segmentLength)
        .toCharArray();
      int index = 0;
      do
      {
        int mask;
        // The mask cycles through seven values by character index and is combined by XOR with the
        // per-string key, 68 for the first string and 21 for the second.
        switch (index % 7)
        {
          case 0:
            mask = 106;
            break;
          case 1:
            mask = 78;
            break;
          case 2:
            mask = 99;
            break;
          case 3:
            mask = 34;
            break;
          case 4:
            mask = 58;
            break;
          case 5:
            mask = 122;
            break;
          default:
            mask = 22;
            break;
        }
        chars[index] ^= key ^ mask;
        index++;
      }
      while (index < chars.length);
      // Interned, so equal labels are the same String instance.
      decoded[count++] = new String(chars).intern();
      if ((position += segmentLength) < packedLength)
      {
        segmentLength = packed.charAt(position);
        continue;
      }
      // After the first string is used up, its state is reset with key 21 for the second string,
      // and decoding ends once the second one is finished.
      if (secondPart) break;
      packed = "";
      packedLength = "".length();
      segmentLength = '0';
      position = -1;
      key = 21;
      secondPart = true;
    }
    labels = decoded;
    rootTag = labels[4];
  }
}
