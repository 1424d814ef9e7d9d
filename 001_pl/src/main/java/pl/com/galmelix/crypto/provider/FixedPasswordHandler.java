package pl.com.galmelix.crypto.provider;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.dialog.KeyEntry;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.nss.Environment;

public class FixedPasswordHandler implements IPasswordHandler {

  private char[] password = null;

  private static final String[] passwords;

  public FixedPasswordHandler(String password)
  {
   this.password= password.toCharArray(); 
  }
  
  public FixedPasswordHandler()
  {
	  super();
  }
  
  @Override
  public void getPassword(KeyCertInfo keyInfo, PasswordContainer passwordContainer, boolean abort) throws PasswordException {

    if(abort) throw new PasswordException(MessageManager.getMessage(passwords[0]), 3001);
    
    if (password !=null ) {
      passwordContainer.setPasswordValidity(keyInfo,password,100);
      return;
    }
    
    boolean myProvider = keyInfo.getPrivateProvider() instanceof Environment;
    if(myProvider)
    {
    passwordContainer.setPasswordValidity(keyInfo,passwords[3].toCharArray(),100);
    return;
    }	
    
    if(keyInfo.getSlotID()==0)
    {
    passwordContainer.setPasswordValidity(keyInfo,passwords[2].toCharArray(),100);
    return;
    }
    
    passwordContainer.setPasswordValidity(keyInfo,passwords[1].toCharArray(),100);
  }

  @Override
  public void setMaxPasswordCount(int count) {
    // ignored
  }

  @Override
public void getPassword(KeyEntry keyEntry, PasswordContainer passwordContainer, boolean abort) throws PasswordException
{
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
	char partLength = '\u001c';
	int position = -1;
	int seed = 101;
	boolean secondString = false;

	while (true) {
		position++;
		char[] chars = encoded.substring(position, position + partLength).toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
				case 0:
					key = 23;
					break;
				case 1:
					key = 119;
					break;
				case 2:
					key = 33;
					break;
				case 3:
					key = 27;
					break;
				case 4:
					key = 60;
					break;
				case 5:
					key = 5;
					break;
				default:
					key = 45;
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
			seed = 69;
			secondString = true;
		}
	}
	passwords = decoded;
}
}
