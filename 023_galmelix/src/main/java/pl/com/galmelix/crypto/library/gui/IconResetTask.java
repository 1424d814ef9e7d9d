/*
 * Runnable that returns one button of the owner dialog's current task to its idle look by setting
 * its icon from a fixed path, plain font and cleared progress text, and may then deactivate the
 * owner's action handler.
 */
package pl.com.galmelix.crypto.library.gui;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.modes.ModePanel;
import pl.com.galmelix.crypto.library.gui.c.IconLoader;

class IconResetTask implements Runnable {
   private static final String iconPath = decodeIconPath();
   final CryptoOperationDialog owner;
   final int index;

   IconResetTask(CryptoOperationDialog owner, int index) {
      this.owner = owner;
      this.index = index;
   }

   @Override
   public void run() {
      this.owner.currentTask.getButtons()[this.index].getIconLabel().setIcon(new ImageIcon(IconLoader.loadImage(iconPath)));
      JLabel buttonLabel = this.owner.currentTask.getButtons()[this.index].getTextLabel();
      int[] var3 = BaseDialog.controlFlags();
      // Style 0 is Font.PLAIN, so a bold label returns to normal weight; the text is set again and
      // revalidated so the label lays out with the new font.
      buttonLabel.setFont(buttonLabel.getFont().deriveFont(0));
      buttonLabel.setText(buttonLabel.getText());
      buttonLabel.revalidate();
      this.owner.currentTask.repaint();
      this.owner.setProgressText("");
      // When controlFlags() returns non-null the handler is deactivated for any index with no null
      // check; otherwise only the verify index with a non-null handler reaches it.
      if(var3 == null) {
         if(this.index != ModePanel.verifyIndex) {
            return;
         }

         if(this.owner.actionHandler == null) {
            return;
         }
      }

      this.owner.actionHandler.deactivate();
   }

   // Decodes the obfuscated icon path.
   private static String decodeIconPath() {
      char[] dchars = "".toCharArray();
      // Each char is XORed with mask ^ key, the key cycling over seven values by position; at
      // position 0 that is 71 ^ 95 = 24.
      int mask = 71;
      int position = 0;

      do {
         int key;
         switch(position % 7) {
         case 0:
            key = 95;
            break;
         case 1:
            key = 38;
            break;
         case 2:
            key = 74;
            break;
         case 3:
            key = 51;
            break;
         case 4:
            key = 6;
            break;
         case 5:
            key = 17;
            break;
         default:
            key = 89;
         }

         dchars[position] = (char)(dchars[position] ^ (mask ^ key));
         ++position;
      } while(position < dchars.length);

      return new String(dchars).intern();
   }
}
