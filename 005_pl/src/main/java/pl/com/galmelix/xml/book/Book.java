package pl.com.galmelix.xml.book;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.model.DocumentModel;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Book extends XmlNodeBase {

	private Title title = null;

	private Author author = null;

	private Source source = null;

	private ArrayList pages = new ArrayList();

	private ArrayList chapters = new ArrayList();

	private Cover cover = null;

	private Footer footer = null;

	private Index index = null;

	private Digest digest = null;

	private static int guard;

	private static final String[] strings;

	public static final String rootName;

	public Page[] getPages() {
		final Page[] r = new Page[this.pages.size()];
		return (Page[])this.pages.toArray(r);
	}

	public Chapter[] getChapters() {
		final Chapter[] r = new Chapter[this.chapters.size()];
		return (Chapter[])this.chapters.toArray(r);
	}

	

	public Digest getDigest() {
		return this.digest;
	}

	public void setDigest(Digest digest) {
		this.digest = digest;
	}

	public ArrayList getChapterList() {
		return this.chapters;
	}

	public Source getSource() {
		return this.source;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	public ArrayList getPageList() {
		return this.pages;
	}

	

	public Cover getCover() {
		return this.cover;
	}

	public void setCover(Cover cover) {
		this.cover = cover;
	}

	public Footer getFooter() {
		return this.footer;
	}

	public void setFooter(Footer footer) {
		this.footer = footer;
	}

	public Index getIndex2() {
		return this.index;
	}

	public void setIndex(Index index) {
		this.index = index;
	}

	public Author getAuthor() {
		return this.author;
	}

	public void setAuthor(Author author) {
		this.author = author;
	}

	public Title getTitle() {
		return this.title;
	}

	public void setTitle(Title title) {
		this.title = title;
	}

	/**
	 * Serializes this element and its children to XML bytes in the given charset.
	 */
	public byte[] serialize(String namespace, String charset) {
		final XmlWriter writer = new XmlWriter(namespace, charset);
		int state = getGuard();
		writer.writeLine(
				StringUtil.replace(strings[2], strings[12], charset),
				true);
		writer.writeIndentedLine(strings[0], addPreamble);

		writer.writeRawBytes(this.title.serialize(namespace + "", charset));
		writer.writeRawBytes(this.author.serialize(namespace + "", charset));
		writer.writeRawBytes(this.source.serialize(namespace + "", charset));
		int i = 0;
		boolean resetIndex = true;
		while (i < this.getPages().length) {
			writer.writeRawBytes(this.getPages()[i].serialize(namespace + "", charset));
			i++;
			// a zero guard stops after the first written element
			if (state == 0) {
				resetIndex = false;
				break;
			}
		}
		if (resetIndex) {
			i = 0;
		}
		while (i < this.getChapters().length) {
			writer.writeRawBytes(this.getChapters()[i].serialize(namespace + "", charset));
			i++;
			if (state == 0) {
				return writer.getOutput();
			}
		}

		writer.writeRawBytes(this.cover.serialize(namespace + "", charset));
		writer.writeRawBytes(this.footer.serialize(namespace + "", charset));
		writer.writeRawBytes(this.index.serialize(namespace + "", charset));
		writer.writeRawBytes(this.digest.serialize(namespace + "", charset));

		writer.writeOpenTag(rootName);

		return writer.getOutput();
	}

	public static Book parse(Node node) throws XmlException {
		final Book book = new Book();
		book.setNode(node);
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
			if (tag == null) {
				continue;
			}
			if (children.item(i).getLocalName().equals(strings[1])) {
				book.setTitle(Title.parse(children.item(i)));
			} else if (children.item(i).getLocalName().equals(strings[8])) {
				book.setAuthor(Author.parse(children.item(i)));
			} else if (children.item(i).getLocalName().equals(strings[10])) {
				book.setSource(Source.parse(children.item(i)));
			} else if (children.item(i).getLocalName().equals(strings[3])) {
				book.addPage(Page.parse(children.item(i)));
			} else if (children.item(i).getLocalName().equals(strings[4])) {
				book.addChapter(Chapter.parse(children.item(i)));
			} else if (children.item(i).getLocalName().equals(strings[5])) {
				book.setCover(Cover.parse(children.item(i)));
			} else if (children.item(i).getLocalName().equals(strings[7])) {
				book.setFooter(Footer.parse(children.item(i)));
			} else if (children.item(i).getLocalName().equals(strings[9])) {
				book.setIndex(Index.parse(children.item(i)));
			} else if (children.item(i).getLocalName().equals(strings[6])) {
				book.setDigest(Digest.parse(children.item(i)));
			}
		}
		return book;
	}

	private void addPage(Page page) {
		this.pages.add(page);
	}

	private void addChapter(Chapter chapter) {
		this.chapters.add(chapter);
	}

	public static Book fromModel(DocumentModel model) {
		final Book book = new Book();
		int state = getGuard();

		final Title title = new Title();
		title.setValue(model.getTitle().toString());
		book.setTitle(title);

		final Author author = new Author();
		author.setValue(model.getAuthor().toString());
		book.setAuthor(author);

		final Source source = new Source();
		source.setValue(model.getSource().toString());
		book.setSource(source);

		int i = 0;
		boolean resetIndex = true;
		while (i < model.getPages().length) {
			final Page page = new Page();
			page.setValue(model.getPages()[i].toString());
			book.addPage(page);
			i++;
			// a zero guard stops after the first element
			if (state == 0) {
				resetIndex = false;
				break;
			}
		}
		if (resetIndex) {
			i = 0;
		}

		while (i < model.getChapters().length) {
			final Chapter chapter = new Chapter();
			chapter.setValue(model.getChapters()[i].toString());
			book.addChapter(chapter);
			i++;
			if (state == 0) {
				break;
			}
		}

		final Cover cover = new Cover();
		cover.setValue(model.getCover().toString());
		book.setCover(cover);

		final Footer footer = new Footer();
		footer.setValue(model.getFooter().toString());
		book.setFooter(footer);

		final Index index = new Index();
		index.setValue(model.getIndex().toString());
		book.setIndex(index);

		final Digest digest = new Digest();
		digest.setValue(DateUtils.formatUtc(model.getTimestamp().getDate()));
		book.setDigest(digest);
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

		setGuard(112);

		int key = 111;
		boolean lastBlock = false;
		while (true) {
			position++;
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
			packed = "";
			packedLength = packed.length();
			partLength = '\b';
			position = -1;
			key = 13;
			lastBlock = true;
		}
		strings = decoded;
		rootName = strings[11];
	}
}
