/*
 * Computes the digest of an XML-signature Reference, either returning it or feeding it into a
 * caller-supplied MessageDigest. The Reference's URI is resolved to one of three things: an
 * element in a copy of the signature's document, an external stream (HTTP connection, local file,
 * attachment or signature-relative path) or caller-supplied bytes. The reference's transforms are
 * then applied in order, with canonicalization without comments as the fallback. Every method
 * first reads DispatchFlags.mode, and each comparison against zero picks between two paths. The
 * strings array is filled once at class load by decode and is shared by all methods.
 */
package pl.com.galmelix.xml.reference;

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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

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
import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.DomHelper;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.signature.C14nTransform;
import pl.com.galmelix.xml.signature.DigestMethod;
import pl.com.galmelix.xml.signature.Reference;
import pl.com.galmelix.xml.signature.Transform;
import pl.com.galmelix.xml.signature.Transforms;
import pl.com.galmelix.xml.signature.XPathTransform;
import pl.com.galmelix.xml.signature.XmlSignature;

/**
 * Holds only static helpers and the static strings array, so no instance state is kept between
 * calls.
 */
public class ReferenceProcessor {

    /**
     * Filled once at class load by decode. Index 0 is compared with transform algorithm URIs,
     * index 1 prefixes the message of the missing-reference exception, and index 2 is the charset
     * name passed to getBytes.
     */
    private static final String[] strings = new String[]{
            decode(""),
            decode(""),
            decode(""),
    };

