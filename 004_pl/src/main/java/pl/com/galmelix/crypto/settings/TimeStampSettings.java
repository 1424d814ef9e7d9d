/*
 * Holds time-stamp server settings: hash and signature settings, a policy, a host and an
 * authorisation mode. parse reads them from a DOM element, and encode writes them through an
 * XmlWriter. toProperties copies them into TimeStampingProperties. When the signature settings
 * name environment keys, it also resolves basic-auth credentials from the environment, first
 * checking one value against the server host. Names and message keys come from a static string
 * table filled before any method runs.
 */
package pl.com.galmelix.crypto.settings;

import java.net.URI;
import java.util.Optional;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.stream.Environment;
import pl.com.galmelix.x509.CodedException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.TransformBase;

public class TimeStampSettings {
	public static final String ROOT_TAG;

	private CryptoSettings2 hashSettings = null;
	private SignatureSettings authSettings = null;
	private String policy;
    private String timeStampHost;

	public CryptoSettings2 getHashSettings() {
		return hashSettings;
	}
	public void setHashSettings(CryptoSettings2 hashSettings) {
		this.hashSettings = hashSettings;
	}
	public SignatureSettings getAuthSettings() {
		return authSettings;
	}
	public void setAuthSettings(SignatureSettings AuthSettings) {
		this.authSettings = AuthSettings;
	}
	public String getPolicy() {
		return policy;
	}
	public void setPolicy(String policy) {
		this.policy = policy;
	}

    public String getTimeStampHost() {
        return timeStampHost;
    }
    public void setTimeStampHost(String timeStampHost) {
        this.timeStampHost = timeStampHost;
    }

	public byte[] encode(String timeStampServerURL) throws Exception {
		XmlWriter out = new XmlWriter("", timeStampServerURL);
		out.writeComment(strings[5]);
		// The authorisation attribute, hash bytes and policy element are each skipped when null,
		// but the host element is written without a null check.
		if (authorisationMode != null) {
			out.writeAttribute(strings[2], authorisationMode);
		}
		out.writeBlankLine(true);
		if (hashSettings != null) {
			out.writeRawBytes(hashSettings.encrypt(timeStampServerURL));
		}
		out.writePrefixed(strings[6], false);
		out.writeEscaped(timeStampHost);
		out.writeOpenTag(strings[6]);
		if (policy != null) {
			out.writePrefixed(strings[3], false);
			out.writeEscaped(policy);
			out.writeOpenTag(strings[3]);
		}
		out.writeOpenTag(ROOT_TAG);
		return out.getOutput();
	}

