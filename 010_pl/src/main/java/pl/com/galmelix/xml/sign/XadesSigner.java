/*
 * Produces a signature over one XML data object read from a resource and writes it to a target
 * transport. signDocument serializes and canonicalizes the data to hash it. Unless the signature
 * type is XMLDSIG, it also adds a signature-request object carrying signed properties and hashes
 * that. It then builds the signed info with createSignedInfo, hashes its canonical form and has
 * signSignedInfo obtain the signature value from a hardware provider. The helpers read digest,
 * commitment and certificate settings from the properties field, so signDocument must assign it
 * before calling them.
 */
package pl.com.galmelix.xml.sign;

import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.FileNameLocalizer;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider3;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.Resource;
import pl.com.galmelix.transport.ResourceTransport;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.model.CommitmentIndication;
import pl.com.galmelix.xml.model.CommitmentTypeId;
import pl.com.galmelix.xml.model.ContentReference;
import pl.com.galmelix.xml.model.ContentType;
import pl.com.galmelix.xml.model.Document2;
import pl.com.galmelix.xml.model.EmptyCommitmentQualifier;
import pl.com.galmelix.xml.model.Envelope;
import pl.com.galmelix.xml.model.Footer;
import pl.com.galmelix.xml.model.Group3;
import pl.com.galmelix.xml.model.ItemElement2;
import pl.com.galmelix.xml.model.Payload;
import pl.com.galmelix.xml.model.Request;
import pl.com.galmelix.xml.document.Block2;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.DigestMethod2;
import pl.com.galmelix.xml.document.DigestValue;
import pl.com.galmelix.xml.document.Item;
import pl.com.galmelix.xml.document.Manifest;
import pl.com.galmelix.xml.document.Project;
import pl.com.galmelix.xml.document.SignatureMethod;
import pl.com.galmelix.xml.document.SignatureValue;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.document.XmlElement;

/**
 * Obsługuje XAdESY. Na podstawie właściwości.
 */
public class XadesSigner extends AbstractXadesSigner {

    /**
     * The token is kept and passed to the hardware provider when the digest is signed in
     * signSignedInfo.
     */
    public XadesSigner(TokenDescription token) {
        this.token = token;
    }

    /**
     * Builds the wrapper element for the signature request, whose envelope ids are later used by
     * signDocument to find the node again in the serialized document. The returned wrapper's label
     * is the shared uri id, which is also the signature's base URI.
     */
    private ItemElement2 createSignatureRequest(URI fileuri, URI localUri, String uri,
            byte[] receiptData, SupportedDigestAlgorithm digest) throws Exception {
        ContentReference contentreference = new ContentReference();
        // The content reference uses the localized file name when the source has a URI; a source
        // with no URI falls back to the sixth entry of the string table.
        if (fileuri != null) {
            contentreference.setUri(FileNameLocalizer.localizeFileName(fileuri));
        }
        if (fileuri == null) {
            contentreference.setUri(names[5]);
        }
        Footer footer = new Footer();
        footer.setValue(names[2]);
        ContentType contentType = new ContentType();
        contentType.setType(names[1]);
        Request summary = new Request();
        summary.setUri(localUri);
        summary.setHeader(contentreference);
        summary.setFootnote(contentType);
        summary.setFooter(footer);
        Group3 qualifyingProperties = new Group3();
        qualifyingProperties.setRequest(summary);
        // Only a commitment type other than NOT_SET adds a commitment indication with its URI and
        // an empty qualifier to the qualifying properties.
        if (properties.getCommitmentType() != CommitmentType.NOT_SET) {
            CommitmentTypeId commitmentTypeIdentifier = new CommitmentTypeId();
            commitmentTypeIdentifier.setIdentifier(properties.getCommitmentType().getURI());
            CommitmentIndication commitmentTypeIndication = new CommitmentIndication();
            commitmentTypeIndication.setCommitmentTypeId(commitmentTypeIdentifier);
            Document2 commitmentQualifier = new Document2();
            commitmentQualifier.setIndication(commitmentTypeIndication);
            commitmentQualifier.setQualifier(new EmptyCommitmentQualifier());
            qualifyingProperties = new Group3();
            List<Document2> e = new ArrayList<>();
            e.add(commitmentQualifier);
            qualifyingProperties.setItems(e);
        }
        // The signed properties come from createSignedProperties and are placed in the envelope
        // next to the qualifying group, under a freshly generated id.
        Payload xadesParams = createSignedProperties();
        Envelope namespace = new Envelope();
        namespace.setValue(XmlUtils.generateId());
        namespace.setHeader(qualifyingProperties);
        namespace.setParameters(xadesParams);

        ItemElement2 wrapper = new ItemElement2();
        wrapper.setItem(namespace);
        wrapper.setValue(XmlUtils.generateId());
        wrapper.setLabel("" + uri);
        return wrapper;
    }

