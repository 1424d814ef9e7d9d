/*
 * Signs an XML document by canonicalizing the whole input with comments kept, hashing it with
 * SHA-1, and building a signature header that carries that digest. It then hashes the header's
 * canonical form as it sits inside the document, signs that second digest with the configured
 * private key, and appends the signed header under the last element whose tag name comes from the
 * keys table. signFile and signToStream store signingProperties before calling signDocument, which
 * reads its providers from that field. The static state array, null after class loading, is shared
 * by every instance and switches several checks and exits.
 */
package pl.com.galmelix.xml.signing2;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CryptoLogger;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.model2.Author;
import pl.com.galmelix.xml.model2.CanonicalizationMethod;
import pl.com.galmelix.xml.model2.Defaults;
import pl.com.galmelix.xml.model2.Document2;
import pl.com.galmelix.xml.model2.Footer2;
import pl.com.galmelix.xml.model2.Header;
import pl.com.galmelix.xml.model2.MediaItem;
import pl.com.galmelix.xml.model2.Sequence;
import pl.com.galmelix.xml.model2.SignatureValue;
import pl.com.galmelix.xml.model2.XPathSelector;
import pl.com.galmelix.xml.model2.XmlTextElement;
import pl.com.galmelix.xml.signing.OptionsElement;

/**
 * Generuje i dodaje do xml podpis v. 2
 */
public class XmlSigner extends SigningAdapter {
    private boolean inProgress = false;

    /**
     * return <b>inProgress</b>
     * @return boolean
     */
    public boolean getInProgress() {
        return this.inProgress;
    }
    /**
     * update <b>inProgress</b>
     * @param inProgress new inProgress value
     */
    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    /**
     * Builds the unsigned header: a media item with an empty URL, a one-selector image sequence,
     * an author and a license holding the base64 document digest, wrapped in a document element
     * with a canonicalization header and a footer. Signature value and key info stay unset until
     * signDigest adds them.
     */
    private Header buildSignature(String hashData) throws URISyntaxException {
        CryptoLogger.log(MessageManager.getMessage(keys[10]));

        Header header = new Header();

        Defaults.apply("");
        header.setId(XmlUtils.generateId());

        MediaItem mediaItem = new MediaItem();

        mediaItem.setUrl(new URI(""));

        // If the constructor throws, null is added to the sequence; if only setExpression throws,
        // the selector is kept without its expression.
        XPathSelector selector = null;
        
        try {
            selector = new XPathSelector(keys[19]);
            selector.setExpression(keys[9]);
        } catch (Exception e) {
            // the selector is used as far as it could be built
        }

        Sequence sequence = new Sequence();
        sequence.addItem(selector);
        
        mediaItem.setImage(sequence);

        Author author = new Author();

        author.setName(keys[5]);

        XmlTextElement license = new XmlTextElement();

        license.setValue(hashData);

        mediaItem.setAuthor(author);
        mediaItem.setLicense(license);

        // Matches the canonicalization signDocument uses for both hashes, so the recorded
        // algorithm describes how the digests were produced.
        CanonicalizationMethod header2 = new CanonicalizationMethod();
        header2.setAlgorithm(CanonicalizationMethods.C14N_WITH_COMMENTS.toString());

        Footer2 footer = new Footer2();
        footer.setValue(keys[3]);

        Document2 document = new Document2();
        document.getFiles().add(mediaItem);
        document.setHeader(header2);
        document.setFooter(footer);

        header.setDocument(document);

        CryptoLogger.log(MessageManager.getMessage(keys[20]));

        return header;
    }

    /**
     * Signs a digest of the embedded header, not of the document, with the private provider from
     * the key and certificate info and the inherited keyPassword. If signData throws, resetStep(1)
     * is not reached. The same header object is returned with its base64 signature and key info
     * set.
     */
    private Header signDigest(Header header, byte[] digestValue) throws PasswordException, Exception {
        setStep(1);

        CryptoLogger.log(MessageManager.getMessage(keys[13]));

        byte[] signatureBuffer = signingProperties.getKeyCertInfo().getPrivateProvider().signData(digestValue,
                SupportedDigestAlgorithm.SHA1, signingProperties.getKeyCertInfo(), keyPassword);

        CryptoLogger.log(MessageManager.getMessage(keys[0]));
        resetStep(1);

        SignatureValue signature = new SignatureValue();
        signature.setValue(signingProperties.getPublicProvider().binToB64(signatureBuffer));

        header.setSignature(signature);
        header.setKeyInfo(OptionsElement.create(signingProperties.getKeyCertInfo()));

        return header;
    }

