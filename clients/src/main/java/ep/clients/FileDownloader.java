/*
 * Applet that downloads a file and then saves it, extracts it into a directory or opens it, as
 * chosen by the mode parameter. The start button switches the card layout to PROGRESS and runs a
 * download task on a two-thread pool. In SAVE and EXTRACT modes a file selector task runs
 * alongside it on the same pool. Both tasks report through propertyChange, which runs each task's
 * completion handler; checkAndStartExtract waits until both are finished before moving or
 * extracting the download. OPEN mode has no selector and opens the downloaded file directly. done
 * shows the RESULT card and, on success, calls the page's JavaScript callback.
 */
package ep.clients;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;

/** Applet to download a file and then save, extract or open it
 */
public class FileDownloader extends JApplet implements PropertyChangeListener, ActionListener {

    private static final long serialVersionUID = -512311102808769746L;
    
	DebugFrame m_debugFrame;
    ButtonPanel m_buttonPanel;
    ProgressPanel m_progressPanel;    
    ResultPanel m_resultPanel;
    /**
     * Switches among the BUTTON, PROGRESS and RESULT cards added in createGUI.
     */
    CardLayout m_mainPanel;
    DownloadTask m_downloadTask;
    FileSelectorTask m_fileSelectorTask;
    ExtractTask m_extractTask;
    String m_url;
    String m_fileName;
    String m_label;
    String m_buttonUrl;
    String m_doneCallBack;
    enum Mode {OPEN, SAVE, EXTRACT};
    Mode m_mode;
    File m_tempFile;
    File m_targetFile;
	/**
	 * The first two flags are set by the completion handlers, and all three are cleared by
	 * restart.
	 */
	boolean m_isFileSelectionFinished;
	boolean m_isDownloadFinished;
	boolean m_isExtractFinished;
	boolean m_debug;
	/**
	 * Two threads let the download and the file chooser run at the same time; the extract task
	 * runs on SwingWorker's own executor instead.
	 */
	ScheduledThreadPoolExecutor m_threadPool;

	/** Applet init
	 */
    public void init() {

		m_threadPool = new ScheduledThreadPoolExecutor(2);
    	
        m_url = getParameter("fileurl");
        m_fileName = getParameter("filename");
        String m = getParameter("mode");
        // Any other or missing mode value selects OPEN.
        if ("SAVE".equals(m)) {
        	m_mode = Mode.SAVE;
        }
        else if ("EXTRACT".equals(m)) {
        	m_mode = Mode.EXTRACT;        	
        }
        else {
        	m_mode = Mode.OPEN;
        }
        m_label = getParameter("stlabel");
        if (m_label == null) m_label = "Start";
        m_buttonUrl = getParameter("buttonurl");
        m_doneCallBack = getParameter("donecallback");
        m_debug = "true".equals(getParameter("debug"));
        try {
            // Builds the GUI on the event dispatch thread and waits, so the panels and debug frame
            // exist before any button can be used.
            SwingUtilities.invokeAndWait(
                    new Runnable() {
                        public void run() {
                            try {
								createGUI();
							} catch (MalformedURLException e) {
								e.printStackTrace();
							}
                        }
                    });
        } catch (Exception e) { 
            System.err.println("createGUI didn't successfully complete");
            System.err.println(Helper.throwable2String(e));            
        }
    }
    
    public void stop() {
    	
    }

    public void destroy() {
    	// shutdownNow interrupts tasks still running on the pool, such as an unfinished download
    	// or file selection.
    	m_threadPool.shutdownNow();
    }

