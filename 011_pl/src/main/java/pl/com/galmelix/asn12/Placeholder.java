/*
 * Empty public class with no fields, constructors or methods.
 */
package pl.com.galmelix.asn12;

public class Placeholder {

}
