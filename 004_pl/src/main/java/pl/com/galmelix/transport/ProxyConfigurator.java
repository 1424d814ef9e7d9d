package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.URL;

/**
 * Configures proxy settings of the transport.
 */
public class ProxyConfigurator
{

	private static final String [] strings;

	/**
	 * Configures proxy.
	 * 
	 * @param proxyRsrURL first proxy, or {@code null} to leave its settings unchanged
	 * @param proxyPldURL second proxy, or {@code null} to leave its settings unchanged
	 * @param password value stored as a proxy system property; empty or {@code null} clears it
	 * @exception IllegalArgumentException if both proxies are {@code null}
	 */
	public synchronized static void configure (URL proxyRsrURL,URL proxyPldURL,String password) throws IllegalArgumentException
	{
		String [] state=DataReader.getState();
		URL nextURL=proxyRsrURL;
		if (state!=null)
		{
			if (proxyRsrURL==null && proxyPldURL==null)
				throw new IllegalArgumentException (strings [8]);
			//Remove programmatic setting of auth. credentials
			Authenticator.setDefault(null);
			System.clearProperty (strings [7] );
			setSystemProperty (strings [3], password);

			//Update settings.
			if (proxyRsrURL!=null)
			{
					setSystemProperty (strings [6], proxyRsrURL.getHost());
					setSystemProperty (strings [1], String.valueOf (proxyRsrURL.getPort()>=0?proxyRsrURL.getPort():proxyRsrURL.getDefaultPort()) );
					String [] userInfo= (proxyRsrURL.getUserInfo()!=null?proxyRsrURL.getUserInfo():"").split("",2);
					setSystemProperty (strings[5], userInfo [0]);
					setSystemProperty (strings [2], userInfo.length>1?userInfo[1]:null);
			}
			nextURL=proxyPldURL;
		}
		if (nextURL!=null)
		{
				setSystemProperty (strings [4], proxyPldURL.getHost());
				setSystemProperty (strings [0], String.valueOf (state!=null && proxyPldURL.getPort()>=0?proxyPldURL.getPort():proxyPldURL.getDefaultPort()) );
				String [] userInfo=(state==null || proxyPldURL.getUserInfo()!=null?proxyPldURL.getUserInfo():"").split("",2);
				setSystemProperty (strings [10], userInfo [0]);
				setSystemProperty (strings [9], state==null || userInfo.length>1?userInfo[1]:null);
		}
		Authenticator.setDefault (new ProxyAuthenticator());
	}

	private static void setSystemProperty (String name, String value)
	{
		String [] state=DataReader.getState();
		if (state==null || value!=null && value.trim().length()>0)
			System.setProperty(name, value);
		else
			System.clearProperty(name);
	}

	private static IllegalArgumentException passThrough (IllegalArgumentException ex) {
		return ex;
	}


    // Decodes the string table: two parts of length-prefixed chunks, each part masked with its own key.
    static
    {
        String as[] = new String[11];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u000f';
        int pos = -1;
        int key = 86;
        boolean lastPart = false;
        while(true)
        {
            pos++;
            char ac[] = data.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do
            {
                int mask;
                switch(i % 7)
                {
                case 0:
                    mask = 126;
                    break;

                case 1:
                    mask = 68;
                    break;

                case 2:
                    mask = 78;
                    break;

                case 3:
                    mask = 111;
                    break;

                case 4:
                    mask = 124;
                    break;

                case 5:
                    mask = 105;
                    break;

                default:
                    mask = 121;
                    break;
                }
                ac[i] = (char)(ac[i] ^ (key ^ mask));
                i++;
            } while(i < ac.length);
            as[count++] = (new String(ac)).intern();
            if((pos += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(pos);
                continue;
            }
            if(lastPart)
                break;
            data = "";
            dataLength = data.length();
            chunkLength = '\u0013';
            pos = -1;
            key = 108;
            lastPart = true;
        }
        strings = as;
    }



}
