package pl.com.galmelix.xml.xades;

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

import pl.com.galmelix.audit.AuditEvent;
import pl.com.galmelix.audit.AuditLog;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.MemoryMonitor;
import pl.com.galmelix.crypto.common.utils.SignatureFiles;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.xml.FileLocator;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.SignatureWriter;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.link.AsicContainer;
import pl.com.galmelix.xml.element2.Element2;
import pl.com.galmelix.xml.element2.ReferenceElement;
import pl.com.galmelix.xml.element2.RootElement;
import pl.com.galmelix.xml.element2.SignatureContext;
import pl.com.galmelix.xml.element2.SignatureProfile;
import pl.com.galmelix.xml.element2.SignatureTimestampsElement;
import pl.com.galmelix.xml.element2.SignedPropertiesElement;
import pl.com.galmelix.xml.element2.TemplateRoot;
import pl.com.galmelix.xml.elements2.ElementGroup;
import pl.com.galmelix.xml.elements2.Reference;
import pl.com.galmelix.xml.elements2.SignatureDocument;
import pl.com.galmelix.xml.elements2.SignatureEntry;
import pl.com.galmelix.xml.elements2.XmlAlgorithm;
import pl.com.galmelix.xml.elements2.XmlSignatureRoot;

public class XadesSigner extends AbstractXadesSigner {

  private byte[] signFromUri(URI fragmentUri) throws PasswordException, Exception {
    MemoryMonitor.setLoggingEnabled(false);
    String keyInfoId = XmlUtils.generateId();

    SignatureEntry dataObject = createDataObject(new TransportResource(fragmentUri));

    SignatureDocument documentSignature = new SignatureDocument();
    documentSignature.setId(XmlUtils.generateId());
    Reference refObject = createObjectReference(dataObject, documentSignature);
    Reference refSignature = addSignatureObject(documentSignature, fragmentUri, refObject, keyInfoId);
    SignatureDocument signedInfoDocument = buildSignedInfo(refObject, refSignature, keyInfoId);

    return this.serializeSignature(documentSignature, signedInfoDocument, null);
  }
  
  private byte[] signWithReference(URI fileUri) throws PasswordException, Exception {
    String keyInfoId = XmlUtils.generateId();

    Reference refObject = this.createDataReference(new TransportResource(fileUri));

    SignatureDocument documentSignature = new SignatureDocument();
    documentSignature.setId(XmlUtils.generateId());
    Reference refSignature = addSignatureObject(documentSignature, fileUri, refObject, keyInfoId);
    SignatureDocument signedInfoDocument = buildSignedInfo(refObject, refSignature, keyInfoId);

    return this.serializeSignature(documentSignature, signedInfoDocument, null);
  }
  
  private byte[] signUris(URI dataUri, URI signatureUri) throws PasswordException, Exception {
    return this.signStreams(new TransportResource(dataUri), new OutputData(signatureUri));
  }
  
  private byte[] signStreams(TransportResource dataStream, OutputData destinationStream) throws PasswordException, Exception {
    String keyInfoId = XmlUtils.generateId();

    byte[] signatureBytes = destinationStream.getInputData();
    if (signatureBytes == null) {
      signatureBytes = DataReader.readData(destinationStream.getURI());
    } else {
      signatureBytes = destinationStream.getInputData();
    }
    Node signatureNode = XmlUtils.parseNode(destinationStream.getFragment(), signatureBytes);

    SignatureEntry dataObject = createDataObject(dataStream);

    SignatureDocument documentSignature = new SignatureDocument();
    documentSignature.setId(XmlUtils.generateId());
    Reference refObject = createNodeReference(dataObject, documentSignature, signatureNode);
    Reference refSignature = addNodeSignatureObject(signatureNode, documentSignature, dataStream.getUri(), refObject, keyInfoId);
    SignatureDocument signedInfoDocument = buildSignedInfo(refObject, refSignature, keyInfoId);

    return this.serializeSignature(documentSignature, signedInfoDocument, signatureNode);
  }
  
  private byte[] signUriPair(URI dataUri, URI signatureUri) throws PasswordException, Exception {
    return this.signStreamsReferenced(new TransportResource(dataUri), new OutputData(signatureUri));
  }
  
  private byte[] signStreamsReferenced(TransportResource dataStream, OutputData destinationStream) throws PasswordException, Exception {
    LogDispatcher.log(MessageManager.getMessage(strings[15]));
    byte[] xmlData = destinationStream.getInputData();
    if (xmlData == null) {
      xmlData = DataReader.readData(destinationStream.getURI());
    } else {
      xmlData = destinationStream.getInputData();
    }
    String keyInfoId = XmlUtils.generateId();

    Node dataNode = XmlUtils.parseNode(destinationStream.getFragment(), xmlData);

    SignatureDocument documentSignature = new SignatureDocument();
    documentSignature.setId(XmlUtils.generateId());
    Reference refSignature = this.createDataReference(dataStream);
    Reference refObject = addNodeSignatureObject(dataNode, documentSignature, refSignature.getUri(), refSignature, keyInfoId);
    SignatureDocument signedInfoDocument = buildSignedInfo(refSignature, refObject, keyInfoId);

    return this.serializeSignature(documentSignature, signedInfoDocument, dataNode);
  }
  
