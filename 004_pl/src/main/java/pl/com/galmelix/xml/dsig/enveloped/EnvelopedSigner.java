package pl.com.galmelix.xml.dsig.enveloped;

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
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.Document2;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.Indent;
import pl.com.galmelix.xml.document.ItemList;
import pl.com.galmelix.xml.document.Resource;
import pl.com.galmelix.xml.document.SignatureMethod;
import pl.com.galmelix.xml.document.SignatureMethod2;
import pl.com.galmelix.xml.document.SignatureValue;
import pl.com.galmelix.xml.document.XPathSelector;
import pl.com.galmelix.xml.document.XmlSignature;
import pl.com.galmelix.xml.document.XmlTextElement;
import pl.com.galmelix.xml.signing.XadesUtils;

public class EnvelopedSigner extends SigningAdapter {

    private boolean signed = false;
    private static String[] sharedStrings;
    private static final String[] messages;

    static {
        // decodes the message table, stored in two encoded parts
        String[] tmp = new String[21];
        int strNumber = 0;
        setSharedStrings(new String[2]);
        String s = "";
        int length = s.length();
        char ch = '\u001d';
        int offset = -1;
        int seed = 57;
        boolean secondPart = false;

        while (true) {
            offset++;
            char[] charSet = s.substring(offset, offset + ch).toCharArray();
            int charSetIndex = 0;
            do {
                int byteMask;
                switch (charSetIndex % 7) {
                    case 0:
                        byteMask = 92;
                        break;
                    case 1:
                        byteMask = 76;
                        break;
                    case 2:
                        byteMask = 107;
                        break;
                    case 3:
                        byteMask = 77;
                        break;
                    case 4:
                        byteMask = 55;
                        break;
                    case 5:
                        byteMask = 27;
                        break;
                    default:
                        byteMask = 47;
                        break;
                }
                charSet[charSetIndex] = (char) (charSet[charSetIndex] ^ (seed ^ byteMask));
                charSetIndex++;
            } while (charSetIndex < charSet.length);

            tmp[strNumber++] = new String(charSet).intern();
            if ((offset += ch) < length) {
                ch = s.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            s = "";
            length = s.length();
            ch = '&';
            offset = -1;
            seed = 80;
        }

        messages = tmp;
    }

    public EnvelopedSigner() {
    }

    public boolean getSigned() {
        return signed;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    private XmlSignature createSignature(String hash) throws URISyntaxException {
        String string = MessageManager.getMessage(messages[4]);
        LogDispatcher.log(string);
        XmlSignature sign = new XmlSignature();
        Indent.setDefaultPrefix("");
        sign.setId(XMLUtils.generateUUID());
        Resource resource = new Resource();
        URI uri = new URI("");
        resource.setUri(uri);

        XPathSelector xPath = null;
        try {
            xPath = new XPathSelector(messages[15]);
            xPath.setNamespace(messages[1]);
        } catch (Exception ex) {
            // the selector stays unset when it cannot be built
        }

        ItemList list = new ItemList();
        list.addItem(xPath);

        resource.setContent(list);

        DigestMethod m = new DigestMethod();
        m.setAlgorithm(messages[10]);
        XmlTextElement value = new XmlTextElement();
        value.setValue(hash);

        resource.setOptions(m);
        resource.setSchedule(value);

        SignatureMethod s = new SignatureMethod();
        s.setAlgorithm(CanonicalizationMethods.C14N_WITH_COMMENTS.toString());

        SignatureMethod2 resources = new SignatureMethod2();
        resources.setAlgorithm(messages[20]);

        Document2 statistics = new Document2();

        statistics.getFiles().add(resource);
        statistics.setSettings(s);
        statistics.setResources(resources);
        sign.setDocument(statistics);

        string = MessageManager.getMessage(messages[9]);
        LogDispatcher.log(string);
        return sign;
    }

    private XmlSignature applySignature(XmlSignature sign, byte[] hash) throws PasswordException, Exception {
        setStep(1);
        String key = messages[13];
        String message = MessageManager.getMessage(key);
        LogDispatcher.log(message);

        byte[] signature = properties.getKeyCertInfo().getPrivateProvider()
                .signData(hash, SupportedDigestAlgorithm.SHA1, properties.getKeyCertInfo(), password);
        message = MessageManager.getMessage(messages[18]);
        LogDispatcher.log(message);
        setState(1);
        SignatureValue value = new SignatureValue();
        value.setValue(properties.getPublicProvider().binToB64(signature));
        sign.setSignatureValue(value);
        sign.setQualifyingProperties(XadesUtils.create(properties.getKeyCertInfo()));
        return sign;
    }

    public byte[] signDocument(InputData document) throws PasswordException, Exception {

        String[] tmp2 = getSharedStrings();
        String key10 = messages[3];

        DocumentBuilder builder = XMLUtils.getDocumentBuilderFactoryInstance().newDocumentBuilder();
        InputStream inStream = DataReader.openStream(document);
        Document docu;
        try {
            docu = builder.parse(inStream);
        } catch (Exception ex) {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception closeEx) {
                    // the parse error is reported instead
                }
            }
            throw ex;
        }

        NodeList nodes = docu.getElementsByTagName(key10);
        if (tmp2 != null && nodes == null) {
            throw new Exception(messages[19] + key10 + "");
        }

        if (tmp2 != null && nodes.getLength() == 0) {
            throw new Exception(messages[8] + key10 + "");
        }

        Node base = nodes.item(nodes.getLength() - 1);
        if (base == null) {
            throw new Exception(messages[8] + key10 + "");
        }

        String editedDocument = XMLUtils.toCanonVersionString(CanonicalizationMethods.C14N_WITH_COMMENTS, docu);
        IPublicProvider pubPro = properties.getPublicProvider();
        String key = messages[14];
        byte[] dv = pubPro.hashMessage(editedDocument.getBytes(key), SupportedDigestAlgorithm.SHA1);
        String mv = properties.getPublicProvider().binToB64(dv);
        XmlSignature sign = createSignature(mv);

        String string_4_ = MessageManager.getMessage(messages[12]);
        LogDispatcher.log(string_4_);
        Node adopted = XMLUtils.createAdoptedNode(base, sign.toElement("", messages[11]));

        Node signatureNode = adopted.getChildNodes().item(1);
        String signatureString = XMLUtils.toCanonVersionString(CanonicalizationMethods.C14N_WITH_COMMENTS, signatureNode);
        byte[] signatureBytes = properties.getPublicProvider().hashMessage(signatureString.getBytes(messages[11]), SupportedDigestAlgorithm.SHA1);

        XMLUtils.removeAdoptedNode(base, adopted);
        LogDispatcher.log(MessageManager.getMessage(messages[7]));
        sign = applySignature(sign, signatureBytes);
        key = messages[11];
        XMLUtils.addXMLChildToNode(base, sign.toElement("", key));
        byte[] returnbytearray = XmlSerializer.serialize((Node) docu);
        if (tmp2 == null) {
            NodeHolder.setInstances(new NodeHolder[4]);
        }

        return returnbytearray;
    }

