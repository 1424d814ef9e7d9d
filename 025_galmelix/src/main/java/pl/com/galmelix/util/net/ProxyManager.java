package pl.com.galmelix.util.net;

import java.net.Authenticator;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import pl.com.galmelix.util.StringUtils;
import pl.com.galmelix.util.ParameterValidator;

/**
 * This class helps to configure proxy settings that are applied to
 * network connections through system properties. Settings are
 * specified by the {@link ProxyProperties} instances and indexed with
 * the {@link ProxyProtocol} enum.
 */
public class ProxyManager {

	/**
	 * Link to the unique proxy configuration object.
	 */
	private static ProxyManager instance = null;

	/**
	 * Applied proxy settings.
	 */
	private TreeMap<ProxyProtocol, ProxyProperties> settings = new TreeMap<ProxyProtocol, ProxyProperties>();

	/**
	 * Encoded string constants used as property and argument names.
	 */
	private static final String[] strings;

	static {
		String[] table = new String[18];
		int count = decodeChunks("", '\n', 120, table, 0);
		decodeChunks("", '\n', 118, table, count);
		strings = table;
	}

	/**
	 * Splits the encoded data into length-prefixed chunks and stores
	 * each decoded chunk in the table, starting at the given index.
	 * 
	 * @return index following the last stored string
	 */
	private static int decodeChunks(String data, int firstLength, int key, String[] table, int index) {
		int length = firstLength;
		int position = 0;
		while (true) {
			table[index++] = decode(data.substring(position, position + length), key);
			position += length;
			if (position >= data.length()) {
				return index;
			}
			length = data.charAt(position);
			position++;
		}
	}

	/**
	 * Decodes a single chunk with the given key.
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 19;
				break;
			case 1:
				mask = 27;
				break;
			case 2:
				mask = 80;
				break;
			case 3:
				mask = 74;
				break;
			case 4:
				mask = 127;
				break;
			case 5:
				mask = 58;
				break;
			default:
				mask = 84;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	/**
	 * Private no parameters constructor. Assures only one proxy
	 * configuration at the moment.
	 */
	private ProxyManager() {
	}

	/**
	 * Returns an instance of this class. Only one object will be
	 * created during JVM lifetime.
	 * 
	 * @return the {@link #instance}
	 */
	public static synchronized ProxyManager getInstance() {
		if (instance == null) {
			instance = new ProxyManager();
		}
		return instance;
	}

	/**
	 * Assigns a copy of the given settings to a given
	 * <code>protocol</code>, or discards the protocol settings when
	 * <code>settings</code> is <code>null</code>. Calls
	 * {@link #setProxyInTheSystem()}.
	 * 
	 * @param protocol
	 *            type of connection protocol
	 * @param settings
	 *            proxy settings
	 */
	public synchronized void setProxy(ProxyProtocol protocol, ProxyProperties settings) {
		ParameterValidator.assertNotNull(strings[15], protocol);
		if (settings != null) {
			this.settings.put(protocol, new ProxyProperties(settings));
		} else {
			this.settings.remove(protocol);
		}
		setProxyInTheSystem();
	}

	/**
	 * Discards given protocol settings. Calls
	 * {@link #setProxyInTheSystem()}.
	 * 
	 * @param protocol
	 *            type of connection protocol
	 */
	public synchronized void removeSettings(ProxyProtocol protocol) {
		ParameterValidator.assertNotNull(strings[13], protocol);
		settings.remove(protocol);
		setProxyInTheSystem();
	}

	/**
	 * Discards all proxy settings. Calls
	 * {@link #setProxyInTheSystem()}.
	 */
	public synchronized void removeAllProxy() {
		settings.clear();
		setProxyInTheSystem();
	}