  private byte[] signDispatchUris(URI param1, URI param2) throws PasswordException, Exception {
    return this.signingProperties.isDataAttach() ? this.signUris(param1, param2) : this.signUriPair(param1, param2);
  }
  
  private byte[] signDispatchUri(URI uri) throws PasswordException, Exception {
    return this.signingProperties.isDataAttach() && !this.signingProperties.isAsic() ? this.signFromUri(uri)
            : this.signWithReference(uri);
  }
  
  private byte[] signFragmentUri(URI dataUri, URI refUri) throws PasswordException, Exception {
    String keyInfoId = XmlUtils.generateId();

    byte[] xmlData = DataReader.readData(refUri);
    Node signatureNode = XmlUtils.parseNode(refUri.getFragment(), xmlData);

    Reference refObject = this.createDataReference(new TransportResource(dataUri));

    SignatureDocument documentSignature = new SignatureDocument();
    documentSignature.setId(XmlUtils.generateId());
    Reference refSignature = addNodeSignatureObject(signatureNode, documentSignature, refObject.getUri(), refObject, keyInfoId);
    SignatureDocument signedInfoDocument = buildSignedInfo(refObject, refSignature, keyInfoId);

    return this.serializeSignature(documentSignature, signedInfoDocument, signatureNode);
  }
  
  private byte[] signDetachedUri(URI fragmentUri, URI refUri) throws PasswordException, Exception {
    String keyInfoId = XmlUtils.generateId();

    byte[] signatureXml = DataReader.readData(fragmentUri);
    byte[] referenceXml = DataReader.readData(refUri);

    Node refNode = XmlUtils.parseNode(refUri.getFragment(), referenceXml);
    Node documentNode = this.parseXmlDocument(fragmentUri.getFragment(), signatureXml);
    byte[] canonicalizedData = XmlUtils.canonicalize(this.canonicalization, documentNode);
    SignatureEntry dataObject = createDataObject(new TransportResource(canonicalizedData));
    
    SignatureDocument documentSignature = new SignatureDocument();
    documentSignature.setId(XmlUtils.generateId());
    Reference refObject = createNodeReference(dataObject, documentSignature, refNode);
    Reference refSignature = addNodeSignatureObject(refNode, documentSignature, fragmentUri, refObject, keyInfoId);
    SignatureDocument signedInfoDocument = buildSignedInfo(refObject, refSignature, keyInfoId);

    return this.serializeSignature(documentSignature, signedInfoDocument, refNode);
  }
  
  private byte[] signWithFragment(URI dataUri) throws PasswordException, Exception {
    String keyInfoId = XmlUtils.generateId();

    Reference refObject = this.createDataReference(new TransportResource(dataUri));

    SignatureDocument documentSignature = new SignatureDocument();
    documentSignature.setId(XmlUtils.generateId());
    Reference refSignature = addSignatureObject(documentSignature, dataUri, refObject, keyInfoId);
    SignatureDocument signedInfoDocument = buildSignedInfo(refObject, refSignature, keyInfoId);

    return this.serializeSignature(documentSignature, signedInfoDocument, null);
  }
  
  private byte[] signDetachedFromUri(URI xmlUri) throws PasswordException, Exception {
    String keyInfoId = XmlUtils.generateId();

    byte[] xmlData = DataReader.readData(xmlUri);
    Node dataNode = this.parseXmlDocument(xmlUri.getFragment(), xmlData);
    byte[] serializedData = XmlUtils.canonicalize(this.canonicalization, dataNode);

    SignatureEntry dataObject = createDataObject(new TransportResource(serializedData));
 
    SignatureDocument documentSignature = new SignatureDocument();
    documentSignature.setId(XmlUtils.generateId());
    Reference refObject = createObjectReference(dataObject, documentSignature);
    Reference refSignature = addSignatureObject(documentSignature, xmlUri, refObject, keyInfoId);
    SignatureDocument signedInfoDocument = buildSignedInfo(refObject, refSignature, keyInfoId);

    return this.serializeSignature(documentSignature, signedInfoDocument, null);
  }
  
  private byte[] signDispatchByFragment(URI dataUri, URI keyInfoUri) throws PasswordException, Exception {
    if (keyInfoUri.getFragment() != null && keyInfoUri.getFragment().length() != 0) {
      if (this.signingProperties.isParallelSignature()) {
        throw new Exception(strings[32]);
      } else {
        return this.signingProperties.isDataAttach() ? this.signDetachedUri(dataUri, keyInfoUri) : this.signFragmentUri(dataUri,
                keyInfoUri);
      }
    } else {
      return this.signingProperties.isParallelSignature() ? this.signParallel(dataUri, keyInfoUri, this.signingProperties)
              : this.signingProperties.isDataAttach() ? this.signDetachedFromUri(dataUri) : this.signWithFragment(dataUri);
    }
  }
  
