package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlUtil;
import pl.com.galmelix.xml.document.AbstractValue;

public class ValueNode extends AbstractValue {
	/**
	 * nazwa elementu
	 */
	public static final String elementName;
	private static final String errorMessage;
	static {
		errorMessage = decrypt("");
		elementName = decrypt("");
	}

	/**
	 * odszyfrowuje zaciemniony tekst (XOR z kluczem pięcioznakowym)
	 */
	private static String decrypt(String x) {
		char[] a = x.toCharArray();
		for (int m = 0; m < a.length; ++m) {
			a[m] = (char) (a[m] ^ (m % 5 == 0 ? 9 : m % 5 == 1 ? 86 : m % 5 == 2 ? 62 : m % 5 == 3 ? 75 : 26));
		}
		return new String(a).intern();
	}

	public byte[] serialize(String nr, String change) {
		return serialize(elementName, nr, change);
	}

	/**
	 * wywoływany przez ścieżkę parsowania
	 * 
	 * <p>
	 * tekst w elemencie jest umieszczony bezpośrednio między tagami (
	 * <tag>tekst</tag>); brak tekstu daje pustą wartość
	 * 
	 * @param par
	 *            Node wybrany przez ścieżkę parsowania
	 */
	public static ValueNode parse(Node par) throws Exception {
		if (par.getLocalName().equals(elementName)) {
			ValueNode parsed = new ValueNode();
			parsed.setNode(par);
			Node child = par.getChildNodes().item(0);
			if (child == null) {
				parsed.setValue("");
				return parsed;
			}
			parsed.setValue(XmlUtil.passThrough(child.getNodeValue()));
			return parsed;
		}
		throw new Exception(errorMessage);
	}
}
