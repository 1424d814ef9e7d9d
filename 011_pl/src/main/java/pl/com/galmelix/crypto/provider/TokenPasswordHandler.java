/*
 * Answers key and certificate password requests with a password given by the caller or, if there
 * is none, an entry from a string table decoded at class load. The key/certificate callback checks
 * cases in this order: cancellation, which throws code 3001 with a message built from entry 0;
 * then the supplied password; then a JssProvider private provider, which gets entry 3; then slot
 * 0, which gets entry 2; and otherwise entry 1. Each success stores the characters in the
 * container with validity 100. The token callback and the max-count setter do nothing.
 */
package pl.com.galmelix.crypto.provider;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.jss.JssProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class TokenPasswordHandler implements IPasswordHandler
{
  @Override
  public void getPassword(KeyCertInfo info, PasswordContainer pc, boolean cancelled)
  throws PasswordException
  {
    // Cancellation is tested first, so it wins even when a password was supplied.
    if (cancelled)
      throw new PasswordException(MessageManager.getMessage(lookupStrings[0]), 3001);
    else if (password != null)
    {
      // The same array instance is passed on every call.
      pc.setPasswordValidity(info, password, 100);
    }
    else if (info.getPrivateProvider() instanceof JssProvider)
    {
      pc.setPasswordValidity(info, lookupStrings[3].toCharArray(), 100);
    }
    else if (info.getSlotID() == 0)
    {
      pc.setPasswordValidity(info, lookupStrings[2].toCharArray(), 100);
    }
    else
    {
      pc.setPasswordValidity(info, lookupStrings[1].toCharArray(), 100);
    }
  }
  
  @Override
  public void getPassword(TokenDescription td, PasswordContainer pc, boolean cancelled)
  throws PasswordException
  {
  }
  
  
  /**
   * Stays null under the no-argument constructor, which sends requests to the table entries below.
   */
  private char[] password = null;
  
  public TokenPasswordHandler(String cpassword)
  {
    // A null cpassword throws NullPointerException here.
    password = cpassword.toCharArray();
  }
  
  public TokenPasswordHandler()
  {
    
  }
  
  @Override
  public void setMaxPasswordCount(int i)
  {
  }
  
  private static final String lookupStrings[];
  
  static
  {
    String[] messages_ = new String[4];
    int i = 0;

    /*
     * Decodes the string table: two blocks, each with its own XOR key and
     * length of its first entry; every later entry is preceded by a length char.
     */
    String[] blocks = { "", "" };
    int[] firstLengths = { 28, 4 };
    int[] xorKeys = { 113, 67 };

    for (int block = 0; block < blocks.length; block++)
    {
      String tmp = blocks[block];
      int sum = tmp.length();
      int xorflag = firstLengths[block];
      int xorKey = xorKeys[block];
      int k = -1;

      while (true)
      {
        k++;
        char[] strc = tmp.substring(k, k + xorflag).toCharArray();
        int j = 0;
        do
        {
          int workkey;
          // Keys cycle every seven characters; for block 0 at j=0 the key is 113^95 = 46.
          switch (j % 7)
          {
            case 0:
              workkey = xorKey ^ 95;
              break;
            case 1:
              workkey = xorKey ^ 21;
              break;
            case 2:
              workkey = xorKey ^ 4;
              break;
            case 3:
              workkey = xorKey ^ 68;
              break;
            case 4:
              workkey = xorKey ^ 2;
              break;
            case 5:
              workkey = xorKey ^ 88;
              break;
            default:
              workkey = xorKey ^ 35;
              break;
          }

          strc[j] = (char) (strc[j] ^ workkey);
          j++;
        }
        while (j < strc.length);

        messages_[i++] = new String(strc).intern();
        // Skips past the entry just read, so that k lands on the next entry's length character.
        k += xorflag;
        if (k >= sum)
          break;
        xorflag = tmp.charAt(k);
      }
    }

    lookupStrings = messages_;
  }
  
}
