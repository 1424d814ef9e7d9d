package pl.com.galmelix.xml.element2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element3.Request;
import pl.com.galmelix.xml.element.template.Template;
import pl.com.galmelix.xml.f.element.Link;

public class Document3 extends NodeBase {

private static final long serialVersionUID = 193494415964076914L;
public static final String rootTag;
private Header4 header = null;
private Footer footer = null;
private FlagOption sidebar = null;
private ArrayList<Page> pages = new ArrayList<Page>();
private ArrayList<Request> items = new ArrayList<Request>();
private ArrayList<Link> links = new ArrayList<Link>();
private ArrayList<Template> images = new ArrayList<Template>();
private static final String [] constants;

static {
    String [] s = new String [12];
    int _idx = 0;
    String _src = "";
    int _len = _src.length();
    char _sh = '\u000b';
    int _off = -1;
    _aloop: while (true) {
        int _in_b = 37;
        _off++;
        String _piece = _src.substring(_off, _off + _sh);
        int _in = -1;
        while (true) {
            char [] arr = _piece.toCharArray();
            int i = 0;
            // each chunk is decoded with the current key mixed with a position-dependent mask
            do {
                arr[i] = (char) (arr[i] ^ (_in_b ^ (i % 7 == 0 ? 14 : i % 7 == 1 ? 28 : i % 7 == 2 ? 52 :
                        i % 7 == 3 ? 108 : i % 7 == 4 ? 20 : i % 7 == 5 ? 58 : 64)));
                i++;
            } while (i < arr.length);
            String _s = new String(arr).intern();
            switch (_in) {
                case 0:
                    s[_idx++] = _s;
                    if ((_off += _sh) < _len) {
                        _sh = _src.charAt(_off);
                        break;
                    }
                    constants = s;
                    rootTag = constants[0];
                    break _aloop;
                default:
                    s[_idx++] = _s;
                    if ((_off += _sh) < _len) {
                        _sh = _src.charAt(_off);
                        continue _aloop;
                    }
                    _src = "";
                    _len = _src.length();
                    _sh = '\r';
                    _off = -1;
                    break;
            }
            _in_b = 86;
            _off++;
            _piece = _src.substring(_off, _off + _sh);
            _in = 0;
        }
    }
}

public Footer getFooter() {
return footer;
}

public void setFooter(Footer footer) {
this.footer = footer;
}

public Header4 getHeader() {
return header;
}

public void setHeader(Header4 header) {
this.header = header;
}

public Page[] getPageArray() {
Page[] _t = new Page[pages.size()];
return pages.toArray(_t);
}

public ArrayList<Page> getPages() {
return pages;
}

public Request[] getItemArray() {
Request[] _t = new Request[items.size()];
return items.toArray(_t);
}

public ArrayList<Request> getItems() {
return items;
}

public Link[] getLinkArray() {
Link[] _t = new Link[links.size()];
return links.toArray(_t);
}

public Template[] getImageArray() {
Template[] _t = new Template[images.size()];
return images.toArray(_t);
}

public ArrayList<Link> getLinks() {
return links;
}

public ArrayList<Template> getImages() {
return images;
}

public FlagOption getSidebar() {
return sidebar;
}

public void setSidebar(FlagOption sidebar) {
this.sidebar = sidebar;
}


public  byte[] render(String UNIT_TEST_INPUT, String UNIT_TEST_INPUT6) {
    XmlWriter _xw = new XmlWriter(UNIT_TEST_INPUT, UNIT_TEST_INPUT6);
    _xw.writePrefixed(constants[7], valid);
    _xw.writeRawBytes(header.encode("", UNIT_TEST_INPUT + "", UNIT_TEST_INPUT6));
    _xw.writeRawBytes(footer.serialize(UNIT_TEST_INPUT + "", UNIT_TEST_INPUT6));
    if (sidebar != null) {
        _xw.writeRawBytes(sidebar.encode(UNIT_TEST_INPUT + "", UNIT_TEST_INPUT6));
    }
    if (getPages().size() > 0) {
        Page[] _arr2 = this.getPageArray();
        for (int _iter2 = 0; _iter2 < _arr2.length; _iter2++) {
            _xw.writeRawBytes(_arr2[_iter2].render(UNIT_TEST_INPUT + "", UNIT_TEST_INPUT6));
        }
    }
    if (getItems().size() > 0) {
        Request[] _arr = this.getItemArray();
        for (int _iter = 0; _iter < _arr.length; _iter++) {
            _xw.writeRawBytes(_arr[_iter].serialize(UNIT_TEST_INPUT + "", UNIT_TEST_INPUT6));
        }
    }
    if (getLinks().size() > 0) {
        Link[] _arr3 = this.getLinkArray();
        for (int _iter3 = 0; _iter3 < _arr3.length; _iter3++) {
            _xw.writeRawBytes(_arr3[_iter3].serialize(UNIT_TEST_INPUT + "", UNIT_TEST_INPUT6));
        }
    }
    if (getImages().size() > 0) {
        Template[] _arr4 = this.getImageArray();
        for (int _iter4 = 0; _iter4 < _arr4.length; _iter4++) {
            _xw.writeRawBytes(_arr4[_iter4].serialize(UNIT_TEST_INPUT + "", UNIT_TEST_INPUT6));
        }
    }
    _xw.writeOpenTag(constants[0]);
    return _xw.getOutput();
}

public static  Document3 fromNode(Node UNIT_TEST_INPUT3)  throws XmlException {
    Document3 _nd = new Document3();
    _nd.setNode(UNIT_TEST_INPUT3);
    NodeList _nlst = UNIT_TEST_INPUT3.getChildNodes();
    for (int _i = 0; _i < _nlst.getLength(); _i++) {
        String _tag = _nlst.item(_i).getLocalName();
        if (_tag == null) {
            continue;
        }
        if (_tag.equals(constants[4])) {
            Page _ch = Page.parse(_nlst.item(_i));
            _nd.pages.add(_ch);
        } else if (_tag.equals(constants[5])) {
            Header4 _ch = Header4.parse(_nlst.item(_i), -1);
            _nd.setHeader(_ch);
        } else if (_tag.equals(constants[10])) {
            Footer _ch = Footer.parse(_nlst.item(_i));
            _nd.setFooter(_ch);
        } else if (_tag.equals(constants[3])) {
            FlagOption _ch = FlagOption.parse(_nlst.item(_i));
            _nd.setSidebar(_ch);
        } else if (_tag.equals(constants[6])) {
            Page _ch = Page.parse(_nlst.item(_i));
            _nd.pages.add(_ch);
        } else if (_tag.equals(constants[2])) {
            Request _ch = Request.parse(_nlst.item(_i));
            _nd.items.add(_ch);
        } else if (_tag.equals(constants[1])) {
            Link _ch = Link.parse(_nlst.item(_i));
            _nd.links.add(_ch);
        } else if (_tag.equals(constants[9])) {
            Template _ch = Template.parseNode(_nlst.item(_i));
            _nd.images.add(_ch);
        }
    }
    if (_nd.pages == null && _nd.items == null && _nd.images == null) {
        throw new XmlEngineException(constants[8]);
    }
    if (_nlst.getLength() == 0) {
        throw new XmlEngineException(constants[11]);
    }
    return _nd;
}

public void addPage(Page UNIT_TEST_INPUT7) {
pages.add(UNIT_TEST_INPUT7);
}
public void addItem(Request UNIT_TEST_INPUT8) {
items.add(UNIT_TEST_INPUT8);
}
public void addLink(Link UNIT_TEST_INPUT9) {
links.add(UNIT_TEST_INPUT9);
}


}
