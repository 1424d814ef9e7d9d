/*
 * Builds the parts of an XML signature with XAdES qualifying properties for subclasses: the
 * SignedInfo with its references and signature method, the signed properties, the
 * qualifying-properties object, embedded object elements and the signature value itself. Every
 * reference comes from createSignature, which pairs a URI with a base64 digest in the configured
 * digest algorithm. Digests of parts inside the signature are computed by serializing the
 * signature, either parsing it or appending it under a DOM node, finding the element by its
 * generated id, canonicalizing it and hashing it. The inherited properties, signingResult and
 * progress notifications are shared by all methods, together with the canonicalization method and
 * omitReferenceIds kept here.
 */
package pl.com.galmelix.xml.signing;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.LocalizedNameResolver;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter2;
import pl.com.galmelix.crypto.library.properties.SignaturePolicyProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.signing.TimeStampClient;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.ResourceSource;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.DetachedNodes;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.archive.SitemapWriter;
import pl.com.galmelix.xml.signature3.CanonicalDigest;
import pl.com.galmelix.xml.signature3.CanonicalizationMethod;
import pl.com.galmelix.xml.signature3.Content;
import pl.com.galmelix.xml.signature3.DigestMethod;
import pl.com.galmelix.xml.signature3.ElementSerializer;
import pl.com.galmelix.xml.signature3.Footer4;
import pl.com.galmelix.xml.signature3.ItemGroup;
import pl.com.galmelix.xml.signature3.KeyValueElement;
import pl.com.galmelix.xml.signature3.Page2;
import pl.com.galmelix.xml.signature3.Project;
import pl.com.galmelix.xml.signature3.Resource;
import pl.com.galmelix.xml.signature3.XadesSignature;
import pl.com.galmelix.xml.xades.AnyPolicy;
import pl.com.galmelix.xml.elements.Attribute2;
import pl.com.galmelix.xml.elements.Block;
import pl.com.galmelix.xml.xades.ClaimedRoles;
import pl.com.galmelix.xml.xades.CommitmentTypeIndication;
import pl.com.galmelix.xml.elements.ElementContainer;
import pl.com.galmelix.xml.elements.EntryList;
import pl.com.galmelix.xml.elements.Envelope2;
import pl.com.galmelix.xml.elements.EnvelopedTransform;
import pl.com.galmelix.xml.elements.Footer2;
import pl.com.galmelix.xml.elements.Frame2;
import pl.com.galmelix.xml.elements.Group;
import pl.com.galmelix.xml.xades.Header;
import pl.com.galmelix.xml.elements.Header2;
import pl.com.galmelix.xml.elements.Header3;
import pl.com.galmelix.xml.elements.LinkElement;
import pl.com.galmelix.xml.elements.ListBlock;
import pl.com.galmelix.xml.elements.ManifestBuilder;
import pl.com.galmelix.xml.elements.NodeReader;
import pl.com.galmelix.xml.elements.PropertiesBuilder;
import pl.com.galmelix.xml.elements.Record;
import pl.com.galmelix.xml.elements.Request;
import pl.com.galmelix.xml.elements.Section2;
import pl.com.galmelix.xml.xades.SignaturePolicy;
import pl.com.galmelix.xml.elements.UriElement;
import org.apache.xml.security.c14n.CanonicalizationException;

/**
 * Base class for signers that build XAdES signatures.
 */
public abstract class AbstractXadesSigner extends SigningAdapter2 {

    protected XadesSigner2 settings = null;

    public void setSettings(XadesSigner2 settings) {
        this.settings = settings;
    }

    /**
     * When true, the Id attributes of the signature element, SignedInfo, SignatureValue and
     * references are left out. The Section2 and Envelope2 ids in createReference and object ids
     * are still generated because later digest steps look those elements up by id, and
     * appendSignatureReference sets the signature id regardless of this flag.
     */
    protected boolean omitReferenceIds = false;

    public void setOmitReferenceIds(boolean omitReferenceIds) {
        this.omitReferenceIds = omitReferenceIds;
    }

    CertificateInfoWrapperFactory certificateInfoFactory = null;

    @Override
    public void setCertificateInfoFactory(CertificateInfoWrapperFactory certificateInfoFactory) {
        this.certificateInfoFactory = certificateInfoFactory;
    }

