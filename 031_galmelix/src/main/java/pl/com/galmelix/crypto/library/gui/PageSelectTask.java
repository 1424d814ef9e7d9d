/*
 * Marks one operation button, picked by index, as selected. Its label turns bold, the button is
 * moved into the dialog's preview panel, and the dialog's progress line is rebuilt to describe
 * that operation. In debug mode the progress line is just the dialog's file path. Otherwise the
 * text is put together from the decoded string table and localized messages. The choice depends
 * first on whether the dialog holds a signature, then on its file path, and the text always ends
 * with table entry 10.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

class PageSelectTask
  implements Runnable
{

  PageSelectTask(CryptoDialog cryptodialog, int i)
  {
    panel = cryptodialog;
    index = i;
  }

  public void run()
  {
    boolean flag = !BaseDialog.isNotDebugMode();
    JLabel jlabel = panel.dialogHelper.getButtons()[index].getTextLabel();
    jlabel.setFont(jlabel.getFont().deriveFont(Font.BOLD));
    jlabel.setText(jlabel.getText());
    jlabel.revalidate();
    // Swing gives a component only one parent, so adding the button here removes it from its
    // previous container; removeAll first leaves it as the preview's only content.
    CryptoDialog.getPreviewPanel(panel).removeAll();
    CryptoDialog.getPreviewPanel(panel).add(panel.dialogHelper.getButtons()[index]);
    CryptoDialog.getPreviewPanel(panel).repaint();
    panel.dialogHelper.repaint();
    // Every non-debug message starts with entry 21; the branches below only append to it.
    String progressText = strings[21];
    if(flag)
    {
      panel.setProgressText(panel.filePath);
      return;
    }
    // A signature takes priority over the file path; with neither, the text is just entry 21
    // followed by entry 10.
    if(panel.signature != null)
    {
      if(index == OperationPanel.hashIndex)
      {
        // Hash: a message, then a separator entry, then the signing certificate's subject.
        progressText = (new StringBuilder()).append(progressText).append(MessageManager.getMessage(strings[4])).append(strings[6]).append(panel.signature.getCertificateSubject()).toString();
      }
      else if(index == OperationPanel.verifySignIndex)
      {
        // A signature held in a memory buffer has no location to show, so only a message is used;
        // otherwise the signature file's path is named.
        if(panel.signature.getSignatureBuffer() != null)
        {
          progressText = (new StringBuilder()).append(progressText).append(MessageManager.getMessage(strings[3])).toString();
        }
        else
        {
          String signatureFile = panel.signature.getSignatureFile().getPath();
          if(signatureFile.startsWith(""))
            signatureFile = signatureFile.substring(1, signatureFile.length());
          progressText = (new StringBuilder()).append(progressText).append(MessageManager.getMessage(strings[5])).append(strings[19]).append(signatureFile).toString();
        }
      }
      else if(index == OperationPanel.keyIndex)
      {
        if(panel.signature.getSignatureBuffer() != null)
        {
          progressText = (new StringBuilder()).append(progressText).append(MessageManager.getMessage(strings[14])).toString();
        }
        else
        {
          String signatureFile = panel.signature.getSignatureFile().getPath();
          if(signatureFile.startsWith(""))
            signatureFile = signatureFile.substring(1, signatureFile.length());
          progressText = (new StringBuilder()).append(progressText).append(MessageManager.getMessage(strings[8])).append(strings[11]).append(signatureFile).toString();
        }
      }
      else if(index == OperationPanel.extraIndex)
      {
        // The time line is added only when the signature carries a timestamp, formatted through
        // DateUtils.
        TimeStampWrapper timestampwrapper = panel.signature.getSignatureTimeStamp();
        if(timestampwrapper != null)
          progressText = (new StringBuilder()).append(progressText).append(strings[17]).append(DateUtils.formatDate(timestampwrapper.getTimeStampTime())).toString();
      }
      else if(index == OperationPanel.decryptIndex)
      {
        // The signature file is appended as an object, so its string form is used.
        progressText = (new StringBuilder()).append(progressText).append(MessageManager.getMessage(strings[0])).append(strings[15]).append(panel.signature.getSignatureFile()).toString();
      }
    }
    else if(panel.filePath != null)
    {
      // File-based operations: an empty path, such as "", yields only the "no file" style message,
      // such as entry 12 for signing; otherwise a message, separator entry 11 and the path are
      // appended.
      if(index == OperationPanel.signIndex)
      {
        // Selecting the sign page also turns signing on in the delegate when one is set.
        if(panel.delegate != null)
          panel.delegate.enableSigning();
        String filePath = panel.filePath;
        if(filePath.length() == 0)
          progressText = (new StringBuilder()).append(progressText).append(MessageManager.getMessage(strings[12])).toString();
        else
        progressText = (new StringBuilder()).append(progressText).append(MessageManager.getMessage(strings[16])).append(strings[11]).append(panel.filePath).toString();
      }
      else if(index == OperationPanel.encryptFileIndex)
      {
        String filePath = panel.filePath;
        if(filePath.length() == 0)
          progressText = (new StringBuilder()).append(progressText).append(MessageManager.getMessage(strings[18])).toString();
        else
        progressText = (new StringBuilder()).append(progressText).append(MessageManager.getMessage(strings[1])).append(strings[11]).append(panel.filePath).toString();
      }
      else if(index == OperationPanel.decryptFileIndex)
      {
        String filePath = panel.filePath;
        if(filePath.length() == 0)
          progressText = (new StringBuilder()).append(progressText).append(MessageManager.getMessage(strings[13])).toString();
        else
        progressText = (new StringBuilder()).append(progressText).append(MessageManager.getMessage(strings[2])).append(strings[11]).append(panel.filePath).toString();
      }
      else if(index == OperationPanel.keyIndex)
      {
        String filePath = panel.filePath;
        if(filePath.length() == 0)
          progressText = (new StringBuilder()).append(progressText).append(MessageManager.getMessage(strings[20])).toString();
        else
        progressText = (new StringBuilder()).append(progressText).append(MessageManager.getMessage(strings[7])).append(strings[11]).append(panel.filePath).toString();
      }
      else if(index == OperationPanel.decryptIndex)
      {
        // Unlike the other file branches, decrypt names the dialog's file name rather than its
        // full path.
        progressText = (new StringBuilder()).append(progressText).append(MessageManager.getMessage(strings[9])).append(strings[11]).append(panel.fileName).toString();
      }
    }
    progressText = (new StringBuilder()).append(progressText).append(strings[10]).toString();
    panel.setProgressText(progressText);
  }

  final int index;
  final CryptoDialog panel;
  private static final String strings[];
  // Decodes the packed string table: two blocks of length-prefixed, xor-encoded parts
  static 
  {
    // Slots for 22 entries; each pass of the loop below fills the next slot, in order.
    String as[] = new String[22];
    int i = 0;
    String s = "";
    int length = "".length();
    int partLength = 14;
    // pos starts at -1 so the increment places the first part at 0; on later passes the same
    // increment steps past the length character.
    int pos = -1;
    int seed = 89;
    boolean secondBlock = false;
    while(true)
    {
      pos++;
      char ac[] = s.substring(pos, pos + partLength).toCharArray();
      int j = 0;
      do
      {
        int key;
        switch(j % 7)
        {
        case 0:
          key = 57;
          break;
        case 1:
          key = 77;
          break;
        case 2:
          key = 78;
          break;
        case 3:
          key = 65;
          break;
        case 4:
          key = 37;
          break;
        case 5:
          key = 45;
          break;
        default:
          key = 113;
          break;
        }
        // The key cycles through seven values by position and is xored with the block's seed,
        // which is 89 for the first block and 1 for the second.
        ac[j] = (char)(ac[j] ^ (seed ^ key));
        j++;
      } while(j < ac.length);
      as[i++] = (new String(ac)).intern();
      if((pos += partLength) < length)
      {
        // The character right after a part holds the next part's length.
        partLength = s.charAt(pos);
        continue;
      }
      // When the first block's text runs out, the loop switches to the second block with a new
      // text, a first part length of 19 and a new seed; the end of the second block finishes the
      // loop.
      if(secondBlock)
        break;
      s = "";
      length = "".length();
      partLength = 19;
      pos = -1;
      seed = 1;
      secondBlock = true;
    }
    strings = as;
  }
}
