/*
 * Raises an existing XAdES signature to a higher form by appending unsigned properties to the
 * first object that holds a Signature2. upgradeSignature is the entry point. For time-stamped,
 * complete or archival XAdES types it first calls addTimeStamp. It then calls addValidationData
 * for the C types and buildArchiveTimeStamp for the A types. All of these share one
 * RevocationChecker, whose collected certificates and revocation entries feed the reference and
 * value elements. The order matters: later steps read the object and template that addTimeStamp
 * creates, and they canonicalize elements that earlier steps appended. Each step updates the model
 * objects and, where the signature has DOM nodes, also appends the serialized XML into the
 * document.
 */
package pl.com.galmelix.xml.signing;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.mozilla.jss.asn1.InvalidBERException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import pl.com.galmelix.certificate2.CodedEngineException;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.certificate2.TimeStampingClient;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.AdapterBase;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.ErrorCodeException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.localstore.ResponseSource;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.element4.Body;
import pl.com.galmelix.xml.element4.Category;
import pl.com.galmelix.xml.elements.CertificateValues;
import pl.com.galmelix.xml.element4.ComplexItem;
import pl.com.galmelix.xml.elements.RevocationValues;
import pl.com.galmelix.xml.elements.Signature2;
import pl.com.galmelix.xml.element4.Template;
import pl.com.galmelix.xml.elements.TimeStampEntry;
import pl.com.galmelix.xml.element4.Title;
import pl.com.galmelix.xml.elements.TitledElement;
import pl.com.galmelix.xml.element4.UriReference;
import pl.com.galmelix.xml.element5.Button;
import pl.com.galmelix.xml.element5.Envelope;
import pl.com.galmelix.xml.element5.GroupElement;
import pl.com.galmelix.xml.elements.unsigned.Include;
import pl.com.galmelix.xml.element5.ListElement;
import pl.com.galmelix.xml.element5.Request;
import pl.com.galmelix.xml.signature.SignatureMethod;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.signature.XmlItem;

/**
 * Uses members inherited from AdapterBase: passwordContainer and certificateInfoWrapperFactory go
 * to every TimeStampingClient and request, and notifyStart(0) and notifyEnd(0) bracket each
 * time-stamp request.
 */
