package pl.com.galmelix.crypto.provider;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class CountingPasswordHandler implements IPasswordHandler {

  int attemptCount  = 0;
  private final static String strings[];

  // The strings are stored encoded in two blocks of length-prefixed chunks.
  static {
    String[] decoded = new String[4];
    int count = 0;
    String block = "";
    int blockLength = "".length();
    char chunkLength = '\u0004';
    int position = -1;
    int key = 58;
    boolean lastBlock = false;
    while (true) {
      position++;
      char[] chars = block.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 33;
            break;
          case 1:
            mask = 116;
            break;
          case 2:
            mask = 24;
            break;
          case 3:
            mask = 27;
            break;
          case 4:
            mask = 123;
            break;
          case 5:
            mask = 126;
            break;
          default:
            mask = 44;
        }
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
      chunkLength = '\u000e';
      position = -1;
      key = 120;
      lastBlock = true;
    }
    strings = decoded;
  }

  @Override
  public void getPassword(TokenDescription tokenDescription,
      PasswordContainer container, boolean retry) throws PasswordException {}

  @Override
  public void getPassword(KeyCertInfo keyCertInfo, PasswordContainer container,
      boolean retry) throws PasswordException {
    String[] cache = KeyCertInfo.getStringCache();
    attemptCount++;
    System.out.println(strings[2]+retry);
    if (cache != null && keyCertInfo.getSlotID() == 0) 
          container.setPasswordValidity(keyCertInfo, strings[1].toCharArray(), 100);
    else 
          container.setPasswordValidity(keyCertInfo,strings[0].toCharArray(), 100);
    if (attemptCount == 3)
        throw new PasswordException(MessageManager.getMessage(strings[3]), 3001);
  }

  @Override
  public void setMaxPasswordCount(int maxPasswordCount) {}
}
