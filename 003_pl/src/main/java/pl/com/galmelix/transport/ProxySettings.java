package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.URL;

/**
 * Encapsulation of proxy data, convenient accessory class 
 *
 */

public class ProxySettings {
	
   private static final String[] propertyNames;

   // Property names are stored encoded; after each chunk comes the length of the next one
   static {
      String[] tmp = new String[11];
      int i = 0;
      String input = "";
      int inputLength = input.length();
      char chunkLength = '\u000e';
      int key = 57;
      boolean lastPart = false;
      int pos = -1;
      while (true) {
         pos++;
         char[] chars = input.substring(pos, pos + chunkLength).toCharArray();
         for (int k = 0; k < chars.length; k++) {
            int mask;
            switch (k % 7) {
            case 0:
               mask = 76;
               break;
            case 1:
               mask = 23;
               break;
            case 2:
               mask = 78;
               break;
            case 3:
               mask = 114;
               break;
            case 4:
               mask = 41;
               break;
            case 5:
               mask = 22;
               break;
            default:
               mask = 57;
               break;
            }
            chars[k] = (char) (chars[k] ^ (key ^ mask));
         }
         tmp[i++] = new String(chars).intern();
         pos += chunkLength;
         if (pos < inputLength) {
            chunkLength = input.charAt(pos);
            continue;
         }
         if (lastPart)
            break;
         // the remaining names are stored in a second string with another key
         input = "";
         inputLength = input.length();
         chunkLength = '\u0012';
         key = 106;
         lastPart = true;
         pos = -1;
      }
      propertyNames = tmp;
   }

   /**
    * May override system proxy settings manually 
    *  
    * @param http - HTTP proxy, may carry user info
    * @param https - HTTPS proxy, may carry user info
    * @param nonProxy - value stored as a system property, cleared when empty
    * @throws IllegalArgumentException when both proxies are null
    */
   public static synchronized void setProxy(final URL http, final URL https, String nonProxy) throws IllegalArgumentException {
      
      if (http == null && https == null) {
         throw new IllegalArgumentException(propertyNames[6]);
      }
      Authenticator.setDefault(null);
      System.clearProperty(propertyNames[2]);
      setSystemProperty(propertyNames[9], nonProxy);
      
      if (http != null) {
         ProxySettings.setSystemProperty(propertyNames[3], http.getHost());
         ProxySettings.setSystemProperty(propertyNames[0], String.valueOf(http.getPort()<0 ? http.getDefaultPort() : http.getPort()));
         String userInfoHttp = http.getUserInfo()!=null ? http.getUserInfo() : "";
         String[] splittedHttp = userInfoHttp.split("", 2);
         ProxySettings.setSystemProperty(propertyNames[10], splittedHttp[0]);
         ProxySettings.setSystemProperty(propertyNames[8], splittedHttp.length>1 ?  splittedHttp[1] : null);
      }
     
      if (https != null) {
         setSystemProperty(propertyNames[7], https.getHost());
         setSystemProperty(propertyNames[5], String.valueOf(https.getPort()<0 ? https.getDefaultPort() : https.getPort()));
         String userInfoHttps = https.getUserInfo()!=null ? https.getUserInfo() : "";
         String[] splittedHttps = userInfoHttps.split("", 2);
         setSystemProperty(propertyNames[4], splittedHttps[0]);
         setSystemProperty(propertyNames[1], splittedHttps.length>1 ?  splittedHttps[1] : null);
      }
      Authenticator.setDefault(new ProxyAuthenticator());
   }      
   
   private static void setSystemProperty(final String property, final String value) {
      if (value == null || value.trim().length() == 0)
         System.clearProperty(property);
      else
         System.setProperty(property, value);
   }

}
