package pl.com.galmelix.szafir.util;

import pl.com.galmelix.util.html.HTMLTextAttributes;

/** Text attributes the HTML summaries share (written from CryptoHelper's calls). */
public final class HTMLAttributes {

    /**
     * One instance, shared by every summary that writes bold text.
     */
    public static final HTMLTextAttributes TEXT_BOLD = new HTMLTextAttributes(true);

    private HTMLAttributes() {
    }
}
