/*
 * Computes the digests of the data that XML signature references point to, either returning digest
 * bytes or feeding a MessageDigest supplied by the caller. resolveReference and
 * updateDigestWithReference are the entry points. Depending on the reference URI and on whether
 * detached content bytes are supplied, they do one of three things: dereference a node in the
 * signature's document through dereferenceNode, open an external stream through
 * openReferenceStream and hash it in hashStream, or hash the supplied bytes. The node-based paths
 * in digestReference, referenceBytes and updateDigestWithNode walk the reference's transform list
 * in order. Each transform either replaces the working node or produces the final bytes, and
 * canonicalization without comments is the fallback when no transform finishes the work. Message
 * and detail labels come from a string table decoded once in the static initializer.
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
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.Optional;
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
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.MessageDigestOutputStream;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.document.ItemList;
import pl.com.galmelix.xml.document.Resource;
import pl.com.galmelix.xml.document.SignatureMethod;
import pl.com.galmelix.xml.document.XmlCrypto;
import pl.com.galmelix.xml.document.XmlSignature;
import pl.com.galmelix.xml.document.CanonicalTransform;
import pl.com.galmelix.xml.document.XsltTransform;
import pl.com.galmelix.xml.document.XPathSelector;
import pl.com.galmelix.xml.document.XPathTransform;

/**
 * Has no instance state and only static methods. STRINGS is the only shared value, and it is fixed
 * during class initialization, so it is filled before any method can run. Every call builds its
 * own PublicProvider.
 */
public class ReferenceDigester {

    /**
     * Table of 23 labels and messages, read by fixed index throughout the class.
     */
    private static final String[] STRINGS;

    static {
        // The table has room for 23 entries. The first decodeStrings call fills it from index 0
        // and returns the next free index, so the second call appends after it rather than
        // overwriting.
        String[] decoded = new String[23];
        int count = decodeStrings(decoded, 0, "", 'L', 9);
        decodeStrings(decoded, count, "", '<', 52);
        STRINGS = decoded;
    }

    /**
     * Decodes a packed string table into target, starting at index.
     * Every chunk after the first is preceded by a char holding its length.
     *
     * @return the index after the last decoded string
     */
    private static int decodeStrings(String[] target, int index, String packed, char firstLength, int key) {
        // Splits packed into chunks. The first chunk has length firstLength, and every later
        // chunk's length is the single char just before it. Example with firstLength 3 and a char
        // holding 2 at index 3: the chunks are [0,3) and [4,6), and the loop returns once position
        // reaches the packed length.
        int length = packed.length();
        int chunkLength = firstLength;
        // Starts at -1 so the first increment lands on 0; every later increment skips over the
        // length char that was just read.
        int position = -1;
        while (true) {
            position++;
            // substring throws StringIndexOutOfBoundsException when a chunk length runs past the
            // end of packed.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            // Each char is XORed with key ^ keyMask(i), where i is the offset inside the current
            // chunk, so the mask sequence restarts with every chunk. The do-while requires each
            // chunk to hold at least one char.
            do {
                chars[i] = (char) (chars[i] ^ (key ^ keyMask(i)));
                i++;
            } while (i < chars.length);
            // Interning lets equal decoded strings share one instance.
            target[index++] = new String(chars).intern();
            position += chunkLength;
            // Returns once the end of the current chunk reaches or passes the end of packed, so
            // the last chunk has no trailing length char.
            if (position >= length) {
                return index;
            }
            chunkLength = packed.charAt(position);
        }
    }

    /**
     * Cycles with period 7 over the chunk offset, so offsets 0, 7 and 14 get the same mask.
     */
    private static int keyMask(int position) {
        switch (position % 7) {
            case 0:
                return 66;
            case 1:
                return 76;
            case 2:
                return 113;
            case 3:
                return 15;
            case 4:
                return 13;
            case 5:
                return 21;
            default:
                return 94;
        }
    }

