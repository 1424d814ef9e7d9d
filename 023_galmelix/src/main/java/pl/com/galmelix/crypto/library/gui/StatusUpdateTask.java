/*
 * Runnable that marks one operation button of the owner dialog as selected and writes a status
 * line about it. It bolds the button label, moves the button into the owner's preview panel and
 * repaints, then builds the text from a prefix, an index-specific message and a suffix, all taken
 * from a string table decoded once at class load. A non-null signature on the owner decides the
 * message before a non-null file path does; with neither, only prefix and suffix appear. In debug
 * mode the file path alone is shown.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

class StatusUpdateTask implements Runnable {
   private static final String[] lookupKeys = decodeLookupKeys();
   final CryptoOperationDialog owner;
   final int index;

   StatusUpdateTask(CryptoOperationDialog owner, int index) {
      this.owner = owner;
      this.index = index;
   }

   @Override
   public void run() {
      JLabel buttonLabel = this.owner.dialogHelper.getButtons()[this.index].getTextLabel();
      buttonLabel.setFont(buttonLabel.getFont().deriveFont(Font.BOLD));
      boolean debugMode = !BaseDialog.isNotDebugMode();
      buttonLabel.setText(buttonLabel.getText());
      buttonLabel.revalidate();
      // The panel is cleared first so it holds only the chosen button; add() also takes the button
      // out of any container it was in before.
      CryptoOperationDialog.getPreviewPanel(this.owner).removeAll();
      CryptoOperationDialog.getPreviewPanel(this.owner).add(this.owner.dialogHelper.getButtons()[this.index]);
      CryptoOperationDialog.getPreviewPanel(this.owner).repaint();
      this.owner.dialogHelper.repaint();
      // Entries of lookupKeys serve two roles: some are message keys passed to MessageManager,
      // others are appended as literal separators between a message and a value.
      String feedbackText = lookupKeys[18];
      // Debug mode returns before the signature and path branches, so neither prefix nor suffix is
      // shown.
      if(debugMode) {
         this.owner.setStatusText(this.owner.filePath);
         return;
      }

      // With a signature, the hash index shows the certificate subject, the two signature-file
      // indices show a fixed message when the signature is held in a buffer and its file path
      // otherwise, and the extra index adds the formatted time-stamp time only if a time stamp
      // exists.
      if(this.owner.signature != null) {
         if(this.index == OperationPanel.hashIndex) {
            feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[19]) + lookupKeys[7] + this.owner.signature.getCertificateSubject();
         } else if(this.index == OperationPanel.verifySignIndex) {
            if(this.owner.signature.getSignatureBuffer() != null) {
               feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[10]);
            } else {
               String signatureFile = this.owner.signature.getSignatureFile().getPath();
               if(signatureFile.startsWith("")) {
                  signatureFile = signatureFile.substring(1, signatureFile.length());
               }

               feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[14]) + lookupKeys[20] + signatureFile;
            }
         } else if(this.index == OperationPanel.keyIndex) {
            if(this.owner.signature.getSignatureBuffer() != null) {
               feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[17]);
            } else {
               String signatureFile = this.owner.signature.getSignatureFile().getPath();
               if(signatureFile.startsWith("")) {
                  signatureFile = signatureFile.substring(1, signatureFile.length());
               }

               feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[21]) + lookupKeys[5] + signatureFile;
            }
         } else if(this.index == OperationPanel.extraIndex) {
            TimeStampWrapper stampHandle = this.owner.signature.getSignatureTimeStamp();
            if(stampHandle != null) {
               feedbackText = feedbackText + lookupKeys[2] + DateUtils.formatDate(stampHandle.getTimeStampTime());
            }
         } else if(this.index == OperationPanel.decryptIndex) {
            feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[9]) + lookupKeys[3] + this.owner.signature.getSignatureFile();
         }
      } else if(this.owner.filePath != null) {
         if(this.index == OperationPanel.signIndex) {
            // Choosing the sign index also enables signing on the delegate, when one is set.
            if(this.owner.delegate != null) {
               this.owner.delegate.enableSigning();
            }

            if(this.owner.filePath.length() == 0) {
               feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[11]);
            } else {
               feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[12]) + lookupKeys[5] + this.owner.filePath;
            }
         } else if(this.index == OperationPanel.encryptFileIndex) {
            if(this.owner.filePath.length() == 0) {
               feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[16]);
            } else {
               feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[1]) + lookupKeys[5] + this.owner.filePath;
            }
         } else if(this.index == OperationPanel.decryptFileIndex) {
            if(this.owner.filePath.length() == 0) {
               feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[6]);
            } else {
               feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[0]) + lookupKeys[5] + this.owner.filePath;
            }
         } else if(this.index == OperationPanel.keyIndex) {
            if(this.owner.filePath.length() == 0) {
               feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[8]);
            } else {
               feedbackText = feedbackText + (feedbackText + MessageManager.getMessage(lookupKeys[15]) + lookupKeys[5] + this.owner.filePath);
            }
         } else if(this.index == OperationPanel.decryptIndex) {
            feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[13]) + lookupKeys[5] + this.owner.filePath;
         }
      }

      // The suffix is added on every non-debug path, even when no index branch matched.
      feedbackText = feedbackText + lookupKeys[4];
      this.owner.setStatusText(feedbackText);
   }

   // Decodes the obfuscated lookup keys, stored as length-prefixed pieces in two bundles.
   private static String[] decodeLookupKeys() {
      String[] strings = new String[22];
      int stringIndex = 0;
      String bundle = "";
      int length = bundle.length();
      int part = 14;
      int q = -1;
      int mask = 104;
      boolean lastBundle = false;

      while(true) {
         ++q;
         strings[stringIndex++] = decode(bundle.substring(q, q + part), mask);
         q += part;
         if(q < length) {
            part = bundle.charAt(q);
            continue;
         }

         // The second bundle ends the loop; more than 22 pieces in total would overrun the array.
         if(lastBundle) {
            return strings;
         }

         bundle = "";
         length = bundle.length();
         part = 4;
         q = -1;
         mask = 72;
         lastBundle = true;
      }
   }

   /**
    * XORs each char with mask ^ key, the key cycling over seven values by position; at position 9
    * (9 % 7 = 2) with mask 104 the factor is 104 ^ 71 = 47. intern() makes equal results share one
    * instance.
    */
   private static String decode(String piece, int mask) {
      char[] dchars = piece.toCharArray();
      int position = 0;

      do {
         int key;
         switch(position % 7) {
         case 0:
            key = 81;
            break;
         case 1:
            key = 16;
            break;
         case 2:
            key = 71;
            break;
         case 3:
            key = 92;
            break;
         case 4:
            key = 106;
            break;
         case 5:
            key = 65;
            break;
         default:
            key = 116;
         }

         dchars[position] = (char)(dchars[position] ^ (mask ^ key));
         ++position;
      } while(position < dchars.length);

      return new String(dchars).intern();
   }
}
