package pl.com.galmelix.xml.signing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.AsicContainerWriter;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CryptoLogger;
import pl.com.galmelix.crypto.common.utils.MemoryMonitor;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.logging.LogMessage;
import pl.com.galmelix.logging.LogSetup;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.Source;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlStreamWriter;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.container.FeedWriter;
import pl.com.galmelix.xml.element.Binding;
import pl.com.galmelix.xml.element.DocumentBlock;
import pl.com.galmelix.xml.element.ElementGroup;
import pl.com.galmelix.xml.element.HeaderElement;
import pl.com.galmelix.xml.element.NamedElement;
import pl.com.galmelix.xml.element.Variable;
import pl.com.galmelix.xml.element.XmlObjectBuilder;
import pl.com.galmelix.xml.element.XmlSignatureSource;
import pl.com.galmelix.xml.model2.DigestMethod;
import pl.com.galmelix.xml.model2.Header;
import pl.com.galmelix.xml.model2.MediaItem;
import pl.com.galmelix.xml.model2.Section;
import pl.com.galmelix.xml.model2.Sequence;
import pl.com.galmelix.xml.model2.XmlEntry;
import org.apache.xml.security.c14n.CanonicalizationException;

public class XadesSigner extends AbstractSigner {

    private static final String[] messageKeys;

