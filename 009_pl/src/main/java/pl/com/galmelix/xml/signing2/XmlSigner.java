/*
 * Signs an XML document with an enveloped signature. signDocument parses the input, picks the last
 * element with a configured tag name and hashes the whole document, canonicalized with comments,
 * using SHA-1. It then builds a signature item that carries that digest, inserts it briefly to
 * canonicalize and hash one of its children, signs that hash, and appends the finished item under
 * the chosen element. signFile and signToStream set the signing properties, call signDocument and
 * write the serialized bytes to a URI or a buffer. Message keys and literals come from a static
 * table built once at class load.
 */
package pl.com.galmelix.xml.signing2;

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
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.ResourceBuffer;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.engine.Attachment;
import pl.com.galmelix.xml.engine.CanonicalizationMethod;
import pl.com.galmelix.xml.engine.Config;
import pl.com.galmelix.xml.engine.Item;
import pl.com.galmelix.xml.engine.NodeContext;
import pl.com.galmelix.xml.engine.Signature2;
import pl.com.galmelix.xml.engine.SignatureMethod;
import pl.com.galmelix.xml.engine.SignatureValue;
import pl.com.galmelix.xml.engine.SimpleXmlEngine;
import pl.com.galmelix.xml.engine.Transforms;
import pl.com.galmelix.xml.engine.XPathNodeFilter;
import pl.com.galmelix.xml.keys.KeyInfoBuilder;

/**
 * signingProperties, password, beginStep and endStep are not declared here, so they come from
 * SigningAdapter2; signingProperties must be set before signDocument runs.
 */
public class XmlSigner extends SigningAdapter2
{
    private boolean enabled = false;
    /**
     * Static, so shared by every instance and thread; signDocument and signToStream change their
     * behaviour when it is non-null at entry.
     */
    private static String currentId;
    /**
     * Filled once in the static block, and every log key, tag name, charset and algorithm
     * identifier in this class is read from it by index.
     */
    private static final String[] strings;

    static
    {
        // Runs before the table is built, so currentId starts out null on each class load.
        setCurrentId(null);
        strings = decodeStrings();
    }

