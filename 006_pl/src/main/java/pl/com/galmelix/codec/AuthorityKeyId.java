package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;

/**
 * Sequence of three optional values, tagged [0], [1] and [2].
 */
public class AuthorityKeyId implements j {

	/**
	 * @return the itemList
	 */
	public ad getItemList() {
		return itemList;
	}

	/**
	 * @param itemList
	 *            the itemList to set
	 */
	public void setItemList(ad itemList) {
		this.itemList = itemList;
	}

	/**
	 * @return the extraValue
	 */
	public ay getExtraValue() {
		return extraValue;
	}

	/**
	 * @param extraValue
	 *            the extraValue to set
	 */
	public void setExtraValue(ay extraValue) {
		this.extraValue = extraValue;
	}

	/**
	 * @return the headerValue
	 */
	public V getHeaderValue() {
		return headerValue;
	}

	/**
	 * @param headerValue
	 *            the headerValue to set
	 */
	public void setHeaderValue(V headerValue) {
		this.headerValue = headerValue;
	}

	private V headerValue;

	private ad itemList;

	private ay extraValue;

	ad bodyList;

	AuthorityKeyId(V headerValue, ad itemList, ay extraValue)
			throws IOException {

		// first items
		this.headerValue = headerValue;

		// second items
		this.itemList = itemList;

		// third items
		this.extraValue = extraValue;

		bodyList = new ad();

		// first items
		if (headerValue != null) {

			bodyList.a( new ai(0L),
					headerValue);
		}

		// second items
		if (itemList != null)
			bodyList.a( new ai(1L),
					itemList);

		// third items
		if (extraValue != null)
			bodyList.a( new ai(2L),
					extraValue);

	}

	private static final ai tag =  ad.d;

	static ai getTag() {
		return tag;
	}

	public ai a_3() {
		return tag;
	}

	public void a(OutputStream ostream)
			throws IOException {
		a( tag, ostream);
	}

	/**
	 * Encoder method.
	 */
	public void a( ai asn1Class,
			OutputStream ostream) throws IOException {

		bodyList.a(asn1Class, ostream);

	}

	/**
	 * Template used to decode this value.
	 */
	static private final EnvelopeTemplate template = new EnvelopeTemplate();

	public static EnvelopeTemplate getTemplate() {
		return template;
	}

	static public void main(String[] args) throws Exception {

	}

}
