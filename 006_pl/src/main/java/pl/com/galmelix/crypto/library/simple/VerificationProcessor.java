package pl.com.galmelix.crypto.library.simple;

import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.provider.DefaultPasswordHandler;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.helper.InvisiblePasswordHandler;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.ChoiceElement;
import pl.com.galmelix.xml.model.ContentGroup;
import pl.com.galmelix.xml.model.ContentSection;
import pl.com.galmelix.xml.model.EncryptedKey;
import pl.com.galmelix.xml.model.EncryptedText;
import pl.com.galmelix.xml.model.FileLocation;
import pl.com.galmelix.xml.model.Index;
import pl.com.galmelix.xml.model.KeyInfo;
import pl.com.galmelix.xml.model.Layout;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.model.PropertiesSection;
import pl.com.galmelix.xml.model.ResultElement;
import pl.com.galmelix.xml.model.Section;
import pl.com.galmelix.xml.model.SignatureElement;
import pl.com.galmelix.xml.model.TextNode;
import pl.com.galmelix.xml.book.Query;

public class VerificationProcessor {
  private boolean displayWindow = true;
  private char[] tssPassword = new char[]{};
  protected void setDisplayWindow(boolean DisplayWindow) {
    this.displayWindow = DisplayWindow;
  }

  protected void setTssPassword(char[] Tss_password) {
    this.tssPassword = (new char[Tss_password.length]);
    for (int i = 0; i < Tss_password.length; i++)
      this.tssPassword[i] = Tss_password[i];
  }

  private boolean isDisplayWindow() {
    return displayWindow;
  }

  TaskProcessor taskProcessor;

  public VerificationProcessor(String Name) throws Exception {
    taskProcessor = new TaskProcessor(Name);
  }

  private void processTaskList(TaskList doc) throws Exception {
    if (!isDisplayWindow()) {
      if (this.tssPassword.length > 0)
        taskProcessor.doTaskListNoWindow(doc, (new InvisiblePasswordHandler(this.tssPassword)), false);
      else
        taskProcessor.doTaskListNoWindow(doc, new DefaultPasswordHandler(), false);
    } else
      taskProcessor.doTaskList(doc);

    // Wipes the password once the tasks have run
    for (int i = 0; i < this.tssPassword.length; i++)
      this.tssPassword[i] = 255;
  }

