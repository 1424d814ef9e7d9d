package pl.com.galmelix.xml.signature;


import pl.com.galmelix.crypto.common.utils.ByteUtils;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.SignatureInfo;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 *  The XML signature root component class
 */
public class XmlSignature extends XmlNodeBase
{
    private SignatureValue2 canonicalization = null;
    private SignatureMethod signatureMethod = null;
    private DigestMethod digestMethod = null;
    private ArrayList references = new ArrayList();
    private ArrayList properties = new ArrayList();
    private X509Issuer issuer = null;
    private X509SubjectName subjectName = null;
    private Modulus modulus = null;
    private Exponent exponent = null;
    private KeyName keyName = null;
    private PublicKeyInfo publicKey = null;
    private SerialNumber serialNumber = null;
    private SignatureValue signature = null;

    /**
     *  Constructor
     */
    public XmlSignature()
    {
    }

    /**
     *  Gets canonicalization method
     *
     *@return    The canonicalization method value
     */
    public SignatureValue2 getCanonicalization()
    {
        return this.canonicalization;
    }

    /**
     *  Sets canonicalization method
     *
     *@param  canonicalization The method to set
     */
    public void setCanonicalization(SignatureValue2 canonicalization)
    {
        this.canonicalization = canonicalization;
    }

    /**
     *  Gets XML algorithms references
     *
     *@return    References array
     */
    public Reference[] getReferenceArray()
    {
        Reference rv[] = new Reference[references.size()];
        return (Reference[]) references.toArray(rv);
    }

    /**
     *  Gets XML properties array
     *
     *@return    Properties array
     */
    public Property[] getPropertyArray()
    {
        Property rv[] = new Property[properties.size()];
        return (Property[]) properties.toArray(rv);
    }

    /**
     *  Gets XML RSA key modulus
     *
     *@return    Modulus object
     */
    public Modulus getModulus()
    {
        return this.modulus;
    }

    /**
     *  Sets XML RSA key modulus
     *
     *@param  modulus The modulus to set
     */
    public void setModulus(Modulus modulus)
    {
        this.modulus = modulus;
    }

    /**
     *  Gets XML properties
     *
     *@return    Properties array list
     */
    public ArrayList getProperties()
    {
        return this.properties;
    }

    /**
     *  Gets hash method
     *
     *@return    The digestMethod value
     */
    public DigestMethod getDigestMethod()
    {
        return this.digestMethod;
    }

    /**
     *  Sets hash method
     *
     *@param  digestMethod The method to set
     */
    public void setDigestMethod(DigestMethod digestMethod)
    {
        this.digestMethod = digestMethod;
    }

    /**
     *  Gets XML algorithms references
     *
     *@return    References array list
     */
    public ArrayList getReferences()
    {
        return this.references;
    }

    /**
     *  Gets XML certificate issuer
     *
     *@return    The X509Issuer object
     */
    public X509Issuer getIssuer()
    {
        return this.issuer;
    }

    /**
     *  Sets XML certificate issuer
     *
     *@param  issuer Certificate issuer
     */
    public void setIssuer(X509Issuer issuer)
    {
        this.issuer = issuer;
    }

    /**
     *  Gets XML certificate subject name
     *
     *@return    X509SubjectName instance
     */
    public X509SubjectName getSubjectName()
    {
        return this.subjectName;
    }

    /**
     *  Sets XML certificate subject name
     *
     *@param  subjectName Subject name
     */
    public void setSubjectName(X509SubjectName subjectName)
    {
        this.subjectName = subjectName;
    }

    /**
     *  Gets signature method
     *
     *@return    The signatureMethod value
     */
    public SignatureMethod getSignatureMethod()
    {
        return this.signatureMethod;
    }

    /**
     *  Sets signature method
     *
     *@param  signatureMethod The method to set
     */
    public void setSignatureMethod(SignatureMethod signatureMethod)
    {
        this.signatureMethod = signatureMethod;
    }

    /**
     *  Gets XML RSA key public exponent
     *
     *@return    The Exponent object
     */
    public Exponent getExponent()
    {
        return this.exponent;
    }

    /**
     *  Sets XML RSA key public exponent
     *
     *@param  exponent Public exponent
     */
    public void setExponent(Exponent exponent)
    {
        this.exponent = exponent;
    }

    /**
     *  Gets X509 key identifier
     *
     *@return    Key name object
     */
    public KeyName getKeyName()
    {
        return this.keyName;
    }

    /**
     * Sets X509 key identifier
     *
     * @param  keyName  Key name object to set
     */
    public void setKeyName(KeyName keyName)
    {
        this.keyName = keyName;
    }

    /**
     * Gets public key
     *
     * @return  Public key info object
     */
    public PublicKeyInfo getPublicKey()
    {
        return this.publicKey;
    }

    /**
     * Sets public key
     *
     * @param  publicKey  Public key object to set
     */
    public void setPublicKey(PublicKeyInfo publicKey)
    {
        this.publicKey = publicKey;
    }

