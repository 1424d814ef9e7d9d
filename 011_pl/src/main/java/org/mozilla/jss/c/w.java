package org.mozilla.jss.c;

import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.keyasn1.d;

import pl.com.galmelix.encoding.AttributeFormatter;
import pl.com.galmelix.encoding.OidTable;
import pl.com.galmelix.encoding.SignerIdentifier;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLTableAttributes;
import pl.com.galmelix.util.html.HTMLTextAttributes;
import pl.com.galmelix.xml.XmlNodeBase;

public class w implements j {
	private ay a;
	private SignerIdentifier b;
	private d c;
	private ac d_2;
	private d e;
	private V f;
	private ac g_2;
	private u h = null;
	private boolean i = false;
	private ArrayList<w> j_2 = new ArrayList<w>();
	private final static ai k;
	private static x l;
	private final static String[] m;

	/**
	 * @param identifier
	 *            the identifier to set
	 */
	public void a(ay identifier) {
		this.a = identifier;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void a(o content) {
		this.b = new SignerIdentifier(content);
	}

	/**
	 * @param attributes
	 *            the attributes to set
	 */
	public void a(d attributes) {
		this.c = attributes;
	}

	/**
	 * @param firstOptional
	 *            the firstOptional to set
	 */
	public void a(ac firstOptional) {
		this.d_2 = firstOptional;
	}

	/**
	 * @param values
	 *            the values to set
	 */
	public void b(d values) {
		this.e = values;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void a(V data) {
		this.f = data;
	}

	public ArrayList<w> a_4() {
		return j_2;
	}

	/**
	 * @param children
	 *            the children to set
	 */
	public void a(ArrayList<w> children) {
		this.j_2 = children;
	}

	public void a(w child) {
		j_2.add(child);
	}

	public boolean b() {
		return i;
	}

	/**
	 * @param selected
	 *            the selected to set
	 */
	public void a(boolean selected) {
		this.i = selected;
	}

	/**
	 * @return the identifier
	 */
	public ay c() {
		return a;
	}

	/**
	 * @return the structured identifier held in the content
	 */
	public o d() {
		return b.getIssuerAndSerialNumber();
	}

	/**
	 * @return the octet string identifier held in the content
	 */
	public V e() {
		return b.getSubjectKeyIdentifier();
	}

	/**
	 * Looks up the algorithm named by the OID of the attributes.
	 * 
	 * @throws NoSuchAlgorithmException
	 */
	public org.mozilla.jss.crypto.j f() throws NoSuchAlgorithmException {
		org.mozilla.jss.crypto.j key = org.mozilla.jss.crypto.j.a(c.a_4());
		return key;
	}

	/**
	 * @return the attributes
	 */
	public d g() {
		return c;
	}

	public ac h() {
		return d_2;
	}

	public boolean i() {
		return d_2 != null;
	}

	/**
	 * Looks up the algorithm named by the OID of the values.
	 * 
	 * @throws NoSuchAlgorithmException
	 */
	public org.mozilla.jss.crypto.o j() throws NoSuchAlgorithmException {
		org.mozilla.jss.crypto.o iv = org.mozilla.jss.crypto.o.a(e.a_4());
		return iv;
	}

	/**
	 * @return the values
	 */
	public d k() {
		return e;
	}

	/**
	 * @return the data
	 */
	public byte[] l() {
		return f.a_4();
	}

	public ac m() {
		return g_2;
	}

	/**
	 * @param secondOptional
	 *            set secondOptional to this
	 */
	public void b(ac secondOptional) {
		this.g_2 = secondOptional;
	}

	public boolean n() {
		return g_2 != null;
	}

	/**
	 * Same as other constructor, only without parameters (id est identifier,
	 * content, etc.). One can build attributes after construction.
	 */
	public w() {
	}

	public w(ay identifier, SignerIdentifier content,
			d attributes, ac firstOptional, d values,
			byte[] data, ac secondOptional) {
		this.a = identifier;
		this.b = content;
		this.c = attributes;
		this.d_2 = firstOptional;
		this.e = values;
		this.f = new V(data);
		this.g_2 = secondOptional;
	}

	@Override
	public ai a_3() {
		return k;
	}

	@Override
	public void a(OutputStream out) throws IOException {
		a(a_3(), out);
	}

	@Override
	public void a(ai tag, OutputStream ostream) throws IOException {
		// Encode
		XmlNodeBase[] nodes = org.mozilla.jss.c.d.b();
		ad seq = new ad();
		seq.a(a);
		seq.a(b);
		seq.a(c);
		if (nodes != null) {
			if (d_2 != null) {
				seq.a(new ai(0L), d_2);
			}
			seq.a(e);
			seq.a(f);
			if (g_2 != null) {
				seq.a(new ai(1L), g_2);
			}
		} else if (d_2 != null) {
			seq.a(new ai(1L), g_2);
		}
		seq.a(tag, ostream);
	}

	/**
	 * Returns the instance shared by all nodes.
	 */
	public static x o() {
		return l;
	}

	public u p() {
		return h;
	}

	/**
	 * @param owner
	 *            the owner to set
	 */
	public void a(u owner) {
		this.h = owner;
	}

	/**
	 * Writes an HTML table describing this node to the builder.
	 * 
	 * @throws InvalidBERException
	 */
	public void a(HTMLBuilder builder) throws InvalidBERException {
		final String[] labels = m;
		builder.openTABLE(new HTMLTableAttributes(0));
		// identifier
		builder.openTR();
		builder.addTD(labels[3], new HTMLTextAttributes(true));
		builder.addTD(a.toString());
		builder.closeTR();
		// content
		builder.openTR();
		builder.addTD(labels[0], new HTMLTextAttributes(true));
		XmlNodeBase[] nodes = org.mozilla.jss.c.d.b();
	    builder.openTD();
		b.getIssuerAndSerialNumber().a(builder);
		builder.closeTD();
		builder.closeTR();
		// attributes
		builder.openTR();
		builder.addTD(labels[2], new HTMLTextAttributes(true));
	    builder.addTD(OidTable.getName(c.a_4()));
		builder.closeTR();
		// first optional
		builder.openTR();
		builder.addTD(labels[4], new HTMLTextAttributes(true));
	    builder.openTD();
		try {
			AttributeFormatter.toHtml(d_2, builder);
		} catch (Exception ex) {
			builder.addText(ex.getMessage());
		}
		builder.closeTD();
		builder.closeTR();
		// values
		builder.openTR();
		builder.addTD(labels[5], new HTMLTextAttributes(true));
	    builder.addTD(OidTable.getName(e.a_4()));
		builder.closeTR();
		// data
		builder.openTR();
		builder.addTD(labels[6], new HTMLTextAttributes(true));
	    builder.addTD(ByteArrayUtil.toHexString(f.a_4(), " "));
		builder.closeTR();
		if (nodes == null) {
			return;
		}
		// second optional
		if ((g_2 != null) && (g_2.a_4() > 0)) {
			builder.openTR();
			builder.addTD(labels[1], new HTMLTextAttributes(true));
		    builder.openTD();
			try {
				AttributeFormatter.toHtml(g_2, builder);
			} catch (Exception ex) {
				builder.addText(ex.getMessage());
			}
			builder.closeTD();
			builder.closeTR();
		}
		builder.closeTABLE();
	}

	static ai q() {
		return k;
	}

	static {
		// Decodes the table labels: each block is a run of chunks, every chunk
		// after the first is preceded by a char holding its length
		String[] decoded = new String[7];
		int count = 0;
		String[] blocks = { "", "" };
		int[] firstLengths = { 24, 16 };
		int[] keys = { 101, 20 };
		int[] mask = { 62, 80, 67, 6, 21, 32, 28 };
		for (int block = 0; block < blocks.length; block++) {
			String packed = blocks[block];
			int chunkLength = firstLengths[block];
			int index = 0;
			while (true) {
				char[] chars = packed.substring(index, index + chunkLength).toCharArray();
				int pos = 0;
				do {
					chars[pos] = (char) (chars[pos] ^ (keys[block] ^ mask[pos % 7]));
					pos++;
				} while (pos < chars.length);
				decoded[count++] = new String(chars).intern();
				index += chunkLength;
				if (index >= packed.length()) {
					break;
				}
				chunkLength = packed.charAt(index);
				index++;
			}
		}
		m = decoded;
		k = ad.e;
		l = new x();
	}
}
