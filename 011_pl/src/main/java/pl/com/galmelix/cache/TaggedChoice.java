package pl.com.galmelix.cache;

import org.mozilla.jss.asn1.j;

public interface TaggedChoice extends j {

}
