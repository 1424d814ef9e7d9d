/*
 * Three singleton markers compared by reference; the private constructor prevents any more
 * instances.
 */
package pl.com.galmelix.asn1.message;

public class TagKind
{
  static TagKind FIRST = new TagKind();
  static TagKind SECOND = new TagKind();
  static TagKind THIRD = new TagKind();

  private TagKind() {
  }
}
