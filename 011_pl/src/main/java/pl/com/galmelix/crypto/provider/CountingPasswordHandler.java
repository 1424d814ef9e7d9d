package pl.com.galmelix.crypto.provider;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class CountingPasswordHandler implements IPasswordHandler {

	int passwordAttempts = 0;


	@Override
	public void getPassword(KeyCertInfo kci, PasswordContainer container, boolean b)
			throws PasswordException {
		passwordAttempts++;
		System.out.println(strings[1]+b);
		if(kci.getSlotID()!=0)
			container.setPasswordValidity(kci,strings[3].toCharArray(),100);
		else
			container.setPasswordValidity(kci,strings[2].toCharArray(),100);
			
		if(passwordAttempts==3)
			throw new PasswordException(MessageManager.getMessage(strings[0]),3001);
	}

	@Override
	public void getPassword(TokenDescription td, PasswordContainer pc, boolean b)
			throws PasswordException {
		
	}

	@Override
	public void setMaxPasswordCount(int count) {

	}
	
	private final static String[] strings;

	static {
		String[] table = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u001c';
		int offset = -1;
		int key = 67;
		boolean lastPart = false;
		while (true) {
			char[] chars = packed.substring(++offset, offset + partLength).toCharArray();
			int pos = 0;
			// every character is xored with the key and a mask cycling over seven values
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 103;
					break;
				case 1:
					mask = 62;
					break;
				case 2:
					mask = 37;
					break;
				case 3:
					mask = 60;
					break;
				case 4:
					mask = 50;
					break;
				case 5:
					mask = 120;
					break;
				default:
					mask = 73;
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
			partLength = '\u0004';
			offset = -1;
			key = 29;
			lastPart = true;
		}
		strings = table;
	}
}
