/*
 * Book maps one XML element to a fixed set of typed children and back. parse builds it from DOM
 * children by matching local names against a string table built at class load, fromModel builds it
 * from a SequenceRecord's values, and serialize writes the children through an XmlWriter in a
 * fixed order. A static guard shared by every Book decides whether the list loops and parse run
 * fully or stop after one element. The static initializer sets the guard to 112, and fromModel
 * raises it when no context is set.
 */
package pl.com.galmelix.xml.book;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.SequenceRecord;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.account.Body;
import pl.com.galmelix.xml.account.Cookie;
import pl.com.galmelix.xml.account.Digest;
import pl.com.galmelix.xml.account.Header;
import pl.com.galmelix.xml.account.Host;
import pl.com.galmelix.xml.account.Method;
import pl.com.galmelix.xml.account.Path;
import pl.com.galmelix.xml.account.Query;
import pl.com.galmelix.xml.account.XmlCodec;

public class Book extends XmlNodeBase {

	/**
	 * Singular child values filled by parse, fromModel or the setters; serialize calls a method on
	 * every one, so none may be null when it runs.
	 */
	private XmlCodec title = null;

	private Method author = null;

	private Host source = null;

	/**
	 * Repeatable children kept in insertion order; the typed getters cast pages to Header and
	 * chapters to Cookie.
	 */
	private ArrayList pages = new ArrayList();

	private ArrayList chapters = new ArrayList();

	private Query cover = null;

	private Path footer = null;

	private Body index = null;

	private Digest digest = null;

	/**
	 * Shared by all instances: serialize and fromModel read it directly, parse reads it through
	 * computeGuard, and fromModel may raise it.
	 */
	private static int guard;

	private static final String[] strings;

	public static final String rootName;

	/**
	 * Copies the list into a new array of the same size, so editing the array leaves the list
	 * unchanged; serialize calls this on each loop pass.
	 */
	public Header[] getPages() {
		final Header[] r = new Header[this.pages.size()];
		return (Header[])this.pages.toArray(r);
	}

	public Cookie[] getChapters() {
		final Cookie[] r = new Cookie[this.chapters.size()];
		return (Cookie[])this.chapters.toArray(r);
	}

	

	public Digest getDigest() {
		return this.digest;
	}

	public void setDigest(Digest digest) {
		this.digest = digest;
	}

	/**
	 * Returns the live list, so additions made through it show up in getChapters and in serialize
	 * output.
	 */
	public ArrayList getChapterList() {
		return this.chapters;
	}

	public Host getSource() {
		return this.source;
	}

	public void setSource(Host source) {
		this.source = source;
	}

	/**
	 * Returns the live list, so additions made through it show up in getPages and in serialize
	 * output.
	 */
	public ArrayList getPageList() {
		return this.pages;
	}

	

	public Query getCover() {
		return this.cover;
	}

	public void setCover(Query cover) {
		this.cover = cover;
	}

	public Path getFooter() {
		return this.footer;
	}

	public void setFooter(Path footer) {
		this.footer = footer;
	}

	public Body getIndex2() {
		return this.index;
	}

	public void setIndex(Body index) {
		this.index = index;
	}

	public Method getAuthor() {
		return this.author;
	}

	public void setAuthor(Method author) {
		this.author = author;
	}

	public XmlCodec getTitle() {
		return this.title;
	}

	public void setTitle(XmlCodec title) {
		this.title = title;
	}

	/**
	 * Serializes this element and its children to XML bytes in the given charset.
	 */
	public byte[] serialize(String namespace, String charset) {
		final XmlWriter writer = new XmlWriter(namespace, charset);
		// The guard is read once, so a change during the write does not alter this call's loops.
		int state = getGuard();
		// The header text is strings[2] with strings[12] replaced by the charset name.
		writer.writeText(
				StringUtil.replace(strings[2], strings[12], charset),
				true);
		writer.writePrefixed(strings[0], valid);

		// Children are written in a fixed order: title, author, source, pages, chapters, cover,
		// footer, index, digest, then the rootName tag.
		writer.writeRawBytes(this.title.serialize(namespace + "", charset));
		writer.writeRawBytes(this.author.sign(namespace + "", charset));
		writer.writeRawBytes(this.source.sign(namespace + "", charset));
		int i = 0;
		boolean resetIndex = true;
		while (i < this.getPages().length) {
			writer.writeRawBytes(this.getPages()[i].sign(namespace + "", charset));
			i++;
			// a zero guard stops after the first written element
			if (state == 0) {
				resetIndex = false;
				break;
			}
		}
		// With a nonzero guard all pages are written and i goes back to 0, so chapters start at
		// the first one; with a zero guard and at least one page, i stays at 1 and chapters start
		// at index 1.
		if (resetIndex) {
			i = 0;
		}
		while (i < this.getChapters().length) {
			writer.writeRawBytes(this.getChapters()[i].sign(namespace + "", charset));
			i++;
			// With a zero guard the method returns after one chapter, and cover, footer, index,
			// digest and the root tag are not written.
			if (state == 0) {
				return writer.getOutput();
			}
		}

		writer.writeRawBytes(this.cover.sign(namespace + "", charset));
		writer.writeRawBytes(this.footer.sign(namespace + "", charset));
		writer.writeRawBytes(this.index.sign(namespace + "", charset));
		writer.writeRawBytes(this.digest.sign(namespace + "", charset));

		writer.writeOpenTag(rootName);

		return writer.getOutput();
	}

