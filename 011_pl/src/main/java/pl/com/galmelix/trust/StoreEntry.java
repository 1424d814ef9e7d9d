package pl.com.galmelix.trust;

/**
 * The store a trusted service's entry ({@link Config}) belongs to. Config holds one; no file
 * reads a member of it, so it has none.
 */
public class StoreEntry
{
}
