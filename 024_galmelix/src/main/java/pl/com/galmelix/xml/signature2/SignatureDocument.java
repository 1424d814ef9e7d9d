package pl.com.galmelix.xml.signature2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.DateFormatter;
import pl.com.galmelix.data.SignatureData;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class SignatureDocument extends XmlNodeBase {

	public static final String ROOT_TAG;
	
    private TextElement header = null;
    private Info info = null;
    private Policy policy = null;
    private ArrayList pages = new ArrayList();
    private ArrayList images = new ArrayList();
    private Properties2 properties = null;
    private ObjectData object = null;
    private Algorithm algorithm = null;
    private SignedInfo signedInfo = null;
    private KeyInfo keyInfo = null;
    private Reference reference = null;
    private Timestamp timestamp = null;
    private Certificate2 certificate = null;

    public SignatureDocument()
    {
    }

    public Page[] pageArray()
    {
        Page pages[] = new Page[this.pages.size()];
        return (Page[])this.pages.toArray(pages);
    }

    public Image2[] imageArray()
    {
        Image2 images[] = new Image2[this.images.size()];
        return (Image2[])this.images.toArray(images);
    }
    
    public Algorithm getAlgorithm()
    {
        return algorithm;
    }

    public void setAlgorithm(Algorithm algorithm)
    {
        this.algorithm = algorithm;
    }

    public ArrayList getImages()
    {
        return images;
    }

    public Policy getPolicy()
    {
        return policy;
    }

    public void setPolicy(Policy policy)
    {
        this.policy = policy;
    }

    public ArrayList getPages()
    {
        return pages;
    }

    public Properties2 getProperties()
    {
        return properties;
    }

    public void setProperties(Properties2 properties)
    {
        this.properties = properties;
    }

    public ObjectData getObject()
    {
        return object;
    }

    public void setObject(ObjectData object)
    {
        this.object = object;
    }

    public SignedInfo getSignedInfo()
    {
        return signedInfo;
    }

    public void setSignedInfo(SignedInfo signedInfo)
    {
        this.signedInfo = signedInfo;
    }

    public KeyInfo getKeyInfo()
    {
        return keyInfo;
    }

    public void setKeyInfo(KeyInfo keyInfo)
    {
        this.keyInfo = keyInfo;
    }

    public Info getInfo()
    {
        return info;
    }

    public void setInfo(Info info)
    {
        this.info = info;
    }

    public TextElement getHeader()
    {
        return header;
    }

    public void setHeader(TextElement header)
    {
        this.header = header;
    }

    public byte[] serialize(String indent, String charSet)
    {
        XmlWriter w = new XmlWriter(indent, charSet);
        w.writeText(StringUtil.replace(tagNames[14], tagNames[15], charSet), true);
        int flag = getFlag();
        w.writeLine(tagNames[11], version);
        w.writeRawBytes(header.serialize(indent + "", charSet));
        w.writeRawBytes(info.serialize(indent + "", charSet));
        w.writeRawBytes(policy.serialize(indent + "", charSet));
        int i = 0;
        // with a zero flag only one entry is written and the index is kept
        while(true)
        {
            if(i < pageArray().length)
            {
                w.writeRawBytes(pageArray()[i].serialize(indent + "", charSet));
                i++;
                if(flag == 0)
                    break;
                if(flag != 0)
                    continue;
                XmlNodeBase.setTable(new int[3]);
            }
            i = 0;
            break;
        }

        while(true)
        {
            if(i < imageArray().length)
            {
                w.writeRawBytes(imageArray()[i].serialize(indent + "", charSet));
                i++;
                if(flag == 0)
                    break;
                continue;
            }
            w.writeRawBytes(properties.serialize(indent + "", charSet));
            w.writeRawBytes(object.serialize(indent + "", charSet));
            w.writeRawBytes(algorithm.serialize(indent + "", charSet));
            w.writeRawBytes(signedInfo.serialize(indent + "", charSet));
            w.writeRawBytes(keyInfo.serialize(indent + "", charSet));
            w.writeRawBytes(timestamp.serialize(indent + "", charSet));
            w.writeRawBytes(certificate.serialize(indent + "", charSet));
            w.writeOpenTag(tagNames[6]);
            break;
        }

        return w.getOutput();
    }
    
    public Reference getReference()
    {
        return reference;
    }

    public void setReference(Reference reference)
    {
        this.reference = reference;
    }

    public Timestamp getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp)
    {
        this.timestamp = timestamp;
    }

    public Certificate2 getCertificate()
    {
        return certificate;
    }

    public void setCertificate(Certificate2 certificate)
    {
        this.certificate = certificate;
    }

    public static SignatureDocument parse(Node node)
        throws XmlException
    {
        int currentState = getState();
        
        SignatureDocument sigDoc = new SignatureDocument();
        sigDoc.setNode(node);
        
        NodeList nl = node.getChildNodes();
        int i = 0;
        while(i < nl.getLength())
        {
            String s = nl.item(i).getLocalName();
            if(currentState != 0)
            {
                // with a non-zero state only the first child is read, as a certificate
                if(s.equals(tagNames[9]))
                    sigDoc.setCertificate(Certificate2.parse(nl.item(i)));
            }
            else if(s != null)
            {
                if(s.equals(tagNames[9]))
                {
                    TextElement textElement = TextElement.parse(nl.item(i));
                    sigDoc.setHeader(textElement);
                }
                else if(nl.item(i).getLocalName().equals(tagNames[16]))
                {
                    Info info = Info.parse(nl.item(i));
                    sigDoc.setInfo(info);
                }
                else if(nl.item(i).getLocalName().equals(tagNames[4]))
                {
                    Policy policy = Policy.parse(nl.item(i));
                    sigDoc.setPolicy(policy);
                }
                else if(nl.item(i).getLocalName().equals(tagNames[8]))
                {
                    Page page = Page.parse(nl.item(i));
                    sigDoc.addPage(page);
                }
                else if(nl.item(i).getLocalName().equals(tagNames[7]))
                {
                    Image2 image = Image2.parse(nl.item(i));
                    sigDoc.addImage(image);
                }
                else if(nl.item(i).getLocalName().equals(tagNames[10]))
                {
                    Properties2 properties = Properties2.parse(nl.item(i));
                    sigDoc.setProperties(properties);
                }
                else if(nl.item(i).getLocalName().equals(tagNames[12]))
                {
                    ObjectData object = ObjectData.parse(nl.item(i));
                    sigDoc.setObject(object);
                }
                else if(nl.item(i).getLocalName().equals(tagNames[13]))
                {
                    Algorithm algorithm = Algorithm.parse(nl.item(i));
                    sigDoc.setAlgorithm(algorithm);
                }
                else if(nl.item(i).getLocalName().equals(tagNames[3]))
                {
                    SignedInfo signedInfo = SignedInfo.parse(nl.item(i));
                    sigDoc.setSignedInfo(signedInfo);
                }
                else if(nl.item(i).getLocalName().equals(tagNames[5]))
                {
                    KeyInfo keyInfo = KeyInfo.parse(nl.item(i));
                    sigDoc.setKeyInfo(keyInfo);
                }
                else if(nl.item(i).getLocalName().equals(tagNames[2]))
                {
                    Reference reference = Reference.parse(nl.item(i));
                    sigDoc.setReference(reference);
                }
                else if(nl.item(i).getLocalName().equals(tagNames[1]))
                {
                    Timestamp timestamp = Timestamp.parse(nl.item(i));
                    sigDoc.setTimestamp(timestamp);
                }
                else if(nl.item(i).getLocalName().equals(tagNames[0]))
                {
                    Certificate2 certificate2 = Certificate2.parse(nl.item(i));
                    sigDoc.setCertificate(certificate2);
                }
            }
            i++;
            if(currentState != 0)
                break;
        }
        return sigDoc;
    }

    private void addPage(Page page)
    {
        pages.add(page);
    }

    private void addImage(Image2 image)
    {
        images.add(image);
    }

    public static SignatureDocument fromSignature(SignatureData signature)
    {
        SignatureDocument sign = new SignatureDocument();
        int currentState = getState();
        TextElement textElement = new TextElement();
        textElement.setValue(signature.getVersion().toString());
        sign.setHeader(textElement);
        Info info = new Info();
        info.setValue(signature.getInfo().toString());
        sign.setInfo(info);
        Policy policy = new Policy();
        policy.setValue(signature.getPolicy().toString());
        sign.setPolicy(policy);
        
        int i = 0;
        while(true)
        {
            if(i < signature.getPages().length)
            {
                Page page = new Page();
                page.setValue(signature.getPages()[i].toString());
                sign.addPage(page);
                i++;
                if(currentState != 0)
                    break;
                continue;
            }
            i = 0;
            break;
        }
        while(i < signature.getImages().length)
        {
            Image2 image = new Image2();
            image.setValue(signature.getImages()[i].toString());
            sign.addImage(image);
            i++;
            if(currentState != 0)
                break;
        }
        Properties2 properties = new Properties2();
        properties.setValue(signature.getProperties().toString());
        sign.setProperties(properties);
        ObjectData object = new ObjectData();
        object.setValue(signature.getObject().toString());
        sign.setObject(object);
        
        Algorithm algorithm = new Algorithm();
        algorithm.setAlgorithm(DateFormatter.decode(signature.getAlgorithm().getValue()));
        sign.setAlgorithm(algorithm);
        SignedInfo signedInfo = new SignedInfo();
        signedInfo.setValue(DateFormatter.decode(signature.getSignedInfo().getValue()));
        
        if(currentState == 0)
        {
            sign.setSignedInfo(signedInfo);
            // the remaining elements are only present in version 4
            if(signature.getVersion().intValue() == 4)
            {
                KeyInfo keyInfo = new KeyInfo();
                if(signature.getKeyInfo() != null)
                {
                    keyInfo.setValue(signature.getKeyInfo().toString());
                    sign.setKeyInfo(keyInfo);
                }
                Reference reference = new Reference();
                if(signature.getReference() != null)
                {
                    reference.setValue(signature.getReference().getData());
                    sign.setReference(reference);
                }
                Timestamp timestamp = new Timestamp();
                if(signature.getTimestamp() != null)
                {
                    timestamp.setValue(ByteArrayUtil.toHexString(signature.getTimestamp().getData()));
                    sign.setTimestamp(timestamp);
                }
                Certificate2 certificate = new Certificate2();
                if(signature.getCertificate() != null)
                {
                    certificate.setValue(ByteArrayUtil.toHexString(signature.getCertificate().getValue()));
                    sign.setCertificate(certificate);
                }
            }
        }
        
        if(getTable() == null)
            setState(currentState + 1);
        return sign;
    
    }
    
    public static void setState(int i)
    {
        state = i;
    }

    public static int getState()
    {
        return state;
    }
    
    public static int getFlag()
    {
        if(getState() == 0)
            return 17;
        return 0;
    }
    
    private static XmlException wrapException(XmlException xmlexception)
    {
        return xmlexception;
    }

	private static int state;
	private static final String[] tagNames;
    static 
    {
        // the tag names are stored as xor-encoded chunks, each prefixed by its length
        String[] decoded = new String[17];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\t';
        int pos = -1;
        int key = 64;
        boolean secondBlock = false;
        setState(0);
        while(true)
        {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for(int k = 0; k < chars.length; k++)
            {
                int mask;
                switch(k % 7)
                {
                case 0:
                    mask = 59;
                    break;
                case 1:
                    mask = 18;
                    break;
                case 2:
                    mask = 94;
                    break;
                case 3:
                    mask = 18;
                    break;
                case 4:
                    mask = 67;
                    break;
                case 5:
                    mask = 80;
                    break;
                default:
                    mask = 61;
                    break;
                }
                chars[k] = (char)(chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if(pos < packedLength)
            {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if(secondBlock)
                break;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u000f';
            pos = -1;
            key = 58;
            secondBlock = true;
        }

        tagNames = decoded;
        ROOT_TAG = tagNames[6];
    }
}
