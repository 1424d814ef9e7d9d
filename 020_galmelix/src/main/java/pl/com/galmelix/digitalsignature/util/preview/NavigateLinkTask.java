/*
 * Runnable that points the owner panel's browser at the stored URL, then turns off registration of
 * the browser's default popup menu.
 */
package pl.com.galmelix.digitalsignature.util.preview;

class NavigateLinkTask implements Runnable {
  final WebBrowserPanel owner;

  private final String url;

  NavigateLinkTask(WebBrowserPanel owner, String url) {
    super();
    this.owner = owner;
    this.url = url;
  }

  @Override
  public void run() {
    WebBrowserPanel.getBrowser(this.owner).navigate(this.url);
    WebBrowserPanel.getBrowser(this.owner).setDefaultPopupMenuRegistered(false);
  }
}
