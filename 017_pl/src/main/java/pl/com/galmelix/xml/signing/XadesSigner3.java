/*
 * Signs an XML document with an enveloped XML signature and, for XAdES types, a
 * qualifying-properties object, optional timestamps, validation data and an archive timestamp.
 * sign stores the properties and delegates to signDocument, and signToFile wraps sign with reading
 * a source URI and saving the result. signDocument digests the canonicalized document and then
 * builds the signature in stages. At each stage it appends a signature to the root so that a part
 * of it can be canonicalized in document context, then removes it again. Only the final signature
 * stays appended before the document is serialized.
 */
package pl.com.galmelix.xml.signing;

import org.mozilla.jss.pkcs7.ContentInfo;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.security.MessageDigest;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.w3c.dom.Document;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.timestamp.TimeStampClient;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.ResponseBuffer;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlUtil;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.document.Batch;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.Document2;
import pl.com.galmelix.xml.document.Part;
import pl.com.galmelix.xml.document.Property;
import pl.com.galmelix.xml.document.SignatureMethod;
import pl.com.galmelix.xml.document.TextElement;
import pl.com.galmelix.xml.document.Transform;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.document.XmlElement;
import pl.com.galmelix.xml.elements.CertificateDigest;
import pl.com.galmelix.xml.elements.CertificateId;
import pl.com.galmelix.xml.xades.DataObjectProperties;
import pl.com.galmelix.xml.elements.DigestValue;
import pl.com.galmelix.xml.xades.SignedSignatureProperties;
import pl.com.galmelix.xml.elements.ObjectContent;
import pl.com.galmelix.xml.elements.SignatureElement;
import pl.com.galmelix.xml.elements.entries.ArchiveTimeStampEntry;

/**
 * Relies on the inherited properties, resultWrapper, canonicalizationAlgorithm and
 * certificateInfoWrapperFactory fields and on the inherited notifyStart/notifyEnd,
 * addSignatureValue, addTimeStamp, addValidationData and buildSignedProperties methods.
 */
public class XadesSigner3 extends XadesSigner
{
    /**
     * The inherited properties field must be set before signDocument runs, because buildSignature
     * and addTimestamp read that field rather than the newProperties parameter.
     */
    public void sign(ContentSource givenFile, ResponseBuffer xmlBuffer, SigningProperties newProperties) throws PasswordException, Exception
    {


        properties = newProperties;
        Log.log(MessageManager.getMessage(strings[6]));
        signDocument(givenFile, xmlBuffer, newProperties);
        Log.log(MessageManager.getMessage(strings[7]));

    }
    /**
     * Signs into an in-memory ResponseBuffer through sign, then writes all its bytes to destUri;
     * notifyStart(2)/notifyEnd(2) bracket the save step with the same stage number signDocument
     * uses for its own output step.
     */
    public void signToFile(URI sourceUri, URI destUri, SigningProperties newProperties) throws PasswordException, Exception
    {
        properties = newProperties;
        Log.log(MessageManager.getMessage(strings[6]));
        ContentSource givenFile = new ContentSource(sourceUri);
        ResponseBuffer xmlBuffer = new ResponseBuffer();
        sign(givenFile, xmlBuffer, newProperties);
        Log.log(MessageManager.getMessage(strings[7]));
        notifyStart(2);
        Log.log(MessageManager.getMessage(strings[16]));
        LogManager.logEvent(java.util.logging.Level.INFO, LogEvent.SAVE_DOCUMENT_START);
        DataWriter.writeData(destUri, xmlBuffer.getBytes());   
        LogManager.logEvent(java.util.logging.Level.INFO, LogEvent.SAVE_DOCUMENT_END);
        Log.log(MessageFormat.format(MessageManager.getMessage(strings[15]), FileUtils.getUriFileName(destUri)));
        notifyEnd(2);
    }
    
