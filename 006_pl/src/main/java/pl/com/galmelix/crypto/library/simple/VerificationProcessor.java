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
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.TimeSource;
import pl.com.galmelix.xml.tasks.VerifyingTask;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.TimeStampTime;
import pl.com.galmelix.xml.tasks.SigningTime;
import pl.com.galmelix.xml.tasks.SignedDataExport;
import pl.com.galmelix.xml.tasks.SignedData;
import pl.com.galmelix.xml.tasks.VerifyingTaskItem;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.tasks.VerificationProperties;
import pl.com.galmelix.xml.tasks.AbstractResultType;
import pl.com.galmelix.xml.tasks.SignatureContainer;
import pl.com.galmelix.xml.tasks.Signature;
import pl.com.galmelix.xml.tasks.XAdESForm;
import pl.com.galmelix.xml.tasks.sign.TextValue;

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

  private Signature createSignature(SignatureWrapper signature, VerificationProcessor.SignedDataWrapper signedData, String zipName, boolean isDetached) throws URISyntaxException {
    VerificationProperties content = new VerificationProperties();
    TimeSource temp = new TimeSource();
    temp.setTimeStampTime((new TimeStampTime()));
    if (signature.getSignatureTimeStamp() != null)
      temp.getTimeStampTime().setValue(signature.getSignatureTimeStamp().getTimeStampId());
    content.setTimeSource(temp);
    Signature xmlSignature = new Signature();
    xmlSignature.setId(XmlUtils.generateId());
    xmlSignature.setURI(new URI(signature.getSignatureElement()));
    Format sInfo = new Format();
    xmlSignature.setFormat(sInfo);
    // Format label depends on the signature type
    if (signature.getSignatureType()
            .equals((SignatureType.XAdES_BES))) {
      sInfo.setValue(encodedLabels[8]);
      temp.setSigningTime((new SigningTime()));
      temp.setTimeStampTime(null);
    } else if (signature.getSignatureType()
            .equals((SignatureType.XAdES_T)))
      sInfo.setValue(encodedLabels[11]);
    else if (signature.getSignatureType()
            .equals((SignatureType.XAdES_C)))
      sInfo.setValue(encodedLabels[7]);
    else if (signature.getSignatureType()
            .equals((SignatureType.XAdES_A)))
      sInfo.setValue(encodedLabels[16]);
    else if (signature.getSignatureType()
            .equals((SignatureType.PKCS7))) {
      sInfo.setValue(encodedLabels[2]);
      temp.setSigningTime((new SigningTime()));
      temp.setTimeStampTime(null);
    } else if (signature.getSignatureType()
            .equals((SignatureType.PKCS7_T)))
      sInfo.setValue(encodedLabels[9]);
    else if (signature.getSignatureType()
            .equals((SignatureType.CERBER))) {
      sInfo.setValue(encodedLabels[5]);
      temp.setSigningTime((new SigningTime()));
      temp.setTimeStampTime(null);
    } else if (signature.getSignatureType()
            .equals((SignatureType.EPO_XAdES_BES))) {
      sInfo.setValue(encodedLabels[3]);
      temp.setSigningTime((new SigningTime()));
      temp.setTimeStampTime(null);
    } else if (signature
            .getSignatureType().equals(SignatureType.SMIME)) {
      sInfo.setValue(encodedLabels[4]);
      temp.setSigningTime((new SigningTime()));
      temp.setTimeStampTime(null);
    } else if (signature
            .getSignatureType().equals(SignatureType.SMIME_T))
      sInfo.setValue(encodedLabels[1]);
    else if (signature
            .getSignatureType().equals(SignatureType.ELS)) {
      sInfo.setValue(encodedLabels[14]);
      temp.setSigningTime((new SigningTime()));
      temp.setTimeStampTime(null);
    } else
      sInfo.setValue(encodedLabels[6]);
    if (signedData != null) {
      if (signedData.data != null) {
        SignedData keyInfoElem = new SignedData();
        keyInfoElem.setBase64Binary(new Base64Binary(signedData.data));
        xmlSignature.setSignedData(keyInfoElem);
      } else if (signedData.filePath
              != null) {
        SignedData keyInfoElem = new SignedData();
        keyInfoElem.setURI(SimpleUtils.createInputURI(signedData.filePath));
        xmlSignature.setSignedData(keyInfoElem);
      }
    }
    xmlSignature.setVerificationProperties(content);
    if (zipName != null) {
      SignedDataExport propertiesElem = new SignedDataExport();
      propertiesElem.setURI(SimpleUtils.createInputURI(zipName));
      xmlSignature.setSignedDataExport(propertiesElem);
    }
    if (isDetached) {
      SignedDataExport propertiesElem = new SignedDataExport();
      propertiesElem.setBase64Binary((new Base64Binary()));
      xmlSignature.setSignedDataExport(propertiesElem);
    }
    return xmlSignature;
  }

  private void parseWrappers(SignatureWrapper[] array, VerifyingTaskItem parent, VerificationProcessor.SignedDataWrapper signedData, String zip, boolean isDetached) throws URISyntaxException {
    for (int i = 0; i < array.length; i++) {

      if (array[i].getChilds().length > 0) {
        parseWrappers(array[i].getChilds(), parent, signedData, zip, isDetached);
      } else
        parent.addSignature(createSignature(array[i], signedData, zip, isDetached));
    }
  }

  private VerifyingTask createVerifyingTask(String signaturePath) {
    XAdESForm message = new XAdESForm();
    message.setValue(encodedLabels[8]);
    TextValue query = new TextValue();
    query.setValue(encodedLabels[2]);
    if (signaturePath != null) {
      if (signaturePath
              .equals(encodedLabels[10]))
        query.setValue(signaturePath);
      if (signaturePath
              .equals(encodedLabels[0]))
        message.setValue(signaturePath);
      else if (signaturePath
              .equals(encodedLabels[12]))
        message.setValue(signaturePath);
      else if (signaturePath
              .equals(encodedLabels[17]))
        message.setValue(signaturePath);
    }
    VerifyingTask task = new VerifyingTask();
    task.setPKCS7Form(query);
    task.setXAdESForm(message);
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
      SignatureContainer section = new SignatureContainer();
      Base64Binary binaryData = new Base64Binary();
      binaryData.setValue(signature);
      section.setBase64Binary(binaryData);
      VerifyingTaskItem layout = new VerifyingTaskItem();
      parseWrappers(SignatureHelper.getSignatureTree(signature), layout, new
              VerificationProcessor.SignedDataWrapper(content), null, true);
      layout.setSignatureContainer(section);
      XAdESForm textNode = new XAdESForm();
      textNode.setValue(encodedLabels[15]);
      TextValue query = new TextValue();
      query.setValue(encodedLabels[13]);
      VerifyingTask group = createVerifyingTask(signatureId);
      group.addVerifyingTaskItem(layout);
      TaskList pdoc = new TaskList();
      pdoc.addVerifyingTask(group);
      processTaskList(pdoc);
      Base64Binary data = null;
      for (int i = 0; i < pdoc.getVerifyingTasks()[0].getVerifyingTaskItems()[0].getSignatures().length; i++) {
        AbstractResultType manifestElem = pdoc.getVerifyingTasks()[0].getVerifyingTaskItems()[0].getSignatures()[i].getVerificationResult();
        if (Integer.parseInt(manifestElem.getResult().getCode()) == 0) {
          SignedDataExport indexElem = pdoc.getVerifyingTasks()[0].getVerifyingTaskItems()[0].getSignatures()[i].getSignedDataExport();
          if (indexElem != null) {
            if (indexElem.getBase64Binary() != null)
              data = pdoc.getVerifyingTasks()[0].getVerifyingTaskItems()[0].getSignatures()[i].getSignedDataExport().getBase64Binary();
          }
        } else
          try {
            int status = Integer.parseInt(manifestElem.getResult().getCode());
            if (manifestElem.getDescription() != null) {
              throw new VerificationProcessorException(manifestElem.getResult().getValue(), status,
                      manifestElem.getDescription().getValue());
            }
            throw new VerificationProcessorException(manifestElem.getResult().getValue(), status,
                    null);
          } catch (VerificationProcessorException e) {
            throw e;
          }
      }
      if (data != null) _tempByteArray = data.getBinValue();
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
      VerifyingTask group = createVerifyingTask(signatureId);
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
        SignatureContainer sectionItem = new SignatureContainer();
        pl.com.galmelix.xml.tasks.URI binaryData = SimpleUtils.createInputURI(signatures[i]);
        sectionItem.setURI(binaryData);
        VerifyingTaskItem layout = new VerifyingTaskItem();
        SignatureWrapper[] signature = SignatureHelper.getSignatureTree(binaryData.toURI());
        if (zips != null && zips.length == signatures.length)
          parseWrappers(signature, layout, signedData[i], zips[i], false);
        else
          parseWrappers(signature, layout, signedData[i], null, false);
        layout.setSignatureContainer(sectionItem);
        group.addVerifyingTaskItem(layout);
        i++;
      }
      TaskList pdoc = new TaskList();
      pdoc.addVerifyingTask(group);
      processTaskList(pdoc);
      for (int y = 0; y < pdoc.getVerifyingTasks()[0].getVerifyingTaskItems()[0].getSignatures().length; y++) {
        AbstractResultType manifestElem = pdoc.getVerifyingTasks()[0].getVerifyingTaskItems()[0].getSignatures()[y].getVerificationResult();
        if (Integer.parseInt(manifestElem.getResult().getCode()) != 0) {
          int status = Integer.parseInt(manifestElem.getResult().getCode());
          if (manifestElem.getDescription() != null) {
            throw new VerificationProcessorException(manifestElem.getResult().getValue(), status,
                    manifestElem.getDescription().getValue());
          }
          throw new VerificationProcessorException(manifestElem.getResult().getValue(), status,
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
