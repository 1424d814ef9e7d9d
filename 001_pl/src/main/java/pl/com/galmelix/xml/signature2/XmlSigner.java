package pl.com.galmelix.xml.signature2;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter2;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.document.Batch;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.Document2;
import pl.com.galmelix.xml.document.Property;
import pl.com.galmelix.xml.document.Settings2;
import pl.com.galmelix.xml.document.SignatureMethod;
import pl.com.galmelix.xml.document.SignatureValue;
import pl.com.galmelix.xml.document.TextElement;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.signature.ItemGroup;
import pl.com.galmelix.xml.signature.XPathNodeFilter;
import pl.com.galmelix.xml.signing.KeyInfoBuilder;

public class XmlSigner extends SigningAdapter2
{
    private boolean signed = false;
    
    
    public boolean getSigned()
    {
        return this.signed;
    }


    public void setSigned(boolean signed)
    {
        this.signed = signed;
    }


    /**
     * This method creates the template for XML digital signature of xades type.
     * @param fileDigestValue - digest value of the file signed with this signature
     * @return created object
     * @throws URISyntaxException 
     */
    private XadesSignature buildSignature(String fileDigestValue)
                                          throws Exception
    {
        Log.log(MessageManager.getMessage(_sData[16]));
        XadesSignature signature = null;
        
        signature = new XadesSignature();
        Settings2.setPrefix("");
        signature.setUri(XmlUtils.generateId());

        Property resource = new Property();
        resource.setUri(new java.net.URI(""));

        XPathNodeFilter xpath = null;
        try
        {
            // create filter
            xpath = new XPathNodeFilter(_sData[6]);

            // add filter
            xpath.setAlgorithmName(_sData[15]);
        }
        catch (Exception e)
        {
            // the filter is left out when it cannot be built
        }

        ItemGroup item = new ItemGroup();
        item.addItem(xpath);
        resource.setTransforms(Batch.parse(XmlUtils.parseDocumentBytes(item.serialize("", _sData[10])).getDocumentElement()));

        DigestMethod method = new DigestMethod();
        method.setValue(_sData[14]);

        TextElement data = new TextElement();
        data.setText(fileDigestValue);

        resource.setDigestMethod(method);
        resource.setDigestValue(data);

        CanonicalizationMethod canon = new CanonicalizationMethod();
        canon.setValue(CanonicalizationMethods.C14N_WITH_COMMENTS.toString());

        SignatureMethod sig = new SignatureMethod();
        sig.setValue(_sData[18]);

        Document2 element = new Document2();
        element.getEntries().add(resource);
        element.setOptions(canon);
        element.setLayout(sig);

        signature.setKeyInfo(element);

        Log.log(MessageManager.getMessage(_sData[4]));

        return signature;
    }


    /**
     * This method adds signature value field with provided digest value of signed properties tag to the existing signature template.
     * 
     * @param template - signature created with buildSignature() method
     * @param spDigest - digest of signed properties tag
     * @return template with signature value field
     * @throws PasswordException - This exception can occur.
     * @throws Exception
     */
    private XadesSignature addSignatureValue(XadesSignature template,
                                             byte[] spDigest)
                                             throws PasswordException , Exception
    {
        // begin progress
        notifyStart(1);

        Log.log(MessageManager.getMessage(_sData[0]));
        // calculate tags signature
        byte[] spSignature = this.signingProperties.getKeyCertInfo().getPrivateProvider()
            .signData(spDigest, SupportedDigestAlgorithm.SHA1, this.signingProperties.getKeyCertInfo(), this.passwordContainer);
        Log.log(MessageManager.getMessage(_sData[9]));

        // end progress
        notifyEnd(1);

        // build object
        SignatureValue props = new SignatureValue();
        props.setValue(this.signingProperties.getPublicProvider().binToB64(spSignature));
        template.setObjectInfo(props);
        
        // key info
        template.setSignedProperties(KeyInfoBuilder.build(this.signingProperties.getKeyCertInfo()));

        return template;
    }


    /**
     * This method signs passed transport resource.
     * 
     * @param forSignature - transport resource representing xml file
     * @return bytes to be saved - xml content with signature
     * @throws PasswordException - This exception can occur.
     * @throws Exception
     */
    public byte[] signDocument(TransportResource forSignature)
                               throws PasswordException , Exception
    {
        byte[] signingBytes;                                                                         // required bytes for signing
        byte[] fileDigestValue;                                                                      // digest value for signing
        byte[] spDigestValue;                                                                        // digest value of the signature tag

        String tagTo = _sData[13];                                                                   // tag name after which signature should be placed
        
        Integer tagIndex;
        
        String[] dataToSign = getStrings(); 

        XadesSignature template;
        Document document;
        DocumentBuilder builder = XmlUtils.getNamespaceFactory().newDocumentBuilder();
        InputStream stream = null;

        // read document            
        Node appendAfter;
        NodeList elements;
        
        try
        {
            stream = DataReader.openStream(forSignature);
            document = builder.parse(stream);
        }
        catch (Exception e)
        {
            // the stream is closed only when parsing fails
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (Exception ee)
                {} 
            }
            throw e;
        }

        // find last appearance
        // may not exists -> if yes create exception
        elements = document.getElementsByTagName(tagTo);
        if (dataToSign != null)
        {
            if (elements == null)
            {
            throw new Exception(_sData[5] + tagTo + "");
            }
            else
            {
                if (elements.getLength() == 0)
                {
                    throw new Exception(_sData[20] + tagTo + "");
                }
            }
        }
        tagIndex = elements.getLength() - 1;