    /**
     * The result is written into xmlBuffer, not returned. The method takes several digests in a
     * fixed order: the whole document first, then the signed properties, then the reference block.
     * Each later digest depends on nodes built from the earlier ones, so the steps cannot be
     * reordered.
     */
    private void signDocument(ContentSource givenFile, ResponseBuffer xmlBuffer, SigningProperties newProperties) throws PasswordException, Exception
    {

        String timestampId = XmlUtils.generateId();
        org.w3c.dom.Element rootElement;
        org.w3c.dom.Document tempDocument;
        // File sources are opened by path through a FileInputStream; any other source is read from
        // its own stream.
        if(givenFile.isFile())
        {
            tempDocument = XmlUtils.parseDocument(new java.io.FileInputStream(givenFile.getPath()));
        }
        else
        {
            tempDocument = XmlUtils.parseDocument(givenFile.openStream());
        }

        org.w3c.dom.Document parsedDocument = XmlUtils.parseDocumentBytes(XmlUtil.serializeDocument(tempDocument));
        XmlElement contentTransform = new XmlElement(strings[8]);
        contentTransform.setText(strings[11]);
        contentTransform.setContent((org.w3c.dom.Element) XmlUtils.getRootElement(parsedDocument));


        // This digest covers the document with no signature in it; its base64 form becomes the
        // digest of the whole-document reference built in buildSignature.
        byte[] digest = XmlUtils.canonicalize(canonicalizationAlgorithm, parsedDocument);
        digest = newProperties.getPublicProvider().hashMessage(digest, newProperties.getDigestAlgorithm());
        String base64Digest = newProperties.getPublicProvider().binToB64(digest);
        XadesSignature prependedEnvelopeSignature;
        org.w3c.dom.Document signatureDocument;
        org.w3c.dom.Node signatureNode;
        org.w3c.dom.Document tSignatureDocument;
        org.w3c.dom.Node tSignatureNode;
        ArrayList<Part> parts = null;

        XadesSignature xadesSignature = new XadesSignature();
        parts = new ArrayList<Part> ();

        SignatureElement signatureElement = null;
        // For plain XMLDSig no object is built, parts stays empty and signatureElement stays null;
        // every later use of signatureElement sits behind a check that excludes that case.
        if(!newProperties.getSignatureType().isXMLDSIG())
        {
        signatureElement = buildSignatureObject(timestampId);
        xadesSignature.setReferences(parts);
        Part part = new Part();
        part.setSignature(signatureElement);
        parts.add(part);
        }

        // A throwaway signature that carries only the object is appended so the signed-properties
        // element can be found by its Id and canonicalized where it will finally sit.
        tSignatureDocument = XmlUtils.parseDocumentBytes(xadesSignature.generateSignature("", strings[3]));
        tSignatureNode = tSignatureDocument.getFirstChild();
        tSignatureNode = tempDocument.importNode(tSignatureNode, true);
        rootElement = (org.w3c.dom.Element) XmlUtils.getRootElement(tempDocument);
        rootElement.appendChild(tSignatureNode);

        String objectInfoDigest = null;
        URI prependedEnvelopeUri = null;

        if(!newProperties.getSignatureType().isXMLDSIG())
        {
        byte[] tempBuffer = null;
        // The hash of the canonical signed-properties element and a URI made from its Id become
        // the object reference in buildSignature; for XMLDSig both stay null, and buildSignature
        // then adds no object reference.
        org.w3c.dom.Element tElement = (org.w3c.dom.Element) XmlUtils.findNodeInDocument(signatureElement.getSignedProperties().getId(), tempDocument);
        tempBuffer = XmlUtils.canonicalize(canonicalizationAlgorithm, tElement);
        tempBuffer = newProperties.getPublicProvider().hashMessage(tempBuffer, newProperties.getDigestAlgorithm());
        objectInfoDigest = newProperties.getPublicProvider().binToB64(tempBuffer);
        prependedEnvelopeUri = new URI("" + signatureElement.getSignedProperties().getId());
        }

        rootElement = (org.w3c.dom.Element) XmlUtils.getRootElement(tempDocument);
        // Removing the template returns tempDocument to its unsigned shape before the real
        // signature is built.
        rootElement.removeChild(tSignatureNode);
        prependedEnvelopeSignature = buildSignature(base64Digest, newProperties.getDigestAlgorithm(), prependedEnvelopeUri, objectInfoDigest, timestampId, newProperties.getReferenceWrappers());

        Log.log(MessageManager.getMessage(strings[9]));

        // The built signature is appended temporarily so its reference block, found by the name
        // buildSignature gave it, can be canonicalized in context.
        signatureDocument = XmlUtils.parseDocumentBytes(prependedEnvelopeSignature.generateSignature("", strings[3]));
        signatureNode = signatureDocument.getFirstChild();
        signatureNode = tempDocument.importNode(signatureNode, true);
        rootElement = (org.w3c.dom.Element) XmlUtils.getRootElement(tempDocument);
        rootElement.appendChild(signatureNode);

        byte[] tempBuffer = null;
        org.w3c.dom.Element tElement = (org.w3c.dom.Element) XmlUtils.findNodeInDocument(prependedEnvelopeSignature.getKeyInfo().getName(), tempDocument);
        tempBuffer = XmlUtils.canonicalize(canonicalizationAlgorithm, tElement);
        
        digest = tempBuffer;
        // The hash of that canonical reference block is the input addSignatureValue signs.
        digest = newProperties.getPublicProvider().hashMessage(digest,newProperties.getDigestAlgorithm());


        rootElement = (org.w3c.dom.Element) XmlUtils.getRootElement(tempDocument);
        // Removed again; the signature appended for good later is the completed one.
        rootElement.removeChild(signatureNode);

        Log.log(MessageManager.getMessage(strings[10]));


            // The Id is set again on the returned object so the final signature keeps timestampId.
            prependedEnvelopeSignature = addSignatureValue(prependedEnvelopeSignature, digest, newProperties.getDigestAlgorithm());
            prependedEnvelopeSignature.setUri(timestampId);

            // Parts are attached only when a qualifying-properties object was built, so an XMLDSig
            // signature carries none.
            if(parts.size() > 0) prependedEnvelopeSignature.setReferences(parts);

        SignatureType sType;
        // When a resultWrapper is present, its type decides only whether signature details are
        // recorded into it; the type from newProperties drives every later step in both branches.
        if(resultWrapper == null)
        {
            sType = newProperties.getSignatureType();
        }
        else
        {
            sType = resultWrapper.getSignatureType();
            if(sType.isXAdES())
            resultWrapper.setAttributes(SignatureBuilder.buildSignatureDetails(signatureElement.getSignedProperties()));
            sType = newProperties.getSignatureType();
        }
        // A timestamp is added only for XAdES or enveloped types whose hasTimestamp() is true; for
        // XAdES_C or EPO_XAdES_C validation data follows it, so for such a type both steps run in
        // that order.
        boolean addTimestamp = (sType.isXAdES() || sType.isEnveloped()) && sType.hasTimestamp();
        if(addTimestamp)
        {
        prependedEnvelopeSignature = addTimeStamp(prependedEnvelopeSignature);
        if(sType == SignatureType.XAdES_C || sType == SignatureType.EPO_XAdES_C)
        {
            prependedEnvelopeSignature = addValidationData(prependedEnvelopeSignature);
        }
        }
        // This check is separate from addTimestamp, so an archive timestamp is added for XAdES_A
        // or EPO_XAdES_A in either case; this two-argument addTimestamp is defined below, unlike
        // the inherited one-argument addTimeStamp.
        if(sType == SignatureType.XAdES_A || sType == SignatureType.EPO_XAdES_A)
        {
            prependedEnvelopeSignature = addTimestamp(prependedEnvelopeSignature, tempDocument);
        }

        XMLDecoder xmlDecoder = new XMLDecoder();
        // The completed signature is parsed with XMLDecoder, imported into tempDocument and
        // appended to the root, and the whole document is serialized to bytes.
        tSignatureDocument = xmlDecoder.parseDocument(new ByteArrayInputStream(prependedEnvelopeSignature.generateSignature("", strings[3])));
        tSignatureNode = tSignatureDocument.getFirstChild();
        tSignatureNode = tempDocument.importNode(tSignatureNode, true);
        rootElement = (org.w3c.dom.Element) XmlUtils.getRootElement(tempDocument);
        rootElement.appendChild(tSignatureNode);
        tempBuffer = XmlUtil.serializeNode(tempDocument);
        notifyStart(2);
        // A buffer that has a URI receives the bytes through DataWriter; otherwise they go to the
        // buffer's output stream.
        if(xmlBuffer.hasUri())
        {
        if(xmlBuffer.hasUri())
        {
        DataWriter.writeData(xmlBuffer.getUri(), tempBuffer);
        }
        else
        {
        xmlBuffer.getOutputStream().write(tempBuffer);
        }
        }
        else
        {
        xmlBuffer.getOutputStream().write(tempBuffer);
        }
        notifyEnd(2);

        
    }

