/*
 * Supplies proxy credentials from system properties: for proxy requests only, it reads a user and
 * a password under keys made of the requesting protocol plus two suffixes from the static table.
 */
package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class ProxyAuthenticator extends Authenticator {
	protected PasswordAuthentication getPasswordAuthentication() {
		// Challenges from anything other than a proxy get null, which offers no credentials.
		if (getRequestorType() != RequestorType.PROXY) {
			return null;
		}
		
		String protocol = getRequestingProtocol();
		String user = System.getProperty(protocol + credentialKeys[0]);
		String password = System.getProperty(protocol + credentialKeys[1]);
		
		// A missing password becomes an empty char array, while the user is passed as read and is
		// null if its property is unset.
		return new PasswordAuthentication(user, password != null ? password.toCharArray() : new char[0]);
	}
	
    private static final String[] credentialKeys;
    
    // decodes the obfuscated string table
    static {
		String[] arr = new String[2];
		int idx = 0;
		String str = "";
		// Same segment walk as in DelegatingHttpConnection, but with a first length of 10 and k of
		// 22.
		int length = str.length(), v = 10, k = 22;
		int i = -1;
		while (true) {
			i++;
			char[] ch = str.substring(i, i+v).toCharArray();
			int m = 0;
			do {
				ch[m] = (char)(ch[m] ^ (k ^ (m % 7 == 0 ? 66
						: m % 7 == 1 ? 97
						: m % 7 == 2 ? 73
						: m % 7 == 3 ? 82
						: m % 7 == 4 ? 30
						: m % 7 == 5 ? 45
						: 68)));
				m++;
			} while (m < ch.length);
			arr[idx++] = new String(ch).intern();
			if ((i += v) >= length) {
				break;
			}
			v = str.charAt(i);
		}
		credentialKeys = arr;
    }
}
