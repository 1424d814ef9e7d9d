/*
 * Assembles the parts of a XAdES-style XML signature for subclasses. These are the digest
 * references to data and embedded objects, the SignedInfo with its canonicalization and signature
 * method, the signed-properties object (signing time, certificate, policy, role, commitment,
 * optional content timestamp), and the signature value. Reference digests come either from
 * DataReader or from serializing a temporary element, reparsing it, finding it by Id,
 * canonicalizing it with algorithmSet and hashing the result. Signing inputs (signingProperties,
 * passwordContainer, signingResult, notifyStart/notifyEnd) are inherited. The detached flag
 * suppresses the generated Ids in buildSignedInfo, createReference and appendSignatureValue. The
 * object-reference and finish methods change the passed XadesSignature's object list before
 * serializing it.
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

import org.apache.xml.security.c14n.CanonicalizationException;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.ResourceLookup;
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
import pl.com.galmelix.keys.TimeStampClient;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.SignatureRemover;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.algorithm.Algorithm;
import pl.com.galmelix.xml.algorithm.CanonicalizationMethod;
import pl.com.galmelix.xml.algorithm.DigestAlgorithm;
import pl.com.galmelix.xml.algorithm.Enclosure;
import pl.com.galmelix.xml.algorithm.Part;
import pl.com.galmelix.xml.algorithm.Project;
import pl.com.galmelix.xml.algorithm.SegmentList;
import pl.com.galmelix.xml.algorithm.SignatureValue;
import pl.com.galmelix.xml.dsig.SignedInfo;
import pl.com.galmelix.xml.dsig.TransformElement;
import pl.com.galmelix.xml.algorithm.XadesSignature;
import pl.com.galmelix.xml.algorithm.XmlTextElement;
import pl.com.galmelix.xml.uri.AsicContainer;
import pl.com.galmelix.xml.xades.AllSignedDataObjects;
import pl.com.galmelix.xml.element4.Block;
import pl.com.galmelix.xml.xades.CertificateReference;
import pl.com.galmelix.xml.xades.CommitmentTypeId;
import pl.com.galmelix.xml.xades.CommitmentTypeIndication;
import pl.com.galmelix.xml.xades.DataEncoding;
import pl.com.galmelix.xml.xades.Description;
import pl.com.galmelix.xml.xades.DigestAlgAndValue;
import pl.com.galmelix.xml.element4.GroupList;
import pl.com.galmelix.xml.xades.Identifier;
import pl.com.galmelix.xml.element4.Item;
import pl.com.galmelix.xml.xades.MimeType;
import pl.com.galmelix.xml.xades.Prefixes;
import pl.com.galmelix.xml.xades.SignaturePolicyId;
import pl.com.galmelix.xml.element4.SignaturePolicyIdentifier;
import pl.com.galmelix.xml.xades.SignaturePolicyImplied;
import pl.com.galmelix.xml.xades.SignedDataObjectProperties;
import pl.com.galmelix.xml.element4.SignedProperties;
import pl.com.galmelix.xml.element4.SignedReference;
import pl.com.galmelix.xml.element4.SignedSignatureProperties;
import pl.com.galmelix.xml.xades.SignerRole;
import pl.com.galmelix.xml.xades.SigningCertificate;
import pl.com.galmelix.xml.xades.SigningTime;
import pl.com.galmelix.xml.element4.SoapElement;
import pl.com.galmelix.xml.element4.XmlPropertyRef;

public abstract class AbstractXmlSigner extends SigningAdapter2
{
  
  protected SignatureReference currentReference = null;
  
  public void setCurrentReference(SignatureReference currentReference)
  {
    this.currentReference = currentReference;
  }
  
  /**
   * When true, buildSignedInfo, createReference and appendSignatureValue skip generating Id
   * attributes. finishSignature still sets the signature Id unconditionally.
   */
  protected boolean detached = false;
  
  public void setDetached(boolean detached)
  {
    this.detached = detached;
  }
  
  CertificateInfoWrapperFactory certificateInfoFactory = null;
  
  /**
   * Overrides the inherited setter so that the factory is kept in this class's package-private
   * field.
   */
  @Override
  public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory certificateWrapperFactory)
  {
    this.certificateInfoFactory = certificateWrapperFactory;
  }
  
  /**
   * Read from the Settings singleton once, when the instance is created, so later changes to
   * Settings do not reach an existing signer. This one value drives the canonicalization method
   * element, every Transform added here and all canonicalization before hashing.
   */
  protected CanonicalizationMethods algorithmSet = Settings.getInstance().getAlgorithms().getCanonicalizationMethod();
  
  /**
   * Table of 34 slots filled once by the static initializer below. Log keys, qualifiers, MIME
   * values, reference types and namespace names used in this class are read from it by index.
   */
  private static final String[] STRINGS;
  
  static
  {
    // Unpacks the encoded string table: two packed parts, each made of length-prefixed chunks.
    String[] strings = new String[34];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '0';
    int position = -1;
    // Each part has its own key. Every character is XORed with this key combined with one of seven
    // masks, chosen by the character's index within its chunk modulo seven.
    int key = 24;
    boolean lastPart = false;
    while (true)
    {
      // Moving past the length character comes first, so the substring starts at the chunk's first
      // data character.
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
          case 0:
            mask = 89;
            break;
          case 1:
            mask = 123;
            break;
          case 2:
            mask = 5;
            break;
          case 3:
            mask = 29;
            break;
          case 4:
            mask = 22;
            break;
          case 5:
            mask = 73;
            break;
          default:
            mask = 124;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      // Entries are stored in decoding order, so the indices used elsewhere in the class depend on
      // the order of chunks in the two parts.
      strings[count++] = new String(chars).intern();
      // After a chunk is consumed, the character at the new position, if any remains, gives the
      // length of the next chunk.
      if ((position += chunkLength) < packedLength)
      {
        chunkLength = packed.charAt(position);
        continue;
      }
      // The first time the first part runs out, the loop switches to the second part with its own
      // initial chunk length and key. The loop ends when the second part runs out.
      if (lastPart)
      {
        break;
      }
      packed = "";
      packedLength = "".length();
      chunkLength = '\u001c';
      position = -1;
      key = 78;
      lastPart = true;
    }
    STRINGS = strings;
  }
  
  /**
   * Produces the signature value from already prepared SignedInfo bytes. The caller must pass the
   * exact canonical bytes the verifier will rebuild. The digestObjectAlgorithm parameter is not
   * used; the digest comes from signingProperties.
   */
  XadesSignature appendSignatureValue(XadesSignature signature, byte[] signedInfoBytes, SupportedDigestAlgorithm digestObjectAlgorithm)
    throws PasswordException, Exception
    
  {
    // Progress step 1 brackets only the private-key operation. If signing throws, notifyEnd(1) is
    // not reached.
    notifyStart(1);
    LogDispatcher.log(MessageManager.getMessage(STRINGS[5]));

    // The private provider taken from the key/certificate info signs the bytes using the
    // configured digest and the inherited passwordContainer. A wrong password or provider failure
    // propagates as an exception.
    byte[] signValue = signingProperties.getKeyCertInfo().getPrivateProvider().signData(
    signedInfoBytes, 
    signingProperties.getDigestAlgorithm(), 
    signingProperties.getKeyCertInfo(), 
    passwordContainer);
    

    // For key algorithms whose upper-cased name contains this table entry, the raw signature bytes
    // are reshaped by KeyInfoBuilder before encoding. A null key algorithm skips the conversion.
    if ((signingProperties.getKeyCertInfo().getKeyAlgorithm() != null) && (signingProperties.getKeyCertInfo().getKeyAlgorithm().toUpperCase().contains(STRINGS[12]))) {
      signValue = KeyInfoBuilder.convertSignatureValue(signValue);
    }
    LogDispatcher.log(MessageManager.getMessage(STRINGS[25]));
    notifyEnd(1);
    SignatureValue signatureValue = new SignatureValue();
    
    // The signature value is stored as Base64 text produced by the public provider.
    signatureValue.setValue(signingProperties.getPublicProvider().binToB64(signValue));
    if (!detached)
    {
      signatureValue.setId(XmlUtils.generateId());
    }
    signature.setProperties(signatureValue);
    // KeyInfo is rebuilt from the same key/certificate info that signed, so the certificate in the
    // output matches the key used.
    signature.setKeyInfo(
      KeyInfoBuilder.buildKeyInfo(
      signingProperties.getPublicProvider(), 
      signingProperties.getKeyCertInfo()));
    return signature;
  }
  
  /**
   * Builds the signed signature properties. The signing certificate reference is always present,
   * and the policy identifier, signer role and production place are each added only when
   * signingProperties supplies them.
   */
  public SignedSignatureProperties buildSignatureProperties()
    throws Exception
  {
    // The current local time is captured once, and the same Date is formatted as UTC for the
    // element and stored in signingResult, so both report one instant.
    Date signingTime = new GregorianCalendar().getTime();
    
    SigningTime signingTimeElement = new SigningTime();
    signingTimeElement.setValue(DateUtils.formatUtcDate(signingTime));
    if (signingResult != null) {
        signingResult.setTime(signingTime);
    }
    // Exactly one certificate reference, for the signing certificate, is placed in the list,
    // digested with the configured digest algorithm.
    CertificateReference signerCertificateRef = KeyInfoBuilder.buildSigningCertificate(
    signingProperties.getKeyCertInfo(), 
    signingProperties.getPublicProvider(), 
    signingProperties.getDigestAlgorithm());
    
    ArrayList<CertificateReference> certs = new ArrayList<CertificateReference>();
    
    certs.add(signerCertificateRef);
    
    SigningCertificate singningCertificatesElement = new SigningCertificate();
    
    singningCertificatesElement.setCertificates(certs);
    
    SignedSignatureProperties signedSignatureProperties = new SignedSignatureProperties();
    
    signedSignatureProperties.setSigningTime(signingTimeElement);
    
    signedSignatureProperties.setSigningCertificate(singningCertificatesElement);
    if (signingProperties.getSignaturePolicyProperties() != null)
    {
        SignaturePolicyProperties po = signingProperties.getSignaturePolicyProperties();
      
      SignaturePolicyIdentifier signaturePolicy = new SignaturePolicyIdentifier();
      
      // An implied policy is written as an empty SignaturePolicyImplied element, and no identifier
      // or hash is emitted.
      if (po.isImplied()) {
        SignaturePolicyImplied spnull = new SignaturePolicyImplied();
        spnull.setValue("");
        
        signaturePolicy.setSignaturePolicyImplied(spnull);
      }
      else {
        SignaturePolicyId signaturePolicyList = new SignaturePolicyId();
        

        SoapElement spi = new SoapElement();
        Identifier oi = new Identifier();
        
        try
        {
          // The JSS OBJECT_IDENTIFIER constructor is used only to test whether the trimmed
          // identifier parses; the object is discarded. A NumberFormatException selects the other
          // qualifier, and any other exception propagates out of the method.
          new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(po.getIdentifier().trim());
          oi.setQualifier(STRINGS[28]);
        }
        catch (NumberFormatException nfe) {
          oi.setQualifier(STRINGS[20]);
        }
        // The trimmed identifier is written whichever qualifier was chosen.
        oi.setValue(po.getIdentifier().trim());
        
        spi.setIdentifier(oi);
        // The description must be non-null. An empty description leaves out the Description
        // element.
        if (po.getDescription().length() > 0)
        {
          Description uri = new Description();
          uri.setValue(po.getDescription());
          spi.setDescription(uri);
        }
        
        signaturePolicyList.setSigPolicyId(spi);
        

        // The policy hash is copied from the policy properties as given, with the XMLDSIG URI of
        // the policy's own digest algorithm. Nothing here recomputes or checks it.
        DigestAlgAndValue pgdn = new DigestAlgAndValue();
        
        Algorithm dign = new Algorithm();
        dign.setAlgorithm(po.getDigestAlgorithm().getXMLDSIGConstant());
        
        XmlTextElement di = new XmlTextElement();
        di.setValue(po.getDigestValue());
        
        pgdn.setDigestMethod(dign);
        pgdn.setDigestValue(di);
        
        signaturePolicyList.setSigPolicyHash(pgdn);
        
        signaturePolicy.setSignaturePolicyId(signaturePolicyList);
      }
      
      signedSignatureProperties.setSignaturePolicyIdentifier(signaturePolicy);
    }
    
    // Only one claimed role is supported. It is wrapped in a single-element list, then in
    // GroupList, then in SignerRole.
    if (signingProperties.getClaimedRole() != null)
    {
      GroupList signerRoleElement = null;
      
      signerRoleElement = new GroupList();
      ArrayList<String> roles = new ArrayList<String>();
      roles.add(signingProperties.getClaimedRole());
      
      signerRoleElement.setClaimedRoles(roles);
      
      SignerRole claimedRole = new SignerRole();
      
      claimedRole.setClaimedRoles(signerRoleElement);
      
      signedSignatureProperties.setSignerRole(claimedRole);
    }
    
    if (signingProperties.getSignatureProductionPlace() != null) {
        signedSignatureProperties.setSignatureProductionPlace(signingProperties.getSignatureProductionPlace());
    }
    
    return signedSignatureProperties;
  }
  
  /**
   * Sets exactly one commitment type indication covering all signed data objects when a commitment
   * type is configured. With NOT_SET, it clears any existing list. The else branch requires
   * getCommitmentTypeIndications() to be non-null, since it calls size() directly.
   */
  void addCommitmentTypes(SignedDataObjectProperties signedSignatureProperties) {
    if (signingProperties.getCommitmentType() != CommitmentType.NOT_SET)
    {
        Identifier signatureCommitmentIdentifier = new Identifier();
        signatureCommitmentIdentifier.setValue(signingProperties.getCommitmentType()
        .getURI());
      
        CommitmentTypeId commitmentTypeIndication = new CommitmentTypeId();
        commitmentTypeIndication.setIdentifier(signatureCommitmentIdentifier);
      
        CommitmentTypeIndication commitmentTypeIndicationElement = new CommitmentTypeIndication();
        commitmentTypeIndicationElement.setCommitmentTypeId(commitmentTypeIndication);
        // An empty AllSignedDataObjects marks the commitment as applying to every signed object
        // instead of naming object references.
        commitmentTypeIndicationElement.setAllSignedDataObjects(new AllSignedDataObjects());
      
        ArrayList<CommitmentTypeIndication> commitmentTypeList = new ArrayList<CommitmentTypeIndication>();
        commitmentTypeList.add(commitmentTypeIndicationElement);
        
        signedSignatureProperties.setCommitmentTypeIndications(commitmentTypeList);

    }
    else
    {
      if (signedSignatureProperties.getCommitmentTypeIndications().size() > 0) {
          signedSignatureProperties.setCommitmentTypeIndications((ArrayList)null);
      }
    }
  }
  
  /**
   * Describes the signed data object's format. The property points at the reference's Id, carries
   * a description taken from the object's URI name, and sets a MIME type chosen by
   * attach/enveloped mode.
   */
  void addSignedDataObject(SignedDataObjectProperties signedSignatureProperties, Enclosure dataObjectReference, URI objectUri)
    throws URISyntaxException
  {
    // String concatenation turns the reference Id into URI text, so a null Id becomes the text
    // null rather than failing.
    URI objectUri_loc = new URI("" + dataObjectReference.getId());
    Description objectDescription = new Description();
    if (objectUri != null) {
        objectDescription.setValue(ResourceLookup.resolveName(objectUri));
    } else {
        // A fixed table entry is used as the description when no object URI is known.
        objectDescription.setValue(STRINGS[29]);
    }
    MimeType dataObjectFormat = new MimeType();
    DataEncoding objectIdentifier = null;
    // Encoding is set only for attached data that is not enveloped. For example, attached plus
    // enveloped skips this branch and takes the enveloped MIME value, and the encoding stays null.
    if ((signingProperties.isDataAttach()) && (!signingProperties.getSignatureType().isEnveloped())) {
      dataObjectFormat.setValue(STRINGS[11]);
      objectIdentifier = new DataEncoding();
      objectIdentifier.setValue(STRINGS[24]);
    } else {
        dataObjectFormat.setValue(signingProperties.getSignatureType().isEnveloped() ? STRINGS[17] : STRINGS[27]);
    }
    
    XmlPropertyRef signedDataObjectProperties = new XmlPropertyRef();
    signedDataObjectProperties.setObjectReference(objectUri_loc);
    signedDataObjectProperties.setDescription(objectDescription);
    signedDataObjectProperties.setEncoding(objectIdentifier);
    signedDataObjectProperties.setMimeType(dataObjectFormat);
    
    signedSignatureProperties.setDataObjectFormat(signedDataObjectProperties);
  }
  
  /**
   * Builds the signed-properties wrapper for one signature. The data object format, commitment
   * types and optional content timestamp go into the data-object properties,
   * buildSignatureProperties supplies the signer side, and the result targets signatureId.
   */
  protected SignedReference buildSignatureObject(URI dataObjectUri, Enclosure dataObjectReference, String signatureId)
    throws Exception
  {
    LogDispatcher.log(MessageManager.getMessage(STRINGS[32]));
    PublicProvider publicProvider = new PublicProvider();
    
    SignedDataObjectProperties signedSignatureProperties = new SignedDataObjectProperties();
    

    addSignedDataObject(signedSignatureProperties, dataObjectReference, dataObjectUri);
    

    addCommitmentTypes(signedSignatureProperties);
    

    // Requires dataObjectReference to already carry its digest value, because the timestamp
    // request is made over that digest.
    addContentTimestamp(dataObjectReference, signedSignatureProperties);
    

    SignedSignatureProperties signatureProperties = buildSignatureProperties();
    


    SignedProperties xadesObject = new SignedProperties();
    // A fresh Id is generated for SignedProperties even when detached. The finish methods use this
    // Id to locate the element again and reference it.
    xadesObject.setId(XmlUtils.generateId());
    xadesObject.setSignedDataObjectProperties(signedSignatureProperties);
    xadesObject.setSignedSignatureProperties(signatureProperties);
    
    SignedReference signedReference = new SignedReference();
    signedReference.setSignedProperties(xadesObject);
    signedReference.setId(XmlUtils.generateId());
    signedReference.setTarget("" + signatureId);
    LogDispatcher.log(MessageManager.getMessage(STRINGS[13]));
    return signedReference;
  }
  
  /**
   * Adds one content timestamp when a timestamp source is configured. The request covers the
   * already computed digest of the referenced data, not the data itself, and the returned token is
   * stored Base64-encoded.
   */
  private void addContentTimestamp(Enclosure dataObjectReference, SignedDataObjectProperties signedSignatureProperties)
    throws Exception
  {
    if (signingProperties.getContentTimeStamp() != null)
    {
      byte[] timestampResponse = null;
      
      notifyStart(8);
      
      URI objectUri = new URI("" + dataObjectReference.getId());
      
      // The Base64 digest text of the reference is decoded back to raw bytes; this decoded digest
      // is the hash submitted to the timestamp service.
      byte[] hashValue = new PublicProvider().b64ToBin(dataObjectReference.getDigestValue().getValue());
      
      timestampResponse = TimeStampClient.requestTimeStamp(
      hashValue, 
      signingProperties.getContentTimeStamp());
      


      // The Include item points at the reference's Id, tying the timestamp to that one data
      // reference.
      Item elementToStamp = new Item();
      elementToStamp.setUri(objectUri);
      
      Block archiveTag = new Block();
      
      archiveTag.setId(XmlUtils.generateId());
      
      archiveTag.setValue(
      signingProperties.getPublicProvider().binToB64(timestampResponse));
      
      Prefixes archiveTimestamp = new Prefixes();
      ArrayList<Item> elementsToStampList = new ArrayList<Item>();
      elementsToStampList.add(elementToStamp);
      
      archiveTimestamp.setIncludes(elementsToStampList);
      archiveTimestamp.setEncapsulatedTimeStamp(archiveTag);
      
      ArrayList<Prefixes> archiveTimestamps = new ArrayList<Prefixes>();
      
      archiveTimestamps.add(archiveTimestamp);
      
      signedSignatureProperties.setContentTimeStamps(archiveTimestamps);
      
      // If the timestamp request throws, progress step 8 is never closed and the exception
      // propagates.
      notifyEnd(8);
    }
  }
  
  /**
   * Builds the XadesSignature with its SignedInfo. The main data reference comes first, then one
   * digested reference per configured reference wrapper, then the optional signature-type
   * reference. The canonicalization method comes from algorithmSet, and the signature method is
   * picked from the certificate's public-key algorithm.
   */
  protected XadesSignature buildSignedInfo(Enclosure signedDataRef, Enclosure signatureTypeRef, String signatureId)
    throws Exception
  {
    PublicProvider publicProvider = new PublicProvider();
    LogDispatcher.log(MessageManager.getMessage(STRINGS[15]));
    XadesSignature signature = new XadesSignature();
    if (!detached) {
        signature.setId(signatureId);
    }
    DigestAlgorithm digestInformation = new DigestAlgorithm();
    // The same canonicalization URI is reused as the Transform algorithm wherever a transform is
    // added below.
    digestInformation.setAlgorithm(algorithmSet.toString());
    SupportedDigestAlgorithm digestAlgorithm = signingProperties.getDigestAlgorithm();
    List referenceWrappers = signingProperties.getReferenceWrappers();
    List<Enclosure> referencesList = null;
    if ((referenceWrappers != null) && (referenceWrappers.size() > 0))
    {
      referencesList = new ArrayList<Enclosure>();
      // Each wrapper is digested either from its data location or from its in-memory value. The
      // Enclosure points at the source name or at the wrapper's data key respectively.
      for (int i = 0; i < referenceWrappers.size(); i++)
      {
        String digestValue = null;
        Enclosure enclosure = null;
        URI dataObjectUri = ((ReferenceWrapper)referenceWrappers.get(i)).getDataLocation();
        if (dataObjectUri != null)
        {
          ContentSource dataObjectSource = new ContentSource(dataObjectUri);
          byte[] digestValueBin = DataReader.digest(
          dataObjectSource, 
          digestAlgorithm, 
          algorithmSet);
          
          digestValue = publicProvider.binToB64(digestValueBin);
          // Only the path part is set, so the reference URI is the source name without scheme,
          // authority or fragment.
          URI dataObjectUri_fragment = new URI(null, null, dataObjectSource.getName(), null);
          enclosure = createReference(dataObjectUri_fragment, digestValue);
          
        } else {
          ContentSource dataObjectSource = new ContentSource(((ReferenceWrapper)referenceWrappers.get(i))
            .getDataValue());
          
          byte[] digestValueBin = DataReader.digest(
          dataObjectSource, 
          digestAlgorithm, 
          algorithmSet);
          
          digestValue = publicProvider.binToB64(digestValueBin);
          
          // The data key must be a valid URI string; otherwise URISyntaxException propagates.
          URI key = new URI(((ReferenceWrapper)referenceWrappers.get(i)).getDataKey());
          
          enclosure = createReference(key, digestValue);
        }
        
        // A wrapper reference gets a canonicalization transform only when its location has a
        // fragment and the method is not C14N_OMMIT_COMMENTS.
        if ((dataObjectUri != null) && (dataObjectUri.getFragment() != null) && (algorithmSet != CanonicalizationMethods.C14N_OMMIT_COMMENTS))
        {
          SegmentList transformChain = new SegmentList();
          transformChain.setTransform(digestInformation);
          enclosure.setTransforms(transformChain);
        }
        
        referencesList.add(enclosure);
      }
    }
    
    
    // For counter signatures, the main reference's Type is set from the table before any transform
    // handling.
    if ((signingProperties.isCounterSignature())) {
      signedDataRef.setType(STRINGS[0]);
    }
    Algorithm algorithm = new Algorithm();
    algorithm.setAlgorithm(signingProperties.getDigestAlgorithm().getUri());
    // Unlike the wrapper case, either condition is enough here. For example, a URI without
    // fragment under C14N_OMMIT_COMMENTS gets no transform, but the same URI under another method
    // does.
    if ((signedDataRef.getUri().getFragment() != null) || (algorithmSet != CanonicalizationMethods.C14N_OMMIT_COMMENTS))
    {
      SegmentList transformChain = null;
      transformChain = signedDataRef.getTransforms();
      boolean hasTransform = false;
      if (transformChain != null) {
        // only the last transform in the chain decides
        for (int i = 0; i < transformChain.getTransforms().size(); i++)
        {
          TransformElement transform = (TransformElement)transformChain.getTransforms()
            .get(i);
          hasTransform = CanonicalizationMethods.fromAlgorithm(transform.getAlgorithm()) != null;
        }
      }
      // If the existing chain is null or its last transform is not a known canonicalization
      // method, it is replaced by a new chain holding only the canonicalization transform. Earlier
      // transforms are then dropped.
      if (!hasTransform)
      {
        transformChain = new SegmentList();
        transformChain.setTransform(digestInformation);
        signedDataRef.setTransforms(transformChain);
      }
    }
    SignedInfo signedInfo = new SignedInfo();
    // The signature method is selected by comparing the certificate's public-key algorithm name
    // with two table entries, ignoring case. Anything else falls back to the RSA constant for the
    // configured digest.
    if (signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithm()
        .equalsIgnoreCase(STRINGS[31])) {
        signedInfo.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantDSA(signingProperties.getDigestAlgorithm()));
    } else if (signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithm()
        .equalsIgnoreCase(STRINGS[26])) {
        signedInfo.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantECDSA(signingProperties.getDigestAlgorithm()));
    } else {
      signedInfo.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantRSA(signingProperties.getDigestAlgorithm()));
    }
    Project signatureSigningObject = new Project();
    if (!detached) {
      signatureSigningObject.setId(XmlUtils.generateId());
    }
    // Reference order is fixed: main data reference, then wrapper references in list order, then
    // the signature-type reference when given.
    signatureSigningObject.getReferences().add(signedDataRef);
    if (referencesList != null) {
      for (int j = 0; j < referencesList.size(); j++) {
          ((ArrayList)signatureSigningObject.getReferences()).add(referencesList.get(j));
      }
    }
    if (signatureTypeRef != null) {
        signatureSigningObject.getReferences().add(signatureTypeRef);
    }
    CanonicalizationMethod canonicalizationMethod = new CanonicalizationMethod();
    canonicalizationMethod.setAlgorithm(algorithmSet.toString());
    
    signatureSigningObject.setCanonicalizationMethod(canonicalizationMethod);
    
    signatureSigningObject.setSignatureMethod(signedInfo);
    
    signature.setSignedInfo(signatureSigningObject);
    
    LogDispatcher.log(MessageManager.getMessage(STRINGS[7]));
    return signature;
  }
  
  /**
   * Produces the embedded data object. With Base64 encoding configured, the source is read as
   * Base64 content. Otherwise the content is read as canonicalized XML, and on any failure the
   * method falls back to Base64-encoding the raw stream.
   */
  protected Part buildDataObject(ContentSource source)
    throws Exception
  {
    if (signingProperties.isEncodeToBase64()) {
      LogDispatcher.log(MessageManager.getMessage(STRINGS[16]));
      
      Part dataObject = new Part();
      dataObject.setEncoding(STRINGS[10]);
      dataObject.setId(XmlUtils.generateId());
      dataObject.setMimeType(STRINGS[19]);
      
      LogDispatcher.log(MessageManager.getMessage(STRINGS[2]));
      
      // The Base64 path never tries XML parsing, so it accepts arbitrary binary content.
      dataObject.setContent(DataReader.readBase64(source));
      
      LogDispatcher.log(MessageManager.getMessage(STRINGS[33]));
      LogDispatcher.log(MessageManager.getMessage(STRINGS[1]));
      return dataObject;
    }
    try
    {
      Part dataObject = new Part();
      dataObject.setId(XmlUtils.generateId());
      dataObject.setMimeType(STRINGS[18]);
      
      // DataReader receives algorithmSet so the inline content is prepared with the same
      // canonicalization used for digests.
      dataObject.setContent(DataReader.readContent(source, algorithmSet));
      return dataObject;
    }
    catch (Exception ie) {
      LogDispatcher.log(STRINGS[23] + ie.getMessage());
      System.err.println(STRINGS[14] + ie.getMessage());
      LogDispatcher.log(MessageManager.getMessage(STRINGS[3]));
      
      Part dataObject = new Part();
      dataObject.setEncoding(STRINGS[10]);
      dataObject.setId(XmlUtils.generateId());
      dataObject.setMimeType(STRINGS[19]);
      
      LogDispatcher.log(MessageManager.getMessage(STRINGS[2]));
      PublicProvider publicProvider = new PublicProvider();
      InputStream input = null;
      try
      {
        input = DataReader.openStream(source);
        
        // The whole raw stream is Base64-encoded by the public provider. Errors here are not
        // caught and propagate to the caller.
        dataObject.setContent(publicProvider.binToB64Bytes(input));
      }
      finally
      {
        // The stream is closed in finally so it is released on both success and failure.
        // Exceptions from close are ignored so they cannot hide the outcome of encoding.
        try {
          if (input != null) {
              input.close();
          }
        }
        catch (Exception ie2) {}
      }
      


      LogDispatcher.log(MessageManager.getMessage(STRINGS[33]));
      
      LogDispatcher.log(MessageManager.getMessage(STRINGS[9]));
      return dataObject;
    }
  }
  
  /**
   * Parses the named fragment from the buffer and, when configured and the node passes
   * hasChildWithName, removes every element matching the namespace and local name from the table
   * across the whole owner document. Any exception is printed and swallowed, so the caller gets
   * null if parsing failed.
   */
  protected Node parseAndStripSignature(String fragmentName, byte[] buffer)
  {
    Node node = null;
    ByteArrayInputStream bais = null;
    try {
      bais = new ByteArrayInputStream(buffer);
      node = XmlUtils.parseFragment(fragmentName, bais);
      if ((signingProperties.isRemoveExistedSignature()) && (XmlUtils.hasChildWithName(node)))
      {
        Document doc = node.getOwnerDocument();
        
        // The search runs on the owner document, not just the fragment node, so matches outside
        // the fragment are removed too.
        NodeList signatures = doc.getElementsByTagNameNS(STRINGS[4], STRINGS[21]);
        
        SignatureRemover domSignatureRemover = new SignatureRemover();
        
        domSignatureRemover.removeAll(signatures);
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return node;
  }
  
  /**
   * Common factory for references: it sets the URI, the digest method URI of the configured digest
   * algorithm and the given Base64 digest value. An Id is generated only when not detached.
   */
  protected Enclosure createReference(URI signedDataObjectUri, String digestValue)
  {
    Enclosure reference = new Enclosure();
    reference.setUri(signedDataObjectUri); if (!detached) {
        reference.setId(XmlUtils.generateId());
    }
    Algorithm digestMethodAlgorithm = new Algorithm();
    digestMethodAlgorithm.setAlgorithm(signingProperties.getDigestAlgorithm().getUri());
    XmlTextElement digestValueElement = new XmlTextElement();
    digestValueElement.setValue(digestValue);
    reference.setDigestMethod(digestMethodAlgorithm);
    reference.setDigestValue(digestValueElement);
    return reference;
  }
  
  /**
   * Digests the data source for the main reference. Without a location fragment, the whole source
   * is digested without canonicalization. With a fragment, the document is read, the fragment is
   * parsed and optionally stripped of existing signatures, and it is canonicalized with
   * algorithmSet before hashing.
   */
  protected Enclosure createDataReference(ContentSource source)
    throws TransportException, ProviderException, CanonicalizationException
  {
    byte[] digestValueBin = null;
    
    LogDispatcher.log(MessageManager.getMessage(STRINGS[30]));
    PublicProvider publicProvider = new PublicProvider();
    if ((source.getLocation() == null) || (source.getLocation().getFragment() == null)) {
      digestValueBin = DataReader.digest(
      source, 
      signingProperties.getDigestAlgorithm(), 
      null);
    } else {
      // The full resource at the location is read into memory, and parseAndStripSignature selects
      // the fragment named by the URI fragment.
      byte[] buffer = DataReader.readData(source.getLocation());
      Node node = parseAndStripSignature(
      source.getLocation().getFragment(), buffer);
      

      byte[] canonicalizedSignedInfo = XmlUtils.canonicalize(
      algorithmSet, 
      node);
      
      digestValueBin = publicProvider.hashMessage(
      canonicalizedSignedInfo, 
      signingProperties.getDigestAlgorithm());
    }
    
    LogDispatcher.log(MessageManager.getMessage(STRINGS[8]));
    
    String digestValue = publicProvider.binToB64(digestValueBin);
    
    // The reference URI comes from the source's own reference URI, not from the location used for
    // reading.
    Enclosure reference = createReference(source
      .getReferenceUri(), digestValue);
    
    return reference;
  }
  
  /**
   * Computes the reference to an embedded object. The object is set as the signature's only object
   * (replacing any list present), the signature is serialized in the configured encoding and
   * reparsed, and the object is found by Id. That element is canonicalized and digested, so the
   * digest reflects the object as it appears within the serialized signature.
   */
  protected Enclosure createObjectReference(Part dataObject, XadesSignature signature)
    throws CanonicalizationException, URISyntaxException, ParserConfigurationException, SAXException, ProviderException, NoSuchAlgorithmException
    
  {
    ArrayList<Part> objectList = new ArrayList<Part>();
    
    objectList.add(dataObject);
    
    signature.setObjects(objectList);
    String targetEncoding = signingProperties.getEncoding();
    byte[] signatureElement = signature.toXml("", targetEncoding);
    
    Document signatureDoc = XmlUtils.parseDocumentBytes(signatureElement);
    
    byte[] canonicalizedXML = XmlUtils.canonicalizeAndDigest(
    algorithmSet, 
    XmlUtils.findById(dataObject.getId(), signatureDoc), 
    signingProperties.getDigestAlgorithm());
    

    // The value returned by canonicalizeAndDigest is already the digest, and here it is only
    // Base64-encoded.
    String digestValue = signingProperties.getPublicProvider().binToB64(canonicalizedXML);

    // The reference URI is the object's Id as text.
    Enclosure reference = createReference(new URI("" + dataObject
      .getId()), digestValue);

    return reference;
  }
  
  /**
   * Node-based variant of createObjectReference. The serialized signature is temporarily appended
   * under the given node so the object is canonicalized within that document, using the document's
   * own XML encoding. The appended node is removed again before returning.
   */
  protected Enclosure createObjectReferenceFromNode(Part dataObject, XadesSignature signature, Node object)
    throws Exception
  {
    ArrayList<Part> objectList = new ArrayList<Part>();
    
    objectList.add(dataObject);
    
    signature.setObjects(objectList);
    String targetEncoding = object.getOwnerDocument().getXmlEncoding();
    Node signatureNode = XmlUtils.appendXml(object, signature
      .toXml("", targetEncoding));
    

    byte[] canonicalizedXML = XmlUtils.canonicalize(
    algorithmSet, 
    XmlUtils.findById(dataObject.getId(), signatureNode
    .getOwnerDocument()));
    
    byte[] canonicalizedXML_sha1 = signingProperties.getPublicProvider().hashMessage(canonicalizedXML, signingProperties.getDigestAlgorithm());
    

    String digestValue = signingProperties.getPublicProvider().binToB64(canonicalizedXML_sha1);
    
    // Removal follows hashing so the caller's document is left without the temporary signature. If
    // an earlier step throws, the node stays attached.
    XmlUtils.removeNode(object, signatureNode);
    
    Enclosure reference = createReference(new URI("" + dataObject
      .getId()), digestValue);

    return reference;
  }
  
  /**
   * Completes the signed-properties part and returns the reference to it, or null for plain
   * XMLDSIG signatures. The signature Id is set first, even when detached and even for XMLDSIG.
   */
  protected Enclosure finishSignature(XadesSignature signature, URI objectUri, Enclosure documentRef, String signatureId)
    throws Exception
  {
    byte[] signedPropsCanonicalizedXML = null;
    PublicProvider publicProvider = new PublicProvider();
    
    Enclosure propsReference = null;
    signature.setId(signatureId);
    if (signingProperties.getSignatureType().isXMLDSIG())
    {
      return propsReference;
    }
    
    // The signed properties are added to the signature's objects before serializing, so they can
    // be found by Id in the parsed output.
    SignedReference objectsRef = buildSignatureObject(objectUri, documentRef, signatureId);
    

    Part signatureObjects = new Part();
    signatureObjects.setSignedReference(objectsRef);
    signature.getObjects().add(signatureObjects);
    

    byte[] signedPropertiesBuffer = null;
    
    // For ASiC output the signature is serialized inside the container element, so
    // canonicalization sees the same surrounding context as the final container.
    if (signingProperties.isAsic())
    {
      AsicContainer container = new AsicContainer();
      List<XadesSignature> list = new ArrayList<XadesSignature>();
      list.add(signature);
      container.setSignatures(list);
      

      signedPropertiesBuffer = container.toXml("", signingProperties.getEncoding());

    }
    else
    {
      signedPropertiesBuffer = signature.toXml("", signingProperties.getEncoding());
    }
    Document signedPropsDoc = XmlUtils.parseDocumentBytes(signedPropertiesBuffer);
    

    // Only the SignedProperties element, located by the Id generated in buildSignatureObject, is
    // canonicalized and hashed.
    signedPropsCanonicalizedXML = XmlUtils.canonicalize(
    algorithmSet, 
    XmlUtils.findById(objectsRef
    .getSignedProperties().getId(), signedPropsDoc));
    
    byte[] signedProps_hashValue = signingProperties.getPublicProvider().hashMessage(
    signedPropsCanonicalizedXML, 
    signingProperties.getDigestAlgorithm());
    
    String digestValue = publicProvider.binToB64(signedProps_hashValue);
    propsReference = createReference(new URI("" + objectsRef
    .getSignedProperties().getId()), digestValue);
    
    // This reference Type comes from a different table entry than the one used in
    // finishSignatureFromNode.
    propsReference.setType(STRINGS[6]);
    

    DigestAlgorithm digestInformation = new DigestAlgorithm();
    digestInformation.setAlgorithm(algorithmSet.toString());
    // The canonicalization transform is attached unless the method is C14N_OMMIT_COMMENTS,
    // matching how the main reference is handled in buildSignedInfo.
    if (algorithmSet != CanonicalizationMethods.C14N_OMMIT_COMMENTS)
    {
      SegmentList transformChain = new SegmentList();
      transformChain.setTransform(digestInformation);
      propsReference.setTransforms(transformChain);
    }
    if (signingResult != null)
    {
      // Signed attributes are recorded in signingResult from the same SignedProperties object that
      // was hashed.
      signingResult.setAttributes(KeyInfoBuilder.buildSignedAttributes(objectsRef
      .getSignedProperties(), signingProperties
      .getDigestAlgorithm(), null));
    }
    return propsReference;
  }
  
  /**
   * Node-based variant of finishSignature. Unlike finishSignature, it does not set the signature
   * Id, and it hashes the signed properties after temporarily appending the serialized signature
   * to the given node. It returns null for XMLDSIG signatures.
   */
  protected Enclosure finishSignatureFromNode(Node document, XadesSignature signature, URI objectUri, Enclosure documentRef, String signatureId)
    throws Exception
  {
    byte[] signedPropsCanonicalizedXML = null;
    PublicProvider publicProvider = new PublicProvider();
    
    Enclosure propsReference = null;
    if (signingProperties.getSignatureType().isXMLDSIG())
    {
      return propsReference;
    }
    
    SignedReference objectsRef = buildSignatureObject(objectUri, documentRef, signatureId);
    

    Part signatureObjects = new Part();
    signatureObjects.setSignedReference(objectsRef);
    signature.getObjects().add(signatureObjects);
    

    byte[] signedPropertiesBuffer = null;
    
    // The target document's own XML encoding is used when the node belongs to a document.
    // Otherwise the configured encoding is used.
    if (document.getOwnerDocument() != null) {
      signedPropertiesBuffer = signature.toXml(
      "", 
      document.getOwnerDocument().getXmlEncoding());
    } else {
        signedPropertiesBuffer = signature.toXml("", signingProperties
        .getEncoding());
    }
    Node signedPropsNode = null;
    // The temporary signature is placed in the target document so canonicalization of the signed
    // properties happens in that document's context.
    signedPropsNode = XmlUtils.appendXml(document, signedPropertiesBuffer);
    

    byte[] canonicalizedXML = XmlUtils.canonicalize(algorithmSet, XmlUtils.findById(objectsRef
      .getSignedProperties().getId(), signedPropsNode
      .getOwnerDocument()));
    

    byte[] canonicalizedXML_sha1 = publicProvider.hashMessage(canonicalizedXML, signingProperties
      .getDigestAlgorithm());
    
    String digestValue = publicProvider.binToB64(canonicalizedXML_sha1);
    
    URI signedPropsUri = new URI("" + objectsRef
    .getSignedProperties().getId());
    // The temporary node is removed after hashing, leaving the caller's document as it was. An
    // exception before this line leaves the node attached.
    XmlUtils.removeNode(document, signedPropsNode);
    
    propsReference = createReference(signedPropsUri, digestValue);
    // The type comes from a different table entry than the one used in finishSignature.
    propsReference.setType(STRINGS[22]);
    

    DigestAlgorithm digestInformation = new DigestAlgorithm();
    digestInformation.setAlgorithm(algorithmSet.toString());
    if (algorithmSet != CanonicalizationMethods.C14N_OMMIT_COMMENTS)
    {
      SegmentList transformChain = new SegmentList();
      transformChain.setTransform(digestInformation);
      propsReference.setTransforms(transformChain);
    }
    if (signingResult != null)
    {
      signingResult.setAttributes(KeyInfoBuilder.buildSignedAttributes(objectsRef
      .getSignedProperties(), signingProperties
      .getDigestAlgorithm(), null));
    }
    return propsReference;
  }
}
