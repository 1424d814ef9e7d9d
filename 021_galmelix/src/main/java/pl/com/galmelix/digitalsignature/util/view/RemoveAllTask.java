/*
 * Runnable that, when run, calls removeAll on the owner of the given ContentLoader.
 */
package pl.com.galmelix.digitalsignature.util.view;

class RemoveAllTask implements Runnable {

	final ContentLoader container;

	RemoveAllTask(ContentLoader to) {
		this.container = to;
	}

	@Override
	public void run() {
		this.container.owner.removeAll();
	}
}
