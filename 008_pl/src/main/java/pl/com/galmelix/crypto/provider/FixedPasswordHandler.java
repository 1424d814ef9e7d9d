/*
 * Gives key passwords to a PasswordContainer without asking anyone. A password passed to the
 * constructor wins; otherwise a fixed messageTable entry is picked by the key's provider type and
 * slot. A call with last set always fails with code 3001. The token overload and
 * setMaxPasswordCount do nothing.
 */
package pl.com.galmelix.crypto.provider;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.container.PkcsKeyProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class FixedPasswordHandler implements IPasswordHandler {

	private char[] password = null;
	
	/**
	 * Copies the text into a char array; a null argument throws NullPointerException here.
	 */
	public FixedPasswordHandler(String password){
		this.password = password.toCharArray();
	}
	
	public FixedPasswordHandler(){
		
	}
	
	@Override
	public void getPassword(KeyCertInfo keyInfo, PasswordContainer pc,
			boolean last) throws PasswordException {
		// Refuses the final attempt; the error text is looked up through MessageManager with table
		// entry 2 as the key.
		if(last){
			throw new PasswordException(MessageManager.getMessage(messageTable[2]),3001);
		}
		if(password != null){
			pc.setPasswordValidity(keyInfo, password, 100);
		}else{
			// A PKCS#12 container provider gets entry 0; other providers get entry 1 on slot 0 and
			// entry 3 on any other slot.
			boolean isp12 = (keyInfo.getPrivateProvider() instanceof PkcsKeyProvider);
			if(isp12){
			
				pc.setPasswordValidity(keyInfo, messageTable[0].toCharArray(), 100);
			}else{
			
			if(keyInfo.getSlotID() == 0 )
				pc.setPasswordValidity(keyInfo, messageTable[1].toCharArray(), 100);
			else
				pc.setPasswordValidity(keyInfo, messageTable[3].toCharArray(), 100);
			}
		}
	}

	@Override
	public void getPassword(TokenDescription token, PasswordContainer pc,
			boolean last) throws PasswordException {
		
	}

	@Override
	public void setMaxPasswordCount(int maxP) {

	}
	
	private static final String[] messageTable;
	static {
		// The first segment is 10 characters long, and each later segment is preceded by a
		// character giving its length. Each character is XORed with key ^ mask, and mask cycles
		// over seven values by index % 7; for example, index 0 uses 70 ^ 46 = 104.
		String[] strArray = new String[4];
		int counter = 0;
		String string = "";
		int lenght = string.length();
		char c = 10;
		int offset = -1;
		int key = 70;
		boolean lastPart = false;
		while (true) {
			char[] charArray = string.substring(++offset, offset + c).toCharArray();
			for (int index = 0; index < charArray.length; index++) {
				int mask;
				switch (index % 7) {
				case 0: mask = 46; break;
				case 1: mask = 81; break;
				case 2: mask = 127; break;
				case 3: mask = 107; break;
				case 4: mask = 59; break;
				case 5: mask = 4; break;
				default: mask = 105; break;
				}
				charArray[index] = (char) (charArray[index] ^ (key ^ mask));
			}
			strArray[counter++] = (new String(charArray)).intern();
			offset += c;
			if (offset < lenght) {
				c = string.charAt(offset);
			} else if (!lastPart) {
				// the second part of the table uses its own key
				string = "";
				lenght = string.length();
				c = 28;
				offset = -1;
				key = 83;
				lastPart = true;
			} else {
				break;
			}
		}
		messageTable = strArray;
	}

}
