/*
 * Two-row grid with a centred label above a progress bar; setLabel and setProgress each update one
 * part.
 */
package ep.clients;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/** A label over a progress bar
 */
public class ProgressPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	JLabel m_label;
	JProgressBar m_bar;

	public ProgressPanel(String label, int min, int max) {
		// GridLayout(2, 1) gives the label and bar equal heights, and add order puts the label on
		// top.
		super(new GridLayout(2, 1));
		m_label = new JLabel(label, JLabel.CENTER);
		m_bar = new JProgressBar(min, max);
		add(m_label);
		add(m_bar);
	}

	public void setLabel(String label) {
		m_label.setText(label);
	}

	public void setProgress(int progress) {
		m_bar.setValue(progress);
	}
}