    void createGUI() throws MalformedURLException {
    	Map<String, Color> colors = Helper.getPageColors(this, null);
    	Color bg = colors.get("bgcolor");
    	Color fg = colors.get("fgcolor");
    	// Page colours missing from the map fall back to a cyan background and a blue foreground.
    	if (bg == null) bg = Color.CYAN;
    	if (fg == null) fg = Color.BLUE;

        m_mainPanel = new CardLayout();
        setLayout(m_mainPanel);

        JButton startButton;

    	JComponent pane = (JComponent)getContentPane();
    	pane.setBackground(bg);
    	pane.setForeground(fg);
    	pane.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        
        if (m_buttonUrl == null) {
	        startButton = new JButton(m_label);
        }
        else {
        	try {
	        	startButton = new JButton(new ImageIcon(new URL(m_buttonUrl)));
        	} catch (MalformedURLException e) {
        		// A button image that isn't a URL gives the text button.
	        	startButton = new JButton(m_label);
        	}
        }
        startButton.addActionListener(this);
        startButton.setActionCommand("start");
        startButton.setAlignmentX(0.5f);        
        if (m_buttonUrl != null) {
        	startButton.setOpaque(true);
        	startButton.setBackground(bg);
        }
        startButton.setBorderPainted(false);         
        add(new ButtonPanel(startButton), "BUTTON");

        // SwingWorker progress values lie between 0 and 100, which matches this range.
        m_progressPanel = new ProgressPanel("Progress panel", 0, 100);
    	m_progressPanel.setBackground(bg);
    	m_progressPanel.setForeground(fg);
        add(m_progressPanel, "PROGRESS");

        m_resultPanel = new ResultPanel();
    	m_resultPanel.setBackground(bg);
    	m_resultPanel.setForeground(fg);
        add(m_resultPanel, "RESULT");        
        
        // Created in every case so logging always works; it is shown only in debug mode or through
        // the Details button.
        m_debugFrame = new DebugFrame();
        
        if (m_debug) {
        	m_debugFrame.setVisible(true);
        }
        
        m_debugFrame.append("Initialized");
        m_debugFrame.append("Button: "+m_buttonUrl);
    }
    
    public void actionPerformed(ActionEvent e) {
    	String cmd = e.getActionCommand();
    	
    	// Clears the outcome of the previous run and then falls through to the start branch by
    	// rewriting the command.
    	if ("restart".equals(cmd)) {
    		m_debugFrame.append("Restart button has been clicked");
			m_isFileSelectionFinished = false;
			m_isDownloadFinished = false;
			m_isExtractFinished = false;
			m_tempFile = null;
			m_targetFile = null;
    		cmd = "start";
    	}
    	
        if ("start".equals(cmd)) {
        	m_debugFrame.append("Start button has been clicked");
            m_mainPanel.show(getContentPane(), "PROGRESS");

            // OPEN mode creates no selector, which checkAndStartExtract takes as the sign to open
            // the download directly.
            if (m_mode == Mode.SAVE) {
                m_fileSelectorTask = new FileSelectorTask(JFileChooser.FILES_ONLY, m_fileName, null, null, null);
            }
            else if (m_mode == Mode.EXTRACT) {
            	m_fileSelectorTask = new FileSelectorTask(JFileChooser.DIRECTORIES_ONLY, null, "Extract DICOM Media files to", "Extract", "Extract DICOM Media files to the selected directory");
            }
            
            if (m_fileSelectorTask != null) {            
            	m_fileSelectorTask.addPropertyChangeListener(this);
            	m_threadPool.execute(m_fileSelectorTask);
            	m_debugFrame.append("File Selector Task started");
	        }    
        	
        	// The download starts in every mode and doesn't wait for the chooser, so both proceed
        	// concurrently.
        	m_progressPanel.setLabel("Downloading ...");
        	m_downloadTask = new DownloadTask(m_url, null);
        	m_downloadTask.addPropertyChangeListener(this);
        	m_threadPool.execute(m_downloadTask);                      
        	m_debugFrame.append("Download Task started");
        }
        
        // Sent by the Save button that the OPEN-mode fallback clicks. Switching to SAVE and
        // starting a selector makes the next checkAndStartExtract move the already downloaded file
        // to the chosen target.
        if ("save".equals(cmd)) {
        	m_mode = Mode.SAVE;
        	m_fileSelectorTask = new FileSelectorTask(JFileChooser.FILES_ONLY, m_fileName, "Save ISO file", null, "Save the downloaded ISO file");
        	m_fileSelectorTask.addPropertyChangeListener(this);
        	m_threadPool.execute(m_fileSelectorTask);                      
        	m_debugFrame.append("File Selector Task has been started for save");
        }
        else if ("details".equals(cmd)) {
        	m_debugFrame.setVisible(true);
        	// The same button toggles between showing and hiding the debug frame by swapping its
        	// command and text.
        	JButton b = (JButton)e.getSource();
        	b.setActionCommand("hide");
        	b.setText("Hide details");
        }
        else if ("hide".equals(cmd)) {
        	m_debugFrame.setVisible(false);
        	JButton b = (JButton)e.getSource();        	
        	b.setActionCommand("details");
        	b.setText("Details");
        }        
    }
    
