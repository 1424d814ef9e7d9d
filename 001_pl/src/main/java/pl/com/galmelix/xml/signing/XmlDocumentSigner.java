/*
 * Produces a signed copy of an XML document with a XAdES signature built around a single reference
 * to the whole document. signDocument parses the input and strips filtered nodes from a working
 * copy. It applies any extra configured transforms, then canonicalizes and hashes the result into
 * the reference digest. The signature is appended to the document, canonicalized and removed
 * several times, so each digest is computed in the document's context. Then the completed XAdES
 * form is appended, and the document is serialized to the destination. The public sign methods
 * must set the signingProperties field first, because createResource reads the field rather than a
 * parameter.
 */
package pl.com.galmelix.xml.signing;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import org.apache.xml.security.c14n.CanonicalizationException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.signature.DigestSigner;
import pl.com.galmelix.xml.signature.ItemGroup;
import pl.com.galmelix.xml.signature.Signer;
import pl.com.galmelix.xml.signature.XPathNodeFilter;
import pl.com.galmelix.xml.document.Batch;
import pl.com.galmelix.xml.document.Part;
import pl.com.galmelix.xml.document.Property;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.elements.SignatureElement;
import pl.com.galmelix.xml.signature.XmlSealer;
import pl.com.galmelix.xml.signature.XmlUnsealer;

public class XmlDocumentSigner extends AbstractXadesSigner {

    /**
     * Wraps both URIs in transport objects and delegates; the delegate assigns the same properties
     * to the field again.
     */
    public void sign(URI inputFile, URI outputFile, SigningProperties sp) throws PasswordException, Exception {
        signingProperties = sp;
        sign(new TransportResource(inputFile), new OutputData(outputFile), sp);
    }

    public void sign(
            final TransportResource resource,
            final OutputData destination,
            final SigningProperties signingProperties) throws PasswordException, Exception {
        this.signingProperties = signingProperties;
        signDocument(resource, destination, signingProperties);
    }

    /**
     * Builds the one content reference: an empty URI with the given digest, plus a transform list.
     * That list is serialized to XML with the configured encoding and parsed back into a Batch, so
     * the reference carries the transforms in their written form.
     */
    private Property createResource(String digest, final SupportedDigestAlgorithm digestAlgorithm) throws Exception {
        final ItemGroup transforms = new ItemGroup();
        final DigestSigner digestMethod = new DigestSigner();
        // The transform appended last is named after the canonicalization algorithm in use, not
        // after a digest algorithm.
        digestMethod.setAlgorithmName(canonicalizationAlgorithm.toString());
        // Create reference for the whole file
        Property resource = createReference2(new URI(null, null, "", null), digest);
        // The filter expression is taken from the string table, and the detached flag chooses
        // which entry is used.
        XPathNodeFilter filter = null;
        try {
            // Filter: remove Signature element (if detached signature - then remove the root element)
            filter = new XPathNodeFilter(this.detached ? strings[10] : strings[9]);
            filter.setAlgorithmName(strings[11]);
        } catch (Exception ex) {
            // Failures while preparing the filter are ignored
        }
        // Add first transformer - removing the signatures from XMLDsig standard
        transforms.addItem(filter);

        // Add additional transforms
        ItemGroup additionalTransforms = signingProperties.getAdditionalXMLDSigTransforms();
	// The configured transforms are appended after the filter in their configured order,
	// XmlUnsealer instances included; the flag only records whether one was seen.
	boolean containsUnsealer = false;
        if (additionalTransforms != null) {
            for (Signer t : additionalTransforms.getItems()) {
		if (t instanceof XmlUnsealer) {
		    containsUnsealer = true;
		}
		transforms.addItem(t);
            }
        }
        if (!(containsUnsealer && canonicalizationAlgorithm == CanonicalizationMethods.C14N_OMMIT_COMMENTS)) {
		// Skip the digest transform only for an unsealer combined with C14N omitting comments

	        // IMPORTANT: Digest must be the last transformation
	        transforms.addItem(digestMethod);
    	}

        // the transforms as the reference writes them
        resource.setTransforms(Batch.parse(XmlUtils.parseDocumentBytes(
                transforms.serialize("", signingProperties.getEncoding())).getDocumentElement()));
        return resource;
    }