    /**
     * Signs the given bytes through the private provider of the configured key and certificate,
     * using the properties' digest algorithm and the password container. It then wraps the base64
     * result in a SignatureValue element and attaches KeyInfo built from the same certificate, so
     * the value and the key that checks it come from one source. Progress stage 1 is opened and
     * closed around the signing step.
     */
    XadesSignature addSignatureValue(XadesSignature signature, byte[] reference, SupportedDigestAlgorithm digestAlgorithm)
            throws PasswordException, Exception {

        notifyStart(1);
        Log.log(MessageManager.getMessage(messageKeys[1]));

        // Any failure here, including a PasswordException for a wrong password, propagates before
        // notifyEnd(1), so stage 1 is left open for the caller's handling.
        byte[] signatureBytes = properties.getKeyCertInfo().getPrivateProvider()
                .signData(reference, properties.getDigestAlgorithm(), properties.getKeyCertInfo(), passwordContainer);

        String keyAlgo = properties.getKeyCertInfo().getKeyAlgorithm();

        // A null key algorithm skips the conversion. Otherwise the upper-cased algorithm name is
        // tested for the text in messageKeys[22], and only matching keys have their raw signature
        // bytes passed through SigningUtils.stripBytes before encoding.
        if (keyAlgo != null && keyAlgo.toUpperCase().contains(messageKeys[22])) {
            signatureBytes = SigningUtils.stripBytes(signatureBytes);
        }

        Log.log(MessageManager.getMessage(messageKeys[4]));

        notifyEnd(1);

        KeyValueElement signatureElement = new KeyValueElement();

        signatureElement.setValue(properties.getPublicProvider().binToB64(signatureBytes));

        // A fresh generated id is used here, independent of the signature id passed elsewhere.
        if (!omitReferenceIds)
            signatureElement.setId(XmlUtils.generateId());

        signature.setSignatureValue(signatureElement);

        // KeyInfo is derived from the same key and certificate info that produced the signature,
        // keeping the two consistent.
        signature.setKeyInfo(SigningUtils.buildKeyInfo(properties.getPublicProvider(), properties.getKeyCertInfo()));
        return signature;
    }

    /**
     * Creates the signed properties of the signature: signing time, signer information and, when configured,
     * the signature policy, the claimed role and the production place.
     * 
     * @return the signed properties object.
     * @throws Exception thrown if any error occurred while building the properties.
     */
    public Block buildSignedProperties() throws Exception {

        // SIGNING TIME
        Date signingTime = new GregorianCalendar().getTime();
        Header2 signingTimeProp = new Header2();

        // The same Date object is formatted into the signed property and handed to signingResult,
        // so the reported time equals the signed time to the formatting precision.
        signingTimeProp.setValue(DateUtils.formatDateTime(signingTime));

        // signingResult is optional; without it the time is only written into the signature.
        if (signingResult != null) {
            signingResult.setTime(signingTime);
        }

        // SIGNER INFO
        NodeReader signerInfo = SigningUtils.buildSignerInfo(properties.getKeyCertInfo(),
                properties.getPublicProvider(), properties.getDigestAlgorithm());

        // The SignerInfo list always holds exactly one entry, built from the signing certificate
        // with the signature's digest algorithm.
        ArrayList<NodeReader> signerInfoList = new ArrayList<NodeReader>();
        signerInfoList.add(signerInfo);

        EntryList si = new EntryList();
        si.setEntries(signerInfoList);

        // PUT IT ALL TOGETHER
        Block signedProperties = new Block();
        signedProperties.setHeader(signingTimeProp);
        signedProperties.setSignerInfo(si);

        // POLICY
        if (properties.getSignaturePolicyProperties() != null) {
            SignaturePolicyProperties policyProperties = this.properties.getSignaturePolicyProperties();
            ListBlock spi = new ListBlock();
            // An implied policy is written as an empty AnyPolicy element with no identifier or
            // hash. Only an explicit policy carries the identifier, optional URI and policy digest
            // below.
            if (policyProperties.isImplied()) {
                AnyPolicy anyPolicy = new AnyPolicy();
                anyPolicy.setValue("");
                spi.setPolicy(anyPolicy);

            } else {
                SignaturePolicy policy = new SignaturePolicy();

                Header policyIdentifier = new Header();
                Header3 policyIdInfo = new Header3();

                try {
                    // The object is built only as a parse check and then dropped. If the trimmed
                    // identifier parses as an object identifier, the qualifier from
                    // messageKeys[13] is used; a NumberFormatException selects messageKeys[0].
                    // Other exceptions propagate out of buildSignedProperties.
                    new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(policyProperties.getIdentifier().trim());
                    policyIdInfo.setValue(messageKeys[13]);
                } catch (NumberFormatException e) {
                    policyIdInfo.setValue(messageKeys[0]);
                }
                // The identifier is trimmed here as in the check above, so surrounding spaces
                // never reach the output. A null identifier fails on the trim before this point.
                policyIdInfo.setIdentifier(policyProperties.getIdentifier().trim());
                policyIdentifier.setPrimary(policyIdInfo);

                // The policy URI must be non-null. An empty string means no URI qualifier is
                // added, for example "" adds nothing while any non-empty value adds one Footer2
                // element.
                if (policyProperties.getPolicyUri().length() > 0) {
                    Footer2 spUri = new Footer2();
                    spUri.setValue(policyProperties.getPolicyUri());

                    policyIdentifier.setSecondary(spUri);
                }
                policy.setHeader(policyIdentifier);
                // Hash of the policy
                LinkElement policyHash = new LinkElement();

                // The policy hash uses the policy's own digest algorithm and its preset digest
                // value, not the signature's digest algorithm. The value is copied as given,
                // without being recomputed here.
                String digestAlgorithmUri = policyProperties.getDigestAlgorithm().getUri();

                String digestValue = policyProperties.getDigestValue();

                Content policyDigestMethod = new Content();

                policyDigestMethod.setAlgorithm(digestAlgorithmUri);

                ElementSerializer policyDigestValue = new ElementSerializer();
                policyDigestValue.setValue(digestValue);

                policyHash.setContent(policyDigestMethod);
                policyHash.setSerializer(policyDigestValue);
                policy.setLink(policyHash);

                spi.setList(policy);
            }
            signedProperties.setPolicy(spi);
        }

        // CLAIMED ROLE
        if (properties.getClaimedRole() != null) {
            // Only one claimed role is written, taken as a single string from the properties.
            ClaimedRoles claimedRole = new ClaimedRoles();
            ArrayList<String> roleChildren = new ArrayList<String>();
            roleChildren.add(properties.getClaimedRole());

            claimedRole.setRoles(roleChildren);

            Frame2 signerRole = new Frame2();
            signerRole.setFieldList(claimedRole);

            signedProperties.setRole(signerRole);
        }

        // The production place object from the properties is attached as is, with no checks or
        // copying.
        if (properties.getSignatureProductionPlace() != null) {
            signedProperties.setProductionPlace(properties.getSignatureProductionPlace());
        }

        return signedProperties;
    }

