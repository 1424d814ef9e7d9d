/*
 * Asks the user for a key or token password through modal Swing dialogs and stores the answer in
 * the supplied PasswordContainer. The key variant opens a PinDialog over the window set with
 * setDialog, or over BaseDialog's parent window when none is set. How long the password stays
 * valid depends on the option and index chosen in that dialog. The token variant opens a
 * PasswordDialog and always stores validity 1. A null password from either dialog raises
 * PasswordException, so callers must handle cancellation.
 */
package pl.com.galmelix.crypto.library;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Level;

import javax.swing.JDialog;

import pl.com.galmelix.config.SecurityChecks;
import pl.com.galmelix.config.Settings2;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.c.MessageManagerLib;
import pl.com.galmelix.crypto.library.gui.BaseDialog;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.PasswordDialog;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.digitalsignature.dialogs.PinDialog;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.logging.LogEvent;

public class DialogPasswordHandler implements IPasswordHandler{
	
	/**
	 * Four interned keys, filled once when the class loads; getPassword uses them to look up the
	 * dialog texts and the cancellation message.
	 */
	private static final String messageKeys[];
	// Decodes the message keys from the two packed strings
	static
	{
		String as[] = new String[4];
		int count = 0;
		String s = "";
		int length = "".length();
		int partLength = 6;
		int pos = -1;
		int seed = 114;
		boolean lastPart = false;
		while(true)
		{
			pos++;
			char ac[] = s.substring(pos, pos + partLength).toCharArray();
			int k = 0;
			do
			{
				char c2;
				if(k % 7 == 0)
				{
					c2 = '~';
				} else
				if(k % 7 == 1)
				{
					c2 = ')';
				} else
				if(k % 7 == 2)
				{
					c2 = 'v';
				} else
				if(k % 7 == 3)
				{
					c2 = '\004';
				} else
				if(k % 7 == 4)
				{
					c2 = '<';
				} else
				if(k % 7 == 5)
				{
					c2 = 'v';
				} else
				{
					c2 = 'T';
				}
				ac[k] = (char)(ac[k] ^ (seed ^ c2));
				k++;
			} while(k < ac.length);
			as[count++] = (new String(ac)).intern();
			pos += partLength;
			if(pos < length)
			{
				partLength = s.charAt(pos);
				continue;
			}
			if(lastPart)
			{
				break;
			}
			s = "";
			length = "".length();
			partLength = 6;
			pos = -1;
			seed = 41;
			lastPart = true;
		}
		messageKeys = as;	
	}
	/**
	 * Zero means no duration is preset in the PIN dialog.
	 */
	private int maxPasswordCount = 0;
	private JDialog dialog = null;
	
	@Override
	public void setMaxPasswordCount(int value)
	{
			maxPasswordCount = value;
	}

	
	public JDialog getDialog()
	{
		return dialog;
	}

	public void setDialog(JDialog d)
	{
		dialog = d;
	}
	
	@Override
	public void getPassword(KeyCertInfo keyCert, PasswordContainer passwordContainer, boolean incorrectPassword) throws PasswordException
	{
		// The looked-up parent is saved in the field, so later calls reuse it without another
		// lookup.
		if(dialog==null)
		{
	  		dialog = (JDialog) BaseDialog.getParentWindow();
		}
		PinDialog pinDialog = new PinDialog(dialog, true,
				MessageManagerLib.getMessage(messageKeys[3]),
				MessageManagerLib.getMessage(messageKeys[2]),
				MessageManagerLib.getMessage(messageKeys[0]),
				keyCert, incorrectPassword,
				ClientSettings.isConfigured());   		
		
		// The duration is preset only when Settings2 reports support and a nonzero limit was set.
		if (Settings2.isSupported()
				&& maxPasswordCount != 0)
		{
			pinDialog.presetDuration(maxPasswordCount);
		}
		LogManager.logEvent(Level.INFO,LogEvent.DISPLAY_PIN_WINDOW);
		pinDialog.setVisible(true);
		// A null password means the user left the dialog without entering one, reported as error
		// code 3003.
		if(pinDialog.getPassword() == null)
		{
			throw new PasswordException(MessageManager.getMessage(messageKeys[1]), 3003);
		}
		if (pinDialog.isOptionChecked())
		{
			switch(pinDialog.getSelectedIndex())
			{
			// Index 0 turns the spinner value into minutes from now: a spinner of 15 at 10:00
			// gives validity until 10:15.
			case 0:
		 		{
					Calendar cl = new GregorianCalendar();
					cl.add(Calendar.MINUTE, pinDialog.getSpinnerValue());
			
					passwordContainer.setPasswordValidity(keyCert, pinDialog.getPassword(), cl.getTime());
					return;
		 		}
			case 1:
				{
					// Index 1 passes the raw spinner value through the int overload instead of a
					// date.
					passwordContainer.setPasswordValidity(keyCert, pinDialog.getPassword(), pinDialog.getSpinnerValue());
					return;
				}
			case 2:
				{
					// Index 2 sets validity to ten years from now.
					Calendar cl = new GregorianCalendar();
					cl.add(Calendar.YEAR, 10);
					passwordContainer.setPasswordValidity(keyCert, pinDialog.getPassword(), cl.getTime());
					return;
				}
			default:
				{
					// Any other index falls back to the int overload with 1.
					passwordContainer.setPasswordValidity(keyCert, pinDialog.getPassword(), 1);
					return;
				}
			}
		}
		else 
		{
			passwordContainer.setPasswordValidity(keyCert, pinDialog.getPassword(), 1);
			if (!SecurityChecks.isPasswordCachingAllowed()){
				return;
			}
		}
		passwordContainer.setPasswordValidity(keyCert, pinDialog.getPassword(), 3);
	}

	@Override
	public void getPassword(TokenDescription token,	PasswordContainer passwordContainer, boolean wrongSamePassword) throws PasswordException
	{
		JDialog dialog = this.dialog;
		if(dialog==null)
		{
	  		dialog = new JDialog();
		}
		
		PasswordDialog pd = new PasswordDialog(null, token, wrongSamePassword);
		pd.setVisible(true);
		if(pd.getPassword() == null)
		{
			// Cancelling the token dialog gives an exception with no message and code -1.
			throw new PasswordException(null, -1);
		}
		passwordContainer.setPasswordValidity(token, pd.getPassword(), 1);
	}

}
