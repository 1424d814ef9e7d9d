package pl.com.galmelix.localstore;

public interface ResponseSource {

	public abstract SourceType getType();

}