  private SignatureElement createSignature(SignatureWrapper signature, VerificationProcessor.SignedDataWrapper signedData, String zipName, boolean isDetached) throws URISyntaxException {
    PropertiesSection content = new PropertiesSection();
    ChoiceElement temp = new ChoiceElement();
    temp.setTertiaryPart((new EncryptedKey()));
    if (signature.getSignatureTimeStamp() != null)
      temp.getTertiaryPart().setTimeStampId(signature.getSignatureTimeStamp().getTimeStampId());
    content.setInfo(temp);
    SignatureElement obj = new SignatureElement();
    obj.setSignatureId(XmlUtils.generateId());
    obj.setUri(new URI(signature.getSignatureElement()));
    ContentSection sInfo = new ContentSection();
    obj.setSignedInfo(sInfo);
    // Format label depends on the signature type
    if (signature.getSignatureType()
            .equals((SignatureType.XAdES_BES))) {
      sInfo.setFormat(encodedLabels[8]);
      temp.setSecondaryPart((new EncryptedText()));
      temp.setTertiaryPart(null);
    } else if (signature.getSignatureType()
            .equals((SignatureType.XAdES_T)))
      sInfo.setFormat(encodedLabels[11]);
    else if (signature.getSignatureType()
            .equals((SignatureType.XAdES_C)))
      sInfo.setFormat(encodedLabels[7]);
    else if (signature.getSignatureType()
            .equals((SignatureType.XAdES_A)))
      sInfo.setFormat(encodedLabels[16]);
    else if (signature.getSignatureType()
            .equals((SignatureType.PKCS7))) {
      sInfo.setFormat(encodedLabels[2]);
      temp.setSecondaryPart((new EncryptedText()));
      temp.setTertiaryPart(null);
    } else if (signature.getSignatureType()
            .equals((SignatureType.PKCS7_T)))
      sInfo.setFormat(encodedLabels[9]);
    else if (signature.getSignatureType()
            .equals((SignatureType.CERBER))) {
      sInfo.setFormat(encodedLabels[5]);
      temp.setSecondaryPart((new EncryptedText()));
      temp.setTertiaryPart(null);
    } else if (signature.getSignatureType()
            .equals((SignatureType.EPO_XAdES_BES))) {
      sInfo.setFormat(encodedLabels[3]);
      temp.setSecondaryPart((new EncryptedText()));
      temp.setTertiaryPart(null);
    } else if (signature
            .getSignatureType().equals(SignatureType.SMIME)) {
      sInfo.setFormat(encodedLabels[4]);
      temp.setSecondaryPart((new EncryptedText()));
      temp.setTertiaryPart(null);
    } else if (signature
            .getSignatureType().equals(SignatureType.SMIME_T))
      sInfo.setFormat(encodedLabels[1]);
    else if (signature
            .getSignatureType().equals(SignatureType.ELS)) {
      sInfo.setFormat(encodedLabels[14]);
      temp.setSecondaryPart((new EncryptedText()));
      temp.setTertiaryPart(null);
    } else
      sInfo.setFormat(encodedLabels[6]);
    if (signedData != null) {
      if (signedData.data != null) {
        KeyInfo keyInfoElem = new KeyInfo();
        keyInfoElem.setContent(new BinaryData(signedData.data));
        obj.setKeyInfo(keyInfoElem);
      } else if (signedData.filePath
              != null) {
        KeyInfo keyInfoElem = new KeyInfo();
        keyInfoElem.setContent(SimpleUtils.createInputURI(signedData.filePath));
        obj.setKeyInfo(keyInfoElem);
      }
    }
    obj.setPropertiesSection(content);
    if (zipName != null) {
      Index propertiesElem = new Index();
      propertiesElem.setContent(SimpleUtils.createInputURI(zipName));
      obj.setSignatureProperties(propertiesElem);
    }
    if (isDetached) {
      Index propertiesElem = new Index();
      propertiesElem.setContent((new BinaryData()));
      obj.setSignatureProperties(propertiesElem);
    }
    return obj;
  }

  private void parseWrappers(SignatureWrapper[] array, Layout parent, VerificationProcessor.SignedDataWrapper signedData, String zip, boolean isDetached) throws URISyntaxException {
    for (int i = 0; i < array.length; i++) {

      if (array[i].getChilds().length > 0) {
        parseWrappers(array[i].getChilds(), parent, signedData, zip, isDetached);
      } else
        parent.addSignature(createSignature(array[i], signedData, zip, isDetached));
    }
  }

  private ContentGroup createVerifyingTask(String signaturePath) {
    TextNode message = new TextNode();
    message.setText(encodedLabels[8]);
    Query query = new Query();
    query.setValue(encodedLabels[2]);
    if (signaturePath != null) {
      if (signaturePath
              .equals(encodedLabels[10]))
        query.setValue(signaturePath);
      if (signaturePath
              .equals(encodedLabels[0]))
        message.setText(signaturePath);
      else if (signaturePath
              .equals(encodedLabels[12]))
        message.setText(signaturePath);
      else if (signaturePath
              .equals(encodedLabels[17]))
        message.setText(signaturePath);
    }
    ContentGroup task = new ContentGroup();
    task.setQuery(query);
    task.setHeader(message);
    return task;
  }

  public byte[] verifySignature(byte[] signature, String signatureId) throws VerificationProcessorException {
    return verifySignature(signature, null, signatureId);
  }

