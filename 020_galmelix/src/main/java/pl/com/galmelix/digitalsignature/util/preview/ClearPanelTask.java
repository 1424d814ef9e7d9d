/*
 * Runnable that empties the content container of a ContentPanel, reached through its static
 * accessor, by removing all of its child components.
 */
package pl.com.galmelix.digitalsignature.util.preview;

class ClearPanelTask implements Runnable {
  final ContentPanel panel;

  ClearPanelTask(ContentPanel panel) {
    super();
    this.panel = panel;
  }

  @Override
  public void run() {
    ContentPanel.getContent(this.panel).removeAll();
  }
}
