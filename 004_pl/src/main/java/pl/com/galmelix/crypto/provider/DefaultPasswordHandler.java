/*
 * Supplies a password for a key on request. On the last try it refuses with a PasswordException
 * coded 3001. Otherwise it hands the container either the constructor's password or one of the
 * strings built in the static block, picked by whether the key's private provider is an
 * Environment and by its slot ID, always with validity 100. The token-description overload and
 * setMaxPasswordCount do nothing.
 */
package pl.com.galmelix.crypto.provider;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.keystore.Environment;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class DefaultPasswordHandler implements IPasswordHandler {
	
	/**
	 * Null unless the one-argument constructor ran; when set, it is returned in place of every
	 * built-in choice.
	 */
	private char[] password = null;
	/**
	 * Built once at class load: index 0 is passed to MessageManager as a message key, while
	 * indexes 1 to 3 are handed out as passwords.
	 */
	private final static String[] messageKeys;
	
	static {
		
		String[] sa1 = new String[4];
		int sa1Count = 0;
		String packed = "";
		int packedLength = "".length();
		// Length of the first chunk; each later length is read from the char right after the
		// previous chunk, so with 28 the first chunk spans 0..27, the char at 28 gives the next
		// length and that chunk starts at 29.
		int chunkLength = '\u001c';
		int key = 7;
		boolean lastPart = false;
		int position = -1;
		// The message keys are packed in two parts, each decoded with its own key
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask repeats every 7 chars and is XORed with the current part's key before
				// being applied.
				switch (index % 7) {
				case 0:
					mask = 47;
					break;
				case 1:
					mask = 114;
					break;
				case 2:
					mask = 87;
					break;
				case 3:
					mask = 40;
					break;
				case 4:
					mask = 56;
					break;
				case 5:
					mask = 36;
					break;
				default:
					mask = 44;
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
			// The loop ends only after the second part's chunks are used up; the first time
			// through it switches to the second part's start length and key.
			if (lastPart) {
				break;
			}
			lastPart = true;
			packed = "";
			packedLength = "".length();
			chunkLength = '\n';
			key = 69;
			position = -1;
		}
		messageKeys = sa1;
	}
	
	public DefaultPasswordHandler(String password_){
		// A null argument makes toCharArray throw NullPointerException.
		password = password_.toCharArray();
	}
	
	public DefaultPasswordHandler() {
	}
	
	@Override
	public void getPassword(KeyCertInfo keyInfo_,
			PasswordContainer passContainer_, boolean isLastTry_)
			throws PasswordException {
		
		// Checked before the stored password, so even a handler built with a password refuses on
		// the last try.
		if(isLastTry_){
			throw new PasswordException(
					MessageManager.getMessage(messageKeys[0]),
					3001);
		}
		
		if(password != null){
			passContainer_.setPasswordValidity(keyInfo_, password,
					100);
			return;
		}
		
		boolean isSoftwareKeystore = keyInfo_.getPrivateProvider() instanceof Environment;
		
		if(isSoftwareKeystore){
			passContainer_.setPasswordValidity(keyInfo_, messageKeys[2].toCharArray(),
					100);
			return;
		}
		
		// Slot 0 gets entry 3, every other slot entry 1.
		if(keyInfo_.getSlotID() == 0)
			passContainer_.setPasswordValidity(keyInfo_, messageKeys[3].toCharArray(),
					100);
		else
			passContainer_.setPasswordValidity(keyInfo_, messageKeys[1].toCharArray(),
					100);
	}
		
	@Override
	public void getPassword(TokenDescription tokenDescription_,
			PasswordContainer passContainer_, boolean isLastTry_)
			throws PasswordException {

	}

	@Override
	public void setMaxPasswordCount(int maxPasswordCount_) {

	}

}
