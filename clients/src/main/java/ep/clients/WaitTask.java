package ep.clients;

import javax.swing.SwingWorker;

/** Background task that only waits; its end tells the applet to move on
 */
public class WaitTask extends SwingWorker<Void, Void> {

	long m_millis;

	public WaitTask(long millis) {
		m_millis = millis;
	}

	@Override
	protected Void doInBackground() throws Exception {
		Thread.sleep(m_millis);
		return null;
	}
}
