/*
 * Runs the upload in two stages: it reads its page parameters, then on the Swing event thread
 * builds a card layout with a progress card and a result card and starts a compression task on the
 * study directory. Both the compression task and the later upload task report to propertyChange,
 * which tells them apart by event source. When compression finishes, its result, a local temp file
 * name, is posted to the upload URL together with the hub and study uid form fields. When the
 * upload finishes, the browser is sent to the redirect URL with the context appended. Any failure
 * in either stage switches to the result card showing ERROR.
 */
package ep.clients;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.LineBorder;

public class StudyUploader extends JApplet implements PropertyChangeListener,
		ActionListener {

	private static final long serialVersionUID = 558557289190196466L;

	DebugFrame m_debugFrame;
	ProgressPanel m_progressPanel;
	ResultPanel m_resultPanel;
	CardLayout m_mainPanel;

	boolean m_debug;

	/**
	 * The redirect URL must already carry a query string, because the context is appended as
	 * "&cContext=" plus the context value when the upload finishes.
	 */
	String m_uploadURL, m_redirectURL;

	CompressTask m_compressTask = null;
	UploadTask m_uploadTask = null;

	String m_studyDir;
	String m_context;
	String m_fileNames;
	/**
	 * Stays null when the "studyuids" parameter is absent, and then no cGr fields are sent;
	 * otherwise it holds a semicolon-separated list of uids.
	 */
	String m_studyuids = null;
	String m_targethub;

	@Override
	public void init() {
		m_studyDir = getParameter("studydir");
		m_debug = "true".equals(getParameter("debug"));
		m_uploadURL = getParameter("uploadurl");
		m_redirectURL = getParameter("redirecturl");
		m_context = getParameter("context");
		// The file names are URL-decoded as ISO-8859-1 and handed unchanged to the compression
		// task.
		m_fileNames = Helper.URLDecode(getParameter("filenames"));
		if (getParameter("studyuids") != null)
			m_studyuids = Helper.URLDecode(getParameter("studyuids"));
		m_targethub = getParameter("targethub");

		try {
			// invokeAndWait builds the UI on the event dispatch thread and blocks init until that
			// is done; any exception it throws is only reported on stderr.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					compressAndUpload();
				}
			});
		} catch (Exception e) {
			System.err.println("compressAndUpload didn't successfully complete");
		}
	}

	@Override
	public void stop() {
	}

	void compressAndUpload() {
		// CardLayout shows the first card added, so the progress card is visible until an error
		// switches to "RESULT".
		m_mainPanel = new CardLayout();
		this.setLayout(m_mainPanel);

		getRootPane().setBorder(new LineBorder(Color.BLACK, 1));

		m_progressPanel = new ProgressPanel("Compressing", 0, 100);
		add(m_progressPanel, "PROGRESS");
		m_resultPanel = new ResultPanel();
		add(m_resultPanel, "RESULT");

		// The debug frame is always created because every later step logs to it; it is only made
		// visible when debug is "true".
		m_debugFrame = new DebugFrame();
		if (m_debug)
			m_debugFrame.setVisible(true);
		m_debugFrame.append("Initialized");
		m_debugFrame.append("Study dir:" + m_studyDir);
		m_debugFrame.append("context:" + m_context);

		// init compression and upload
		m_debugFrame.append("Compression started");
		try {
			m_compressTask = new CompressTask(m_studyDir, m_debugFrame,
					m_fileNames);
			// The listener is registered before execute so that no progress or state event is
			// missed.
			m_compressTask.addPropertyChangeListener(this);
			m_compressTask.execute();
		} catch (Exception e) {
			m_debugFrame.append("Exception in compressing:"
					+ Helper.throwable2String(e));
		}

	}

	/**
	 * Invoked when a task's progress or state property changes.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		m_debugFrame.append("Property Changed: " + evt.getPropertyName());

		// find property
		if ("progress" == evt.getPropertyName()) {
			int progress = (Integer) evt.getNewValue();
			m_debugFrame.append("    Progress: " + progress);
			m_progressPanel.setProgress(progress);
		} else if ("state" == evt.getPropertyName()) {
			SwingWorker.StateValue val = (SwingWorker.StateValue) evt.getNewValue();

			// Only the transition to DONE is acted on; other state values are just logged above.
			if (val == SwingWorker.StateValue.DONE) {
				Object src = evt.getSource();
				try {
					// get() on a finished task returns at once; if the task failed, get throws and
					// the catch below shows the ERROR card.
					if (src instanceof CompressTask) {
						m_debugFrame.append("compress task finished");
						// start upload
						String tempFileName = m_compressTask.get();
						m_debugFrame.append("Local temp file name:"
								+ tempFileName);

						// prepare multipart parameters

						List<String> paramNames = new ArrayList<String>();
						List<String> paramValues = new ArrayList<String>();

						// The hub field is sent only when the parameter is present and non-empty.
						if (m_targethub != null && !"".equals(m_targethub)) {
							// hub uid
							paramNames.add("cTargetHUB");
							paramValues.add(m_targethub);
						}

						// study uids
						if (m_studyuids != null) {
							m_debugFrame.append("StudyUIDS" + m_studyuids);
							StringTokenizer st = new StringTokenizer(
									m_studyuids, ";");

							// For example, "1.2;3.4" adds two cGr fields in that order;
							// StringTokenizer skips empty tokens such as those from ";;".
							while (st.hasMoreTokens()) {
								String uid = st.nextToken();
								paramNames.add("cGr");
								paramValues.add(uid);
							}
						}

						// prepare upload
						m_uploadTask = new UploadTask(m_uploadURL,
								tempFileName, m_debugFrame, paramNames,
								paramValues);
						// This applet is also the upload's listener, so its DONE event comes back
						// here with an UploadTask source.
						m_uploadTask.addPropertyChangeListener(this);
						m_uploadTask.execute();
						m_debugFrame.append("Upload Task started");
						// The same progress card is reused; from here on the bar follows the
						// upload's 0, 10, 90 and 100 steps.
						m_progressPanel.setLabel("Uploading");
					} else if (src instanceof UploadTask) {
						m_debugFrame.append("upload task finished");
						// A null result means the upload failed or the response had no "FILE:"
						// prefix, yet the redirect still happens.
						String tempFileName = m_uploadTask.get();

						if (tempFileName != null) {
							m_debugFrame.append("temp file name:"
									+ tempFileName);
						} else {
							m_debugFrame
									.append("tempFileName is null after uploading!");
						}
						// redirect to server pull
						this.getAppletContext().showDocument(
								new URL(m_redirectURL + "&cContext="
										+ m_context));
					}
				} catch (Exception e) {
					// This catch also covers a malformed redirect URL, so that case shows the
					// ERROR card too.
					m_debugFrame.append("EXCEPTION: " + e.toString());
					m_resultPanel.setResult("ERROR", null);
					m_mainPanel.show(getContentPane(), "RESULT");
				}
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

}
