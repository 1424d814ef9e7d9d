package pl.com.galmelix.crypto.provider;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.dialog.KeyEntry;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;

public class CountingPasswordHandler implements IPasswordHandler {

	int attempts = 0;

	private static final String[] passwords;
	
	@Override
	public void getPassword(KeyCertInfo info, PasswordContainer container,
			boolean abort) throws PasswordException {
		attempts++;
		
		PasswordException rethrown;
		
		System.out.println(passwords[3] + abort);
		
		if(info.getSlotID() == 0)
		{
			container.setPasswordValidity(info, passwords[2].toCharArray(), 100);
		} 
		else
		{
		    container.setPasswordValidity(info, passwords[0].toCharArray(), 100);	  
		}
		
		try {
			if(attempts == 3)
				throw new PasswordException(MessageManager.getMessage(passwords[1]),
						3001);
		} catch (PasswordException e) {
			rethrown = passThrough(e); throw rethrown;
		}
	}

	@Override
	public void getPassword(KeyEntry keyEntry, PasswordContainer container, boolean abort)
			throws PasswordException {
	}

	@Override
	public void setMaxPasswordCount(int count) {
	}
	
	private static PasswordException passThrough(PasswordException e) {
		return e;
	}

	// Decodes the string table used by this class.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u0004';
		int position = -1;
		int seed = 108;
		boolean secondString = false;

		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
					case 0:
						key = 58;
						break;
					case 1:
						key = 33;
						break;
					case 2:
						key = 87;
						break;
					case 3:
						key = 52;
						break;
					case 4:
						key = 74;
						break;
					case 5:
						key = 108;
						break;
					default:
						key = 125;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < encodedLength) {
				partLength = encoded.charAt(position);
			} else if (secondString) {
				break;
			} else {
				encoded = "";
				encodedLength = "".length();
				partLength = '\u0004';
				position = -1;
				seed = 95;
				secondString = true;
			}
		}
		passwords = decoded;
	}	
}