    public void signFile(URI filePath, URI destinationPath, SigningProperties properties) throws PasswordException, Exception {

        this.properties = properties;

        byte[] signedDocument = null;
        String sf = messages[17];
        LogDispatcher.log(MessageManager.getMessage(sf));
        InputData inData = new InputData(filePath);
        signedDocument = signDocument(inData);
        LogDispatcher.log(MessageManager.getMessage(messages[0]));
        setStep(2);
        LogDispatcher.log(MessageManager.getMessage(messages[6]));
        DataWriter.writeData(destinationPath, signedDocument);
        String dd = MessageFormat.format(MessageManager.getMessage(messages[2]), ByteUtils.toDisplayString(destinationPath));
        LogDispatcher.log(dd);
        setState(2);
        if (NodeHolder.getInstances() == null) {
            setSharedStrings(new String[3]);
        }
    }

    public void signToOutput(InputData document, OutputData destination, SigningProperties properties) throws PasswordException, Exception {
        this.properties = properties;
        LogDispatcher.log(MessageManager.getMessage(messages[5]));
        byte[] signedDocument = null;

        OutputStream out = destination.toStream();
        InputData indata = document;
        signedDocument = signDocument(indata);
        out.write(signedDocument);
        String[] tmp = getSharedStrings();

        out.flush();
        out.close();
        if (tmp == null) {
            return;
        }
        if (destination.isServerStorage()) {
            DataWriter.writeData(destination.getURI(), destination.toBytes());
        }

        LogDispatcher.log(MessageManager.getMessage(messages[16]));
        setStep(2);
        setState(2);
    }

    public static void setSharedStrings(String[] sharedStrings) {
        EnvelopedSigner.sharedStrings = sharedStrings;
    }

    public static String[] getSharedStrings() {
        return sharedStrings;
    }
}
