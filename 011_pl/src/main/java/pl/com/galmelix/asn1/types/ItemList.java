package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class ItemList implements org.mozilla.jss.asn1.j {

    private ad container;

    public ad getContainer() { return container; }

    /**
     * The array length always equals the container size.
     */
    public ListItem[] getItems() {
        ListItem[] result = new ListItem[container.a_4()];
        boolean isNotReady = CodecRegistry.isNotReady();

        // Without the flag the array is returned unfilled
        if (isNotReady)
            for(int i = 0; i < container.a_4(); i++)
                result[i] = (ListItem) container.a(i);

        return result;
    }

    /**
     * The given container is stored as is and is not copied here.
     */
    public ItemList(ad obj) { container = obj; }

    static ai tag = ad.e;

    @Override
    public ai a_3() { return tag; }

    @Override
    public void a(OutputStream obj) throws IOException { a(tag, obj); }

    @Override
    public void a(ai obj, OutputStream obj1) throws IOException { container.a(obj, obj1); }

    public static ItemListTemplate getInstance() { return instance; }

    private static ItemListTemplate instance = new ItemListTemplate();

}