  private byte[] signAndEmbedNode(URI dataUri, URI signatureUri) throws PasswordException, Exception {
    byte[] dataBytes;
    Node dataNode;
    SignatureDocument signedDocument;
    
    String keyInfoId = XmlUtils.generateId();
    
    dataBytes = DataReader.readData(dataUri);
    dataNode = XmlUtils.parseNode(dataUri.getFragment(), dataBytes);
    
    SignatureDocument documentSignature = new SignatureDocument();
    Reference refSignature = this.createDataReference(new TransportResource(dataUri));
    Reference refObject = addNodeSignatureObject(dataNode, documentSignature, refSignature.getUri(), refSignature, keyInfoId);
    signedDocument = this.buildSignedInfo(refSignature, refObject, keyInfoId);
    
    LogDispatcher.log(MessageManager.getMessage(strings[1]));
    
    Node lastSignature = XmlUtils.appendXmlBytesChild(dataNode, signedDocument.serialize("", dataNode.getOwnerDocument().getXmlEncoding()));
    Node signedInfoNode = XmlUtils.findNodeByLocalName(strings[12], lastSignature);
    byte[] canonSignedInfo = XmlUtils.canonicalize(this.canonicalization, signedInfoNode);
    byte[] digest = this.signingProperties.getPublicProvider().hashMessage(canonSignedInfo, this.signingProperties.getDigestAlgorithm());
    XmlUtils.removeNode(dataNode, lastSignature);
    LogDispatcher.log(MessageManager.getMessage(strings[10]));
    SignatureDocument valuedDocument = applySignatureValue(signedDocument, digest, this.signingProperties.getDigestAlgorithm());
    valuedDocument.setId(keyInfoId);
    valuedDocument.setEntries(documentSignature.getEntries());

    Node extractedParent = XmlUtils.findNodeInDocument(signatureUri.getFragment(), dataNode.getOwnerDocument());
    if (extractedParent != null) {
      XmlUtils.appendXmlBytes(extractedParent, this.parameters.applyLevel(valuedDocument, this.signingProperties, this.attributes).serialize("",
              dataNode.getOwnerDocument().getXmlEncoding()));
    } else {
      throw new Exception(MessageManager.getMessage(strings[9]));
    }
    Node currentNode = extractedParent;
    return XmlSerializer.serializeDocument(currentNode.getOwnerDocument());
  }
  
  private byte[] signDispatchFragment(URI dataUri, URI refUri) throws PasswordException, Exception {
    return refUri.getFragment() != null && refUri.getFragment().length() != 0 ? signDispatchUris(dataUri, refUri) : signDispatchUri(dataUri);
  }
  
  private byte[] countersignDispatch(URI signatureUri, URI uriB) throws PasswordException, Exception {
    if (signatureUri != null && signatureUri.getPath().equals(uriB.getPath())) {
      // Detects whether the target already references the fragment; any failure here is ignored
      try {
        String fileMark = uriB.getFragment();
        String hint = signatureUri.getFragment();
        Node hintNode = null;

        if (fileMark != null) {
          hintNode = XmlUtils.selectNodeByName(XmlUtils.parseDocument(new FileInputStream(signatureUri.getPath())), fileMark);
        }
        if (hintNode == null || strings[3].equalsIgnoreCase(hintNode.getNodeName())) {
          SignatureDocument[] sigs = SignatureHelper.loadSignatures(uriB, false);
          if (sigs != null) {
            for (Reference rf : sigs[0].getSignedInfo().getReferences()) {
              URI rUri = rf.getUri();
              if (rUri != null && hint.equals(rf.getUri().getFragment())) {
                this.signingProperties.setParallelSignature(true);
                break;
              }
            }
          }
        }
      } catch (Exception e) {
      }

      if (this.signingProperties.isParallelSignature()) {
        return signParallel(signatureUri, uriB, this.signingProperties);
      } else {
        if (!this.signingProperties.isCounterSignature()
                && (uriB.getFragment() == null || uriB.getFragment().length() == 0)) {
          throw new Exception(MessageManager.getMessage(strings[5]));
        }
        if (this.signingProperties.isCounterSignature()) {
          return this.signFromStream(signatureUri, uriB);
        } else {
          return signAndEmbedNode(signatureUri, uriB);
        }
      }
    } else {
      boolean isCounterSig = this.signingProperties.isCounterSignature();
      if (isCounterSig) {
        return this.signFromStream(signatureUri, uriB);
      } else {
        return signDispatchByFragment(signatureUri, uriB);
      }
    }
  }

