package pl.com.galmelix.xml.signing;

import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;

import org.w3c.dom.Document;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.LocalizedNameResolver;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.hardware.HardwareTokenProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.ResourceBuffer;
import pl.com.galmelix.transport.ResourceSource;
import pl.com.galmelix.xml.XmlState;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.signature3.CanonicalDigest;
import pl.com.galmelix.xml.signature3.CanonicalizationMethod;
import pl.com.galmelix.xml.base.Content;
import pl.com.galmelix.xml.signature3.ElementSerializer;
import pl.com.galmelix.xml.signature3.Folder;
import pl.com.galmelix.xml.signature3.Footer4;
import pl.com.galmelix.xml.signature3.ItemGroup;
import pl.com.galmelix.xml.signature3.KeyValueElement;
import pl.com.galmelix.xml.signature3.Page2;
import pl.com.galmelix.xml.signature3.Project;
import pl.com.galmelix.xml.signature3.Resource;
import pl.com.galmelix.xml.signature3.XadesSignature;
import pl.com.galmelix.xml.elements.Block;
import pl.com.galmelix.xml.elements.ElementContainer;
import pl.com.galmelix.xml.elements.Envelope;
import pl.com.galmelix.xml.elements.Envelope2;
import pl.com.galmelix.xml.elements.EnvelopedTransform;
import pl.com.galmelix.xml.elements.Footer2;
import pl.com.galmelix.xml.elements.Header3;
import pl.com.galmelix.xml.elements.ManifestBuilder;
import pl.com.galmelix.xml.elements.PropertiesBuilder;
import pl.com.galmelix.xml.elements.Record;
import pl.com.galmelix.xml.elements.Request;
import pl.com.galmelix.xml.elements.Section2;

public class XmlSigner2 extends AbstractXadesSigner {
    private TokenDescription tokenDescription;
    private static final String[] lookupStrings;

    public XmlSigner2(TokenDescription td) {
        this.tokenDescription = td;
    }

    private Envelope2 buildSignatureObject(URI uri, URI uri1, String signatureId, byte[] digest, SupportedDigestAlgorithm digestAlgorithm) throws Exception {
        Footer2 qualifyingProperties = new Footer2();

        try {
            if (uri != null) {
                qualifyingProperties.setValue(LocalizedNameResolver.getLocalizedName(uri));
            }

            if (uri == null) {
                qualifyingProperties.setValue(lookupStrings[5]);
            }

            ManifestBuilder signatureObject = new ManifestBuilder();
            signatureObject.setValue(lookupStrings[1]);
            PropertiesBuilder signedProperties = new PropertiesBuilder();
            signedProperties.setValue(lookupStrings[4]);

            Request configuration = new Request();
            configuration.setUri(uri1);
            configuration.setAuth(qualifyingProperties);
            configuration.setFooter(signedProperties);
            configuration.setHeader(signatureObject);

            ElementContainer fallback = new ElementContainer();
            fallback.setConfig(configuration);

            if (this.signingProperties.getCommitmentType() != CommitmentType.NOT_SET) {
                Header3 location = new Header3();
                location.setUri(this.signingProperties.getCommitmentType().getURI());
                Record head = new Record();
                head.setPrimary(location);
                Envelope transform = new Envelope();
                transform.setHeader(head);
                transform.setFallback(new EnvelopedTransform());
                ElementContainer transformData = new ElementContainer();
                ArrayList transforms = new ArrayList<>();
                transforms.add(transform);
                transformData.setItems(transforms);
                fallback = transformData;
            }

            Block target = buildSignedProperties();
            Section2 properties = new Section2();
            properties.setName(XmlUtils.generateId());
            properties.setFooter(fallback);
            properties.setLayout(target);
            Envelope2 object = new Envelope2();
            object.setSignature(properties);
            object.setPassword(XmlUtils.generateId());
            object.setAlias(signatureId + "");
            return object;
        } catch (
                Exception e) {
            throw wrapException3(e);
        }

    }

    private static Exception wrapException3(Exception ee) {
        return ee;
    }