    /**
     * Podpisuje dokument xml
     * 
     * @param data
     *            dane wejœciowe
     * @return podpisany dokument xml
     */
    public byte[] signDocument(InputData data) throws PasswordException, Exception {
        // Read once, so every null-state branch below sees the same value for the whole call.
        String[] thisState = getState();
        String signatureElementName = keys[14];

        DocumentBuilderFactory factory = XmlUtils.getNamespaceFactory();

        DocumentBuilder builder = factory.newDocumentBuilder();

        InputStream inputStream = DataReader.strings(data);

        Document document;
        try {
            document = builder.parse(inputStream);
        } catch (Exception e) {
            // Because the test is an OR, the stream is closed whenever it exists or state is set;
            // close errors are swallowed so the parse error is what propagates.
            if ((thisState != null) || (inputStream != null)) {
                try {
                    inputStream.close();
                } catch (Exception closeException) {
                    // the parse error is rethrown below
                }
            }
            throw e;
        }

        // Collects every element with that tag name anywhere in the document, in document order.
        NodeList signatureList = document.getElementsByTagName(signatureElementName);

        // These checks run only with null state; with state set, an empty list falls through to
        // the null check below.
        if (thisState == null) {
            if (signatureList == null) {
                throw new Exception(keys[18] + signatureElementName + "");
            }

            if (signatureList.getLength() == 0) {
                throw new Exception(keys[15] + signatureElementName + "");
            }
        }

        // Picks the last match. With an empty list the index is -1, for which DOM's item returns
        // null, so the next check throws.
        Node signatureNode = signatureList.item(signatureList.getLength() - 1);

        if (signatureNode == null) {
            throw new Exception(keys[15] + signatureElementName + "");
        }

        // Hashes the document as parsed, before any signature content is added, using the encoding
        // named in the keys table.
        String documentString = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, document);
        byte[] digestValue = signingProperties.getPublicProvider().hashMessage(documentString.getBytes(keys[17]),
                SupportedDigestAlgorithm.SHA1);
        Header header = buildSignature(signingProperties.getPublicProvider().binToB64(digestValue));

        CryptoLogger.log(MessageManager.getMessage(keys[8]));

        // The header is appended temporarily so its canonical form is taken in the document's own
        // namespace context rather than standalone.
        String nodeHashString = header.serialize("", keys[16]);

        Node embeded = XmlUtils.appendXmlString(signatureNode, nodeHashString);