    void onDownloadTaskCompleted() throws InterruptedException, ExecutionException, IOException {
		m_debugFrame.append("Download finished");
    	// A download cancelled with the file selection leaves no file. get() throws if the download
    	// failed; propertyChange catches this and shows ERROR.
    	m_tempFile = m_downloadTask.isCancelled() ? null : m_downloadTask.get();
    	m_isDownloadFinished = true;
    	
    	checkAndStartExtract();    	
    }
    
    void onFileSelectorTaskCompleted() throws InterruptedException, ExecutionException, IOException {
    	// Null means the chooser was dismissed.
    	m_targetFile = m_fileSelectorTask.get();
    	m_isFileSelectionFinished = true;

    	if (m_targetFile == null) {
    		m_debugFrame.append("File selection canceled");
    		if (m_downloadTask != null && !m_downloadTask.isDone()) {
    			m_debugFrame.append("Cancel Download Task");    			
    			// Interrupts the download; its DONE event then arrives, stores a null temp file
    			// and leads to the Canceled result.
    			m_downloadTask.cancel(true);
    		}
    	}
    	else {
    		m_debugFrame.append("File selected: " + m_targetFile.getAbsolutePath());
    	}

    	checkAndStartExtract();
    }
    
    void checkAndStartExtract() throws InterruptedException, ExecutionException, IOException {
    	m_debugFrame.append("checkAndStartExtract: " + m_isDownloadFinished + " | " + m_isFileSelectionFinished + " " + m_mode);
    	// Nothing is moved until both flags are set. In OPEN mode the selection flag never becomes
    	// true, so this branch is where the file is opened.
    	if (!m_isDownloadFinished || !m_isFileSelectionFinished) {
    		if (m_fileSelectorTask == null) {
    			if (m_mode == Mode.OPEN) {
    				m_debugFrame.append("Opening "+m_fileName);
    				try {
    					// If the desktop can't open the file, the result card offers Save and a
    					// click is simulated, taking the user straight to choosing a save
    					// location.
    					Desktop.getDesktop().open(m_tempFile);
    				}
    				catch(IOException e) {
    					m_debugFrame.append("EXCEPTION: "+e.toString());
    					m_debugFrame.append(Helper.throwable2String(e));
        				JButton button = new JButton("Save");
        	        	button.addActionListener(this);
        				button.setActionCommand("save");
        				button.setAlignmentX(0.5f);    
        				done("Save "+m_fileName, new JButton[]{button}, false);
        				//simulate a click on the save button
        				button.doClick();
        				return;
    				}
    				// Deleted only at VM exit, which leaves it in place for the application that
    				// opened it.
    				m_tempFile.deleteOnExit();
    				done("Opening "+m_fileName, null, true);
    			}
    		}
    		else {
	    		if (!m_isDownloadFinished) m_debugFrame.append("Waiting for download task");
	    		if (!m_isFileSelectionFinished) m_debugFrame.append("Waiting for File Selection task");
    		}
    		return;
    	}
    	
    	// Reached when the selection was cancelled; the Restart button repeats the whole download.
    	if (m_targetFile == null) {
    		m_debugFrame.append("No directory was selected");
			JButton button = new JButton("Restart");
			button.addActionListener(this);
			button.setActionCommand("restart");
			button.setAlignmentX(0.5f);    
			done("Canceled", new JButton[]{button}, false);
			//mark the temp file for deletion
			if (m_tempFile != null) m_tempFile.deleteOnExit();
    	}   	
    	else {
    		if (m_mode == Mode.EXTRACT) {            
            	m_debugFrame.append("Mode: EXTRACT");
            	m_progressPanel.setLabel("Extracting " + m_fileName);
            	m_progressPanel.setProgress(0);
            	m_extractTask = new ExtractTask(m_tempFile, m_targetFile);
        		m_extractTask.addPropertyChangeListener(this);
        		// Runs on SwingWorker's default executor, and its progress and DONE state come
        		// back through propertyChange.
        		m_extractTask.execute();                      
            	m_debugFrame.append("Extract Task started");        		 
    		}
    		else if (m_mode == Mode.SAVE) {
            	m_debugFrame.append("Mode: SAVE");
            	// A move rather than a rename also works across file systems; a failure ends in ERROR.
            	Files.move(m_tempFile.toPath(), m_targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            	m_debugFrame.append("Save DONE");
            	done("Saved", null, true);    			
    		}
    		else {
            	m_debugFrame.append("Mode: ???");    			
    		}
    	}
    }
    
    void onExtractTaskCompleted() throws InterruptedException, ExecutionException {
    	m_debugFrame.append("Extracting "+m_fileName+" finished");
		// Unboxed in the test below; the downloaded temp file is deleted whether extraction worked
		// or not.
		Boolean ok = m_extractTask.get();
		//delete temp file
		m_tempFile.delete();
		if (ok) {			
			done("Completed", null, true);
		}
		else {
			//error
			JButton button = new JButton("Details");
        	button.addActionListener(this);
			button.setActionCommand("details");
			button.setAlignmentX(0.5f);             	    				
			m_debugFrame.append("Extract error:\n" + m_extractTask.getDebug());
			done("Extracting "+m_fileName+" FAILED", new JButton[]{button}, false);				
		}    	    	
    }
    
    /**
     * Only successful results trigger the JavaScript callback, and only when the donecallback
     * parameter was given.
     */
    void done(String message, JButton[] buttons, boolean success) {
        m_resultPanel.setResult(message, buttons);        
        m_mainPanel.show(getContentPane(), "RESULT");
        if (success && m_doneCallBack != null) {
        	Helper.callJSFunc(this, m_doneCallBack, null);
        }        
    }
    
    public void propertyChange(PropertyChangeEvent evt) {
    	m_debugFrame.append("Property Changed: "+evt.getPropertyName());
    	
        // Progress from any task drives the single progress bar; checkAndStartExtract resets it to
        // zero before extraction.
        if ("progress" == evt.getPropertyName()) {
            int progress = (Integer) evt.getNewValue();
        	m_debugFrame.append("    Progress: " + progress);
            m_progressPanel.setProgress(progress);
        }
        else if ("state" == evt.getPropertyName()) {
        	SwingWorker.StateValue state = (SwingWorker.StateValue) evt.getNewValue();
        	// SwingWorker delivers these events on the event dispatch thread; only the DONE
        	// transition runs a completion handler.
        	if (state != SwingWorker.StateValue.DONE) return;        	
        	Object o = evt.getSource();
        	try {
				if (o instanceof DownloadTask) {
					m_debugFrame.append("Download Task finished");
					onDownloadTaskCompleted();
				}
				else if (o instanceof FileSelectorTask) {
					m_debugFrame.append("Download Task finished");
					onFileSelectorTaskCompleted();
				}
				else if (o instanceof ExtractTask) {
					m_debugFrame.append("Extract Task finished");
					onExtractTaskCompleted();
				}
			}
        	catch(Exception e) {
				m_debugFrame.append("EXCEPTION: "+e.toString());
				m_debugFrame.append(Helper.throwable2String(e));
				JButton button = new JButton("Details");
	        	button.addActionListener(this);
				button.setActionCommand("details");
				button.setAlignmentX(0.5f);            	
				done("ERROR", new JButton[]{button}, false);
			}
        }
    }
    
	public String getAppletInfo() {
		return "Acme PACS FileDownloader v1.0\n";
	}

	/**
	 * Describes the applet parameters that init reads.
	 */
	public String[][] getParameterInfo() {
	     String[][] pinfo = { 
	    		 {"fileurl", "string", "URL to the file to be downloaded"},
	   	         {"filename", "string", "Name of the file to be downloaded"},
	   	         {"mode", "string", "Save mode: SAVE, EXTRACT, OPEN"},
	   	         {"stlabel", "string", "Label for the start button"},
	   	         {"buttonurl", "string", "URL to the button image"},
	   	         {"donecallback", "string", "name of the js function to be called when download completes"},
	   	         {"debug", "string", "Debug mode: show debug info in debug frame"},
	     };
	     return pinfo;
	}     	    
}
