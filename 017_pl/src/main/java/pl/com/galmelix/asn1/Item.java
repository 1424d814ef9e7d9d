package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.j;

public interface Item extends j {
};