    /**
     * Digests a Reference embedded in an XML document
     */
    public static byte[] digestReference(Resource transformedReference,
                                         Node parsedDocument,
                                         boolean pruneNamespacesFlag
    ) throws ParserConfigurationException, NoSuchAlgorithmException, CanonicalizationException, CryptoException {

        SupportedDigestAlgorithm digestAlgorithm;
        ItemList transforms;

        // Used for base64 decoding and for hashing in the branches below.
        PublicProvider publicProvider = new PublicProvider();
        String hashAlgorithmURI = transformedReference.getOptions().getAlgorithm();
        // The digest algorithm comes from the reference's own options URI and is resolved before
        // any transform runs, so every branch below hashes with the same algorithm.
        digestAlgorithm = SupportedDigestAlgorithm.fromName(hashAlgorithmURI);
        Node node = null;
        // Used for lookups and detail labels. The labels fall back to an empty suffix when the URI
        // is null.
        URI uri = transformedReference.getUri();
        // Transforms are applied in list order. A branch either replaces parsedDocument for the
        // next transform or returns a digest at once. Branches that catch an exception go on to
        // the next transform with the node left as it was.
        if (transformedReference.getContent() != null)
            if ((transforms = transformedReference.getContent()) != null
                    && transforms.getItems().size() > 0) {
                XmlCrypto[] items = transforms.getItemArray();
                for (int i = 0; i < items.length; i++) {

                    // For this value-matched transform, the first child with a null local name has
                    // its value base64-decoded and hashed. If no child qualifies, the loop
                    // continues with the next transform, and node keeps the last child it visited.
                    if (STRINGS[14].equals(items[i].getValue())) {
                        NodeList children = parsedDocument.getChildNodes();
                        for (int j = 0; j < children.getLength(); j++) {
                            node = children.item(j);
                            // DOM returns a null local name for text, CDATA and comment nodes, and
                            // for nodes created with DOM Level 1 methods.
                            if (node.getLocalName() == null) {
                                byte[] bv = publicProvider.b64ToBin(node.getNodeValue());
                                byte[] dig = publicProvider.hashMessage(bv, digestAlgorithm);
                                DetailsElement.record(STRINGS[11] + (uri != null ? uri.toASCIIString() : ""), dig);
                                return dig;
                            }
                        }
                    } else if (items[i] instanceof XPathSelector) {
                        XPathSelector xpathSelector = (XPathSelector) items[i];

                        try {
                            // pruneNamespacesFlag chooses between pruneNodes and removeMatching.
                            // If the XPath fails, the stack trace is printed and parsedDocument
                            // stays unchanged.
                            if (pruneNamespacesFlag)
                                parsedDocument = xpathSelector.pruneNodes(parsedDocument);
                            else
                                parsedDocument = xpathSelector.removeMatching(parsedDocument, transformedReference);
                        } catch (XPathExpressionException e) {
                            e.printStackTrace();
                        }
                    } else if (items[i] instanceof XsltTransform) {
                        XsltTransform xslt = (XsltTransform) items[i];

                        PublicProvider util = new PublicProvider();

                        try {
                            // With an empty URI and a node that has an owner document, the
                            // stylesheet runs on the whole owner document; otherwise it runs on
                            // the node itself. The result becomes the working node.
                            parsedDocument = xslt.decodeNode((uri.toString().isEmpty()) && (parsedDocument.getOwnerDocument() != null) ?
                                            parsedDocument.getOwnerDocument() : parsedDocument
                            );
                        } catch (Exception e) {
                            // When decodeNode throws, the same input is serialized through
                            // encodeNode, and that hash is returned without a detail record.
                            byte[] arr = xslt.encodeNode((uri.toString().isEmpty()) && (parsedDocument.getOwnerDocument() != null) ?
                                    parsedDocument.getOwnerDocument() : parsedDocument
                            );

                            byte[] digest = util.hashMessage(arr, digestAlgorithm);

                            return digest;
                        }
                    } else if (items[i] instanceof XPathTransform) {
                        XPathTransform xpath = (XPathTransform) items[i];
                        // An XPath transform ends processing: its output bytes are hashed and
                        // returned, so any later transforms in the list are not applied.
                        byte[] arr = xpath.transformNode(parsedDocument);

                        byte[] digest = publicProvider.hashMessage(arr, digestAlgorithm);
                        DetailsElement.record(STRINGS[21] + (uri != null ? uri.toASCIIString() : ""), digest);
                        return digest;
                    } else if ((items[i] instanceof CanonicalTransform)) {
                        CanonicalTransform transform = (CanonicalTransform) items[i];
                        Node target = null;
                        try {
                            // The node addressed by the URI is canonicalized. If this is not the
                            // last transform, the canonical bytes are reparsed and the first child
                            // of the temporary document becomes the working node; if it is the
                            // last, its digest is returned. Example: in [XPathSelector,
                            // CanonicalTransform] the canonical transform sits at i=1, which
                            // equals length-1, so it digests. In [CanonicalTransform,
                            // XPathSelector] the reparsed node is handed on to the selector.
                            target =
                                    XMLUtils.getNodeByUriType(parsedDocument, uri);
                            if (i < items.length - 1) {
                                Document doc = XMLUtils.createTempDoc(transform.canonicalize(target));
                                parsedDocument = doc.getFirstChild();
                            } else {
                                byte[] digest = transform.digest(target, digestAlgorithm);
                                DetailsElement.record(STRINGS[21] + (uri != null ? uri.toASCIIString() : ""), digest);
                                return digest;
                            }
                        } catch (Exception e) {
                            // On failure the stack trace is printed and the loop moves on with the
                            // previous working node.
                            e.printStackTrace();
                        }
                    }
                }
            }

        /* apply default transformation */
        node = XMLUtils.getNodeByUriType(parsedDocument, uri);
        // Reached when there are no transforms or none of them returned. The node located by the
        // URI is canonicalized without comments and digested with the reference's algorithm.
        byte[] preDigestedReference = XMLUtils.toCanonVersionDigested(CanonicalizationMethods.C14N_OMMIT_COMMENTS, node, digestAlgorithm);
        DetailsElement.record(STRINGS[21] + (uri != null ? uri.toASCIIString() : ""), preDigestedReference);
        return preDigestedReference;
    }

