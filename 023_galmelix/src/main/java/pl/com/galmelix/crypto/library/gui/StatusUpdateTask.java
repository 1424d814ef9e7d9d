package pl.com.galmelix.crypto.library.gui;

import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.modes.ModePanel;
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
      JLabel buttonLabel = this.owner.currentTask.getButtons()[this.index].getTextLabel();
      buttonLabel.setFont(buttonLabel.getFont().deriveFont(1));
      int[] var3 = BaseDialog.controlFlags();
      buttonLabel.setText(buttonLabel.getText());
      buttonLabel.revalidate();
      CryptoOperationDialog.getSpacerPanel(this.owner).removeAll();
      CryptoOperationDialog.getSpacerPanel(this.owner).add(this.owner.currentTask.getButtons()[this.index]);
      CryptoOperationDialog.getSpacerPanel(this.owner).repaint();
      this.owner.currentTask.repaint();
      String feedbackText = lookupKeys[18];
      if(var3 != null) {
         this.owner.setProgressText(this.owner.resultText);
         return;
      }

      if(this.owner.signatureWrapper != null) {
         if(this.index == ModePanel.decryptIndex) {
            feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[19]) + lookupKeys[7] + this.owner.signatureWrapper.getCertificateSubject();
         } else if(this.index == ModePanel.signVerifyIndex) {
            if(this.owner.signatureWrapper.getSignatureBuffer() != null) {
               feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[10]);
            } else {
               String signatureFile = this.owner.signatureWrapper.getSignatureFile().getPath();
               if(signatureFile.startsWith("")) {
                  signatureFile = signatureFile.substring(1, signatureFile.length());
               }

               feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[14]) + lookupKeys[20] + signatureFile;
            }
         } else if(this.index == ModePanel.encryptIndex) {
            if(this.owner.signatureWrapper.getSignatureBuffer() != null) {
               feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[17]);
            } else {
               String signatureFile = this.owner.signatureWrapper.getSignatureFile().getPath();
               if(signatureFile.startsWith("")) {
                  signatureFile = signatureFile.substring(1, signatureFile.length());
               }

               feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[21]) + lookupKeys[5] + signatureFile;
            }
         } else if(this.index == ModePanel.timestampIndex) {
            TimeStampWrapper stampHandle = this.owner.signatureWrapper.getSignatureTimeStamp();
            if(stampHandle != null) {
               feedbackText = feedbackText + lookupKeys[2] + DateUtils.formatDate(stampHandle.getTimeStampTime());
            }
         } else if(this.index == ModePanel.verifyIndex) {
            feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[9]) + lookupKeys[3] + this.owner.signatureWrapper.getSignatureFile();
         }
      } else if(this.owner.resultText != null) {
         if(this.index == ModePanel.signIndex) {
            if(this.owner.actionHandler != null) {
               this.owner.actionHandler.activate();
            }

            if(this.owner.resultText.length() == 0) {
               feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[11]);
            } else {
               feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[12]) + lookupKeys[5] + this.owner.resultText;
            }
         } else if(this.index == ModePanel.encryptModeIndex) {
            if(this.owner.resultText.length() == 0) {
               feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[16]);
            } else {
               feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[1]) + lookupKeys[5] + this.owner.resultText;
            }
         } else if(this.index == ModePanel.decryptModeIndex) {
            if(this.owner.resultText.length() == 0) {
               feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[6]);
            } else {
               feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[0]) + lookupKeys[5] + this.owner.resultText;
            }
         } else if(this.index == ModePanel.encryptIndex) {
            if(this.owner.resultText.length() == 0) {
               feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[8]);
            } else {
               feedbackText = feedbackText + (feedbackText + MessageManager.getMessage(lookupKeys[15]) + lookupKeys[5] + this.owner.resultText);
            }
         } else if(this.index == ModePanel.verifyIndex) {
            feedbackText = feedbackText + MessageManager.getMessage(lookupKeys[13]) + lookupKeys[5] + this.owner.resultDetail;
         }
      }

      feedbackText = feedbackText + lookupKeys[4];
      this.owner.setProgressText(feedbackText);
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
