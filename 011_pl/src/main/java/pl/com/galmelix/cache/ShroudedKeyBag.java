package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.c.d;

import pl.com.galmelix.util.ByteArrayUtil;

public class ShroudedKeyBag implements j {
	private d type;
	private V first;
	private V second;
	private ay attributes;
	private ad encoder = new ad();
	private static final String[] labels;

	static {
		String[] decoded = new String[4];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0012';
		int position = -1;
		outer: while (true) {
			int key = 105;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				int mode = pass;
				char[] chars = chunk.toCharArray();
				int limit = chars.length;
				int index = 0;
				char[] buffer = chars;
				int seed = key;
				int ready;
				if (limit <= 1) {
					ready = 0;
				} else {
					ready = 1;
				}
				while (true) {
					if (ready != 0) {
						if (limit <= index) {
							String value = new String(buffer).intern();
							switch (mode) {
								case 0:
									decoded[count++] = value;
									if ((position += chunkLength) < sourceLength) {
										chunkLength = source.charAt(position);
										break;
									}
									labels = decoded;
									tag = ad.d;
									decoder = new ShroudedKeyBagDecoder();
									break outer;
								default:
									decoded[count++] = value;
									if ((position += chunkLength) < sourceLength) {
										chunkLength = source.charAt(position);
										continue outer;
									}
									source = "";
									sourceLength = "".length();
									chunkLength = '\u0010';
									position = -1;
									break;
							}
							key = 114;
							position++;
							chunk = source.substring(position, position + chunkLength);
							pass = 0;
							break;
						}
						ready = 0;
						continue;
					}
					int xorKey = seed;
					char[] target = buffer;
					int at = index;
					while (true) {
						char current = target[at];
						int mask;
						switch (index % 7) {
							case 0:
								mask = 95;
								break;
							case 1:
								mask = 10;
								break;
							case 2:
								mask = 116;
								break;
							case 3:
								mask = 65;
								break;
							case 4:
								mask = 91;
								break;
							case 5:
								mask = 61;
								break;
							default:
								mask = 68;
								break;
						}
						target[at] = (char) (current ^ (xorKey ^ mask));
						index++;
						if (seed != 0) {
							ready = 1;
							break;
						}
						xorKey = seed;
						target = buffer;
						at = seed;
					}
				}
			}
		}
	}

	/**
	 * @return the type
	 */
	public d getType() {
		return type;
	}

	/**
	 * @return the first
	 */
	public V getFirst() {
		return first;
	}

	/**
	 * @return the second
	 */
	public V getSecond() {
		return second;
	}

	/**
	 * @return the attributes
	 */
	public ay getAttributes() {
		return attributes;
	}


	public ShroudedKeyBag(d type, V first, V second, ay attributes) {
		this.type = type;
		this.encoder.a(type);
		this.first = first;
		this.encoder.a(first);
		this.second = second;
		this.encoder.a(second);
		this.attributes = attributes;
		this.encoder.a(attributes);
	}
	
    @Override
    public String toString() {
        try {
            StringBuilder builder
                = new StringBuilder();
            return builder
                .append(labels[3]).append(getType().a_4().b())
                .append(labels[0]).append(ByteArrayUtil.toHexString(first.a_4()))
                .append(labels[2]).append(ByteArrayUtil.toHexString(second.a_4()))
                .append(labels[1]).append(attributes.toString())
                .toString();
       } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    
	@Override
	public ai a_3() {
		return tag;
	}

	@Override
	public void a(OutputStream ostream) throws IOException {
		a(tag, ostream);
	}

	@Override
	public void a(ai tag, OutputStream ostream) throws IOException {
		encoder.a(tag, ostream);
	}

	/**
	 * @return the decoder
	 */
	public static ShroudedKeyBagDecoder getDecoder() {
		return decoder;
	}

	/**
	 * @return the tag
	 */
	static ai getTag() {
		return tag;
	}
	
	private static final ai tag;
	private static final ShroudedKeyBagDecoder decoder;

}
