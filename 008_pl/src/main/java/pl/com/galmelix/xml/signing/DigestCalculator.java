/*
 * Computes digests of the data that XML signature references point to, either returning the digest
 * bytes or feeding them into a caller's MessageDigest. Each public entry point reads the reference
 * URI from a MediaItem and its algorithm URI from the item's author key name. It then applies the
 * item's CryptoMethod list in order: XPath selectors narrow the node, encrypted values are
 * re-parsed, and blob and DigestMethod entries end the chain. External data is opened through
 * openReferenceStream, which tries a zip container, then reference wrappers, then local or remote
 * locations. Streams are routed through digestStream, which parses XML only when transforms or a
 * URI fragment are present, and same-document references go through digestSignedInfo on a copied
 * document.
 */
package pl.com.galmelix.xml.signing;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.CryptoLogger;
import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.model2.CanonicalizationMethod;
import pl.com.galmelix.xml.model2.CryptoMethod;
import pl.com.galmelix.xml.model2.DigestMethod;
import pl.com.galmelix.xml.model2.Header;
import pl.com.galmelix.xml.model2.MediaItem;
import pl.com.galmelix.xml.model2.XPathSelector;
import pl.com.galmelix.xml.model2.XmlEncryptedBlob;
import pl.com.galmelix.xml.model2.XmlEncryptedValue;

public class DigestCalculator {

    /**
     * Shared table filled once by the static initializer and read by index for log prefixes, key
     * names compared against transforms, charset names and exception text.
     */
    private static final String[] strings;

