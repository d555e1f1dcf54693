/*
 * Wraps one button in a transparent GridBagLayout panel, which centres its single child when no
 * constraints are given.
 */
package ep.clients;

import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/** A panel with the button centred
 */
public class ButtonPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public ButtonPanel(JButton button) {
		super(new GridBagLayout());
		setOpaque(false);
		add(button);
	}
}
