/*
 * Supplies a fixed password for a key or certificate to a PasswordContainer, always with validity
 * value 100. The choice goes in priority order: a password given to the constructor, then a table
 * entry for keys whose private provider is a JssProvider, then one entry for slot 0 and another
 * for every other slot. A call with resetCount true throws PasswordException with code 3001
 * instead. The token-description overload and setMaxPasswordCount do nothing.
 */
package pl.com.galmelix.crypto.provider;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.jss.JssProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class FixedPasswordHandler implements IPasswordHandler
{
	private char[] password = null;

	@Override
	public void getPassword(KeyCertInfo keyCertInfo,
			PasswordContainer passwordContainer, boolean resetCount)
			throws PasswordException {

		// A reset request counts as a rejection, so the handler fails at once rather than offering
		// the same fixed password again.
		if( resetCount )
		    throw new PasswordException(MessageManager.getMessage(strings[0]),3001);
		// A constructor-supplied password takes priority over every table entry, including the
		// soft-token case.
		if( password != null )
		{
			passwordContainer.setPasswordValidity(
				keyCertInfo,password,100);
			return;
		}
		// The soft-token test comes before the slot test, so a JssProvider-backed key gets
		// strings[3] whatever its slot id.
		boolean softToken = (keyCertInfo.getPrivateProvider() instanceof JssProvider);
		
		if( softToken )
		{
			passwordContainer.setPasswordValidity(
					keyCertInfo,strings[3].toCharArray(),100);
			return;
		}
		// Only slot 0 gets strings[1]; any other id, negative ones included, gets strings[2].
		if( keyCertInfo.getSlotID()==0 )
		{
			passwordContainer.setPasswordValidity(
					keyCertInfo,strings[1].toCharArray(),100);
			return;
		}
		else
		{
			passwordContainer.setPasswordValidity(
					keyCertInfo,strings[2].toCharArray(),100);
			return;
		}
	}
	@Override
	public void getPassword(TokenDescription tokenDescription,
			PasswordContainer passwordContainer, boolean resetCount)
			throws PasswordException {

	}
	@Override
	public void setMaxPasswordCount(int count) {

	}
	
	public FixedPasswordHandler() {

	}
	/**
	 * toCharArray throws NullPointerException on a null argument.
	 */
	public FixedPasswordHandler(String pass) {
		password = pass.toCharArray();

	}

	private final static String[] strings;

	static {
		String[] table = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u001c';
		int offset = -1;
		int key = 75;
		boolean lastPart = false;
		// Each pass takes partLength chars after offset, transforms and stores them, then reads
		// the next part's length from the char just past them; after the first source ends it
		// switches once to a second source with a new key and length.
		while (true) {
			char[] chars = packed.substring(++offset, offset + partLength).toCharArray();
			int pos = 0;
			// every character is xored with the key and a mask cycling over seven values
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 124;
					break;
				case 1:
					mask = 56;
					break;
				case 2:
					mask = 6;
					break;
				case 3:
					mask = 118;
					break;
				case 4:
					mask = 71;
					break;
				case 5:
					mask = 92;
					break;
				default:
					mask = 62;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			table[count++] = new String(chars).intern();
			if ((offset += partLength) < packedLength) {
				partLength = packed.charAt(offset);
				continue;
			}
			if (lastPart)
				break;
			packed = "";
			packedLength = packed.length();
			partLength = '\b';
			offset = -1;
			key = 112;
			lastPart = true;
		}
		strings = table;
	}
}