    /**
     * Filled once by the static initializer; indexes 0 through 18 are all referenced in this
     * class, so the table must keep its 19 entries in this order.
     */
    private static final String strings[];
    
    static
    {
        String encoded[] = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        // Every entry is decoded on its own, and the key position restarts at zero for each
        // string.
        for(int i = 0; i < encoded.length; ++i)
        {
            char chars[] = encoded[i].toCharArray();
            // each character is XOR-ed with a key that repeats every five positions
            for(int position = 0; position < chars.length; ++position)
            {
                int key;
                // The key depends only on the position modulo 5; for example position 7 gives 7 %
                // 5 = 2 and so key 93, and position 10 gives key 21 again.
                switch(position % 5)
                {
                    case 0:
                        key = 21;
                        break;
                    case 1:
                        key = 91;
                        break;
                    case 2:
                        key = 93;
                        break;
                    case 3:
                        key = 71;
                        break;
                    default:
                        key = 84;
                        break;
                }
                chars[position] = (char)(chars[position] ^ key);
            }
            // Interning makes equal decoded values share one instance; the comparisons in
            // addTimestamp use equalsIgnoreCase and do not depend on this.
            strings[i] = new String(chars).intern();
        }
    }
    
    /**
     * Builds an unsigned signature whose reference block lists, in order, the whole-document
     * reference, the optional object reference and one reference per external ReferenceWrapper.
     * The block also carries the canonicalization method and the RSA signature method. It uses the
     * properties field, so sign must have set it first.
     */
    private XadesSignature buildSignature(String signedInfoDigest, SupportedDigestAlgorithm digestAlgorithm, URI objectUri, String objectDigest, String id, List<ReferenceWrapper> references) throws Exception
    {


        Log.log(MessageManager.getMessage(strings[12]));
        
        // One transform instance is shared by every reference that gets an explicit
        // canonicalization step.
        Transform transform = new Transform();
        transform.setAlgorithm(canonicalizationAlgorithm.toString());

        XadesSignature signature = new XadesSignature();
        signature.setUri(id);
        List<Property> additionalReferences = null;

        Property reference = null;
        // Each external reference digests its content through ContentSource.digest with the chosen
        // digest and canonicalization, and gets a fresh Id.
        if (references != null && references.size() > 0)
        {
        additionalReferences = new ArrayList<Property>();
        
        for(int i = 0; i < references.size(); ++i)
        {
        reference = new Property();
        reference.setId(XmlUtils.generateId());
        URI refName = references.get(i).getUri();
        DigestMethod digestMethod = new DigestMethod();
        digestMethod.setValue(digestAlgorithm.getXMLDSIGConstant());
        TextElement digestValue = new TextElement();
        ContentSource tempStreamWrapper = new ContentSource(refName);
        digestValue.setText(properties.getPublicProvider().binToB64(tempStreamWrapper.digest(digestAlgorithm, canonicalizationAlgorithm)));

        // The reference URI is built from the ContentSource path alone, so it has no scheme,
        // authority or fragment.
        reference.setUri(new URI(null, null, tempStreamWrapper.getPath(), null));
        reference.setDigestMethod(digestMethod);
        reference.setDigestValue(digestValue);
        // A canonicalization transform is added only when the source URI has a fragment and the
        // algorithm is not C14N_OMMIT_COMMENTS; a fragment-less URI never gets one.
        if (refName.getFragment() != null && canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS)
        {
            Batch transforms = new Batch();
             transforms.add(transform);
            reference.setTransforms(transforms);
        }
        additionalReferences.add(reference);
        }

        }

        Property signedInfo = new Property();
        signedInfo.setId(XmlUtils.generateId());
        // An empty relative URI is the XMLDSig way to refer to the whole containing document,
        // which matches the digest taken in signDocument.
        signedInfo.setUri(new URI(null, null, "", null));
        DigestMethod digestMethod = new DigestMethod();
        digestMethod.setValue(digestAlgorithm.getXMLDSIGConstant());
        TextElement digestValue = new TextElement();
        digestValue.setText(signedInfoDigest);
        signedInfo.setDigestMethod(digestMethod);
        signedInfo.setDigestValue(digestValue);

        XmlElement transforms = null;
        Batch transformsBatch = null;

        // The whole-document reference first gets the same element-and-text transform that
        // signDocument builds from strings[8] and strings[11].
        try
        {
        transforms = new XmlElement(strings[8]);
        transforms.setText(strings[11]);
        }
        catch (Exception e){ }

        transformsBatch = new Batch();
        transformsBatch.add(transforms);
        // The canonicalization transform follows it unless the algorithm is C14N_OMMIT_COMMENTS.
        if(canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS)
        transformsBatch.add(transform);
        signedInfo.setTransforms(transformsBatch);


        SignatureMethod signatureMethod = new SignatureMethod();
        // The RSA signature-method constant is chosen from the digest algorithm, so the two always
        // match.
        signatureMethod.setValue(SupportedSignatureAlgorithm.getXMLDSIGConstantRSA(digestAlgorithm));


        // signDocument later finds this element in the document by this generated name in order to
        // compute the signature value.
        Document2 keyInfo = new Document2();
        keyInfo.setName(XmlUtils.generateId());
        keyInfo.getEntries().add(signedInfo);

        // objectDigest is non-null only when signDocument built a qualifying-properties object;
        // the reference reuses the same DigestMethod instance as the whole-document reference.
        if(objectDigest != null)
        {
                Property objectReference = new Property();
                objectReference.setId(XmlUtils.generateId());
                objectReference.setUri(objectUri);
                objectReference.setDigestMethod(digestMethod);
                objectReference.setType(strings[14]);

                TextElement vTextElement = new TextElement();
                vTextElement.setText(objectDigest);
                objectReference.setDigestMethod(digestMethod);
                objectReference.setDigestValue(vTextElement);

                if(canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS)
                {
                Batch reference2Transforms = new Batch();
                reference2Transforms.add(transform);
                objectReference.setTransforms(reference2Transforms);
                }

         keyInfo.getEntries().add(objectReference);
        }
        // External references come last, in the order the wrappers were given.
        if (additionalReferences != null)
        {
            for (int i = 0; i < additionalReferences.size(); ++i)
            {
            keyInfo.getEntries().add(additionalReferences.get(i));
            }
        }

        CanonicalizationMethod canonicalizationMethod = new CanonicalizationMethod();
        canonicalizationMethod.setValue(canonicalizationAlgorithm.toString());
        keyInfo.setOptions(canonicalizationMethod);
        keyInfo.setLayout(signatureMethod);
        signature.setKeyInfo(keyInfo);
        Log.log(MessageManager.getMessage(strings[13]));

        return signature;
    }
    
