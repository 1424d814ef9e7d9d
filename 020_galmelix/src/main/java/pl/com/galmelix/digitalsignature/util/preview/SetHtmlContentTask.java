/*
 * Runnable that loads the stored HTML string into the owner panel's browser, then turns off
 * registration of the browser's default popup menu.
 */
package pl.com.galmelix.digitalsignature.util.preview;

class SetHtmlContentTask implements Runnable {
  final WebBrowserPanel owner;

  private final String html;

  SetHtmlContentTask(WebBrowserPanel owner, String html) {
    super();
    this.owner = owner;
    this.html = html;
  }

  @Override
  public void run() {
    WebBrowserPanel.getBrowser(this.owner).setHTMLContent(this.html);
    WebBrowserPanel.getBrowser(this.owner).setDefaultPopupMenuRegistered(false);
  }
}
