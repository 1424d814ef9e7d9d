/*
 * Callback pair: one when a URL is ready, one with its loaded length.
 */
package pl.com.galmelix.cache;

import java.net.URL;

public interface UrlLoadListener
{
  void onReady(URL url);

  void onLoaded(URL url, long length);
}
