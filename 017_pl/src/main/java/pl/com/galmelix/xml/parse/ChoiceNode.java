package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

/**
 * może zawierać mdChild (BodyPart), jdChild (HeaderPart), kdChild
 * (ConditionNode) albo gdChild (FooterNode)
 */
public class ChoiceNode extends XmlNodeHolder {

	public static final int TYPE_MD = 0;
	public static final int TYPE_JD = 1;
	public static final int TYPE_KD = 2;
	public static final int TYPE_GD = 3;
	/**
	 * nazwa elementu
	 */
	public static final String elementName;
	private BodyPart mdChild = null;
	private HeaderPart jdChild = null;
	private ConditionNode kdChild = null;
	private FooterNode gdChild = null;
	private int mode = TYPE_MD;
	private static final String[] texts;
	static {
		elementName = decrypt("");
		texts = new String[] { decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt("") };
	}

	/**
	 * odszyfrowuje zaciemniony tekst (XOR z kluczem pięcioznakowym)
	 */
	private static String decrypt(String x) {
		char[] a = x.toCharArray();
		for (int m = 0; m < a.length; ++m) {
			a[m] = (char) (a[m] ^ (m % 5 == 0 ? 14 : m % 5 == 1 ? 109 : m % 5 == 2 ? 20 : m % 5 == 3 ? 119 : 119));
		}
		return new String(a).intern();
	}

	public HeaderPart getJdChild() {
		return jdChild;
	}

	public void setJdChild(HeaderPart jdChild) {
		this.jdChild = jdChild;
		mode = TYPE_JD;
	}

	public ConditionNode getKdChild() {
		return kdChild;
	}

	public void setKdChild(ConditionNode kdChild) {
		this.kdChild = kdChild;
		if (kdChild == null)
			return;
		mode = TYPE_KD;
	}

	/**
	 * sprawdza który elemet (alternatywa) był parsowany
	 * 
	 * @return TYPE_MD, TYPE_JD, TYPE_KD lub TYPE_GD
	 */
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public BodyPart getMdChild() {
		return mdChild;
	}

	public void setMdChild(BodyPart mdChild) {
		this.mdChild = mdChild;
		if (mdChild == null)
			return;
		mode = TYPE_MD;
	}

	public byte[] serialize(String nr, String change) {
		XmlWriter xw = new XmlWriter(nr, change);
		xw.writeIndentedLine(elementName, active);
		switch (getMode()) {
		case TYPE_MD:
			xw.writeRawBytes(mdChild.serialize(nr + "", change));
			break;
		case TYPE_JD:
			xw.writeRawBytes(jdChild.serialize(nr + "", change));
			break;
		case TYPE_KD:
			xw.writeRawBytes(kdChild.serialize(nr + "", change));
			break;
		case TYPE_GD:
			xw.writeRawBytes(gdChild.serialize(nr + "", change));
			break;
		}
		xw.writeOpenTag(elementName);
		return xw.toBytes();
	}

	/**
	 * zwraca obiekt parsowany
	 * 
	 * @param par
	 *            Node wybrany przez ścieżkę parsowania
	 */
	public static ChoiceNode parse(Node par) throws Exception {
		ChoiceNode parsed = new ChoiceNode();
		parsed.setNode(par);
		NodeList rawList = par.getChildNodes();
		for (int iX = 0; iX < rawList.getLength(); iX = iX + 1) {
			Node child = rawList.item(iX);
			String local = child.getLocalName();
			if (local == null)
				continue;
			if (local.equals(texts[2])) {
				parsed.setJdChild(HeaderPart.parse(child));
				parsed.setMode(TYPE_JD);
			} else if (local.equals(texts[3])) {
				parsed.setMdChild(BodyPart.parse(child));
				parsed.setMode(TYPE_MD);
			} else if (local.equals(texts[0])) {
				parsed.setKdChild(ConditionNode.parse(child));
				parsed.setMode(TYPE_KD);
			} else if (local.equals(texts[1])) {
				parsed.setGdChild(FooterNode.parse(child));
				parsed.setMode(TYPE_GD);
			}
		}
		if (rawList.getLength() == 0) {
			throw new Exception(texts[4]);
		}
		return parsed;
	}

	public FooterNode getGdChild() {
		return gdChild;
	}

	public void setGdChild(FooterNode gdChild) {
		this.gdChild = gdChild;
		mode = TYPE_GD;
	}
}
