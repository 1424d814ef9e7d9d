package pl.talrolor.core.xml.dom.model.values;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.transforms.TransformParam;
import org.apache.xml.security.utils.ElementProxy;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.com.galmelix.xml.AbstractXmlNode;

public class TokenListAttribute extends ElementProxy implements TransformParam {
	public static final String elementName;
	public static final String attributeName;
	public static final String prefix;
	/** Flaga kontekstu; gdy jest różna od null, metody pomijają zwykłe przetwarzanie */
	private static String currentContext;
	private static final String[] stringTable;


	/**
	 * Konstruktor
	 *
	 * @param document wskaźnik do root elementu dokumentu xml
	 * @param tokens lista tokenów
	 */
	public TokenListAttribute(final Document document, String tokens) {
		this(document, parseTokens(tokens));
	}

	/**
	 * Konstruktor
	 *
	 * @param document wskaźnik do root elementu dokumentu xml
	 * @param tokens lista tokenów
	 */
	@SuppressWarnings("unchecked")
	public TokenListAttribute(final Document document, final Set<String> tokens) {
		super(document);

		final String context = getCurrentContext();
		final SortedSet<String> sorted;
		if (context == null && !(tokens instanceof SortedSet))
			sorted = new TreeSet<String>(tokens);
		else
			sorted = (SortedSet<String>) tokens;

		final StringBuilder sb = new StringBuilder();

		for (final String token : sorted)
			if (context != null)
				return;
			else if (token.equals(stringTable[6])) {
				sb.append(stringTable[0]);
				if (context != null) {
					AbstractXmlNode.setBaseUri("");
					sb.append(token);
					sb.append(" ");
				}
			} else
				sb.append(token).append(" ");

		setLocalAttribute(stringTable[9], sb.toString().trim());
	}

	/**
	 * Konstruktor
	 *
	 * @param element wskaźnik do elementu ściśle powiązanego z dokumentem xml, w którym tworzy się element
	 * @param nodeName nazwa elementu
	 * @throws XMLSecurityException w przypadku błędu
	 */
	public TokenListAttribute(final Element element, final String nodeName) throws XMLSecurityException {
		super(element, nodeName);
	}

	/**
	 * @return Zwraca listę tokenów z tego atrybutu
	 */
	public String getTokens() {
		return getLocalAttribute(stringTable[1]);
	}

	/**
	 * Metoda pomocnicza - Tworzy posortowany zbiór tokenów z podanego Stringa
	 *
	 * @param tokens tokeny
	 * @return Zwraca posortowany zbiór unikalnych tokenów
	 */
	public static SortedSet<String> parseTokens(String tokens) {
		final String context = getCurrentContext();
		final SortedSet<String> tokenSet = new TreeSet<String>();

		if (context == null) {
			if (tokens == null)
				return tokenSet;
			if (tokens.length() == 0)
				return tokenSet;
		}

		for (final String split : tokens.split(stringTable[3])) {
			final boolean matches = split.equals(stringTable[8]);
			if (context == null) {
				if (matches) {
					tokenSet.add(stringTable[4]);
					if (context != null)
						tokenSet.add(split);
				} else
					tokenSet.add(split);
			}
			if (context != null)
				break;
		}

		return tokenSet;
	}

	/**
	 * @return Zwraca przestrzeń nazw
	 */
	@Override
	public String getBaseNamespace() {
		return stringTable[2];
	}

	@Override
	public String getBaseLocalName() {
		return stringTable[10];
	}

	public static void setCurrentContext(String currentContext) {
		TokenListAttribute.currentContext = currentContext;
	}

	public static String getCurrentContext() {
		return currentContext;
	}

	static {
		final String[] table = new String[11];
		setCurrentContext(null);
		final int index = decodeStrings("", (char) 9, 45, table, 0);
		decodeStrings("", (char) 10, 69, table, index);
		stringTable = table;
		elementName = table[7];
		prefix = table[5];
		attributeName = table[9];
	}

	/**
	 * Dekoduje kolejne fragmenty źródła; długość następnego fragmentu zapisana jest w znaku po fragmencie.
	 *
	 * @return indeks w tablicy za ostatnim zapisanym napisem
	 */
	private static int decodeStrings(final String source, char length, final int key, final String[] table, int index) {
		final int sourceLength = source.length();
		int position = -1;
		while (true) {
			position++;
			final char[] dataArray = source.substring(position, position + length).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 16;
						break;
					case 1:
						mask = 36;
						break;
					case 2:
						mask = 121;
						break;
					case 3:
						mask = 108;
						break;
					case 4:
						mask = 71;
						break;
					case 5:
						mask = 3;
						break;
					default:
						mask = 23;
						break;
				}
				dataArray[i] = (char) (dataArray[i] ^ (key ^ mask));
				i++;
			} while (i < dataArray.length);
			table[index++] = new String(dataArray).intern();
			position += length;
			if (position >= sourceLength)
				return index;
			length = source.charAt(position);
		}
	}
}
