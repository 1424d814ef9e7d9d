package pl.com.galmelix.g.markup;

/** The tags HtmlElement writes, by lower-cased name; _TEXT marks an element of plain text. */
public enum HtmlTag {
    /**
     * Tag names come from the constants, so renaming one changes the tag written.
     */
    _TEXT, TABLE, TR, TD
}
