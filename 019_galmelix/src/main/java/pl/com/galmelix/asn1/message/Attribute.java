package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.ib;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.rb;
import org.mozilla.jss.d.a.f;

/**
 * Pairs a RevokedEntry with an optional list of items. The list is created empty and setItems
 * rejects null, so it is never null.
 */
public class Attribute implements j {
	static final gc TAG = bc.e;
	private RevokedEntry info;
	private bc items;
	private static final ContentSetTemplate TEMPLATE = new ContentSetTemplate();

	public Attribute(RevokedEntry info) {
		super();
		this.info = info;
		this.items = new bc();
	}

	public void setInfo(RevokedEntry info) {
		this.info = info;
	}

	public RevokedEntry getInfo() {
		return this.info;
	}

	/**
	 * With mode 0 this is true exactly when at least one item is held.
	 */
	public boolean hasItems() {
		int size;
		int mode = DecodeState.mode;
		size = this.items.a_3();
		if (mode == 0) {
			size = (size > 0 ? 1 : 0);
		}
		return ((size & 1) != 0);
	}

	public bc getItems() {
		return this.items;
	}

	public boolean containsType(rb type) {
		return (findItem(type) != null);
	}

	/**
	 * Linear scan that returns the first item whose a_3() equals type. Returns null for an empty
	 * list or no match.
	 */
	public f findItem(rb type) {
		int mode = DecodeState.mode;
		int i;
		int size = this.items.a_3();
		for (i = 0; i < size; i++) {
			// A list given through setItems may hold other element kinds; one of those throws
			// ClassCastException here.
			f item = (f) this.items.a(i);
			if (mode == 0) {
				if (type.equals(item.a_3())) {
					return item;
				}
			}
			if (mode != 0)
				break;
		}
		return null;
	}

	public void setItems(bc items) {
		requireNonNull(items);
		this.items = items;
	}

	private void requireNonNull(Object items2) {
		if (items2 == null) {
			throw new NullPointerException();
		}
	}

	public void addItem(f item) {
		this.items.a(item);
	}

	public static ContentSetTemplate getTemplate() {
		return TEMPLATE;
	}

	public void a(OutputStream ostream) throws IOException {
		a(TAG, ostream);
	}

	/**
	 * Writes info first, then the items under tag 0. An empty list is left out entirely, so
	 * decoding finds nothing at position 1 and keeps an empty list.
	 */
	public void a(gc tag, OutputStream ostream) throws IOException {
		int mode = DecodeState.mode;
		bc seq = new bc();
		seq.a(this.info);

		bc v = this.items;
		if (mode == 0) {
			if (v.a_3() > 0) {
				seq.a(new ib(new gc(0L), this.items));
			}
			v = seq;
		}

		v.a(tag, ostream);
	}

	public gc a() {
		return TAG;
	}

}