    // Decodes the packed string table: each chunk is prefixed by its length and every
    // character is XOR-ed with the block key and a seven-step pattern.
    static {
        String[] decoded = new String[32];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 37;
        int key = 11;
        boolean lastBlock = false;
        int position = -1;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 98;
                        break;
                    case 1:
                        mask = 17;
                        break;
                    case 2:
                        mask = 57;
                        break;
                    case 3:
                        mask = 2;
                        break;
                    case 4:
                        mask = 52;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 40;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 3;
            key = 50;
            position = -1;
        }
        messageKeys = decoded;
    }

    private byte[] signUriContent(URI uri) throws PasswordException, Exception {
        MemoryMonitor.setEnabled(false);
        String feedUniqueId = XmlUtils.generateUniqueId();
        InputData inputData = new InputData(uri);
        XmlEntry contentItem = createDataObject(inputData);
        Header feedItem = new Header();
        feedItem.setName(XmlUtils.generateUniqueId());
        MediaItem uriContentSignatureHeader = createObjectReference(contentItem, feedItem);
        return computeSignatureBytes(feedItem, createSignature(uriContentSignatureHeader, createPropertiesReference(feedItem, uri,
                uriContentSignatureHeader, feedUniqueId), feedUniqueId), null);
    }

    private byte[] signUriEnveloped(URI uri) throws PasswordException, Exception {
        String feedUniqueId = XmlUtils.generateUniqueId();
        InputData inputData = new InputData(uri);
        MediaItem contentItem = createDetachedReference(inputData);
        Header feedItem = new Header();
        feedItem.setName(XmlUtils.generateUniqueId());
        return computeSignatureBytes(feedItem, createSignature(contentItem, createPropertiesReference(feedItem, uri,
                contentItem, feedUniqueId), feedUniqueId), null);
    }

    private byte[] signUriPair(URI inputUri, URI outputUri) throws PasswordException, Exception {
        InputData inputData = new InputData(inputUri);
        OutputData outputData = new OutputData(outputUri);
        byte[] result = signData(inputData, outputData);
        return result;
    }

    private byte[] signData(InputData inputData, OutputData outputData) throws PasswordException, Exception {
        String feedUniqueId = XmlUtils.generateUniqueId();
        byte[] buffer = outputData.getInputData();
        if (buffer == null) {
            buffer = DataReader.readData(outputData.getURI());
        }
        Node feedPartNode = XmlUtils.parseNodeFromBytes(outputData.getFragment(), buffer);
        XmlEntry contentItem = createDataObject(inputData);
        Header feedItem = new Header();
        feedItem.setName(XmlUtils.generateUniqueId());
        MediaItem uriContentSignatureHeader = createEmbeddedObjectReference(contentItem, feedItem, feedPartNode);
        return computeSignatureBytes(feedItem, createSignature(uriContentSignatureHeader,
                createEmbeddedPropertiesReference(feedPartNode, feedItem, inputData.getInputURI(),
                        uriContentSignatureHeader, feedUniqueId), feedUniqueId), feedPartNode);
    }

    private byte[] signUriPairDetached(URI inputUri, URI outputUri) throws PasswordException, Exception {
        InputData inputData = new InputData(inputUri);
        OutputData outputData = new OutputData(outputUri);
        byte[] result = signDataDetached(inputData, outputData);
        return result;
    }

    private byte[] signDataDetached(InputData inputData, OutputData outputData) throws PasswordException, Exception {
        CryptoLogger.log(MessageManager.getMessage(messageKeys[3]));
        byte[] fragmentBuffer = outputData.getInputData();
        if (fragmentBuffer == null) {
            fragmentBuffer = DataReader.readData(outputData.getURI());
        }
        byte[] contentBuffer = fragmentBuffer;
        String feedUniqueId = XmlUtils.generateUniqueId();
        Node fragmentNode = XmlUtils.parseNodeFromBytes(outputData.getFragment(), contentBuffer);
        Header feedItem = new Header();
        feedItem.setName(XmlUtils.generateUniqueId());
        MediaItem contentItem = createDetachedReference(inputData);
        return computeSignatureBytes(feedItem, createSignature(contentItem,
                createEmbeddedPropertiesReference(fragmentNode, feedItem, contentItem.getUrl(), contentItem, feedUniqueId),
                feedUniqueId), fragmentNode);
    }

    private byte[] dispatchSignUriPair(URI inputUri, URI outputUri) throws PasswordException, Exception {
        if (signingProperties.isDataAttach()) {
            byte[] result = signUriPair(inputUri, outputUri);
            return result;
        } else {
            byte[] result = signUriPairDetached(inputUri, outputUri);
            return result;
        }
    }

    private byte[] dispatchSignUri(URI uri) throws PasswordException, Exception {
        if (signingProperties.isDataAttach()) {
            if (signingProperties.isAsic()) {
                byte[] result = signUriEnveloped(uri);
                return result;
            } else {
                byte[] result = signUriContent(uri);
                return result;
            }
        } else {
            byte[] result = signUriEnveloped(uri);
            return result;
        }
    }

    private byte[] signDetachedUriPair(URI contentUri, URI contextUri) throws PasswordException, Exception {
        String feedUniqueId = XmlUtils.generateUniqueId();
        byte[] contextDocumentBuffer = DataReader.readData(contextUri);
        Node contextNode = XmlUtils.parseNodeFromBytes(contextUri.getFragment(), contextDocumentBuffer);
        MediaItem contentItem = createDetachedReference(new InputData(contentUri));
        Header feedItem = new Header();
        feedItem.setName(XmlUtils.generateUniqueId());
        return computeSignatureBytes(feedItem, createSignature(contentItem,
                createEmbeddedPropertiesReference(contextNode, feedItem, contentItem.getUrl(), contentItem, feedUniqueId),
                feedUniqueId), contextNode);
    }

    private byte[] signWithExternalDocument(URI contentUri, URI contextUri) throws PasswordException, Exception {
        String feedUniqueId = XmlUtils.generateUniqueId();
        byte[] contentDocumentBuffer = DataReader.readData(contentUri);
        byte[] contextDocumentBuffer = DataReader.readData(contextUri);
        Node contextNode = XmlUtils.parseNodeFromBytes(contextUri.getFragment(), contextDocumentBuffer);
        Node contentNode = extractFragment(contentUri.getFragment(), contentDocumentBuffer);
        byte[] canonicalContent = XmlUtils.serializeWithTransform(canonicalization, contentNode);
        InputData inputData = new InputData(canonicalContent);
        XmlEntry contentItem = createDataObject(inputData);
        Header feedItem = new Header();
        feedItem.setName(XmlUtils.generateUniqueId());
        MediaItem uriContentSignatureHeader = createEmbeddedObjectReference(contentItem, feedItem, contextNode);
        return computeSignatureBytes(feedItem, createSignature(uriContentSignatureHeader,
                createEmbeddedPropertiesReference(contextNode, feedItem, contentUri, uriContentSignatureHeader,
                        feedUniqueId), feedUniqueId), contextNode);
    }

    private byte[] signUriSimple(URI uri) throws PasswordException, Exception {
        String feedUniqueId = XmlUtils.generateUniqueId();
        InputData inputData = new InputData(uri);
        MediaItem contentItem = createDetachedReference(inputData);
        Header feedItem = new Header();
        feedItem.setName(XmlUtils.generateUniqueId());
        return computeSignatureBytes(feedItem, createSignature(contentItem, createPropertiesReference(feedItem, uri,
                contentItem, feedUniqueId), feedUniqueId), null);
    }

    private byte[] signUriPlain(URI uri) throws PasswordException, Exception {
        String feedUniqueId = XmlUtils.generateUniqueId();
        byte[] documentBuffer = DataReader.readData(uri);
        Node fragmentNode = extractFragment(uri.getFragment(), documentBuffer);
        byte[] serializedContent = XmlUtils.serializeWithTransform(canonicalization, fragmentNode);
        InputData inputData = new InputData(serializedContent);
        XmlEntry contentItem = createDataObject(inputData);
        Header feedItem = new Header();
        feedItem.setName(XmlUtils.generateUniqueId());
        MediaItem uriContentSignatureHeader = createObjectReference(contentItem, feedItem);
        return computeSignatureBytes(feedItem, createSignature(uriContentSignatureHeader, createPropertiesReference(feedItem, uri,
                uriContentSignatureHeader, feedUniqueId), feedUniqueId), null);
    }

    private byte[] dispatchSign(URI uri, URI uri1) throws PasswordException, Exception {
        String fragment = uri1.getFragment();
        if (fragment != null && fragment.length() != 0) {
            boolean isParallelSignature = signingProperties.isParallelSignature();
            if (isParallelSignature == true) {
                throw new Exception(messageKeys[4]);
            }
            boolean isDataAttach = signingProperties.isDataAttach();
            if (isDataAttach == true) {
                byte[] result = signWithExternalDocument(uri, uri1);
                return result;
            }
            byte[] result = signDetachedUriPair(uri, uri1);
            return result;
        } else {
            boolean isParallelSignature = signingProperties.isParallelSignature();
            if (isParallelSignature == true) {
                byte[] result = verifyAndExtend(uri, uri1, signingProperties);
                return result;
            }
            boolean isDataAttach = signingProperties.isDataAttach();
            if (isDataAttach == true) {
                byte[] result = signUriPlain(uri);
                return result;
            }
            byte[] result = signUriSimple(uri);
            return result;
        }
    }

    private byte[] signWithFragment(URI contentUri, URI contextUri) throws PasswordException, Exception {
        String feedUniqueId = XmlUtils.generateUniqueId();
        byte[] contentDocumentBuffer = DataReader.readData(contentUri);
        Node contentNode = XmlUtils.parseNodeFromBytes(contentUri.getFragment(), contentDocumentBuffer);
        Header feedItem = new Header();
        MediaItem contentItem = createDetachedReference(new InputData(contentUri));
        Header uriContentSignatureHeader = createSignature(contentItem,
                createEmbeddedPropertiesReference(contentNode, feedItem, contentItem.getUrl(), contentItem, feedUniqueId),
                feedUniqueId);
        CryptoLogger.log(MessageManager.getMessage(messageKeys[20]));
        Node feedPartNode = XmlUtils.appendXmlBytes(contentNode,
                uriContentSignatureHeader.toBytes("", contentNode.getOwnerDocument().getXmlEncoding()));
        Node signatureSelectionNode = XmlUtils.findElementByLocalName(messageKeys[21], feedPartNode);
        byte[] canonicalContent = XmlUtils.serializeWithTransform(canonicalization, signatureSelectionNode);
        byte[] digestValue = signingProperties.getPublicProvider().hashMessage(canonicalContent,
                signingProperties.getDigestAlgorithm());
        XmlUtils.removeChildNode(contentNode, feedPartNode);
        CryptoLogger.log(MessageManager.getMessage(messageKeys[13]));
        Header contextualSignatureBuilder = signHash(uriContentSignatureHeader, digestValue, signingProperties.getDigestAlgorithm());
        contextualSignatureBuilder.setName(feedUniqueId);
        contextualSignatureBuilder.setChildren(feedItem.getChildren());
        Node contextNode = XmlUtils.findFragmentNode(contextUri.getFragment(), contentNode.getOwnerDocument());
        if (contextNode == null) {
            throw new Exception(MessageManager.getMessage(messageKeys[10]));
        }
        XmlUtils.appendXmlFragment(contextNode, signer.sign(contextualSignatureBuilder, signingProperties, attributes)
                .toBytes("", contentNode.getOwnerDocument().getXmlEncoding()));
        return DomSerializer.serializeDocument(contextNode.getOwnerDocument());
    }

    private byte[] dispatchFragmentSign(URI contentUri, URI contextUri) throws PasswordException, Exception {
        String fragment = contextUri.getFragment();
        if (fragment == null || fragment.length() == 0) {
            byte[] result = dispatchSignUri(contentUri);
            return result;
        } else {
            byte[] result = dispatchSignUriPair(contentUri, contextUri);
            return result;
        }
    }

    private byte[] dispatchCounterSign(URI contentUri, URI contextUri) throws PasswordException, Exception {
        if (contentUri != null && contentUri.getPath().equals(contextUri.getPath())) {
            boolean isParallelSignature = signingProperties.isParallelSignature();
            if (isParallelSignature == true) {
                byte[] result = verifyAndExtend(contentUri, contextUri, signingProperties);
                return result;
            }
            if (!signingProperties.isCounterSignature()) {
                // Signing into the same document needs a target fragment
                String fragment = contextUri.getFragment();
                if (fragment == null || fragment.length() == 0) {
                    throw new Exception(MessageManager.getMessage(messageKeys[29]));
                }
            }
            if (signingProperties.isCounterSignature()) {
                byte[] result = countersignUri(contentUri, contextUri);
                return result;
            }
            byte[] result = signWithFragment(contentUri, contextUri);
            return result;
        }
        if (signingProperties.isCounterSignature()) {
            byte[] result = countersignUri(contentUri, contextUri);
            return result;
        }
        byte[] result = dispatchSign(contentUri, contextUri);
        return result;
    }

    public void signUris(URI contentUri, URI contextUri, SigningProperties properties) throws PasswordException, Exception {
        MemoryMonitor.setEnabled(false);
        signingProperties = properties;
        CryptoLogger.log(MessageManager.getMessage(messageKeys[8]));
        byte[] documentBuffer = null;
        if (contentUri != null) {
            String fragment = contentUri.getFragment();
            if (fragment == null || fragment.length() == 0) {
                boolean isParallelSignature = signingProperties.isParallelSignature();
                if (isParallelSignature == false) {
                    documentBuffer = dispatchFragmentSign(contentUri, contextUri);
                } else {
                    documentBuffer = dispatchCounterSign(contentUri, contextUri);
                }
            } else {
                documentBuffer = dispatchCounterSign(contentUri, contextUri);
            }
        } else {
            documentBuffer = dispatchCounterSign(contentUri, contextUri);
        }
        CryptoLogger.log(MessageManager.getMessage(messageKeys[11]));
        beginPhase(2);
        CryptoLogger.log(MessageManager.getMessage(messageKeys[16]));
        LogSetup.log3(Level.INFO,
                LogMessage.SAVE_DOCUMENT_START);
        boolean isPlainEncoding = true;
        if (contentUri != null) {
            String contentScheme = contentUri.getScheme();
            if (contentScheme == null || contentScheme.equals(messageKeys[18])) {
                isPlainEncoding = false;
            }
        }
        String targetScheme = contextUri.getScheme();
        if (targetScheme == null || targetScheme.equals(messageKeys[5])) {
            if (signingProperties.isCounterSignature()) {
                isPlainEncoding = true;
            }
            if (signingProperties.isAsic()) {
                AsicContainerWriter.write(documentBuffer, SignatureType.XAdES_BES, contentUri, contextUri);
            } else if (signingProperties.isEncodeToBase64() == true) {
                XmlStreamWriter.writeToFile(new ByteArrayInputStream(documentBuffer),
                        new File(contextUri.getPath()), isPlainEncoding);
            } else {
                DataWriter.writeData(contextUri, documentBuffer);
            }
        } else {
            // Remote targets are written through a temporary file
            targetScheme = messageKeys[26];
            File outputFile = Source.createTempFile(targetScheme);
            XmlStreamWriter.writeToFile(new ByteArrayInputStream(documentBuffer),
                    outputFile, isPlainEncoding);
            FileInputStream fis = new FileInputStream(outputFile);
            DataWriter.writeData(contextUri, fis);
            fis.close();
            outputFile.delete();
        }
        LogSetup.log3(Level.INFO,
                LogMessage.SAVE_DOCUMENT_END);
        CryptoLogger.log(MessageFormat.format(
                MessageManager.getMessage(messageKeys[2]),
                ByteUtils.toDisplayString(contextUri)));
        endPhase(2);
    }

    private void signToStream(InputData inputData, OutputData outputData) throws PasswordException, Exception {
        String feedUniqueId = XmlUtils.generateUniqueId();
        XmlEntry contentItem = createDataObject(inputData);
        Header feedItem = new Header();
        feedItem.setName(XmlUtils.generateUniqueId());
        MediaItem uriContentSignatureHeader = createObjectReference(contentItem, feedItem);
        byte[] content = computeSignatureBytes(feedItem, createSignature(uriContentSignatureHeader,
                createPropertiesReference(feedItem, inputData.getInputURI(), uriContentSignatureHeader, feedUniqueId),
                feedUniqueId), null);
        beginPhase(2);
        OutputStream outputStream = outputData.toStream();
        XmlStreamWriter.writeToStream(new ByteArrayInputStream(content),
                outputStream, true);
        if (outputData.isServerStorage()) {
            DataWriter.writeData(outputData.getURI(),
                    outputData.toBytes());
        }
        endPhase(2);
    }

    private void signDataSimple(InputData inputData, OutputData outputData) throws PasswordException, Exception {
        String feedUniqueId = XmlUtils.generateUniqueId();
        MediaItem contentItem = createDetachedReference(inputData);
        Header feedItem = new Header();
        feedItem.setName(XmlUtils.generateUniqueId());
        byte[] content = computeSignatureBytes(feedItem, createSignature(contentItem,
                createPropertiesReference(feedItem, inputData.getInputURI(), contentItem, feedUniqueId),
                feedUniqueId), null);
        beginPhase(2);
        DataWriter.writeData(outputData, content);
        endPhase(2);
    }

    public void signDocument(InputData inputData, OutputData outputData, SigningProperties signingProperties) throws PasswordException, Exception {
        this.signingProperties = signingProperties;
        this.signingProperties.setDataLocation(inputData.getInputURI());
        CryptoLogger.log(MessageManager.getMessage(messageKeys[6]));
        // Without a file name the data is always attached
        String fileName = signingProperties.isDataAttach() ? null : inputData.getFileName();
        if (fileName == null) {
            byte[] buffer = outputData.getInputData();
            if (buffer == null) {
                signToStream(inputData, outputData);
            } else {
                byte[] documentBuffer = signData(inputData, outputData);
                beginPhase(2);
                OutputStream outputStream = outputData.toStream();
                XmlStreamWriter.writeToStream(new ByteArrayInputStream(documentBuffer),
                        outputStream, true);
                if (outputData.isServerStorage()) {
                    DataWriter.writeData(outputData.getURI(),
                            outputData.toBytes());
                }
                endPhase(2);
            }
        } else {
            byte[] buffer = outputData.getInputData();
            if (buffer == null) {
                signDataSimple(inputData, outputData);
            } else {
                byte[] documentBuffer = signDataDetached(inputData, outputData);
                beginPhase(2);
                DataWriter.writeData(outputData, documentBuffer);
                endPhase(2);
            }
        }
        CryptoLogger.log(MessageManager.getMessage(messageKeys[22]));
    }

    public byte[] verifyAndExtend(URI uri, URI uri1, SigningProperties properties) throws Exception {
        Header[] signatures = SignatureHelper.getAllSignatures(uri1, false);
        if (signatures != null && signatures.length != 0) {
            Header topSignature = signatures[0];
            VerifyingProperties verifyingProperties = new VerifyingProperties();
            ReferenceWrapper referenceWrapper = new ReferenceWrapper(uri);
            verifyingProperties.addReferenceWrapper(referenceWrapper);
            VerifyingResultWrapper verifyingResultWrapper = new VerifyingResultWrapper();
            URI signatureFileUri = uri1;
            if (signatureFileUri != null) {
                signatureFileUri = ByteUtils.resolveUri(uri1, true, true);
                verifyingProperties.setSignatureFileLocation(signatureFileUri);
            }
            MediaItem counterSignatureContentItem = null;
            byte[] counterSignatureContentBuffer = null;
            int itemIndex = 0;
            while (itemIndex < topSignature.getFile().getParts().size()) {
                MediaItem part = null;
                try {
                    part = (MediaItem) topSignature.getFile().getParts().get(itemIndex);
                    byte[] calculatedDigest = DigestCalculator.resolveReferenceData(topSignature, part, null, verifyingResultWrapper, verifyingProperties, false);
                    byte[] declaredDigest = properties.getPublicProvider().b64ToBin(part.getLicense().getValue());
                    // The first reference without a type points at the signed data
                    if (counterSignatureContentItem == null && (part.getComment() == null || part.getComment().isEmpty())) {
                        String referenceUri = part.getUrl().toString();
                        if (referenceUri.equalsIgnoreCase("")) {
                            InputData contentData = new InputData(uri1);
                            OutputData outputData = new OutputData();
                            XmlSigner documentSigner = new XmlSigner();
                            documentSigner.setSignatureOptions(signatureOptions);
                            documentSigner.setAttributes(attributes);
                            documentSigner.setSigner(signer);
                            documentSigner.sign(contentData, outputData, properties);
                            return outputData.toBytes();
                        }
                        counterSignatureContentItem = part;
                        counterSignatureContentBuffer = calculatedDigest;
                    }
                    if (!ByteUtils.areEqual(declaredDigest, calculatedDigest)) {
                        throw new Exception(MessageManager.getMessage(messageKeys[17]));
                    }
                } catch (FileNotFoundException e) {
                    throw new Exception(messageKeys[12] + part.getUrl().toASCIIString() + messageKeys[30] + e.getMessage());
                }
                ++itemIndex;
            }
            String nameSuffix = XmlUtils.generateUniqueId();
            Header counterSignatureRoot = new Header();
            List<XmlEntry> namedElements = new ArrayList<>();
            properties.getPublicProvider().binToB64(counterSignatureContentBuffer);
            NamedElement topAdapterItem = null;
            counterSignatureContentItem.setDescription(XmlUtils.generateUniqueId());
            if (!topSignature.getSignatureType().isXMLDSIG()) {
                NamedElement existingProperties = OptionsElement.extractProperties(topSignature);
                CryptoLogger.log(MessageManager.getMessage(messageKeys[9]));
                ElementGroup rowList = existingProperties.getHeader().getRowList();
                rowList.setCaption((XmlSignatureSource) null);
                setHeaderContext(rowList);
                XmlObjectBuilder sectionList = createBuilder();
                HeaderElement header = new HeaderElement();
                header.setName(XmlUtils.generateUniqueId());
                header.setRowList(rowList);
                header.setSectionList(sectionList);
                topAdapterItem = new NamedElement();
                topAdapterItem.setHeader(header);
                topAdapterItem.setTitle(XmlUtils.generateUniqueId());
                topAdapterItem.setDescription("" + nameSuffix);
                CryptoLogger.log(MessageManager.getMessage(messageKeys[19]));
                XmlEntry item = new XmlEntry();
                item.setElement(topAdapterItem);
                namedElements.add(item);
            }
            counterSignatureRoot.setChildren(namedElements);
            Document feedDocument = XmlUtils.parseDocumentQuietly(counterSignatureRoot.toBytes("", properties.getEncoding()));
            String targetDigest = null;
            URI targetUri = null;
            if (!properties.getSignatureType().isXMLDSIG()) {
                byte[] canonicalHeader = XmlUtils.serializeWithTransform(canonicalization,
                        XmlUtils.findFragmentNode(topAdapterItem.getHeader().getName(), feedDocument));
                targetDigest = properties.getPublicProvider().binToB64(
                        properties.getPublicProvider().hashMessage(canonicalHeader, properties.getDigestAlgorithm()));
                targetUri = new URI("" + topAdapterItem.getHeader().getName());
            }
            DigestMethod digestMethod = new DigestMethod();
            digestMethod.setAlgorithm(canonicalization.toString());
            MediaItem contentDigestItem = createReference(targetUri, targetDigest);
            contentDigestItem.setType(messageKeys[1]);
            if (canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                Sequence sequence = new Sequence();
                sequence.addItem(digestMethod);
                contentDigestItem.setImage(sequence);
            }
            Header feedItem = createSignature(counterSignatureContentItem, contentDigestItem, nameSuffix);
            CryptoLogger.log(MessageManager.getMessage(messageKeys[0]));
            Document partDocument = XmlUtils.parseDocumentQuietly(feedItem.toBytes("", properties.getEncoding()));
            Node fragmentNode = XmlUtils.findElementByLocalName(messageKeys[25], partDocument);
            byte[] fragmentBytes = XmlUtils.serializeWithTransform(canonicalization, fragmentNode);
            byte[] fragmentHash = properties.getPublicProvider().hashMessage(fragmentBytes, properties.getDigestAlgorithm());
            CryptoLogger.log(MessageManager.getMessage(messageKeys[14]));
            Header parallelFeedPart = signHash(feedItem, fragmentHash, properties.getDigestAlgorithm());
            parallelFeedPart.setChildren(namedElements);
            parallelFeedPart.setName(nameSuffix);
            if (attributes != null) {
                if (attributes.getSignatureType().isXAdES()) {
                    attributes.setAttributes(OptionsElement.buildAttributes(topAdapterItem.getHeader(), properties.getDigestAlgorithm(), null));
                }
            }
            Header signedSignature = signer.sign(parallelFeedPart, properties, attributes);
            Section counterSignatureAppender = new Section();
            counterSignatureAppender.setValue(XmlUtils.generateUniqueId());
            Document originalDocument = topSignature.getNode().getOwnerDocument();
            Node userLevelManagementNode = XmlUtils.findElementByLocalName(messageKeys[7], originalDocument);
            if (userLevelManagementNode == null) {
                // No container yet: build one holding copies of the existing signatures
                counterSignatureAppender.serialize("", originalDocument.getXmlEncoding());
                byte[] appenderBytes = counterSignatureAppender.serialize("", properties.getEncoding());
                Document appenderDocument = XmlUtils.parseDocumentQuietly(appenderBytes);
                userLevelManagementNode = XmlUtils.findElementByLocalName(messageKeys[31], appenderDocument);
                int signatureIndex = 0;
                while (signatureIndex < signatures.length) {
                    XmlUtils.appendClonedNode(userLevelManagementNode, signatures[signatureIndex].getNode());
                    ++signatureIndex;
                }
            }
            XmlUtils.appendXmlBytes(userLevelManagementNode, signedSignature.toBytes("", originalDocument.getXmlEncoding()));
            return DomSerializer.serialize(userLevelManagementNode);
        }
        throw new Exception(messageKeys[24]);
    }

    private byte[] appendSignature(byte[] bytes, URI uri, String fragment) throws Exception {
        String feedUniqueId = XmlUtils.generateUniqueId();
        PublicProvider publicProvider = (PublicProvider) signingProperties.getPublicProvider();
        String documentId = fragment;
        Node fragmentNode = XmlUtils.parseNodeFromStream(documentId, new ByteArrayInputStream(bytes));
        Header fragmentParentItem = Header.parse(fragmentNode.getParentNode());
        NamedElement contextAdapterItem = OptionsElement.extractProperties(fragmentParentItem);
        Node contextNode = extractFragment(documentId, bytes);
        String fragmentHash = publicProvider.binToB64(publicProvider.hashMessage(XmlUtils.serializeWithTransform(canonicalization, contextNode), signingProperties.getDigestAlgorithm()));
        Header counterSignatureContentAttribute = new Header();
        MediaItem counterSignatureContentItem = createReference(new URI("" + documentId), fragmentHash);
        Header parallelSignatureItem = createSignature(counterSignatureContentItem,
                createEmbeddedPropertiesReference(fragmentNode, counterSignatureContentAttribute, uri,
                        counterSignatureContentItem, feedUniqueId), feedUniqueId);
        CryptoLogger.log(MessageManager.getMessage(messageKeys[0]));
        byte[] feedBytes = parallelSignatureItem.toBytes("", fragmentNode.getOwnerDocument().getXmlEncoding());
        Node feedPartNode = XmlUtils.appendXmlBytes(contextAdapterItem.getNode(), feedBytes);
        Node signatureSelectionNode = XmlUtils.findElementByLocalName(messageKeys[25], feedPartNode);
        byte[] canonicalContent = XmlUtils.serializeWithTransform(canonicalization, signatureSelectionNode);
        byte[] digestValue = publicProvider.hashMessage(canonicalContent, signingProperties.getDigestAlgorithm());
        XmlUtils.removeChildNode(contextAdapterItem.getNode(), feedPartNode);
        CryptoLogger.log(MessageManager.getMessage(messageKeys[14]));
        Header contextualSignatureBuilder = signHash(parallelSignatureItem, digestValue, signingProperties.getDigestAlgorithm());
        contextualSignatureBuilder.setName(feedUniqueId);
        contextualSignatureBuilder.setChildren(counterSignatureContentAttribute.getChildren());
        Node contextNode2 = XmlUtils.findFragmentNode(documentId, fragmentNode.getOwnerDocument());
        if (contextNode2 == null) {
            throw new Exception(MessageManager.getMessage(messageKeys[29]));
        }
        SignatureBuilder contextualSignatureNode = createSignatureContext(fragmentNode.getParentNode(), contextualSignatureBuilder);
        XmlUtils.appendXmlFragment(contextualSignatureNode.getNode(), contextualSignatureNode.getContent());
        Document ownerDocument = contextNode2.getOwnerDocument();
        boolean isCSigType = signingProperties.getSignatureType().equals(SignatureType.XAdES_C);
        if (isCSigType == false) {
            boolean isTSigType = signingProperties.getSignatureType().equals(SignatureType.XAdES_T);
            if (isTSigType == false) {
                boolean isASigType = signingProperties.getSignatureType().equals(SignatureType.XAdES_A);
                if (isASigType == false) {
                    byte[] result = DomSerializer.serialize(ownerDocument);
                    return result;
                }
            }
        }
        // Extended forms: extend the newly added signature in the re-read document
        Header[] signatures = SignatureHelper.getAllSignatures(DomSerializer.serialize(contextNode2.getOwnerDocument()), false);
        int signatureIndex = 0;
        while (signatureIndex < signatures.length) {
            if (contextualSignatureBuilder.getName().equals(signatures[signatureIndex].getName())) {
                signer.sign(signatures[signatureIndex], signingProperties, null);
                ownerDocument = signatures[signatureIndex].getNode().getOwnerDocument();
            }
            ++signatureIndex;
        }
        byte[] result = DomSerializer.serialize(ownerDocument);
        return result;
    }

    private byte[] countersignUri(URI contentUri, URI contextUri) throws PasswordException, Exception {
        String fragment = contentUri.getFragment();
        InputData contentData = new InputData(contentUri);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream is = null;
        try {
            is = DataReader.openStream(contentData);
            XmlStreamWriter.copy(is, baos);
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                // Errors while closing are ignored
            }
        }
        byte[] buffer = baos.toByteArray();
        byte[] result = appendSignature(buffer, contentUri, fragment);
        return result;
    }

    private void signWithNamespace(InputData inputData, OutputData outputData, String fragment) throws PasswordException, Exception {
        byte[] buffer = DataReader.readAll(inputData);
        byte[] documentBuffer = appendSignature(buffer, null, fragment);
        beginPhase(2);
        DataWriter.writeData(outputData, documentBuffer);
        endPhase(2);
    }

    public void signWithId(InputData inputData, OutputData outputData, String fragment, SigningProperties properties) throws PasswordException, Exception {
        this.signingProperties = properties;
        CryptoLogger.log(MessageManager.getMessage(messageKeys[6]));
        signWithNamespace(inputData, outputData, fragment);
        CryptoLogger.log(MessageManager.getMessage(messageKeys[22]));
    }

    private SignatureBuilder createSignatureContext(Node contextNode, Header signatureElement) throws DOMException, XmlException, URISyntaxException, CanonicalizationException, TransformerFactoryConfigurationError, TransformerException {
        SignatureBuilder result = new SignatureBuilder(this, null);
        Binding binding = new Binding();
        binding.setTitle(XmlUtils.generateUniqueId());
        DocumentBlock block = new DocumentBlock();
        Variable variable = new Variable();
        variable.setHeader(signatureElement);
        List<Variable> variables = new ArrayList<>();
        variables.add(variable);
        block.setVariables(variables);
        binding.setFilter(block);
        NodeList contextChildNodes = contextNode.getChildNodes();
        int contextChildIndex = 0;
        while (contextChildIndex < contextChildNodes.getLength()) {
            String contextChildName = contextChildNodes.item(contextChildIndex).getLocalName();
            if (contextChildName != null && contextChildName.equals(messageKeys[15])) {
                NodeList signatureChildNodes = contextChildNodes.item(contextChildIndex).getChildNodes();
                int signatureChildIndex = 0;
                while (signatureChildIndex < signatureChildNodes.getLength()) {
                    String signatureChildName = signatureChildNodes.item(signatureChildIndex).getLocalName();
                    if (signatureChildName != null && signatureChildName.equals(messageKeys[27])) {
                        Node encodingNode = signatureChildNodes.item(signatureChildIndex);
                        NamedElement encodingAdapter = NamedElement.parse(encodingNode);
                        NodeList encodingChildNodes = signatureChildNodes.item(signatureChildIndex).getChildNodes();
                        int encodingChildIndex = 0;
                        while (encodingChildIndex < encodingChildNodes.getLength()) {
                            String encodingChildName = encodingChildNodes.item(encodingChildIndex).getLocalName();
                            if (encodingChildName != null && encodingChildName.equals(messageKeys[28])) {
                                Node namespaceTagNode = encodingChildNodes.item(encodingChildIndex);
                                NodeList namespaceTagChildNodes = namespaceTagNode.getChildNodes();
                                int namespaceTagChildIndex = 0;
                                while (namespaceTagChildIndex < namespaceTagChildNodes.getLength()) {
                                    Node namespacePrefixNode = namespaceTagChildNodes.item(namespaceTagChildIndex);
                                    if (namespacePrefixNode != null && namespacePrefixNode.getLocalName() != null
                                            && namespacePrefixNode.getLocalName().equals(messageKeys[23])) {
                                        result.setNode(namespaceTagChildNodes.item(namespaceTagChildIndex));
                                        result.setContent(variable.toBytes(encodingAdapter.getPrefix(), "", encodingAdapter.getNode().getOwnerDocument().getXmlEncoding()));
                                        return result;
                                    }
                                    ++namespaceTagChildIndex;
                                }
                                result.setNode(encodingChildNodes.item(encodingChildIndex));
                                result.setContent(block.toBytes(encodingAdapter.getPrefix(), "", encodingAdapter.getNode().getOwnerDocument().getXmlEncoding()));
                                return result;
                            }
                            ++encodingChildIndex;
                        }
                        result.setNode(signatureChildNodes.item(signatureChildIndex));
                        result.setContent(binding.toBytes(encodingAdapter.getPrefix(), "", encodingAdapter.getNode().getOwnerDocument().getXmlEncoding()));
                        return result;
                    }
                    ++signatureChildIndex;
                }
            }
            ++contextChildIndex;
        }
        return null;
    }

    private byte[] computeSignatureBytes(Header feedItem, Header feedSection, Node node) throws PasswordException, Exception {
        CryptoLogger.log(MessageManager.getMessage(messageKeys[0]));
        byte[] feedBytes;
        if (signingProperties.isAsic()) {
            FeedWriter releaseElement = new FeedWriter();
            List<Header> releaseElementParts = new ArrayList<>();
            releaseElementParts.add(feedSection);
            releaseElement.setParts(releaseElementParts);
            feedBytes = releaseElement.render("", signingProperties.getEncoding());
        } else {
            if (node != null) {
                feedBytes = feedSection.toBytes("", node.getOwnerDocument().getXmlEncoding());
            } else {
                feedBytes = feedSection.toBytes("", signingProperties.getEncoding());
            }
        }
        byte[] digestValue;
        if (node != null) {
            // Digest the signed part in the context of the target document
            Node feedPartNode = XmlUtils.appendXmlBytes(node, feedBytes);
            Node signatureSelectionNode = XmlUtils.findElementByLocalName(messageKeys[25], feedPartNode);
            byte[] canonicalContent = XmlUtils.serializeWithTransform(canonicalization, signatureSelectionNode);
            digestValue = signingProperties.getPublicProvider().hashMessage(canonicalContent, signingProperties.getDigestAlgorithm());
            XmlUtils.removeChildNode(node, feedPartNode);
        } else {
            Document feedDocument = XmlUtils.parseDocumentQuietly(feedBytes);
            digestValue = XmlUtils.canonicalizeAndHash(
                    CanonicalizationMethods.fromAlgorithm(feedSection.getFile().getRowArray().getSignatureType()),
                    XmlUtils.findElementByLocalName(messageKeys[25], feedDocument.getFirstChild()),
                    signingProperties.getDigestAlgorithm());
        }
        CryptoLogger.log(MessageManager.getMessage(messageKeys[14]));
        Header contextualSignatureBuilder = signHash(feedSection, digestValue, signingProperties.getDigestAlgorithm());
        contextualSignatureBuilder.setChildren(feedItem.getChildren());
        contextualSignatureBuilder.setName(feedItem.getName());
        Header signatureDocument = signer.sign(contextualSignatureBuilder, signingProperties, attributes);
        if (node != null) {
            XmlUtils.appendXmlFragment(node,
                    signatureDocument.toBytes("", node.getOwnerDocument().getXmlEncoding()));
            return DomSerializer.serializeDocument(node.getOwnerDocument());
        }
        if (signingProperties.isAsic()) {
            FeedWriter releaseElement = new FeedWriter();
            releaseElement.getParts().add(signatureDocument);
            return releaseElement.render("", signingProperties.getEncoding());
        }
        byte[] outputSection;
        if (signingProperties.isEDeklaracja()) {
            outputSection = signatureDocument.toStandaloneBytes("", signingProperties.getEncoding());
        } else {
            Section section = new Section();
            section.setValue(XmlUtils.generateUniqueId());
            section.getChildren().add(signatureDocument);
            outputSection = section.serialize("", signingProperties.getEncoding());
        }
        return outputSection;
    }

}
