/*
 * Builds, reads and writes a composite XML element that holds one info, detail, key, summary,
 * status, footer and key-info child, plus any number of parameter and option children. fromData
 * fills these children from a RequestData, parse fills them from the child nodes of a DOM node,
 * and toBytes asks each child for its own bytes and joins them through one XmlWriter. A static
 * debug flag is set true when the class loads and is shared by every instance. It decides how far
 * the loops in all three methods run.
 */
package pl.com.galmelix.xml.envelope;


import pl.com.galmelix.crypto.common.utils.ByteUtils;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.codec.RequestData;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope extends XmlNodeBase {
	/**
	 * Tag written last by toBytes. It is taken from the decoded table, so it is ready once the
	 * static block finishes.
	 */
	public static final String ROOT_NAME;
	private Info info = null;
        private Detail detail = null;        
        private Key key = null;
	/**
	 * Raw list that addParameter fills only with Parameter objects. getParameters copies it into a
	 * typed array, while getParameterList hands out the list itself, so changes made through that
	 * list show up in the envelope.
	 */
	private ArrayList parameters = new ArrayList();
	/**
	 * Same arrangement as parameters, for Option objects, through addOption, getOptions and
	 * getOptionList.
	 */
	private ArrayList options = new ArrayList();
	private Summary summary = null;
	private Status status = null;
	private Footer footer = null;
        private KeyElement keyInfo = null;
		/**
		 * Shared by every Envelope. It is read at the start of toBytes and parse, and through
		 * isNotDebug in fromData, so changing it affects all instances.
		 */
		private static boolean debug;
	
	private static final String[] STRINGS;

	static {
		// Thirteen slots. The first decode call fills from index 0 and returns the next free
		// index, and the second call continues from there.
		String[] strings = new String[13];
		// Set before anything reads it, so a freshly loaded class starts with the loops running
		// over every element.
		setDebug(true);
		int count = decode("", 8, 3, strings, 0);
		decode("", 14, 87, strings, count);
		STRINGS = strings;
		ROOT_NAME = STRINGS[1];
	}

	// Strings are stored as length-prefixed chunks; each chunk is XOR-decoded with the key and a 7-step mask.
	private static int decode(String packed, int firstLength, int key, String[] target, int index) {
		int[] mask = {57, 14, 89, 124, 106, 89, 101};
		int pos = 0;
		// The first chunk's length comes from the argument. After each chunk, one character holds
		// the next chunk's length. With firstLength 8, the first string is characters 0 to 7,
		// character 8 gives a length n, and the next string is characters 9 to 8+n.
		int length = firstLength;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			// The mask index restarts at zero for every chunk. The do-while reads chars[0] before
			// testing, so each chunk must be at least one character long.
			int i = 0;
			do {
				chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
				i++;
			} while (i < chars.length);
			// The index is advanced and finally returned so that a second call can append after
			// the first one's strings.
			target[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	public Envelope () {
		 super();
	}
	
	/**
	 * Each call builds a new array copy, so toBytes, which calls this on every loop pass, makes a
	 * fresh copy each time.
	 */
	public Parameter[] getParameters () {
		Parameter [] params = new Parameter[parameters.size()];
		params = (Parameter[]) parameters.toArray(params);
		return params;
	}
	
	public Option[] getOptions() {
		Option[] options_ = new Option[options.size()];
		options_ = (Option[]) options.toArray(options_);
		return options_;
	}
        
        public KeyElement getKeyInfo () {
            return keyInfo;
        }
        
        public void setKeyInfo(KeyElement keyInfo) {
            this.keyInfo = keyInfo;
        }
        
        
    public ArrayList getOptionList() {
        return options;
    }

    public Key getKey() {
        return key;
    }

    public void setKey(Key key) {
        this.key = key;
    }

    public ArrayList getParameterList() {
        return parameters;
    }

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Footer getFooter() {
        return footer;
    }

    public void setFooter(Footer footer) {
        this.footer = footer;
    }

    public Detail getDetail() {
        return detail;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }
	
	/**
	 * Precondition: info, detail, key, summary, status, footer and keyInfo must all be set, since
	 * each is dereferenced directly. With the flag on, the output order is the header text, the
	 * prefixed item, info, detail, key, every parameter, every option, summary, status, footer,
	 * key info, and finally the root tag.
	 */
	public byte[] toBytes (String null_, String context) {
		XmlWriter writer = new XmlWriter(null_,context);
                
                // Substitutes the context into the header text wherever the second constant occurs
                // in the first.
                writer.writeText(
                        StringUtil.replace(STRINGS[12], STRINGS[8], context), true);
               
                writer.writePrefixed(STRINGS[0], valid);
		
		// null_ + "" gives each child a non-null prefix; a null null_ becomes the text "null".
		writer.writeRawBytes(info.toBytes(null_ + "", context));		
		// Read once here, so both loops use the same flag value for the whole write.
		boolean Z = Envelope.isDebug();

		writer.writeRawBytes(detail.toBytes(null_ + "", context));
		writer.writeRawBytes(key.toBytes(null_ + "", context));

		int Z2 = 0 ;

		while(true) {
			if(Z2 < getParameters().length) {
				writer.writeRawBytes(getParameters()[Z2].toBytes(null_ + "", context));
				++Z2;

				if(!Z) {
					break;
				}
			
				if(Z)continue;
				XmlNodeBase.setContext("");
			}
			// Reset so that the option loop starts from its first element.
			Z2 = 0;
			break;
		}
		
		while(true) {
			if(Z2 < getOptions().length) {
				writer.writeRawBytes(getOptions()[Z2].toBytes(null_ + "", context));
				++Z2;

				if(!Z) {
					break;
				}

				if(Z)continue;
			}
			// Reached once the option index passes the end, so these children are written once,
			// after the last option.
			writer.writeRawBytes(summary.toBytes(null_ + "", context));
			writer.writeRawBytes(status.toBytes(null_ + "", context));
			writer.writeRawBytes(footer.toBytes(null_ + "", context));
			writer.writeRawBytes(keyInfo.toBytes(null_ + "", context));
			writer.writeOpenTag(ROOT_NAME);
			break;
		}
		
		return writer.getOutput();
	}	
	
	/**
	 * Builds an envelope from the element's children. With the flag on, every child is visited and
	 * matched by local name. A repeated single-valued name keeps the last match, while parameters
	 * and options are appended in document order. Names that match nothing are ignored.
	 */
	public static Envelope parse(Node node) throws XmlException {
            Envelope envelope = new Envelope();
		boolean Z = Envelope.isDebug();
		
		envelope.setNode(node);

		NodeList nodes = node.getChildNodes();
		
		int Z2 = 0;
		
		while(Z2 < nodes.getLength()) {
			String s = nodes.item(Z2).getLocalName();

			if(!Z) {
				// with the flag off only the first child is checked, and only for the key info element
				if(s.equals(STRINGS[6])) {
					KeyElement keyInfo = KeyElement.parse(nodes.item(Z2));
					envelope.setKeyInfo(keyInfo);
				}
				break;
			}

			// Nodes without a local name, such as text nodes, give null and are skipped.
			if(s != null) {
				s = nodes.item(Z2).getLocalName();

				if(s.equals(STRINGS[6])) {
					Info info = Info.parse(nodes.item(Z2));
					envelope.setInfo(info);
				} else if(nodes.item(Z2).getLocalName().equals(STRINGS[3])) {
					Detail detail = Detail.parse(nodes.item(Z2));
					envelope.setDetail(detail);
				} else if(nodes.item(Z2).getLocalName().equals(STRINGS[7])) {
					Key key = Key.parse(nodes.item(Z2));
					envelope.setKey(key);
				} else if(nodes.item(Z2).getLocalName().equals(STRINGS[2])) {
					Parameter parameter = Parameter.parse(nodes.item(Z2));
					envelope.addParameter(parameter);
				} else if(nodes.item(Z2).getLocalName().equals(STRINGS[11])) {
					Option option = Option.parse(nodes.item(Z2));
					envelope.addOption(option);
				} else if(nodes.item(Z2).getLocalName().equals(STRINGS[4])) {
					Summary summary = Summary.parse(nodes.item(Z2));
					envelope.setSummary(summary);
				} else if(nodes.item(Z2).getLocalName().equals(STRINGS[5])) {
					Status status = Status.parse(nodes.item(Z2));
					envelope.setStatus(status);
				} else if(nodes.item(Z2).getLocalName().equals(STRINGS[9])) {
					Footer footer = Footer.parse(nodes.item(Z2));
					envelope.setFooter(footer);
				} else if(nodes.item(Z2).getLocalName().equals(STRINGS[10])) {
					KeyElement keyInfo = KeyElement.parse(nodes.item(Z2));
					envelope.setKeyInfo(keyInfo);
				}
			}
				
			++Z2;
		}
	
    	return envelope;
	}
	
	private void addParameter(Parameter parameter) {
		parameters.add(parameter);
	}
	
	private void addOption(Option option) {
		options.add(option);
	}

    /**
     * Copies each RequestData part into a new child whose key name is the part's toString text.
     * The exception is key info, whose key name is the Base64 form of its value. Every getter used
     * on requestData must return non-null.
     */
    public static Envelope fromData(RequestData requestData) {
        Envelope envelope = new Envelope();
        Info info = new Info();
        info.setKeyName(requestData.getInfo().toString());
        
        // With the flag on, Y is false, so neither loop breaks early and all parameters and
        // options are copied.
        boolean Y = Envelope.isNotDebug();
                
        envelope.setInfo(info);
        Detail detail = new Detail();
        detail.setKeyName(requestData.getDetail().toString());
        
        envelope.setDetail(detail);
        Key key = new Key();
        key.setKeyName(requestData.getKey().toString());
        envelope.setKey(key);
        int i = 0;
        
        while (true) {
            if (i < requestData.getParameters().length) {
                Parameter parameter = new Parameter();
                parameter.setKeyName(requestData.getParameters()[i].toString());
                envelope.addParameter(parameter);
                i++;
                
                if (Y) {
                    break;
                }
                
                if (!Y) {
                    continue;
                }
            }
            // Index reset so that the option loop begins at zero.
            i = 0;
            break;
        }
            
        while (i < requestData.getOptions().length) {
            Option option = new Option();
            option.setKeyName(requestData.getOptions()[i].toString());
            envelope.addOption(option);
            i++;
                
            if (Y) {
                break;
            }
        }
            
        Summary summary = new Summary();
        summary.setKeyName(requestData.getSummary().toString());
        envelope.setSummary(summary);
        Status status = new Status();
        status.setKeyName(requestData.getStatus().toString());
        envelope.setStatus(status);
        Footer footer = new Footer();
        footer.setKeyName(requestData.getFooter().toString());            
        envelope.setFooter(footer);
        KeyElement keyInfo = new KeyElement();
        keyInfo.setKeyName(ByteUtils.toBase64(requestData.getKeyInfo().getValue()));            
        envelope.setKeyInfo(keyInfo);
        // At this point Y equals !isDebug(), so inverting it and storing it writes back the flag's
        // current value.
        if (XmlNodeBase.getContext() == null) {
            Y = !Y;
            Envelope.setDebug(Y);
        }
        return envelope;
    }

	private static XmlException rethrow(XmlException ex) {
            return  ex;
        }

	
    /**
     * @param aDebug the debug to set
     */
    public static void setDebug(boolean aDebug) {
        debug = aDebug;
    }
    
    public static boolean isDebug() {
		return debug;
	}
	
	/**
	 * Negation of isDebug, used by fromData to decide its loop breaks.
	 */
	public static boolean isNotDebug() {
            boolean Z = Envelope.isDebug();
			return !Z;
	}

	}
