/*
 * Holds one of four alternative time children, with an int mode that picks which one serialize
 * writes. The setters store their child and may switch the mode, and parse sets the mode again
 * after each recognised child. So the last recognised child element decides the mode, while
 * earlier children of other kinds stay stored but are not written. serialize uses one XmlWriter to
 * write the element name, then the chosen child's encoding, then the tag.
 */
package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.SigningTime;
import pl.com.galmelix.xml.tasks.SystemTime;
import pl.com.galmelix.xml.tasks.TimeStampTime;
import pl.com.galmelix.xml.tasks.UserTime;

/**
 * może zawierać mdChild (UserTime), jdChild (SystemTime), kdChild
 * (TimeStampTime) albo gdChild (SigningTime)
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
	private UserTime mdChild = null;
	private SystemTime jdChild = null;
	private TimeStampTime kdChild = null;
	private SigningTime gdChild = null;
	/**
	 * Starts as TYPE_MD, so a new object selects the mdChild branch until a setter or parse
	 * changes it.
	 */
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
			// Same position-based XOR as in the neighbouring classes, with this class's own five
			// key values, where position m uses entry m mod 5.
			a[m] = (char) (a[m] ^ (m % 5 == 0 ? 14 : m % 5 == 1 ? 109 : m % 5 == 2 ? 20 : m % 5 == 3 ? 119 : 119));
		}
		return new String(a).intern();
	}

	public SystemTime getJdChild() {
		return jdChild;
	}

	public void setJdChild(SystemTime jdChild) {
		this.jdChild = jdChild;
		// Switches the mode even when jdChild is null. setMdChild and setKdChild instead keep the
		// old mode for a null child.
		mode = TYPE_JD;
	}

	public TimeStampTime getKdChild() {
		return kdChild;
	}

	public void setKdChild(TimeStampTime kdChild) {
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

	/**
	 * Changes only the mode, not any child, so the caller must make sure the matching child is
	 * already set before calling serialize.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public UserTime getMdChild() {
		return mdChild;
	}

	public void setMdChild(UserTime mdChild) {
		this.mdChild = mdChild;
		if (mdChild == null)
			return;
		mode = TYPE_MD;
	}

	public byte[] serialize(String nr, String change) {
		XmlWriter xw = new XmlWriter(nr, change);
		xw.writePrefixed(elementName, active);
		// Only the child picked by mode is written, and the others are ignored even when set. A
		// mode outside the four constants writes no child content between the tags.
		switch (getMode()) {
		case TYPE_MD:
			xw.writeRawBytes(mdChild.encodeXML(nr + "", change));
			break;
		case TYPE_JD:
			xw.writeRawBytes(jdChild.encodeXML(nr + "", change));
			break;
		case TYPE_KD:
			xw.writeRawBytes(kdChild.encodeXML(nr + "", change));
			break;
		case TYPE_GD:
			xw.writeRawBytes(gdChild.encodeXML(nr + "", change));
			break;
		}
		xw.writeOpenTag(elementName);
		return xw.getOutput();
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
				parsed.setJdChild(SystemTime.decode(child));
				// Calling setMode again forces the mode even when a decoder returns null. Without
				// it, the MD and KD setters would keep the previous mode.
				parsed.setMode(TYPE_JD);
			} else if (local.equals(texts[3])) {
				parsed.setMdChild(UserTime.decode(child));
				parsed.setMode(TYPE_MD);
			} else if (local.equals(texts[0])) {
				parsed.setKdChild(TimeStampTime.decode(child));
				parsed.setMode(TYPE_KD);
			} else if (local.equals(texts[1])) {
				parsed.setGdChild(SigningTime.decode(child));
				parsed.setMode(TYPE_GD);
			}
		}
		// Counts all child nodes, including text, after the loop. So only a completely empty
		// element raises the exception, and an element with no recognised child passes.
		if (rawList.getLength() == 0) {
			throw new Exception(texts[4]);
		}
		return parsed;
	}

	public SigningTime getGdChild() {
		return gdChild;
	}

	public void setGdChild(SigningTime gdChild) {
		this.gdChild = gdChild;
		// Like setJdChild, this switches the mode for a null child as well.
		mode = TYPE_GD;
	}
}
