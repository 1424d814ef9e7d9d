/*
 * Obtains a key's PIN through a shared SigningDialog. getPassword shows the dialog, registers this
 * object as its submit listener, and polls until the dialog reports cancellation or
 * actionPerformed sets actionFired. It then copies the dialog's password into the caller's
 * container or throws a PasswordException with code 3003, depending on the dialog's cancelled
 * flag, its password and its handler state.
 */
package pl.com.galmelix.crypto.library;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import pl.com.galmelix.config.SecurityChecks;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.gui.SigningDialog;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.logging.LogEvent;

public class PinPasswordHandler implements IPasswordHandler, ActionListener {
   private SigningDialog pinDialog = null;
   private boolean actionFired = false;
   private static final String[] messageKeys;

   public PinPasswordHandler(SigningDialog pinDialog) {
      this.pinDialog = pinDialog;
   }

   @Override
   public void getPassword(TokenDescription tokenDescription, PasswordContainer containerToFill, boolean displayWindow) throws PasswordException {
   }

   @Override
   public synchronized void getPassword(KeyCertInfo keyInfo, PasswordContainer passwordContainer, boolean displayWindow) throws PasswordException {
      // With the gate off, no dialog is shown and cancelled stays equal to displayWindow, so
      // displayWindow true throws message 0, while false fills the container and then throws
      // message 1.
      boolean enabled = FeatureGate.isEnabled();
      boolean cancelled = displayWindow;
      if (enabled) {
         if (displayWindow) {
            LogManager.logEvent(Level.INFO, LogEvent.DISPLAY_PIN_WINDOW);
            // The flag is cleared before the listener is registered, so a submit from an earlier
            // request cannot end this wait.
            this.actionFired = false;
            this.pinDialog.showPasswordError(displayWindow);
            this.pinDialog.setSubmitListener(this);

            // wait until the dialog is cancelled or submitted
            do {
               // Polls every 100 ms; an interrupt is swallowed and the loop simply checks again.
               try {
                  Thread.sleep(100L);
               } catch (InterruptedException e) {
               }
            } while (!this.pinDialog.isCancelled() && !this.actionFired);
         }

         cancelled = this.pinDialog.isCancelled();
      }

      if (cancelled && displayWindow) {
         // The cancelled flag is reset only when the dialog reports no active handler, so a later
         // request does not end at once.
         if (enabled && !this.pinDialog.isHandlerActive()) {
            this.pinDialog.setCancelled(false);
         }
         throw new PasswordException(MessageManager.getMessage(messageKeys[0]), 3003);
      }

      if (this.pinDialog.getPassword() == null) {
         throw new PasswordException(MessageManager.getMessage(messageKeys[1]), 3003);
      }
      // If the check fails, the method returns normally and leaves the container unfilled.
      if (!SecurityChecks.isValid()) {
         return;
      }
      passwordContainer.setPasswordValidity(keyInfo, this.pinDialog.getPassword(), 3);
      if (!enabled) {
         throw new PasswordException(MessageManager.getMessage(messageKeys[1]), 3003);
      }
   }

   @Override
   public void setMaxPasswordCount(int count) {
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // Only sets the flag; the waiting loop in getPassword sees it within one polling interval.
      this.actionFired = true;
   }

   // Decodes the packed message lookup keys.
   static {
      // Each character is XORed with 114 combined with a mask picked by its position modulo 7; the
      // character after a chunk gives the next chunk's length.
      String[] keys = new String[2];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      int chunkLength = 32;
      int offset = -1;

      while (true) {
         ++offset;
         char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 6;
                  break;
               case 1:
                  mask = 11;
                  break;
               case 2:
                  mask = 73;
                  break;
               case 3:
                  mask = 123;
                  break;
               case 4:
                  mask = 49;
                  break;
               case 5:
                  mask = 69;
                  break;
               default:
                  mask = 10;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (114 ^ mask));
            ++index;
         } while (index < chars.length);

         // Keys are stored in order: entry 0 is used for cancellation, and entry 1 for a missing
         // password or a disabled gate.
         keys[count++] = new String(chars).intern();
         if ((offset += chunkLength) < packedLength) {
            chunkLength = packed.charAt(offset);
            continue;
         }
         break;
      }

      messageKeys = keys;
   }
}
