package pl.com.galmelix.cache.model;

/** Something with a name: Label and FlagLabel. */
public interface Named {

    /**
     * The name as last given to setName.
     */
    String getName();

    void setName(String name);
}
