package pl.com.galmelix.crypto.library.helper;

import javax.swing.tree.DefaultMutableTreeNode;

import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.transport.TransportChannel;
import pl.com.galmelix.xml.model.AlgorithmData;
import pl.com.galmelix.xml.model.AlgorithmEntry;
import pl.com.galmelix.xml.model.CounterSignature;
import pl.com.galmelix.xml.model.FooterData;
import pl.com.galmelix.xml.model.KeyEntryData;
import pl.com.galmelix.xml.model.KeyInfoData;
import pl.com.galmelix.xml.model.NodeData;
import pl.com.galmelix.xml.model.ReceiverData;
import pl.com.galmelix.xml.model.SenderData;
import pl.com.galmelix.xml.model.SignatureEntry;
import pl.com.galmelix.xml.model.SigningList;
import pl.com.galmelix.xml.model.XmlInfoData;
import pl.com.galmelix.xml.model.cert.CertificateData;
import pl.com.galmelix.xml.model.encryption.EncryptionData;
import pl.com.galmelix.xml.model.process.DecrypterData;
import pl.com.galmelix.xml.model.process.ElementData;
import pl.com.galmelix.xml.model.process.ProcessInfo;
import pl.com.galmelix.xml.model.process.VerifierData;

/**
 * Node of the task list tree that holds the data attached to a single task.
 */
public class TaskListTreeNode extends DefaultMutableTreeNode {

  private static final long serialVersionUID = 3692383156190328219L;

  // define data storage
  private KeyEntryData keyEntry = null;
  private SignatureEntry request = null;
  private CertificateData certData = null;
  private EncryptionData encryptionInfo = null;
  private KeyInfoData keyInfo = null;
  private CounterSignature signatureInfo = null;
  private XmlInfoData xmlInfo = null;
  private ElementData identityInfo = null;

  private VerifierData verifierInfo = null;
  private DecrypterData decrypterInfo = null;
  private AlgorithmData algorithmInfo = null;
  private AlgorithmEntry[] entries = null;

  private SenderData senderInfo = null;
  private ReceiverData receiverInfo = null;
  private SigningList headerInfo = null;
  private FooterData footerInfo = null;

  private SignatureWrapper signature = null;
  private boolean verified = false;
  private boolean decrypted = false;
  private TransportChannel requestChannel = null;
  private TransportChannel responseChannel = null;

  private String label = null;

  private static TaskProcessor[] processors;

  static {
        if (getProcessors()!=null) {
            setProcessors(new TaskProcessor[1]);
        }
  }

  public String getLabel() {
      return label;
  }
  
  public void setLabel(String label) {
  this.label = label;
  }