public class XadesSigner
  extends AdapterBase
{
  /**
   * Filled once by the static initializer below. Entries are used as a message key (index 4), as
   * charset names for byte/string conversion (indexes 15 and 18), and as property names and
   * prefixes matched against the signature's property order during archive hashing.
   */
  private static final String[] STRINGS;

  // Decodes the length-prefixed string table; each segment is XOR-ed with a seed and a 7-byte key
  static
  {
    // Capacity is 24 entries, and count advances by one for each decoded segment.
    String[] decoded = new String[24];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    // The first segment's length comes from this initial value; each later length is read from the
    // character that follows the previous segment.
    char segmentLength = '\u0017';
    int position = -1;
    int seed = 52;
    boolean secondPart = false;
    while (true)
    {
      // Starting from -1, this increment moves past the length character, so each segment begins
      // right after it.
      position++;
      char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
        case 0: 
          mask = 99;
          break;
        case 1: 
          mask = 13;
          break;
        case 2: 
          mask = 121;
          break;
        case 3: 
          mask = 122;
          break;
        case 4: 
          mask = 72;
          break;
        case 5: 
          mask = 111;
          break;
        default: 
          mask = 74;
        }
        // The key for a character depends on its index within the segment, not its position in the
        // whole encoded string, so the cycle restarts at every segment.
        chars[index] = ((char)(chars[index] ^ (seed ^ mask)));
        index++;
      } while (index < chars.length);
      // Interning makes each decoded entry the canonical String instance for its value.
      decoded[(count++)] = new String(chars).intern();
      // Leaves position on the length character of the next segment, or past the end when the
      // current part is used up.
      position += segmentLength;
      if (position < encodedLength)
      {
        segmentLength = encoded.charAt(position);
      }
      else
      {
        // Two parts are processed in turn, each with its own seed and first length; finishing the
        // second part ends the loop.
        if (secondPart) {
          break;
        }
        encoded = "";
        encodedLength = "".length();
        segmentLength = '\u0016';
        position = -1;
        seed = 102;
        secondPart = true;
      }
    }
    STRINGS = decoded;
  }
  
  /**
   * Package-private and returns the same object it was given, except when the signature had no DOM
   * node, in which case a re-parsed signature is returned.
   */
  XadesSignature upgradeSignature(XadesSignature signature, SigningProperties signingProperties)
    throws PasswordException, Exception
  {
    // Verification context for the upgrade: it uses the signer's local store and checks
    // certificates as of the current time.
    VerifyingProperties verifyingProperties = new VerifyingProperties();
    verifyingProperties.setLocalStore(signingProperties.getLocalStore());
    verifyingProperties.setVerifyingDate(new GregorianCalendar().getTime());
    
    // This checker accumulates valid certificates and revocation entries while verifying, and
    // later steps read those lists to build references and values.
    RevocationChecker localVerificationContext = new RevocationChecker(verifyingProperties, signingProperties.getPublicProvider(), verifyingProperties.getVerifyingDate(), null);
    SignatureType localSignatureType = signingProperties.getSignatureType();
    boolean certificateVerified = false;
    // A type that is none of time-stamped, complete or archival needs no unsigned properties, so
    // the input is returned as is.
    if ((!localSignatureType.isTimeStamped()) && (!localSignatureType.isComplete()) && (!localSignatureType.isArchival())) {
      return signature;
    }
    if (!localSignatureType.isXAdES()) {
      return signature;
    }
    if (signature.getNode() == null)
    {
      // without a DOM node the signature is rebuilt from its serialized form
      Document localDocument = XmlUtils.parseDocumentQuietly(signature.toBytes("", signingProperties.getEncoding()));
      // Importing gives the signature a DOM node, so addTimeStamp and the later steps append real
      // XML instead of only updating the model.
      signature = XadesSignature.parse(XmlUtils.importDocument(signature.getUri(), localDocument));
    }
    // Every type that passes the checks above gets a signature time stamp first. This also creates
    // the object and template that addValidationData and buildArchiveTimeStamp dereference.
    addTimeStamp(signature, localVerificationContext, signingProperties.getTimeStampingProperties(), verifyingProperties.getLocalStore());
    // Only the two C types get reference data here. The flag records that the signer certificate
    // was already verified, so the archival path does not verify it twice.
    if ((localSignatureType == SignatureType.XAdES_C) || (localSignatureType == SignatureType.EPO_XAdES_C))
    {
      localVerificationContext.verifyCertificate(signingProperties.getKeyCertInfo().getCertDecoded(), true, 1, null);
      certificateVerified = true;
      // Certificate and revocation references come from whatever the checker collected while
      // verifying the signer certificate.
      addValidationData(signature, localVerificationContext.getValidCertificates(), localVerificationContext.getRevocationEntries(), signingProperties.getDigestAlgorithm());
    }
    // Types that are neither XAdES_A nor EPO_XAdES_A stop here, so T and C forms end with the time
    // stamp and references added above.
    if ((localSignatureType != SignatureType.XAdES_A) && (localSignatureType != SignatureType.EPO_XAdES_A)) {
      return signature;
    }
    // Separate properties for the archive step carry the data location and time-stamping settings
    // that buildArchiveTimeStamp and the reference digesting read.
    VerifyingProperties archiveProperties = new VerifyingProperties();
    archiveProperties.setLocalStore(signingProperties.getLocalStore());
    
    archiveProperties.setVerifyingDate(new GregorianCalendar().getTime());
    archiveProperties.setSignatureFileLocation(signingProperties.getDataLocation());
    archiveProperties.setTimeStampingProperties(signingProperties.getTimeStampingProperties());
    // For the A types the C branch did not run, so the signer certificate is verified here and the
    // checker holds the data later written as certificate and revocation values.
    if (!certificateVerified) {
      localVerificationContext.verifyCertificate(signingProperties.getKeyCertInfo().getCertDecoded(), true, 1, null);
    }
    // Gives each reference wrapper the file name of its URI as id. Wrappers with a null URI keep
    // their id, and a null list means no iterations. The wrappers are changed in the signing
    // properties' own list, which is then handed on as is.
    for (int i = 0; (signingProperties.getReferenceWrappers() != null) && (i < signingProperties.getReferenceWrappers().size()); i++)
    {
      URI localURI = ((ReferenceWrapper)signingProperties.getReferenceWrappers().get(i)).getUri();
      if (localURI != null) {
        ((ReferenceWrapper)signingProperties.getReferenceWrappers().get(i)).setId(ByteUtils.getFileName(localURI));
      }
    }
    archiveProperties.setReferenceWrappers(signingProperties.getReferenceWrappers());
    // The wrapper returned by the archive step is not passed back; callers receive only the
    // signature.
    buildArchiveTimeStamp(signature, localVerificationContext, archiveProperties);
    return signature;
  }
  
  /**
   * Requests a signature time stamp over the canonical manifest value and records it as the first
   * or a further entry in the object's template. It returns the wrapper that the time-stamping
   * client filled during the request.
   */
  public TimeStampingResultWrapper addTimeStamp(XadesSignature xadesSignature, RevocationChecker verificationContext, TimeStampingProperties timeStampingProperties, LocalStore localStore)
    throws NoSuchFieldException, org.apache.xml.security.c14n.CanonicalizationException, ProviderException, VerificationException, PasswordException, IOException, URISyntaxException, XmlEngineException, CodedEngineException, InvalidBERException, ErrorCodeException
  {
    TimeStampingClient localTimeStampingClient = new TimeStampingClient(timeStampingProperties, this.passwordContainer);
    TimeStampingResultWrapper localTimeStampResultWrapper = new TimeStampingResultWrapper();
    PublicProvider localPublicProvider = new PublicProvider();
    Signature2 localSignature2 = null;
    // Picks the first object whose Signature2 is non-null. Later objects are ignored, and if none
    // has one, the method throws before contacting any time-stamping service.
    for (int i = 0; i < xadesSignature.getObjects().size(); i++)
    {
      localSignature2 = ((XmlItem)xadesSignature.getObjects().get(i)).getSignature2();
      if (localSignature2 != null) {
        break;
      }
    }
    if (localSignature2 == null) {
      throw new NoSuchFieldException(MessageManager.getMessage(STRINGS[4]));
    }
    notifyStart(0);
    // The canonicalization algorithm named in SignedInfo is reused for the time-stamp input, so a
    // verifier can rebuild the same bytes.
    CanonicalizationMethods localCanonicalizationMethods = CanonicalizationMethods.fromAlgorithm(xadesSignature.getSignedInfo().getCanonicalizationMethod().getAlgorithm());
    // These canonical bytes are hashed with the time-stamping digest algorithm for the request.
    // The same unhashed bytes are then passed to verifyTimeStamp.
    byte[] arrayOfByte = XmlUtils.canonicalize(localCanonicalizationMethods, xadesSignature.getManifest().getValueNode());
    org.mozilla.jss.pkcs7.ContentInfo timeStampToken = localTimeStampingClient.requestTimeStampWithWrapper(localPublicProvider.hashMessage(arrayOfByte, timeStampingProperties.getDigestAlgorithm()), timeStampingProperties.getDigestAlgorithm(), localTimeStampResultWrapper, localStore, this.certificateInfoWrapperFactory);
    notifyEnd(0);
    
    // Verification happens before anything is written, so a token that fails verification throws
    // and leaves the signature unchanged.
    localTimeStampingClient.verifyTimeStamp(timeStampToken, arrayOfByte, verificationContext, null);
    TimeStampEntry localTimeStampEntry;
    // The entry shape depends on the signature level. At level 1, an Envelope pointing at the
    // manifest node through an Include is built. At any other level, a Body holding a one-element
    // UriReference list is built. Both carry a Category named with a generated id whose value is
    // the base64 DER token.
    if (xadesSignature.getLevel() == 1)
    {
      Category localCategory = new Category();
      localCategory.setName(XmlUtils.generateId());
      localCategory.setValue(localPublicProvider.binToB64(ASN1Utils.encode(timeStampToken)));
      Include localInclude = new Include();
      localInclude.setUri(xadesSignature.getManifest().getNode() + "");
      Envelope localEnvelope = new Envelope();
      localEnvelope.setInclude(localInclude);
      localEnvelope.setTimeStamp(localCategory);
      // The canonicalization element is written only for methods other than C14N_OMMIT_COMMENTS.
      // For example, with exclusive canonicalization it is present, and with C14N_OMMIT_COMMENTS
      // it is left out.
      if (localCanonicalizationMethods != CanonicalizationMethods.C14N_OMMIT_COMMENTS)
      {
        SignatureMethod localSignatureMethod = new SignatureMethod();
        localSignatureMethod.setAlgorithm(localCanonicalizationMethods.toString());
        localEnvelope.setCanonicalizationMethod(localSignatureMethod);
      }
      localTimeStampEntry = localEnvelope;
    }
    else
    {
      UriReference localUriReference = new UriReference();
      localUriReference.setUri(new URI(xadesSignature.getManifest().getNode() + ""));
      Category localCategory = new Category();
      localCategory.setName(XmlUtils.generateId());
      localCategory.setValue(localPublicProvider.binToB64(ASN1Utils.encode(timeStampToken)));
      Body localBody = new Body();
      localBody.setTimeStamp(localCategory);
      ArrayList localReferences = new ArrayList();
      localReferences.add(localUriReference);
      localBody.setReferences(localReferences);
      
      localTimeStampEntry = localBody;
    }
    // A fresh template and object wrapping the new entry. They are used only where the signature
    // does not already have them; otherwise just the entry is merged in.
    Template localTemplate = new Template();
    ArrayList localArrayList = new ArrayList();
    localArrayList.add(localTimeStampEntry);
    localTemplate.setEntries(localArrayList);
    ComplexItem localComplexItem = new ComplexItem();
    localComplexItem.setSubItem(localTemplate);
    // With a DOM node, every model change is mirrored by appending its serialization, using the
    // signature's prefix and the document's encoding, and by keeping the returned node. Without
    // one, only the model is updated.
    if (localSignature2.getNode() != null)
    {
      ComplexItem localObject = localSignature2.getObject();
      if (localObject == null)
      {
        // No object yet: the whole object with template and entry is appended, then parsed back
        // from the inserted node, so the model refers to live DOM nodes.
        localComplexItem = ComplexItem.parse(XmlUtils.appendCopy(localSignature2.getNode(), localComplexItem.toBytes(localSignature2.getPrefix(), "", localSignature2.getNode().getOwnerDocument().getXmlEncoding())), localSignature2.getNamespace());
        localSignature2.setObject(localComplexItem);
        return localTimeStampResultWrapper;
      }
      localObject = localSignature2.getObject();
      Template localSubItem = localObject.getSubItem();
      // Object present but no template: the template with the single entry is appended and its
      // node stored for later appends.
      if (localSubItem == null)
      {
        Node localNode = XmlUtils.appendCopy(localSignature2.getObject().getNode(), localTemplate.toBytes(localSignature2.getPrefix(), "", localSignature2.getObject().getNode().getOwnerDocument().getXmlEncoding()));
        localSignature2.getObject().setSubItem(localTemplate);
        localSignature2.getObject().getSubItem().setNode(localNode);
        return localTimeStampResultWrapper;
      }
      localSubItem = localSignature2.getObject().getSubItem();
      ArrayList localEntries = localSubItem.getEntries();
      // A template with no entry list receives the new one-entry list. The entry's XML is still
      // appended below, because this DOM path does not return here.
      if (localEntries == null)
      {
        localSignature2.getObject().getSubItem().setEntries(localArrayList);
      }
      else
      {
        localEntries = localSignature2.getObject().getSubItem().getEntries();
        localEntries.add(localTimeStampEntry);
      }
      // The entry is appended under the template node, and the resulting node is stored on the
      // entry so later canonicalization can read it.
      if ((localTimeStampEntry instanceof Body))
      {
        Body localBody = (Body)localTimeStampEntry;
        Node localNode = XmlUtils.appendCopy(localSignature2.getObject().getSubItem().getNode(), localBody.toBytes(localSignature2.getPrefix(), "", localSignature2.getObject().getSubItem().getNode().getOwnerDocument().getXmlEncoding()));
        localBody.setNode(localNode);
        return localTimeStampResultWrapper;
      }
      Envelope localEnvelope = (Envelope)localTimeStampEntry;
      Node localNode = XmlUtils.appendCopy(localSignature2.getObject().getSubItem().getNode(), localEnvelope.toBytes(localSignature2.getPrefix(), "", localSignature2.getObject().getSubItem().getNode().getOwnerDocument().getXmlEncoding()));
      localEnvelope.setNode(localNode);
      return localTimeStampResultWrapper;
    }
    // Model-only path: the same three cases as above, creating object, template or entry list as
    // needed, without touching any DOM.
    ComplexItem localObject = localSignature2.getObject();
    if (localObject == null)
    {
      localSignature2.setObject(localComplexItem);
      return localTimeStampResultWrapper;
    }
    localObject = localSignature2.getObject();
    Template localSubItem = localObject.getSubItem();
    if (localSubItem == null)
    {
      localSignature2.getObject().setSubItem(localTemplate);
      return localTimeStampResultWrapper;
    }
    localSubItem = localSignature2.getObject().getSubItem();
    ArrayList localEntries = localSubItem.getEntries();
    if (localEntries == null)
    {
      localSignature2.getObject().getSubItem().setEntries(localArrayList);
      return localTimeStampResultWrapper;
    }
    localEntries = localSignature2.getObject().getSubItem().getEntries();
    localEntries.add(localTimeStampEntry);
    return localTimeStampResultWrapper;
  }
  
  /**
   * Adds complete certificate and revocation references to the template created by addTimeStamp.
   * That call must have run first, because the object and template are dereferenced without a
   * check.
   */
  protected void addValidationData(XadesSignature signature, List<org.mozilla.jss.pkix.cert.Certificate> list, List<ResponseSource> list3, SupportedDigestAlgorithm digestAlgorithm)
    throws ProviderException, CRLException, UnsupportedEncodingException, XmlEngineException
  {
    Signature2 localSignature2 = null;
    for (int j = 0; j < signature.getObjects().size(); j++)
    {
      localSignature2 = ((XmlItem)signature.getObjects().get(j)).getSignature2();
      if (localSignature2 != null) {
        break;
      }
    }
    // Certificate references are built from the verified certificates, and revocation references
    // from the revocation entries together with data collected from those entries. Both use the
    // given digest algorithm.
    Title localTitle = SignatureUtils.createCertificateRefs(list, digestAlgorithm);
    TitledElement localTitledElement = SignatureUtils.createRevocationRefs(list3, SignatureUtils.collectRevocationData(list3), digestAlgorithm);
    
    localSignature2.getObject().getSubItem().setCompleteCertificateRefs(localTitle);
    Template localTemplate = localSignature2.getObject().getSubItem();
    localTemplate.setCompleteRevocationRefs(localTitledElement);
    // At level 1 the references are added with appendXmlString, otherwise with appendPrefixedXml.
    // In both cases certificate references come before revocation references, and the DOM changes
    // only when the template has a node.
    if (signature.getLevel() == 1)
    {
      Node localNode1 = localSignature2.getObject().getSubItem().getNode();
      if (localNode1 != null)
      {
        // The serialized bytes are turned back into text with the charset named by STRINGS[18]
        // before being appended.
        XmlUtils.appendXmlString(localNode1, new String(localTitle.toBytes(localSignature2.getPrefix(), "", localNode1.getOwnerDocument().getXmlEncoding()), STRINGS[18]));
        
        XmlUtils.appendXmlString(localNode1, new String(localTitledElement.toBytes(localSignature2.getPrefix(), "", localNode1.getOwnerDocument().getXmlEncoding()), STRINGS[18]));
      }
    }
    else
    {
      localTemplate = localSignature2.getObject().getSubItem();
      Node localNode2 = localTemplate.getNode();
      if (localNode2 != null)
      {
        XmlUtils.appendPrefixedXml(localNode2, new String(localTitle.toBytes(localSignature2.getPrefix(), "", localNode2.getOwnerDocument().getXmlEncoding()), STRINGS[18]));
        
        XmlUtils.appendPrefixedXml(localNode2, new String(localTitledElement.toBytes(localSignature2.getPrefix(), "", localNode2.getOwnerDocument().getXmlEncoding()), STRINGS[18]));
      }
    }
  }
  
  /**
   * Builds an archive time stamp over the signature and its properties, and adds certificate and
   * revocation values where missing. It also adds validation data for the time-stamp signer. It
   * returns the wrapper of the archive time-stamp request.
   */
  protected TimeStampingResultWrapper buildArchiveTimeStamp(XadesSignature signature, RevocationChecker context, VerifyingProperties verifyingProperties)
    throws org.apache.xml.security.c14n.CanonicalizationException, NoSuchFieldException, SAXException, IOException, URISyntaxException, ParserConfigurationException, TransformerFactoryConfigurationError, TransformerException, PasswordException, CRLException, NoSuchAlgorithmException, EngineException, ErrorCodeException
  {
    TimeStampingProperties localTimeStampingProperties = verifyingProperties.getTimeStampingProperties();
    TimeStampingClient localTimeStampingClient = new TimeStampingClient(localTimeStampingProperties, this.passwordContainer);
    new TimeStampingResultWrapper();
    PublicProvider localPublicProvider = new PublicProvider();
    // All canonicalization in this method uses the SignedInfo algorithm, matching what
    // addTimeStamp used.
    CanonicalizationMethods localCanonicalizationMethods = CanonicalizationMethods.fromAlgorithm(signature.getSignedInfo().getCanonicalizationMethod().getAlgorithm());
    Signature2 localSignature2 = null;
    int j;
    // j keeps the index of the first object holding a Signature2. The repeated getObjects().get(j)
    // chains below reach the same object as localSignature2.
    for (j = 0; j < signature.getObjects().size(); j++)
    {
      localSignature2 = ((XmlItem)signature.getObjects().get(j)).getSignature2();
      if (localSignature2 != null) {
        break;
      }
    }
    String str1 = "";
    // Canonical signature data and existing signature time stamps are computed once and reused by
    // both the references time stamp and the archive input.
    String str2 = SignatureUtils.canonicalizeSignatureData(signature, localCanonicalizationMethods);
    String str3 = SignatureUtils.canonicalizeSignatureTimeStamps(signature, localCanonicalizationMethods);
    
    String str4 = "";
    String str5 = "";
    String str6 = "";
    String str7 = "";
    Node localNode1 = null;
    // Each reference group that is absent leaves its string empty, so it adds nothing to later
    // concatenations.
    if (((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getCompleteCertificateRefs() != null) {
      str4 = XmlUtils.canonicalizeToString(localCanonicalizationMethods, ((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getCompleteCertificateRefs().getNode());
    }
    if (((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getCompleteRevocationRefs() != null) {
      str5 = XmlUtils.canonicalizeToString(localCanonicalizationMethods, ((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getCompleteRevocationRefs().getNode());
    }
    if (((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getAttributeCertificateRefs() != null) {
      str6 = XmlUtils.canonicalizeToString(localCanonicalizationMethods, ((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getAttributeCertificateRefs().getNode());
    }
    if (((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getAttributeRevocationRefs() != null) {
      str7 = XmlUtils.canonicalizeToString(localCanonicalizationMethods, ((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getAttributeRevocationRefs().getNode());
    }
    // Only when the signature reports XAdES_C is a SigAndRefs time stamp added first. Its input is
    // the signature data followed by parts in the template's property order. Names are matched
    // case-insensitively and unmatched names are ignored. For example, an order listing the
    // STRINGS[16] name and then the STRINGS[10] name yields str2 + str4 + str5.
    if (signature.getSignatureType() == SignatureType.XAdES_C)
    {
      str1 = str1 + str2;
      Iterator localIterator = ((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getPropertyOrder().iterator();
      while (localIterator.hasNext())
      {
        String str8 = (String)localIterator.next();
        if (str8.equalsIgnoreCase(STRINGS[14])) {
          str1 = str1 + str3;
        } else if (str8.equalsIgnoreCase(STRINGS[16])) {
          str1 = str1 + str4;
        } else if (str8.equalsIgnoreCase(STRINGS[10])) {
          str1 = str1 + str5;
        } else if (str8.equalsIgnoreCase(STRINGS[6])) {
          str1 = str1 + str6;
        } else if (str8.equalsIgnoreCase(STRINGS[7])) {
          str1 = str1 + str7;
        }
      }
      byte[] arrayOfByte1 = localPublicProvider.hashMessage(str1.getBytes(), localTimeStampingProperties.getDigestAlgorithm());
      notifyStart(0);
      TimeStampingResultWrapper localRefsResultWrapper = new TimeStampingResultWrapper();
      // A separate result wrapper is used for this request, so the returned wrapper reflects only
      // the archive time stamp.
      org.mozilla.jss.pkcs7.ContentInfo refsTimeStampToken = localTimeStampingClient.requestTimeStampWithWrapper(arrayOfByte1, localTimeStampingProperties.getDigestAlgorithm(), localRefsResultWrapper, verifyingProperties.getLocalStore(), this.certificateInfoWrapperFactory);
      notifyEnd(0);
      Category localCategory1 = new Category();
      localCategory1.setName(XmlUtils.generateId());
      localCategory1.setValue(localPublicProvider.binToB64(ASN1Utils.encode(refsTimeStampToken)));
      ListElement localListElement = new ListElement();
      localListElement.setTimeStamp(localCategory1);
      // As for the signature time stamp, the canonicalization element is omitted for
      // C14N_OMMIT_COMMENTS.
      if (localCanonicalizationMethods != CanonicalizationMethods.C14N_OMMIT_COMMENTS)
      {
        SignatureMethod localSignatureMethod1 = new SignatureMethod();
        localSignatureMethod1.setAlgorithm(localCanonicalizationMethods.toString());
        localListElement.setCanonicalizationMethod(localSignatureMethod1);
      }
      ((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getSigAndRefsTimeStamps().add(localListElement);
      Node localNode2 = localSignature2.getObject().getSubItem().getNode();
      // The model element gets no node, so the appended node is kept in localNode1 as the fallback
      // used when the time stamps are canonicalized below.
      localNode1 = XmlUtils.appendXmlString(localNode2, new String(localListElement.toBytes(localSignature2.getPrefix(), "", localNode2.getOwnerDocument().getXmlEncoding()), STRINGS[15]));
    }
    // The digest algorithm named by the time-stamping properties is used. Referenced data is fed
    // into it first, so it precedes every string added later.
    MessageDigest localMessageDigest = MessageDigest.getInstance(localTimeStampingProperties.getDigestAlgorithm().toString());
    SignatureUtils.digestReferences(signature, verifyingProperties, localMessageDigest);
    
    // SignedInfo, the manifest value, the optional digest element and every reference element are
    // canonicalized separately. References enter the hash only through a property-order name, as
    // handled below.
    String str9 = XmlUtils.canonicalizeToString(localCanonicalizationMethods, signature.getSignedInfo().getNode());
    String str10 = XmlUtils.canonicalizeToString(localCanonicalizationMethods, signature.getManifest().getValueNode());
    String str11 = "";
    if (signature.getDigest() != null) {
      str11 = XmlUtils.canonicalizeToString(localCanonicalizationMethods, signature.getDigest().getNode());
    }
    String str12 = "";
    for (int i = 0; i < signature.getReferenceArray().length; i++) {
      str12 = str12 + XmlUtils.canonicalizeToString(localCanonicalizationMethods, signature.getReferenceArray()[i].getNode());
    }
    // an element without its own node falls back to the node appended above
    String str13 = "";
    // Time stamps are canonicalized in list order and concatenated.
    for (int i = 0; i < ((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getSigAndRefsTimeStamps().size(); i++)
    {
      Node localNode3 = ((ListElement)((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getSigAndRefsTimeStamps().get(i)).getNode();
      if ((localNode3 == null) && (localNode1 != null)) {
        str13 = str13 + XmlUtils.canonicalizeToString(localCanonicalizationMethods, localNode1);
      } else {
        str13 = str13 + XmlUtils.canonicalizeToString(localCanonicalizationMethods, ((ListElement)((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getSigAndRefsTimeStamps().get(i)).getNode());
      }
    }
    String str14 = "";
    // References-only time stamps follow the same rule, falling back to localNode1 when an element
    // has no node.
    for (int i = 0; i < ((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getRefsOnlyTimeStamps().size(); i++)
    {
      Node localNode3 = ((GroupElement)((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getRefsOnlyTimeStamps().get(i)).getNode();
      if ((localNode3 == null) && (localNode1 != null)) {
        str14 = str14 + XmlUtils.canonicalizeToString(localCanonicalizationMethods, localNode1);
      } else {
        str14 = str14 + XmlUtils.canonicalizeToString(localCanonicalizationMethods, ((GroupElement)((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getRefsOnlyTimeStamps().get(i)).getNode());
      }
    }
    String str15 = "";
    Node localNode4 = null;
    String str16 = "";
    Node localNode5 = null;
    // If either value set is missing, only the missing one is built from the checker's lists and
    // appended. Its returned node is kept, because the model object gets no node, and it serves as
    // a fallback below.
    if ((((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getCertificateValues() == null) || (((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getRevocationValues() == null))
    {
      CertificateValues localCertificateValues = ((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getCertificateValues();
      if (localCertificateValues == null)
      {
        localCertificateValues = SignatureUtils.createCertificateValues(context.getValidCertificates());
        localSignature2.getObject().getSubItem().setCertificateValues(localCertificateValues);
        Node localNode6 = localSignature2.getObject().getSubItem().getNode();
        localNode4 = XmlUtils.appendXmlString(localNode6, new String(localCertificateValues.toBytes(localSignature2.getPrefix(), "", localNode6.getOwnerDocument().getXmlEncoding()), STRINGS[18]));
      }
      RevocationValues localRevocationValues = ((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getRevocationValues();
      if (localRevocationValues == null)
      {
        localRevocationValues = SignatureUtils.createRevocationValues(context.getRevocationEntries());
        localSignature2.getObject().getSubItem().setRevocationValues(localRevocationValues);
        Node localNode6 = localSignature2.getObject().getSubItem().getNode();
        localNode5 = XmlUtils.appendXmlString(localNode6, new String(localRevocationValues.toBytes(localSignature2.getPrefix(), "", localNode6.getOwnerDocument().getXmlEncoding()), STRINGS[18]));
      }
    }
    // Certificate values, whether existing or just added, are canonicalized. Just-added values are
    // read through the node kept above.
    if (((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getCertificateValues() != null)
    {
      Node localNode3 = ((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getCertificateValues().getNode();
      if ((localNode3 == null) && (localNode4 != null)) {
        str15 = str15 + XmlUtils.canonicalizeToString(localCanonicalizationMethods, localNode4);
      } else {
        str15 = str15 + XmlUtils.canonicalizeToString(localCanonicalizationMethods, ((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getCertificateValues().getNode());
      }
    }
    if (((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getRevocationValues() != null)
    {
      Node localNode3 = ((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getRevocationValues().getNode();
      if ((localNode3 == null) && (localNode5 != null)) {
        str16 = str16 + XmlUtils.canonicalizeToString(localCanonicalizationMethods, localNode5);
      } else {
        str16 = str16 + XmlUtils.canonicalizeToString(localCanonicalizationMethods, ((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getRevocationValues().getNode());
      }
    }
    String str17 = "";
    // Attribute certificate and revocation values are optional and contribute an empty string when
    // absent.
    if (((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getAttributeCertificateValues() != null) {
      str17 = str17 + XmlUtils.canonicalizeToString(localCanonicalizationMethods, ((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getAttributeCertificateValues().getNode());
    }
    String str18 = "";
    if (((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getAttributeRevocationValues() != null) {
      str18 = str18 + XmlUtils.canonicalizeToString(localCanonicalizationMethods, ((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getAttributeRevocationValues().getNode());
    }
    String str19 = "";
    // The archive input is built by walking the property order. Most names match
    // case-insensitively, but the STRINGS[12], STRINGS[20] and STRINGS[0] names match by prefix. A
    // prefix match on STRINGS[12] appends all references each time it occurs.
    Iterator localIterator = ((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getPropertyOrder().iterator();
    while (localIterator.hasNext())
    {
      String str20 = (String)localIterator.next();
      if (str20.equalsIgnoreCase(STRINGS[3]))
      {
        str19 = str19 + str3;
      }
      else if (str20.equalsIgnoreCase(STRINGS[5]))
      {
        str19 = str19 + str4;
      }
      else if (str20.equalsIgnoreCase(STRINGS[22]))
      {
        str19 = str19 + str5;
      }
      else if (str20.equalsIgnoreCase(STRINGS[2]))
      {
        str19 = str19 + str6;
      }
      else if (str20.equalsIgnoreCase(STRINGS[17]))
      {
        str19 = str19 + str7;
      }
      else if (str20.startsWith(STRINGS[12]))
      {
        str19 = str19 + str12;
      }
      else if (str20.equalsIgnoreCase(STRINGS[9]))
      {
        str19 = str19 + str13;
      }
      else if (str20.equalsIgnoreCase(STRINGS[11]))
      {
        str19 = str19 + str14;
      }
      else if (str20.equalsIgnoreCase(STRINGS[23]))
      {
        str19 = str19 + str15;
      }
      else if (str20.equalsIgnoreCase(STRINGS[1]))
      {
        str19 = str19 + str16;
      }
      else if (str20.equalsIgnoreCase(STRINGS[19]))
      {
        str19 = str19 + str17;
      }
      else if (str20.equalsIgnoreCase(STRINGS[21]))
      {
        str19 = str19 + str18;
      }
      else if (str20.startsWith(STRINGS[20]))
      {
        // Names with this prefix select one archive time stamp. The name must equal STRINGS[8]
        // plus the time stamp's id, case-sensitively. If several match, the last wins, and if none
        // match, nothing is added.
        String str21 = "";
        for (int k = 0; k < ((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getArchiveTimeStamps().size(); k++)
        {
          Button localButton = (Button)((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getArchiveTimeStamps().get(k);
          if (str20.equals(STRINGS[8] + localButton.getTimeStamp().getId())) {
            str21 = XmlUtils.canonicalizeToString(localCanonicalizationMethods, localButton.getNode());
          }
        }
        str19 = str19 + str21;
      }
      else if (str20.startsWith(STRINGS[0]))
      {
        // Names with this prefix select one validation-data element, whose certificate values id
        // completes STRINGS[13], and it is matched the same way as archive time stamps.
        String str21 = "";
        for (int k = 0; k < ((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getTimeStampValidationData().size(); k++)
        {
          Request localRequest = (Request)((XmlItem)signature.getObjects().get(j)).getSignature2().getObject().getSubItem().getTimeStampValidationData().get(k);
          String str22 = localRequest.getCertificateValues().getId();
          if (str20.equals(STRINGS[13] + str22)) {
            str21 = XmlUtils.canonicalizeToString(localCanonicalizationMethods, localRequest.getNode());
          }
        }
        str19 = str19 + str21;
      }
    }
    // Hash order after the referenced data: SignedInfo, the manifest value, the digest element,
    // then the ordered properties, each encoded with the STRINGS[18] charset. Changing this order
    // changes the digest.
    localMessageDigest.update(str9.getBytes(STRINGS[18]));
    localMessageDigest.update(str10.getBytes(STRINGS[18]));
    localMessageDigest.update(str11.getBytes(STRINGS[18]));
    localMessageDigest.update(str19.getBytes(STRINGS[18]));
    // Objects that do not hold a Signature2 are hashed last, in list order.
    for (int k = 0; k < signature.getObjects().size(); k++)
    {
      XmlItem localXmlItem = (XmlItem)signature.getObjects().get(k);
      if (localXmlItem.getSignature2() == null) {
        NodeDigest.update(localMessageDigest, localCanonicalizationMethods, localXmlItem.getNode());
      }
    }
    // The finished digest is sent as the time-stamp request imprint.
    byte[] arrayOfByte2 = localMessageDigest.digest();
    notifyStart(0);
    TimeStampingResultWrapper localTimeStampResultWrapper = new TimeStampingResultWrapper();
    org.mozilla.jss.pkcs7.ContentInfo archiveTimeStampToken = localTimeStampingClient.requestTimeStampWithWrapper(arrayOfByte2, localTimeStampingProperties.getDigestAlgorithm(), localTimeStampResultWrapper, verifyingProperties.getLocalStore(), this.certificateInfoWrapperFactory);
    notifyEnd(0);
    
    Category localCategory2 = new Category();
    localCategory2.setName(XmlUtils.generateId());
    localCategory2.setValue(localPublicProvider.binToB64(ASN1Utils.encode(archiveTimeStampToken)));
    
    Button localButton2 = new Button();
    // The new archive time stamp is added both to the model list and to the DOM, so a later
    // archive pass over this signature will include it in its input.
    localButton2.setEnabled(true);
    
    localButton2.setTimeStamp(localCategory2);
    if (localCanonicalizationMethods != CanonicalizationMethods.C14N_OMMIT_COMMENTS)
    {
      SignatureMethod localSignatureMethod2 = new SignatureMethod();
      localSignatureMethod2.setAlgorithm(localCanonicalizationMethods.toString());
      localButton2.setCanonicalizationMethod(localSignatureMethod2);
    }
    localSignature2.getObject().getSubItem().getArchiveTimeStamps().add(localButton2);
    
    Node localNode7 = localSignature2.getObject().getSubItem().getNode();
    byte[] arrayOfByte3 = localButton2.toBytes(localSignature2.getPrefix(), "", localNode7.getOwnerDocument().getXmlEncoding());
    
    XmlUtils.appendXmlString(localNode7, new String(arrayOfByte3, STRINGS[18]));
    
    Request localRequest2 = new Request();
    // This flag is set on the archive properties, which is a different object from the one the
    // checker was constructed with in upgradeSignature.
    verifyingProperties.setVerifyWithRevocationValues(false);
    // The time-stamp signer certificate is verified so the checker's lists can supply its
    // validation data.
    context.verifyCertificate(localTimeStampResultWrapper.getSigningCertificate(), false, 1, null);
    
    // The checker's certificate and revocation lists, as left by this verification, become the
    // certificate and revocation values of the new validation-data element. That element is
    // appended after the archive time stamp.
    localRequest2.setCertificateValues(SignatureUtils.createCertificateValues(context.getValidCertificates()));
    localRequest2.setRevocationValues(SignatureUtils.createRevocationValues(context.getRevocationEntries()));
    
    localSignature2.getObject().getSubItem().getTimeStampValidationData().add(localRequest2);
    
    XmlUtils.appendXmlString(localNode7, new String(localRequest2.toBytes(localSignature2.getPrefix(), "", localNode7.getOwnerDocument().getXmlEncoding()), STRINGS[18]));
    
    return localTimeStampResultWrapper;
  }
}
