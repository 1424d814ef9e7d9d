package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;

/**
 * Sequence of three optional values, tagged [0], [1] and [2].
 */
public class AuthorityKeyId implements ASN1Value {

	/**
	 * @return the itemList
	 */
	public SEQUENCE getItemList() {
		return itemList;
	}

	/**
	 * @param itemList
	 *            the itemList to set
	 */
	public void setItemList(SEQUENCE itemList) {
		this.itemList = itemList;
	}

	/**
	 * @return the extraValue
	 */
	public INTEGER getExtraValue() {
		return extraValue;
	}

	/**
	 * @param extraValue
	 *            the extraValue to set
	 */
	public void setExtraValue(INTEGER extraValue) {
		this.extraValue = extraValue;
	}

	/**
	 * @return the headerValue
	 */
	public OCTET_STRING getHeaderValue() {
		return headerValue;
	}

	/**
	 * @param headerValue
	 *            the headerValue to set
	 */
	public void setHeaderValue(OCTET_STRING headerValue) {
		this.headerValue = headerValue;
	}

	private OCTET_STRING headerValue;

	private SEQUENCE itemList;

	private INTEGER extraValue;

	SEQUENCE bodyList;

	AuthorityKeyId(OCTET_STRING headerValue, SEQUENCE itemList, INTEGER extraValue)
			throws IOException {

		// first items
		this.headerValue = headerValue;

		// second items
		this.itemList = itemList;

		// third items
		this.extraValue = extraValue;

		bodyList = new SEQUENCE();

		// first items
		if (headerValue != null) {

			bodyList.addElement( new Tag(0L),
					headerValue);
		}

		// second items
		if (itemList != null)
			bodyList.addElement( new Tag(1L),
					itemList);

		// third items
		if (extraValue != null)
			bodyList.addElement( new Tag(2L),
					extraValue);

	}

	private static final Tag tag =  SEQUENCE.TAG;

	static Tag getDefaultTag() {
		return tag;
	}

	public Tag getTag() {
		return tag;
	}

	public void encode(OutputStream ostream)
			throws IOException {
		encode( tag, ostream);
	}

	/**
	 * Encoder method.
	 */
	public void encode( Tag asn1Class,
			OutputStream ostream) throws IOException {

		bodyList.encode(asn1Class, ostream);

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