    /**
     * Sets the commitment type indication on the container, or clears it when no commitment type is set.
     * 
     * @param item an element container object receiving the commitment type for the signature.
     */
    void addCommitmentType(ElementContainer item) {
        // A set commitment type replaces the container's commitment list with exactly one
        // indication carrying its URI. For NOT_SET the list is cleared to null only when the
        // container already has entries; with no entries it is left untouched. getEntries() must
        // not return null on this path.
        if (properties.getCommitmentType() != CommitmentType.NOT_SET) {
            Header3 type = new Header3();
            type.setIdentifier(properties.getCommitmentType().getURI());
            Record cmType = new Record();
            cmType.setPrimary(type);
            CommitmentTypeIndication transform = new CommitmentTypeIndication();
            transform.setHeader(cmType);
            transform.setTrailer(new EnvelopedTransform());
            ArrayList<CommitmentTypeIndication> cmTypeList = new ArrayList<CommitmentTypeIndication>();
            cmTypeList.add(transform);

            item.setCommitmentTypes(cmTypeList);
        } else if (item.getEntries().size() > 0) {
            item.setCommitmentTypes((ArrayList<CommitmentTypeIndication>) null);
        }
    }

    /**
     * Read once per instance from the Settings singleton when the object is constructed. The value
     * drives every transform, every canonicalized digest and the SignedInfo canonicalization
     * method. C14N_OMMIT_COMMENTS is special-cased: no transform elements are added for it.
     */
    protected CanonicalizationMethods canonicalization = Settings.getInstance().getAlgorithms()
            .getCanonicalizationMethod();

    /**
     * Filled once by the static initializer below and read by index throughout the class as
     * message keys, element names, qualifier values, a namespace and comparison strings. Indices
     * must stay below the 34 slots allocated.
     */
    private static final String[] messageKeys;

    static {
        String[] keys = new String[34];
        int count = 0;
        // each encoded block is a run of chunks; every chunk after the first is preceded by its length
        String[] blocks = { "", "" };
        char[] firstChunkLengths = { '\b', '"' };
        int[] blockKeys = { 87, 8 };
        int[] mask = { 86, 57, 97, 109, 124, 125, 55 };
        // Blocks are decoded in order, and count runs across all of them, so the first block's
        // chunks occupy the lowest indices and the second block continues from where the first
        // ended.
        for (int block = 0; block < blocks.length; block++) {
            String encoded = blocks[block];
            int chunkLength = firstChunkLengths[block];
            int position = 0;
            while (true) {
                char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
                int i = 0;
                do {
                    // The per-character key combines the block key with a mask entry chosen by
                    // position modulo 7. For example, character 9 of a chunk uses mask[2] together
                    // with blockKeys[block].
                    chars[i] = (char) (chars[i] ^ (blockKeys[block] ^ mask[i % 7]));
                    i++;
                } while (i < chars.length);
                // Each decoded chunk is interned and stored at the next free index. A total above
                // 34 chunks would overflow the keys array.
                keys[count++] = new String(chars).intern();
                position += chunkLength;
                // The break comes before a length character is read, so the final chunk of a block
                // is not followed by a length.
                if (position >= encoded.length())
                    break;
                // The character's numeric value becomes the next chunk length, and position then
                // skips past that length character to the chunk's first character.
                chunkLength = encoded.charAt(position);
                position++;
            }
        }
        messageKeys = keys;
    }

