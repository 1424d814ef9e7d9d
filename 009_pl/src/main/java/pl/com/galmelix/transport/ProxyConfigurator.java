package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.URL;

import pl.com.galmelix.xml.AbstractXmlNode;

public class ProxyConfigurator {
	private static final String[] settings;

	// Property names are stored as length-prefixed, XOR-masked chunks in two blobs
	static{
		String[] values = new String[11];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		char chunkLength = '\u0019';
		int position = -1;
		int seed = 22;
		boolean secondBlob = false;

		while(true){
			position++;

			char[] chars = blob.substring(position, position + chunkLength).toCharArray();
			int index = 0;

			do{
				int mask;

				switch(index % 7){
				case 0:
					mask = 105;
					break;
				case 1:
					mask = 13;
					break;
				case 2:
					mask = 49;
					break;
				case 3:
					mask = 19;
					break;
				case 4:
					mask = 68;
					break;
				case 5:
					mask = 96;
					break;
				default:
					mask = 76;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			}while(index < chars.length);

			values[count++] = new String(chars).intern();

			if((position += chunkLength) < blobLength){
				chunkLength = blob.charAt(position);

				continue;
			}

			if(secondBlob)
				break;
			blob = "";
			blobLength = blob.length();
			chunkLength = '\u000f';
			position = -1;
			seed = 79;
			secondBlob = true;
		}
		settings = values;
	}

	public static synchronized void applyProxy(URL httpUrl, URL httpsUrl, String nonProxyHosts)
			throws IllegalArgumentException{
		AbstractXmlNode[] state = DataReader.getState();
		URL url = httpUrl;

		try{
			if(state == null){
				if(httpUrl == null && httpsUrl == null)
					throw new IllegalArgumentException(ProxyConfigurator.settings[6]);
				Authenticator.setDefault(null);
				System.clearProperty(ProxyConfigurator.settings[0]);
				setSystemProperty(ProxyConfigurator.settings[8], nonProxyHosts);

				if(httpUrl != null){
					setSystemProperty(ProxyConfigurator.settings[7], httpUrl.getHost());
					int port = httpUrl.getPort() >= 0 ? httpUrl.getPort() : httpUrl.getDefaultPort();

					setSystemProperty(ProxyConfigurator.settings[2], String.valueOf(port));

					String userInfo = httpUrl.getUserInfo();

					if(userInfo != null)
						userInfo = httpUrl.getUserInfo();
					else
						userInfo = "";
					String[] credentials = userInfo.split("", 2);

					setSystemProperty(ProxyConfigurator.settings[4], credentials[0]);
					setSystemProperty(ProxyConfigurator.settings[5], credentials.length > 1 ? credentials[1] : null);
				}
				url = httpsUrl;
			}

			if(url != null){
				setSystemProperty(ProxyConfigurator.settings[9], httpsUrl.getHost());
				int port;

				if(state == null && httpsUrl.getPort() >= 0)
					port = httpsUrl.getPort();
				else
					port = httpsUrl.getDefaultPort();
				setSystemProperty(ProxyConfigurator.settings[1], String.valueOf(port));

				String userInfo = httpsUrl.getUserInfo();

				if(state == null){
					if(userInfo != null)
						userInfo = httpsUrl.getUserInfo();
					else
						userInfo = "";
				}
				String[] credentials = userInfo.split("", 2);

				setSystemProperty(ProxyConfigurator.settings[3], credentials[0]);
				setSystemProperty(ProxyConfigurator.settings[10],
						state == null && credentials.length <= 1 ? null : credentials[1]);
			}
		}catch(IllegalArgumentException ex){
			throw passThrough(ex);
		}

		Authenticator.setDefault(new ProxyAuthenticator());
	}

	private static void setSystemProperty(String key, String value){
		AbstractXmlNode[] state = DataReader.getState();

		if(state == null){
			if(value == null){
				System.clearProperty(key);

				return;
			}
			String trimmed = value.trim();

			if(trimmed.length() == 0){
				System.clearProperty(key);

				return;
			}
		}
		System.setProperty(key, value);
	}

	private static IllegalArgumentException passThrough(final IllegalArgumentException mex){
		return mex;
	}
}
