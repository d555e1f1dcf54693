package ep.clients;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/** Background task that shows a file chooser on the event thread: mode FILES_ONLY a save dialog
 *  preset to the file name, mode DIRECTORIES_ONLY a folder chooser. The result is the chosen file,
 *  or null.
 */
public class FileSelectorTask extends SwingWorker<File, Void> {

	int m_mode;
	String m_fileName;
	String m_title;
	String m_approveText;
	String m_approveTooltip;
	File m_selected;

	public FileSelectorTask(int mode, String fileName, String title, String approveText, String approveTooltip) {
		m_mode = mode;
		m_fileName = fileName;
		m_title = title;
		m_approveText = approveText;
		m_approveTooltip = approveTooltip;
	}

	@Override
	protected File doInBackground() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JFileChooser fc = new JFileChooser();
			if (m_mode == JFileChooser.DIRECTORIES_ONLY) fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			else if (m_fileName != null) fc.setSelectedFile(new File(m_fileName));
			if (m_title != null) fc.setDialogTitle(m_title);
			if (m_approveText != null) fc.setApproveButtonText(m_approveText);
			if (m_approveTooltip != null) fc.setApproveButtonToolTipText(m_approveTooltip);
			int rc = m_mode == JFileChooser.FILES_ONLY ? fc.showSaveDialog(null) : fc.showOpenDialog(null);
			if (rc == JFileChooser.APPROVE_OPTION) m_selected = fc.getSelectedFile();
		});
		return m_selected;
	}
}