        // Canonicalizes the second child of the node appendXmlString returned; this hash is what
        // signDigest signs.
        String embededString = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, embeded.getChildNodes().item(1));
        byte[] nodeHashValue = signingProperties.getPublicProvider().hashMessage(embededString.getBytes(keys[16]),
                SupportedDigestAlgorithm.SHA1);

        // Removes the temporary copy; without this the signature element would hold both the
        // unsigned and the signed header.
        XmlUtils.removeNode(signatureNode, embeded);

        CryptoLogger.log(MessageManager.getMessage(keys[6]));

        header = signDigest(header, nodeHashValue);

        // Appends the header again, now with signature value and key info, under the same
        // signature element.
        XmlUtils.appendXmlString(signatureNode, header.serialize("", keys[16]));

        byte[] signedDocument = DomSerializer.serializeDocument((Node) document);

        // With null state the bytes return here and XmlBase is left untouched.
        if (thisState == null) {
            return signedDocument;
        }

        // With state set, XmlBase's initialized flag is assigned the negation of isNotInitialized
        // before the same bytes are returned.
        XmlBase.setInitialized(!XmlBase.isNotInitialized());
        return signedDocument;
    }

    /**
     * Podpisuje plik xml
     * 
     * @param src
     *            url z dokumentem wejœciowym
     * @param signedSrc
     *            url z dokumentem wyjœciowym
     * @param signingProperties
     *            ustawienia podpisu
     */
    public void signFile(URI src, URI signedSrc, SigningProperties signingProperties) throws PasswordException, Exception {
        String[] thisState = getState();
        // Has to be set before signDocument, which reads the public and private providers from
        // this field.
        this.signingProperties = signingProperties;

        CryptoLogger.log(MessageManager.getMessage(keys[2]));
        
        byte[] outdata = signDocument(new InputData(src));
        
        CryptoLogger.log(MessageManager.getMessage(keys[12]));

        // Brackets the write; if writeData throws, resetStep(2) is skipped.
        setStep(2);

        CryptoLogger.log(MessageManager.getMessage(keys[11]));

        DataWriter.writeData(signedSrc, outdata);

        String logInfo = MessageFormat.format(MessageManager.getMessage(keys[1]), ByteUtils.toDisplayString(signedSrc));
        CryptoLogger.log(logInfo);

        resetStep(2);

        // Installs a five-slot array of nulls, making getState non-null for every instance, so
        // later signDocument calls skip their missing-element checks and take the XmlBase path.
        if (XmlBase.isInitialized()) {
            setState(new String[5]);
        }
    }

    /**
     * Generuje dokument podpisany
     * 
     * @param src
     *            dane wejœciowe
     * @param dst
     *            dane wyjœciowe
     * @param signingProperties
     *            ustawienia podpisu
     */
    public void signToStream(InputData src, OutputData dst, SigningProperties signingProperties) throws PasswordException, Exception {
        // Has to be set before signDocument runs below.
        this.signingProperties = signingProperties;

        CryptoLogger.log(MessageManager.getMessage(keys[4]));

        String[] thisState = getState();

        OutputStream outstream = dst.toStream();

        // Bytes reach the stream only after signDocument has produced the whole signed document.
        outstream.write(signDocument(src));
        outstream.flush();
        outstream.close();

        // With state set the method ends here, skipping the server storage copy and the closing
        // log.
        if (thisState != null) {
            return;
        }

        // For server storage the bytes held by dst are written again to its URI.
        if (dst.isServerStorage()) {
            DataWriter.writeData(dst.getURI(), dst.toBytes());
        }

        CryptoLogger.log(MessageManager.getMessage(keys[7]));

        setStep(2);
        resetStep(2);
    }

    /**
     * Static, so one value is shared by all instances; null after class initialization until
     * setState is called.
     */
    private static String[] state;

    /**
     * update local state
     * 
     * @param newstate new state
     */
    public static void setState(String[] newstate) {
        state = newstate;
    }
    
    /**
     * return local state
     * 
     * @return local state
     */
    public static String[] getState() {
        return state;
    }

    /**
     * Filled once by the static block; its entries serve as message keys, element names, an XPath
     * expression and encoding names.
     */
    private static final String[] keys;

    /**
     * static constructor decoding literals
     */
    static {
        java.lang.String code = "";
        java.lang.String[] data = new java.lang.String[21];
        // Keeps counting across both tables, so the second table's strings follow the first's in
        // data.
        byte dataIndex = 0;
        
        String encoded = code;
        int encodedLength = encoded.length();
        
        // Starts at -1 because each pass increments index first; this also steps over the length
        // character between segments.
        int index = -1;
        int partLength = 22;

        // Makes state null from class load on, which is the value signDocument treats as the
        // normal case.
        setState(null);

        int phase = -1;
        int key = 46;

        while (true) {
            index++;
            // The first segment's length is the initial partLength; every later segment is
            // preceded by one character holding its length.
            String part = encoded.substring(index, index + partLength);

            char[] chars = part.toCharArray();
            int charCount = chars.length;
            int charIndex = 0;

            // every char is xored with the table key and a mask repeating every 7 chars
            do {
                int mask;
                switch (charIndex % 7) {
                case 0:
                    mask = 7;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 31;
                    break;
                case 3:
                    mask = 36;
                    break;
                case 4:
                    mask = 87;
                    break;
                case 5:
                    mask = 81;
                    break;
                default:
                    mask = 30;
                    break;
                }

                // XOR with key^mask is its own inverse. For the first table, position 0 uses 46^7
                // = 41 and position 8 uses 8 % 7 = 1, so 46^110 = 64.
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
            } while (++charIndex < charCount);

            // Interned so identical decoded strings share one instance.
            data[dataIndex++] = new String(chars).intern();

            // After the addition index points at the length character of the next segment, if any.
            if ((index += partLength) < encodedLength) {
                partLength = encoded.charAt(index);
                continue;
            }

            // Phase 0 means the second table has been decoded, so the loop ends.
            if (phase == 0) {
                break;
            }

            // second literal table, decoded with its own key
            code = "";
            encoded = code;
            encodedLength = encoded.length();
            index = -1;
            partLength = 35;
            phase = 0;
            key = 55;
        }

        keys = data;
    }
    
    /**
     * Returns the given exception unchanged.
     */
    private static Exception wrapException(Exception ex) {
        return ex;
    }
}