	public static TimeStampSettings parse(Node params) throws XmlException {
		TimeStampSettings settings = new TimeStampSettings();
		NamedNodeMap attrs = params.getAttributes();
		// When the attribute named by strings[7] is absent, the mode stays null, which makes
		// isAuthorisation return false.
		if (attrs.getNamedItem(strings[7]) != null) {
			settings.setAuthorisationMode(attrs.getNamedItem(strings[7])
					.getNodeValue());
		}
		NodeList nl = params.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getLocalName() == null) {
				continue;
			}
			if (nl.item(i).getLocalName().equals(strings[3])) {
				// Only the element's first child node is passed to nodeText; for an empty element
				// item(0) yields null.
				Node node = nl.item(i).getChildNodes().item(0);
				settings.setPolicy(TransformBase.nodeText(node));
			} else if (nl.item(i).getLocalName().equals(strings[6])) {
                Node node = nl.item(i).getChildNodes().item(0);
                settings.setTimeStampHost(TransformBase.nodeText(node));
            } else if (nl.item(i).getLocalName().equals(strings[8])) {
				// A later child with a recognised name overwrites an earlier one, and unrecognised
				// names are ignored.
				settings.setHashSettings(CryptoSettings2.fromXml(nl.item(i)));
			} else if (nl.item(i).getLocalName().equals(strings[9])) {
				settings.setAuthSettings(SignatureSettings.fromXml(nl.item(i)));
			}
		}

		return settings;
	}
    
    public TimeStampingProperties toProperties() {
        TimeStampingProperties ct = new  TimeStampingProperties ();
        ct.setPolicy(policy);
        ct.setTimeStampHost(timeStampHost);
        ct.setAuthorisation(isAuthorisation());
        if(authSettings != null) {
        	 // Optional.ofNullable(...).isPresent() is a plain null test; without a key alias the
        	 // properties come back without credentials.
        	 boolean withAlias = Optional.ofNullable(authSettings.getKeyAlias()).isPresent();
             if(!withAlias) {
                 return ct;
             }
             boolean withUsername = Optional.ofNullable(authSettings.getKeyName()).isPresent();
             // A null key name or a null key password likewise leaves the properties without
             // credentials.
             if(withUsername) {
                 boolean withPassword = Optional.ofNullable(authSettings.getKeyPassword()).isPresent();
                 if(!withPassword) {
                     return ct;
                 }
                 String username;
                 try {
                     // The key alias is used as an environment key. If the lookup throws, the
                     // message for strings[0] is logged and printed and null is returned, so
                     // callers must handle a null result.
                     username = Environment.getEnv(authSettings.getKeyAlias());
                 } catch (Exception e) {
                     LogDispatcher.log(MessageManager.getMessage(strings[0]));
                     System.out.println(MessageManager.getMessage(strings[0]));
                     return null;
                 }
                 try {
                     // the value looked up by the key alias must equal the host of the time-stamp server
                     String host = Optional.ofNullable(username).isPresent() && timeStampHost != null ? new URI(timeStampHost).getHost() : null;
                     if (host == null || !host.equals(username)) {
                         // Code 2999 is caught by the catch just below, so a mismatch also ends in
                         // a logged message and a null result.
                         throw new CodedException(MessageManager.getMessage(strings[1]), 2999);
                     }
                     username = Environment.getEnv(authSettings.getKeyName());
                     String password = Environment.getEnv(authSettings.getKeyPassword());

                     ct.setBasicAuthUsername(username);
                     ct.setBasicAuthPassword(password);
                 } catch (Exception e) {
                     LogDispatcher.log(MessageManager.getMessage(strings[0]));
                     System.out.println(MessageManager.getMessage(strings[0]));
                     return null;
                 }
             }
         }
        return ct;
     }

     private String authorisationMode = null;
     public void setAuthorisationMode(String authorisationMode) {
         this.authorisationMode = authorisationMode;
     }
     public boolean isAuthorisation() {
         // Any non-null mode means authorisation unless it equals strings[4], ignoring case.
         return (authorisationMode==null) ? false : !authorisationMode.equalsIgnoreCase(strings[4]);
     }

     private static final String[] strings;

	// decodes the string table
	static {
		String[] tmp = new String[11];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// Decoding runs in two passes over two data strings: 35-char first chunks with mask 97,
		// then 21-char first chunks with mask 37.
		int chunkLength = 35;
		int mask = 97;
		boolean secondPart = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				int key;
				switch (k % 7) {
					case 0:
						key = 107;
						break;
					case 1:
						key = 91;
						break;
					case 2:
						key = 117;
						break;
					case 3:
						key = 14;
						break;
					case 4:
						key = 36;
						break;
					case 5:
						key = 63;
						break;
					default:
						key = 29;
						break;
				}
				// In the first pass position 0 uses 97^107 = 10; in the second it uses 37^107 =
				// 78.
				chars[k] = (char) (chars[k] ^ (mask ^ key));
				k++;
			} while (k < chars.length);
			tmp[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
			} else if (!secondPart) {
				data = "";
				dataLength = "".length();
				chunkLength = 21;
				pos = -1;
				mask = 37;
				secondPart = true;
			} else {
				break;
			}
		}
		strings = tmp;
		ROOT_TAG = tmp[10];
	}
}