    /**
     * Assembles the qualifying-properties object. Data-object properties receive the
     * commitment-type indication, and buildSignedProperties supplies the signed signature
     * properties; both go into an ObjectContent with its own Id. The result gets a fresh Id and
     * targets the given signature Id.
     */
    private SignatureElement buildSignatureObject(String id) throws Exception
    {
        Log.log(MessageManager.getMessage(strings[18]));
        DataObjectProperties vCertificateValues = new DataObjectProperties();

        SignatureElement signatureElement;

        addCommitmentTypeIndication(vCertificateValues);
        SignedSignatureProperties signedProperties = buildSignedProperties();

        ObjectContent objectContent = new ObjectContent();
        objectContent.setId(XmlUtils.generateId());

        objectContent.setSignedSignatureProperties(signedProperties);
        if(vCertificateValues != null)
        objectContent.setContent(vCertificateValues);


        signatureElement = new SignatureElement();
        signatureElement.setSignedProperties(objectContent);
        signatureElement.setId(XmlUtils.generateId());
        signatureElement.setTarget("" + id);

        Log.log(MessageManager.getMessage(strings[17]));
        return signatureElement;
    }
    
    /**
     * Adds an archive timestamp to the qualifying properties of the first Part that has a
     * signature element, and returns the same signature object. It first makes sure certificate
     * and revocation data exist. It then hashes canonical parts of the signature as it appears
     * inside tempDocument and stores the returned token.
     */
    XadesSignature addTimestamp(XadesSignature signature, Document tempDocument) throws Exception
    {
        VerifyingProperties verifyingProperties = new VerifyingProperties();
        verifyingProperties.setLocalStore(properties.getLocalStore());
        verifyingProperties.setVerifyingDate(new GregorianCalendar().getTime());

        // Relative reference URIs are resolved against the directory named by the system property
        // in strings[1], and the wrapper's URI is replaced in place; for example, a directory
        // /work and a name docs/a.xml give /work/docs/a.xml on a Unix file system.
        for (int i = 0; properties.getReferenceWrappers() != null && i < properties.getReferenceWrappers().size(); i++)
        {
        URI name = properties.getReferenceWrappers().get(i).getUri();
        if (!name.isAbsolute())
        {
        String path = new File(System.getProperty(strings[1]) + File.separatorChar + name.getPath()).getPath();
        name = new File(path).toURI();
        properties.getReferenceWrappers().get(i).setUri(name);
        }
        // Each wrapper's data is loaded now so that signature checks made through
        // verifyingProperties can digest it.
        properties.getReferenceWrappers().get(i).setData(DataReader.readData(name));
        }
        verifyingProperties.setReferenceWrappers(properties.getReferenceWrappers());

        // Fails before any chain check or timestamp request when no timestamping properties are
        // configured.
        if(properties.getTimeStampingProperties() == null) throw new Exception(MessageManager.getMessage(strings[4]));
        TimeStampClient tstClient = new TimeStampClient(properties.getTimeStampingProperties());
        SignatureElement signatureElement = null;

        int signatureIndex = 0;
        for(; signatureIndex < signature.getReferences().size(); ++signatureIndex)
        {
        signatureElement = ((Part) signature.getReferences().get(signatureIndex)).getSignature();
        if(signatureElement != null) break;
        }
        String signedPropertiesDigest = "";
        String archiveDigest = "";
        // Styles holds the certificate list and layout holds the revocation data, so the chain
        // check runs only when at least one of them is missing.
        if(((Part) signature.getReferences().get(signatureIndex)).getSignature().getQualifyingProperties().getTemplate().getStyles() == null || ((Part) signature.getReferences().get(signatureIndex)).getSignature().getQualifyingProperties().getTemplate().getLayout() == null)
        {
             RevocationChecker chain = new RevocationChecker(verifyingProperties, properties.getPublicProvider(), verifyingProperties.getVerifyingDate(), null);

             // Each missing piece is filled from the same chain check; a piece that is already
             // present is kept unchanged.
             if (((Part) signature.getReferences().get(signatureIndex)).getSignature().getQualifyingProperties().getTemplate().getStyles() == null)
             {
             chain.verifyCertificate(properties.getKeyCertInfo().getCertDecoded(), true, 1, null);
             CertificateId certificateId = SignatureBuilder.buildCertificateList(chain.getValidCertificates());
             signatureElement.getQualifyingProperties().getTemplate().setStyles(certificateId);
             }
             
             CertificateDigest certificateDigest = ((Part) signature.getReferences().get(signatureIndex)).getSignature().getQualifyingProperties().getTemplate().getLayout();
             if (certificateDigest == null)
             {
             certificateDigest = SignatureBuilder.buildRevocationData(chain.getRevocationEntries());
             signatureElement.getQualifyingProperties().getTemplate().setLayout(certificateDigest);
             }
        }
        byte[] digestValue = null;
        
        XMLDecoder decoder = new XMLDecoder();
        
        // The signature is appended temporarily and the whole document is reparsed. The signature
        // is then found again by its URI, so every canonical form below is taken from the parsed,
        // in-document version.
        org.w3c.dom.Document ds2 = decoder.parseDocument(new ByteArrayInputStream(signature.generateSignature("", strings[3])));
        
        org.w3c.dom.Node ln2 = ds2.getFirstChild();        
        org.w3c.dom.Node ln = tempDocument.importNode (ln2, true);
        
        XmlUtils.getRootElement(tempDocument).appendChild(ln);
        XadesSignature verifiedSignature = decoder.findSignatureByUri(XmlUtils.parseDocumentBytes(XmlUtil.serializeNode(tempDocument)), signature.getUri());
        
        int verifiedIndex = 0;
        for(; verifiedIndex < verifiedSignature.getReferences().size(); ++verifiedIndex)
        {
        SignatureElement verifiedElement = ((Part) verifiedSignature.getReferences().get(verifiedIndex)).getSignature();
        if(verifiedElement != null) break;
        }
        // signedInfo is the canonical form of the references; despite their names, archiveDigest
        // holds the canonical certificate list and signedPropertiesDigest the canonical revocation
        // data.
        String signedInfo = ("");
        signedInfo = SignatureBuilder.canonicalizeReferences(verifiedSignature, canonicalizationAlgorithm);
        String keyInfo = XmlUtils.canonicalizeToString(canonicalizationAlgorithm, verifiedSignature.getKeyInfo().getNode());
        String objectInfo = XmlUtils.canonicalizeToString(canonicalizationAlgorithm, verifiedSignature.getObjectInfo().getNode());
        String signedProperties = "";
        // The check is made on the given signature, but the canonical text is taken from the
        // reparsed one.
        if(signature.getSignedProperties() != null)
        {
        signedProperties = XmlUtils.canonicalizeToString(canonicalizationAlgorithm, verifiedSignature.getSignedProperties().getNode());
        }
        if(((Part) verifiedSignature.getReferences().get(verifiedIndex)).getSignature().getQualifyingProperties().getTemplate().getStyles() != null)
        {
        archiveDigest = archiveDigest + XmlUtils.canonicalizeToString(canonicalizationAlgorithm, ((Part) verifiedSignature.getReferences().get(verifiedIndex)).getSignature().getQualifyingProperties().getTemplate().getStyles().getNode());
        }
        if(((Part) verifiedSignature.getReferences().get(verifiedIndex)).getSignature().getQualifyingProperties().getTemplate().getLayout() != null)
        {
        signedPropertiesDigest = signedPropertiesDigest + XmlUtils.canonicalizeToString(canonicalizationAlgorithm, ((Part) verifiedSignature.getReferences().get(verifiedIndex)).getSignature().getQualifyingProperties().getTemplate().getLayout().getNode());
        }
        String additionalData = "";
        // The processed list sets both the order and the choice of extra pieces: entries matching
        // strings[0], [5] or [2] (ignoring case) add signedInfo, the certificate list or the
        // revocation data, and any other entry adds nothing; for example, [strings[5], strings[0]]
        // yields the certificate list followed by signedInfo.
        for(String textValue : ((Part) verifiedSignature.getReferences().get(verifiedIndex)).getSignature().getQualifyingProperties().getTemplate().getProcessed())
        {
        if(textValue.equalsIgnoreCase(strings[0]))
        {
        additionalData = additionalData +  signedInfo;
        }
        else if(textValue.equalsIgnoreCase(strings[5]))
        {
        additionalData = additionalData +  archiveDigest;
        }
        else if(textValue.equalsIgnoreCase(strings[2]))
        {
        additionalData = additionalData +  signedPropertiesDigest;
        }
        }
        // The timestamping digest name must be one MessageDigest.getInstance accepts.
        // digestSignedInfo feeds the hasher first, and then the concatenated canonical strings are
        // added as bytes in the platform default charset.
        String digestAlgorithm = properties.getTimeStampingProperties().getDigestAlgorithm().toString();
        MessageDigest tmHolder = MessageDigest.getInstance(digestAlgorithm);
        SignatureBuilder.digestSignedInfo(verifiedSignature, verifyingProperties, tmHolder);
        tmHolder.update((keyInfo + objectInfo + signedProperties + additionalData).getBytes());
        digestValue = tmHolder.digest();
        notifyStart(0);
        TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
         // The wrapper is attached to resultWrapper before the request, and tstClient then
         // receives it as well.
         if(resultWrapper != null)
         {
         resultWrapper.setTimeStampingWrapper(wrapper);
         }
        // notifyStart(0)/notifyEnd(0) bracket only the network request for the token.
        ContentInfo token = tstClient.requestTimeStampInto(digestValue, properties.getTimeStampingProperties().getDigestAlgorithm(), wrapper, properties.getLocalStore(), certificateInfoWrapperFactory);
        notifyEnd(0);
        DigestValue tsValue = new DigestValue();
        tsValue.setId(XmlUtils.generateId());

        // The encoded token is stored base64-encoded under a fresh Id.
        tsValue.setValue(properties.getPublicProvider().binToB64(CertificateUtils.encodeContentInfo(token)));

        ArchiveTimeStampEntry timestampEntry = new ArchiveTimeStampEntry();
        timestampEntry.setDigestValue(tsValue);
         // The canonicalization method is recorded only for algorithms other than
         // C14N_OMMIT_COMMENTS, which matches how transforms are chosen in buildSignature.
         if(canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS)
        {
        CanonicalizationMethod canonicalizationMethod = new CanonicalizationMethod();
        canonicalizationMethod.setValue(canonicalizationAlgorithm.toString());
        timestampEntry.setCanonicalizationMethod(canonicalizationMethod);
        }
        // The entry is added to the element of the given signature, not of the reparsed copy;
        // removing the temporary node leaves tempDocument as it was, and signDocument appends the
        // final signature afterwards.
        signatureElement.getQualifyingProperties().getTemplate().getLists().add(timestampEntry);
        XmlUtils.getRootElement(tempDocument).removeChild(ln);
        
        return signature;
        
    }

}