    /**
     *  Gets signing certificate serial number
     *
     *@return    Serial number object
     */
    public SerialNumber getSerialNumber()
    {
        return this.serialNumber;
    }

    /**
     * Sets signing certificate serial number
     *
     * @param  serialNumber Serial number
     */
    public void setSerialNumber(SerialNumber serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    /**
     *  Gets signature data
     *
     *@return    Signature value object
     */
    public SignatureValue getSignature()
    {
        return this.signature;
    }

    /**
     * Sets signature data
     *
     * @param  signature Signature value object to set
     */
    public void setSignature(SignatureValue signature)
    {
        this.signature = signature;
    }

    /**
     * XML element label
     */
    public static final String label;
    private static final String table[];
    private static String cache[];

    // Decodes the element name table
    static
    {
        String decoded[] = new String[17];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '0';
        setCache(null);
        int position = -1;
        int key = 12;
        boolean secondPass = false;
        while (true)
        {
            position++;
            char chars[] = encoded.substring(position, position + chunkLength).toCharArray();
            int charIndex = 0;
            do
            {
                int mask;
                switch (charIndex % 7)
                {
                    case 0:
                        mask = 33;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 40;
                        break;
                    case 3:
                        mask = 25;
                        break;
                    case 4:
                        mask = 61;
                        break;
                    case 5:
                        mask = 23;
                        break;
                    default:
                        mask = 3;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < length)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPass)
            {
                break;
            }
            encoded = "";
            length = encoded.length();
            chunkLength = '\u001e';
            position = -1;
            key = 27;
            secondPass = true;
        }
        table = decoded;
        label = table[12];
    }

    /**
     * Serializes XML signature
     *
     * @param  indent         Indent prefix
     * @param  lineSeparator  Line separator value
     * @return                Serialized data
     */
    public byte[] serialize(String indent, String lineSeparator)
    {
        XmlWriter writer = new XmlWriter(indent, lineSeparator);

        String flags[] = getCache();
        writer.writeText(StringUtil.replace(table[0], table[11], lineSeparator), true);
        writer.writePrefixed(table[13], valid);
        writer.writeRawBytes(canonicalization.serialize(indent + "", lineSeparator));
        writer.writeRawBytes(signatureMethod.serialize(indent + "", lineSeparator));
        writer.writeRawBytes(digestMethod.serialize(indent + "", lineSeparator));
        int index = 0;
        while (index < this.getReferenceArray().length)
        {
            writer.writeRawBytes(this.getReferenceArray()[index].serialize(indent + "", lineSeparator));
            index++;
            if (flags != null)
                break;
        }
        // the index is kept when the loop above was interrupted
        if (flags == null)
        {
            index = 0;
        }
        while (index < this.getPropertyArray().length)
        {
            writer.writeRawBytes(this.getPropertyArray()[index].serialize(indent + "", lineSeparator));
            index++;
            if (flags != null)
                return writer.getOutput();
        }
        writer.writeRawBytes(issuer.serialize(indent + "", lineSeparator));
        writer.writeRawBytes(subjectName.serialize(indent + "", lineSeparator));
        writer.writeRawBytes(modulus.serialize(indent + "", lineSeparator));
        writer.writeRawBytes(exponent.serialize(indent + "", lineSeparator));
        writer.writeRawBytes(keyName.serialize(indent + "", lineSeparator));
        writer.writeRawBytes(serialNumber.serialize(indent + "", lineSeparator));
        writer.writeRawBytes(signature.serialize(indent + "", lineSeparator));
        writer.writeOpenTag(table[12]);
        return writer.getOutput();
    }


    /**
     * Parses XML element
     *
     * @param  node  XML DOM object
     * @return       XmlSignature instance
     * @throws XmlException on error
     */
    public static XmlSignature parse(Node node) throws XmlException
    {
        XmlSignature result = new XmlSignature();

        String flags[] = getCache();
        result.setNode(node);
        NodeList children = node.getChildNodes();
        for (int index = 0; index < children.getLength(); index++)
        {
            Node child = children.item(index);
            String localName = child.getLocalName();
            if (flags != null)
            {
                // with flags set only the first child is examined
                if (localName.equals(table[4]))
                {
                    result.setSignature(SignatureValue.parse(child));
                }
                break;
            }
            if (localName == null)
            {
                continue;
            }

            if (localName.equals(table[4]))
            {
                result.setCanonicalization(SignatureValue2.parse(child));
            }
            else if (localName.equals(table[1]))
            {
                result.setSignatureMethod(SignatureMethod.parse(child));
            }
            else if (localName.equals(table[2]))
            {
                result.setDigestMethod(DigestMethod.parse(child));
            }
            else if (localName.equals(table[5]))
            {
                result.addReference(Reference.parse(child));
            }
            else if (localName.equals(table[15]))
            {
                result.addProperty(Property.parse(child));
            }
            else if (localName.equals(table[16]))
            {
                result.setIssuer(X509Issuer.parse(child));
            }
            else if (localName.equals(table[8]))
            {
                result.setSubjectName(X509SubjectName.parse(child));
            }
            else if (localName.equals(table[7]))
            {
                result.setModulus(Modulus.parse(child));
            }
            else if (localName.equals(table[10]))
            {
                result.setExponent(Exponent.parse(child));
            }
            else if (localName.equals(table[9]))
            {
                result.setKeyName(KeyName.parse(child));
            }
            else if (localName.equals(table[3]))
            {
                result.setPublicKey(PublicKeyInfo.parse(child));
            }
            else if (localName.equals(table[6]))
            {
                result.setSerialNumber(SerialNumber.parse(child));
            }
            else if (localName.equals(table[14]))
            {
                result.setSignature(SignatureValue.parse(child));
            }
        }

        return result;
    }

    /**
     * Adds XML algorithm reference value item
     *
     * @param  reference  Reference instance
     */
    private void addReference(Reference reference)
    {
        references.add(reference);
    }


    /**
     * Adds XML property value item
     *
     * @param  property  Property instance
     */
    private void addProperty(Property property)
    {
        properties.add(property);
    }


    /**
     * Creates objects from PKI signature data
     *
     * @param  signature  PKI signature data
     * @return            XmlSignature instance
     */
    public static XmlSignature create(SignatureInfo signature)
    {
        XmlSignature result = new XmlSignature();

        String flags[] = getCache();
        SignatureValue2 canonicalization = new SignatureValue2();
        canonicalization.setValue(signature.getVersion().toString());
        result.setCanonicalization(canonicalization);
        SignatureMethod signatureMethod = new SignatureMethod();
        signatureMethod.setValue(signature.getSignatureMethod().toString());
        result.setSignatureMethod(signatureMethod);
        DigestMethod digestMethod = new DigestMethod();
        digestMethod.setValue(signature.getDigestMethod().toString());
        result.setDigestMethod(digestMethod);

        int index = 0;

        while (index < signature.getReferences().length)
        {
            Reference reference = new Reference();
            reference.setValue(signature.getReferences()[index].toString());
            result.addReference(reference);

            index++;

            if (flags != null)
            {
                break;
            }
        }

        // the index is kept when the loop above was interrupted
        if (flags == null)
        {
            index = 0;
        }

        while (index < signature.getProperties().length)
        {
            Property property = new Property();
            property.setValue(signature.getProperties()[index].toString());
            result.addProperty(property);

            index++;

            if (flags != null)
            {
                break;
            }
        }

        X509Issuer issuer = new X509Issuer();
        issuer.setValue(signature.getIssuer().toString());
        result.setIssuer(issuer);
        X509SubjectName subjectName = new X509SubjectName();
        subjectName.setValue(signature.getSubjectName().toString());
        result.setSubjectName(subjectName);
        Modulus modulus = new Modulus();
        modulus.setValue(ByteUtils.toBase64(signature.getModulus().getBytes()));
        result.setModulus(modulus);
        Exponent exponent = new Exponent();
        exponent.setValue(ByteUtils.toBase64(signature.getExponent().getBytes()));

        if (flags == null)
        {
            result.setExponent(exponent);

            // key and signature details are only taken for version 4
            if (signature.getVersion().intValue() == 4)
            {
                KeyName keyName = new KeyName();

                if (flags == null)
                {
                    if (signature.getKeyName() != null)
                    {
                        keyName.setValue(signature.getKeyName().toString());
                        result.setKeyName(keyName);
                    }
                } else
                {
                    result.setKeyName(keyName);
                }

                PublicKeyInfo publicKey = new PublicKeyInfo();

                if (flags == null)
                {
                    if (signature.getPublicKey() != null)
                    {
                        publicKey.setValue(signature.getPublicKey().getEncoded());
                        result.setPublicKey(publicKey);
                    }
                } else
                {
                    result.setPublicKey(publicKey);
                }

                SerialNumber serialNumber = new SerialNumber();

                if (flags == null)
                {
                    if (signature.getSerialNumber() != null)
                    {
                        serialNumber.setValue(ByteArrayUtil.toHexString(signature.getSerialNumber().getEncoded()));
                        result.setSerialNumber(serialNumber);
                    }
                } else
                {
                    result.setSerialNumber(serialNumber);
                }

                SignatureValue signatureValue = new SignatureValue();

                if (flags == null)
                {
                    if (signature.getSignatureValue() != null)
                    {
                        signatureValue.setValue(ByteArrayUtil.toHexString(signature.getSignatureValue().getBytes()));
                        result.setSignature(signatureValue);
                    }
                } else
                {
                    result.setSignature(signatureValue);
                }
            }
        }

        if (XmlElement.getFlags() == null)
        {
            setCache(new String[2]);
        }

        return result;
    }

    /**
     * Sets the shared flag array
     *
     * @param  values  Flag array
     */
    public static void setCache(String values[])
    {
        cache = values;
    }

    /**
     * Gets the shared flag array
     *
     * @return  Flag array
     */
    public static String[] getCache()
    {
        return cache;
    }
}