	/**
	 * Returns a copy of the settings assigned to a given
	 * <code>protocol</code> (enum).
	 * 
	 * @param protocol
	 *            type of connection protocol
	 * @return {@link ProxyProperties} object for a given protocol and
	 *         <code>null</code> when setting object is not present
	 */
	public synchronized ProxyProperties getSettings(ProxyProtocol protocol) {
		ParameterValidator.assertNotNull(strings[13], protocol);
		ProxyProperties properties = settings.get(protocol);
		return properties == null ? null : new ProxyProperties(properties);
	}

	/**
	 * Gets available {@link ProxyProtocol} enum values. After checking
	 * for available settings:
	 * 
	 * <pre>
	 * Iterator&lt;ProxyProtocol&gt; i = getProtocols().iterator();
	 * while (i.hasNext()) {
	 * 	ProxyProperties s = getSettings(i.next());
	 * }
	 * </pre>
	 * 
	 * @return set of protocols with applied proxy settings
	 */
	public synchronized Set<ProxyProtocol> getProtocols() {
		return new TreeSet<ProxyProtocol>(settings.keySet());
	}

	/**
	 * Applies all connection protocol {@link #settings} to system
	 * properties whose names start with the lower-case protocol name.
	 * Should be called after any changes in {@link #settings} map.
	 * When no settings are present, the properties of all protocols
	 * are cleared and the default authenticator is left unchanged;
	 * otherwise a {@link ProxyAuthenticator} is installed.
	 */
	public synchronized void setProxyInTheSystem() {
		if (settings.size() == 0) {
			System.setProperty(strings[10], strings[12]);
			for (int i = 0; i < ProxyProtocol.values().length; i++) {
				String protocol = ProxyProtocol.values()[i].name().toLowerCase();
				System.clearProperty(protocol + strings[2]);
				System.clearProperty(protocol + strings[16]);
				System.clearProperty(protocol + strings[11]);
				System.clearProperty(protocol + strings[9]);
				System.clearProperty(protocol + strings[6]);
			}
			return;
		} else {
			System.clearProperty(strings[10]);
			for (ProxyProtocol protocol : ProxyProtocol.values()) {
				if (!settings.containsKey(protocol)) {
					String proxyPrefix = protocol.name().toLowerCase();
					System.clearProperty(proxyPrefix + strings[3]);
					System.clearProperty(proxyPrefix + strings[8]);
					System.clearProperty(proxyPrefix + strings[0]);
					System.clearProperty(proxyPrefix + strings[7]);
					System.clearProperty(proxyPrefix + strings[4]);
				}
			}
		}
		for (ProxyProtocol protocol : settings.keySet()) {
			ProxyProperties proxySettings = settings.get(protocol);
			String proxyPrefix = protocol.name().toLowerCase();
			setSystemProperty(proxyPrefix + strings[3], proxySettings.getHost());
			setSystemProperty(proxyPrefix + strings[8], proxySettings.getPort());
			setSystemProperty(proxyPrefix + strings[0], proxySettings.getUsername());
			setSystemProperty(proxyPrefix + strings[7], proxySettings.getPassword());
			setSystemProperty(proxyPrefix + strings[4], proxySettings.getNonProxyHosts());
		}
		Authenticator.setDefault(new ProxyAuthenticator(this));
	}

	/**
	 * Sets given <code>value</code> for a <code>key</code> property,
	 * when <code>value</code> parameter is not empty, otherwise clears
	 * property.
	 * 
	 * @param key
	 *            property name
	 * @param value
	 *            property value
	 */
	private static void setSystemProperty(String key, String value) {
		ParameterValidator.assertNotNull(strings[5], key);
		if (StringUtils.isEmpty(value)) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	/**
	 * Sets a system property and prints the proxies that the default
	 * {@link ProxySelector#select(URI)} chooses for a test address.
	 * 
	 * @param args
	 *            not used
	 */
	public static void main(String[] args) {
		try {
			System.setProperty(strings[14], strings[17]);
			for (Proxy p : ProxySelector.getDefault().select(new URI(strings[1]))) {
				System.out.println(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static TreeMap getSettingsMap(ProxyManager config) {
		return config.settings;
	}
}
