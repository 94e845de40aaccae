/*
 * Sends tick message 7 to its owner's handler about once a second until cancel clears running.
 */
package zhao.apkmodsplus;

public class TimerThread extends Thread {
	final ApkTaskBase owner;
	boolean running=true;

	public TimerThread(ApkTaskBase owner) {
		this.owner=owner;
		// As a daemon, a timer left running does not keep the JVM alive.
		setDaemon(true);
	}

	public void cancel() {
		this.running=false;
	}

	@Override
	public void run() {
		while (running) {
		owner.handler.sendEmptyMessage(7);
			try {
				sleep(1000);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