    private XadesSignature buildSignedInfo(URI documentUri, String pageId, URI fileId, String checkSum, String signatureId) throws Exception {
        XadesSignature signedInfo = new XadesSignature();
        signedInfo.setSignatureId(signatureId);
        CanonicalDigest canonicalizationMethod = new CanonicalDigest();
        canonicalizationMethod.setAlgorithm(this.canonicalization.toString());
        Resource documentReference = new Resource();
        documentReference.setName(XmlUtils.generateId());
        documentReference.setUrl(documentUri);
        Content transforms = new Content();

        try {
            transforms.setAlgorithm(this.signingProperties.getDigestAlgorithm().getAlgorithmUri());
            ElementSerializer digestValue = new ElementSerializer();
            digestValue.setValue(pageId);
            documentReference.setContent(transforms);
            documentReference.setResources(digestValue);
            if (documentUri.getFragment() != null) {
                if (this.canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                    ItemGroup documentTransforms = new ItemGroup();
                    documentTransforms.setDigest(canonicalizationMethod);
                    documentReference.setMetadata(documentTransforms);
                }
            }

            // The signature method follows the algorithm of the signer's public key
            Footer4 signatureMethod = new Footer4();
            if (this.signingProperties.getKeyCertInfo().getCertDecoded().getCertificate().getPublicKey().getAlgorithm().equalsIgnoreCase(lookupStrings[0])) {
                signatureMethod.setSignatureMethod(SupportedSignatureAlgorithm.getXMLDSIGConstantDSA(this.signingProperties.getDigestAlgorithm()));
            } else if (this.signingProperties.getKeyCertInfo().getCertDecoded().getCertificate().getPublicKey().getAlgorithm().equalsIgnoreCase(lookupStrings[2])) {
                signatureMethod.setSignatureMethod(SupportedSignatureAlgorithm.getXMLDSIGConstantECDSA(this.signingProperties.getDigestAlgorithm()));
            } else {
                signatureMethod.setSignatureMethod(SupportedSignatureAlgorithm.getXMLDSIGConstantRSA(this.signingProperties.getDigestAlgorithm()));
            }

            Project keyInfo = new Project();
            keyInfo.setLabel(XmlUtils.generateId());
            keyInfo.getDocuments().add(documentReference);
            if (checkSum != null) {
                Resource referenceToSignedProperties = new Resource();
                referenceToSignedProperties.setName(XmlUtils.generateId());
                referenceToSignedProperties.setUrl(fileId);
                referenceToSignedProperties.setContent(transforms);
                referenceToSignedProperties.setTitle(lookupStrings[3]);
                ElementSerializer propertiesReferenceDigest = new ElementSerializer();
                propertiesReferenceDigest.setValue(checkSum);
                referenceToSignedProperties.setContent(transforms);
                referenceToSignedProperties.setResources(propertiesReferenceDigest);
                if (this.canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                    ItemGroup propertiesReferenceTransforms = new ItemGroup();
                    propertiesReferenceTransforms.setDigest(canonicalizationMethod);
                    referenceToSignedProperties.setMetadata(propertiesReferenceTransforms);
                }

                keyInfo.getDocuments().add(referenceToSignedProperties);
            }

            CanonicalizationMethod signedInfoCanonicalizationMethod = new CanonicalizationMethod();
            signedInfoCanonicalizationMethod.setAlgorithm(this.canonicalization.toString());
            keyInfo.setHeader(signedInfoCanonicalizationMethod);
            keyInfo.setFooter(signatureMethod);
            signedInfo.setSignedInfo(keyInfo);
        } catch (
                Exception e1) {
            throw wrapException3(e1);
        }
        return signedInfo;
    }

    private XadesSignature signSignedInfo(XadesSignature signedInfo, byte[] digest, SupportedDigestAlgorithm signatureHashAlgorithm) throws PasswordException, Exception {
        byte[] data = ASN1Utils.encodeDigestInfo(digest, signatureHashAlgorithm);
        HardwareTokenProvider hardwareTokenProvider = (HardwareTokenProvider) this.signingProperties.getKeyCertInfo().getPrivateProvider();
        byte[] signature = hardwareTokenProvider.signDigest(data, this.tokenDescription, this.signingProperties.getKeyCertInfo());
        KeyValueElement signatureValue = new KeyValueElement();
        signatureValue.setValue(this.signingProperties.getPublicProvider().binToB64(signature));
        signatureValue.setId(XmlUtils.generateId());
        signedInfo.setSignatureValue(signatureValue);
        signedInfo.setKeyInfo(SigningUtils.createKeyInfo(this.signingProperties.getPublicProvider(), this.signingProperties.getKeyCertInfo()));
        return signedInfo;
    }