  public void sign(URI signatureUri, URI dataUri, SigningProperties signingProperties) throws PasswordException, Exception {
    byte[] signedBytes;

    MemoryMonitor.setLoggingEnabled(false);

    this.signingProperties = signingProperties;
    LogDispatcher.log(MessageManager.getMessage(strings[2]));
    if (signatureUri != null && (signatureUri.getFragment() == null || signatureUri.getFragment().isEmpty()) && !signingProperties.isParallelSignature()) {
      signedBytes = this.signDispatchFragment(signatureUri, dataUri);
    } else {
      signedBytes = this.countersignDispatch(signatureUri, dataUri);
    }
    LogDispatcher.log(MessageManager.getMessage(strings[24]));

    markStep(2);
    LogDispatcher.log(MessageManager.getMessage(strings[25]));
    AuditLog.log(Level.INFO, AuditEvent.SAVE_DOCUMENT_START);

    boolean overwrite = true;
    if (signatureUri != null && (signatureUri.getScheme() == null || signatureUri.getScheme().equals(strings[27]))) {
      overwrite = false;
    }
    String protMark = dataUri.getScheme();

    if (protMark == null || protMark.equals(strings[16])) {
      if (this.signingProperties.isCounterSignature()) {
        overwrite = true;
      }
      if (this.signingProperties.isAsic()) {
        SignatureFiles.save(signedBytes, SignatureType.XAdES_BES, signatureUri, dataUri);
      } else if (this.signingProperties.isEncodeToBase64()) {
        SignatureWriter.writeToFile(new ByteArrayInputStream(signedBytes), new File(dataUri.getPath()), overwrite);
      } else {
        DataWriter.writeData(dataUri, signedBytes);
      }
    } else {
      File tempSavedFile = FileLocator.createTempFile(strings[13]);
      SignatureWriter.writeToFile(new ByteArrayInputStream(signedBytes), tempSavedFile, overwrite);
      FileInputStream saveStream = new FileInputStream(tempSavedFile);
      DataWriter.writeData(dataUri, saveStream);
      saveStream.close();
      tempSavedFile.delete();
    }

    AuditLog.log(Level.INFO, AuditEvent.SAVE_DOCUMENT_END);
    LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(strings[31]), ByteUtils.toDisplayString(dataUri)));

    markDone(2);
  }
  
  private void signAndWrite(TransportResource dataStream, OutputData destinationStream)
          throws PasswordException, Exception {
    byte[] signedBytes;

    String keyInfoId = XmlUtils.generateId();

    SignatureEntry dataObject = createDataObject(dataStream);

    SignatureDocument documentSignature = new SignatureDocument();
    documentSignature.setId(XmlUtils.generateId());

    Reference refObject = createObjectReference(dataObject, documentSignature);
    Reference refSignature = addSignatureObject(documentSignature, dataStream.getUri(), refObject, keyInfoId);
    SignatureDocument signedInfoDocument = buildSignedInfo(refObject, refSignature, keyInfoId);

    signedBytes = this.serializeSignature(documentSignature, signedInfoDocument, null);
    markStep(2);
    OutputStream os = destinationStream.toStream();
    SignatureWriter.writeToStream(new ByteArrayInputStream(signedBytes), os, true);
    if (destinationStream.isURI()) {
      DataWriter.writeData(destinationStream.getURI(), destinationStream.toBytes());
    }
    markDone(2);
  }
  
  private void signAndWriteBytes(TransportResource dataStream, OutputData destinationStream) throws PasswordException, Exception {
    String keyInfoId = XmlUtils.generateId();

    Reference refSignature = this.createDataReference(dataStream);

    SignatureDocument documentSignature = new SignatureDocument();
    documentSignature.setId(XmlUtils.generateId());
    Reference refObject = addSignatureObject(documentSignature, dataStream.getUri(), refSignature, keyInfoId);
    SignatureDocument signedInfoDocument = buildSignedInfo(refSignature, refObject, keyInfoId);

    byte[] signedBytes = serializeSignature(documentSignature, signedInfoDocument, null);
    markStep(2);
    DataWriter.writeData(destinationStream, signedBytes);
    markDone(2);
  }
  
  public void signStreamsWith(TransportResource dataStream, OutputData destinationStream, SigningProperties signingProperties)
          throws PasswordException, Exception {
    this.signingProperties = signingProperties;
    this.signingProperties.setDataLocation(dataStream.getUri());
    LogDispatcher.log(MessageManager.getMessage(strings[17]));
    // data without a name cannot be referenced, so it is always attached
    if (signingProperties.isDataAttach() || dataStream.getName() == null) {
      if (destinationStream.getInputData() == null) {
        signAndWrite(dataStream, destinationStream);
      } else {
        byte[] signedBytes = signStreams(dataStream, destinationStream);
        markStep(2);
        OutputStream os = destinationStream.toStream();
        SignatureWriter.writeToStream(new ByteArrayInputStream(signedBytes), os, true);
        if (destinationStream.isURI()) {
          DataWriter.writeData(destinationStream.getURI(), destinationStream.toBytes());
        }
        markDone(2);
      }
    } else {
      if (destinationStream.getInputData() == null) {
        signAndWriteBytes(dataStream, destinationStream);
      } else {
        byte[] signedBytes = signStreamsReferenced(dataStream, destinationStream);
        markStep(2);
        DataWriter.writeData(destinationStream, signedBytes);
        markDone(2);
      }
    }
    LogDispatcher.log(MessageManager.getMessage(strings[8]));
  }
  
  public byte[] signParallel(URI refUri, URI xmluri, SigningProperties sign) throws Exception {
    SignatureDocument existingSig;
    SignatureDocument signedDocument;
    
    SignatureDocument[] sigs = SignatureHelper.loadSignatures(xmluri, false);
    if (sigs != null && sigs.length != 0) {
      existingSig = sigs[0];

      VerifyingProperties vp = new VerifyingProperties();
      ReferenceWrapper fileRefWrapper = new ReferenceWrapper(refUri);
      vp.addReferenceWrapper(fileRefWrapper);
      VerifyingResultWrapper result = new VerifyingResultWrapper();

      if (xmluri != null) {
        vp.setSignatureFileLocation(ByteUtils.resolveUri(xmluri, true, true));
      }

      Reference fileRef = null;
      Reference sigRef = null;
      
      for (Reference ref : existingSig.getSignedInfo().getReferences()) {
        try {
          byte[] refDigest = ReferenceDigester.computeReferenceDigest(existingSig, ref, null, result, vp, false);
          byte[] digest = sign.getPublicProvider().b64ToBin(ref.getDigest().getValue());
          if (fileRef == null) {
            if (ref.getType() == null || ref.getType().isEmpty()) {
              // a reference to the whole document is signed by the document signer instead
              if (ref.getUri().toString().equalsIgnoreCase("")) {
                TransportResource source = new TransportResource(xmluri);
                OutputData target = new OutputData();
                DocumentSigner sc = new DocumentSigner();
                sc.setConfiguration(this.configuration);
                sc.setAttributes(this.attributes);
                sc.setParameters(this.parameters);
                sc.sign(source, target, sign);
                return target.toBytes();
              }
              fileRef = ref;
            }
            if (sigRef == null && strings[22].equalsIgnoreCase(ref.getType())) {
              sigRef = ref;
            }
          }
          if (!ByteUtils.areEqual(digest, refDigest)) {
            throw new EngineException(MessageManager.getMessage(strings[19]));
          }
        } catch (FileNotFoundException e) {
          throw new EngineException(new StringBuilder().append(strings[0]).append(ref.getUri().toASCIIString())
                  .append(strings[29]).append(e.getMessage()).toString());
        }
      }
      if (fileRef == null) {
        if (sigRef == null) {
          throw new EngineException(strings[30]);
        }
        fileRef = sigRef;
      }
      String signatureId = XmlUtils.generateId();

      SignatureDocument verifyDoc = new SignatureDocument();
      List<SignatureEntry> entries = new ArrayList<>();
      SignatureContext newContext = null;

      fileRef.setId(XmlUtils.generateId());

      if (!existingSig.getProfile().isXMLDSIG()) {
        SignatureContext context = KeyInfoBuilder.toContext(existingSig);
        LogDispatcher.log(MessageManager.getMessage(strings[7]));
        RootElement root = context.getSignedProperties().getContent();
        root.setHeader((SignatureProfile) null);
        setRootEntries(root);

        SignatureTimestampsElement signatureTimestamps = createSignedProperties();

        SignedPropertiesElement signedProperties = new SignedPropertiesElement();
        signedProperties.setId(XmlUtils.generateId());
        signedProperties.setRoot(root);
        signedProperties.setSignatureTimestamps(signatureTimestamps);

        newContext = new SignatureContext();
        newContext.setSignedProperties(signedProperties);
        newContext.setId(XmlUtils.generateId());
        newContext.setSignatureId("" + signatureId);
        LogDispatcher.log(MessageManager.getMessage(strings[11]));

        SignatureEntry signatureEntry = new SignatureEntry();
        signatureEntry.setContext(newContext);
        entries.add(signatureEntry);
      }

      verifyDoc.setEntries(entries);
      
      byte[] serializedData = verifyDoc.serialize("", sign.getEncoding());
      Document doc = XmlUtils.parseDocumentQuietly(serializedData);

      String digestedValue = null;
      URI uri = null;
      if (!sign.getSignatureType().isXMLDSIG()) {
        byte[] canonData = XmlUtils.canonicalize(this.canonicalization,
                XmlUtils.findNodeInDocument(newContext.getSignedProperties().getId(), doc));
        PublicProvider provider = sign.getPublicProvider();
        digestedValue = provider.binToB64(sign.getPublicProvider().hashMessage(canonData, sign.getDigestAlgorithm()));
        uri = new URI("" + newContext.getSignedProperties().getId());
      }

      XmlAlgorithm algorithm = new XmlAlgorithm();
      algorithm.setAlgorithm(this.canonicalization.toString());

      Reference signedInfoItem = this.createReference(uri, digestedValue);
      signedInfoItem.setType(strings[23]);

      if (this.canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
        ElementGroup groupItem = new ElementGroup();
        groupItem.addItem(algorithm);
        
        signedInfoItem.setTransforms(groupItem);
      }

      SignatureDocument signedInfoDocument = this.buildSignedInfo(fileRef, signedInfoItem, signatureId);
      
      LogDispatcher.log(MessageManager.getMessage(strings[1]));
      Document signedInfoDocument2 = XmlUtils.parseDocumentQuietly(signedInfoDocument.serialize("", sign.getEncoding()));
      
      Node signedInfoParent = XmlUtils.findNodeByLocalName(strings[12], signedInfoDocument2);
      byte[] signedInfoSerialized = XmlUtils.canonicalize(this.canonicalization, signedInfoParent);
      byte[] digestedSignedInfo = sign.getPublicProvider().hashMessage(signedInfoSerialized, sign.getDigestAlgorithm());
      LogDispatcher.log(MessageManager.getMessage(strings[10]));
      signedDocument = applySignatureValue(signedInfoDocument, digestedSignedInfo, sign.getDigestAlgorithm());
      signedDocument.setEntries(entries);
      signedDocument.setId(signatureId);
      
      if (this.attributes != null && this.attributes.getSignatureType().isXAdES()) {
        this.attributes.setAttributes(KeyInfoBuilder.buildAttributes(newContext.getSignedProperties(), sign.getDigestAlgorithm(), null));
      }
      SignatureDocument newDocument = this.parameters.applyLevel(signedDocument, sign, this.attributes);
      XmlSignatureRoot signatures = new XmlSignatureRoot();
      signatures.setId(XmlUtils.generateId());

      Document rootDoc = existingSig.getNode().getOwnerDocument();
      Node parent = XmlUtils.findNodeByLocalName(strings[20], rootDoc);
      if (parent == null) {
        signatures.serialize("", rootDoc.getXmlEncoding());
        Document signaturesDoc = XmlUtils.parseDocumentQuietly(signatures.serialize("", sign.getEncoding()));
        parent = XmlUtils.findNodeByLocalName(strings[20], signaturesDoc);
        for (int i = 0; i < sigs.length; i++) {
          XmlUtils.appendCopy(parent, sigs[i].getNode());
        }
      }
      XmlUtils.appendXmlBytesChild(parent, newDocument.serialize("", rootDoc.getXmlEncoding()));
      return XmlSerializer.serializeNode(parent);
    } else {
      throw new EngineException(strings[26]);
    }
  }
  
  private byte[] signBytes(byte[] bytes, URI dataUri, String fragmentName) throws Exception {
    String keyInfoId = XmlUtils.generateId();

    byte[] canonData;
    SignatureDocument documentSignature;
    Node lastSignature;

    PublicProvider provider = (PublicProvider) this.signingProperties.getPublicProvider();
    Node parentSignature = XmlUtils.parseNodeFromStream(fragmentName, new ByteArrayInputStream(bytes));
    SignatureContext context = KeyInfoBuilder.toContext(SignatureDocument.parse(parentSignature.getParentNode()));

    Node docContent = parseXmlDocument(fragmentName, bytes);
    canonData = XmlUtils.canonicalize(this.canonicalization, docContent);
    byte[] digestedData = provider.hashMessage(canonData, this.signingProperties.getDigestAlgorithm());
    String digestedValue = provider.binToB64(digestedData);

    documentSignature = new SignatureDocument();

    Reference refObject = this.createReference(new URI("" + fragmentName), digestedValue);
    Reference refSignature = addNodeSignatureObject(parentSignature, documentSignature, dataUri, refObject, keyInfoId);
    SignatureDocument signedInfoDocument = buildSignedInfo(refObject, refSignature, keyInfoId);
    
    LogDispatcher.log(MessageManager.getMessage(strings[1]));
    byte[] encodedDocument = signedInfoDocument.serialize("", parentSignature.getOwnerDocument().getXmlEncoding());
    lastSignature = XmlUtils.appendXmlBytesChild(context.getNode(), encodedDocument);
    Node signedInfoNode = XmlUtils.findNodeByLocalName(strings[12], lastSignature);
    byte[] canonSignedInfo = XmlUtils.canonicalize(this.canonicalization, signedInfoNode);
    byte[] digest = provider.hashMessage(canonSignedInfo, this.signingProperties.getDigestAlgorithm());
    XmlUtils.removeNode(context.getNode(), lastSignature);
    LogDispatcher.log(MessageManager.getMessage(strings[10]));
    SignatureDocument signedDocument = applySignatureValue(signedInfoDocument, digest, this.signingProperties.getDigestAlgorithm());
    signedDocument.setId(keyInfoId);
    signedDocument.setEntries(documentSignature.getEntries());

    Node extractedParent = XmlUtils.findNodeInDocument(fragmentName, parentSignature.getOwnerDocument());
    if (extractedParent == null) {
      throw new Exception(MessageManager.getMessage(strings[5]));
    }
    SigningContext referenceTree = buildReferenceTree(parentSignature.getParentNode(), signedDocument);
    XmlUtils.appendXmlBytes(referenceTree.getParent(), referenceTree.getChild());
    Document ownerDocument = extractedParent.getOwnerDocument();
    boolean hasExtendedLevel = this.signingProperties.getSignatureType().equals(SignatureType.XAdES_C) || this.signingProperties.getSignatureType().equals(SignatureType.XAdES_T) || this.signingProperties.getSignatureType().equals(SignatureType.XAdES_A);
    if (!hasExtendedLevel) {
      return XmlSerializer.serializeNode(ownerDocument);
    }
    SignatureDocument[] sigs = SignatureHelper.loadSignaturesFromBytes(XmlSerializer.serializeNode(extractedParent.getOwnerDocument()), false);
    for (int i = 0; i < sigs.length; i++) {
      if (signedDocument.getId().equals(sigs[i].getId())) {
        this.parameters.applyLevel(sigs[i], this.signingProperties, null);
        ownerDocument = sigs[i].getNode().getOwnerDocument();
      }
    }
    return XmlSerializer.serializeNode(ownerDocument);
  }

  private byte[] signFromStream(URI dataUri, URI signatureUri) throws PasswordException, Exception {
    byte[] signedBytes;

    String fragmentName = dataUri.getFragment();
    TransportResource dataStream = new TransportResource(dataUri);
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    InputStream xmlStream = null;
    try {
      xmlStream = DataReader.openStream(dataStream);
      SignatureWriter.copy(xmlStream, os);
    } finally {
      try {
        xmlStream.close();
      } catch (Exception e) {
      }
    }

    signedBytes = signBytes(os.toByteArray(), dataUri, fragmentName);
    return signedBytes;
  }

  private void signWithFragmentToStream(TransportResource dataStream, OutputData destinationStream, String fragmentName)
          throws PasswordException, Exception {
    byte[] signedBytes;
    byte[] xmlData = DataReader.readBytes(dataStream);
    signedBytes = signBytes(xmlData, null, fragmentName);
    markStep(2);
    DataWriter.writeData(destinationStream, signedBytes);
    markDone(2);
  }

  public void signFragmentStreams(TransportResource dataStream, OutputData destinationStream, String fragmentReference,
          SigningProperties signingProperties) throws PasswordException, Exception {
    this.signingProperties = signingProperties;
    LogDispatcher.log(MessageManager.getMessage(strings[2]));
    signWithFragmentToStream(dataStream, destinationStream, fragmentReference);
    LogDispatcher.log(MessageManager.getMessage(strings[24]));

  }

  /**
   * Finds the place under the existing signature's qualifying properties where the new signature goes and
   * renders the innermost wrapper that is still missing there.
   */
  private SigningContext buildReferenceTree(Node node, SignatureDocument document) throws DOMException, XmlException,
          URISyntaxException, org.apache.xml.security.c14n.CanonicalizationException, TransformerFactoryConfigurationError, TransformerException {
    SigningContext result = new SigningContext(this, null);

    final Element2 element = new Element2();
    String elementId = XmlUtils.generateId();
    element.setText(elementId);

    TemplateRoot template = new TemplateRoot();
    ReferenceElement elementReference = new ReferenceElement();
    elementReference.setSignatureDocument(document);
    List<ReferenceElement> sheets = new ArrayList<>();
    sheets.add(elementReference);
    template.setPages(sheets);
    element.setShape(template);

    NodeList nodes = node.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      String name = nodes.item(i).getLocalName();
      if (name == null || !name.equals(strings[21])) {
        continue;
      }
      NodeList objectNodes = nodes.item(i).getChildNodes();
      for (int k = 0; k < objectNodes.getLength(); k++) {
        name = objectNodes.item(k).getLocalName();
        if (name == null || !name.equals(strings[6])) {
          continue;
        }
        Node objectNode = objectNodes.item(k);
        SignatureContext context = SignatureContext.parse(objectNode);
        NodeList propertyNodes = objectNodes.item(k).getChildNodes();
        for (int j = 0; j < propertyNodes.getLength(); j++) {
          name = propertyNodes.item(j).getLocalName();
          if (name == null || !name.equals(strings[18])) {
            continue;
          }
          NodeList innerNodes = propertyNodes.item(j).getChildNodes();
          for (int n = 0; n < innerNodes.getLength(); n++) {
            Node innerNode = innerNodes.item(n);
            if (innerNode == null || innerNode.getLocalName() == null) {
              continue;
            }
            if (innerNode.getLocalName().equals(strings[4])) {
              result.setElement(innerNodes.item(n));
              result.setBytes(elementReference.render(context.getId(), "", context.getNode().getOwnerDocument().getXmlEncoding()));
              return result;
            }
          }
          result.setElement(propertyNodes.item(j));
          result.setBytes(template.render(context.getId(), "", context.getNode().getOwnerDocument().getXmlEncoding()));
          return result;
        }
        result.setElement(objectNodes.item(k));
        result.setBytes(element.render(context.getId(), "", context.getNode().getOwnerDocument().getXmlEncoding()));
        return result;
      }
    }
    return null;
  }

  private byte[] serializeSignature(SignatureDocument dataStream, SignatureDocument documentSignature, Node node)
          throws PasswordException, Exception {

    byte[] signedBytes;

    LogDispatcher.log(MessageManager.getMessage(strings[14]));

    byte[] serializedSignature;

    if (this.signingProperties.isAsic()) {
      AsicContainer toSerialize = new AsicContainer();
      List<SignatureDocument> sigs = new ArrayList<SignatureDocument>();
      sigs.add(documentSignature);
      toSerialize.setSignatures(sigs);
      serializedSignature = toSerialize.serialize("", this.signingProperties.getEncoding());
    } else if (node == null) {
      serializedSignature = documentSignature.serialize("", this.signingProperties.getEncoding());
    } else {
      serializedSignature = documentSignature.serialize("", node.getOwnerDocument().getXmlEncoding());
    }
    byte[] canonSignedInfo;
    if (node == null) {
      Document document = XmlUtils.parseDocumentQuietly(serializedSignature);
      CanonicalizationMethods canonicalization = CanonicalizationMethods.fromAlgorithm(documentSignature.getSignedInfo().getCanonicalization().getAlgorithm());
      Node signedInfoNode = XmlUtils.findNodeByLocalName(strings[12], document.getFirstChild());
      canonSignedInfo = XmlUtils.digestCanonical(canonicalization, signedInfoNode, this.signingProperties.getDigestAlgorithm());
    } else {
      Node lastSignature = XmlUtils.appendXmlBytesChild(node, serializedSignature);

      Node signedInfoNode = XmlUtils.findNodeByLocalName(strings[33], lastSignature);
      byte[] canonSignedInfo2 = XmlUtils.canonicalize(this.canonicalization, signedInfoNode);
      canonSignedInfo = this.signingProperties.getPublicProvider().hashMessage(canonSignedInfo2, this.signingProperties.getDigestAlgorithm());
      XmlUtils.removeNode(node, lastSignature);
    }
    LogDispatcher.log(MessageManager.getMessage(strings[28]));
    SignatureDocument signedDocument = applySignatureValue(documentSignature, canonSignedInfo, this.signingProperties.getDigestAlgorithm());
    signedDocument.setEntries(dataStream.getEntries());
    signedDocument.setId(dataStream.getId());
    SignatureDocument newDocument = this.parameters.applyLevel(signedDocument, this.signingProperties, this.attributes);
    if (node != null) {
      XmlUtils.appendXmlBytes(node, newDocument.serialize("", node.getOwnerDocument().getXmlEncoding()));
      signedBytes = XmlSerializer.serializeDocument(node.getOwnerDocument());
    } else {
      if (this.signingProperties.isAsic()) {
        AsicContainer cntr = new AsicContainer();
        cntr.getSignatures().add(newDocument);
        signedBytes = cntr.serialize("", this.signingProperties.getEncoding());
      } else if (this.signingProperties.isEDeklaracja()) {
        signedBytes = newDocument.serializeDetached("", this.signingProperties.getEncoding());
      } else {
        XmlSignatureRoot signatures = new XmlSignatureRoot();
        signatures.setId(XmlUtils.generateId());
        signatures.getSignatures().add(newDocument);
        signedBytes = signatures.serialize("", this.signingProperties.getEncoding());
      }
    }
    return signedBytes;
  }

	private static final String[] strings;
	static {
		String[] decoded = new String[34];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\n';
		int position = -1;
		outer: while (true) {
			int key = 121;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int currentKey = key;
				boolean checkEnd = charCount > 1;
				while (true) {
					if (checkEnd) {
						if (charCount <= index) {
							String value = new String(chars).intern();
							switch (currentMode) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength) {
									chunkLength = packed.charAt(position);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength) {
									chunkLength = packed.charAt(position);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\u000f';
								position = -1;
								break;
							}
							key = 104;
							position++;
							chunk = packed.substring(position, position + chunkLength);
							mode = 0;
							break;
						}
						checkEnd = false;
						continue;
					}
					int target = index;
					while (true) {
						int mask;
						switch (index % 7) {
						case 0:
							mask = 24;
							break;
						case 1:
							mask = 80;
							break;
						case 2:
							mask = 52;
							break;
						case 3:
							mask = 113;
							break;
						case 4:
							mask = 119;
							break;
						case 5:
							mask = 44;
							break;
						default:
							mask = 32;
							break;
						}
						chars[target] = (char) (chars[target] ^ (currentKey ^ mask));
						index++;
						if (currentKey != 0) {
							checkEnd = true;
							break;
						}
						target = currentKey;
					}
				}
			}
		}
	}
}
