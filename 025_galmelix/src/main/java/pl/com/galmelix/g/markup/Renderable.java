/*
 * Contract for objects that write their markup text into a StringBuilder supplied by the caller.
 */
package pl.com.galmelix.g.markup;

public interface Renderable {

    public void appendTo(StringBuilder builder);

}