    public void sign(ResourceSource resourceSource, ResourceBuffer resourceBuffer, SigningProperties signingProperties) throws PasswordException, Exception {
        this.signingProperties = signingProperties;
        String hash = XmlUtils.generateId();
        Page2 fileReference = this.createDataObject(resourceSource);
        XadesSignature referenceSignature = new XadesSignature();
        ArrayList references = new ArrayList<>();
        references.add(fileReference);
        referenceSignature.setReferences(references);
        Document fileDocument = XmlUtils.parseBytesQuietly(referenceSignature.serialize("", signingProperties.getEncoding()));
        URI fileUri = new URI(fileReference.getAuthor() + "");
        byte[] fileBytes = XmlUtils.serialize(this.canonicalization, XmlUtils.findElement(fileReference.getAuthor(), fileDocument));
        byte[] digestBytes = signingProperties.getPublicProvider().hashMessage(fileBytes, signingProperties.getDigestAlgorithm());
        String pageId = signingProperties.getPublicProvider().binToB64(digestBytes);
        Envelope2 signatureObject = null;
        if (!signingProperties.getSignatureType().isXMLDSIG()) {
            signatureObject = this.buildSignatureObject(resourceSource.getUri(), new URI(fileReference.getAuthor() + ""), hash, digestBytes, signingProperties.getDigestAlgorithm());
            Page2 objectReference = new Page2();
            objectReference.setImage(signatureObject);
            references.add(objectReference);
        }

        Document referenceDocument = XmlUtils.parseBytesQuietly(referenceSignature.serialize("", signingProperties.getEncoding()));
        String objectReference1 = null;
        URI objectUri = null;
        if (!signingProperties.getSignatureType().isXMLDSIG()) {
            byte[] objectBytes = XmlUtils.serialize(this.canonicalization, XmlUtils.findElement(signatureObject.getSignature().getName(), referenceDocument));
            byte[] objectDigest = signingProperties.getPublicProvider().hashMessage(objectBytes, signingProperties.getDigestAlgorithm());
            objectReference1 = signingProperties.getPublicProvider().binToB64(objectDigest);
            objectUri = new URI(signatureObject.getSignature().getName() + "");
        }

        XadesSignature signatureReference = this.buildSignedInfo(fileUri, pageId, objectUri, objectReference1, hash);
        Document digestDocument = XmlUtils.parseBytesQuietly(signatureReference.serialize("", signingProperties.getEncoding()));
        byte[] serializedSignedInfo = XmlUtils.canonicalize(this.canonicalization, digestDocument.getFirstChild().getChildNodes().item(1));
        byte[] digestValue = signingProperties.getPublicProvider().hashMessage(serializedSignedInfo, signingProperties.getDigestAlgorithm());
        XadesSignature signedInfo = this.signSignedInfo(signatureReference, digestValue, signingProperties.getDigestAlgorithm());
        signedInfo.setReferences(references);
        signedInfo.setSignatureId(hash);
        if (!signingProperties.getSignatureType().isXMLDSIG()) {
            if (this.resultWrapper != null) {
                this.resultWrapper.setAttributes(SigningUtils.createAttributes(signatureObject.getSignature(), signingProperties.getDigestAlgorithm(), null));
            }
        }

        Folder signatureFolder = new Folder();
        signatureFolder.setName(XmlUtils.generateId());
        signatureFolder.getItems().add(signedInfo);
        OutputStream outputStream = resourceBuffer.openOutput();
        // e-Deklaracja output holds the bare signature, otherwise it is wrapped in a folder element
        if (signingProperties.isEDeklaracja()) {
            outputStream.write(signedInfo.serialize("", signingProperties.getEncoding()));
        } else {
            outputStream.write(signatureFolder.serialize("", signingProperties.getEncoding()));
        }

        outputStream.flush();
        outputStream.close();
        if (resourceBuffer.hasKnownScheme()) {
            DataWriter.writeData(resourceBuffer.getUri(), resourceBuffer.getBufferedBytes());
        }

        if (XmlState.getFlags() != null) SigningUtils.checkKeys(new String[2]);

    }

    // Decodes the XOR-masked string table
    static {
        String[] strings = new String[6];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '\u0003';
        int position = -1;
        int key = 13;
        boolean lastPart = false;
        while (true) {
            String chunk = data.substring(++position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 9;
                        break;
                    case 1:
                        mask = 111;
                        break;
                    case 2:
                        mask = 83;
                        break;
                    case 3:
                        mask = 39;
                        break;
                    case 4:
                        mask = 19;
                        break;
                    case 5:
                        mask = 26;
                        break;
                    default:
                        mask = 52;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += chunkLength) < length) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            length = data.length();
            chunkLength = '(';
            position = -1;
            key = 73;
            lastPart = true;
        }
        lookupStrings = strings;
    }
}