    public boolean getEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean value)
    {
        enabled = value;
    }

    
    /**
     * Builds the unsigned signature item. It has a fresh id and one context whose empty URI refers
     * to the current document, with an XPath filter transform and the base64 document digest as
     * content. Canonicalization is C14N with comments, and the signature method algorithm comes
     * from the table.
     */
    private Item buildSignatureElement(String digest) throws URISyntaxException
    {
        Log.log(MessageManager.getMessage(strings[2]));
        Item signaturePh = new Item();
        Config.get("");
        signaturePh.setId(XmlUtils.generateId());
        NodeContext root = new NodeContext();
        root.setUri(new URI(""));
        XPathNodeFilter filter = null;
        try
        {
            filter = new XPathNodeFilter(strings[12]);
            filter.setExpression(strings[9]);
        }
        catch (Exception ignored)
        {
        }
        Transforms tr = new Transforms();
        tr.add(filter);
        root.setTransforms(tr);
        Attachment attachment = new Attachment();
        attachment.setValue(strings[6]);
        SimpleXmlEngine content = new SimpleXmlEngine();
        content.setValue(digest);
        root.setAttachment(attachment);
        root.setContent(content);
        CanonicalizationMethod cm = new CanonicalizationMethod();
        cm.setAlgorithm(CanonicalizationMethods.C14N_WITH_COMMENTS.toString());
        SignatureMethod sm = new SignatureMethod();
        sm.setAlgorithm(strings[17]);
        Signature2 signature = new Signature2();
        signature.getContexts().add(root);
        signature.setCanonicalizationMethod(cm);
        signature.setSignatureMethod(sm);
        signaturePh.setSignature(signature);
        Log.log(MessageManager.getMessage(strings[13]));
        return signaturePh;
    }

    /**
     * Mutates and returns the same item, adding a SignatureValue and a KeyInfo. The private
     * signing call is wrapped in progress step 1.
     */
    private Item addSignature(Item xades, byte[] digest) throws PasswordException, Exception
    {
        beginStep(1);
        Log.log(MessageManager.getMessage(strings[4]));
        // The digest passed in is already a SHA-1 hash; the SHA1 argument tells the provider which
        // algorithm produced it.
        byte[] signature = signingProperties.getKeyCertInfo().getPrivateProvider().signData(digest, SupportedDigestAlgorithm.SHA1, signingProperties.getKeyCertInfo(), password);
        Log.log(MessageManager.getMessage(strings[20]));
        endStep(1);
        SignatureValue sigValElem = new SignatureValue();
        sigValElem.setValue(signingProperties.getPublicProvider().binToB64(signature));
        xades.setSignatureValue(sigValElem);

        // KeyInfo is built from the same key and certificate info that produced the signature, so
        // a verifier gets the matching certificate.
        xades.setKeyInfo(KeyInfoBuilder.build(signingProperties.getKeyCertInfo()));
        return xades;
    }

    public byte[] signDocument(TransportResource input) throws PasswordException, Exception
    {
        String elementName = strings[1];
        String old = XmlSigner.getCurrentId();
        DocumentBuilder docBuilder = XmlUtils.getNamespaceFactory().newDocumentBuilder();
        // The stream is closed here only when parsing fails, and the parse error is rethrown
        // afterwards.
        InputStream docStream = DataReader.openInputStream(input);
        Document document;
        try
        {
            document = docBuilder.parse(docStream);
        }
        catch (Exception parseError)
        {
            if (docStream != null)
            {
                try
                {
                    docStream.close();
                }
                catch (Exception ignored)
                {
                }
            }
            throw parseError;
        }
        NodeList matchingNodes = document.getElementsByTagName(elementName);
        if (matchingNodes == null)
        {
            throw new Exception(strings[15] + elementName + "");
        }
        if (matchingNodes.getLength() == 0)
        {
            throw new Exception(strings[8] + elementName + "");
        }
        // The last match is chosen: with three matching elements, getLength() is 3 and item(2) is
        // taken.
        Node node = matchingNodes.item((int)(matchingNodes.getLength() - 1));
        if (node == null)
        {
            throw new Exception(strings[8] + elementName + "");
        }
        // Canonicalized before any signature is inserted, so the first digest covers the document
        // without its signature.
        String documentText = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, document);
        byte[] digest = signingProperties.getPublicProvider().hashMessage(documentText.getBytes(strings[19]), SupportedDigestAlgorithm.SHA1);
        String documentDigest = signingProperties.getPublicProvider().binToB64(digest);
        Item xades = buildSignatureElement(documentDigest);
        Log.log(MessageManager.getMessage(strings[11]));
        // The item is inserted only so that its child at index 1 can be canonicalized as part of
        // this document. It is taken out again before signing, and a fresh copy carrying the
        // signature value is appended afterwards.
        Node insertedNode = XmlUtils.removeNode(node, xades.toNode("", strings[7]));
        String signedPartText = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, insertedNode.getChildNodes().item(1));
        digest = signingProperties.getPublicProvider().hashMessage(signedPartText.getBytes(strings[7]), SupportedDigestAlgorithm.SHA1);
        XmlUtils.removeNode(node, insertedNode);
        Log.log(MessageManager.getMessage(strings[5]));
        xades = addSignature(xades, digest);
        // Appended only after addSignature, so the output holds the complete signature with value
        // and KeyInfo.
        XmlUtils.appendCopy(node, xades.toNode("", strings[7]));
        byte[] result = XmlSerializer.serializeNode((Node) document);
        // The base URI is reset only when currentId was already non-null when this call began.
        if (old != null)
        {
            AbstractXmlNode.setBaseUri("");
        }
        return result;
    }

    /**
     * Stores the settings before signing because signDocument reads them. Writing the output is
     * tracked as progress step 2.
     */
    public void signFile(URI input, URI output, SigningProperties settings) throws PasswordException, Exception
    {
        signingProperties = settings;
        Log.log(MessageManager.getMessage(strings[10]));
        byte[] result = signDocument(new TransportResource(input));
        Log.log(MessageManager.getMessage(strings[0]));
        beginStep(2);
        Log.log(MessageManager.getMessage(strings[18]));
        DataWriter.writeData(output, result);
        String message = MessageFormat.format(MessageManager.getMessage(strings[16]), ByteUtils.toDisplayString(output));
        Log.log(message);
        endStep(2);
        // Setting currentId to "" makes it non-null, which changes the next signDocument and
        // signToStream calls.
        if (AbstractXmlNode.getBaseUri() == null)
        {
            XmlSigner.setCurrentId("");
        }
    }

    public void signToStream(TransportResource input, ResourceBuffer output, SigningProperties settings) throws PasswordException, Exception
    {
        String old = XmlSigner.getCurrentId();
        signingProperties = settings;
        Log.log(MessageManager.getMessage(strings[3]));
        OutputStream outStream = output.getOutputStream();
        // The stream is flushed and closed right after writing, even when the method returns early
        // below.
        outStream.write(signDocument(input));
        outStream.flush();
        outStream.close();
        // When currentId was non-null at entry, the method stops here, so no write to the buffer's
        // URI and no step 2 happen.
        if (old != null)
        {
            return;
        }
        // Only a buffer with a supported scheme also has its buffered bytes written to its URI.
        if (output.hasSupportedScheme())
        {
            DataWriter.writeData(output.getUri(), output.getBufferedData());
        }
        Log.log(MessageManager.getMessage(strings[14]));
        beginStep(2);
        endStep(2);
    }

    public static void setCurrentId(String value)
    {
        currentId = value;
    }

    public static String getCurrentId()
    {
        return currentId;
    }

    // Decodes the two encoded string tables; each chunk is prefixed by its length
    private static String[] decodeStrings()
    {
        // Sized for indexes 0 to 20, the highest index used above being 20.
        String[] result = new String[21];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Only the first chunk length of each table is fixed here; each later length is read from
        // the character that follows the previous chunk.
        int chunkLength = 29;
        int key = 118;
        boolean lastTable = false;
        // Starting at -1 lets the increment at the top of the loop land on 0, and later skip past
        // the length character.
        int pos = -1;
        while (true)
        {
            pos++;
            result[count++] = decodeChunk(encoded.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos < encodedLength)
            {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            // When the first table runs out, the loop switches to the second table with its own
            // first chunk length and key. Returning happens only after the second table ends.
            if (lastTable)
            {
                return result;
            }
            lastTable = true;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 5;
            key = 113;
            pos = -1;
        }
    }

    /**
     * XORs each character with key ^ mask, where the mask cycles through seven values by index.
     * For example, index 8 gives 8 % 7 = 1, so mask 44, and with key 118 the character is XORed
     * with 118 ^ 44 = 90.
     */
    private static String decodeChunk(String chunk, int key)
    {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do
        {
            int mask;
            switch (index % 7)
            {
                case 0:
                    mask = 110;
                    break;
                case 1:
                    mask = 44;
                    break;
                case 2:
                    mask = 61;
                    break;
                case 3:
                    mask = 70;
                    break;
                case 4:
                    mask = 87;
                    break;
                case 5:
                    mask = 104;
                    break;
                default:
                    mask = 50;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        }
        while (index < chars.length);
        // Interning returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }
}
