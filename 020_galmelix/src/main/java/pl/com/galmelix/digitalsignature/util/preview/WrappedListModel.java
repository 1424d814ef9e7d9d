/*
 * List model that reads its size and elements straight from a supplied List rather than its own
 * storage, so changes to that list show through.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import java.util.List;

import javax.swing.DefaultListModel;

import pl.com.galmelix.digitalsignature.util.view.ListViewer;

class WrappedListModel extends DefaultListModel {
  private static final long serialVersionUID = 0x0001L;

  final ListViewer owner;

  private List items = null;

  public WrappedListModel(ListViewer owner, List items) {
    super();
    this.owner = owner;
    this.items = items;
  }

  @Override
  public int getSize() {
    return this.items.size();
  }

  @Override
  public Object getElementAt(int index) {
    return this.items.get(index);
  }

  /**
   * Empties the backing list without calling super, so no list-removal events reach listeners.
   */
  @Override
  public void clear() {
    this.items.clear();
  }
}