    /**
     * Adds the data object format of the signed resource to the container.
     * 
     * @param item an element container receiving the data object format.
     * @param resource the resource to be signed.
     * @param uri the uri for the resource being signed.
     * @throws URISyntaxException
     */
    void addSignedDataObject(ElementContainer item, Resource resource, URI uri) throws URISyntaxException {
        URI dataURI = null;
        // String concatenation turns a null name into the text "null". A name that is not valid
        // URI syntax throws URISyntaxException.
        dataURI = new URI("" + resource.getName());

        Footer2 localName = new Footer2();

        // When a URI is given, the description is resolved from it by LocalizedNameResolver.
        // Without one, the fixed value from messageKeys[21] is used instead.
        if (uri != null)
            localName.setValue(LocalizedNameResolver.getLocalizedName(uri));
        else
            localName.setValue(messageKeys[21]);

        ManifestBuilder name = new ManifestBuilder();
        PropertiesBuilder desc = null;
        // There are three cases. Attached and not enveloped gets name 29 plus a description with
        // value 27. Enveloped gets name 23. Anything else gets name 8. desc stays null outside the
        // first case, so the request footer is then null.
        if (properties.isDataAttach() && !properties.isEnveloped()) {
            name.setName(messageKeys[29]);
            desc = new PropertiesBuilder();
            desc.setValue(messageKeys[27]);
        } else if (properties.isEnveloped()) {
            name.setName(messageKeys[23]);
        } else {
            name.setName(messageKeys[8]);
        }

        Request request = new Request();
        request.setUri(dataURI);
        request.setAuth(localName);
        request.setFooter(desc);
        request.setHeader(name);
        item.setRequest(request);
    }

    /**
     * Creates the qualifying properties object for the signature.
     * 
     * @param uri the uri of the signed resource.
     * @param resource the reference of the signed resource.
     * @param signedPropertiesId the identifier of the signature the properties belong to.
     * @return the qualifying properties object.
     * @throws Exception thrown if any error occurred while building the properties.
     */
    protected Envelope2 createReference(URI uri, Resource resource, String signedPropertiesId) throws Exception {
        // Fills the container in a fixed order: data object format, commitment type, then the
        // optional content time stamp. Signed properties are built afterwards, so the signing time
        // is taken after any content time stamp request has completed.
        Log.log(MessageManager.getMessage(messageKeys[25]));

        new PublicProvider();

        ElementContainer items = new ElementContainer();

        addSignedDataObject(items, resource, uri);
        addCommitmentType(items);
        addContentTimeStamp(resource, items);

        Block signedProperties = buildSignedProperties();

        Section2 propertiesSection = new Section2();
        // This generated id is what appendSignatureReference and appendSignatureReferenceToNode
        // later search for in the serialized signature to digest the properties.
        propertiesSection.setId(XmlUtils.generateId());
        propertiesSection.setLayout(items);
        propertiesSection.setFooter(signedProperties);

        Envelope2 objs = new Envelope2();
        objs.setContent(propertiesSection);
        objs.setId(XmlUtils.generateId());
        // The qualifying properties point back to the signature through this target, built by
        // concatenation so a null id becomes "null".
        objs.setUri("" + signedPropertiesId);

        Log.log(MessageManager.getMessage(messageKeys[31]));

        return objs;
    }

    /**
     * Adds a time stamp over the resource digest when a content time stamp is configured.
     */
    private void addContentTimeStamp(Resource resource, ElementContainer items) throws Exception {
        // Without a configured content time stamp, the method returns before any progress
        // notification, so stage 8 is only reported when a stamp is requested.
        if (properties.getContentTimeStamp() == null)
            return;

        notifyStart(8);

        URI dataURI = null;
        dataURI = new URI("" + resource.getName());

        PublicProvider publicProvider = new PublicProvider();

        // The resource's serializer value is the base64 digest set by createSignature, so the
        // decoded digest bytes are what gets time-stamped, not the resource content itself.
        byte[] bytesToStamp = publicProvider.b64ToBin(resource.getSerializer().getValue());

        // A failed request propagates before notifyEnd(8) is reached.
        byte[] timeStamp = TimeStampClient.requestTimeStamp(bytesToStamp, properties.getContentTimeStamp());

        UriElement ref = new UriElement();

        ref.setUri(dataURI);
        Attribute2 timestampValue = new Attribute2();
        timestampValue.setId(XmlUtils.generateId());
        timestampValue.setValue(properties.getPublicProvider().binToB64(timeStamp));

        Group group = new Group();

        ArrayList<UriElement> reference = new ArrayList<UriElement>();
        reference.add(ref);
        group.setItems(reference);
        group.setAuth(timestampValue);
        ArrayList<Group> stampRef = new ArrayList<Group>();
        stampRef.add(group);
        // Replaces the container's time stamp list with a single group covering this one resource
        // URI.
        items.setTimeStamps(stampRef);

        notifyEnd(8);
    }

