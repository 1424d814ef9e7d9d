/*
 * Supplies the password for a key to a PasswordContainer, using a string table that the static
 * block builds once at class load. A password given to the constructor is always handed over as
 * is; without one, getPassword picks a table entry by the key's private provider and slot ID. When
 * the caller reports an error, getPassword throws instead of supplying any value.
 */
package pl.com.galmelix.crypto.provider;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.jss.JssProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

/**
 * Klasa obs³uguj¹ca wprowadzenie hase³ przez tablicê znaków
 * 
 */
public class CharArrayPasswordHandler implements IPasswordHandler {
	/**
	 * Stays null when the no-argument constructor is used, which sends getPassword to the table
	 * entries.
	 */
	private char[] password = null;
	private static final String messages[];

	static {
		// the string table is kept in two encoded blocks of length-prefixed chunks
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\b';
		int position = -1;
		// Each block has its own XOR key and first chunk length; the second block switches both.
		int key = 119;
		boolean lastBlock = false;
		while (true) {
			position++;
			// The position++ above skips the length char, or moves from -1 to 0 on a block's first
			// chunk.
			char[] chunk = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0 :
						mask = 60;
						break;
					case 1 :
						mask = 27;
						break;
					case 2 :
						mask = 71;
						break;
					case 3 :
						mask = 5;
						break;
					case 4 :
						mask = 53;
						break;
					case 5 :
						mask = 64;
						break;
					default :
						mask = 104;
						break;
				}
				// Each char is XORed with key ^ mask, and mask cycles through seven values by
				// index mod 7.
				chunk[index] = (char) (chunk[index] ^ (key ^ mask));
				index++;
			} while (index < chunk.length);
			decoded[count++] = new String(chunk).intern();
			// After a chunk, position points at the next chunk's length char, which is read here.
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			// The second pass through this check ends the loop, so exactly two blocks fill the
			// table in order.
			if (lastBlock)
				break;
			lastBlock = true;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\n';
			position = -1;
			key = 127;
		}
		messages = decoded;
	}

	public CharArrayPasswordHandler(String password) {
		super();
		// A null argument throws NullPointerException here.
		this.password = password.toCharArray();
	}

	public CharArrayPasswordHandler() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler#getPassword(pl.com.
	 * kir.crypto.provider.KeyCertInfo,
	 * pl.com.galmelix.crypto.provider.PasswordContainer, boolean)
	 */
	@Override
	public void getPassword(KeyCertInfo certInfo,
			PasswordContainer passwordContainer, boolean errorOccured)
			throws PasswordException {
		// Throws code 3001 rather than supplying a value again.
		if (errorOccured)
			throw new PasswordException(MessageManager.getMessage(messages[1]),
					3001);
		// The constructor's password takes priority over every table entry.
		if (password != null) {
			passwordContainer.setPasswordValidity(certInfo, password,
					100);
			return;
		}
		// Keys whose private provider is a JssProvider get messages[2]; other keys get messages[3]
		// on slot 0 and messages[0] on any other slot.
		boolean sessionMode = certInfo.getPrivateProvider() instanceof JssProvider;
		if (sessionMode)
			passwordContainer.setPasswordValidity(certInfo,
					messages[2].toCharArray(), 100);
		else 
			if (certInfo.getSlotID() == 0)
				passwordContainer.setPasswordValidity(certInfo,
					messages[3].toCharArray(), 100);
		else 
			passwordContainer.setPasswordValidity(certInfo,
						messages[0].toCharArray(), 100);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler#setMaxPasswordCount
	 * (int)
	 */
	@Override
	public void setMaxPasswordCount(int count) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler#getPassword(pl.com
	 * .kir.crypto.provider.toolkit.TokenDescription,
	 * pl.com.galmelix.crypto.provider.PasswordContainer, boolean)
	 */
	@Override
	public void getPassword(TokenDescription tokenDescritpion,
			PasswordContainer passwordContainer, boolean errorOccured)
			throws PasswordException {

	}

}
