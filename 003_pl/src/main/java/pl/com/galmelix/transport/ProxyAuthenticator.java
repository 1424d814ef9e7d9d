package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

final class ProxyAuthenticator extends Authenticator {
   private static final String[] credentialKeys;

   // Property suffixes are stored encoded; after each chunk comes the length of the next one
   static {
      String[] tmp = new String[2];
      int i = 0;
      String input = "";
      int inputLength = input.length();
      char chunkLength = '\u000e';
      int pos = -1;
      while (true) {
         pos++;
         char[] chars = input.substring(pos, pos + chunkLength).toCharArray();
         for (int k = 0; k < chars.length; k++) {
            int mask;
            switch (k % 7) {
            case 0:
               mask = 65;
               break;
            case 1:
               mask = 89;
               break;
            case 2:
               mask = 102;
               break;
            case 3:
               mask = 120;
               break;
            case 4:
               mask = 32;
               break;
            case 5:
               mask = 93;
               break;
            default:
               mask = 35;
               break;
            }
            chars[k] = (char) (chars[k] ^ (12 ^ mask));
         }
         tmp[i++] = new String(chars).intern();
         pos += chunkLength;
         if (pos < inputLength) {
            chunkLength = input.charAt(pos);
            continue;
         }
         break;
      }
      credentialKeys = tmp;
   }

   @Override
   protected PasswordAuthentication getPasswordAuthentication() {
      int m = DataReader.getState();
      if (this.getRequestorType() != RequestorType.PROXY)
         return null;
      String proxyProtocol = this.getRequestingProtocol();
      String proxyLogin = System.getProperty(proxyProtocol + credentialKeys[1]);
      String proxyPass = System.getProperty(proxyProtocol + credentialKeys[0]);
      return new PasswordAuthentication(proxyLogin, proxyPass != null ? proxyPass.toCharArray() : new char[0]);
   }

}