    /**
     * Creates new signature element with its signed info section.
     * 
     * @param reference the reference of the document being signed.
     * @param signedProperties the reference of the signed properties, may be null.
     * @param domSignatureID the signature identifier.
     * @return the signature element.
     * @throws Exception thrown if any error occurred during the signing operation.
     */
    protected XadesSignature buildSignedInfo(Resource reference, Resource signedProperties, String domSignatureID)
            throws Exception {
        PublicProvider publicProvider = new PublicProvider();

        Log.log(MessageManager.getMessage(messageKeys[9]));

        // BUILD THE SIGNATURE ELEMENT
        XadesSignature signature = new XadesSignature();

        if (!omitReferenceIds)
            signature.setId(domSignatureID);

        // One transform object is shared by every extra reference that needs a canonicalization
        // transform, while the main reference gets its own list wrapping the same object.
        CanonicalDigest transform = new CanonicalDigest();

        transform.setAlgorithm(canonicalization.toString());

        SupportedDigestAlgorithm dgAlgo = properties.getDigestAlgorithm();

        List<ReferenceWrapper> docsWW = properties.getReferenceWrappers();

        ArrayList<Resource> resources = null;

        // Each extra reference wrapper is digested here. A wrapper with a data location is read
        // from that URI and referenced by its resource name alone. A wrapper without one is
        // digested from its inline value and referenced by its data key. Both paths apply the
        // configured canonicalization while digesting.
        if (docsWW != null && docsWW.size() > 0) {

            resources = new ArrayList<Resource>();
            for (int i = 0; i < docsWW.size(); i++) {
                Resource ref = null;
                URI uri = docsWW.get(i).getDataLocation();
                String digest;
                URI docsURI = null;

                if (uri != null) {
                    ResourceSource localResource = new ResourceSource(uri);

                    byte[] digestBytes = DataReader.digestContent(localResource, dgAlgo, canonicalization);

                    digest = publicProvider.binToB64(digestBytes);

                    // The multi-argument URI constructor builds a relative path-only URI and
                    // quotes illegal characters. For example, a name "a b.xml" becomes
                    // "a%20b.xml".
                    docsURI = new URI(null, null, localResource.getName(), null);

                } else {
                    ResourceSource dynamicResource = new ResourceSource(docsWW.get(i).getDataValue());

                    byte[] digestBytes = DataReader.digestContent(dynamicResource, dgAlgo, canonicalization);

                    digest = publicProvider.binToB64(digestBytes);

                    // The data key must already be valid URI syntax, otherwise URISyntaxException
                    // ends the whole build.
                    docsURI = new URI(docsWW.get(i).getDataKey());
                }
                ref = createSignature(docsURI, digest);

                // A transform is added only when the location has a fragment and canonicalization
                // is not C14N_OMMIT_COMMENTS. Inline values never get one.
                if (uri != null && uri.getFragment() != null
                        && canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                    ItemGroup transforms = new ItemGroup();
                    transforms.setAlgorithm(transform);

                    ref.setTransforms(transforms);
                }
                resources.add(ref);

            }
        }

        // For a countersignature, the main reference gets the type from messageKeys[6].
        if (properties.isCounterSignature())
            reference.setTitle(messageKeys[6]);

        // FILE REFERENCE
        Content digestMethod = new Content();
        digestMethod.setAlgorithm(properties.getDigestAlgorithm().getUri());

        // For a fragment URI, the canonicalization transform is added only when the reference has
        // no transforms, or when fromUri on the last transform's algorithm yields null. In that
        // case any existing transform list is replaced by one holding only the canonicalization
        // transform. Each existing item is cast to DigestMethod.
        if (reference.getUrl().getFragment() != null
                && canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            CanonicalizationMethods method = null;
            ItemGroup existingTransforms = reference.getTransforms();
            if (existingTransforms != null) {
                // the method of the last transform decides
                for (int i = 0; i < existingTransforms.getItems().size(); i++) {
                    method = CanonicalizationMethods
                            .fromUri(((DigestMethod) existingTransforms.getItems().get(i)).getAlgorithm());
                }
            }

            if (method == null) {
                ItemGroup transformList = new ItemGroup();
                transformList.setAlgorithm(transform);
                reference.setTransforms(transformList);
            }
        }

        // SIGNATURE ALGORITHM
        Footer4 signatureAlgorithm = new Footer4();

        // The signature method follows the certificate's key algorithm reached through
        // getCertDecoded(). A case-insensitive match with messageKeys[24] selects the DSA
        // constant, a match with messageKeys[3] selects ECDSA, and anything else falls back to
        // RSA. Each constant is combined with the signature's digest algorithm.
        if (properties.getKeyCertInfo().getCertDecoded().e()
                .h().getAlgorithm().equalsIgnoreCase(messageKeys[24])) {
            signatureAlgorithm.setMethod(
                    SupportedSignatureAlgorithm.getXMLDSIGConstantDSA(properties.getDigestAlgorithm()));
        } else if (properties.getKeyCertInfo().getCertDecoded().e()
                .h().getAlgorithm().equalsIgnoreCase(messageKeys[3])) {
            signatureAlgorithm.setMethod(
                    SupportedSignatureAlgorithm.getXMLDSIGConstantECDSA(properties.getDigestAlgorithm()));
        } else {
            signatureAlgorithm.setMethod(
                    SupportedSignatureAlgorithm.getXMLDSIGConstantRSA(properties.getDigestAlgorithm()));
        }

        Project signedInfo = new Project();

        if (!omitReferenceIds)
            signedInfo.setId(XmlUtils.generateId());

        // Reference order is fixed: the main reference first, then the extra references in wrapper
        // order, and the signed properties reference last when one is given.
        signedInfo.getDocuments().add(reference);

        if (resources != null)
            for (int i = 0; i < resources.size(); i++)
                ((ArrayList<Resource>) signedInfo.getDocuments()).add(resources.get(i));

        if (signedProperties != null)
            signedInfo.getDocuments().add(signedProperties);

        CanonicalizationMethod canonicalizationAlgorithm = new CanonicalizationMethod();
        // SignedInfo is declared with the same canonicalization used for the reference transforms
        // and digests.
        canonicalizationAlgorithm.setAlgorithm(canonicalization.toString());

        signedInfo.setMethod(canonicalizationAlgorithm);

        signedInfo.setFooter(signatureAlgorithm);

        signature.setSignedInfo(signedInfo);

        Log.log(MessageManager.getMessage(messageKeys[5]));

        return signature;
    }

