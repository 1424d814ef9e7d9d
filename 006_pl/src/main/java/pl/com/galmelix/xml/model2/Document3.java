/*
 * Builds a Document3 from one DOM element by handing each child to the part type whose name
 * matches it. The static initializer fills a private name table first, and both namespace and
 * parse read entries of that table by fixed index. Each parsed part is stored through its setter
 * and read back through an overridden getter.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Document3 extends XmlNodeBase implements HasParts {

	/**
	 * Entries are stored in the order the segments are read, so changing that order would change
	 * which child name selects which part.
	 */
	private static final String[] tagNames;
	static {
		// Decodes the element names; after the first one, each entry is preceded by its length
		String[] decoded = new String[12];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\u0016';
		int offset = -1;
		int key = 31;
		boolean lastPart = false;
		for(;;){
			offset++;
			// Offset sits on the previous length character, and the increment above steps past it
			// before slicing.
			char ac[] = data.substring(offset, offset + segmentLength).toCharArray();
			int j1 = 0;
			do{
				int mask;
				// The mask depends on the character's position modulo 7 and is combined with the
				// pass key. The same character therefore decodes differently at different
				// positions and in each pass.
				switch(j1 % 7){
				case 0:
					mask = 14;
					break;
				case 1:
					mask = 116;
					break;
				case 2:
					mask = 98;
					break;
				case 3:
					mask = 78;
					break;
				case 4:
					mask = 21;
					break;
				case 5:
					mask = 48;
					break;
				default:
					mask = 106;
					break;
				}
				ac[j1] = (char) (ac[j1] ^ (key ^ mask));
				j1++;
			}while(j1 < ac.length);
			decoded[count++] = (new String(ac)).intern();
			// Offset now points at the next length character; while that is inside the data, it
			// sets the next segment size.
			if((offset += segmentLength) < dataLength){
				segmentLength = data.charAt(offset);
				continue;
			}
			if(lastPart)
				break;
			// Starts the second and final pass with its own first length and key. Resetting offset
			// to -1 lets the increment begin at zero.
			data = "";
			dataLength = "".length();
			segmentLength = '\u0013';
			offset = -1;
			key = 109;
			lastPart = true;
		}
		tagNames = decoded;
		namespace = tagNames[11];
	}

	public static final String namespace;
	private AttributeMap3 meta;
	private Content content;
	private PropertyMap options;
	private TitleElement header;
	private Body footer;
	private Layout layout;
	private AuthorElement style;
	private PageList pageList;
	private CompositeElement config;

	@Override
	public CompositeElement getConfig() {
		return this.config;
	}

	public void setConfig(CompositeElement config){
		this.config = config;
	}

	@Override
	public TitleElement getHeader() {
		return this.header;
	}

	public void setHeader(TitleElement header) {
		this.header = header;
	}

	@Override
	public Body getFooter() {
		return this.footer;
	}

	public void setFooter(Body footer) {
		this.footer = footer;
	}

	@Override
	public Layout getLayout() {
		return layout;
	}

	public void setLayout(Layout layout) {
		this.layout = layout;
	}

	@Override
	public AuthorElement getStyle() {
		return this.style;
	}

	public void setStyle(AuthorElement style) {
		this.style = style;
	}

	@Override
	public PageList getPageList() {
		return this.pageList;
	}

	public void setPageList(PageList pageList) {
		this.pageList = pageList;
	}

	@Override
	public AttributeMap3 getMeta() {
		return this.meta;
	}

	public void setMeta(AttributeMap3 meta){
		this.meta = meta;
	}

	@Override
	public Content getContent(){
		return this.content;
	}

	public void setContent(Content content){
		this.content = content;
	}

	@Override
	public PropertyMap getOptions(){
		return this.options;
	}

	public void setOptions(PropertyMap paramMap){
		this.options = paramMap;
	}

	/**
	 * Throws XmlException when the element's local name differs from the expected entry. Otherwise
	 * it checks the children in document order against each part name. A repeated child name
	 * replaces the part set earlier, and a part with no matching child stays null.
	 */
	public static Document3 parse(Node paramNode) throws Exception{
		XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
		if(!paramNode.getLocalName().equals(tagNames[4]))
			throw new XmlException(tagNames[1]);
		Document3 document3 = new Document3();
		NodeList nodeList = paramNode.getChildNodes();
		for(int a = 0; a < nodeList.getLength(); a++){
			Node localNode = nodeList.item(a);
			// Nodes without a local name, such as text, are skipped when a registry exists.
			if(localNode.getLocalName() == null && nodes != null)
				continue;
			if(localNode.getLocalName().equals(tagNames[8])){
				TitleElement titleElementt = TitleElement.fromNode(localNode);
				document3.setHeader(titleElementt);
				if(nodes != null)
					continue;
			}
			if(localNode.getLocalName().equals(tagNames[9])){
				Body body = Body.parse(localNode);
				document3.setFooter(body);
				if(nodes != null)
					continue;
			}
			if(localNode.getLocalName().equals(tagNames[6])){
				Layout layout = Layout.parse(localNode);
				document3.setLayout(layout);
				if(nodes != null)
					continue;
			}
			if(localNode.getLocalName().equals(tagNames[7])){
				AuthorElement authorElement = AuthorElement.fromNode(localNode);
				document3.setStyle(authorElement);
				if(nodes != null)
					continue;
			}
			if(localNode.getLocalName().equals(tagNames[5])){
				PageList localPageList = PageList.parse(localNode);
				document3.setPageList(localPageList);
				if(nodes != null)
					continue;
			}
			if(localNode.getLocalName().equals(tagNames[0])){
				CompositeElement config = CompositeElement.parse(localNode);
				document3.setConfig(config);
				if(nodes != null)
					continue;
			}
			if(localNode.getLocalName().equals(tagNames[3])){
				AttributeMap3 attributeMap3 = AttributeMap3.parse(localNode);
				document3.setMeta(attributeMap3);
				if(nodes != null)
					continue;
			}
			if(localNode.getLocalName().equals(tagNames[10])){
				Content content = Content.parse(localNode);
				document3.setContent(content);
				if(nodes != null)
					continue;
			}
			// With a null registry, the break ends the scan after the first child.
			if(localNode.getLocalName().equals(tagNames[2]))
				document3.setOptions(PropertyMap.parse(localNode));
			if(nodes == null)
				break;
		}
		return document3;
	}
}
