/*
 * Vertical box that rebuilds its content on each setResult: a centred message label followed by
 * the optional buttons.
 */
package ep.clients;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Shows a message and, under it, the buttons that go with it
 */
public class ResultPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public ResultPanel() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	public void setResult(String message, JButton[] buttons) {
		// Drops the previous message and buttons; revalidate and repaint then lay out and draw the
		// new children.
		removeAll();
		add(Box.createVerticalGlue());
		JLabel label = new JLabel(message);
		label.setAlignmentX(0.5f);
		add(label);
		if (buttons != null) {
			for (JButton b : buttons) add(b);
		}
		add(Box.createVerticalGlue());
		revalidate();
		repaint();
	}
}
