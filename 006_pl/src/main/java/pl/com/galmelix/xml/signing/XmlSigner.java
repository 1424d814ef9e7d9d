/*
 * Signs an XML document read from a resource source and writes the signed result to a resource
 * buffer. signUris wraps its URIs in transport objects and delegates to signTransports, which
 * stores the properties and calls signDocument. signDocument parses the input, selects and
 * transforms a node of a second document built from it, digests the result and builds the main
 * reference through createDocumentReference; for profiles other than XMLDSIG it also digests a
 * temporarily appended envelope. It then appends a signature skeleton, hashes its SignedInfo
 * bytes, removes the skeleton, appends the final signature with its value and writes the
 * serialized document. Constant strings used by every step come from a table filled when the class
 * loads.
 */
package pl.com.galmelix.xml.signing;

import java.io.InputStream;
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
import pl.com.galmelix.logging.LogConfigurator;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.ResourceBuffer;
import pl.com.galmelix.transport.ResourceSource;
import pl.com.galmelix.xml.DocumentSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.elements.Envelope2;
import pl.com.galmelix.xml.signature3.CanonicalDigest;
import pl.com.galmelix.xml.signature3.DigestMethod;
import pl.com.galmelix.xml.signature3.DomSerializer;
import pl.com.galmelix.xml.signature3.ItemGroup;
import pl.com.galmelix.xml.signature3.Page2;
import pl.com.galmelix.xml.signature3.Resource;
import pl.com.galmelix.xml.signature3.XPathSelector;
import pl.com.galmelix.xml.signature3.XPathSerializer;
import pl.com.galmelix.xml.signature3.XadesSignature;

/**
 * Uses state inherited from AbstractXadesSigner (signingProperties, canonicalization,
 * omitReferenceIds, settings); only signingProperties is assigned here, the rest is only read.
 */
public class XmlSigner extends AbstractXadesSigner {

    
    /**
     * signingProperties must hold p before signDocument runs, because createDocumentReference
     * reads the additional transforms from that field and not from a parameter.
     */
    public void signTransports(
            ResourceSource in,
            ResourceBuffer out,
            SigningProperties p
            ) throws PasswordException, Exception {

        this.signingProperties = p;
        signDocument(in, out, p);
    }
    
    /**
     * Podpisuje podany XML
     */
    public void signUris(URI in, URI out, SigningProperties p)
            throws PasswordException, Exception {

        signingProperties = p;
        // The input URI becomes a readable source and the output URI a writable buffer; nothing is
        // written until the end of signDocument.
        ResourceSource inTransport = new ResourceSource(in);
        ResourceBuffer outTransport = new ResourceBuffer(out);
        
        signTransports(inTransport, outTransport, p);
    }
    

    /**
     * Tworzy referencję do podpisywanego dokumentu
     *
     * @return obiekt Reference
     * @param digest skrót dokumentu obliczony na podstawie kanonizowanego
     * dokumentu
     *
     */
    private Resource createDocumentReference(String digest, SupportedDigestAlgorithm digestAlgorithm)
            throws URISyntaxException {
        // This local CanonicalDigest shadows the inherited canonicalization field and takes its
        // algorithm from it, so the declared transform names the method signDocument used for the
        // digest.
        CanonicalDigest canonicalization = new CanonicalDigest();
        canonicalization.setAlgorithm(this.canonicalization.toString());
        // The reference starts with a URI built from only a path component; signDocument replaces
        // it through setUrl when a source address was read from the input.
        Resource ref = createReference(new URI(null, null, "", null), digest);
        XPathSelector xPathSelector = null;
        try {
            // The expression is picked by omitReferenceIds, the same flag signDocument uses to
            // pick its own selection expression.
            xPathSelector = new XPathSelector(strings[5]);
            if (this.omitReferenceIds) {
                xPathSelector.setExpression(strings[6]);
            } else {
                xPathSelector.setExpression(strings[7]);
            }
        } catch (Exception e) {
        }
        // The transform list keeps this order: the selector first, then each additional transform
        // from the properties, then optionally the canonicalization.
        ItemGroup mdata = new ItemGroup();
        mdata.addItem(xPathSelector);

        // dodajemy dodatkowe transformacje i oznaczamy jeżeli są
        // transformacje XPath typu Node
        boolean neWask = false;
        // This reads the field, while signDocument reads the same group from its properties
        // argument; both entry points set the field to that argument first.
        ItemGroup m = signingProperties.getAdditionalXMLDSigTransforms();
        if (m != null) {
            for (DigestMethod t : m.getItems()) {
                // A DomSerializer marks that signDocument digested that transform's serialized
                // bytes instead of canonicalizing.
                if (t instanceof DomSerializer) {
                    neWask = true;
                }
                mdata.addItem(t);
            }
        }

        // dodajemy transformację kanonikalizacyjną w zależności od wybranej
        // kanonikalizacji i tego czy wystąpiła transformacja
        // XPath typu Node
        boolean hasXpathBasedTransform = neWask;
        // Canonicalization is left out only when a DomSerializer exists and the method is
        // C14N_OMMIT_COMMENTS; a DomSerializer with any other method, or no DomSerializer at all,
        // still gets it appended.
        boolean addCanonicalizationDigestMehod
                = !(hasXpathBasedTransform
                && (this.canonicalization == CanonicalizationMethods.C14N_OMMIT_COMMENTS));
        if (addCanonicalizationDigestMehod) {
            mdata.addItem(canonicalization);
        }
        ref.setMetadata(mdata);
        return ref;
    }