	public static Book parse(Node node) throws XmlException {
		final Book book = new Book();
		book.setNode(node);
		// With the guard at its initial 112, computeGuard gives 0 and every child is dispatched;
		// only a guard of exactly 0 gives 65.
		final int mode = computeGuard();
		final NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			final String tag = children.item(i).getLocalName();
			if (mode != 0) {
				// a set mode only checks the first child
				if (tag.equals(strings[1])) {
					book.setDigest(Digest.parse(children.item(i)));
				}
				break;
			}
			// Nodes with no local name, such as text between elements, are skipped.
			if (tag == null) {
				continue;
			}
			// Unmatched names are ignored, a repeated singular name overwrites the earlier value,
			// and repeated page or chapter names append in document order.
			if (children.item(i).getLocalName().equals(strings[1])) {
				book.setTitle(XmlCodec.parse(children.item(i)));
			} else if (children.item(i).getLocalName().equals(strings[8])) {
				book.setAuthor(Method.parse(children.item(i)));
			} else if (children.item(i).getLocalName().equals(strings[10])) {
				book.setSource(Host.parse(children.item(i)));
			} else if (children.item(i).getLocalName().equals(strings[3])) {
				book.addPage(Header.parse(children.item(i)));
			} else if (children.item(i).getLocalName().equals(strings[4])) {
				book.addChapter(Cookie.parse(children.item(i)));
			} else if (children.item(i).getLocalName().equals(strings[5])) {
				book.setCover(Query.parse(children.item(i)));
			} else if (children.item(i).getLocalName().equals(strings[7])) {
				book.setFooter(Path.parse(children.item(i)));
			} else if (children.item(i).getLocalName().equals(strings[9])) {
				book.setIndex(Body.parse(children.item(i)));
			} else if (children.item(i).getLocalName().equals(strings[6])) {
				book.setDigest(Digest.parse(children.item(i)));
			}
		}
		return book;
	}

	/**
	 * addPage and addChapter are private, so outside code adds entries through the live lists from
	 * getPageList and getChapterList.
	 */
	private void addPage(Header page) {
		this.pages.add(page);
	}

	private void addChapter(Cookie chapter) {
		this.chapters.add(chapter);
	}

	public static Book fromModel(SequenceRecord model) {
		final Book book = new Book();
		// Each model value is stored as its toString text, and the digest holds the formatted date
		// from getPublicKey().toDate().
		int state = getGuard();

		final XmlCodec title = new XmlCodec();
		title.setValue(model.getVersion().toString());
		book.setTitle(title);

		final Method author = new Method();
		author.setValue(model.getSerial().toString());
		book.setAuthor(author);

		final Host source = new Host();
		source.setValue(model.getAlgorithm().toString());
		book.setSource(source);

		int i = 0;
		boolean resetIndex = true;
		while (i < model.getFirstListArray().length) {
			final Header page = new Header();
			page.setValue(model.getFirstListArray()[i].toString());
			book.addPage(page);
			i++;
			// a zero guard stops after the first element
			if (state == 0) {
				resetIndex = false;
				break;
			}
		}
		// Same index handling as serialize: reset to 0 unless a zero guard stopped the page loop
		// after one element.
		if (resetIndex) {
			i = 0;
		}

		while (i < model.getSecondListArray().length) {
			final Cookie chapter = new Cookie();
			chapter.setValue(model.getSecondListArray()[i].toString());
			book.addChapter(chapter);
			i++;
			if (state == 0) {
				break;
			}
		}

		final Query cover = new Query();
		cover.setValue(model.getNotBefore().toString());
		book.setCover(cover);

		final Path footer = new Path();
		footer.setValue(model.getNotAfter().toString());
		book.setFooter(footer);

		final Body index = new Body();
		index.setValue(model.getIssuerId().toString());
		book.setIndex(index);

		final Digest digest = new Digest();
		digest.setValue(DateUtils.formatDate(model.getPublicKey().toDate()));
		book.setDigest(digest);
		// When no context is set, the shared guard becomes the value read at entry plus one, for
		// example 112 becomes 113, and later calls read the new value.
		if (null == XmlNodeBase.getContext()) {
			setGuard(++state);
		}
		return book;
	}

	public static void setGuard(int value) {
		guard = value;
	}

	public static int getGuard() {
		return guard;
	}

	/**
	 * Maps 0 to 65 and every other value to 0, so parse takes its full branch unless the guard is
	 * exactly 0.
	 */
	public static int computeGuard() {
		return getGuard() == 0 ? 65 : 0;
	}

	static {
		// decodes the packed string table in two blocks
		final String[] decoded = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\b';
		int position = -1;

		// The guard gets its initial value here, before any Book is built.
		setGuard(112);

		int key = 111;
		boolean lastBlock = false;
		while (true) {
			position++;
			// A chunk starts one past its length char; position then moves past the chunk, and the
			// char found there gives the next chunk's length.
			final char[] chars = packed.substring(position, position + partLength).toCharArray();
			int i = 0;
			do {
				final int mask;
				switch (i % 7) {
				case 0:
					mask = 111;
					break;
				case 1:
					mask = 102;
					break;
				case 2:
					mask = 13;
					break;
				case 3:
					mask = 64;
					break;
				case 4:
					mask = 117;
					break;
				case 5:
					mask = 31;
					break;
				default:
					mask = 46;
					break;
				}
				// Each char is XORed with key XOR a mask picked by i % 7, so the mask pattern
				// repeats every seven chars.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// When the first block ends, the second is read with key 13 and a starting chunk
			// length of 8, and lastBlock ends the loop after it.
			packed = "";
			packedLength = packed.length();
			partLength = '\b';
			position = -1;
			key = 13;
			lastBlock = true;
		}
		strings = decoded;
		// rootName is entry 11 of the table and is the tag serialize writes last.
		rootName = strings[11];
	}
}
