/*
 * Embeds a signature inside an XML document, under the last element whose tag name is held in the
 * message table. signDocument parses the input and hashes the whole document with SHA-1 after
 * canonicalizing it with comments. It builds a signature structure around that digest, briefly
 * attaches it to hash one of its child nodes, detaches it, signs that hash, then attaches the
 * finished signature and serializes the document. signFile and signToOutput must set
 * signingProperties before calling signDocument, which reads it, and both report progress through
 * notifyStart and notifyEnd.
 */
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
import pl.com.galmelix.crypto.library.adapters.SigningAdapter2;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.Batch;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.document.Document2;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.Property;
import pl.com.galmelix.xml.document.Settings2;
import pl.com.galmelix.xml.document.SignatureMethod;
import pl.com.galmelix.xml.document.SignatureValue;
import pl.com.galmelix.xml.document.TextElement;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.document.XmlElement;
import pl.com.galmelix.xml.signing.KeyInfoBuilder;

public class EnvelopedSigner extends SigningAdapter2 {

    /**
     * Read and written only through the accessors; no signing method here changes it.
     */
    private boolean signed = false;
    /**
     * Static, so every instance shares it; signDocument and signToOutput branch on whether it is
     * null, and the static initializer sets it to a two-element array.
     */
    private static String[] sharedStrings;
    /**
     * Filled once by the static initializer and indexed by position for log message keys, tag
     * names, algorithm values and charset names.
     */
    private static final String[] messages;