    /**
     * Główna metoda podpisująca na podstawie wzorca podpisu XMLDSIG.
     *
     */
    private void signDocument(
            ResourceSource inputTransport,
            ResourceBuffer outputTransport,
            SigningProperties properties
            ) throws PasswordException, Exception {

        // 0. wygenerowanie identyfikatora podpisu
        String signatureId = XmlUtils.generateId();

        // 1. wczytanie dokumentu do podpisania
        Document document;
        // adres zasobu odczytany z atrybutu pierwszego węzła dokumentu
        String duprodUrl = null;
        // Declared outside the try so finally can close it; if openContentStream throws, input
        // stays null and the failing close is swallowed, so the original exception propagates.
        InputStream input = null;
        try {

            input = DataReader.openContentStream(inputTransport);

            // parsowanie wejściowego dokumentu XML
            document = XmlUtils.parseDocument(input);

            // przy ustawionej fladze odczytujemy adres z atrybutu
            // pierwszego węzła dokumentu
            boolean isEnvelopedSignature = omitReferenceIds;
            // Only with omitReferenceIds set is a source address read from the first child's
            // attribute named strings[3]; when present it later replaces the main reference URI.
            if (isEnvelopedSignature) {
                Node firstNode = document.getFirstChild();

                //obsługa atrybutu dotyczącego źródła
                boolean hasAttributeList = firstNode.hasAttributes();
                if (hasAttributeList) {
                    Node metadaneNode
                            = firstNode.getAttributes().getNamedItem(strings[3]); // dla URLu
                    if (metadaneNode != null) {
                        duprodUrl = metadaneNode.getNodeValue(); // wpisany url
                    }
                }

            }

        } finally {
            try {
                input.close();
            } catch (Exception e) {
            }
        }

        // 2. generowanie skrótu
        
        // 2.0 Utworzenie kopii dokumentu w DOM
        Document duprod = XmlUtils.copyDocument(document);
        
        // 2.1 Wybieranie tego co jest dokumentem pierwotnym (główny wpis)
        XPathSelector xPathSelector = new XPathSelector(strings[2]);
        // The selection expression depends on omitReferenceIds and is evaluated from the root
        // element of duprod, not of the document that receives the signature.
        if (omitReferenceIds) {
            xPathSelector.setExpression(strings[10]);
        } else {
            xPathSelector.setExpression(strings[11]);
        }
        Node documentNode = xPathSelector.filterNode(XmlUtils.getDocumentElement(duprod), null);

        // 2.2 dodatkowe transformacje właściwe dla XMLDSIG
        //      oraz transformacja kanonikalizująca, jeżeli ma miejsce
        //      transformacja Node XPath
        boolean hasXpathBasedTransform = false; // czy data transformacja poprzedzająca C14N ma miejsce
        // Stays null unless a DomSerializer is present; with two DomSerializer transforms only the
        // second one's output is kept.
        byte[] serializedDocument = null; // zserializowana transformacja poprzedzająca C14N

        // 2.2.1 transformacja przekształczająca
        ItemGroup m = properties.getAdditionalXMLDSigTransforms();

        if (m != null) {
            // Transforms apply in list order, each XPath-based one narrowing or replacing
            // documentNode; a DomSerializer serializes the node as it is at that point, so XPath
            // transforms after it do not change the digested bytes.
            for (DigestMethod t : m.getItems()) {

                if (t instanceof DomSerializer) {

                    // serializacja wybranego węzła
                    serializedDocument = ((DomSerializer) t).encodeNodeOptions(documentNode);
                    hasXpathBasedTransform = true;

                } else if (t instanceof XPathSelector) {

                    // dla XPath
                    XPathSelector xpathFilter = (XPathSelector) t;
                    try {
                        // An XPath failure is printed and documentNode stays as it was, so
                        // digesting continues with the previous node.
                        documentNode = xpathFilter.filterNode(documentNode, null);
                    } catch (XPathExpressionException ex) {
                        ex.printStackTrace();
                    }
                } else if (t instanceof XPathSerializer) {

                    documentNode = ((XPathSerializer) t).decodeNode(documentNode);
                }

            }
        }

        // serializacja wg standardu wejściowego dokumentu
        byte[] transformedDocumentBytes = hasXpathBasedTransform
                ? serializedDocument
                // dla normalnych transformacji
                : XmlUtils.canonicalize(
                        canonicalization,
                        documentNode.getOwnerDocument());

        // The digest input is either the DomSerializer output or the canonicalized owner document
        // of documentNode, which is the whole document holding that node rather than the node
        // alone.
        byte[] hash = properties.getPublicProvider().hashMessage(transformedDocumentBytes,
                properties.getDigestAlgorithm());

        // The provider turns the raw hash into Base64 before it goes into the reference.
        Resource main = createDocumentReference(properties.getPublicProvider().binToB64(hash),
                properties.getDigestAlgorithm());
        try {
            // A malformed source address raises URISyntaxException from the URI constructor, which
            // is rethrown unchanged.
            if (duprodUrl != null) {
                main.setUrl(new URI(null, null, duprodUrl));
            }
        } catch (Exception ex) {
            throw ex;
        }

        // 2.3 Tworzymy Resourcey podpisanego dokumentu i certyfikatu
        XadesSignature signedInfo = new XadesSignature();
        XadesSignature signature = null;
        Node appendedSignature = null;

        // 2.4 tworzenie elementu odniesienia certyfikatu zależnie od
        //      wybranego profilu podpisu 
        Resource cert = null;
        // Non-XMLDSIG profiles get a second reference: the envelope is appended only long enough
        // to find its signature element by id, canonicalize and digest it, and is then removed;
        // that id and digest form the cert reference titled strings[13].
        if (!properties.getSignatureType().isXMLDSIG()) {

            Envelope2 envelope
                    = createSignature(main.getUrl(), main, signatureId);
            Page2 p = new Page2();
            p.setImage(envelope);
            signedInfo.getReferences().add(p);

            appendedSignature = appendSignature(signedInfo, document);
            // The lookup must follow appendSignature because findElement searches the live
            // document.
            Node bb = XmlUtils.findElement(envelope.getSignature().getId(), document);
            // wygenerowanie obiektów do tworzenia krótkiego skrótu
            byte[] certifedEnvelope = XmlUtils.canonicalize(canonicalization, bb);
            String certDigestBase64 = properties.getPublicProvider().binToB64(
                    properties.getPublicProvider().hashMessage(certifedEnvelope,
                    properties.getDigestAlgorithm())
                    );

            URI uri = new URI(envelope.getSignature().getId() + "");
            Node nod = XmlUtils.getDocumentElement(document);
            // appendSignature attaches under the root element, so removing from the root undoes it
            // and leaves the document as it was before the real signature is added.
            nod.removeChild(appendedSignature);
            cert = createReference(uri, certDigestBase64);
            cert.setTitle(strings[13]);
        }

        // cert is still null for XMLDSIG profiles, so buildSignedInfo gets only the main reference
        // there.
        signature = buildSignedInfo(main, cert, signatureId);

        byte[] signedInfoData = {};
        String msg = "";

        // 3. Serializacja uzyskanych elementów acz bez podpisu
        msg = MessageManager.getMessage(strings[4]);
        Log.log(msg);

        // The skeleton is appended so the bytes to sign are taken in document context: with
        // omitReferenceIds the node with local name strings[0] is canonicalized, otherwise the
        // element whose id is the SignedInfo reference id is serialized with the chosen
        // canonicalization.
        appendedSignature = appendSignature(signature, document);
        // Potrzebujemy tego by obliczyć bajty do podpisania
        byte[] signedInfoBytes = omitReferenceIds
                ? XmlUtils.canonicalize(canonicalization, XmlUtils.findNodeByLocalName(strings[0], document))
                : XmlUtils.serialize(canonicalization,
                        XmlUtils.findElement(signature.getSignedInfo().getReferenceId(), document));

        Node jogu = XmlUtils.getDocumentElement(document);

        // Removing the skeleton means this method leaves only the final signature appended at step
        // 4b.
        jogu.removeChild(appendedSignature);

        // 4. przygotowująnie wartości podpisywanej
        // skrót informacji o podpisie
        signedInfoData = properties.getPublicProvider().hashMessage(signedInfoBytes,
                properties.getDigestAlgorithm());
        msg = MessageManager.getMessage(strings[12]);
        Log.log(msg);
        // The hash of the SignedInfo bytes and the digest algorithm go to addSignatureValue, whose
        // result is the signature that is appended.
        XadesSignature signedValue = addSignatureValue(signature, signedInfoData, properties.getDigestAlgorithm());

        // 4b. dodawanie przygotowanego wcześniej Signature
        signedValue.setReferences(signedInfo.getReferences());
        // The references of signedInfo hold the envelope page only when the profile is not
        // XMLDSIG; they are set on signedValue before it is appended.
        Node documentSignature = appendSignature(signedValue, document);
        // zapisywanie profilów
        XadesSignature finalSignature = XadesSignature.parse(documentSignature);
        settings.apply(finalSignature, properties);
        
        // 5. Serializacja do bajtów
        byte[] out = DocumentSerializer.serialize((Node) document);
        msg = MessageManager.getMessage(strings[1]);
        Log.log(msg);
        
        // 6. zapisywanie pliku
        int step = 2;
        // Saving runs as step 2 of the inherited step tracking between start and end log events;
        // if writeData throws, endStep and the end event are never reached.
        beginStep(step);
        msg = MessageManager.getMessage(strings[8]);
        Log.log(msg);
        LogConfigurator.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_START);
        DataWriter.writeData(outputTransport, out);
        LogConfigurator.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_END);
        endStep(step);
    }

    /**
     * Dołącza wygenerowany podpis do dokumentu znacznikami
     * &lt;ds:Signature> i &lt;/ds:Signature>
     *
     */
    private Node appendSignature(
            XadesSignature signature,
            Document document)
            throws SAXException, ParserConfigurationException,
            CanonicalizationException {

        // The signature is serialized, parsed into its own DOM and deep-imported, since a node
        // from another document cannot be appended without importNode; callers use the returned
        // appended node to remove it again.
        byte[] inBytes = signature.serialize("", strings[9]);
        Document doc = XmlUtils.parseDocumentQuietly(inBytes);
        Node item = doc.getFirstChild();
        item = document.importNode(item, true);
        Node targetNode = XmlUtils.getDocumentElement(document);
        return targetNode.appendChild(item);
    }
    
    /**
     * Filled once by the static block; indices 0 to 13 are read across the class as selector
     * arguments, an attribute name, message keys, a serialize argument and a title.
     */
    private static final String[] strings;

    // odszyfrowanie tablicy napisów zapisanej w dwóch blokach
    static {
        // Fourteen slots, filled in order: every segment of the first block, then every segment of
        // the second.
        String[] decoded = new String[14];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first segment's length comes from this starting char value; each later length is
        // read from the char right after the previous segment, and reading resumes one past it.
        char partLength = '\n';
        int position = -1;
        int key = 64;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // Each char is XORed with key XOR a mask picked by its index modulo 7, so the
                // seven masks repeat along the segment; index 8, for example, uses the mask of
                // index 1.
                switch (i % 7) {
                    case 0:
                        mask = 85;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 108;
                        break;
                    case 3:
                        mask = 125;
                        break;
                    case 4:
                        mask = 96;
                        break;
                    case 5:
                        mask = 62;
                        break;
                    default:
                        mask = 25;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // Interning lets equal decoded strings share one instance.
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            // When the first block runs out, position, length and key are reset for the second
            // block; running out of the second block ends the loop.
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = ',';
            position = -1;
            key = 36;
            secondPart = true;
        }
        strings = decoded;
    }
}
