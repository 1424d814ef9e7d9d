package pl.com.galmelix.io;

import java.net.URL;

/**
 * Interface implemented by observers communicating about updated files and URLs.
 */
public interface UrlListener {

  /**
   * Called for reporting an updated URL.
   * @param updateTime update timestamp
   */
  public void update(URL url, long updateTime);

  /**
   * Called for reporting a URL without an update time.
   */
  public void update(URL url);

}
