/*
 * Shows an exception's text in a message dialog on the archive screen. ArchiveLoadThread posts it
 * to the UI thread when a reload fails.
 */
package zhao.apkmodsplus;

class ExceptionMessageRunnable implements Runnable {
    final ArchiveLoadThread owner;
    private final Exception e;

    ExceptionMessageRunnable(ArchiveLoadThread owner, final Exception e){
        this.owner = owner;
        this.e = e;
    }

    @Override
    public void run() {
        ArchiveManager.showMessage(owner.owner, e.toString()).show();
    }
}
