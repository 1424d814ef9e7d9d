/*
 * Hands a password for a key or certificate to a PasswordContainer, always with validity 100. A
 * password given to the constructor wins; otherwise one of three strings decoded once in the
 * static block is chosen from whether KeyCertInfo's string cache exists, whether the key's
 * provider is a PrivateProvider, and its slot ID. Any retry fails with a PasswordException
 * carrying code 3001, while the TokenDescription overload and setMaxPasswordCount do nothing.
 */
package pl.com.galmelix.crypto.provider;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.impl.PrivateProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class CharArrayPasswordHandler implements IPasswordHandler {
  
  /**
   * Stays null after the no-argument constructor, which sends getPassword to the decoded strings
   * instead.
   */
  private char[] password = null;
  /**
   * Filled once by the static block; entries 0 to 2 serve as passwords and entry 3 as the message
   * key of the retry exception.
   */
  private final static String strings[];

  // The strings are stored encoded in two blocks of length-prefixed chunks.
  static {
    String[] decoded = new String[4];
    int count = 0;
    String block = "";
    int blockLength = "".length();
    char chunkLength = '\b';
    int position = -1;
    int key = 72;
    boolean lastBlock = false;
    while (true) {
      position++;
      char[] chars = block.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 65;
            break;
          case 1:
            mask = 34;
            break;
          case 2:
            mask = 91;
            break;
          case 3:
            mask = 90;
            break;
          case 4:
            mask = 55;
            break;
          case 5:
            mask = 122;
            break;
          default:
            mask = 122;
        }
        // Each char is XORed with the block key combined with a mask that repeats every seven
        // positions.
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < blockLength) {
        chunkLength = block.charAt(position);
        continue;
      }
      if (lastBlock)
        break;
      block = "";
      blockLength = "".length();
      chunkLength = '\n';
      position = -1;
      key = 107;
      lastBlock = true;
    }
    strings = decoded;
  }

  public CharArrayPasswordHandler(String password) {
    this.password = password.toCharArray();
  }

  public CharArrayPasswordHandler() {}

  @Override
  public void getPassword(TokenDescription tokenDescription,
      PasswordContainer container, boolean retry) throws PasswordException {}

  @Override
  public void getPassword(KeyCertInfo keyCertInfo, PasswordContainer container,
      boolean retry) throws PasswordException {
    String[] cache = KeyCertInfo.getStringCache();
    if (retry)
        throw new PasswordException(MessageManager.getMessage(strings[3]), 3001);
    if (password != null) {
      container.setPasswordValidity(keyCertInfo, password,100);
      return;
    }
    boolean privateProvider = keyCertInfo.getPrivateProvider() instanceof PrivateProvider;
    boolean calcFromSlotID;
    // With the cache, a PrivateProvider gets entry 2, slot 0 gets entry 1 and any other slot entry
    // 0. Without it, a PrivateProvider gets entry 0, while any other provider is given entry 1 and
    // then entry 0, because the return below needs the cache.
    if (cache != null) {
      if (privateProvider) {
        container.setPasswordValidity(keyCertInfo, strings[2].toCharArray(), 100);
        return;
      }
      calcFromSlotID =   (keyCertInfo.getSlotID() == 0);
    } else
      calcFromSlotID = !privateProvider;
    if (calcFromSlotID) {
          container.setPasswordValidity(keyCertInfo, strings[1].toCharArray(), 100);
          if (cache != null)
            return;
    }
    container.setPasswordValidity(keyCertInfo,strings[0].toCharArray(), 100);
  }

  @Override
  public void setMaxPasswordCount(int maxPasswordCount) {}

}
