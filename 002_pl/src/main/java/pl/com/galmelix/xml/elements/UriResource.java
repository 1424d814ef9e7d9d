package pl.com.galmelix.xml.elements;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.AbstractSignatureElement;

/**
 * Element, którego prefiks jest URI zasobu.
 * 
 * Metoda toUri zamienia prefiks na URI (lub URI pliku), a resolveBase
 * buduje z niego prefiks bazowy.
 */
public class UriResource extends AbstractSignatureElement {

	/** String element name. */
	public static final String ELEMENT_NAME;

	/** {@inheritDoc} */
	public byte[] readBytes(final String data, final String encoding) {
		return encodeSegment(strings[3], data, encoding);
	}

	/**
	 * Zwraca prefix jako URI. Jesli prefix pasuje do wzorca sciezki pliku, to
	 * zwracany jest URI pliku utworzony z prefixa.
	 *
	 * @return the prefix as uri
	 * @throws URISyntaxException
	 *             the uRI syntax exception
	 */
	public URI toUri() throws URISyntaxException {
		final String prefix = getPrefix();
		if (prefix.matches(strings[4])) {
			return (new File(prefix)).toURI();
		}
		return new URI(prefix);
	}

	/**
	 * Zwraca prefiks bazowy: dla wybranych schematow schemat z autorytetem,
	 * do ktorych dolaczana jest sciezka URI.
	 *
	 * @return the base uri
	 * @throws URISyntaxException
	 *             the uRI syntax exception
	 */

	public String resolveBase() throws URISyntaxException {
		String baseUri = "";
		final int[] flags = ControlFlags.get();
		final URI uri = toUri();
		boolean wynik;
		final String scheme = uri.getScheme();
		if (flags != null) {
			return scheme;
		}
		if (scheme != null) {
			if (uri.getScheme().equalsIgnoreCase(strings[5])) {
				baseUri = uri.getScheme() + strings[2] + uri.getAuthority();
			} else {
				wynik = uri.getScheme().equalsIgnoreCase(strings[6]);
				if (wynik) {
					baseUri = uri.getScheme() + strings[2] + uri.getAuthority();
				}
			}
		}
		baseUri = baseUri + toUri().getPath();
		wynik = baseUri.startsWith("");
		if (wynik) {
			baseUri = baseUri.substring(1, baseUri.length());
		}
		return baseUri;
	}

	/**
	 * Tworzy na podstawie noda.
	 *
	 * @param node
	 *            the node
	 * @return the uri resource
	 * @throws XmlException
	 *             the xml exception
	 */
	public static UriResource fromNode(final Node node) throws XmlException {
		final int[] flags = ControlFlags.get();
		if (node.getLocalName().equals(ELEMENT_NAME)) {
			UriResource result = new UriResource();
			result.setNode(node);
			Node childNode;
			childNode = node.getChildNodes().item(0);
			if (flags == null && childNode != null) {
				result.setPrefix(XmlSerializer.passThrough(childNode.getNodeValue()));
			} else {
				result.setPrefix("");
			}
			return result;
		}
		throw new XmlException(strings[0]);
	}
	
	/** Zaszyfrowane stale tekstowe. */
	private static final String[] strings;
	
	static {
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = ' ';
		int position = -1;
		int seed = 87;
		boolean secondSegment = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 82;
					break;
				case 1:
					key = 82;
					break;
				case 2:
					key = 34;
					break;
				case 3:
					key = 6;
					break;
				case 4:
					key = 120;
					break;
				case 5:
					key = 65;
					break;
				default:
					key = 122;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondSegment) {
				strings = decoded;
				ELEMENT_NAME = strings[1];
				break;
			}
			// drugi segment zaszyfrowanych danych
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0004';
			position = -1;
			seed = 37;
			secondSegment = true;
		}
	}
	
}
