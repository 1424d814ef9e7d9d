/*
 * Marks one step of a SignatureDialog2 as started and sets the dialog's pending status message.
 * The step's label turns bold. Outside debug mode the message is just the dialog's file path. In
 * debug mode the message is a fixed prefix, then a text chosen by the step index and by whether a
 * signature is present, then a fixed suffix. All of these texts come from a table that is rebuilt
 * when the class loads.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

class StepStartTask implements Runnable
{
  final int stepIndex;
  final SignatureDialog2 dialog;
  
  StepStartTask(SignatureDialog2 dialog, int stepIndex)
  {
    this.dialog = dialog;
    this.stepIndex = stepIndex;
  }
  /**
   * @see Runnable#run()
   */
  @Override
  public void run() 
  {
    boolean debugMode = BaseDialog.isDebugMode();
    // Failures while restyling the label are ignored, so the repaint and the status message still
    // happen.
    try
    {
      JLabel j = (this.dialog.dialogHelper.getButtons()[this.stepIndex]).getTextLabel();
      j.setFont(j.getFont().deriveFont(Font.BOLD));
      j.setText(j.getText()); 
      j.revalidate();
    }
    catch (Exception e) 
    {}

    this.dialog.dialogHelper.repaint();
    String str = strings[7];
    SignatureDialog2 dialog = this.dialog;
    if (!debugMode)
    {
      // without guard flags only the target path is shown
      this.dialog.setPendingMessage(dialog.filePath);
      return;
    }
    // With a signature, the step decides what is added: the certificate subject, a fixed text when
    // the signature is held in a buffer or else its file path, the formatted time-stamp time, or
    // the signature file. A step that matches none of these constants adds nothing.
    if (dialog.signature != null)
    {
      if (this.stepIndex == OperationPanel.hashIndex)
      {
        str = str + strings[9] + this.dialog.signature.getCertificateSubject();
      }
      else if (this.stepIndex == OperationPanel.verifySignIndex)
      {
        SignatureWrapper wrapper = this.dialog.signature;
        if (wrapper.getSignatureBuffer() != null)
        {
          str = str + strings[13];
        }
        else
        {
          String signaturePath = this.dialog.signature.getSignatureFile().getPath();
          if (signaturePath.startsWith(""))
          {
            signaturePath = signaturePath.substring(1, signaturePath.length());
          }
          str = str + strings[1] + signaturePath;
        }
      }
      else if (this.stepIndex == OperationPanel.keyIndex)
      {
        SignatureWrapper wrapper = this.dialog.signature;
        if (wrapper.getSignatureBuffer() != null)
        {
          str = str + strings[10];
        }
        else
        {
          String signaturePath = this.dialog.signature.getSignatureFile().getPath();
          if (signaturePath.startsWith(""))
          {
            signaturePath = signaturePath.substring(1, signaturePath.length());
          }
          str = str + strings[6] + signaturePath;
        }
      }
      else if (this.stepIndex == OperationPanel.extraIndex)
      {
        TimeStampWrapper timeStamp = this.dialog.signature.getSignatureTimeStamp();
        // The time-stamp text is added only when the signature carries a time stamp.
        if (timeStamp != null) {
          str = str + strings[4] + DateUtils.formatDate(timeStamp.getTimeStampTime());
        }
      }
      else if (this.stepIndex == OperationPanel.decryptIndex)
      {
        str = str + strings[3] + this.dialog.signature.getSignatureFile();
      }
    }
    else
    {
      dialog = this.dialog;
      if (dialog.filePath != null)
      {
        if (this.stepIndex == OperationPanel.signIndex)
        {
          // An empty file path picks a separate fixed text instead of appending an empty path.
          if (this.dialog.filePath.length() == 0)
          {
            str = str + strings[0];
          }
          else
          {
            str = str + strings[12] + this.dialog.filePath;
          }
        }
        else if (this.stepIndex == OperationPanel.keyIndex)
        {
          if (this.dialog.filePath.length() == 0)
          {
            str = str + strings[8];
          }
          else
          {
            str = str + strings[2] + this.dialog.filePath;
          }
        }
        else if (this.stepIndex == OperationPanel.decryptIndex)
        {
          str = str + strings[11] + this.dialog.fileName;
        }
      }
    }
    // Every debug-mode message ends with the same suffix.
    str = str + strings[5];
    this.dialog.setPendingMessage(str);
  }
  
  private static final String[] strings;

  static
  {
    // decodes the message table, stored as length-prefixed chunks in two blocks
    String[] decoded = new String[14];
    // Fourteen strings are produced. The first chunk of each block is 36 ('$') characters long,
    // and each later chunk's length is read from the character just after the previous chunk.
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = '$';
    int position = -1;
    int key = 123;
    boolean lastBlock = false;
    while (true)
    {
      // Position starts at -1, so the first chunk is substring(0, 36). Position then becomes 36,
      // and the character there gives the next length. This increment moves the next start to 37,
      // past that length character.
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
          case 0:
            mask = 97;
            break;
          case 1:
            mask = 74;
            break;
          case 2:
            mask = 40;
            break;
          case 3:
            mask = 79;
            break;
          case 4:
            mask = 29;
            break;
          case 5:
            mask = 92;
            break;
          default:
            mask = 52;
            break;
        }
        // Characters are XORed with key ^ mask, with the mask cycling through seven values by
        // index. At index 0 that is 123 ^ 97 = 26 in the first block and 121 ^ 97 = 24 in the
        // second.
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      }
      while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < dataLength)
      {
        chunkLength = data.charAt(position);
        continue;
      }
      if (lastBlock)
      {
        break;
      }
      // When the first block runs out, decoding restarts on the second block with position, chunk
      // length and key reset. Running out of the second block ends the loop.
      lastBlock = true;
      data = "";
      dataLength = data.length();
      chunkLength = '$';
      position = -1;
      key = 121;
    }
    strings = decoded;
  }
}
