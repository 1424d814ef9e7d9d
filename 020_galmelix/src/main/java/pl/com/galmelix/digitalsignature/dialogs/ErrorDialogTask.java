/*
 * Runnable that swaps the owning dialog's current window for a message dialog. It hides the window
 * from getListener, then builds a dialog through DialogFactory, parented on the owner's JDialog.
 * That dialog gets two bundle texts, the given message, a null argument and true. The dialog is
 * stored as the pending task and then shown. The two bundle keys are unmasked once at class load.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import javax.swing.JDialog;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;

class ErrorDialogTask implements Runnable {

   @Override
   public void run() {
      CertificateSelectDialog.getListener(this.owner).setVisible(false);
      CertificateSelectDialog certificateselectiondialog = this.owner;
      JDialog jdialog = this.owner.owner;
      String keyNames[] = keys;
      // The dialog is stored before it is shown, so getPendingTask on the next line returns the
      // new one; the text for key 1 comes before the message, and the text for key 0 after it.
      CertificateSelectDialog.setPendingTask(certificateselectiondialog,
            DialogFactory.createMessageDialogWithFlag(jdialog,
            MessageManager.getMessage(keyNames[1]), message,
            MessageManager.getMessage(keyNames[0]), null, true));
      CertificateSelectDialog.getPendingTask(this.owner).setVisible(true);
   }

   public ErrorDialogTask(CertificateSelectDialog certificateselectiondialog, String text) {
      owner = certificateselectiondialog;
      message = null;
      message = text;
   }

   private String message;
   final CertificateSelectDialog owner;
   private static final String keys[];

   static {
      String[] table = new String[2];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      // The first key is 2 chars long; the char after each segment gives the next length, and the
      // loop stops once that position reaches the end.
      int segmentLength = 2;
      int pos = -1;
      // the packed text holds length-prefixed segments
      while (true) {
         pos++;
         table[count++] = unscramble(packed.substring(pos, pos + segmentLength), 91);
         pos += segmentLength;
         if (pos >= packedLength) break;
         segmentLength = packed.charAt(pos);
      }
      keys = table;
   }

   // Restores a string stored XOR-masked in the class file.
   private static String unscramble(String text, int seed) {
      // With seed 91, the key at pos 0 is 91 ^ 40 = 115.
      final int[] mask = {40, 58, 5, 32, 76, 45, 49};
      char[] chars = text.toCharArray();
      int pos = 0;
      do {
         chars[pos] = (char) (chars[pos] ^ (seed ^ mask[pos % 7]));
         pos++;
      } while (pos < chars.length);
      return new String(chars).intern();
   }
}
