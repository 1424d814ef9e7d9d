package pl.com.galmelix.trustlist;

/**
 * A reference that {@code xml.elements.BasicSource} holds (in no part; written from its caller, which
 * only keeps it: no built file reads a member of it).
 */
public class ThirdField {
}
