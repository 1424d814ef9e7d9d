/*
 * Resolves XML namespace prefixes for javax.xml lookups from one mutable prefix-to-URI map. The
 * no-argument constructor seeds three fixed pairs from the static string table. The map
 * constructor and addNamespace then add entries or overwrite them, so a caller's mapping replaces
 * a seeded one with the same prefix. Prefix lookups are a direct map get, while URI lookups scan
 * the map.
 */
package pl.com.galmelix.xml.signature;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

public class PrefixNamespaceContext implements NamespaceContext {
	/**
	 * Keyed by prefix, so a later put for an existing prefix replaces its URI.
	 */
	private Map<String, String> namespaces;

	public PrefixNamespaceContext() {
		super();
		this.namespaces = new HashMap<String, String>();
		// Class initialization runs the static block first, so all six table slots are filled
		// before any instance reads them.
		this.namespaces.put(stringTable[5], stringTable[0]);
		this.namespaces.put(stringTable[4], stringTable[3]);
		this.namespaces.put(stringTable[2], stringTable[1]);
	}

	public PrefixNamespaceContext(Map<String, String> map) {
		this();
		this.namespaces.putAll(map);
	}

	@Override
	public String getNamespaceURI(String prefix) {
		return namespaces.get(prefix);
	}

	public void addNamespace(String prefix, String namespace) {
		this.namespaces.put(prefix, namespace);
	}

	@Override
	public String getPrefix(String namespace) {
		// HashMap iteration order is unspecified, so when several prefixes share one URI, which
		// one is returned is not fixed.
		for (String prefix : namespaces.keySet()) {
			if (namespaces.get(prefix).equals(namespace)) {
				return prefix;
			}
		}
		return null;
	}

	@Override
	public Iterator<String> getPrefixes(String namespace) {
		return namespaces.keySet().iterator();
	}

	private static final String stringTable[];

	/* odtworzenie zakodowanej tablicy napisów (dwie części, napisy poprzedzone długością) */
	static {
		// Rebuilds six strings. Each chunk's chars are XORed with key ^ mask, and the mask cycles
		// every seven positions, so index 9 uses the index 2 mask, 125. The char after a chunk
		// gives the next chunk's length. When the first data part is used up, a second part is
		// read with its own key and first length, and its strings fill the following slots.
		String[] table = new String[6];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = '"';
		int key = 11;
		boolean lastPart = false;
		int position = -1;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 86;
					break;
				case 1:
					mask = 39;
					break;
				case 2:
					mask = 125;
					break;
				case 3:
					mask = 6;
					break;
				case 4:
					mask = 79;
					break;
				case 5:
					mask = 127;
					break;
				default:
					mask = 111;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
			} else if (!lastPart) {
				data = "";
				dataLength = data.length();
				chunkLength = 4;
				key = 93;
				lastPart = true;
				position = -1;
			} else {
				break;
			}
		}
		stringTable = table;
	}
}
