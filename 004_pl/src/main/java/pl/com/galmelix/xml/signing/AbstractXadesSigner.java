/*
 * Builds the parts of an XML signature, either plain XMLDSig or XAdES, from the signing properties
 * inherited from AbstractSigningAdapter: references with digests, SignedInfo, the data object, the
 * QualifyingProperties block and finally the SignatureValue and KeyInfo. Each digest over an
 * element that lives inside the signature is computed the same way: the signature is marshalled,
 * parsed again, the element is found by its Id, canonicalized with the canonicalization field and
 * hashed. The "FromNode" variants first adopt the marshalled signature into the document under
 * sigRoot and remove it again, so the digest is taken in that document's context. All methods
 * share signingProperties, signingResult, the canonicalization field, omitIds and the decoded
 * TEXTS table.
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

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import org.apache.xml.security.c14n.CanonicalizationException;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.ResourceLookup;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.AbstractSigningAdapter;
import pl.com.galmelix.crypto.library.properties.SignaturePolicyProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.x509.TimeStampProcessor;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.NodeListRemover;
import pl.com.galmelix.xml.feed.FeedExporter;
import pl.com.galmelix.xml.model3.AllDataObjectsTimeStamp;
import pl.com.galmelix.xml.model3.AmNodeList;
import pl.com.galmelix.xml.model3.DocumentationReference;
import pl.com.galmelix.xml.model3.Encoding;
import pl.com.galmelix.xml.model3.ElementCollection;
import pl.com.galmelix.xml.model3.ElementContainer;
import pl.com.galmelix.xml.model3.ElementContainerForm;
import pl.com.galmelix.xml.model3.Form;
import pl.com.galmelix.xml.model3.GroupElement;
import pl.com.galmelix.xml.model3.Header;
import pl.com.galmelix.xml.model3.LastModified;
import pl.com.galmelix.xml.model3.Link2;
import pl.com.galmelix.xml.model3.ObjectFormat;
import pl.com.galmelix.xml.model3.Page;
import pl.com.galmelix.xml.model3.RequestBuilder;
import pl.com.galmelix.xml.model3.Section3;
import pl.com.galmelix.xml.model3.Section4;
import pl.com.galmelix.xml.model3.SigPolicyIdentifier;
import pl.com.galmelix.xml.model3.SignatureFormat;
import pl.com.galmelix.xml.model3.SignaturePolicyIdentifier;
import pl.com.galmelix.xml.model3.SignedProperties;
import pl.com.galmelix.xml.model3.SigningTime2;
import pl.com.galmelix.xml.model3.TransferEncoding;
import pl.com.galmelix.xml.model3.UriElement;
import pl.com.galmelix.xml.model3.XmlMessage;
import pl.com.galmelix.xml.document.CanonicalTransform;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.Resource;
import pl.com.galmelix.xml.document.ItemList;
import pl.com.galmelix.xml.document.SignatureMethod;
import pl.com.galmelix.xml.document.SignatureValue;
import pl.com.galmelix.xml.document.SignedInfo;
import pl.com.galmelix.xml.document.XmlCrypto;
import pl.com.galmelix.xml.document.XmlRecord;
import pl.com.galmelix.xml.document.XmlSignature;
import pl.com.galmelix.xml.document.XmlTextElement;
import pl.com.galmelix.xml.document.SignatureMethod2;

/**
 * Klasa bazowa adapterow podpisu XAdES.
 */

public abstract class AbstractXadesSigner extends AbstractSigningAdapter {
    /**
     * Signing driver supplied through setDescriptor; no method shown here reads it, so it stays
     * null until a caller sets it.
     */
    protected XadesSignatureAdapter descriptor = null;

    /**
     * Ustawia sterownik sygnowania.
     *
     * @param descriptor sterownik sygnowania
     */