  public byte[] verifySignature(byte[] signature) throws VerificationProcessorException {
    return verifySignature(signature, null, null);
  }

  public byte[] verifySignature(byte[] signature, byte[] content) throws VerificationProcessorException {
    return verifySignature(signature, content, null);
  }

  public byte[] verifySignature(byte[] signature, byte[] content, String signatureId) throws VerificationProcessorException {
    byte[] _tempByteArray = null;
    try {
      Section section = new Section();
      BinaryData binaryData = new BinaryData();
      binaryData.setData(signature);
      section.setContent(binaryData);
      Layout layout = new Layout();
      parseWrappers(SignatureHelper.getSignatureTree(signature), layout, new
              VerificationProcessor.SignedDataWrapper(content), null, true);
      layout.setSection(section);
      TextNode textNode = new TextNode();
      textNode.setText(encodedLabels[15]);
      Query query = new Query();
      query.setValue(encodedLabels[13]);
      ContentGroup group = createVerifyingTask(signatureId);
      group.addLayout(layout);
      TaskList pdoc = new TaskList();
      pdoc.addText(group);
      processTaskList(pdoc);
      BinaryData data = null;
      for (int i = 0; i < pdoc.getTextArray()[0].toArray()[0].getItemsArray().length; i++) {
        ResultElement manifestElem = pdoc.getTextArray()[0].toArray()[0].getItemsArray()[i].getManifest();
        if (Integer.parseInt(manifestElem.getTitle().getCode()) == 0) {
          Index indexElem = pdoc.getTextArray()[0].toArray()[0].getItemsArray()[i].getSignatureProperties();
          if (indexElem != null) {
            if (indexElem.getContent() != null)
              data = pdoc.getTextArray()[0].toArray()[0].getItemsArray()[i].getSignatureProperties().getContent();
          }
        } else
          try {
            int status = Integer.parseInt(manifestElem.getTitle().getCode());
            if (manifestElem.getFooter() != null) {
              throw new VerificationProcessorException(manifestElem.getTitle().getMessage(), status,
                      manifestElem.getFooter().getMessage());
            }
            throw new VerificationProcessorException(manifestElem.getTitle().getMessage(), status,
                    null);
          } catch (VerificationProcessorException e) {
            throw e;
          }
      }
      if (data != null) _tempByteArray = data.getData();
    } catch (VerificationProcessorException e) {
      throw e;
    } catch (Exception e) {
      throw new VerificationProcessorException(e);
    }
    return _tempByteArray;
  }

  public void verifySignature(String[] signatures) throws VerificationProcessorException {
    verifySignature(signatures, null, null, null);
  }

  public void verifySignature(String[] signatures, String[] contents) throws VerificationProcessorException {
    verifySignature(signatures, contents, null, null);
  }

  public void verifySignature(String[] signatures, String[] zips, String signatureId) throws VerificationProcessorException {
    verifySignature(signatures, null, zips, signatureId);
  }

