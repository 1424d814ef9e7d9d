/*
 * Gets a PIN for a key from a PinDialog and hands it to a PasswordContainer. With no marker from
 * TaskProcessor, a retry opens the window and the calling thread polls every 100 ms until the
 * window is cancelled or actionPerformed sets junked. That works because the handler registers
 * itself as the window's listener. A cancel on a retry closes the window and raises
 * PasswordException 3003, and so does a missing PIN. The token overload and setMaxPasswordCount do
 * nothing.
 */
package pl.com.galmelix.crypto.library;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import pl.com.galmelix.config.SecurityChecks;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.gui.PinDialog;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class PasswordPromptHandler implements IPasswordHandler,
  ActionListener {
    private static final String[] decodedStrings;

    private PinDialog window = null;
    /**
     * Reset before each prompt and set by actionPerformed, so it ends the wait loop once the user
     * confirms.
     */
    private boolean junked = false;

    // Odszyfrowanie stałych tekstowych.
    static {
        String[] strings = new String[2];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = ' ';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 61;
                        break;
                    case 1:
                        key = 59;
                        break;
                    case 2:
                        key = 10;
                        break;
                    case 3:
                        key = 92;
                        break;
                    case 4:
                        key = 92;
                        break;
                    case 5:
                        key = 100;
                        break;
                    default:
                        key = 102;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (89 ^ key));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < length) {
                chunkLength = encoded.charAt(pos);
            } else {
                break;
            }
        }
        decodedStrings = strings;
    }

    public PasswordPromptHandler(PinDialog windowInput){
        super();
        window = windowInput;
    }

    /**
     * Synchronized, so only one prompt runs at a time per handler.
     */
    public synchronized void getPassword(KeyCertInfo key, PasswordContainer container, boolean retry)
        throws PasswordException {
        String[] options = TaskProcessor.getMarker();
        // With a marker the window is never asked, so a retry alone leads to the cancel exception
        // below.
        boolean retval = retry;

        if(options == null){
          if(retry){
            LogManager.logEvent(Level.INFO, LogEvent.DISPLAY_PIN_WINDOW);
            junked = false;
            window.open(retry);
            window.addListener(this);
            // Oczekiwanie na anulowanie okna PIN-u lub zatwierdzenie PIN-u.
            do {
              try {
                // An interrupt is swallowed and the loop simply checks the window again.
                Thread.sleep(100L);
              } catch (InterruptedException _e) {
              }
            } while(!window.isCancelled() && !junked);
          }
          // Read even when retry is false, but the check below only throws on a retry.
          retval = window.isCancelled();
        }
        if(retval && retry){
          // Zamknięcie okna PIN-u, jeśli jest jeszcze otwarte.
          if(options == null && !window.isClosed())
            window.setOpen(false);
          throw new PasswordException(MessageManager.getMessage(decodedStrings[1]), 3003);
        }
        // Reached only when there was no cancelled retry; a null PIN from the window becomes error
        // 3003.
        if(window.getPin() == null)
          throw new PasswordException(MessageManager.getMessage(decodedStrings[0]), 3003);
        // Zapamiętanie PIN-u na czas sesji, jeśli użytkownik tego zażądał.
        if(SecurityChecks.isValid()){
          // The PIN is stored for the key with validity 3 only when SecurityChecks.isValid()
          // holds.
          container.setPasswordValidity(key, window.getPin(), 3);
          // With a marker, error 3003 is raised even after the PIN has been stored.
          if(options != null)
            throw new PasswordException(MessageManager.getMessage(decodedStrings[0]), 3003);
        }
    }

    public void getPassword(TokenDescription token,
        PasswordContainer container, boolean retry)
        throws PasswordException {
    }

    @Override
    public void setMaxPasswordCount(int count) {

    }

    @Override
    public void actionPerformed(ActionEvent _e) {
	// Runs when the window fires its action event, which releases the poll loop in getPassword.
	junked = true;
    }
}