    /**
     * Assembles the signed info: a reference to the data object and, when a request hash is given,
     * a second reference to the signature-request object, plus the canonicalization and signature
     * methods. Both references share one DigestMethod instance built from the configured digest
     * algorithm.
     */
    private XadesSignature createSignedInfo(URI uri, String dataHash, URI localUri,
            String requestHash, String baseUri) throws Exception {
        XadesSignature signedInfo = new XadesSignature();
        signedInfo.setBaseUri(baseUri);
        DigestMethod wantedDigest = new DigestMethod();
        wantedDigest.setAlgorithm(properties.getDigestAlgorithm().getAlgorithmUri());
        DigestMethod2 method = new DigestMethod2();
        method.setAlgorithm(canonicalizationAlgorithm.toString());
        DigestValue datahash = new DigestValue();
        datahash.setValue(dataHash);
        Item dataReference = new Item();
        dataReference.setDescription(XmlUtils.generateId());
        dataReference.setUri(uri);
        dataReference.setBody(wantedDigest);
        dataReference.setFooter(datahash);
        // The data reference gets a transform only when its URI has a fragment and
        // canonicalization is not C14N_OMMIT_COMMENTS; a URI such as "#abc" with any other method
        // gets one, a URI without a fragment never does.
        if (uri.getFragment() != null
                && canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            Block2 transformList = new Block2();
            transformList.setMethod(method);
            dataReference.setHeader(transformList);
        }
        DigestValue requesthash = new DigestValue();
        requesthash.setValue(requestHash);
        SignatureMethod signatureMethod = new SignatureMethod();

        // The signature algorithm is chosen from the certificate's public-key algorithm name,
        // compared case-insensitively with the first table entry, then with the fourth. If neither
        // matches, the RSA constant for the configured digest is used.
        boolean matchesPrimaryAlgorithm = properties.getKeyCertInfo().getCertDecoded().getContent()
                .getPublicKey().getAlgorithm().equalsIgnoreCase(names[0]);

        boolean matchesSecondaryAlgorithm = !matchesPrimaryAlgorithm
                && properties.getKeyCertInfo().getCertDecoded().getContent().getPublicKey()
                        .getAlgorithm().equalsIgnoreCase(names[3]);

        if (matchesPrimaryAlgorithm) {
            signatureMethod.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantDSA(properties
                    .getDigestAlgorithm()));
        } else if (matchesSecondaryAlgorithm) {
            signatureMethod.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantECDSA(properties
                    .getDigestAlgorithm()));
        } else {
            signatureMethod.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantRSA(properties
                    .getDigestAlgorithm()));
        }
        // References are added in order: the data reference first, then the request reference.
        Project namespace = new Project();
        namespace.setPath(XmlUtils.generateId());
        namespace.getFiles().add(dataReference);
        // requestHash is non-null only when signDocument built a signature request, so XMLDSIG
        // signatures carry a single reference.
        if (requestHash != null) {
            Item requestReference = new Item();
            requestReference.setDescription(XmlUtils.generateId());
            requestReference.setUri(localUri);
            requestReference.setBody(wantedDigest);
            requestReference.setCategory(names[4]);
            requestReference.setFooter(requesthash);
            requestReference.setBody(wantedDigest);
            // Unlike the data reference, the request reference gets the transform regardless of
            // whether its URI has a fragment, as long as canonicalization is not
            // C14N_OMMIT_COMMENTS.
            if (canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                Block2 transformList = new Block2();
                transformList.setMethod(method);
                requestReference.setHeader(transformList);
            }
            namespace.getFiles().add(requestReference);
        }
        CanonicalizationMethod c14nmethod = new CanonicalizationMethod();
        c14nmethod.setAlgorithm(canonicalizationAlgorithm.toString());
        namespace.setHeader(c14nmethod);
        namespace.setConfig(signatureMethod);
        signedInfo.setSignedInfo(namespace);
        return signedInfo;
    }

    /**
     * Signs an already computed hash: signDocument passes the digest of the canonical signed info
     * here, not the XML itself. The hash is wrapped in a DigestInfo structure for the given digest
     * algorithm before signing.
     */
    private XadesSignature signSignedInfo(XadesSignature xadesSign, byte[] signedXml,
            SupportedDigestAlgorithm digest) throws PasswordException, Exception {
        byte[] opensslDigestInfo = ASN1Utils.encodeDigestInfo(signedXml, digest);
        byte[] signatureValue;
        // The private provider is cast to HardwareProvider3, so a key held by any other provider
        // type fails here with a ClassCastException.
        signatureValue = ((HardwareProvider3) properties.getKeyCertInfo().getPrivateProvider())
                .signDigest(opensslDigestInfo, token, properties.getKeyCertInfo());
        // The raw signature bytes are Base64-encoded by the public provider and stored under a new
        // id, and key info for the signing certificate is attached to the same object.
        SignatureValue signatureval = new SignatureValue();
        signatureval.setValue(properties.getPublicProvider().binToB64(signatureValue));
        signatureval.setId(XmlUtils.generateId());
        xadesSign.setSignatureValue(signatureval);
        xadesSign.setKeyInfo(KeyInfoFactory.createKeyInfo(properties.getPublicProvider(),
                properties.getKeyCertInfo()));
        return xadesSign;
    }

    /**
     * The steps must run in this order: each hash is taken from a freshly serialized and reparsed
     * document, so a node is only found after the element it belongs to has been added to the
     * reference list.
     */
    public void signDocument(Resource source, ResourceTransport target, SigningProperties pp)
            throws PasswordException, Exception {
        // Set first because every helper reads the properties field.
        properties = pp;
        // One generated id serves as the wrapper label in the signature request and as the base
        // URI of both the signed info and the final signature.
        String uri = XmlUtils.generateId();
        XmlElement data = readDataObject(source);
        /*
         * KROK 1. Odczytaj obiekt
         */
        /*
         * KROK 2. Obliczyc hash danych i umieścić ją w DigestElement(DigestValue)
         */
        XadesSignature structure = new XadesSignature();
        // The structure holds this same list, so elements added to it later appear in the next
        // serialization without calling setReferences again.
        List<XmlElement> obiekty1 = new ArrayList<>();
        obiekty1.add(data);
        structure.setReferences(obiekty1);
        // Only the data object is present at this point; its node is found by its title and
        // canonicalized with the configured algorithm before hashing.
        Document doc = XmlUtils.parseDocumentQuietly(structure.sign("", pp.getEncoding()));
        // tutaj identyfikatorem obiektu jest prosty link do obiektu
        URI datauri = new URI("" + data.getTitle());
        Node dataObject = XmlUtils.findNodeInDocument(data.getTitle(), doc);
        byte[] dataBytes = XmlUtils.canonicalize(canonicalizationAlgorithm, dataObject);
        // obliczenie skrótu ...
        byte[] dataXmlHash = properties.getPublicProvider().hashMessage(dataBytes,
                properties.getDigestAlgorithm());
        String dataHashB64 = properties.getPublicProvider().binToB64(dataXmlHash);
        /*
         * KROK 3. Stworzyc XadesSignatureRequest
         */
        // xadesSignatureRequest
        ItemElement2 signatureRequest = null;
        XmlElement signatureRequestElement = null;
        // For non-XMLDSIG types, the signature request is built and appended after the data, so
        // the second serialization contains both objects.
        if (!pp.getSignatureType().isXMLDSIG()) {
            signatureRequest = createSignatureRequest(source.getUri(), new URI("" + data
                    .getTitle()), uri, dataXmlHash, pp.getDigestAlgorithm());
            signatureRequestElement = new XmlElement();
            signatureRequestElement.setElement(signatureRequest);
            obiekty1.add(signatureRequestElement);
        }
        // Re-serialized so that the request element just added can be located by its envelope's id
        // and canonicalized in document context.
        doc = XmlUtils.parseDocumentQuietly(structure.sign("", pp.getEncoding()));
        String signatureRequestHashB64 = null;
        URI signatureRequestUri = null;
        if (!pp.getSignatureType().isXMLDSIG()) {
            Node signatureRequestObject = XmlUtils.findNodeInDocument(signatureRequest
                    .getItem().getValue(), doc);
            byte[] signatureRequestBytes = XmlUtils.canonicalize(canonicalizationAlgorithm,
                    signatureRequestObject);
            // obliczenie skrótu ...
            byte[] signatureRequestHash = properties.getPublicProvider().hashMessage(
                    signatureRequestBytes, pp.getDigestAlgorithm());
            signatureRequestHashB64 = properties.getPublicProvider().binToB64(
                    signatureRequestHash);
            // The request reference URI is the envelope id, the same value used to find the node
            // above.
            signatureRequestUri = new URI("" + signatureRequest.getItem().getValue());
        }
        /*
         * KROK 5. Zrobic XadesSignatureInfo
         */
        XadesSignature value = createSignedInfo(datauri, dataHashB64, signatureRequestUri,
                signatureRequestHashB64, uri);
        // The canonicalized node is the second child of the root element in the serialized signed
        // info; its hash is what gets signed.
        doc = XmlUtils.parseDocumentQuietly(value.sign("", pp.getEncoding()));
        byte[] valueBytes = XmlUtils.canonicalize(canonicalizationAlgorithm, doc.getFirstChild()
                .getChildNodes().item(1));
        byte[] valueHash = properties.getPublicProvider()
                .hashMessage(valueBytes, pp.getDigestAlgorithm());
        /*
         * KROK 6. Podpisujemy i mamy podpis
         */
        XadesSignature valueSign = signSignedInfo(value, valueHash, pp.getDigestAlgorithm());
        // The final signature carries the same objects that were hashed: the data alone, or the
        // data followed by the signature request.
        valueSign.setReferences(obiekty1);
        valueSign.setBaseUri(uri);
        // przy signatureReques dodajemy atributy kwalifikujace
        if (!pp.getSignatureType().isXMLDSIG()) {
            // Qualifying attributes are set only when signingResult exists and a signature request
            // was built; they are derived from the request's envelope and the digest algorithm.
            if (signingResult != null) {
                signingResult.setAttributes(KeyInfoFactory.createQualifyingAttributes(
                        signatureRequest.getItem(), pp.getDigestAlgorithm(), null));
            }
        }
        // Holds the signature inside a manifest with its own generated title; it is only written
        // when the eDeklaracja flag is off.
        Manifest xadesDocument = new Manifest();
        xadesDocument.setTitle(XmlUtils.generateId());
        xadesDocument.getChildren().add(valueSign);
        OutputStream os = target.openOutputStream();
        // With the eDeklaracja flag the signature element is written bare; otherwise the manifest
        // is serialized.
        if (pp.isEDeklaracja()) {
            os.write(valueSign.sign("", pp.getEncoding()));
        } else {
            os.write(xadesDocument.serialize("", pp.getEncoding()));
        }
        os.flush();
        os.close();
        // For a local target the buffered output is also written to the target's URI through
        // DataWriter after the stream is closed.
        if (target.hasLocalScheme()) {
            DataWriter.writeData(target.getUri(), target.getBufferedData());
        }
    }

    private TokenDescription token;
    
    /**
     * Six strings filled once by the static initializer and read by index: key-algorithm names for
     * the signature-method choice and values placed in the signature-request and reference
     * elements.
     */
    private static final String[] names;

    static {
        // odszyfrowanie tablicy napisów
        String[] decoded = new String[6];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        int chunkLength = 3;
        int position = -1;
        int keyBase = 80;
        boolean lastSource = false;
        while (true) {
            position++;
            // Reads the current chunk starting just past the length marker that precedes it.
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 8;
                        break;
                    case 1:
                        mask = 118;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 108;
                        break;
                    case 4:
                        mask = 6;
                        break;
                    case 5:
                        mask = 12;
                        break;
                    default:
                        mask = 47;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (keyBase ^ mask));
                index++;
            } while (index < chars.length);
            // Interned strings are stored in order, so count gives the table index of the next
            // entry.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < sourceLength) {
                // The character after a chunk holds the length of the next chunk as its numeric
                // value.
                chunkLength = source.charAt(position);
                continue;
            }
            if (lastSource) {
                break;
            }
            // When the first source is used up, decoding continues with a second source, a fixed
            // first chunk of 42 characters and key base 49; the flag makes the loop stop once that
            // second source ends.
            source = "";
            sourceLength = ""
                    .length();
            chunkLength = 42;
            position = -1;
            keyBase = 49;
            lastSource = true;
        }
        names = decoded;
    }

}