  public void verifySignature(String[] signatures, String[] contents, String[] zips, String signatureId) throws VerificationProcessorException {
    try {
      ContentGroup group = createVerifyingTask(signatureId);
      VerificationProcessor.SignedDataWrapper[] signedData = new VerificationProcessor.SignedDataWrapper[signatures.length];
      int i = 0;

      if (contents != null) {

        if (contents.length > 0) {
          signedData = new VerificationProcessor.SignedDataWrapper[contents.length];
          for (i = 0; i < contents.length; i++) {
            signedData[i] = new VerificationProcessor.SignedDataWrapper(contents[i]);
          }
        }
      }

      i = 0;
      while (i < signatures.length) {
        Section sectionItem = new Section();
        FileLocation binaryData = SimpleUtils.createInputURI(signatures[i]);
        sectionItem.setContent(binaryData);
        Layout layout = new Layout();
        SignatureWrapper[] signature = SignatureHelper.getSignatureTree(binaryData.getData());
        if (zips != null && zips.length == signatures.length)
          parseWrappers(signature, layout, signedData[i], zips[i], false);
        else
          parseWrappers(signature, layout, signedData[i], null, false);
        layout.setSection(sectionItem);
        group.addLayout(layout);
        i++;
      }
      TaskList pdoc = new TaskList();
      pdoc.addText(group);
      processTaskList(pdoc);
      for (int y = 0; y < pdoc.getTextArray()[0].toArray()[0].getItemsArray().length; y++) {
        ResultElement manifestElem = pdoc.getTextArray()[0].toArray()[0].getItemsArray()[y].getManifest();
        if (Integer.parseInt(manifestElem.getTitle().getCode()) != 0) {
          int status = Integer.parseInt(manifestElem.getTitle().getCode());
          if (manifestElem.getFooter() != null) {
            throw new VerificationProcessorException(manifestElem.getTitle().getMessage(), status,
                    manifestElem.getFooter().getMessage());
          }
          throw new VerificationProcessorException(manifestElem.getTitle().getMessage(), status,
                  null);
        }
      }
    } catch (Exception e) {
      throw new VerificationProcessorException(e);
    }
  }

  public void verifySignature(String signature) throws VerificationProcessorException {
    verifySignature(signature, null, null, null);
  }

  public void verifySignature(String signature, String zipName) throws VerificationProcessorException {
    verifySignature(signature, zipName, null, null);
  }

  public void verifySignature(String signature, String content, String signatureId) throws VerificationProcessorException {
    verifySignature(signature, null, content, signatureId);
  }

  public void verifySignature(String signature, String zipName, String content, String signatureId) throws VerificationProcessorException {
    verifySignature(new String[]{signature}, (content == null) ? null : new String[]{content}, (zipName == null) ? null : new String[]{zipName}, signatureId);
  }

  /**
   * Storage for signed data. Can store originators contents or
   * path to these contents. <br/>
   * Is not public, and used only by VerificationProcessor.
   */
  private class SignedDataWrapper {
    public SignedDataWrapper(byte[] data) {
      this.data = data;
    }

    public SignedDataWrapper(String filePath) {
      this.filePath = filePath;
    }

    private byte[] data = null;
    private String filePath = null;
  }

  private static final String[] encodedLabels;
  public static final String tagOne, tagTwo, tagThree, tagFour;

  static {
    String[] decodedMessages = new String[18];
    int letterIndex = 0;
    String encoded = "";
    int encodedLength = "".length();
    char partLength = '\u0007';
    int offset = -1;
    int key = 12;
    boolean secondBlock = false;
    // Parts after the first one are prefixed with their length
    while (true) {
      offset++;
      String part = encoded.substring(offset, offset + partLength);
      char[] messageCharacters = part.toCharArray();
      int position = 0;
      do {
        int mask;
        switch (position % 7) {
          case 0:
            mask = 18;
            break;
          case 1:
            mask = 126;
            break;
          case 2:
            mask = 3;
            break;
          case 3:
            mask = 105;
            break;
          case 4:
            mask = 54;
            break;
          case 5:
            mask = 104;
            break;
          default:
            mask = 6;
            break;
        }
        messageCharacters[position] = (char) (messageCharacters[position] ^ (key ^ mask));
        position++;
      } while (position < messageCharacters.length);
      decodedMessages[letterIndex++] = new String(messageCharacters).intern();
      offset += partLength;
      if (offset < encodedLength) {
        partLength = encoded.charAt(offset);
        continue;
      }
      if (secondBlock)
        break;
      // The second block is decoded with another key
      encoded = "";
      encodedLength = "".length();
      partLength = '\u0007';
      offset = -1;
      key = 19;
      secondBlock = true;
    }
    encodedLabels = decodedMessages;
    tagTwo = encodedLabels[0];
    tagFour = encodedLabels[17];
    tagThree = encodedLabels[12];
    tagOne = encodedLabels[10];
  }
}