    public void setDescriptor(XadesSignatureAdapter descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * When true, UUID Id attributes are left off the Signature, SignedInfo, SignatureValue and
     * References built here. QualifyingProperties, its SignedProperties and data objects get UUIDs
     * regardless, because digests locate those elements by Id.
     */
    protected boolean omitIds = false;

    /**
     * Has to be called before the signature is built, since every builder reads the flag at the
     * moment it creates an element.
     */
    public void setOmitIds(boolean omitIds) {
        this.omitIds = omitIds;
    }

    /**
     * Package-private holder for the factory passed through setCertificateFactory; nothing else in
     * this class reads it.
     */
    CertificateInfoWrapperFactory certificateInfoFactory = null;

    /**
     * Overrides the adapter's setter so the factory is kept in this class's own field.
     */
    @Override
    public void setCertificateFactory(CertificateInfoWrapperFactory certificateInfoFactory) {
        this.certificateInfoFactory = certificateInfoFactory;
    }

    /**
     * Read from global settings once, when the instance is created. The same method is then used
     * for every transform element, for the CanonicalizationMethod of SignedInfo and for every
     * canonical digest made in this class, so changing it mid-signing gives mismatched references.
     */
    protected CanonicalizationMethods canonicalization = Settings.getInstance().getAlgorithms().getDefaultCanonicalization();
    /**
     * Message keys, namespace and type texts used throughout the class by fixed index. The static
     * initializer below fills all 34 slots before any instance exists.
     */
    private static final String[] TEXTS;

    // dekodowanie zakodowanych tekstow klasy
    static {
        // Results are stored in order of decoding, so each index in TEXTS matches the position of
        // its chunk in the encoded input.
        String[] decoded = new String[34];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // Length of the first chunk. After each chunk is read, the character that follows it gives
        // the length of the next chunk, and the loop moves past that length character.
        char chunkLength = '\n';
        int offset = -1;
        outer: while (true) {
            // The XOR seed is 40 for the first encoded input and 62 for the second, which is
            // loaded at the end of the default branch below.
            int seed = 40;
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                int currentPass = pass;
                int passCopy = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int limit = charCount;
                char[] buffer = chars;
                int seedValue = seed;
                int checkEnd;
                // A chunk of at most one character skips the end test and goes straight to the XOR
                // step. Longer chunks check for the end first, then decode one character per turn
                // of the loop.
                if (charCount <= 1) {
                    checkEnd = 0;
                } else {
                    checkEnd = 1;
                }
                while (true) {
                    if (checkEnd != 0) {
                        int limitCopy = limit;
                        char[] bufferCopy = buffer;
                        int seedCopy = seedValue;
                        limit = limitCopy;
                        if (limitCopy <= charIndex) {
                            // Once every character of the chunk has been XORed, the buffer becomes
                            // the decoded text. It is interned so that equal texts share one
                            // instance.
                            String text = new String(buffer).intern();
                            int limitValue = limit;
                            // Pass -1 handles the first encoded input; at its end the second input
                            // is loaded and pass becomes 0. In pass 0, running out of input
                            // publishes the array to TEXTS and leaves the initializer.
                            switch (currentPass) {
                                case 0:
                                    decoded[count++] = text;
                                    if ((offset += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(offset);
                                        break;
                                    }
                                    TEXTS = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = text;
                                    if ((offset += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(offset);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = ""
                                            .length();
                                    chunkLength = '$';
                                    offset = -1;
                                    break;
                            }
                            seed = 62;
                            offset++;
                            chunk = encoded.substring(offset, offset + chunkLength);
                            pass = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int currentSeed = seedValue;
                    char[] target = buffer;
                    int targetIndex = charIndex;
                    while (true) {
                        char[] targetChars = target;
                        int writeIndex = targetIndex;
                        int xorSeed = currentSeed;
                        char original = target[targetIndex];
                        int mask;
                        // The mask repeats every seven positions. Each character is XORed with
                        // seed ^ mask, so index 8 uses the same mask as index 1.
                        switch (charIndex % 7) {
                            case 0:
                                mask = 103;
                                break;
                            case 1:
                                mask = 26;
                                break;
                            case 2:
                                mask = 3;
                                break;
                            case 3:
                                mask = 4;
                                break;
                            case 4:
                                mask = 67;
                                break;
                            case 5:
                                mask = 4;
                                break;
                            default:
                                mask = 31;
                                break;
                        }
                        targetChars[writeIndex] = (char) (original ^ (xorSeed ^ mask));
                        charIndex++;
                        // The seed is always nonzero here, so exactly one character is decoded
                        // before control returns to the end test.
                        if (seedValue != 0) {
                            checkEnd = 1;
                            break;
                        }
                        currentSeed = seedValue;
                        target = buffer;
                        targetIndex = seedValue;
                    }
                }
            }
        }
    }

    /**
     * Podpisuje podane dane i uzupelnia podpis o wartosc podpisu oraz informacje o kluczu.
     *
     * @param mainSignature   podpis XML
     * @param hashedBlock     dane do podpisania
     * @param digestAlgorithm algorytm skrotu
     * @return uzupelniony podpis
     * @throws PasswordException
     * @throws Exception
     */

    XmlSignature applySignatureValue(XmlSignature mainSignature, byte[] hashedBlock, SupportedDigestAlgorithm digestAlgorithm) throws PasswordException, Exception {
        // Progress step 1 brackets the private-key operation, so listeners can show signing as a
        // separate stage.
        notifyBeginAction(1);
        LogDispatcher.log(MessageManager.getMessage(TEXTS[30]));
        byte[] signature = null;
        // The bytes are signed by the private provider of the key/certificate pair, using the
        // digest algorithm from the signing properties and the shared signing context. A provider
        // failure, for example a wrong password, propagates to the caller before anything is set
        // on the signature.
        signature = signingProperties.getKeyCertInfo().getPrivateProvider().signData(hashedBlock, signingProperties.getDigestAlgorithm(), signingProperties.getKeyCertInfo(), signingContext);
        String keyAlgo = signingProperties.getKeyCertInfo().getKeyAlgorithm();
        // Only for key algorithms whose upper-cased name contains the TEXTS[10] marker, the
        // provider output is passed through XadesUtils.convertSignatureValue before encoding.
        // Other algorithms keep the raw bytes.
        if (keyAlgo != null && signingProperties.getKeyCertInfo().getKeyAlgorithm().toUpperCase().contains(TEXTS[10])) {
            signature = XadesUtils.convertSignatureValue(signature);
        }
        // The variable is reused to hold the log message; the key algorithm is no longer needed
        // after the check above.
        keyAlgo = MessageManager.getMessage(TEXTS[29]);
        LogDispatcher.log(keyAlgo);

        notifyEndAction(1);
        SignatureValue c = new SignatureValue();
        // The signature bytes go into the element as Base64 text from the public provider.
        c.setValue(signingProperties.getPublicProvider().binToB64(signature));
        if (!omitIds) {
            c.setId(XMLUtils.generateUUID());
        }
        mainSignature.setSignatureValue(c);
        // KeyInfo is built from the same key/certificate pair that produced the signature, so
        // verifiers find the matching certificate.
        mainSignature.setKeyInfo(XadesUtils.createKeyInfo(signingProperties.getPublicProvider(), signingProperties.getKeyCertInfo()));
        return mainSignature;
    }

    /**
     * Tworzy podpisane wlasciwosci podpisu: czas podpisu, certyfikat podpisujacego,
     * polityke podpisu, role podpisujacego oraz miejsce zlozenia podpisu.
     *
     * @return podpisane wlasciwosci podpisu
     * @throws Exception
     */

    SignedProperties buildSignedProperties() throws Exception {
        // One timestamp is taken and used both as the signed SigningTime in UTC and as the time
        // reported in signingResult, so the two always agree.
        Date signDate = (new GregorianCalendar()).getTime();
        SigningTime2 signingTime = new SigningTime2();
        signingTime.setValue(DateUtils.formatUtcDate(signDate));
        if (signingResult != null) {
            signingResult.setTime(signDate);
        }
        // The signing certificate reference is digested with the signature's digest algorithm. It
        // is wrapped in a one-element list, because the container holds a list of certificates.
        XmlMessage xmlMess = XadesUtils.createSigningCertificate(signingProperties.getKeyCertInfo(), signingProperties.getPublicProvider(), signingProperties.getDigestAlgorithm());

        ArrayList<XmlMessage> messages = new ArrayList();
        messages.add(xmlMess);
        ElementCollection dd = new ElementCollection();
        dd.setCertificates(messages);

        SignedProperties signedSignature = new SignedProperties();
        signedSignature.setSigningTime(signingTime);
        signedSignature.setSigningCertificate(dd);
        // polityka podpisu: domniemana albo wskazana identyfikatorem i skrotem
        if (signingProperties.getSignaturePolicyProperties() != null) {
            SignaturePolicyProperties signPolProps = signingProperties.getSignaturePolicyProperties();
            Link2 link = new Link2();
            // With an implied policy, an empty documentation reference is written and the
            // identifier, description and hash are ignored.
            if (signPolProps.isImplied()) {
                DocumentationReference drf = new DocumentationReference();
                drf.setValue("");
                link.setSignaturePolicyImplied(drf);
            } else {
                SignaturePolicyIdentifier spIndtifier = new SignaturePolicyIdentifier();
                ElementContainer policyId = new ElementContainer();
                SigPolicyIdentifier drf = new SigPolicyIdentifier();
                // kwalifikator zalezy od tego, czy identyfikator jest poprawnym OID
                try {
                    // The parsed object is only a test. If the trimmed identifier parses as an
                    // OID, qualifier TEXTS[6] is used; if parsing throws NumberFormatException,
                    // TEXTS[15] is used. Either way the identifier text itself is stored unchanged
                    // apart from trimming.
                    OBJECT_IDENTIFIER oid = new OBJECT_IDENTIFIER(signPolProps.getIdentifier().trim());
                    drf.setQualifier(TEXTS[6]);
                } catch (NumberFormatException ex2) {
                    drf.setQualifier(TEXTS[15]);
                }

                drf.setIdentifierValue(signPolProps.getIdentifier().trim());
                policyId.setIdentifier(drf);

                // The description has to be non-null. An empty description leaves the Description
                // element out altogether.
                if (signPolProps.getDescription().length() > 0) {
                    LastModified ddmm = new LastModified();
                    ddmm.setValue(signPolProps.getDescription());
                    policyId.setDescription(ddmm);
                }

                spIndtifier.setSigPolicyId(policyId);

                RequestBuilder rqb = new RequestBuilder();

                // The policy hash is not computed here. The digest algorithm URI and the
                // precomputed value come straight from SignaturePolicyProperties, so they must
                // describe the actual policy document.
                String digestAlg = signPolProps.getDigestAlgo().getXmlUri();

                String hashValue = signPolProps.getDigestValue();

                DigestMethod dm = new DigestMethod();
                dm.setAlgorithm(digestAlg);
                XmlTextElement dv = new XmlTextElement();
                dv.setValue(hashValue);

                rqb.setDigestMethod(dm);
                rqb.setDigestValue(dv);
                spIndtifier.setSigPolicyHash(rqb);
                link.setSignaturePolicyId(spIndtifier);
            }
            signedSignature.setSignaturePolicyIdentifier(link);
        }
        // rola podpisujacego
        if (signingProperties.getClaimedRole() != null) {
            // Only one claimed role is supported: the single string from the signing properties
            // becomes a one-element list.
            AmNodeList claimedRoles = null;
            claimedRoles = new AmNodeList();
            ArrayList<String> ppl = new ArrayList();
            ppl.add(signingProperties.getClaimedRole());
            claimedRoles.setClaimedRoles(ppl);

            Page ctzRole = new Page();
            ctzRole.setClaimedRoles(claimedRoles);
            signedSignature.setSignerRole(ctzRole);
        }
        if (signingProperties.getSignatureProductionPlace() != null) {
            signedSignature.setSignatureProductionPlace(signingProperties.getSignatureProductionPlace());
        }
        return signedSignature;
    }

    /**
     * Ustawia wskazanie typu zobowiazania (CommitmentTypeIndication).
     *
     * @param signedDataObjectProperties wlasciwosci podpisanych danych
     */
    void addCommitmentTypes(Section3 signedDataObjectProperties) {

        // Any set commitment type produces exactly one indication, whose Id is the type's URI. It
        // covers all signed data objects through an empty AllSignedDataObjects marker.
        if (!(signingProperties.getCommitmentType() == CommitmentType.NOT_SET)) {
            SigPolicyIdentifier ctmnTypId = new SigPolicyIdentifier();
            ctmnTypId.setIdentifierValue(signingProperties.getCommitmentType().getURI());
            Form ctmnTypIdA = new Form();
            ctmnTypIdA.setIdentifier(ctmnTypId);
            ElementContainerForm cIndic = new ElementContainerForm();
            cIndic.setCommitmentTypeId(ctmnTypIdA);
            cIndic.setAllSignedDataObjects(new AllDataObjectsTimeStamp());

            ArrayList<ElementContainerForm> al = new ArrayList();
            al.add(cIndic);
            signedDataObjectProperties.setCommitmentTypeIndications(al);
        } else {
            // With NOT_SET, existing indications are removed by setting the list to null. An
            // already empty list is left untouched, which this check expects to be non-null.
            if (signedDataObjectProperties.getCommitmentTypeIndications().size() > 0) {
                signedDataObjectProperties.setCommitmentTypeIndications(null);
            }
        }
    }

    /**
     * Dodaje opis formatu podpisywanych danych (DataObjectFormat). Wartosci zaleza od tego,
     * czy dane sa dolaczone do podpisu oraz od rodzaju podpisu.
     */
    void addDataObjectFormat(Section3 signDataObjProps, Resource tdobd,
                             URI dataRef) throws URISyntaxException {
        // The ObjectReference points at the Id of the reference to the signed data, not at the
        // data itself. Appending an empty string turns the Id into text for the URI parser, which
        // throws URISyntaxException on an invalid value.
        URI dor = new URI(tdobd.getId() + "");
        LastModified b4 = new LastModified();
        // The description is the resource name resolved from dataRef. Without a data URI, the
        // fixed TEXTS[21] is used.
        if (dataRef != null) {
            b4.setValue(ResourceLookup.resolveName(dataRef));
        } else {
            b4.setValue(TEXTS[21]);
        }

        Encoding dobjectEncoding = new Encoding();
        TransferEncoding transferEncoding = null;

        // Three cases are handled. Attached data in a non-enveloped signature gets TEXTS[33] with
        // transfer encoding TEXTS[22], the same pair createDataObject writes on its fallback path.
        // An enveloped signature gets TEXTS[16] with no transfer encoding, and detached data gets
        // TEXTS[27].
        if (signingProperties.isDataAttach() && !signingProperties.getSignatureType().isEnveloped()) {
            dobjectEncoding.setValue(TEXTS[33]);
            transferEncoding = new TransferEncoding();
            transferEncoding.setValue(TEXTS[22]);
        } else if (signingProperties.getSignatureType().isEnveloped()) {
            dobjectEncoding.setValue(TEXTS[16]);
        } else {
            dobjectEncoding.setValue(TEXTS[27]);
        }
        ObjectFormat objectFormat = new ObjectFormat();
        objectFormat.setObjectReference(dor);
        objectFormat.setDescription(b4);
        objectFormat.setTransferEncoding(transferEncoding);
        objectFormat.setEncoding(dobjectEncoding);
        signDataObjProps.setDataObjectFormat(objectFormat);


    }

    /**
     * Tworzy strukture QualifyingProperties podpisu.
     *
     * @param dataRef     wskazanie podpisywanych danych
     * @param tdobd       referencja do podpisywanych danych
     * @param signatureId identyfikator podpisu
     * @return utworzona struktura
     * @throws Exception
     */
    protected SignatureFormat createSignature(URI dataRef, Resource tdobd,
                                              String signatureId) throws Exception {
        // The order is fixed: format, commitment types, content timestamp, then signed signature
        // properties. addContentTimeStamp reads the digest already stored in tdobd, so tdobd has
        // to be complete before this call.
        LogDispatcher.log(MessageManager.getMessage(TEXTS[9]));
        PublicProvider pp = new PublicProvider();
        Section3 signDataObjProps = new Section3();
        addDataObjectFormat(signDataObjProps, tdobd, dataRef);
        addCommitmentTypes(signDataObjProps);

        addContentTimeStamp(tdobd, signDataObjProps);

        SignedProperties sp = buildSignedProperties();
        Section4 qp = new Section4();
        // These Ids are always generated, whatever omitIds says, because createSignatureReference
        // finds SignedProperties by this Id in the reparsed signature.
        qp.setId(XMLUtils.generateUUID());
        qp.setSignedDataObjectProperties(signDataObjProps);
        qp.setSignedSignatureProperties(sp);

        SignatureFormat ts = new SignatureFormat();
        ts.setSignedProperties(qp);
        ts.setId(XMLUtils.generateUUID());
        // Target ties the qualifying properties to the signature's Id. A null signatureId becomes
        // the text null through the concatenation.
        ts.setTarget(signatureId + "");
        LogDispatcher.log(MessageManager.getMessage(TEXTS[13]));
        return ts;
    }

    /**
     * Dodaje znacznik czasu tresci, jesli zostal skonfigurowany.
     *
     * @param tdobd referencja do podpisywanych danych
     * @param qp3   wlasciwosci podpisanych danych
     */
    private void addContentTimeStamp(Resource tdobd, Section3 qp3
    ) throws Exception {
        // Without configured content-timestamp settings, the method returns early and progress
        // step 8 is never reported.
        if (signingProperties.getContentTimeStamp() == null) {
            return;
        }
        notifyBeginAction(8);
        URI dataRef = new URI(tdobd.getId() + "");
        // The timestamp imprint is the already computed digest of the data reference, decoded from
        // Base64. The timestamp therefore covers that digest and not the raw bytes, and the
        // reference must already carry its DigestValue.
        byte[] stamp_imprint = new PublicProvider().b64ToBin(tdobd.getDigestValue().getValue());
        byte[] content_timestamp = TimeStampProcessor.createContentTimeStamp(stamp_imprint, signingProperties.getContentTimeStamp());

        // The Include element points at the same reference Id as the imprint, so a verifier knows
        // which digest was stamped.
        UriElement uri = new UriElement();
        uri.setUri(dataRef);
        Header enc = new Header();
        enc.setId(XMLUtils.generateUUID());
        enc.setValue(signingProperties.getPublicProvider().binToB64(content_timestamp));

        GroupElement eComponent = new GroupElement();
        ArrayList<UriElement> al = new ArrayList<UriElement>();
        al.add(uri);
        eComponent.setIncludes(al);
        eComponent.setEncapsulatedTimeStamp(enc);

        ArrayList<GroupElement> al2 = new ArrayList<GroupElement>();
        al2.add(eComponent);
        qp3.setContentTimeStamps(al2);
        notifyEndAction(8);
    }


    /**
     * Tworzy podpis XML z sekcja SignedInfo zawierajaca referencje do podpisywanych danych,
     * metode kanonikalizacji i metode podpisu.
     */
    protected XmlSignature buildSignature(Resource tdobd, Resource additionalReference,
                                          String signatureID) throws Exception {
        PublicProvider provider = new PublicProvider();
        LogDispatcher.log(MessageManager.getMessage(TEXTS[23]));
        XmlSignature signature = new XmlSignature();
        // The Signature Id is set here only when Ids are allowed; createSignatureReference sets it
        // again without checking omitIds.
        if (!omitIds) {
            signature.setId(signatureID);
        }
        CanonicalTransform canon = new CanonicalTransform();

        canon.setAlgorithm(canonicalization.toString());
        SupportedDigestAlgorithm digestAlgo = signingProperties.getDigestAlgorithm();
        List<ReferenceWrapper> referenceWrappers = signingProperties.getReferenceWrappers();

        // referencje do dodatkowych danych
        ArrayList<Resource> refs = null;
        // Each extra reference wrapper gives either a file location or an in-memory value with a
        // key. A null or empty list produces no extra references.
        if (referenceWrappers != null
                && referenceWrappers.size() > 0) {
            refs = new ArrayList();
            for (int i = 0; i < referenceWrappers.size(); ++i) {
                String digest;
                URI dataLocation = referenceWrappers.get(i).getDataLocation();
                URI uri;
                // For a location, the data is read and digested with the current canonicalization,
                // and the URI holds only the file name as a relative path. For an in-memory value,
                // the digest is taken the same way and the URI comes from the wrapper's data key,
                // which must be a valid URI.
                if (dataLocation != null) {
                    InputData id = new InputData(dataLocation);
                    byte[] nn = DataReader.digestData(id, digestAlgo, canonicalization);
                    digest = provider.binToB64(nn);
                    uri = new URI(null, null, id.getFileName(), null);
                } else {
                    InputData data = new InputData(referenceWrappers.get(i).getDataValue());
                    digest = provider.binToB64(DataReader.digestData(data, digestAlgo, canonicalization));
                    uri = new URI(referenceWrappers.get(i).getDataKey());
                }
                Resource reference = createReference(uri, digest);
                // A transform is attached only when the location points at a fragment and the
                // canonicalization is anything other than C14N_OMMIT_COMMENTS.
                if (dataLocation != null && dataLocation.getFragment() != null && canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                    ItemList transforms = new ItemList();
                    transforms.addTransform(canon);
                    reference.setTransforms(transforms);
                }
                refs.add(reference);
            }
        }
        // In a countersignature, the main reference gets the TEXTS[11] Type so it is marked as
        // pointing at another signature.
        if (signingProperties.isCounterSignature()) {
            tdobd.setType(TEXTS[11]);
        }

        DigestMethod digestMethod = new DigestMethod();
        digestMethod.setAlgorithm(signingProperties.getDigestAlgorithm().getXmlUri());

        // tdobd must already have a URI. For a fragment reference, existing transforms are scanned
        // and canon2 ends up holding the method recognized from the last one. Only when none is
        // recognized, or there are no transforms, is the list replaced by one holding the current
        // canonicalization.
        if (tdobd.getUri().getFragment() != null && canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            CanonicalizationMethods canon2 = null;
            ItemList transforms = tdobd.getTransforms();
            if (transforms != null) {
                for (int ch = 0; ch < transforms.getItems().size(); ch++) {
                    XmlCrypto trans = (XmlCrypto) transforms.getItems().get(ch);
                    canon2 = CanonicalizationMethods.fromAlgorithm(trans.getAlgorithm());
                }
            }

            if (canon2 == null) {
                ItemList t = new ItemList();
                t.addTransform(canon);
                tdobd.setTransforms(t);
            }
        }

        // metoda podpisu zalezy od algorytmu klucza publicznego certyfikatu
        SignatureMethod2 signatureMethod = new SignatureMethod2();
        // The SignatureMethod depends on the certificate's public key algorithm name: a TEXTS[2]
        // match picks the DSA constant, a TEXTS[7] match the ECDSA constant, and anything else
        // falls back to RSA, each paired with the configured digest.
        boolean firstKeyType = signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithm().equalsIgnoreCase(TEXTS[2]);
        if (firstKeyType) {
            signatureMethod.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantDSA(signingProperties.getDigestAlgorithm()));
        } else if (signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithm().equalsIgnoreCase(TEXTS[7])) {
            signatureMethod.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantECDSA(signingProperties.getDigestAlgorithm()));
        } else {
            signatureMethod.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantRSA(signingProperties.getDigestAlgorithm()));
        }

        SignedInfo signedInfo = new SignedInfo();
        if (!omitIds) {
            signedInfo.setId(XMLUtils.generateUUID());
        }
        // SignedInfo references are ordered: the main data reference first, then the extra
        // references in wrapper order, then additionalReference if one is given.
        signedInfo.getReferences().add(tdobd);
        if (refs != null) {
            for (int cb = 0; cb < refs.size(); cb++) {
                signedInfo.getReferences().add(refs.get(cb));
            }
        }
        if (additionalReference != null) {
            signedInfo.getReferences().add(additionalReference);
        }

        SignatureMethod meth = new SignatureMethod();
        // The CanonicalizationMethod element is filled from the same field used for the transforms
        // and digests above. Signer and verifier therefore canonicalize SignedInfo the same way.
        meth.setAlgorithm(canonicalization.toString());
        signedInfo.setCanonicalizationMethod(meth);
        signedInfo.setSignatureMethod(signatureMethod);

        signature.setSignedInfo(signedInfo);
        LogDispatcher.log(MessageManager.getMessage(TEXTS[17]));
        return signature;
    }

    /**
     * Tworzy obiekt z podpisywanymi danymi. Gdy odczyt danych sie nie powiedzie,
     * dane sa zapisywane w postaci Base64.
     */
    protected XmlRecord createDataObject(InputData data) throws Exception {
        // With Base64 encoding requested, the content is read as Base64 directly and the canonical
        // XML attempt below is skipped.
        if (signingProperties.isEncodeToBase64()) {
            LogDispatcher.log(MessageManager.getMessage(TEXTS[25]));
            XmlRecord tdobd = new XmlRecord();
            tdobd.setTransferEncoding(TEXTS[5]);
            tdobd.setId(XMLUtils.generateUUID());
            tdobd.setFormat(TEXTS[0]);
            LogDispatcher.log(MessageManager.getMessage(TEXTS[28]));
            tdobd.setContent(DataReader.readBase64(data));
            LogDispatcher.log(MessageManager.getMessage(TEXTS[31]));
            LogDispatcher.log(MessageManager.getMessage(TEXTS[12]));
            return tdobd;
        }
        // By default the content is stored as canonical XML with format TEXTS[1]. Any exception
        // while reading or canonicalizing, such as non-XML input, falls through to the Base64 path
        // below.
        try {
            XmlRecord tdobd = new XmlRecord();
            tdobd.setId(XMLUtils.generateUUID());
            tdobd.setFormat(TEXTS[1]);
            tdobd.setContent(DataReader.readCanonicalized(data, canonicalization));
            return tdobd;
        } catch (Exception ex) {
            // The failure is both logged and printed to standard error, and its message is kept in
            // the log before falling back.
            LogDispatcher.log(TEXTS[8] + ex.getMessage());
            System.err.println(TEXTS[32] + ex.getMessage());
            LogDispatcher.log(MessageManager.getMessage(TEXTS[24]));
            XmlRecord tdobd = new XmlRecord();
            tdobd.setTransferEncoding(TEXTS[22]);
            tdobd.setId(XMLUtils.generateUUID());
            tdobd.setFormat(TEXTS[33]);
            LogDispatcher.log(MessageManager.getMessage(TEXTS[3]));
            PublicProvider provider = new PublicProvider();
            // The raw input stream is Base64-encoded as a whole. It is closed in the finally block
            // even if encoding throws, and errors on close are ignored so they cannot hide the
            // original result or exception.
            InputStream stream = null;
            try {
                stream = DataReader.openStream(data);
                tdobd.setContent(provider.binToB64Bytes(stream));
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception closeEx) {
                }
            }
            LogDispatcher.log(MessageManager.getMessage(TEXTS[4]));
            LogDispatcher.log(MessageManager.getMessage(TEXTS[14]));
            return tdobd;
        }
    }

    /**
     * Zwraca wezel o podanym identyfikatorze z danych XML; jesli tak ustawiono,
     * usuwa z dokumentu istniejace podpisy.
     *
     * @param fragment   identyfikator wezla
     * @param sourcedata dane XML
     */
    protected Node findSignedNode(String fragment, byte[] sourcedata) {
        Node ret = null;
        try {
            // The bytes are parsed into a new document and the element with the fragment Id is
            // looked up there. Any parse or lookup exception is printed and swallowed, so callers
            // get null or the node found before the failure.
            ret = XMLUtils.getNodeById(fragment, new ByteArrayInputStream(sourcedata));
            if (signingProperties.isRemoveExistedSignature()) {

                // Removal runs only when the node contains a signature. It then deletes every
                // element with namespace TEXTS[19] and local name TEXTS[26] from the whole owner
                // document, not only the ones below the node.
                if (XMLUtils.isSignatureInside(ret)) {
                    Document document = ret.getOwnerDocument();

                    NodeList signatureNodes = document.getElementsByTagNameNS(
                            TEXTS[19], TEXTS[26]);
                    new NodeListRemover().removeNodes(signatureNodes);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Tworzy referencje (Reference) z podanym skrotem.
     */
    protected Resource createReference(URI uri, String hash) {
        Resource reference = new Resource();
        reference.setUri(uri);
        // Reference Ids are omitted together with the other Ids when omitIds is set. The digest
        // method always follows the configured digest algorithm, so callers must pass a Base64
        // hash made with that same algorithm.
        if (!omitIds) {
            reference.setId(XMLUtils.generateUUID());
        }
        DigestMethod dm = new DigestMethod();
        dm.setAlgorithm(signingProperties.getDigestAlgorithm().getXmlUri());
        XmlTextElement dvalue = new XmlTextElement();
        dvalue.setValue(hash);
        reference.setDigestMethod(dm);
        reference.setDigestValue(dvalue);
        return reference;
    }


    /**
     * Tworzy referencje do danych wejsciowych; dla wskazanego fragmentu XML skrot liczony jest
     * z postaci kanonicznej wskazanego wezla.
     */
    protected Resource createReferenceForData(InputData data)
            throws TransportException, ProviderException, CanonicalizationException {
        PublicProvider provider = new PublicProvider();
        byte[] dataToHash;
        LogDispatcher.log(MessageManager.getMessage(TEXTS[3]));
        // For a URI with a fragment, the whole resource is read and the named element is found.
        // That element is canonicalized and hashed, after findSignedNode may have removed existing
        // signatures, so the digest excludes them. If the lookup returns null, the
        // canonicalization call gets a null node.
        if (data.getInputURI() != null && data.getInputURI().getFragment() != null) {
            byte[] bodyBytes = DataReader.readData(data.getInputURI());
            final Node bb = findSignedNode(data.getInputURI().getFragment(), bodyBytes);
            dataToHash = provider.hashMessage(XMLUtils.toCanonVersionBytes(canonicalization, bb),
                    signingProperties.getDigestAlgorithm());
        } else {
            // Without a fragment, the data is hashed as plain bytes; the null argument means no
            // canonicalization is applied.
            dataToHash = DataReader.digestData(data, signingProperties.getDigestAlgorithm(), null);
        }
        LogDispatcher.log(MessageManager.getMessage(TEXTS[4]));
        String hash = provider.binToB64(dataToHash);
        return createReference(data.getInputNameAsURI(), hash);
    }

    /**
     * Tworzy referencje do obiektu z danymi umieszczonego w podpisie.
     */
    protected Resource createObjectReference(XmlRecord uzdt,
                                             final XmlSignature signature) throws CanonicalizationException, URISyntaxException, ParserConfigurationException, SAXException, ProviderException, NoSuchAlgorithmException {
        // The data record becomes the only object of the signature before marshalling. The element
        // then has to be reachable by its Id in the reparsed temporary document.
        ArrayList<XmlRecord> concreteText = new ArrayList<XmlRecord>();
        concreteText.add(uzdt);
        signature.setObjects(concreteText);
        // The digest is taken from a standalone copy of the marshalled signature. The namespace
        // context is then only what the signature itself declares, unlike
        // createObjectReferenceFromNode.
        byte[] byte_sign = signature.marshal("", signingProperties.getEncoding());
        Document document = XMLUtils.createTempDoc(byte_sign);
        Node node = XMLUtils.getNodeById(uzdt.getId(), document);
        final byte[] dataToHash = XMLUtils.toCanonVersionDigested(canonicalization, node,
                signingProperties.getDigestAlgorithm());

        PublicProvider pp = signingProperties.getPublicProvider();

        String signDataHash = pp.binToB64(dataToHash);
        Resource t = createReference(new URI(uzdt.getId() + ""), signDataHash);
        return t;
    }

    /**
     * Tworzy referencje do obiektu z danymi, liczac skrot w kontekscie dokumentu,
     * do ktorego podpis zostanie dolaczony.
     *
     * @param uzdt      obiekt z danymi
     * @param signature podpis
     * @param sigRoot   wezel, do ktorego dolaczany jest podpis
     * @return referencja do obiektu
     * @throws Exception
     */
    protected Resource createObjectReferenceFromNode(XmlRecord uzdt,
                                                     XmlSignature signature,
                                                     Node sigRoot) throws Exception {
        // The record replaces the signature's object list with a single entry, just as
        // createObjectReference does.
        ArrayList<XmlRecord> concreteText = new ArrayList<XmlRecord>();
        concreteText.add(uzdt);
        signature.setObjects(concreteText);

        // The signature is marshalled in the target document's XML encoding and temporarily
        // adopted under sigRoot. Canonicalization then sees the namespaces in scope there, which
        // can change the digest when the canonicalization carries inherited declarations.
        Node dataNode = XMLUtils.createAdoptedNode(sigRoot,
                signature.marshal("", sigRoot.getOwnerDocument().getXmlEncoding()));
        byte[] ssn = XMLUtils.toCanonVersionBytes(canonicalization, XMLUtils.getNodeById(uzdt.getId(),
                dataNode.getOwnerDocument()));
        final byte[] dataToHash = signingProperties.getPublicProvider().hashMessage(ssn, signingProperties.getDigestAlgorithm());
        PublicProvider pp = signingProperties.getPublicProvider();

        String signDataHash = pp.binToB64(dataToHash);

        // Detaching the adopted node returns sigRoot's document to its earlier shape. The actual
        // signature is inserted later by the caller.
        XMLUtils.removeAdoptedNode(sigRoot, dataNode);
        Resource t = createReference(new URI(uzdt.getId() + ""), signDataHash);
        return t;
    }


    /**
     * Dodaje do podpisu QualifyingProperties i zwraca referencje do podpisanych wlasciwosci.
     * Dla podpisu XMLDSig zwraca null.
     */
    protected Resource createSignatureReference(XmlSignature signature, URI dataRef,
                                                Resource tdobd, String signatureId
    ) throws Exception {
        PublicProvider provider = new PublicProvider();
        Resource retsig = null;

        // This always sets the Id, even with omitIds, because QualifyingProperties refers to it
        // through Target.
        signature.setId(signatureId);
        // A plain XMLDSig signature has no qualifying properties, so null is returned and the
        // caller must not add a SignedProperties reference.
        if (signingProperties.getSignatureType().isXMLDSIG()) {
            return retsig;
        }
        SignatureFormat ts = createSignature(dataRef, tdobd, signatureId);
        XmlRecord teun = new XmlRecord();
        teun.setQualifyingProperties(ts);
        // The qualifying properties are appended to the list from getObjects rather than replacing
        // it, so the data object is kept alongside them.
        signature.getObjects().add(teun);

        byte[] byte_sign = null;
        byte[] dataToHash;
        // For ASiC output, the signature is marshalled inside the FeedExporter container.
        // SignedProperties is then canonicalized in the same context it will have in the
        // container.
        if (signingProperties.isAsic()) {
            FeedExporter fe = new FeedExporter();
            List<XmlSignature> signatures = new ArrayList<XmlSignature>();
            signatures.add(signature);
            fe.setSignatures(signatures);
            byte_sign = fe.marshal("", signingProperties.getEncoding());
        } else {
            byte_sign = signature.marshal("", signingProperties.getEncoding());
        }
        Document document = null;
        document = XMLUtils.createTempDoc(byte_sign);
        Node node = null;
        node = XMLUtils.getNodeById(ts.getSignedProperties().getId(), document);
        // SignedProperties is located by the Id generated in createSignature, canonicalized,
        // hashed with the configured digest algorithm and Base64-encoded into the reference.
        dataToHash = XMLUtils.toCanonVersionBytes(canonicalization, node);
        dataToHash = signingProperties.getPublicProvider().hashMessage(dataToHash, signingProperties.getDigestAlgorithm());
        String hash = provider.binToB64(dataToHash);

        retsig = createReference(new URI(ts.getSignedProperties().getId() + ""), hash);
        // The TEXTS[18] Type marks the reference as pointing at signed properties. The
        // canonicalization transform is added only when the method is not C14N_OMMIT_COMMENTS.
        retsig.setType(TEXTS[18]);

        CanonicalTransform canon = new CanonicalTransform();
        canon.setAlgorithm(canonicalization.toString());
        if (canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            ItemList t = new ItemList();
            t.addTransform(canon);

            retsig.setTransforms(t);
        }
        // The signed attributes are passed to signingResult only when a result object exists,
        // using the same digest algorithm as the reference.
        if (signingResult != null)
            signingResult.setAttributes(XadesUtils.createAttributes(
                    ts.getSignedProperties(), signingProperties
                            .getDigestAlgorithm(), null));
        return retsig;
    }

    /**
     * Dodaje do podpisu QualifyingProperties i zwraca referencje do podpisanych wlasciwosci,
     * liczac skrot w kontekscie dokumentu, do ktorego podpis zostanie dolaczony.
     * Dla podpisu XMLDSig zwraca null.
     */
    protected Resource createSignatureReferenceFromNode(Node sigRoot,
                                                        final XmlSignature signature, URI dataRef,
                                                        Resource tdobd,
                                                        String signatureId) throws Exception {
        PublicProvider provider = new PublicProvider();
        Resource retsig = null;

        // The XMLDSig case returns null before any QualifyingProperties are added, just as in
        // createSignatureReference.
        if (signingProperties.getSignatureType().isXMLDSIG()) {
            return retsig;
        }
        SignatureFormat ts = createSignature(dataRef, tdobd, signatureId);
        XmlRecord teun = new XmlRecord();
        teun.setQualifyingProperties(ts);
        signature.getObjects().add(teun);

        byte[] byte_sign = null;
        byte[] dataToHash;
        // The target document's XML encoding is used when sigRoot belongs to a document; otherwise
        // the configured encoding is used.
        if (sigRoot.getOwnerDocument() != null) {
            byte_sign = signature.marshal("", sigRoot.getOwnerDocument().getXmlEncoding());
        } else {
            byte_sign = signature.marshal("", signingProperties.getEncoding());
        }
        // The marshalled signature is adopted under sigRoot only while SignedProperties is found
        // and canonicalized in that document. Its URI is captured before the node is removed
        // again.
        Node dataNode = XMLUtils.createAdoptedNode(sigRoot, byte_sign);
        Node node = null;
        node = XMLUtils.getNodeById(ts.getSignedProperties().getId(), dataNode.getOwnerDocument());
        dataToHash = XMLUtils.toCanonVersionBytes(canonicalization, node);
        dataToHash = provider.hashMessage(dataToHash, signingProperties.getDigestAlgorithm());
        String hash = provider.binToB64(dataToHash);
        URI signedPropertiesUri = new URI(ts.getSignedProperties().getId() + "");

        XMLUtils.removeAdoptedNode(sigRoot, dataNode);

        retsig = createReference(signedPropertiesUri, hash);

        // Type TEXTS[20] is used here instead of TEXTS[18] from the standalone variant. The
        // transform and signingResult handling below match that variant.
        retsig.setType(TEXTS[20]);

        CanonicalTransform canon = new CanonicalTransform();
        canon.setAlgorithm(canonicalization.toString());
        if (canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            ItemList t = new ItemList();
            t.addTransform(canon);

            retsig.setTransforms(t);
        }
        if (signingResult != null)
            signingResult.setAttributes(XadesUtils.createAttributes(
                    ts.getSignedProperties(), signingProperties
                            .getDigestAlgorithm(), null));
        return retsig;
    }
}
