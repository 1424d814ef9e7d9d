package pl.com.galmelix.asn1.model;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

public class ItemList implements j {
	private ad items;

	public ad getItems() {
		return items;
	}

	public ItemEntry[] getEntries() {
		ItemEntry[] entries = new ItemEntry[items.a_4()];
		int i = 0;
		while (i < items.a_4()) {
			entries[i] = ((ItemEntry) items.a(i));
			i++;
		}
		return entries;
	}

	public ItemList(ad entries) {
		items = entries;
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

	/**
	 * Get the associated <code>ItemListTemplate</code>.
	 */
	public static ItemListTemplate getTemplate() {
		return template;
	}

	private static ItemListTemplate template = new ItemListTemplate();

}