    /**
     * The order below matters: the content digest is fixed before any signature node exists, and
     * each later digest is taken while the matching signature node sits in the document.
     */
    private void signDocument(
            final TransportResource resource,
            final OutputData destination,
            final SigningProperties signingProperties) throws PasswordException, Exception {
        // Signature id
        final String signatureId = XmlUtils.generateId();
        // Declared outside the try so the finally block can close the stream; a failure while
        // closing is swallowed.
        InputStream input = null;
        // Document to sign
        Document doc = null;
        String docMime = null;
        try {
            input = DataReader.openStream(resource);
            doc = XmlUtils.parseDocument(input);
            // For detached signatures the value of one named attribute on the first child is kept
            // as docMime, and it later replaces the reference URI.
            if (this.detached && doc.getFirstChild().hasAttributes()) {
                Node attr = doc.getFirstChild().getAttributes().getNamedItem(strings[2]);
                if (attr != null) {
                    docMime = attr.getNodeValue();
                }
            }
        } finally {
            try {
                input.close();
            } catch (Exception ignored) {
            }
        }
        // Filtering and transforms run on a copy, so doc keeps its original content for the
        // signatures appended later.
        Document workingCopy = XmlUtils.copyDocument(doc);
        // Filter: remove Signature element
        // If detached signature - then remove the root element
        XPathNodeFilter filter = new XPathNodeFilter(this.detached ? strings[0] : strings[8]);
        filter.setAlgorithmName(strings[6]);

        Node whole = XmlUtils.getRootElement(workingCopy);
	// The filtered node becomes the input of the configured transforms that follow.
	Node filtered = filter.removeMatchingNodes(whole, null);
	// When an XmlUnsealer is present, its serialization of filtered at that point in the list
	// replaces canonicalization. For [filter, unsealer, sealer], the bytes hashed come from the
	// filter's output, and the sealer's result is ignored; with two unsealers the last one wins.
	boolean needUnsealCanon = false;
	byte[] overridenUnsealedCanon = null;
        // Add additional transforms
        ItemGroup additionalTransforms = signingProperties.getAdditionalXMLDSigTransforms();
        if (additionalTransforms != null) {

            for (Signer t : additionalTransforms.getItems()) {
		if (t instanceof XmlUnsealer) {
			XmlUnsealer unsealer = (XmlUnsealer) t;
			overridenUnsealedCanon = unsealer.serializeNode(filtered);
			needUnsealCanon = true;
			continue;
		}
		// A failing XPath expression is printed, and filtered keeps its previous value.
		if (t instanceof XPathNodeFilter) {
			XPathNodeFilter filter1 = (XPathNodeFilter) t;
	            	try {
	        	    filtered = filter1.removeMatchingNodes(filtered, null);
	            	} catch (XPathExpressionException ex) {
		   	    ex.printStackTrace();
	            	}
		} else 
	        if (t instanceof XmlSealer) {
	            // A sealer replaces the working node with the node it returns.
	            filtered = ((XmlSealer) t).transformNode(filtered);
	        }
            }
        }

            //Canonicalize
        byte[] canonical = needUnsealCanon ? overridenUnsealedCanon : XmlUtils.canonicalize(canonicalizationAlgorithm, filtered.getOwnerDocument());

        // Hash the canonicalized XML
        byte[] hash = signingProperties.getPublicProvider().hashMessage(canonical, signingProperties.getDigestAlgorithm());
        // The reference digest is the Base64 form of the hash of the canonical bytes.
        String digest = signingProperties.getPublicProvider().binToB64(hash);

        // Create references - only one reference in fact.
        Property ref = createResource(digest, signingProperties.getDigestAlgorithm());
        // The docMime value becomes the scheme-specific part of a URI with no scheme or fragment;
        // a URISyntaxException is rethrown unchanged.
        try {
            if (docMime != null) {
                ref.setUri(new URI(null, null, docMime));
            }
        } catch (Exception e) {
            throw passThrough(e);
        }
        //Create the signature
        XadesSignature signature = new XadesSignature();

        // For a non-enveloped signature create an additional reference to KeyInfo
        Property keyinfo_ref = null;
        // For a non-enveloped type, a signature holding the content reference is appended to doc,
        // so the signed properties can be found by id and canonicalized in context. It is hashed,
        // removed again and turned into a second reference with a fixed type.
        if (!signingProperties.getSignatureType().isEnveloped()) {
            SignatureElement ns2 = createSignature(ref.getUri(), ref, signatureId);
            Part objItem = new Part();
            objItem.setSignature(ns2);
            signature.getReferences().add(objItem);
            //Get canonicalform to create Reference
            Node sig = appendSignature(signature, doc);
            // Save KeyInfo URI
            byte[] kib = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findNodeByAttribute(ns2.getSignedProperties().getId(), doc));
            byte[] kih = signingProperties.getPublicProvider().hashMessage(kib, signingProperties.getDigestAlgorithm());
            String kiDigest = signingProperties.getPublicProvider().binToB64(kih);
            // Concatenating with an empty string turns the id into the text the URI is parsed
            // from.
            URI keyinfoId = new URI(ns2.getSignedProperties().getId() + "");
            //Remove signature from doc
            XmlUtils.getRootElement(doc).removeChild(sig);
            keyinfo_ref = createReference2(keyinfoId, kiDigest);
	    keyinfo_ref.setType(strings[7]);
        }

