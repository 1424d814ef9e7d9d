package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

final class ProxyAuthenticator extends Authenticator{
	private static final String[] propertyKeys;

	// Property key suffixes are stored as length-prefixed, XOR-masked chunks
	static{
		String[] values = new String[2];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		char chunkLength = '\u000e';
		int position = -1;

		while(true){
			position++;

			char[] chars = blob.substring(position, position + chunkLength).toCharArray();
			int index = 0;

			do{
				int mask;

				switch(index % 7){
				case 0:
					mask = 122;
					break;
				case 1:
					mask = 23;
					break;
				case 2:
					mask = 93;
					break;
				case 3:
					mask = 53;
					break;
				case 4:
					mask = 86;
					break;
				case 5:
					mask = 102;
					break;
				default:
					mask = 6;
					break;
				}
				chars[index] = (char) (chars[index] ^ (38 ^ mask));
				index++;
			}while(index < chars.length);

			values[count++] = new String(chars).intern();

			if((position += chunkLength) >= blobLength){
				break;
			}
			chunkLength = blob.charAt(position);
		}
		propertyKeys = values;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication(){
		if(getRequestorType() != RequestorType.PROXY)
			return null;

		String protocol = getRequestingProtocol();

		String user = System.getProperty(protocol + propertyKeys[1]);
		String password = System.getProperty(protocol + propertyKeys[0]);

		PasswordAuthentication pa = new PasswordAuthentication(user,

		password != null ? password.toCharArray() : new char[0]);

		return pa;
	}
}