    /**
     * Creates the object element holding the resource content.
     * 
     * @param resource the resource to embed.
     * @return the object element.
     * @throws Exception thrown if any error occurred while reading the resource.
     */
    protected Page2 createObjectReference(ResourceSource resource) throws Exception {

        // With base64 encoding configured, the content is read as base64 and the object gets name
        // 20 and title 33. This path has no fallback: read errors propagate.
        if (properties.isEncodeToBase64()) {
            Log.log(MessageManager.getMessage(messageKeys[30]));

            Page2 object = new Page2();
            object.setName(messageKeys[20]);
            object.setId(XmlUtils.generateId());

            object.setTitle(messageKeys[33]);

            Log.log(MessageManager.getMessage(messageKeys[26]));

            byte[] content = DataReader.readBase64(resource);
            object.setContent(content);

            Log.log(MessageManager.getMessage(messageKeys[16]));
            Log.log(MessageManager.getMessage(messageKeys[10]));

            return object;
        }

        // By default the content is read canonicalized and the object gets only title 14. Any
        // failure in this block falls through to the base64 fallback below.
        try {
            Page2 object = new Page2();
            object.setId(XmlUtils.generateId());

            object.setTitle(messageKeys[14]);

            byte[] contentBytes = DataReader.readCanonicalized(resource, canonicalization);

            object.setContent(contentBytes);

            return object;
        } catch (Exception e) {

            // The failure is reported both to the log and to standard error before switching to
            // base64.
            Log.log(messageKeys[18] + e.getMessage());

            System.err.println(messageKeys[2] + e.getMessage());

            Log.log(MessageManager.getMessage(messageKeys[11]));

            Page2 object = new Page2();
            // The fallback object carries name 27 and title 29, the same values
            // addSignedDataObject uses for attached, non-enveloped data.
            object.setName(messageKeys[27]);
            object.setId(XmlUtils.generateId());

            object.setTitle(messageKeys[29]);

            Log.log(MessageManager.getMessage(messageKeys[7]));

            PublicProvider publicProvider = new PublicProvider();

            InputStream is = null;
            // The stream is closed in finally, and close errors are swallowed so they cannot
            // replace the returned object or an exception from the encoding.
            try {
                is = DataReader.openContentStream(resource);
                byte[] b64stream = publicProvider.binToB64Bytes(is);

                object.setContent(b64stream);

            } finally {
                try {
                    if (is != null)
                        is.close();
                } catch (Exception e2) {
                }

            }

            Log.log(MessageManager.getMessage(messageKeys[28]));
            Log.log(MessageManager.getMessage(messageKeys[19]));

            return object;
        }
    }