    /**
     * Returns the digest of a node after the reference's transforms. Transforms run in list order:
     * a matching strings[0] transform hashes decoded child text and returns; an XPath transform
     * replaces the working node; a C14n transform digests and returns. If no transform returns,
     * the working node, or its owner document when the URI text equals the literal, is
     * canonicalized without comments and hashed. XPath and C14n failures are printed and the loop
     * continues with the next transform.
     */
    public static byte[] digestNode(Reference reference, Node node) throws ProviderException, ParserConfigurationException, NoSuchAlgorithmException, CanonicalizationException {
        int mode = DispatchFlags.mode;
        PublicProvider provider = new PublicProvider();
        // One algorithm, taken from the reference's DigestMethod URI, is used on every path below,
        // including the Base64 branch and the C14n transform.
        SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromUri(reference.getDigestMethod().getAlgorithm());
        URI uri = reference.getUri();
        Transforms transforms = reference.getTransforms();
        if (mode == 0) {
            if (transforms == null) {
                // When the URI text equals the literal, the owner document is canonicalized rather
                // than the passed node.
                Node contextNode = uri.toString().equals("") ? node.getOwnerDocument() : node;
                return DomHelper.digestCanonicalized(CanonicalizationMethods.C14N_OMMIT_COMMENTS, contextNode, digestAlgorithm);
            }
            transforms = reference.getTransforms();
        }
        int transformCount = transforms.getTransformList().size();
        if (mode != 0) {
            // In a non-zero mode the transforms are never run: only whether the list is empty
            // decides between the owner document and the node.
            Node contextNode = transformCount != 0 ? node.getOwnerDocument() : node;
            return DomHelper.digestCanonicalized(CanonicalizationMethods.C14N_OMMIT_COMMENTS, contextNode, digestAlgorithm);
        }
        if (transformCount > 0) {
            Transform[] transformArray = reference.getTransforms().getTransformArray();
            for (int i = 0; i < transformArray.length; i++) {
                if (transformArray[i].getAlgorithm().equals(strings[0])) {
                    // the first text child holds the Base64 encoded data
                    NodeList childNodes = node.getChildNodes();
                    for (int k = 0; k < childNodes.getLength(); k++) {
                        Node currentNode = childNodes.item(k);
                        String localName = currentNode.getLocalName();
                        // DOM returns a null local name for non-element children such as text
                        // nodes, so the first such child is decoded. If the loop finds none,
                        // processing moves on to the next transform.
                        if (localName == null) {
                            return provider.hashMessage(provider.b64ToBin(currentNode.getNodeValue()), digestAlgorithm);
                        }
                    }
                } else if (transformArray[i] instanceof XPathTransform) {
                    XPathTransform transform = (XPathTransform) transformArray[i];
                    try {
                        // The selected node replaces the working node for later transforms and for
                        // the fallback; if evaluation throws, the previous node is kept.
                        node = transform.evaluate(node);
                    } catch (XPathExpressionException e) {
                        e.printStackTrace();
                    }
                } else if (transformArray[i] instanceof C14nTransform) {
                    C14nTransform transform = (C14nTransform) transformArray[i];
                    try {
                        // A successful C14n transform ends the method. On an exception the loop
                        // continues, and the fallback below may then canonicalize the same node.
                        return transform.digest(uri.toString().equals("") ? node.getOwnerDocument() : node, digestAlgorithm);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached when the transform list is empty or when no transform returned a result.
        Node contextNode = uri.toString().equals("") ? node.getOwnerDocument() : node;
        return DomHelper.digestCanonicalized(CanonicalizationMethods.C14N_OMMIT_COMMENTS, contextNode, digestAlgorithm);
    }

    /**
     * Same transform walk as digestNode, but it returns the bytes before hashing. digestStream
     * uses it when a caller MessageDigest will do the hashing. Keep the two methods in step, or
     * the returning and streaming digests will disagree.
     */
    public static byte[] canonicalNodeBytes(Reference reference, Node node) throws ProviderException, ParserConfigurationException, CanonicalizationException, UnsupportedEncodingException {
        int mode = DispatchFlags.mode;
        PublicProvider provider = new PublicProvider();
        URI uri = reference.getUri();
        Transforms transforms = reference.getTransforms();
        if (mode == 0) {
            if (transforms == null) {
                Node contextNode = uri.toString().equals("") ? node.getOwnerDocument() : node;
                return DomHelper.canonicalize(CanonicalizationMethods.C14N_OMMIT_COMMENTS, contextNode);
            }
            transforms = reference.getTransforms();
        }
        int transformCount = transforms.getTransformList().size();
        if (mode != 0) {
            Node contextNode = transformCount != 0 ? node.getOwnerDocument() : node;
            return DomHelper.canonicalize(CanonicalizationMethods.C14N_OMMIT_COMMENTS, contextNode);
        }
        if (transformCount > 0) {
            Transform[] transformArray = reference.getTransforms().getTransformArray();
            for (int i = 0; i < transformArray.length; i++) {
                if (transformArray[i].getAlgorithm().equals(strings[0])) {
                    // the first text child holds the Base64 encoded data
                    NodeList childNodes = node.getChildNodes();
                    for (int k = 0; k < childNodes.getLength(); k++) {
                        Node currentNode = childNodes.item(k);
                        String localName = currentNode.getLocalName();
                        if (localName == null) {
                            // The decoded bytes are returned as they are, where digestNode would
                            // hash them.
                            return provider.b64ToBin(currentNode.getNodeValue());
                        }
                    }
                } else if (transformArray[i] instanceof XPathTransform) {
                    XPathTransform transform = (XPathTransform) transformArray[i];
                    try {
                        node = transform.evaluate(node);
                    } catch (XPathExpressionException e) {
                        e.printStackTrace();
                    }
                } else if (transformArray[i] instanceof C14nTransform) {
                    C14nTransform transform = (C14nTransform) transformArray[i];
                    try {
                        return transform.canonicalize(uri.toString().equals("") ? node.getOwnerDocument() : node);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Node contextNode = uri.toString().equals("") ? node.getOwnerDocument() : node;
        return DomHelper.canonicalize(CanonicalizationMethods.C14N_OMMIT_COMMENTS, contextNode);
    }

    /**
     * Resolves the reference and returns its digest. Matching URIs go to digestReferencedNode.
     * Otherwise the data is fetched when byteData is null in mode 0, or else byteData itself is
     * used: parsed and canonicalized, hashed raw, or run through digestStream. Returns null when
     * there is no data or when processing fails.
     */
    public static byte[] dereferenceAndDigest(XmlSignature xmlSignature, Reference reference, byte[] byteData, VerifyingResultWrapper verifyingResultWrapper, VerifyingProperties verifyingProperties) throws CanonicalizationException, ParserConfigurationException, SAXException, NoSuchFieldException, URISyntaxException, TransportException, IOException, ProviderException, TransformerFactoryConfigurationError, TransformerException, NoSuchAlgorithmException {
        int mode = DispatchFlags.mode;
        PublicProvider provider = new PublicProvider();
        SupportedDigestAlgorithm digestAlgorithm =
                SupportedDigestAlgorithm.fromUri(reference.getDigestMethod().getAlgorithm());
        // Although its type is DigestMethod, this holds SignedInfo's canonicalization method; it
        // is used only when byteData is parsed below.
        DigestMethod digestMethod = xmlSignature.getSignedInfo().getCanonicalizationMethod();
        URI uri = reference.getUri();
        // In mode 0 a prefix match against the literal goes straight to the same-document lookup;
        // otherwise the flag is recomputed as an exact-equality test before the second check.
        boolean uriMatches = uri.toString().startsWith("");
        if (mode == 0) {
            if (uriMatches) {
                return digestReferencedNode(xmlSignature, reference, null);
            }
            uriMatches = uri.toString().equals("");
        }
        if (uriMatches) {
            return digestReferencedNode(xmlSignature, reference, null);
        }
        String uriString = uri.toString();
        // The referenced data is fetched externally only when the caller supplied no bytes.
        if (uriString != "" && mode == 0 && byteData == null) {
            ConnectionHolder connectionHolder = openReferenceStream(uri, verifyingProperties);
            // Passing a null MessageDigest makes digestStream return the digest instead of
            // updating one.
            byte[] referencedNodeDigest = digestStream(connectionHolder.getStream(), reference, uri, null);
            if (connectionHolder != null) {
                connectionHolder.close();
            }
            if (verifyingResultWrapper != null) {
                // Records the fetched URI as the signed data on the result wrapper when one was
                // given.
                verifyingResultWrapper.setSignedData(uri);
            }
            return referencedNodeDigest;
        }
        // With no bytes and no fetch, null is returned, so callers must handle a missing digest.
        if (byteData == null) {
            return null;
        }
        InputStream inputStream = null;
        try {
            if (mode == 0 && uri.toString().equals("")) {
                // The supplied bytes are parsed as XML, canonicalized with SignedInfo's method,
                // encoded with the strings[2] charset and then hashed.
                Document document = new XMLDecoder().parse2(byteData);
                String transformedRef = DomHelper.canonicalizeToString(CanonicalizationMethods.fromAlgorithm(digestMethod.getAlgorithm()), document);
                return new PublicProvider().hashMessage(transformedRef.getBytes(strings[2]), digestAlgorithm);
            }
            if (uri.toString() == "") {
                // In this case the supplied bytes are hashed raw, with no parsing or transforms.
                return provider.hashMessage(byteData, digestAlgorithm);
            }
            inputStream = new ByteArrayInputStream(byteData);
            // Otherwise the bytes go through digestStream, so URI fragments and transforms apply
            // as they do for fetched data.
            return digestStream(inputStream, reference, uri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mode != 0 || inputStream != null) {
                inputStream.close();
            }
        }
        return null;
    }

    /**
     * Sets the DigestOutputStream as the canonicalizer's writer, so the canonical output of the
     * node's subtree goes straight into messageDigest with no intermediate byte array. In mode 0 a
     * null canonicalizer leaves the digest unchanged.
     */
    public static void updateDigestWithNode(MessageDigest messageDigest, CanonicalizationMethods transformMethod, Node node) throws CanonicalizationException, UnsupportedEncodingException, NoSuchAlgorithmException {
        DigestOutputStream digestOutputStream = new DigestOutputStream(messageDigest);
        CanonicalizerBase transformer = DomHelper.getCanonicalizer(transformMethod);
        if (DispatchFlags.mode == 0) {
            if (transformer == null) {
                return;
            }
            transformer.setWriter(digestOutputStream);
        }
        transformer.engineCanonicalizeSubTree(node);
    }

    /**
     * Adds the transformed node to messageDigest instead of returning a digest. In mode 0 it walks
     * the transforms as digestNode does and returns after the Base64 or C14n step. In other modes
     * it only picks the compared/expected pair from the first transform's algorithm or from the
     * URI text.
     */
    public static void updateDigestWithReference(MessageDigest messageDigest, Reference reference, Node node) throws ProviderException, ParserConfigurationException, CanonicalizationException, UnsupportedEncodingException, NoSuchAlgorithmException {
        int mode = DispatchFlags.mode;
        PublicProvider provider = new PublicProvider();
        URI uri = reference.getUri();
        Transforms transforms = reference.getTransforms();
        String compared;
        String expected;
        if (mode != 0) {
            Transform[] transformArray = transforms.getTransformArray();
            if (transformArray.length > 0) {
                compared = transformArray[0].getAlgorithm();
                expected = strings[0];
            } else {
                compared = uri.toString();
                expected = "";
            }
        } else {
            if (transforms != null && reference.getTransforms().getTransformList().size() > 0) {
                Transform[] transformArray = reference.getTransforms().getTransformArray();
                for (int i = 0; i < transformArray.length; i++) {
                    if (transformArray[i].getAlgorithm().equals(strings[0])) {
                        // the first text child holds the Base64 encoded data
                        NodeList childNodes = node.getChildNodes();
                        for (int k = 0; k < childNodes.getLength(); k++) {
                            Node currentNode = childNodes.item(k);
                            String localName = currentNode.getLocalName();
                            if (localName == null) {
                                // The decoded Base64 bytes are added as they are, and no
                                // canonicalization follows.
                                messageDigest.update(provider.b64ToBin(currentNode.getNodeValue()));
                                return;
                            }
                        }
                    } else if (transformArray[i] instanceof XPathTransform) {
                        XPathTransform transform = (XPathTransform) transformArray[i];
                        try {
                            node = transform.evaluate(node);
                        } catch (XPathExpressionException e) {
                            e.printStackTrace();
                        }
                    } else if (transformArray[i] instanceof C14nTransform) {
                        C14nTransform transform = (C14nTransform) transformArray[i];
                        try {
                            // When the URI text equals the literal, the owner document is
                            // canonicalized instead of the node, as in digestNode.
                            byte[] arrTmp = transform.canonicalize(uri.toString().equals("") ? node.getOwnerDocument() : node);
                            messageDigest.update(arrTmp);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            compared = uri.toString();
            expected = "";
        }
        // When compared and expected are not the same String object, the node is streamed through
        // updateDigestWithNode. Mode 0 stops there; other modes also add the canonical string
        // below.
        if (compared != expected) {
            updateDigestWithNode(messageDigest, CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);
            if (mode == 0) {
                return;
            }
        }
        String stringData = DomHelper.canonicalizeToString(CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);
        // getBytes with no argument encodes with the platform default charset.
        messageDigest.update(stringData.getBytes());
    }

    /**
     * Acts only in mode 0; other modes return without touching the digest. For URIs that match
     * neither literal test, the data is fetched and streamed into messageDigest when byteData is
     * null, or else the raw byteData is added. All other URIs go to digestReferencedNode.
     */
    public static void updateDigestWithDereferenced(MessageDigest messageDigest, XmlSignature xmlSignature, Reference reference, byte[] byteData, VerifyingResultWrapper verifyingResultWrapper, VerifyingProperties verifyingProperties) throws CanonicalizationException, ParserConfigurationException, SAXException, NoSuchFieldException, URISyntaxException, TransportException, IOException, ProviderException, TransformerFactoryConfigurationError, TransformerException, NoSuchAlgorithmException {
        int mode = DispatchFlags.mode;
        URI uri = reference.getUri();
        if (mode == 0) {
            if (!uri.toString().startsWith("") && !uri.toString().equals("")) {
                if (uri.toString() != "" && byteData == null) {
                    ConnectionHolder streamHolder = openReferenceStream(uri, verifyingProperties);
                    // Passing the caller's digest makes digestStream update it; the returned value
                    // is discarded.
                    digestStream(streamHolder.getStream(), reference, uri, messageDigest);
                    if (streamHolder != null) {
                        streamHolder.close();
                    }
                    if (verifyingResultWrapper != null) {
                        verifyingResultWrapper.setSignedData(uri);
                    }
                    return;
                }
                if (byteData != null) {
                    // Unlike dereferenceAndDigest, supplied bytes are added without parsing,
                    // canonicalization or transforms.
                    messageDigest.update(byteData);
                }
                return;
            }
            digestReferencedNode(xmlSignature, reference, messageDigest);
        }
    }

    /**
     * Looks up the referenced element in the document returned by DomHelper.copyDocument, not in
     * the signature's own document. With a null messageDigest in mode 0 it returns digestNode's
     * result; otherwise it updates the digest and returns null. A missing target raises
     * NoSuchFieldException.
     */
    private static byte[] digestReferencedNode(XmlSignature xmlSignature, Reference reference, MessageDigest messageDigest) throws CanonicalizationException, NoSuchFieldException, NoSuchAlgorithmException, ProviderException, ParserConfigurationException, UnsupportedEncodingException {
        int mode = DispatchFlags.mode;
        URI uri = reference.getUri();
        byte[] referencedNodeDigest = null;
        Document document = DomHelper.copyDocument(xmlSignature.getSignatureElement().getOwnerDocument());
        String strUri = uri.toString();
        Node targetNode;
        if (mode == 0 && strUri.equals("")) {
            // For a URI equal to the literal in mode 0, the target is the element whose local name
            // matches that of the signature element's parent.
            targetNode = DomHelper.findElementByLocalName(xmlSignature.getSignatureElement().getParentNode().getLocalName(), document);
        } else {
            String stringDereferenced = uri.toString();
            // The first character is dropped to get the ID, for example "#obj1" becomes "obj1"; a
            // URI of one character leaves an empty ID.
            String idFromUri = stringDereferenced.substring(1, stringDereferenced.length());
            targetNode = DomHelper.findElementById(idFromUri, document);
        }
        if (targetNode != null) {
            if (mode == 0 && messageDigest == null) {
                return digestNode(reference, targetNode);
            }
            updateDigestWithReference(messageDigest, reference, targetNode);
            if (mode == 0) {
                return referencedNodeDigest;
            }
        }
        // Reached when no target was found, and also after a successful update in a non-zero mode.
        throw new NoSuchFieldException(strings[1] + uri);
    }

    /**
     * Opens the external data for a URI and returns it with its HttpURLConnection (null for file
     * sources) so the caller can close both. In mode 0 the order is: the XAdES data file name if
     * it is non-local, then a non-local URI, then an absolute local path, then an attachment
     * match, then the signature-relative file or the XAdES data file. Each branch breaks out of
     * uriCheck once the stream is set.
     */
    private static ConnectionHolder openReferenceStream(URI uri, VerifyingProperties verifyingProperties) throws FileNotFoundException, URISyntaxException, TransportException, IOException {
        int mode = DispatchFlags.mode;
        ConnectionHolder connectionHolder = new ConnectionHolder(null);
        InputStream stream = null;
        HttpURLConnection connection = null;
        URI docDependenciesFolder = verifyingProperties.getDocumentDependenciesFolder();
        if (mode == 0) {
            if (docDependenciesFolder != null && !uri.isAbsolute()) {
                // A relative URI is put after the dependencies folder, with the literal between
                // them, before any source is chosen.
                String concatenatedUri = verifyingProperties.getDocumentDependenciesFolder().toString() + "" + uri.getPath();
                uri = new URI(concatenatedUri);
            }
            // The variable is reused to hold the XAdES data file name, which the next check tests
            // against null.
            docDependenciesFolder = verifyingProperties.getXAdESDataFileName();
        }
        uriCheck:
        {
            boolean readFromPath;
            if (mode == 0) {
                if (docDependenciesFolder != null && !FileUtils.isLocalUri(verifyingProperties.getXAdESDataFileName())) {
                    connection = DataReader.openConnection(verifyingProperties.getXAdESDataFileName());
                    stream = connection.getInputStream();
                    break uriCheck;
                }
                if (!FileUtils.isLocalUri(uri)) {
                    connection = DataReader.openConnection(uri);
                    stream = connection.getInputStream();
                    break uriCheck;
                }
                if (!FileUtils.isLocalUri(uri)) {
                    break uriCheck;
                }
                // An absolute local URI is read straight from its path; a relative one goes on to
                // the attachment lookup.
                readFromPath = uri.isAbsolute();
            } else {
                readFromPath = FileUtils.isLocalUri(docDependenciesFolder);
            }
            if (readFromPath) {
                stream = new FileInputStream(new File(uri.getPath()));
                break uriCheck;
            }
            if (mode == 0 && verifyingProperties.getAttachments() != null && verifyingProperties.getAttachments().size() > 0) {
                // Attachments are keyed by a URI built from the raw path, so the key keeps the
                // percent-escapes as written in the reference.
                URI rawUri = new URI(uri.getRawPath());
                URI attachmentUri = (URI) verifyingProperties.getAttachments().get(rawUri);
                if (attachmentUri != null) {
                    if (FileUtils.isLocalUri(attachmentUri)) {
                        stream = new FileInputStream(attachmentUri.getPath());
                        break uriCheck;
                    }
                    connection = DataReader.openConnection(attachmentUri);
                    stream = connection.getInputStream();
                    break uriCheck;
                }
                // When attachments exist but none matches, the file is looked up next to the
                // signature.
                stream = openSignatureFile(uri, verifyingProperties.getSignatureFileLocation());
                break uriCheck;
            }
            URI xadesUri = verifyingProperties.getXAdESDataFileName();
            if (mode == 0) {
                if (xadesUri == null) {
                    stream = openSignatureFile(uri, verifyingProperties.getSignatureFileLocation());
                    break uriCheck;
                }
                xadesUri = verifyingProperties.getXAdESDataFileName();
            }
            // The final fallback opens the XAdES data file name as a local file, whatever the URI
            // is.
            stream = new FileInputStream(new File(xadesUri.getPath()));
        }
        connectionHolder.setConnection(connection);
        connectionHolder.setStream(stream);
        return connectionHolder;
    }

    /**
     * Builds a file path from the signature location and the URI path. In mode 0 a null location
     * means the URI path is opened on its own. The location is parsed as a URI to take its path;
     * if parsing throws, the raw string is used.
     */
    private static InputStream openSignatureFile(URI uri, String signaturePath) throws FileNotFoundException, URISyntaxException {
        int mode = DispatchFlags.mode;
        if (mode == 0 && signaturePath == null) {
            File file = new File(uri.getPath());
            return new FileInputStream(file);
        }
        String tmpFolder = signaturePath;
        try {
            URI signatureUri = new URI(signaturePath);
            tmpFolder = signatureUri.getPath();
            if (mode == 0) {
                // In mode 0 the first character is removed when the folder starts with the literal
                // prefix.
                if (tmpFolder.startsWith("")) {
                    tmpFolder = tmpFolder.substring(1);
                }
                System.out.println(tmpFolder);
            }
        } catch (Exception ex) {

        }
        // The folder and the URI path are joined with the literal between them.
        File file = new File(tmpFolder + "" + uri.getPath());
        return new FileInputStream(file);
    }

    /**
     * Digests a stream for a reference. With no transforms and no URI fragment the raw bytes are
     * hashed. Otherwise the stream is parsed as XML, the element with the fragment's ID is found
     * (falling back to the whole document) and processed through digestNode or canonicalNodeBytes.
     * Any exception is printed and the current byteData is returned, which may be null.
     */
    private static byte[] digestStream(InputStream inputStream, Reference reference, URI uri, MessageDigest messageDigest) {
        int mode = DispatchFlags.mode;
        byte[] byteData = null;
        byte[] canonicalData = null;
        int butRead = 0;
        SupportedDigestAlgorithm algorithm = SupportedDigestAlgorithm.fromUri(reference.getDigestMethod().getAlgorithm());
        try {
            Transforms transforms = reference.getTransforms();
            boolean hasTransforms = false;
            if (mode != 0 || transforms != null) {
                if (mode == 0) {
                    transforms = reference.getTransforms();
                }
                hasTransforms = transforms.getTransformList().size() > 0;
            }
            // Without transforms or a fragment the data is treated as opaque bytes and never
            // parsed as XML.
            if (!hasTransforms && uri.getFragment() == null) {
                if (messageDigest == null) {
                    PublicProvider provider = new PublicProvider();
                    return provider.hashMessage(inputStream, algorithm);
                }
                // The 1024 * 1024 * 4 = 4,194,304-byte buffer is filled by each read, and only
                // butRead bytes are passed on, so a short final read adds no stale buffer content.
                byte[] bytes = new byte[1024 * 1024 * 4];
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                while ((butRead = bis.read(bytes)) != -1) {
                    messageDigest.update(bytes, 0, butRead);
                }
                // byteData is still null here, so callers that pass a digest get null back.
                return byteData;
            }
            Document document = DomHelper.newDocumentBuilder().parse(inputStream);
            if (document != null) {
                Node nodeFound = null;
                String nodeFragemnt = uri.getFragment();
                if (mode == 0) {
                    if (nodeFragemnt != null) {
                        nodeFragemnt = uri.getFragment();
                        // The fragment part of the URI, for example "obj1" in "file.xml#obj1", is
                        // used as the element ID.
                        nodeFound = DomHelper.findElementById(nodeFragemnt, document);
                    }
                } else {
                    nodeFound = DomHelper.findElementById(nodeFragemnt, document);
                }
                if (nodeFound != null) {
                    if (messageDigest == null) {
                        byteData = digestNode(reference, nodeFound);
                    } else {
                        canonicalData = canonicalNodeBytes(reference, nodeFound);
                    }
                } else if (messageDigest == null) {
                    byteData = digestNode(reference, document);
                } else {
                    canonicalData = canonicalNodeBytes(reference, document);
                }
                // In mode 0 with no caller digest the computed digest is returned; otherwise the
                // canonical bytes are added to the caller's digest.
                if (mode == 0 && messageDigest == null) {
                    return byteData;
                }
                messageDigest.update(canonicalData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteData;
    }

    // reverses the XOR masking of the string constants
    private static String decode(String str) {
        // The XOR key is chosen by character position modulo 5, so it repeats every five
        // characters; an empty input gives an empty interned string.
        char[] array = str.toCharArray();
        int len = array.length;
        for (int i = 0, j = len; j > i; i++) {
            array[i] ^= (i % 5) == 0 ? 96 - 49 : (i % 5) == 1 ? 98 - 50 : (i % 5) == 2 ? 73 + 1 : (i % 5) == 3 ? 50 - 22 : 80 - 29;
        }
        // intern returns the pooled instance, so equal decoded constants share one String object.
        return new String(array).intern();
    }

}
