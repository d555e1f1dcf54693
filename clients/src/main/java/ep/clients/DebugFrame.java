package ep.clients;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** A frame with a scrolling text area that collects the applets' trace lines
 */
public class DebugFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	JTextArea m_text = new JTextArea();

	public DebugFrame() {
		super("Debug");
		m_text.setEditable(false);
		add(new JScrollPane(m_text));
		setSize(600, 400);
	}

	/** Adds a line; may be called from any thread */
	public void append(String line) {
		SwingUtilities.invokeLater(() -> m_text.append(line + "\n"));
	}
}