    /**
     * Returns the transformed, not yet digested bytes of a Reference embedded in an XML document
     */
    public static byte[] referenceBytes(Resource transformedReference, Node parsedDocument
    ) throws ParserConfigurationException, CanonicalizationException, UnsupportedEncodingException, CryptoException {

        // Uses the same transform walk as digestReference, but returns the transformed bytes
        // unhashed. It has no pruneNodes variant, and it records no details.
        PublicProvider publicProvider = new PublicProvider();
        URI uri = transformedReference.getUri();

        boolean isXpointer;
        Node node = null;

        ItemList transforms = transformedReference.getContent();
        if (transforms != null && transforms.getItems().size() > 0) {
            transforms = transformedReference.getContent();
            XmlCrypto[] items = transforms.getItemArray();
            for (int i = 0; i < items.length; i++) {

                // isXpointer holds the match result. The comparison runs on getValue(), so that
                // value must be non-null here. It is checked against a different table entry than
                // the one digestReference uses.
                if (isXpointer = items[i].getValue().equals(STRINGS[9])) {
                    NodeList children = parsedDocument.getChildNodes();
                    for (int j = 0; j < children.getLength(); j++) {
                        node = children.item(j);
                        if (node.getLocalName() == null) {
                            // Returns the base64-decoded value of the first child with a null
                            // local name, without hashing it.
                            byte[] bv = publicProvider.b64ToBin(node.getNodeValue());
                            return bv;
                        }
                    }
                } else if (items[i] instanceof XPathSelector) {
                    XPathSelector xpathSelector = (XPathSelector) items[i];

                    try {
                        // Only removeMatching is used here. On an XPath failure the node stays as
                        // it was.
                        parsedDocument = xpathSelector.removeMatching(parsedDocument, transformedReference);
                    } catch (XPathExpressionException e) {
                        e.printStackTrace();
                    }
                } else if (items[i] instanceof XsltTransform) {
                    XsltTransform xslt = (XsltTransform) items[i];

                    try {
                        // As in digestReference, but when the stylesheet fails, the encodeNode
                        // bytes are returned directly.
                        parsedDocument = xslt.decodeNode((uri.toString().equals("")) && (parsedDocument.getOwnerDocument() != null) ?
                                        parsedDocument.getOwnerDocument() : parsedDocument
                        );
                    } catch (Exception e) {
                        return xslt.encodeNode((uri.toString().equals("")) && (parsedDocument.getOwnerDocument() != null) ?
                                parsedDocument.getOwnerDocument() : parsedDocument
                        );
                    }
                } else if (items[i] instanceof XPathTransform) {
                    XPathTransform xpath = (XPathTransform) items[i];
                    // An XPath transform ends the walk and returns its output.
                    return xpath.transformNode(parsedDocument);
                } else if ((items[i] instanceof CanonicalTransform)) {
                    CanonicalTransform transform = (CanonicalTransform) items[i];
                    Node target = null;
                    try {
                        // An empty URI targets the owner document. Otherwise the URI minus its
                        // first char is looked up as an id, so "#obj1" looks up "obj1". Unlike
                        // digestReference, a canonical transform returns here whatever its
                        // position in the list. A Document has a null owner document.
                        target = (uri.toString().equals("")) ? parsedDocument.getOwnerDocument()
                                : XMLUtils.getNodeById(uri.toString().substring(1), parsedDocument.getOwnerDocument());
                        return transform.canonicalize(target);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The fallback canonicalizes the whole owner document for an empty URI when the node has
        // one; otherwise it canonicalizes the working node itself.
        isXpointer = uri.toString().equals("");

        return XMLUtils.toCanonVersionBytes
                (CanonicalizationMethods.C14N_OMMIT_COMMENTS,
                        (isXpointer && (parsedDocument.getOwnerDocument() != null)) ?
                                parsedDocument.getOwnerDocument() : parsedDocument);
    }

    /**
     * Resolves and digests a transformedReference
     */
    public static byte[] resolveReference(XmlSignature signature, Resource transformedReference, byte[] parsedDocument,
                                          VerifyingResultWrapper signatureWrapperResult,
                                          VerifyingProperties verifyingProperties, boolean pruneNamespaces
    ) throws CanonicalizationException, ParserConfigurationException,
            SAXException, NoSuchFieldException, URISyntaxException, IOException,
            TransformerFactoryConfigurationError, TransformerException, NoSuchAlgorithmException, CryptoException {
        // Used only for hashing raw detached bytes.
        PublicProvider publicProvider = new PublicProvider();
        String hashAlgorithmURI = transformedReference.getOptions().getAlgorithm();
        SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromName(hashAlgorithmURI);
        // The signature method's algorithm selects the canonicalization applied to detached XML
        // content with an empty URI.
        SignatureMethod method = signature.getSignedInfo().getSignatureMethod();
        URI referenceURI = transformedReference.getUri();

        // This branch dereferences the reference inside the signature's own document. Passing no
        // MessageDigest makes dereferenceNode return the digest bytes, which are then recorded
        // with the algorithm URI and the reference.
        if (referenceURI.toString().startsWith("") || referenceURI.toString().equals("")) {
            byte[] preDigestedReference = dereferenceNode(signature, transformedReference, null, pruneNamespaces);
            DetailsElement.record(STRINGS[10] + hashAlgorithmURI + STRINGS[17] +
                    (referenceURI != null ? referenceURI.toASCIIString() : ""), preDigestedReference);
            return preDigestedReference;
        } else if (referenceURI.toString() != "" && parsedDocument == null) {
            byte[] data = null;
            // try-with-resources closes the external stream once it is hashed. hashStream receives
            // no MessageDigest, so it returns the digest.
            try (InputStream inputStream = openReferenceStream(referenceURI, verifyingProperties)) {
                data = hashStream(inputStream, transformedReference, referenceURI, null);
                DetailsElement.record(STRINGS[0] + (referenceURI != null ? referenceURI.toASCIIString() : ""), data);
            }
            // Tells the result wrapper which URI supplied the signed data.
            if (signatureWrapperResult != null)
                signatureWrapperResult.setSignedData(referenceURI);
            return data;
        }

        // Detached content supplied as bytes.
        if (parsedDocument != null) {
            // This is Detached signature
            InputStream in = null;
            byte[] data;
            try {
                if (referenceURI.toString().equals("")) {
                    // The bytes are parsed as XML and canonicalized with the signature method's
                    // algorithm. The canonical string is encoded with the charset from the table
                    // before hashing.
                    Document document = new XMLDecoder().decode(parsedDocument);
                    String canonical = XMLUtils.toCanonVersionString(CanonicalizationMethods.fromURI(method.getAlgorithm()),
                            document);
                    PublicProvider util = new PublicProvider();
                    data = util.hashMessage(canonical.getBytes(STRINGS[2]), digestAlgorithm);
                } else if (referenceURI.toString() == "") {
                    data = publicProvider.hashMessage(parsedDocument, digestAlgorithm);
                } else {
                    in = new ByteArrayInputStream(parsedDocument);
                    // Otherwise the bytes go through hashStream, which applies transforms and URI
                    // fragments.
                    data = hashStream(in, transformedReference, referenceURI, null);
                }

                DetailsElement.record(STRINGS[12] + (referenceURI != null ? referenceURI.toASCIIString() : ""), data);
                return data;
            } catch (Exception e) {
                // Any failure is printed and control falls through to return null. The finally
                // block closes the stream only when one was opened.
                e.printStackTrace();
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }

        // Null means no branch produced a digest.
        return null;
    }

    /**
     * Sets canonicalization by Canonicalization
     * And updates with canonicalized XML Node
     */
    public static void canonicalizeInto(MessageDigest digest, CanonicalizationMethods canon,
                                        Node node) throws CanonicalizationException, UnsupportedEncodingException,
            NoSuchAlgorithmException {

        // The canonicalizer's output is written to mdos, which wraps digest, so the digest is
        // updated as the canonical form is produced.
        MessageDigestOutputStream mdos = new MessageDigestOutputStream(digest);

        CanonicalizerBase c14n = null;
        // When no canonicalizer matches canon, the method returns silently and digest is left
        // unchanged.
        if ((c14n = XMLUtils.getCanonicalizer(canon)) == null)
            return;

        c14n.setWriter(mdos);
        c14n.engineCanonicalizeSubTree(
                node
        );
    }

    /**
     * Updates digest with resource and assigned Node
     */
    public static void updateDigestWithNode(MessageDigest digest, Resource transformedReference,
                                            Node parsedDocument
    ) throws CanonicalizationException, ParserConfigurationException,
            UnsupportedEncodingException, NoSuchAlgorithmException, CryptoException {

        // Mirrors referenceBytes, but feeds the resulting bytes into digest instead of returning
        // them. Each branch that produces output calls update once and returns.
        PublicProvider publicProvider = new PublicProvider();
        Node node = null;
        URI uri = transformedReference.getUri();

        boolean isXpointer;
        ItemList transforms;

        if ((transforms = transformedReference.getContent()) != null && transforms.getItems().size() > 0) {
            transforms = transformedReference.getContent();
            XmlCrypto[] items = transforms.getItemArray();
            for (int i = 0; i < items.length; i++) {

                if (isXpointer = items[i].getValue().equals(STRINGS[9])) {
                    NodeList children = parsedDocument.getChildNodes();
                    for (int j = 0; j < children.getLength(); j++) {
                        node = children.item(j);
                        if (node.getLocalName() == null) {
                            byte[] bv = publicProvider.b64ToBin(node.getNodeValue());
                            // The decoded bytes are fed into digest in place of any later
                            // transforms.
                            digest.update(bv);
                            return;
                        }
                    }
                } else if (items[i] instanceof XPathSelector) {
                    XPathSelector xpathSelector = (XPathSelector) items[i];
                    try {
                        // On an XPath failure the stack trace is printed and the node is left as
                        // it was.
                        parsedDocument = xpathSelector.removeMatching(parsedDocument, transformedReference);
                    } catch (XPathExpressionException e) {
                        e.printStackTrace();
                    }
                } else if (items[i] instanceof XsltTransform) {
                    XsltTransform xslt = (XsltTransform) items[i];

                    try {
                        parsedDocument = xslt.decodeNode((uri.toString().equals("")) && (parsedDocument.getOwnerDocument() != null) ?
                                        parsedDocument.getOwnerDocument() : parsedDocument
                        );
                    } catch (Exception e) {
                        // the node stays untransformed
                    }
                } else if (items[i] instanceof XPathTransform) {
                    XPathTransform xpath = (XPathTransform) items[i];
                    // XPath output goes into the digest and ends processing.
                    byte[] arr = xpath.transformNode(parsedDocument);

                    digest.update(arr);
                    return;
                } else if ((items[i] instanceof CanonicalTransform)) {
                    CanonicalTransform transform = (CanonicalTransform) items[i];
                    Node target = null;
                    try {
                        // The target is chosen as in referenceBytes: the owner document for an
                        // empty URI, otherwise an id lookup with the first char dropped. The
                        // canonical bytes are recorded before they update the digest.
                        target = (uri.toString().equals("")) ? parsedDocument.getOwnerDocument()
                                : XMLUtils.getNodeById(uri.toString().substring(1), parsedDocument.getOwnerDocument());
                        byte[] arr = transform.canonicalize(target);

                        DetailsElement.record(STRINGS[5] + (uri != null ? uri.toASCIIString() : "") + STRINGS[18], arr);

                        digest.update(arr);
                        return;
                    } catch (Exception e) {
                        // On failure the loop continues, and the fallback below may run.
                        e.printStackTrace();
                    }
                }
            }
        }
        /* apply default transformation */
        if (uri.toString() != "")
            canonicalizeInto(digest, CanonicalizationMethods.C14N_OMMIT_COMMENTS, parsedDocument);
        else {
            // The fallback either streams the canonical form of parsedDocument through
            // canonicalizeInto, or canonicalizes the owner document into bytes and feeds them to
            // the digest.
            isXpointer = uri.toString().equals("");
            node = isXpointer ? parsedDocument.getOwnerDocument() : parsedDocument;
            digest.update(XMLUtils.toCanonVersionBytes(CanonicalizationMethods.C14N_OMMIT_COMMENTS, node));
        }
    }

    /**
     * Sets algs and updates digest with resource
     */
    public static void updateDigestWithReference(MessageDigest digest, XmlSignature signature, Resource transformedReference, byte[] parsedDocument,
                                                 VerifyingResultWrapper signatureWrapperResult, VerifyingProperties verifyingProperties
    ) throws CanonicalizationException, ParserConfigurationException, SAXException, NoSuchFieldException,
            URISyntaxException, IOException, TransformerFactoryConfigurationError, TransformerException,
            NoSuchAlgorithmException, CryptoException {

        // Uses the same dispatch as resolveReference, but every path writes into digest and
        // nothing is returned. Here dereferenceNode is called without pruning.
        URI referenceURI = transformedReference.getUri();
        if (referenceURI.toString().startsWith("") || referenceURI.toString().equals("")) {
            dereferenceNode(signature, transformedReference, digest, false);
        } else if (referenceURI.toString() != "" && parsedDocument == null) {
            // The stream is closed after hashStream has fed it into the digest.
            try (InputStream inputStream = openReferenceStream(referenceURI, verifyingProperties)) {
                hashStream(inputStream, transformedReference, referenceURI, digest);
            }
            // Detached bytes, when supplied, are fed in raw, without the parsing and
            // canonicalization resolveReference applies for an empty URI.
            if (signatureWrapperResult != null)
                signatureWrapperResult.setSignedData(referenceURI);
        } else if (parsedDocument != null)
            digest.update(parsedDocument);
    }

    /**
     * Dereferences a Node with it's transformations
     */
    private static byte[] dereferenceNode(XmlSignature signature, Resource transformedReference,
                                          MessageDigest messageDigest, boolean pruneNamespaces
    ) throws CanonicalizationException, NoSuchFieldException, NoSuchAlgorithmException, ParserConfigurationException, UnsupportedEncodingException, CryptoException {

        byte[] digestBytes = null;
        Document document = null;
        String ref = null;
        URI referenceURI = transformedReference.getUri();
        String objId = transformedReference.getName();

        // Every node lookup below runs on the document returned by cloneDocument, not on the
        // signature node's owner document directly.
        document = XMLUtils.cloneDocument(signature.getSignatureNode().getOwnerDocument());
        Node parsedDocument = null;

        // For these URIs the target is the element whose local name matches the signature's
        // parent. If no such element is found in document, the parent node itself is used.
        if (referenceURI.toString().equals("") || referenceURI.toString().equals(STRINGS[3])) {
            ref = signature.getSignatureNode().getParentNode().getLocalName();
            parsedDocument = XMLUtils.getNodeByLocalName(ref, document);
            parsedDocument = (parsedDocument != null) ? parsedDocument : signature.getSignatureNode().getParentNode();
        } else if (referenceURI.toString().startsWith(STRINGS[13])) {
            int startId = referenceURI.toString().indexOf("");
            int ld = referenceURI.toString().lastIndexOf("");
            // The id is the text between the positions found by indexOf and lastIndexOf; the +1
            // skips the char at startId.
            ref =
                    referenceURI.toString().substring(startId + 1, ld);
            parsedDocument = XMLUtils.getNodeById(ref, document);
            // The duplicate-id check runs after the lookup, on the same id and document.
            XMLUtils.checkDuplicateNodesById(ref, document);
        } else {
            ref = referenceURI.toString();
            // Drops the first char and treats the rest as an id, so "#sig-data" becomes
            // "sig-data".
            ref = ref.substring(1, ref.length());
            parsedDocument = XMLUtils.getNodeById(ref, document);
            XMLUtils.checkDuplicateNodesById(ref, document);
        }
        if (parsedDocument == null) {
            // Falls back to the reference's name as an id when the URI locates nothing.
            parsedDocument = XMLUtils.getNodeById(objId, document);
        }
        if (parsedDocument != null) {
            // Without a MessageDigest the digest bytes are computed and returned. With one, the
            // digest is updated and null is returned, and that null is what gets recorded.
            if (messageDigest == null) {
                digestBytes = digestReference(transformedReference, parsedDocument, pruneNamespaces);
            } else {
                updateDigestWithNode(messageDigest, transformedReference, parsedDocument);
            }
            DetailsElement.record(STRINGS[8] + (referenceURI != null ? referenceURI.toASCIIString() : ""), digestBytes);
            return digestBytes;
        }
        // Raised when neither the URI nor the reference name locates a node.
        throw new NoSuchFieldException(STRINGS[1] + referenceURI);
    }

    /**
     * Opens stream of resource embedded in document. If stream has many resources then resource is filtered.
     */
    private static InputStream openReferenceStream(
            URI referenceURI, VerifyingProperties verifyingProperties
    ) throws URISyntaxException, TransportException, IOException {
        String entryName;
        boolean isDataBufferURI;
        ZipFile signatureFile = null;
        URI uri;
        // For ASiC-S XAdES, the signature file is opened as a zip and the URL-decoded reference
        // names an entry. If the entry exists its stream is returned; otherwise resolution
        // continues below.
        if (verifyingProperties.getSignatureType() != null &&
                verifyingProperties.getSignatureType().isASICSXAdES()) {
            signatureFile = new ZipFile(verifyingProperties.getSignatureFileURI().getPath());
            entryName = URLDecoder.decode(referenceURI.toString(), STRINGS[22]);
            ZipEntry entry = signatureFile.getEntry(entryName);
            if (entry != null)
                return signatureFile.getInputStream(entry);
        }
        // A single wrapper is used whatever its key. With several, the first one whose data key
        // matches the reference's raw path (ignoring case) wins. With none, wrapper stays null.
        List<ReferenceWrapper> references = verifyingProperties.getReferenceWrappers();
        ReferenceWrapper wrapper = null;
        if (references != null)
            if (references.size() == 1)
                wrapper = references.get(0);
            else
                for (ReferenceWrapper eachWrapper : references) {
                    if (referenceURI.getRawPath().equalsIgnoreCase(ByteUtils.toRawPath(eachWrapper.getDataKey()))) {
                        wrapper = eachWrapper;
                        break;
                    }
                }
        if (verifyingProperties.getDocumentDependenciesFolder() != null && !referenceURI.isAbsolute()) {
            URI documentDependenciesFolder = verifyingProperties.getDocumentDependenciesFolder();
            // A relative reference is rebuilt by joining the dependencies folder URI string, a
            // separator and the reference's raw path.
            entryName = documentDependenciesFolder.toString() + "" + referenceURI.getRawPath();
            referenceURI = new URI(entryName);
        }
        isDataBufferURI = ByteUtils.isUnsupported(referenceURI);
        // URIs matched by isUnsupported are opened directly through DataReader.
        if (isDataBufferURI)
            return DataReader.openStream(referenceURI);
        boolean isHTTP = ByteUtils.isRemote(referenceURI);
        if (isHTTP) {
            // Remote URIs are read through an HTTP connection.
            HttpURLConnection connection = DataReader.openConnection(referenceURI);
            return connection.getInputStream();
        }
        isDataBufferURI = ByteUtils.isLocal(referenceURI);
        if (isDataBufferURI) {
            // An absolute local URI is opened directly. A relative one uses the matching wrapper,
            // preferring its data location over its in-memory value, and a remote location is read
            // over HTTP.
            if (referenceURI.isAbsolute())
                return DataReader.openStream(referenceURI);
            else if (wrapper != null &&
                    (wrapper.getDataLocation() != null || wrapper.getDataValue() != null)) {
                URI uri2 = wrapper.getDataLocation();
                if (uri2 == null) {
                    if (wrapper.getDataValue() != null)
                        return new ByteArrayInputStream(wrapper.getDataValue());
                    return null;
                } else {
                    boolean isDataBufferURI2 = ByteUtils.isRemote(uri2);
                    if (isDataBufferURI2) {
                        return DataReader.openConnection(uri2).getInputStream();
                    } else return new FileInputStream(new File(uri2.getPath()));
                }
            }
            // Without wrapper data, the relative URI is resolved against the signature file
            // location.
            return openResolvedStream(referenceURI, verifyingProperties.getSignatureFileLocation(), verifyingProperties.getSignatureFileURI());
        }
        // Reached when no scheme check matched. Only a remote wrapper location is used.
        uri = wrapper.getDataLocation();
        if (uri != null && ByteUtils.isRemote(uri)) {
            return DataReader.openConnection(uri).getInputStream();
        }
        throw new FileNotFoundException(STRINGS[20]);
    }

    private static InputStream openResolvedStream(
            URI uri, URI signatureFileURI, URI fileURI
    ) throws TransportException, IOException {
        // Without a base location, the URI is opened as it is.
        if (signatureFileURI == null)
            return DataReader.openStream(uri);
        try {
            File file = null;
            // The second argument, supplied from getSignatureFileLocation, is the base. For
            // example, the base file:/data/sig/ resolves doc.xml to file:/data/sig/doc.xml.
            URI uri2 = signatureFileURI.resolve(uri);
            if (!ByteUtils.isRemote(uri2)) {
                file = new File(uri2.getPath());
                // When the resolved file is missing, fileURI resolved against the base is tried
                // through resolveLocalPath.
                if (file.exists())
                    return Files.newInputStream(file.toPath());
                else if (fileURI != null) {
                    uri2 = signatureFileURI.resolve(fileURI);
                    Optional<Path> path = resolveLocalPath(uri2);
                    if (path.isPresent())
                        return Files.newInputStream(path.get());
                }
            } else
                return DataReader.openConnection(uri2).getInputStream();
        } catch (Exception e) {
            // Any failure is printed, and the method then reports the URI as not found.
            e.printStackTrace();
        }
        throw new FileNotFoundException(STRINGS[15] + uri);
    }

    private static Optional<Path> resolveLocalPath(URI uri) throws URISyntaxException, IOException {
        // Empty means there is no usable path; callers then fall back to FileNotFoundException.
        if (uri == null)
            return Optional.empty();
        String path = uri.toASCIIString();
        if (path == null)
            return Optional.empty();
        int separator = path.lastIndexOf("");
        // The path is cut at the position found by lastIndexOf; a position of 0 or -1 gives empty.
        if (separator <= 0)
            return Optional.empty();
        uri = new URI(path.substring(0, separator));
        // new File(URI) requires an absolute file URI without query or fragment and throws
        // IllegalArgumentException otherwise.
        if (new File(uri).exists()) {
            // A found prefix is both logged and printed to standard output with the thread and
            // current time.
            LogDispatcher.log(STRINGS[16] + uri.getPath());
            System.out.println(STRINGS[19] + Thread.currentThread().toString() + " " + new Date().toString() + STRINGS[6]
                    + uri.getPath());
        } else return Optional.empty();
        // The returned path is the truncated prefix, not the full resolved URI.
        return Optional.of(Paths.get(uri.getPath()));
    }

    /**
     * Algorithm must be assigned in Resource Reference
     */
    private static byte[] hashStream(InputStream in, Resource transformedReference, URI uri,
                                     MessageDigest messageDigest) {
        byte[] data = null;
        byte[] bytes = null;
        // The algorithm is read from the reference options even when a MessageDigest is supplied.
        // In that case it is used only by digestReference.
        String hashAlgorithmURI = transformedReference.getOptions().getAlgorithm();
        SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromName(hashAlgorithmURI);

        // With a null URI the label falls back to the algorithm URI.
        DetailsElement.record(STRINGS[4] + (uri != null ? uri.toASCIIString() : STRINGS[7] + hashAlgorithmURI));
        try {
            ItemList transforms = transformedReference.getContent();
            // without transforms and fragment the raw stream is digested
            if ((transforms == null || transforms.getItems().isEmpty()) && uri.getFragment() == null) {
                if (messageDigest == null)
                    return new PublicProvider().hashMessage(in, digestAlgorithm);
                // Reads in 4 MiB blocks (4 × 1024 × 1024). In this path null is returned because
                // the result lives in messageDigest.
                byte[] buffer = new byte[4194304];
                BufferedInputStream bufferedIn = new BufferedInputStream(in);
                int bytesRead;
                while ((bytesRead = bufferedIn.read(buffer)) != -1)
                    messageDigest.update(buffer, 0, bytesRead);
                return data;
            }
            // Otherwise the stream is parsed as XML. A fragment selects the element with that id,
            // and a missing fragment or an unknown id falls back to the whole document.
            Document document = XMLUtils.getDocumentBuilder().parse(in);
            if (document != null) {
                Node node = null;
                if (uri.getFragment() != null)
                    node = XMLUtils.getNodeById(uri.getFragment(), document);
                if (node != null) {
                    // Without a MessageDigest, digestReference hashes the node and returns. With
                    // one, referenceBytes supplies the transformed bytes that update it.
                    if (messageDigest == null)
                        data = digestReference(transformedReference, node, false);
                    else
                        bytes = referenceBytes(transformedReference, node);
                } else if (messageDigest == null) {
                    data = digestReference(transformedReference, document, false);
                } else {
                    bytes = referenceBytes(transformedReference, document);
                }
                if (messageDigest == null)
                    return data;
                messageDigest.update(bytes);
            }
        } catch (Exception e) {
            // Failures are printed rather than thrown, so callers receive null, or a partly
            // updated digest.
            e.printStackTrace();
        }

        return data;
    }
}