        appendAfter = elements.item(tagIndex);
        if (appendAfter == null)
        {
            throw new Exception(_sData[20] + tagTo + "");
        }
        
        // begin canonization
        signingBytes = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, document).getBytes(_sData[7]);

        // hashing
        fileDigestValue = this.signingProperties.getPublicProvider().hashMessage(signingBytes, SupportedDigestAlgorithm.SHA1);

        // get fileDigestValue header
        template = buildSignature(this.signingProperties.getPublicProvider().binToB64(fileDigestValue));

        Log.log(MessageManager.getMessage(_sData[1]));

        Node xades = XmlUtils.appendXmlBytes(appendAfter, template.serialize("", _sData[10]));

        // get signature tag
        Node signatureTag = xades.getChildNodes().item(1);

        // begin canonization        
        signingBytes = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, signatureTag).getBytes(_sData[10]);

        // hashing
        spDigestValue = this.signingProperties.getPublicProvider().hashMessage(signingBytes, SupportedDigestAlgorithm.SHA1);

        // remove the template again
        XmlUtils.removeNode(appendAfter, xades);

        Log.log(MessageManager.getMessage(_sData[19]));

        // add signature
        template = addSignatureValue(template, spDigestValue);

        // final signature sign
        XmlUtils.appendXmlBytes(appendAfter, template.serialize("", _sData[10]));

        // save
        // after signing
        signingBytes = XmlSerializer.serializeNode(document);

        if (dataToSign != null)
        {
            return signingBytes;
        }

        // just resetting locking state
        NodeBase.setLocked(NodeBase.isUnlocked());

        return signingBytes;
    }


    /**
     * This method signs file represented by fileUri and saves output to file represented by resultUri.
     * 
     * @param fileUri - file to be signed
     * @param resultUri - signing result
     * @param signingProperties - properties used for signing
     * @throws PasswordException - This exception can occur.
     * @throws Exception
     */
    public void signFile(URI fileUri,
                         URI resultUri,
                         SigningProperties signingProperties)
                         throws PasswordException , Exception
    {
        this.signingProperties = signingProperties;

        Log.log(MessageManager.getMessage(_sData[17]));

        byte[] fileToSign = signDocument(new TransportResource(fileUri));

        Log.log(MessageManager.getMessage(_sData[3]));

        // begin progress
        notifyStart(2);

        Log.log(MessageManager.getMessage(_sData[2]));
        DataWriter.writeData(resultUri, fileToSign);
        Log.log(MessageFormat.format(MessageManager.getMessage(_sData[12]), ByteUtils.toDisplayString(resultUri)));

        // end progress        
        notifyEnd(2);

        if (NodeBase.isUnlocked())
        {
            setStrings(new String[2]);
        }
    }


    /**
     * This method signs file represented by fileUri and saves output to specified stream.
     * 
     * @param fileUri - file to be signed
     * @param operationResult - stream where signed file will be saved
     * @param signingProperties - properties used for signing
     * @throws PasswordException - This exception can occur.
     * @throws Exception
     */
    public void signToStream(TransportResource fileUri,
                             OutputData operationResult,
                             SigningProperties signingProperties)
                             throws PasswordException , Exception
    {
        String[] currentStrings = getStrings();
        this.signingProperties = signingProperties;

        Log.log(MessageManager.getMessage(_sData[11]));

        byte[] fileToSign;
        OutputStream stream = null;

        stream = operationResult.toStream();
        fileToSign = signDocument(fileUri);
        stream.write(fileToSign);
        stream.flush();
        stream.close();

        if (currentStrings == null)
        {
            return;
        }

        if (operationResult.isServerStorage())
        {
            DataWriter.writeData(operationResult.getURI(), operationResult.toBytes());
        }

        Log.log(MessageManager.getMessage(_sData[8]));

        // begin progress
        notifyStart(2);

        // end progress        
        notifyEnd(2);
    }

    private static String[] strings;


    public static void setStrings(String[] strings)
    {
        XmlSigner.strings = strings;
    }


    public static String[] getStrings()
    {
        return XmlSigner.strings;
    }

    private static final String[] _sData;

    static
    {
        // decoded string table
        String[] sData = new String[21];

        String data = "";

        int cursor = 0;
        int index = -1;
        int length = data.length();
        int keySize = 15;
        int seed = 30;
        boolean lastBlock = false;

        setStrings(new String[2]);

        while (true)
        {
            ++index;

            // chunk extract
            char[] unique = data.substring(index, index + keySize).toCharArray();

            int step = 0;
            do
            {
                int iMask;
                switch (step % 7)
                {
                    case 0:
                        iMask = 21;
                        break;
                    case 1:
                        iMask = 48;
                        break;
                    case 2:
                        iMask = 57;
                        break;
                    case 3:
                        iMask = 40;
                        break;
                    case 4:
                        iMask = 70;
                        break;
                    case 5:
                        iMask = 26;
                        break;
                    default:
                        iMask = 53;
                }

                unique[step] = (char) (unique[step] ^ (seed ^ iMask));
                step++;
            }
            while (unique.length > step);

            sData[cursor++] = new String(unique).intern();
            index += keySize;
            if (index < length)
            {
                // the next chunk length is stored in front of the chunk
                keySize = data.charAt(index);
                continue;
            }

            if (lastBlock)
            {
                break;
            }

            // switch to the second block
            data = "";
            length = data.length();
            keySize = ',';
            index = -1;
            seed = 76;
            lastBlock = true;
        }

        _sData = sData;
    }
}
