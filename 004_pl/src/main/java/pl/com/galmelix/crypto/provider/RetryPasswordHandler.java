package pl.com.galmelix.crypto.provider;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class RetryPasswordHandler implements IPasswordHandler {

	private final static String[] messageKeys;
	
	int attemptCount = 0;
	
	static {
		
		String[] sa1 = new String[4];
		int sa1Count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = '\u001c';
		int key = 88;
		boolean lastPart = false;
		int position = -1;
		// The message keys are packed in two parts, each decoded with its own key
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 46;
					break;
				case 1:
					mask = 18;
					break;
				case 2:
					mask = 116;
					break;
				case 3:
					mask = 101;
					break;
				case 4:
					mask = 81;
					break;
				case 5:
					mask = 9;
					break;
				default:
					mask = 9;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			sa1[sa1Count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			lastPart = true;
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0004';
			key = 51;
			position = -1;
		}
		messageKeys = sa1;
	}
	
	@Override
	public void getPassword(KeyCertInfo keyInfo_,
			PasswordContainer passContainer_, boolean isLastTry_)
			throws PasswordException {
		
		attemptCount++;
		
		System.out.println(messageKeys[1] + isLastTry_);
		
		if(keyInfo_.getSlotID() == 0)
			passContainer_.setPasswordValidity(keyInfo_, messageKeys[3].toCharArray(),
					100);
		else
			passContainer_.setPasswordValidity(keyInfo_, messageKeys[2].toCharArray(),
					100);
		
		if(attemptCount == 3)
			throw new PasswordException(
					MessageManager.getMessage(messageKeys[0]),
					3001);
	}

	@Override
	public void getPassword(TokenDescription tokenDescription,
			PasswordContainer passwordContainer_, boolean lastTry)
			throws PasswordException {

	}

	@Override
	public void setMaxPasswordCount(int maxPasswordCount_) {

	}

}
