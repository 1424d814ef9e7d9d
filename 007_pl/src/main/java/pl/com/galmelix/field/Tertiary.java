package pl.com.galmelix.field;

/**
 * The key a trusted service ({@link Config}) holds (Header2 keeps one too); no built file reads a
 * member of it, so it has none.
 */
public class Tertiary
{
}
