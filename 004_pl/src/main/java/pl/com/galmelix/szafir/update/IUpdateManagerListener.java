package pl.com.galmelix.szafir.update;

/** Told by the update manager when a new version's installer has been downloaded. */
public interface IUpdateManagerListener {

    /**
     * Takes no arguments; the listener learns only that the download ended.
     */
    void downloadFinish();
}