        // keyinfo_ref is still null for enveloped types, so the new signature then carries only
        // the content reference.
        XadesSignature xmlSignature = createXadesWithObject(ref, keyinfo_ref, signatureId);

        Log.log(MessageManager.getMessage(strings[12]));
        // The signature is appended only so its detached or key-info part can be canonicalized in
        // the document's namespace context. It is removed right after, before the hash of that
        // part is signed.
        Node sigNode = appendSignature(xmlSignature, doc);

        //Get canonicalform to create Reference
        byte[] sigResult = (this.detached) ? XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findNodeByLocalName(strings[4], doc)) : XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findNodeByAttribute(xmlSignature.getKeyInfo().getName(), doc));
        //Remove signature from doc
        XmlUtils.getRootElement(doc).removeChild(sigNode);

        // Hash the canonicalized value
        byte[] sigResultBin = signingProperties.getPublicProvider().hashMessage(sigResult, signingProperties.getDigestAlgorithm());
        Log.log(MessageManager.getMessage(strings[5]));

        //Sign binary data
        XadesSignature sig = addSignatureValue(xmlSignature, sigResultBin, signingProperties.getDigestAlgorithm());
        // Only the non-enveloped branch adds a Part to these references, so enveloped signatures
        // receive an empty list here.
        sig.setReferences(signature.getReferences());
        // The signed form is appended and parsed back from the DOM node. The parsed copy is then
        // completed by the XAdES properties, and the completed version replaces the appended node.
        sigNode = appendSignature(sig, doc);
        sig = XadesSignature.parse(sigNode);
        // the XAdES form's upgrade (time-stamp, validation data) written back into the document
        XmlUtils.getRootElement(doc).removeChild(sigNode);
        appendSignature(xadesProperties.complete(sig, signingProperties), doc);
        // The whole document, with only the completed signature left appended, is what gets
        // written.
        byte[] serialized = XmlSerializer.serializeNode((Node) doc);
        Log.log(MessageManager.getMessage(strings[13]));
        // Progress notifications with step 2 bracket the write, and so do the save start and end
        // log events.
        notifyStart(2);
        Log.log(MessageManager.getMessage(strings[3]));
        LogManager.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_START);
        // The stream is closed before server storage is handled, so toBytes returns the fully
        // written content that DataWriter sends to the destination URI.
        OutputStream out = destination.toStream();
        out.write(serialized);
        destination.closeStream();
        if (destination.isServerStorage()) {
            DataWriter.writeData(destination.getURI(), destination.toBytes());
        }
        LogManager.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_END);
        notifyEnd(2);
    }

    /**
     * Serializes the signature to XML bytes and parses them into a separate Document. The first
     * child is imported deeply, because a node from another Document cannot be appended directly.
     * It is appended as the last child of doc's root, and the appended node is returned so the
     * caller can remove it later.
     */
    private Node appendSignature(XadesSignature signature, Document doc) throws SAXException, ParserConfigurationException, CanonicalizationException, NoSuchFieldException, java.io.IOException {
        byte[] sigData = signature.generateSignature("", strings[1]);
        Document sigDoc = XmlUtils.parseDocumentBytes(sigData);
        Node signatureNode = doc.importNode(sigDoc.getFirstChild(), true);
        Node sigNode = XmlUtils.getRootElement(doc).appendChild(signatureNode);
        return sigNode;
    }
    /**
     * Fourteen entries, filled once by the static block, supply the filter expressions, an
     * attribute name, a reference type and log message keys used above.
     */
    private static final String[] strings;

    // Decodes the string table
    static {
        String[] decoded = new String[14];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // A char used as a count, so '5' means 53 characters; '%' later means 37.
        char partLength = '5';
        int position = -1;
        int key = 76;
        boolean secondPart = false;
        // Each pass reads partLength characters after position and decodes them. The character
        // right after that chunk gives the next chunk's length. When a segment runs out, the loop
        // switches once to the second segment with its own key and starting length, and it ends
        // after that segment.
        while (true) {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with the index modulo 7, so index 8 uses the same mask as index
                // 1, and each character is XORed with key XOR mask.
                switch (index % 7) {
                    case 0:
                        mask = 86;
                        break;
                    case 1:
                        mask = 121;
                        break;
                    case 2:
                        mask = 11;
                        break;
                    case 3:
                        mask = 60;
                        break;
                    case 4:
                        mask = 114;
                        break;
                    case 5:
                        mask = 69;
                        break;
                    default:
                        mask = 126;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Entries are stored in decoding order, so array indexes follow their order in the two
            // segments.
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            partLength = '%';
            position = -1;
            key = 110;
            secondPart = true;
        }
        strings = decoded;
    }

    /**
     * Returns the exception itself, so the caller's throw rethrows it without wrapping.
     */
    private static Exception passThrough(final Exception ex) {
        return ex;
    }
}
