package pl.com.galmelix.g.markup;

/** The attributes HtmlElement writes (Attribute2 gives the lower-cased name). */
public enum HtmlAttribute {
    /**
     * The written name comes from the constant, so renaming one changes the attribute written.
     */
    BGCOLOR, BORDER, CELLPADDING, CELLSPACING, CLASS, WIDTH
}
