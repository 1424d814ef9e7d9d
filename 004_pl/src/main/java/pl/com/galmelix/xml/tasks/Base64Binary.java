package pl.com.galmelix.xml.tasks;

import java.io.File;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.base64.Base64Helper;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * 
 * Klasa reprezentująca element xml typu Base64Binary, posiada metody
 * kodowania/dekodowania xmla
 * 
 * <pre>
 * 
 * Metody kodujące:
 * getValue - kodowanie binary do Base64
 * encodeXML - kodowanie elementu do xmla
 * 
 * Metody dekodujące:
 * getBinValue - dekodowanie z Base64 do binary
 * decode - dekodowanie elementu z xmla
 * 
 * </pre>
 * 
 */
public class Base64Binary extends AbstractBase64Binary {

	private byte[] binValue = null;
	
	private String fragment = null;
	
	private java.net.URI uri = null;
	
	/**
	 * konstruktor
	 */
	public Base64Binary() {
		super();
	}

	/**
	 * konstruktor przyjmujący tabele binarną,następnie zostanie ona ustawiona,
	 * tak żeby potem kodowanie xmla mogło bezproblemowo przygotować poprawną
	 * (string w Base64) postać xmla jak najlepiej dokładnie reprezentującą dane
	 * wejściowe
	 * 
	 * @param binValue dane binarne
	 */

	public Base64Binary(byte[] binValue) {
		super();
		this.binValue = binValue;
	}

	/**
	 * pobieranie zawartości binarnej elementu zakodowanej w Base64
	 * 
	 * w razie błędu kodowania zwracany jest pusty String
	 * 
	 * @return String - Base64 content dla zadanych danych
	 */
	@Override
	public String getValue() {

		String outputString = "";

		try {
			String outputStringBeforeDeflating = "";
			
			outputStringBeforeDeflating = Base64Helper.encode(this.binValue);

			outputString = outputStringBeforeDeflating;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return outputString;
	}

	/**
	 * pobieranie zawartości binarnej elementu - jeśli nie ustawiono danych
	 * binarnych, dekodowana jest z Base64 wartość tekstowa elementu
	 * 
	 * @return byte[] - zawartość binarna lub null
	 */
	public byte[] getBinValue() {

		if (DataObject.isDisabled()) {
			return binValue;
		}

		byte[] outputArray = null;

		if (binValue == null) {
			String encodedBase64 = super.getValue();
			if (!StringUtil.isEmpty(encodedBase64)) {
				try {
					outputArray = Base64Helper.decode(encodedBase64);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			outputArray = this.binValue;
		}

		return outputArray;
	}

	/**
	 * możliwość ustawiania tabeli binarnej, która następnie zostanie ona
	 * ustawiona, tak żeby potem kodowanie xmla mogło bezproblemowo przygotować
	 * poprawną (string w Base64) postać xmla jak najlepiej dokładnie
	 * reprezentującą dane wejściowe
	 * 
	 * @param binValue dane binarne
	 */

	public void setValue(byte[] binValue) {
		this.binValue = binValue;
	}

	/**
	 * metoda parsująca element xmla do obiektu Base64Binary
	 * 
	 * @param node element xmla
	 * @return sparsowany obiekt
	 * @throws XmlException 
	 */
	public static Base64Binary decode(Node node) throws XmlException {
		boolean debug = DataObject.isDisabled();
		try {

			String nodeName = node.getLocalName();

			if (nodeName.equals(strings[4])) {

				Base64Binary anotherInstance = new Base64Binary();

				anotherInstance.setNode(node);
				
				NamedNodeMap nodeAttributes = node.getAttributes();
				
				Node uriNode = nodeAttributes.getNamedItem(strings[1]);
				if (debug || uriNode != null) {
					if (!debug)
						uriNode = nodeAttributes.getNamedItem(strings[2]);
					String uri = uriNode.getNodeValue();
					if (!StringUtil.isEmpty(uri))
						anotherInstance.setURI(new java.net.URI(uri));
				}
				
				Node fragmentNode = nodeAttributes.getNamedItem(strings[5]);
				Node contentNode = fragmentNode;
				if (!debug) {
					if (fragmentNode != null)
						anotherInstance.setFragment(nodeAttributes.getNamedItem(strings[3]).getNodeValue());
					contentNode = node;
				}
				
				Node textNode = contentNode.getChildNodes().item(0);

				if (!debug && textNode != null) {
					anotherInstance.setValue(Base64Helper.decode(textNode.getNodeValue()));
					return anotherInstance;
				}

				anotherInstance.setValue("");
				return anotherInstance;
			}

			throw new XmlException(strings[6]);

		} catch (Exception e) {
			throw new XmlException(e.getMessage());
		}
	}

	public String getFragment() {
		return fragment;
	}

	public void setFragment(String fragment) {
		this.fragment = fragment;
	}

	public java.net.URI getURI() {
		return uri;
	}

	public void setURI(java.net.URI uri) {
		this.uri = uri;
	}

	@Override
	public byte[] encodeXML(String xmlns, String encoding) {

        boolean enabled = DataObject.isEnabled();
        try {
            XmlWriter writer = new XmlWriter(xmlns, encoding);
            writer.writeIndented(strings[0]);
            if (enabled && fragment != null)
                writer.writeAttribute(strings[3], fragment);
            if (enabled && uri != null)
                writer.writeAttribute(strings[2], new File(uri.getPath()).getName());
            if (enabled)
                writer.writeBlankLine(active);
            // dane binarne mają pierwszeństwo przed wartością tekstową
            if (enabled && binValue != null)
                writer.writeEscaped(Base64Helper.encode(binValue));
            else if (value != null)
                writer.writeBytes(value.getBytes(encoding));
            writer.writeOpenTag(strings[0]);

            return writer.getOutput();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return new byte[] {};

    }
	
	// odszyfrowanie tablicy napisów używanych przez klasę
	static {
		String[] decoded = new String[7];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char partLength = '\f';
		int position = -1;
		int key = 13;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 47;
						break;
					case 1:
						mask = 127;
						break;
					case 2:
						mask = 1;
						break;
					case 3:
						mask = 124;
						break;
					case 4:
						mask = 109;
						break;
					case 5:
						mask = 10;
						break;
					default:
						mask = 110;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < encodedLength) {
				partLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			encoded = "";
			encodedLength = ""
					.length();
			partLength = '\b';
			position = -1;
			key = 105;
			lastBlock = true;
		}
		
		strings = decoded;
		
	}

	private static final String[] strings;

}
