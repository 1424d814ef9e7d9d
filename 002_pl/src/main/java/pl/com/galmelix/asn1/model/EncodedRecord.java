package pl.com.galmelix.asn1.model;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ao;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;

public class EncodedRecord implements j {
	private org.mozilla.jss.d.c.l source;
	private ao algorithm;
	private ay parameters;

	public EncodedRecord(org.mozilla.jss.d.c.l source, ao algorithm, ay parameters) {
		this.source = source;
		this.algorithm = algorithm;
		this.parameters = parameters;
		items = new ad();
		items.a(source);
		items.a(algorithm);
		// parameters are optional
		if (parameters != null) {
			items.a(parameters);
		}
	}

	private ad items;

	public ao getAlgorithm() {
		return algorithm;
	}

	public org.mozilla.jss.d.c.l getSource() {
		return source;
	}

	public ay getParameters() {
		return parameters;
	}

	/**
	 * Get the associated <code>EncodedRecordTemplate</code>.
	 */
	public static EncodedRecordTemplate getTemplate() {
		return template;
	}

	static ai tag = ad.e;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ai a_3() {
		return tag;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void a(OutputStream ostream) throws IOException {
		a(tag, ostream);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void a(ai tag, OutputStream ostream) throws IOException {
		items.a(tag, ostream);

	}

	private static EncodedRecordTemplate template = new EncodedRecordTemplate();

}
