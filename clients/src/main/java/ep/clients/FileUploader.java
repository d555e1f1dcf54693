/*
 * Applet that uploads the files listed in a DICOMDIR chosen by the user and then sends the browser
 * to a redirect URL. The Select button shows the PROGRESS card and asks for a DICOMDIR, starting
 * in the directory remembered through the JNLP helpers. It checks the choice, saves the file's
 * parent directory for next time and runs an UploadTask. propertyChange turns the returned
 * temporary name into the redirect; a missing name or any exception shows ERROR. Every result
 * shown by done is followed by a WaitTask whose completion returns the applet to the BUTTON card.
 */
package ep.clients;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.net.URLEncoder;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;

/** Applet to upload files specified in a DICOMDIR file 
 *  USAGE:  <applet code="ep.clients.FileUploader.class" width="200" height="20" >
			<param name=uploadurl value="<%=context_path%>/dicomfxserv?cAction=upload">
			<param name=redirecturl value="<%=context_path%>/weasis.jnlp">		
			<param name=debug value="true">
			</applet>
 */
public class FileUploader extends JApplet implements PropertyChangeListener, ActionListener {

    private static final long serialVersionUID = -8336884353653334097L;
    
	DebugFrame m_debugFrame;
    ProgressPanel m_progressPanel;
    ResultPanel m_resultPanel;
    ButtonPanel m_buttonPanel;
    CardLayout m_mainPanel;
	boolean m_debug;
	String m_uploadURL;
	String m_redirectURL;
    UploadTask m_uploadTask;
    String m_studyDir;
    /**
     * Codebase URL passed to the JNLP helpers that read and write the remembered directory.
     */
    URL m_codebase = null;    

	/** Applet init
	 */
    public void init() {
    	m_studyDir = null;
    	m_debug = "true".equals(getParameter("debug"));
    	m_uploadURL = getParameter("uploadurl");
    	m_redirectURL = getParameter("redirecturl");
    	
        try {
            SwingUtilities.invokeAndWait(
                    new Runnable() {
                        public void run() {
                            createGUI();
                        }
                    });
        } catch (Exception e) { 
            System.err.println("createGUI didn't successfully complete");
        }
    }
    
    public void stop() {
    	
    }

    void createGUI() {
        m_mainPanel = new CardLayout();
        setLayout(m_mainPanel);

    	JComponent pane = getRootPane();
    	pane.setBorder(new LineBorder(Color.BLACK, 1));
        
        JButton button = new JButton("Select");
        button.addActionListener(this);
        button.setAlignmentX(0.5f);       
        add(new ButtonPanel(button), "BUTTON");

        m_progressPanel = new ProgressPanel("Progress panel", 0, 100);
        add(m_progressPanel, "PROGRESS");

        m_resultPanel = new ResultPanel();
        add(m_resultPanel, "RESULT");        
        
        m_debugFrame = new DebugFrame();
        
        if (m_debug) {
        	m_debugFrame.setVisible(true);
        }
        
        m_debugFrame.append("Initialized BUUU 4");
        
        try {
			// When the BasicService is unavailable the lookup throws; this is only logged, and the
			// codebase stays null.
			m_codebase = ((BasicService)ServiceManager.lookup("javax.jnlp.BasicService")).getCodeBase();
	        m_debugFrame.append("codebase:" + m_codebase.toString());			
		} catch (UnavailableServiceException e) {
			m_debugFrame.append("BasicService exception:" + Helper.throwable2String(e));
		}
    }  

    protected File getDicomDirFile() {
		File file = null;				
		
		//read the last used directory
		String docBase = null;
		m_debugFrame.append("readTextFileJNLP URL:" + m_codebase);
		// A failed read only leaves docBase null, which JFileChooser treats as the user's default
		// directory.
		try {
			docBase = Helper.readTextFileJNLP(m_codebase);
			m_debugFrame.append("readTextFileJNLP result:" + docBase);
		} catch(Exception e) {
			m_debugFrame.append("readTextFileJNLP exception:" + Helper.throwable2String(e));
		}
		
		JFileChooser fc = new JFileChooser(docBase);		
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.setDialogTitle("Select a DICOMDIR file");
		fc.setAcceptAllFileFilterUsed(false);
		// Directories must pass the filter so the user can navigate into them; among files, only
		// DICOMDIR in any letter case is listed.
		fc.setFileFilter(new FileFilter() {
			public String getDescription() {
				return null;
			}	
			
			public boolean accept(File f) {
		        if (f.isDirectory()) return true;
		        String name = f.getName();
				return "DICOMDIR".equals(name.toUpperCase());
			}
		});
		
		// A null parent centres the dialog on the screen, and a cancelled dialog leaves file null.
		if (JFileChooser.APPROVE_OPTION == fc.showOpenDialog(null)) {
			file = fc.getSelectedFile();
		}		
		return file;
    }
    
