/*
 * Runnable that calls refresh on its owning Updater each time it runs.
 */
package unnamed;

class RefreshRunnable implements Runnable {
    final Updater owner;

    RefreshRunnable(Updater owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refresh();
    }
}
