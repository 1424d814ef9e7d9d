/*
 * Runnable built from a signature worker that creates an information dialog through DialogFactory,
 * parented on the JDialog two owner links from the worker. Its first text is looked up in the
 * bundle by key 0. Its second text is key 1, then the bundle text for key 2, then key 3. The
 * dialog is stored as the certificate dialog's listener window and then shown. The four strings
 * are unmasked once at class load from two packed parts.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import javax.swing.JDialog;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialogs2.DialogFactory;

class InfoDialogTask implements Runnable {

   @Override
   public void run() {
      CertificateSelectDialog certificateselectiondialog = owner.owner;
      JDialog jdialog = owner.owner.owner;
      String keyNames[] = keys;
      // Storing the dialog before getListener reads it back means the new dialog is the one shown;
      // ErrorDialogTask and WindowOpenTask reach this same window through getListener.
      CertificateSelectDialog.setListener(certificateselectiondialog,
            DialogFactory.createDialog(jdialog,
            MessageManager.getMessage(keyNames[0]),
            new StringBuilder(keyNames[1]).append(MessageManager.getMessage(keyNames[2])).append(keyNames[3]).toString()));
      CertificateSelectDialog.getListener(owner.owner).setVisible(true);
   }

   InfoDialogTask(SignatureWorker signingthread) {
      owner = signingthread;
   }

   final SignatureWorker owner;
   private static final String keys[];

   static {
      String[] table = new String[4];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int segmentLength = 7;
      int seed = 89;
      int pos = -1;
      // The first part starts with a 7-char segment and seed 89; the second starts with a 24-char
      // segment and seed 94, filling indexes 0 to 3 in turn.
      boolean secondPart = false;
      // the packed text holds length-prefixed segments, read in two parts
      while (true) {
         pos++;
         table[count++] = unscramble(packed.substring(pos, pos + segmentLength), seed);
         pos += segmentLength;
         if (pos < packedLength) {
            segmentLength = packed.charAt(pos);
            continue;
         }
         if (secondPart) break;
         packed = "";
         packedLength = packed.length();
         segmentLength = 24;
         seed = 94;
         pos = -1;
         secondPart = true;
      }
      keys = table;
   }

   // Restores a string stored XOR-masked in the class file.
   private static String unscramble(String text, int seed) {
      // With seed 89, the key at pos 0 is 89 ^ 88 = 1.
      final int[] mask = {88, 101, 6, 68, 99, 47, 102};
      char[] chars = text.toCharArray();
      int pos = 0;
      do {
         chars[pos] = (char) (chars[pos] ^ (seed ^ mask[pos % 7]));
         pos++;
      } while (pos < chars.length);
      return new String(chars).intern();
   }
}