    public void propertyChange(PropertyChangeEvent e) {
    	m_debugFrame.append("Property Changed: "+e.getPropertyName());
    	
        if ("progress" == e.getPropertyName()) {
            int progress = (Integer) e.getNewValue();
        	m_debugFrame.append("    Progress: " + progress);
            m_progressPanel.setProgress(progress);
        }
        else if ("state" == e.getPropertyName()) {
        	SwingWorker.StateValue state = (SwingWorker.StateValue) e.getNewValue();
        	if (state != SwingWorker.StateValue.DONE) return;        	
        	Object o = e.getSource();
        	try {
				if (o instanceof UploadTask) {
					m_debugFrame.append("Upload Task finished");
					// A null name from the task signals failure. Otherwise the temporary name and
					// study directory are URL-encoded and appended with "&", so the redirect URL
					// is expected to already carry a query string.
					String tmpName = m_uploadTask.get();
					if (tmpName != null) {
						m_debugFrame.append("temp file name:" + tmpName);
	   			        m_debugFrame.append("study dir:" + m_studyDir);							
	   					getAppletContext().showDocument(new URL(m_redirectURL
	   							+ "&cTempName=" + URLEncoder.encode(tmpName, "UTF-8")
	   							+ "&cStudydir=" + URLEncoder.encode(String.valueOf(m_studyDir), "UTF-8")));
					}
					else {
						done("ERROR");
					}
				}
				else if (o instanceof WaitTask) {
	   			    m_mainPanel.show(getContentPane(), "BUTTON");
				}				
			}
        	catch(Exception ex) {
				m_debugFrame.append("EXCEPTION: "+ex.toString());
				done("ERROR");
			}
        }
    }    
	
    public void actionPerformed(ActionEvent e) {
    	File f;
    	String fileName;
    	
    	m_debugFrame.append("Start button has been clicked BUUU");
        m_mainPanel.show(getContentPane(), "PROGRESS");
        
        f = getDicomDirFile();
    	       
        // Each early return still goes through done, so the Select button comes back after the
        // wait.
        if (f == null) {
            m_debugFrame.append("file not selected!");
            done("Cancelled");
            return;
        }

        // Rechecked here because a name can be typed into the chooser, bypassing its filter.
        if (!f.exists()) {
            m_debugFrame.append("file does not exist:" + f.getAbsolutePath());
            done("File does not exist");
            return;
        }

        fileName = f.getName(); 
        if (!"DICOMDIR".equals(fileName.toUpperCase())) {
            m_debugFrame.append("invalid (not DICOMDIR) filename:" + fileName);
            done("Invalid file");
            return;
        }			   		
        
        String path = f.getAbsolutePath();
        // Remembered for the next chooser and sent with the redirect; a failed write is only
        // logged.
        m_studyDir = f.getParent();
        m_debugFrame.append("writeTextFileJNLP URL:" + m_codebase + ", content:" + m_studyDir);
        
		try {
			Helper.writeTextFileJNLP(m_codebase, m_studyDir);
		} catch(Exception ex) {
			m_debugFrame.append("writeTextFileJNLP exception:" + Helper.throwable2String(ex));
		}        
    			        		
        m_debugFrame.append("selected file:" + path);
        
    	m_progressPanel.setLabel("Uploading DICOMDIR " + path);
    	m_progressPanel.setProgress(0);
    	// The task reports progress and its DONE state through propertyChange, which reads the
    	// result from this field with get().
    	m_uploadTask = new UploadTask(m_uploadURL, path, m_debugFrame);
		m_uploadTask.addPropertyChangeListener(this);
		m_uploadTask.execute();                      
    	m_debugFrame.append("Upload Task started");        		 
	}
    
    /**
     * Shows the message, then starts a WaitTask of 2000L whose DONE event in propertyChange
     * switches back to the BUTTON card.
     */
    void done(String message) {
        m_resultPanel.setResult(message, null);
        m_mainPanel.show(getContentPane(), "RESULT");
        WaitTask task = new WaitTask(2000L);
		task.addPropertyChangeListener(this);
		task.execute();
    }
}