  /**
   * Quickly tells us if there is encryption info stored in this tree node.
   *
   * @return True when this node has encryption info linked to it, False when
   *   it doesn't.
   */
  public boolean hasEncryptionInfo() {

    if (encryptionInfo != null) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Quickly tells us if certificate data is stored in this tree node.
   *
   * @return True when certificate data is stored in the node, and False when
   *   it is not.
   */
  public boolean hasCertData() {

    if (certData != null) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
  * Returns the "primary" information from this task tree node. The primary
  * data type for the node is considered to be, in order (from highest to
  * lowest) key entry, certificate data and encryption information.
  *
  * @return NodeData The primary data object stored in this node, or null if
  *   no data has been set.
  */
  public NodeData getPrimaryInfo() {
    TaskProcessor[] processors = getProcessors();
    if (processors == null && hasKeyEntry()) {
      return keyEntry;
    }

    if (processors == null && hasCertData()) {
      return certData;
    }

    if (processors != null ? hasKeyEntry() : hasEncryptionInfo()) {
      return encryptionInfo;
    }

    return null;
  }

  /**
   * Tells whether a key entry, certificate data or encryption info is stored
   * in this tree node.
   *
   * @return True when any of them is set; False otherwise.
   */
  public boolean hasAnyInfo() {
    TaskProcessor[] processors = getProcessors();
    if (processors == null && hasKeyEntry()) {
      return true;
    }
    if (processors == null ) {
      if (hasCertData()) {
        return true;
      }
      if (processors != null || hasEncryptionInfo()) {
        return true;
      }
    }

    return processors != null && hasKeyEntry();
  }

  /**
   * Tells whether verifier or decrypter info is stored in this tree node.
   *
   * @return True when either of them is set; False otherwise.
   */
  public boolean hasVerifyInfo() {
    TaskProcessor[] processors = getProcessors();
    if (processors == null) {
      if (hasVerifierInfo()) {
        return true;
      }

      if (processors != null) return ( hasDecrypterInfo() );
      else {
        if (hasDecrypterInfo()) {
          return true;
        }
      }
    }
    return processors != null && hasVerifierInfo();
  }

  /**
   * Tells whether a key entry is stored in this tree node.
   *
   * @return True when a key entry is set; False otherwise.
   */
  public boolean hasKeyEntry() {

    if (keyEntry != null) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Tells whether signature info is stored in this tree node.
   *
   * @return True when signature info is set; False otherwise.
   */
  public boolean hasSignatureInfo() {

    if (signatureInfo != null) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Quickly tells us if there is verifier info stored in this tree node.
   *
   * @return True when this node has verifier info linked to it, False when
   *   it doesn't.
   */
  public boolean hasVerifierInfo() {

    if (verifierInfo != null) {
      return true;
    }
    else {
      return false;
    }
  }

  public boolean hasDecrypterInfo() {

    if (decrypterInfo != null) {
      return true;
    }
    else {
      return false;
    }
  }

  public boolean hasAlgorithmInfo() {
    if (algorithmInfo != null)
      return true;
    else
      return false;
  }

  public boolean hasSenderInfo() {
    if (senderInfo != null)
      return true;
    else
      return false;
  }

  public boolean hasHeaderInfo() {
    if (headerInfo != null)
      return true;
    else
      return false;
  }

  /**
   * Returns the decrypter info when it is set, otherwise the verifier info,
   * or null when neither is set.
   *
   * @return ProcessInfo
   */
  public ProcessInfo getVerifierOrDecrypter() {
    TaskProcessor[] processors = getProcessors();
    if (processors == null && hasDecrypterInfo()) {
      return decrypterInfo;
    }
    
    if (processors != null ? !hasDecrypterInfo() : !hasVerifierInfo()) return null;
    return verifierInfo;
  }

  public boolean hasXmlInfo() {

    return xmlInfo != null;
  }

  /**
   *
   * @return boolean Whether this node has been verified
   */
  public boolean isVerified() {
      return verified;
  }
  
  /**
   * Sets the verified flag and clears both channels.
   *
   * @param verified boolean
   */
  public void setVerified(boolean verified) {
      this.verified = verified;
      requestChannel = null;
      responseChannel = null;
  }

  /**
   * 
   * @return boolean
   */
  public boolean isDecrypted() {
      return decrypted;
  }

  /**
   * @param original boolean
   */
  public void setDecrypted(boolean original) {
      decrypted = original;
  }

  /**
  * Sets the request and the encryption info of this node.
  *
  * @param request SignatureEntry
  * @param encryptionInfo EncryptionData
  */
  public void setRequestAndEncryptionInfo(SignatureEntry request,
                                          EncryptionData encryptionInfo) {
      this.encryptionInfo = encryptionInfo;
      this.request = request;
  }

  /**
  * Sets the request and the certificate data of this node.
  *
  * @param request SignatureEntry
  * @param certData CertificateData
  */
  public void setRequestAndCertData(SignatureEntry request,
                                    CertificateData certData) {
      this.certData = certData;
      this.request = request;
  }

  /**
  * Sets the request and the key entry of this node.
  *
  * @param request SignatureEntry
  * @param keyEntry KeyEntryData
  */
  public void setRequestAndKeyEntry(SignatureEntry request,
                                    KeyEntryData keyEntry) {
      this.keyEntry = keyEntry;
      this.request = request;
  }

  /**
   * Sets the signature info and the key info of this node.
   *
   * @param signatureInfo CounterSignature
   * @param keyInfo KeyInfoData
   */
  public void setSignatureAndKeyInfo(CounterSignature signatureInfo, KeyInfoData keyInfo) {
      this.keyInfo = keyInfo;
      this.signatureInfo = signatureInfo;
  }

  /**
   * Sets the signature info, the key info and the xml info of this node.
   *
   * @param signatureInfo CounterSignature
   * @param keyInfo KeyInfoData
   * @param xmlInfo XmlInfoData
   */
  public void setSignatureKeyAndXmlInfo(CounterSignature signatureInfo,
                                        KeyInfoData keyInfo,
                                        XmlInfoData xmlInfo) {
      this.keyInfo = keyInfo;
      this.signatureInfo = signatureInfo;
      this.xmlInfo = xmlInfo;
  }

  /**
   * Returns the request.
   *
   * @return SignatureEntry
   */
  public SignatureEntry getRequest() {

    return request;
  }

  /**
   *
   * @param request SignatureEntry
   */
  public void setRequest(SignatureEntry request) {
      this.request = request;
  }


  /**
  * Returns the key entry.
  *
  * @return KeyEntryData
  */
  public KeyEntryData getKeyEntry() {

    return keyEntry;
  }

  /**
  * Sets the key entry.
  *
  */
  public void setKeyEntry(KeyEntryData keyEntry) {
      this.keyEntry = keyEntry;
  }

  /**
  * Sets the identity info and the verifier info of this node.
  *
  * @param signature ElementData the identity info
  * @param verifierInfo
  */
  public void setIdentityAndVerifier(ElementData signature, VerifierData verifierInfo) {
      this.verifierInfo = verifierInfo;
      this.identityInfo = signature;
  }

  public void setIdentityAndDecrypter(ElementData signature,
                                      DecrypterData decrypterInfo) {
      this.decrypterInfo = decrypterInfo;
      this.identityInfo = signature;
  }

  public TaskListTreeNode() {
    super();
  }

  public TaskListTreeNode(Object userObject, boolean allowsChildren) {
    super(userObject, allowsChildren);
  }

  public TaskListTreeNode(Object userObject) {
    super(userObject);
  }


  /**
   * Returns the xmlInfo.
   * @return XmlInfoData
   */
  public XmlInfoData getXmlInfo() {
    return xmlInfo;
  }

  /**
   * Sets the xmlInfo.
   * @param xmlInfo The xmlInfo to set
   */
  public void setXmlInfo(XmlInfoData xmlInfo) {
    this.xmlInfo = xmlInfo;
  }

  /**
   * Returns the signatureInfo.
   * @return CounterSignature
   */
  public CounterSignature getSignatureInfo() {
    return signatureInfo;
  }

  /**
   * Sets the signatureInfo.
   * @param signatureInfo The signatureInfo to set
   */
  public void setSignatureInfo(CounterSignature signatureInfo) {
    this.signatureInfo = signatureInfo;
  }

  /**
   * Returns the keyInfo.
   * @return KeyInfoData
   */
  public KeyInfoData getKeyInfo() {
    return keyInfo;
  }

  /**
   * Sets the keyInfo.
   * @param response The keyInfo to set
   */
  public void setKeyInfo(KeyInfoData response) {
    this.keyInfo = response;
  }

  /**
   * Returns the signature.
   * @return SignatureWrapper
   */
  public SignatureWrapper getSignature() {
    return signature;
  }

  /**
   * Sets the signature.
   * @param signatureFactory The signature to set
   */
  public void setSignature(SignatureWrapper signatureFactory) {
    this.signature = signatureFactory;
  }

  /**
   * Returns the requestChannel.
   * @return TransportChannel
   */
  public TransportChannel getRequestChannel() {
    return requestChannel;
  }

  /**
   * Sets the requestChannel.
   * @param requestChannel The requestChannel to set
   */
  public void setRequestChannel(TransportChannel requestChannel) {
    this.requestChannel = requestChannel;
  }

  /**
   * Returns the responseChannel.
   * @return TransportChannel
   */
  public TransportChannel getResponseChannel() {
    return responseChannel;
  }

  /**
   * Sets the responseChannel.
   * @param responseChannel The responseChannel to set
   */
  public void setResponseChannel(TransportChannel responseChannel) {
    this.responseChannel = responseChannel;
  }

  /**
   * @return CertificateData
   */
  public CertificateData getCertData() {
    return certData;
  }

  /**
   * @return EncryptionData
   */
  public EncryptionData getEncryptionInfo() {
    return encryptionInfo;
  }

  /**
   * @return VerifierData
   */
  public VerifierData getVerifierInfo() {
    return verifierInfo;
  }

  /**
   * Sets the verifierInfo.
   * @param info The verifierInfo to set
   */
  public void setVerifierInfo(VerifierData info) {
      this.verifierInfo = info;
  }

  /**
   * Returns the decrypterInfo.
   * @return DecrypterData
   */
  public DecrypterData getDecrypterInfo() {
    return decrypterInfo;
  }

  /**
   * Sets the decrypterInfo.
   * @param decrypterInfo The decrypterInfo to set
   */
  public void setDecrypterInfo(DecrypterData decrypterInfo) {
    this.decrypterInfo = decrypterInfo;
  }

  /**
   * Returns the identityInfo.
   * @return ElementData
   */
  public ElementData getIdentityInfo() {
    return identityInfo;
  }

  /**
   * Sets the identityInfo.
   * @param identityInfo The identityInfo to set
   */
  public void setIdentityInfo(ElementData identityInfo) {
    this.identityInfo = identityInfo;
  }


  /**
   * Sets the algorithm info and its list of entries for this node of the
   * task list tree.
   *
   * @param sourceEncryptionAlgorithmInfo
   * @param sourceEncryptionListInfo
   */
   public void setAlgorithmAndEntries(AlgorithmData sourceEncryptionAlgorithmInfo,
                                      AlgorithmEntry[] sourceEncryptionListInfo) {
       algorithmInfo = sourceEncryptionAlgorithmInfo;
       entries = sourceEncryptionListInfo;
  }

  /**
   * Returns the algorithm info of this node of the task list tree.
   *
   * @return AlgorithmData
   */
  public AlgorithmData getAlgorithmInfo() {
    return algorithmInfo;
  }

  /**
   * This method allows a sender and receiver to be associated with this node of
   * the task list tree.
   *
   * @param sourceSenderInfo
   * @param sourceReceiverInfo
   */
  public void setSenderAndReceiver(SenderData sourceSenderInfo,
                                   ReceiverData sourceReceiverInfo) {
      senderInfo = sourceSenderInfo;
      receiverInfo = sourceReceiverInfo;
  }

  /**
   * Returns the sender info of this node of the task list tree.
   *
   * @return SenderData
   */
  public SenderData getSenderInfo() {
    return senderInfo;
  }

  /**
   * Returns the receiver info of this node of the task list tree.
   *
   * @return ReceiverData
   */
  public ReceiverData getReceiverInfo() {
    return receiverInfo;
  }

  /**
   * This method allows a header and footer to be associated with this node of
   * the task list tree.
   *
   * @param sourceHeaderInfo
   * @param sourceFooterInfo
   */
  public void setHeaderAndFooter(SigningList sourceHeaderInfo,
                                 FooterData sourceFooterInfo) {
      headerInfo = sourceHeaderInfo;
      footerInfo = sourceFooterInfo;
  }

  /**
   * Returns the header of this node of the task list tree.
   *
   * @return SigningList
   */
  public SigningList getHeaderInfo() {
    return headerInfo;
  }

  /**
   * Returns the footer of this node of the task list tree.
   *
   * @return FooterData
   */
  public FooterData getFooterInfo() {
    return footerInfo;
  }

public static void setProcessors(TaskProcessor[] aProcessors) {
TaskListTreeNode.processors = aProcessors;
}

public static TaskProcessor[] getProcessors() {
return processors;
}
}