    /**
     * Parses the document by using dom parser and, when configured, removes existing signatures.
     * 
     * @param fileName the name of the document.
     * @param bytes bytes to parse.
     * @return the parsed node, or null if parsing failed.
     */
    protected Node parseDocument(String fileName, byte[] bytes) {
        // Returns null when parsing throws. Every exception is printed and swallowed, so an error
        // during signature removal still returns the parsed node with removal possibly incomplete.
        Node node = null;
        try {
            node = XmlUtils.parseNodeFromStream(fileName, new ByteArrayInputStream(bytes));

            // Existing signatures are removed only when the option is set and containsNamedElement
            // reports a match. The search then covers the whole owner document by namespace
            // messageKeys[32] and local name messageKeys[17], not only this node.
            if (properties.isRemoveExistedSignature() && XmlUtils.containsNamedElement(node)) {
                Document parent = node.getOwnerDocument();

                NodeList list = parent.getElementsByTagNameNS(messageKeys[32], messageKeys[17]);

                DetachedNodes detachedNodes = new DetachedNodes();
                detachedNodes.detach(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return node;
    }

    /**
     * Creates a reference with the given uri and digest value.
     * 
     * @param uri the uri of the referenced data.
     * @param signatureValue base64 digest value.
     * @return the reference.
     */
    protected Resource createSignature(URI uri, String signatureValue) {
        // Builds every reference in this class. The URI is stored as given, the id is added unless
        // omitReferenceIds is set, the digest method is the signature's digest algorithm, and the
        // string argument becomes the digest value.
        Resource sigValue = new Resource();

        URI signatureUri = uri;

        sigValue.setUrl(signatureUri);

        if (!omitReferenceIds)
            sigValue.setId(XmlUtils.generateId());

        Content content = new Content();
        content.setAlgorithm(properties.getDigestAlgorithm().getUri());

        ElementSerializer cv = new ElementSerializer();
        cv.setValue(signatureValue);

        sigValue.setContent(content);
        sigValue.setSerializer(cv);

        return sigValue;
    }

    /**
     * Creates resource reference for externally digested data.
     * 
     * @param resource the resource to digest.
     * @return resource reference for externally digested data.
     */
    protected Resource createDigestReference(ResourceSource resource) throws TransportException, ProviderException,
            CanonicalizationException {
        byte[] digestBytes = null;
        PublicProvider publicProvider = new PublicProvider();

        Log.log(MessageManager.getMessage(messageKeys[7]));

        // A URI with a fragment makes the method read the whole data at that URI, parse it with
        // the fragment as the file name, canonicalize the parsed node and hash the result.
        // parseDocument may also strip existing signatures first. Other resources are digested
        // directly with no canonicalization.
        if (resource.getUri() != null && resource.getUri().getFragment() != null) {

            byte[] bytes = DataReader.readData(resource.getUri());
            Node node = parseDocument(resource.getUri().getFragment(), bytes);

            byte[] serialized = XmlUtils.canonicalize(canonicalization, node);

            digestBytes = publicProvider.hashMessage(serialized, properties.getDigestAlgorithm());
        } else {
            digestBytes = DataReader.digestContent(resource, properties.getDigestAlgorithm(), null);
        }

        Log.log(MessageManager.getMessage(messageKeys[28]));

        String digest = publicProvider.binToB64(digestBytes);

        // The reference URI comes from resource.toUri(), not from getUri(), so it may differ from
        // the location that was read.
        return createSignature(resource.toUri(), digest);
    }

    /**
     * Creates resource reference for an object of the signature.
     * 
     * @param object the object to reference.
     * @param signature the signature the object is added to.
     * @return resource reference for the object.
     */
    protected Resource createNodeReference(Page2 object, XadesSignature signature)
            throws CanonicalizationException, URISyntaxException, ParserConfigurationException, SAXException,
            ProviderException, NoSuchAlgorithmException {
        // Replaces the signature's pages with this single object, and the object remains attached
        // after the call. The whole signature is serialized and reparsed so the object can be
        // found by its id and canonicalized in its place within the signature before hashing.
        ArrayList<Page2> objs = new ArrayList<Page2>();
        objs.add(object);
        signature.setPages(objs);

        byte[] bytes = signature.serialize("", properties.getEncoding());

        Document doc = XmlUtils.parseDocumentQuietly(bytes);
        Node node = XmlUtils.findElement(object.getId(), doc);
        byte[] digestBytes = XmlUtils.digest(canonicalization, node, properties.getDigestAlgorithm());

        String digest = properties.getPublicProvider().binToB64(digestBytes);

        // The reference URI is the bare object id, built by concatenation.
        return createSignature(new URI("" + object.getId()), digest);
    }

    /**
     * Creates resource reference for an object of the signature placed temporarily under the given node.
     * 
     * @param object the object to reference.
     * @param signature the signature the object is added to.
     * @param signatureParentNode the parent node for the signature data.
     * @return resource reference for the object.
     */
    protected Resource createObjectReference(Page2 object, XadesSignature signature, Node signatureParentNode)
            throws Exception {
        // The serialized signature is appended under signatureParentNode in its owner document, so
        // canonicalization sees the object inside that document's tree. The inserted copy is
        // removed again before returning.
        ArrayList<Page2> objs = new ArrayList<Page2>();
        objs.add(object);
        signature.setPages(objs);

        // The encoding comes from the parent document's XML declaration, not from the configured
        // encoding.
        byte[] bytes = signature.serialize("",
                signatureParentNode.getOwnerDocument().getXmlEncoding());

        Node objectIdNode = XmlUtils.appendXmlBytes(signatureParentNode, bytes);

        Node node = XmlUtils.findElement(object.getId(), objectIdNode.getOwnerDocument());

        byte[] dataBefore = XmlUtils.canonicalize(canonicalization, node);

        byte[] digestBytes = properties.getPublicProvider().hashMessage(dataBefore, properties.getDigestAlgorithm());

        String digest = properties.getPublicProvider().binToB64(digestBytes);

        // Removal leaves the parent document as it was before the call. An exception earlier in
        // the method leaves the appended copy in place.
        XmlUtils.removeNode(signatureParentNode, objectIdNode);

        return createSignature(new URI("" + object.getId()), digest);
    }

    /**
     * Adds the qualifying properties to the signature and creates the reference to them.
     * 
     * @param signature the signature element.
     * @param objectUri the uri of the signed resource.
     * @param objectId the reference of the signed resource.
     * @param signatureId the signature identifier.
     * @return the reference to the qualifying properties, or null for XMLDSIG signatures.
     * @throws Exception thrown if any error occurred during the signing operation.
     */
    protected Resource appendSignatureReference(XadesSignature signature, URI objectUri, Resource objectId,
            String signatureId) throws Exception {
        PublicProvider publicProvider = new PublicProvider();

        Resource sigValue = null;

        // The signature id is set here regardless of omitReferenceIds. For XMLDSIG signatures the
        // method stops with null before any qualifying properties are added.
        signature.setId(signatureId);

        if (properties.getSignatureType().isXMLDSIG())
            return sigValue;

        Envelope2 objs = createReference(objectUri, objectId, signatureId);
        Page2 object = new Page2();
        object.setContent(objs);

        // The qualifying properties are added as a new object, and the signature keeps it after
        // returning.
        signature.getObjects().add(object);

        byte[] signatureBytes = null;
        // For ASiC, the signature is serialized inside a SitemapWriter container holding only this
        // signature, so the properties are digested in that container's context. Otherwise the
        // bare signature is serialized.
        if (properties.isAsic()) {
            SitemapWriter swr = new SitemapWriter();

            List<XadesSignature> signatures = new ArrayList<XadesSignature>();
            signatures.add(signature);

            swr.setItems(signatures);

            signatureBytes = swr.build("", properties.getEncoding());

        } else {
            signatureBytes = signature.serialize("", properties.getEncoding());
        }

        Document doc = XmlUtils.parseDocumentQuietly(signatureBytes);

        // The Section2 created in createReference is located by its generated id and serialized
        // with the configured canonicalization before hashing.
        byte[] canonicalBytes = XmlUtils.serialize(canonicalization,
                XmlUtils.findElement(objs.getContent().getId(), doc));

        String digest = publicProvider.binToB64(
                properties.getPublicProvider().hashMessage(canonicalBytes, properties.getDigestAlgorithm()));

        sigValue = createSignature(new URI("" + objs.getContent().getId()), digest);

        // The reference is typed with messageKeys[15], while the node-based variant uses
        // messageKeys[12].
        sigValue.setTitle(messageKeys[15]);

        CanonicalDigest transform = new CanonicalDigest();

        transform.setAlgorithm(canonicalization.toString());

        // As elsewhere, C14N_OMMIT_COMMENTS gets no transform element. Any other method is
        // declared as a transform on the properties reference.
        if (canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            ItemGroup transforms = new ItemGroup();
            transforms.setAlgorithm(transform);

            sigValue.setTransforms(transforms);
        }

        // When a result object is present, it receives the attributes derived from the signed
        // section and the digest algorithm.
        if (signingResult != null) {
            signingResult.setAttributes(
                    SigningUtils.buildAttributes(objs.getContent(), properties.getDigestAlgorithm(), null));
        }

        return sigValue;
    }

    /**
     * Adds the qualifying properties to the signature placed under the given node and creates the reference
     * to them.
     * 
     * @param childNode the document node the signature is placed under.
     * @param signature the signature element.
     * @param objectUri the uri of the signed resource.
     * @param objectId the reference of the signed resource.
     * @param signatureId the signature identifier.
     * @return the reference to the qualifying properties, or null for XMLDSIG signatures.
     * @throws Exception thrown if any error occurred during the signing operation.
     */
    protected Resource appendSignatureReferenceToNode(Node childNode, XadesSignature signature, URI objectUri,
            Resource objectId, String signatureId) throws Exception {
        // Works like appendSignatureReference, but digests the properties after appending the
        // serialized signature under childNode and then removes it. It does not set the signature
        // id. XMLDSIG signatures return null.
        PublicProvider publicProvider = new PublicProvider();

        Resource sigValue = null;

        if (properties.getSignatureType().isXMLDSIG())
            return sigValue;

        Envelope2 objs = createReference(objectUri, objectId, signatureId);
        Page2 object = new Page2();
        object.setContent(objs);

        signature.getObjects().add(object);

        byte[] signatureBytes = null;

        // getOwnerDocument() is null when childNode is itself a Document, in which case the
        // configured encoding is used instead of the document's declared one.
        if (childNode.getOwnerDocument() != null) {
            signatureBytes = signature.serialize("", childNode.getOwnerDocument().getXmlEncoding());
        } else {
            signatureBytes = signature.serialize("", properties.getEncoding());
        }

        // The returned node is the inserted copy. Its owner document is searched for the
        // properties section id, and the copy is removed again after digesting.
        Node node = XmlUtils.appendXmlBytes(childNode, signatureBytes);

        String digest = publicProvider.binToB64(publicProvider.hashMessage(
                XmlUtils.serialize(canonicalization,
                        XmlUtils.findElement(objs.getContent().getId(), node.getOwnerDocument())),
                properties.getDigestAlgorithm()));

        URI uri = new URI("" + objs.getContent().getId());

        XmlUtils.removeNode(childNode, node);

        sigValue = createSignature(uri, digest);

        sigValue.setTitle(messageKeys[12]);

        CanonicalDigest transform = new CanonicalDigest();
        transform.setAlgorithm(canonicalization.toString());

        // The transform rule matches appendSignatureReference: none for C14N_OMMIT_COMMENTS, a
        // canonicalization transform otherwise.
        if (canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            ItemGroup transforms = new ItemGroup();
            transforms.setAlgorithm(transform);

            sigValue.setTransforms(transforms);
        }

        if (signingResult != null) {
            signingResult.setAttributes(
                    SigningUtils.buildAttributes(objs.getContent(), properties.getDigestAlgorithm(), null));
        }

        return sigValue;
    }
}