    static {
        // decodes the message table, stored in two encoded parts
        String[] tmp = new String[21];
        int strNumber = 0;
        setSharedStrings(new String[2]);
        String s = "";
        int length = s.length();
        // Length of the first segment; after each segment, the character found at the new offset
        // gives the length of the next one.
        char ch = '\u001d';
        int offset = -1;
        // Each character is XORed with seed ^ mask, where the mask is picked by the character's
        // position in its segment; the second part uses a different seed.
        int seed = 57;
        boolean secondPart = false;

        while (true) {
            offset++;
            char[] charSet = s.substring(offset, offset + ch).toCharArray();
            int charSetIndex = 0;
            do {
                int byteMask;
                // The mask repeats every seven positions, so positions 0, 7 and 14 of a segment
                // all use the same mask.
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
            // The offset moves past the segment; the character there is read as the next length,
            // and the increment at the loop top then skips over it.
            if ((offset += ch) < length) {
                ch = s.charAt(offset);
                continue;
            }
            // When the first part runs out, decoding restarts on the second part with its own
            // first length and seed; strNumber keeps counting, so those strings follow in tmp, and
            // the loop ends after the second part.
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

    /**
     * Builds the unsigned signature: one reference with a single transform, a digest method and
     * the given base64 digest, plus canonicalization and signature methods, all wrapped in a
     * Document2 passed to setKeyInfo.
     */
    private XadesSignature createSignature(String hash) throws URISyntaxException {
        String string = MessageManager.getMessage(messages[4]);
        LogDispatcher.log(string);
        XadesSignature sign = new XadesSignature();
        Settings2.setPrefix("");
        sign.setUri(XMLUtils.generateUUID());
        Property resource = new Property();
        // An empty reference URI stands for the document that contains the signature.
        URI uri = new URI("");
        resource.setUri(uri);

        XmlElement xPath = null;
        // If building or filling the element throws, xPath stays null and that null is what gets
        // added to the transform list.
        try {
            xPath = new XmlElement(messages[15]);
            xPath.setText(messages[1]);
        } catch (Exception ex) {
            // the selector stays unset when it cannot be built
        }

        Batch list = new Batch();
        list.add(xPath);

        resource.setTransforms(list);

        DigestMethod m = new DigestMethod();
        m.setValue(messages[10]);
        TextElement value = new TextElement();
        value.setText(hash);

        resource.setDigestMethod(m);
        resource.setDigestValue(value);

        CanonicalizationMethod canonicalization = new CanonicalizationMethod();
        canonicalization.setValue(CanonicalizationMethods.C14N_WITH_COMMENTS.toString());

        SignatureMethod resources = new SignatureMethod();
        resources.setValue(messages[20]);

        Document2 statistics = new Document2();

        statistics.getEntries().add(resource);
        statistics.setOptions(canonicalization);
        statistics.setLayout(resources);
        sign.setKeyInfo(statistics);

        string = MessageManager.getMessage(messages[9]);
        LogDispatcher.log(string);
        return sign;
    }

    /**
     * Signs an already computed hash and adds the base64 signature value and the certificate key
     * info to sign; if signing throws, notifyEnd(1) is not reached.
     */
    private XadesSignature applySignature(XadesSignature sign, byte[] hash) throws PasswordException, Exception {
        notifyStart(1);
        String key = messages[13];
        String message = MessageManager.getMessage(key);
        LogDispatcher.log(message);

        // The hash is passed in rather than computed here; SHA1 matches the algorithm signDocument
        // used to produce it.
        byte[] signature = signingProperties.getKeyCertInfo().getPrivateProvider()
                .signData(hash, SupportedDigestAlgorithm.SHA1, signingProperties.getKeyCertInfo(), passwordContainer);
        message = MessageManager.getMessage(messages[18]);
        LogDispatcher.log(message);
        notifyEnd(1);
        SignatureValue value = new SignatureValue();
        value.setValue(signingProperties.getPublicProvider().binToB64(signature));
        sign.setObjectInfo(value);
        sign.setSignedProperties(KeyInfoBuilder.build(signingProperties.getKeyCertInfo()));
        return sign;
    }

    public byte[] signDocument(InputData document) throws PasswordException, Exception {

        String[] tmp2 = getSharedStrings();
        String key10 = messages[3];

        DocumentBuilder builder = XMLUtils.getDocumentBuilderFactoryInstance().newDocumentBuilder();
        // Reads either from the input URI or from the in-memory bytes, depending on isURI.
        InputStream inStream = DataReader.openStream(document.isURI() ? new TransportResource(document.getInputURI()) : new TransportResource(document.getInputBytes()));
        Document docu;
        // When parsing fails, the stream is closed and the parse exception is rethrown; any error
        // raised while closing is dropped.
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
        // These checks run only while sharedStrings is non-null; otherwise an empty list gives
        // item(-1), which DOM returns as null, so the check at 325 catches it.
        if (tmp2 != null && nodes == null) {
            throw new Exception(messages[19] + key10 + "");
        }

        if (tmp2 != null && nodes.getLength() == 0) {
            throw new Exception(messages[8] + key10 + "");
        }

        // The last match becomes the signature's parent; with three matches, index 2 is used.
        Node base = nodes.item(nodes.getLength() - 1);
        if (base == null) {
            throw new Exception(messages[8] + key10 + "");
        }

        // The document digest is taken before any signature is attached, so the signature never
        // covers itself.
        String editedDocument = XMLUtils.toCanonVersionString(CanonicalizationMethods.C14N_WITH_COMMENTS, docu);
        CryptoProvider2 pubPro = signingProperties.getPublicProvider();
        String key = messages[14];
        byte[] dv = pubPro.hashMessage(editedDocument.getBytes(key), SupportedDigestAlgorithm.SHA1);
        String mv = signingProperties.getPublicProvider().binToB64(dv);
        XadesSignature sign = createSignature(mv);

        String string_4_ = MessageManager.getMessage(messages[12]);
        LogDispatcher.log(string_4_);
        // The signature is attached under base for a short time only, so the node hashed next is
        // canonicalized in its place in the document, with the namespaces it inherits from there.
        Node adopted = XMLUtils.createAdoptedNode(base, sign.serialize("", messages[11]));

        // The hash covers only the second child node of the adopted signature, not the whole
        // signature.
        Node signatureNode = adopted.getChildNodes().item(1);
        String signatureString = XMLUtils.toCanonVersionString(CanonicalizationMethods.C14N_WITH_COMMENTS, signatureNode);
        byte[] signatureBytes = signingProperties.getPublicProvider().hashMessage(signatureString.getBytes(messages[11]), SupportedDigestAlgorithm.SHA1);

        // Removed before the real insertion at 348, so the document ends up holding just one
        // signature element.
        XMLUtils.removeAdoptedNode(base, adopted);
        LogDispatcher.log(MessageManager.getMessage(messages[7]));
        sign = applySignature(sign, signatureBytes);
        key = messages[11];
        // Serialized again after applySignature, so this copy carries the signature value and the
        // key info.
        XMLUtils.addXMLChildToNode(base, sign.serialize("", key));
        byte[] returnbytearray = XmlSerializer.serializeNode((Node) docu);
        // When sharedStrings is null, the static NodeHolder instances are replaced with a new
        // array of four nulls.
        if (tmp2 == null) {
            NodeHolder.setInstances(new NodeHolder[4]);
        }

        return returnbytearray;
    }

    /**
     * Signs the file at filePath and writes the result to destinationPath, with the write reported
     * as progress step 2.
     */
    public void signFile(URI filePath, URI destinationPath, SigningProperties properties) throws PasswordException, Exception {

        // Must be set before signDocument, which reads the providers and key data from it.
        this.signingProperties = properties;

        byte[] signedDocument = null;
        String sf = messages[17];
        LogDispatcher.log(MessageManager.getMessage(sf));
        InputData inData = new InputData(filePath);
        signedDocument = signDocument(inData);
        LogDispatcher.log(MessageManager.getMessage(messages[0]));
        notifyStart(2);
        LogDispatcher.log(MessageManager.getMessage(messages[6]));
        DataWriter.writeData(destinationPath, signedDocument);
        String dd = MessageFormat.format(MessageManager.getMessage(messages[2]), ByteUtils.toDisplayString(destinationPath));
        LogDispatcher.log(dd);
        notifyEnd(2);
        // When NodeHolder has no instances, sharedStrings is replaced with a new three-element
        // array.
        if (NodeHolder.getInstances() == null) {
            setSharedStrings(new String[3]);
        }
    }

    /**
     * Writes the signed bytes to the destination stream and then flushes and closes it.
     */
    public void signToOutput(InputData document, OutputData destination, SigningProperties properties) throws PasswordException, Exception {
        this.signingProperties = properties;
        LogDispatcher.log(MessageManager.getMessage(messages[5]));
        byte[] signedDocument = null;

        OutputStream out = destination.toStream();
        InputData indata = document;
        signedDocument = signDocument(indata);
        out.write(signedDocument);
        String[] tmp = getSharedStrings();

        out.flush();
        out.close();
        // With sharedStrings null, the method returns here and skips the server-storage write, the
        // log entry and the step 2 notifications.
        if (tmp == null) {
            return;
        }
        // For server storage, the destination's bytes are also written to its URI.
        if (destination.isServerStorage()) {
            DataWriter.writeData(destination.getURI(), destination.toBytes());
        }

        LogDispatcher.log(MessageManager.getMessage(messages[16]));
        notifyStart(2);
        notifyEnd(2);
    }

    /**
     * Replaces the static array for all instances, which changes the branches taken in
     * signDocument and signToOutput.
     */
    public static void setSharedStrings(String[] sharedStrings) {
        EnvelopedSigner.sharedStrings = sharedStrings;
    }

    public static String[] getSharedStrings() {
        return sharedStrings;
    }
}
