/*
 * Builds the progress message for one step of a signing dialog and applies it to that dialog. A
 * static initializer fills a fixed table of text fragments once per class load. Each instance is
 * bound to a dialog and a step index. When run, it bolds that step's label in the dialog's tree
 * renderer and repaints the renderer. It then joins table fragments with details from the dialog's
 * signature, or from its output name, and passes the result to setProgressText.
 */
package pl.com.galmelix.crypto.library.gui;

import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.panels.OperationPanel;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

class SignatureInfoUpdater implements Runnable {
   final SigningDialog2 view;
   private final int index;
   /**
    * Shared by all instances and filled once in the static block; run reads the slots at indexes 0
    * to 13.
    */
   private static final String[] strings;

   // Decodes the packed string table
   static {
      String[] decoded = new String[14];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      // Each segment's length is read from the character just before it, so the first segment uses
      // this initial value and later ones use packed.charAt(position).
      char segmentLength = ',';
      int position = -1;
      int key = 106;
      boolean secondPart = false;
      while(true) {
         ++position;
         char[] chars = packed.substring(position, position + segmentLength).toCharArray();
         int i = 0;
         do {
            int mask;
            switch(i % 7) {
            case 0:
               mask = 87;
               break;
            case 1:
               mask = 66;
               break;
            case 2:
               mask = 50;
               break;
            case 3:
               mask = 58;
               break;
            case 4:
               mask = 26;
               break;
            case 5:
               mask = 4;
               break;
            default:
               mask = 91;
            }
            // Each character is XORed with the current key combined with one of seven masks,
            // chosen by the character's position in its segment modulo 7.
            chars[i] = (char)(chars[i] ^ (key ^ mask));
            ++i;
         } while(i < chars.length);
         decoded[count++] = new String(chars).intern();
         if((position += segmentLength) < packedLength) {
            segmentLength = packed.charAt(position);
            continue;
         }
         // There are two packed sources, each with its own key; after the first is used up, the
         // loop resets and decodes the second one before stopping.
         if(secondPart) {
            break;
         }
         packed = "";
         packedLength = packed.length();
         segmentLength = '$';
         position = -1;
         key = 11;
         secondPart = true;
      }
      strings = decoded;
   }

   SignatureInfoUpdater(SigningDialog2 view, int index) {
      this.view = view;
      this.index = index;
   }

   public void run() {
      String text = strings[7];
      // Mark the label of the current step as bold
      try {
         // Any exception from the button lookup or the label update is ignored, so the repaint and
         // the text update below still run.
         JLabel label = this.view.treeRenderer.getButtons()[this.index].getTextLabel();
         // Style value 1 is Font.BOLD, which marks this step as the current one.
         label.setFont(label.getFont().deriveFont(1));
         label.setText(label.getText());
         label.revalidate();
      } catch (Exception e) {
      }

      this.view.treeRenderer.repaint();
      // A present signature takes priority: outputName is checked only when signature is null. An
      // index that matches no branch yields only strings[7] followed by strings[5].
      if(this.view.signature != null) {
         if(this.index == OperationPanel.exportIndex) {
            text = text + strings[9] + this.view.signature.getCertificateSubject();
         } else if(this.index == OperationPanel.verifyIndex) {
            if(this.view.signature.getSignatureBuffer() != null) {
               text = text + strings[1];
            } else {
               String path = this.view.signature.getSignatureFile().getPath();
               // Every string starts with "", so this branch always runs and the first character
               // of the path is dropped.
               if(path.startsWith("")) {
                  path = path.substring(1, path.length());
               }
               text = text + strings[3] + path;
            }
         } else if(this.index == OperationPanel.certIndex) {
            if(this.view.signature.getSignatureBuffer() != null) {
               text = text + strings[13];
            } else {
               String path = this.view.signature.getSignatureFile().getPath();
               if(path.startsWith("")) {
                  path = path.substring(1, path.length());
               }
               text = text + strings[2] + path;
            }
         } else if(this.index == OperationPanel.optionalIndex) {
            TimeStampWrapper timeStamp = this.view.signature.getSignatureTimeStamp();
            if(timeStamp != null) {
               text = text + strings[8] + DateUtils.formatDate(timeStamp.getTimeStampTime());
            }
         } else if(this.index == OperationPanel.keyIndex) {
            // Appends the signature file object itself, as its string form, not its path.
            text = text + strings[4] + this.view.signature.getSignatureFile();
         }
      } else if(this.view.outputName != null) {
         if(this.index == OperationPanel.signIndex) {
            // An empty output name gets its own fragment and no name is appended.
            if(this.view.outputName.length() == 0) {
               text = text + strings[12];
            } else {
               text = text + strings[10] + this.view.outputName;
            }
         } else if(this.index == OperationPanel.certIndex) {
            if(this.view.outputName.length() == 0) {
               text = text + strings[11];
            } else {
               text = text + strings[0] + this.view.outputName;
            }
         } else if(this.index == OperationPanel.keyIndex) {
            text = text + strings[6] + this.view.inputName;
         }
      }

      // Every path ends with this suffix before the text reaches the dialog.
      text = text + strings[5];
      this.view.setProgressText(text);
   }
}