    // Decodes the string table: two length-prefixed blocks, each chunk XOR-ed with a block key and a positional mask.
    static {
        String[] decoded = new String[21];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = 'N';
        int position = -1;
        int key = 83;
        boolean lastBlock = false;
        while (true) {
            position++;
            // The chunk starts one past the length character, which the pre-increment of position
            // skips.
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 35;
                        break;
                    case 1:
                        mask = 14;
                        break;
                    case 2:
                        mask = 5;
                        break;
                    case 3:
                        mask = 6;
                        break;
                    case 4:
                        mask = 55;
                        break;
                    case 5:
                        mask = 66;
                        break;
                    default:
                        mask = 86;
                        break;
                }
                // Each character is XOR-ed with the block key combined with one of seven masks,
                // chosen by the character's position in the chunk modulo 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // The character right after a chunk gives the next chunk's length; once the block is
            // used up, the second block is loaded with its own key, and decoding stops after it.
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '3';
            position = -1;
            key = 32;
            lastBlock = true;
        }
        strings = decoded;
    }

    /**
     * Returns the digest of one reference's data. The item's CryptoMethods are applied in list
     * order. A method whose key name equals strings[10] returns the hash of the base64-decoded
     * first non-element child of the node. XPath selectors replace the node, pruning or filtering
     * depending on prune. An encrypted value re-parses its output as the new node. A blob or the
     * final DigestMethod returns its hash. Without transforms, or when the loop ends without
     * returning, the node is canonicalized without comments and then hashed.
     */
    public static byte[] digestReference(MediaItem mediaItem, Node node, boolean prune)
            throws ParserConfigurationException, NoSuchAlgorithmException, CanonicalizationException, CryptoException {
        PublicProvider publicProvider = new PublicProvider();
        String algorithmUri = mediaItem.getAuthor().getKeyName();
        // The digest algorithm comes from the author's key name, so every hash in this method uses
        // the algorithm declared for this item.
        SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromUri(algorithmUri);
        URI uri = mediaItem.getUrl();
        if (mediaItem.getImage() != null && mediaItem.getImage().getItems().size() > 0) {
            CryptoMethod[] methods = mediaItem.getImage().toArray();
            for (int i = 0; i < methods.length; ++i) {
                if (methods[i].getKeyName().equals(strings[10])) {
                    NodeList children = node.getChildNodes();
                    for (int j = 0; j < children.getLength(); ++j) {
                        Node child = children.item(j);
                        // Children with a local name are elements and are skipped, so only text
                        // and other non-element children carry the base64 value; if none exists,
                        // the loop ends and the next method is tried.
                        if (child.getLocalName() != null) {
                            continue;
                        }
                        String encodedValue = child.getNodeValue();
                        MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm.toString());
                        DigestOutputStream digestOutputStream = new DigestOutputStream(messageDigest);
                        CanonicalizerBase canonicalizer = XmlUtils.createTransformer(CanonicalizationMethods.C14N_WITH_COMMENTS);
                        canonicalizer.setWriter(digestOutputStream);
                        canonicalizer.engineCanonicalizeSubTree(node);
                        digestOutputStream.flush();
                        digestOutputStream.close();
                        digestOutputStream.getDigest();
                        // The returned value is the hash of the decoded text, not of the
                        // canonicalized subtree written to the digest stream above.
                        byte[] result = publicProvider.hashMessage(publicProvider.b64ToBin(encodedValue),
                                digestAlgorithm);
                        String message = strings[7] + uri;
                        // The concatenation is never null, so the logged message is the URI's
                        // ASCII form.
                        message = message != null ? uri.toASCIIString() : "";
                        OptionsElement.logDigest(message, result);
                        return result;
                    }
                } else if (methods[i] instanceof XPathSelector) {
                    XPathSelector selector = (XPathSelector) methods[i];
                    // An XPath failure is only printed, and the node stays unchanged for the
                    // following methods.
                    try {
                        if (prune) {
                            node = selector.pruneNodes(node);
                        } else {
                            node = selector.filterNodes(node, mediaItem);
                        }
                    } catch (XPathExpressionException e) {
                        e.printStackTrace();
                    }
                } else if (methods[i] instanceof XmlEncryptedValue) {
                    XmlEncryptedValue encryptedValue = (XmlEncryptedValue) methods[i];
                    PublicProvider valueProvider = new PublicProvider();
                    // An empty URI means the whole document, but a Document node has no owner
                    // document, so the node itself is used in that case.
                    Node source = uri.toString().equals("") && node.getOwnerDocument() != null
                            ? node.getOwnerDocument() : node;
                    byte[] bytes = encryptedValue.encryptToBytes(source);
                    try {
                        // If the output cannot be decoded as XML, the raw output is hashed instead
                        // and returned at once; otherwise its root element becomes the node for
                        // later methods.
                        node = XmlUtils.getRootElement(new XMLDecoder().decode(bytes));
                    } catch (Exception e) {
                        return valueProvider.hashMessage(encryptedValue.encryptToBytes(source), digestAlgorithm);
                    }
                } else if (methods[i] instanceof XmlEncryptedBlob) {
                    byte[] result = publicProvider.hashMessage(
                            ((XmlEncryptedBlob) methods[i]).encryptNodeWithFlags(node), digestAlgorithm);
                    String message = strings[17] + uri;
                    message = message != null ? uri.toASCIIString() : "";
                    OptionsElement.logDigest(message, result);
                    return result;
                } else if (methods[i] instanceof DigestMethod) {
                    DigestMethod digestMethod = (DigestMethod) methods[i];
                    try {
                        Node target;
                        // An empty URI targets the whole owner document; otherwise the URI minus
                        // its first character is looked up as an element id.
                        if (uri.toString().equals("")) {
                            target = node.getOwnerDocument();
                        } else {
                            target = XmlUtils.findNodeInDocument(uri.toString().substring(1), node.getOwnerDocument());
                        }
                        // Only the last method in the list returns a result here; an earlier
                        // DigestMethod does not end the loop.
                        if (i < methods.length - 1) {
                            target = XmlUtils.parseDocumentBytes(digestMethod.digestBytes(target)).getFirstChild();
                            continue;
                        }
                        byte[] result = digestMethod.computeDigest(target, digestAlgorithm);
                        String message = strings[17] + uri;
                        message = message != null ? uri.toASCIIString() : "";
                        OptionsElement.logDigest(message, result);
                        return result;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Default path: the node or its whole document is canonicalized without comments and
        // hashed, for example when the item has no transforms.
        Node source = uri.toString().equals("") && node.getOwnerDocument() != null ? node.getOwnerDocument() : node;
        byte[] result = XmlUtils.digestCanonical(CanonicalizationMethods.C14N_OMMIT_COMMENTS, source, digestAlgorithm);
        String message = strings[17] + uri;
        message = message != null ? uri.toASCIIString() : "";
        OptionsElement.logDigest(message, result);
        return result;
    }

    /**
     * Same traversal as digestReference, but it returns the octets that would be hashed rather
     * than a hash, so a caller can feed them into its own running digest. The strings[4] key name
     * yields the decoded base64 text, a blob yields its encrypted bytes, and a DigestMethod yields
     * its digestBytes output. Without transforms, the canonical serialization without comments is
     * returned.
     */
    public static byte[] digestNode(MediaItem mediaItem, Node node) throws ParserConfigurationException,
            CanonicalizationException, UnsupportedEncodingException, CryptoException {
        PublicProvider publicProvider = new PublicProvider();
        URI uri = mediaItem.getUrl();
        if (mediaItem.getImage() != null && mediaItem.getImage().getItems().size() > 0) {
            CryptoMethod[] methods = mediaItem.getImage().toArray();
            for (int i = 0; i < methods.length; ++i) {
                if (methods[i].getKeyName().equals(strings[4])) {
                    NodeList children = node.getChildNodes();
                    for (int j = 0; j < children.getLength(); ++j) {
                        Node child = children.item(j);
                        if (child.getLocalName() != null) {
                            continue;
                        }
                        return publicProvider.b64ToBin(child.getNodeValue());
                    }
                } else if (methods[i] instanceof XPathSelector) {
                    XPathSelector selector = (XPathSelector) methods[i];
                    try {
                        node = selector.filterNodes(node, mediaItem);
                    } catch (XPathExpressionException e) {
                        e.printStackTrace();
                    }
                } else if (methods[i] instanceof XmlEncryptedValue) {
                    XmlEncryptedValue encryptedValue = (XmlEncryptedValue) methods[i];
                    Node source = uri.toString().equals("") && node.getOwnerDocument() != null
                            ? node.getOwnerDocument() : node;
                    byte[] bytes = encryptedValue.encryptToBytes(source);
                    try {
                        // On a successful decode, the first child of the decoded document becomes
                        // the node; if decoding fails, the raw bytes are returned as the reference
                        // data.
                        node = new XMLDecoder().decode(bytes).getFirstChild();
                    } catch (Exception e) {
                        return bytes;
                    }
                } else if (methods[i] instanceof XmlEncryptedBlob) {
                    return ((XmlEncryptedBlob) methods[i]).encryptNodeWithFlags(node);
                } else if (methods[i] instanceof DigestMethod) {
                    DigestMethod digestMethod = (DigestMethod) methods[i];
                    try {
                        Node target;
                        if (uri.toString().equals("")) {
                            target = node.getOwnerDocument();
                        } else {
                            target = XmlUtils.findNodeInDocument(uri.toString().substring(1), node.getOwnerDocument());
                        }
                        return digestMethod.digestBytes(target);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The owner-document choice matches digestReference, so both methods select the same data
        // for the same item.
        Node source = uri.toString().equals("") && node.getOwnerDocument() != null ? node.getOwnerDocument() : node;
        return XmlUtils.serializeWithTransform(CanonicalizationMethods.C14N_OMMIT_COMMENTS, source);
    }

    /**
     * Resolves a reference and returns its digest. Same-document URIs go through digestSignedInfo.
     * With no supplied data, the reference is opened through openReferenceStream and digested as a
     * stream, and the verifying result records the URI as signed data. With supplied data and an
     * empty URI, the data is parsed and canonicalized with the SignedInfo canonicalization
     * algorithm before hashing; other data is digested as a stream. Failures with supplied data
     * are printed and null is returned.
     */
    public static byte[] resolveReferenceData(Header header, MediaItem mediaItem, byte[] data,
            VerifyingResultWrapper verifyingResultWrapper, VerifyingProperties verifyingProperties, boolean prune)
            throws CanonicalizationException, ParserConfigurationException, SAXException, NoSuchFieldException,
            URISyntaxException, IOException, TransformerFactoryConfigurationError, TransformerException,
            NoSuchAlgorithmException, CryptoException {
        PublicProvider publicProvider = new PublicProvider();
        String algorithmUri = mediaItem.getAuthor().getKeyName();
        SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromUri(algorithmUri);
        // The canonicalization algorithm is read from the header's SignedInfo and is used only
        // when supplied data is parsed as a whole document.
        CanonicalizationMethod canonicalizationMethod = header.getSignedInfo().getCanonicalizationMethod();
        URI uri = mediaItem.getUrl();
        if (uri.toString().startsWith("") || uri.toString().equals("")) {
            byte[] result = digestSignedInfo(header, mediaItem, null, prune);
            String message = strings[19] + algorithmUri + strings[14] + uri;
            message = message != null ? uri.toASCIIString() : "";
            OptionsElement.logDigest(message, result);
            return result;
        }
        String uriString = uri.toString();
        String empty = "";
        if (uriString != empty && data == null) {
            byte[] result;
            // try-with-resources closes the opened stream, and with it any zip entry, file or
            // connection stream, before the wrapper is updated.
            try (InputStream stream = openReferenceStream(uri, verifyingProperties)) {
                result = digestStream(stream, mediaItem, uri, null);
                String message = strings[2] + uri;
                message = message != null ? uri.toASCIIString() : "";
                OptionsElement.logDigest(message, result);
            }
            if (verifyingResultWrapper != null) {
                verifyingResultWrapper.setSignedData(uri);
            }
            return result;
        }
        if (data != null) {
            InputStream stream = null;
            try {
                if (uri.toString().equals("")) {
                    Document document = new XMLDecoder().decode(data);
                    String canonicalXml = XmlUtils.canonicalizeToString(
                            CanonicalizationMethods.fromAlgorithm(canonicalizationMethod.getAlgorithm()), document);
                    PublicProvider documentProvider = new PublicProvider();
                    // The canonical string is encoded with the charset named by strings[12] before
                    // hashing, so the digest covers those encoded bytes.
                    byte[] result = documentProvider.hashMessage(canonicalXml.getBytes(strings[12]), digestAlgorithm);
                    String message = strings[15] + uri;
                    message = message != null ? uri.toASCIIString() : "";
                    OptionsElement.logDigest(message, result);
                    return result;
                }
                if (uri.toString() == "") {
                    byte[] result = publicProvider.hashMessage(data, digestAlgorithm);
                    String message = strings[15] + uri;
                    message = message != null ? uri.toASCIIString() : "";
                    OptionsElement.logDigest(message, result);
                    return result;
                }
                stream = new ByteArrayInputStream(data);
                byte[] result = digestStream(stream, mediaItem, uri, null);
                String message = strings[15] + uri;
                message = message != null ? uri.toASCIIString() : "";
                OptionsElement.logDigest(message, result);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        }
        return null;
    }

    /**
     * Streams the canonical form of the node's subtree straight into the given digest through a
     * DigestOutputStream, so no full copy of the serialization is built. If no canonicalizer
     * exists for the requested method, the digest is left untouched. The stream is not flushed or
     * closed here.
     */
    public static void updateDigestCanonical(MessageDigest messageDigest, CanonicalizationMethods canonicalization, Node node)
            throws CanonicalizationException, UnsupportedEncodingException, NoSuchAlgorithmException {
        DigestOutputStream digestOutputStream = new DigestOutputStream(messageDigest);
        CanonicalizerBase canonicalizer = XmlUtils.createTransformer(canonicalization);
        if (canonicalizer == null) {
            return;
        }
        canonicalizer.setWriter(digestOutputStream);
        canonicalizer.engineCanonicalizeSubTree(node);
    }

    /**
     * Counterpart of digestReference that updates a caller-owned MessageDigest instead of
     * returning bytes, so several references can go into one running hash. Transforms are applied
     * in list order. The strings[10] key name feeds the decoded text, a DigestMethod feeds its
     * bytes, and a blob feeds its encrypted output; each of these returns immediately. An
     * encrypted value replaces the node with its encrypted node and continues.
     */
    public static void updateDigestForReference(MessageDigest messageDigest, MediaItem mediaItem, Node node)
            throws ParserConfigurationException, CanonicalizationException, UnsupportedEncodingException,
            NoSuchAlgorithmException, CryptoException {
        PublicProvider publicProvider = new PublicProvider();
        URI uri = mediaItem.getUrl();
        if (mediaItem.getImage() != null && mediaItem.getImage().getItems().size() > 0) {
            CryptoMethod[] methods = mediaItem.getImage().toArray();
            for (int i = 0; i < methods.length; ++i) {
                if (methods[i].getKeyName().equals(strings[10])) {
                    NodeList children = node.getChildNodes();
                    for (int j = 0; j < children.getLength(); ++j) {
                        Node child = children.item(j);
                        if (child.getLocalName() != null) {
                            continue;
                        }
                        messageDigest.update(publicProvider.b64ToBin(child.getNodeValue()));
                        return;
                    }
                } else if (methods[i] instanceof XPathSelector) {
                    XPathSelector selector = (XPathSelector) methods[i];
                    try {
                        node = selector.filterNodes(node, mediaItem);
                    } catch (XPathExpressionException e) {
                        e.printStackTrace();
                    }
                } else if (methods[i] instanceof DigestMethod) {
                    DigestMethod digestMethod = (DigestMethod) methods[i];
                    try {
                        Node target;
                        if (uri.toString().equals("")) {
                            target = node.getOwnerDocument();
                        } else {
                            target = XmlUtils.findNodeInDocument(uri.toString().substring(1), node.getOwnerDocument());
                        }
                        byte[] bytes = digestMethod.digestBytes(target);
                        String message = strings[9] + uri;
                        message = message != null ? uri.toASCIIString() : "";
                        OptionsElement.logDigest(message, bytes);
                        messageDigest.update(bytes);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (methods[i] instanceof XmlEncryptedValue) {
                    node = ((XmlEncryptedValue) methods[i]).encryptToNode(node);
                } else if (methods[i] instanceof XmlEncryptedBlob) {
                    messageDigest.update(((XmlEncryptedBlob) methods[i]).encryptNodeWithFlags(node));
                    return;
                }
            }
        }
        String uriString = uri.toString();
        String empty = "";
        // The reference comparison decides between streaming the node's canonical form and
        // serializing the whole owner document.
        if (uriString != empty) {
            updateDigestCanonical(messageDigest, CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);
            return;
        }
        Node source = uri.toString().equals(empty) ? node.getOwnerDocument() : node;
        messageDigest.update(XmlUtils.serializeWithTransform(CanonicalizationMethods.C14N_OMMIT_COMMENTS, source));
    }

    /**
     * Updates the given digest with one reference's data. Same-document URIs are delegated to
     * digestSignedInfo. External references without supplied data are streamed in through
     * openReferenceStream, and the URI is recorded on the verifying result. Supplied data is added
     * to the digest as raw bytes, without parsing or transforms.
     */
    public static void updateDigestFromReference(MessageDigest messageDigest, Header header, MediaItem mediaItem,
            byte[] data, VerifyingResultWrapper verifyingResultWrapper, VerifyingProperties verifyingProperties)
            throws CanonicalizationException, ParserConfigurationException, SAXException, NoSuchFieldException,
            URISyntaxException, IOException, TransformerFactoryConfigurationError, TransformerException,
            NoSuchAlgorithmException, CryptoException {
        URI uri = mediaItem.getUrl();
        if (uri.toString().startsWith("") || uri.toString().equals("")) {
            digestSignedInfo(header, mediaItem, messageDigest, false);
            return;
        }
        String uriString = uri.toString();
        String empty = "";
        if (uriString != empty && data == null) {
            try (InputStream stream = openReferenceStream(uri, verifyingProperties)) {
                digestStream(stream, mediaItem, uri, messageDigest);
            }
            if (verifyingResultWrapper != null) {
                verifyingResultWrapper.setSignedData(uri);
            }
            return;
        }
        if (data != null) {
            messageDigest.update(data);
        }
    }

    /**
     * Locates the element a same-document reference points to and digests it. The header's
     * document is copied first, so transforms that modify nodes do not change the signature's own
     * document. The node is chosen from the URI: an empty URI or strings[11] selects the header's
     * parent element, a strings[8] prefix selects an id taken from inside the URI, and any other
     * URI drops its first character and looks up the rest as an id. When messageDigest is given,
     * it is updated and null is returned; otherwise the digest is returned.
     */
    private static byte[] digestSignedInfo(Header header, MediaItem mediaItem, MessageDigest messageDigest,
            boolean prune) throws CanonicalizationException, NoSuchFieldException, NoSuchAlgorithmException,
            ParserConfigurationException, UnsupportedEncodingException, CryptoException {
        URI uri = mediaItem.getUrl();
        String name = mediaItem.getName();
        byte[] result = null;
        Document document = XmlUtils.copyDocument(header.getElement().getOwnerDocument());
        Node node;
        if (uri.toString().equals("") || uri.toString().equals(strings[11])) {
            String localName = header.getElement().getParentNode().getLocalName();
            // The parent is looked up by local name in the copy; if it is absent there, the
            // original parent in the signature's own document is used.
            node = XmlUtils.findNodeByLocalName(localName, document);
            if (node == null) {
                node = header.getElement().getParentNode();
            }
        } else if (uri.toString().startsWith(strings[8])) {
            int start = uri.toString().indexOf("");
            int end = uri.toString().lastIndexOf("");
            String id = uri.toString().substring(start + 1, end);
            node = XmlUtils.findNodeInDocument(id, document);
            XmlUtils.documentContainsElement(id, document);
        } else {
            String uriString = uri.toString();
            String id = uriString.substring(1, uriString.length());
            node = XmlUtils.findNodeInDocument(id, document);
            XmlUtils.documentContainsElement(id, document);
        }
        if (node == null) {
            // As a last resort, the item's name is tried as an element id; if that fails too,
            // NoSuchFieldException reports the URI.
            node = XmlUtils.findNodeInDocument(name, document);
        }
        if (node == null) {
            throw new NoSuchFieldException(strings[6] + uri);
        }
        if (messageDigest != null) {
            updateDigestForReference(messageDigest, mediaItem, node);
        } else {
            result = digestReference(mediaItem, node, prune);
        }
        String message = strings[1] + uri;
        message = message != null ? uri.toASCIIString() : "";
        // When a caller-supplied digest was updated, result is null and is logged as such.
        OptionsElement.logDigest(message, result);
        return result;
    }

    /**
     * Opens the bytes a reference URI points to, trying sources in a fixed order. In an ASiC-S
     * XAdES signature, the URL-decoded URI is first looked up as an entry of the signature zip
     * file. A relative URI is prefixed with the dependencies folder when one is set. Unsupported,
     * remote and absolute local URIs are opened directly. Relative local URIs use the matching
     * reference wrapper's location or in-memory value before falling back to resolution against
     * the signature file's location.
     */
    private static InputStream openReferenceStream(URI uri, VerifyingProperties verifyingProperties)
            throws FileNotFoundException, URISyntaxException, TransportException, IOException, NoSuchFieldException {
        if (verifyingProperties.getSignatureType() != null
                && verifyingProperties.getSignatureType().isASICSXAdES()) {
            ZipFile zipFile = new ZipFile(verifyingProperties.getSignatureFileURI().getPath());
            // The entry name is the URI decoded with the charset named by strings[13]; when no
            // entry matches, lookup continues with the other sources below.
            ZipEntry zipEntry = zipFile.getEntry(URLDecoder.decode(uri.toString(), strings[13]));
            if (zipEntry != null) {
                return zipFile.getInputStream(zipEntry);
            }
        }
        List<ReferenceWrapper> referenceWrappers = verifyingProperties.getReferenceWrappers();
        ReferenceWrapper referenceWrapper = null;
        if (referenceWrappers != null) {
            // A single wrapper is used whatever its key; with several, the first whose raw path
            // equals the URI's raw path, ignoring case, is chosen, and none may match.
            if (referenceWrappers.size() == 1) {
                referenceWrapper = referenceWrappers.get(0);
            } else {
                for (ReferenceWrapper candidate : referenceWrappers) {
                    if (uri.getRawPath().equalsIgnoreCase(ByteUtils.toRawPath(candidate.getDataKey()))) {
                        referenceWrapper = candidate;
                        break;
                    }
                }
            }
        }
        InputStream inputStream = null;
        if (verifyingProperties.getDocumentDependenciesFolder() != null && !uri.isAbsolute()) {
            URI dependenciesFolder = verifyingProperties.getDocumentDependenciesFolder();
            String location = dependenciesFolder.toString() + "" + uri.getRawPath();
            uri = new URI(location);
        }
        if (ByteUtils.isUnsupported(uri)) {
            return DataReader.openStream(uri);
        }
        if (ByteUtils.isRemote(uri)) {
            return DataReader.openConnection(uri).getInputStream();
        }
        if (ByteUtils.isLocal(uri)) {
            if (uri.isAbsolute()) {
                return DataReader.openStream(uri);
            }
            if (referenceWrapper != null
                    && (referenceWrapper.getDataLocation() != null || referenceWrapper.getDataValue() != null)) {
                URI dataLocation = referenceWrapper.getDataLocation();
                if (dataLocation == null) {
                    // A wrapper with no location supplies its in-memory value as a byte stream.
                    if (referenceWrapper.getDataValue() != null) {
                        inputStream = new ByteArrayInputStream(referenceWrapper.getDataValue());
                    }
                    return inputStream;
                }
                if (ByteUtils.isRemote(dataLocation)) {
                    return DataReader.openConnection(dataLocation).getInputStream();
                }
                // A non-remote wrapper location is treated as a file path.
                return new FileInputStream(new File(dataLocation.getPath()));
            }
            return resolveStreamForUri(uri, verifyingProperties.getSignatureFileLocation(),
                    verifyingProperties.getSignatureFileURI());
        }
        // Reached only when the URI is not local; a remote wrapper location is used, and otherwise
        // FileNotFoundException with strings[5] is thrown.
        if (referenceWrapper.getDataLocation() != null
                && ByteUtils.isRemote(referenceWrapper.getDataLocation())) {
            return DataReader.openConnection(referenceWrapper.getDataLocation()).getInputStream();
        }
        throw new FileNotFoundException(strings[5]);
    }

    /**
     * Opens a relative reference against the signature file's location. With no base location, the
     * URI is opened as is. Otherwise it is resolved against the base, and a remote result is read
     * over a connection. If the resolved file does not exist, a location derived from the
     * signature file URI resolved against the base is tried, and its use is logged. A
     * FileInputStream on a missing file throws FileNotFoundException.
     */
    private static InputStream resolveStreamForUri(URI uri, URI baseLocation, URI signatureFileUri)
            throws URISyntaxException, TransportException, IOException {
        if (baseLocation == null) {
            return DataReader.openStream(uri);
        }
        URI resolved = null;
        try {
            resolved = baseLocation.resolve(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ByteUtils.isRemote(resolved)) {
            return DataReader.openConnection(resolved).getInputStream();
        }
        File file = new File(resolved.getPath());
        if (!file.exists()) {
            resolved = baseLocation.resolve(signatureFileUri);
            String location = resolved.toASCIIString();
            int separator = location.lastIndexOf("");
            // The fallback is used only when the cut location names an existing file; otherwise
            // the original resolved file is opened.
            if (separator > 0) {
                location = location.substring(0, separator);
                URI fallback = new URI(location);
                if (new File(fallback).exists()) {
                    StringBuilder builder = new StringBuilder();
                    CryptoLogger.log(builder.append(strings[0]).append(fallback.getPath()).toString());
                    System.out.println(strings[18] + Thread.currentThread().toString() + " " + new Date().toString()
                            + strings[3] + fallback.getPath());
                    return new FileInputStream(fallback.getPath());
                }
            }
        }
        return new FileInputStream(file);
    }

    /**
     * Digests a reference stream. Without transforms or a URI fragment, the raw bytes are hashed
     * directly, or copied into the caller's digest in chunks, in which case null is returned.
     * Otherwise the stream is parsed as XML, the fragment's element is selected, or the whole
     * document if there is no fragment or no match, and digestReference or digestNode handles the
     * transforms. Any exception is printed and the result so far is returned, which can be null.
     */
    private static byte[] digestStream(InputStream inputStream, MediaItem mediaItem, URI uri,
            MessageDigest messageDigest) {
        byte[] result = null;
        byte[] referenceData = null;
        String algorithmUri = mediaItem.getAuthor().getKeyName();
        SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromUri(algorithmUri);
        String message;
        StringBuilder builder = new StringBuilder().append(strings[16]).append(uri);
        // A StringBuilder's text is never null, so the logged message is the URI's ASCII form.
        if (builder.toString() != null) {
            message = uri.toASCIIString();
        } else {
            message = new StringBuilder().append(strings[20]).append(algorithmUri).toString();
        }
        OptionsElement.logMessage(message);
        try {
            boolean hasTransforms = mediaItem.getImage() != null && mediaItem.getImage().getItems().size() > 0;
            if (!hasTransforms && uri.getFragment() == null) {
                if (messageDigest == null) {
                    return new PublicProvider().hashMessage(inputStream, digestAlgorithm);
                }
                // 4 MiB read buffer
                byte[] buffer = new byte[4194304];
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                int read;
                // Each read adds only the bytes actually read, so a short final chunk does not add
                // stale buffer contents.
                while ((read = bufferedInputStream.read(buffer)) != -1) {
                    messageDigest.update(buffer, 0, read);
                }
                return result;
            }
            Document document = XmlUtils.createDocumentBuilder().parse(inputStream);
            if (document != null) {
                Node node = null;
                if (uri.getFragment() != null) {
                    node = XmlUtils.findNodeInDocument(uri.getFragment(), document);
                }
                // A fragment that names no element falls back to the whole parsed document.
                if (node != null) {
                    if (messageDigest == null) {
                        result = digestReference(mediaItem, node, false);
                    } else {
                        referenceData = digestNode(mediaItem, node);
                    }
                } else if (messageDigest == null) {
                    result = digestReference(mediaItem, document, false);
                } else {
                    referenceData = digestNode(mediaItem, document);
                }
                if (messageDigest != null) {
                    // With a caller digest, the untransformed-to-hash octets from digestNode are
                    // added, and result stays null.
                    messageDigest.update(referenceData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
