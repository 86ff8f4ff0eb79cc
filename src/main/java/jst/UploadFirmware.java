/*
 * A desktop window for a serial port that can also push firmware and unlock commands to a device.
 * The frame builds a graph, two text areas, a logging panel, a panel of port settings and a row of
 * buttons. Window size and position are read from config.properties when the frame is built and
 * written back when it closes. One SerialParameters object is shared by the settings panel, the
 * load and save actions and the SerialConnection, so the panel's choices must be copied into it
 * before the port opens. The Start test, Unlock and Upload firmware buttons are enabled only while
 * the port is open, and Unlock and Upload firmware write fixed byte sequences to the connection's
 * output stream.
 */
package jst;

import hetools.URLLabel;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TimeZone;

import javax.comm.CommPortIdentifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

@SuppressWarnings("nls")
public class UploadFirmware extends Frame implements ActionListener {

    private static final long serialVersionUID = 8050903690406655551L;

    int HEIGHT = 450;
    int WIDTH = 410;

    /** Menu resource name. */
    private static final String RESOURCE_NAME = "menu";
	/**
	 * Relative file name, so it resolves against the process working directory. It is read once in
	 * the constructor and written back in closing().
	 */
	private static final String CONFIG_NAME = "config.properties";
	/**
	 * Upper y bound that Start test passes to the graph, also the ceiling of the ClockListener
	 * walk.
	 */
	public static final int DYMAX = 200;
	/**
	 * Upper x bound for the graph. ClockListener's x counter wraps back to 0 once it passes this
	 * value.
	 */
	public static final int DXMAX = 1024;
	/**
	 * Preferred height in pixels of the graph placed at the top of the window.
	 */
	public static final int GRAPH_HEIGHT = 140;

	/**
	 * Holds the window geometry under the keys fw, fh, lx and ly as decimal strings, and is handed
	 * to the static Config in the constructor.
	 */
	public Properties config;

	// UI Components.
    private MenuBar mb;
    private Menu fileMenu;
    private MenuItem openItem;
    private MenuItem saveItem;
    private MenuItem exitItem;
    private JButton openButton;
    private JButton closeButton;
    private JButton startTestButton;
    private JButton unlockButton;
    private JButton progButton;
    private Panel buttonPanel;
    private Panel messagePanel;
    private TextArea messageAreaOut;
    private TextArea messageAreaIn;
    
    
    /** Panel pro konfiguraci seriove linky. */
    private ConfigurationPanel configurationPanel;

    // Parametry seriove linky.
    private SerialParameters parameters;
    /**
     * Created only after createLogPanel() has run, because its constructor is given logSizeLabel,
     * which that method creates.
     */
    private SerialConnection connection;

    // Application properties.
    private Properties props = null;

    // I18N Subsystem.
    SoftResourceBundle srb = null;
	/** Panel Vse */
	private JPanel jPanelDown;
	/** Panel pro logovani */
	private JPanel jLogPanel;
	private JButton logButton;
	/**
	 * Set by the log button listener; startLog() clears it again when the save dialog is
	 * cancelled.
	 */
	protected boolean isLogging;
	private Label logName;
	private JCheckBox logOutCheckBox;
	private JCheckBox logInCheckBox;
	private Label logSizeLabel;
	private Label logSizeNameLabel;
	private JButton clearRxButton;
	private JButton clearTxButton;
	/**
	 * Swing timer driving ClockListener; its ticks run on the event dispatch thread.
	 */
	private Timer timer;
	protected boolean isGraphLogging;
	private Menu helpMenu;
	private MenuItem helpItem;
	private JButton insertTimeButton;
	/**
	 * Created on the first Load or Start test action and reused after that. Save only calls
	 * softStop() when one exists.
	 */
	private Waker waker;
	private Graph drawing;

/**
 * Vstapni metoda aplikace
 * @param args
 */
public static void main(String[] args) {
    // Only the first argument is checked for -h or -help. Any other first argument is taken as a
    // configuration file by parseArgs().
    if (
    	(args.length > 0 ) &&
    		( (args[0].equals("-h") || (args[0].equals("-help")) )
    		)
	) {
    		// Print Help.
    		System.out.println("usage: java SerialDemo [configuration File]");
    		// Exits with status 1 after printing the usage, so no window is created.
    		System.exit(1);
    }
    UploadFirmware prog = new UploadFirmware(args);
    prog.setVisible(true);
    // Tady to kreslim na graf
    prog.repaint();
}

//Konstruktor
public UploadFirmware(String[] args)
{
	// Create a new frame.
	super("JSerialTerminal v1.0");

	// Set up the i18e support classes.
	srb = new SoftResourceBundle(RESOURCE_NAME);

	// Any failure here, including a missing config.properties on first run, leaves an empty
	// Properties. centerFrame() then falls back to the screen-based size.
	try
	{
		config = new Properties();
		FileInputStream in = new FileInputStream(CONFIG_NAME);
		config.load(in);
		in.close();
	} catch (Exception e)		{
		System.out.println("new Config");
		config = new Properties(); 
	}
	
	// Set up the configuration support.
	Config.srb=srb;
	// Config receives the same Properties object, so values it puts there are saved by closing()
	// along with the window geometry.
	Config.config=config;

    // Must exist before createLogPanel() and ConfigurationPanel, which both read or write it
    // during construction.
    parameters = new SerialParameters();

    // Saves the window geometry on close. CloseHandler, added below, also reacts to windowClosing,
    // by closing the port and exiting.
    addWindowListener(
        new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                closing(e);
            }
        }
    );

    setPreferredSize(new Dimension(400,400));
    
	// Nastavim velikost a pozici okna
    setBounds(new Rectangle(0, 0, 600, 600));
    // Replaces the 600×600 bounds just set with the saved geometry, or with three quarters of the
    // screen when none is saved.
    centerFrame(this);
    addWindowListener(new CloseHandler(this));

	// Menu
    mb = new MenuBar();
    fileMenu = new Menu("File");

    // Load
    openItem = new MenuItem("Load configuration");
    // Menu items and buttons that use this listener are told apart in actionPerformed() only by
    // their label text, which serves as the action command.
    openItem.addActionListener(this);
    fileMenu.add(openItem);
    // Save
    saveItem = new MenuItem("Save configuration");
    saveItem.addActionListener(this);
    fileMenu.add(saveItem);
    
    // Exit
    exitItem = new MenuItem("Exit");
    exitItem.addActionListener(this);
    fileMenu.add(exitItem);

    // add file menu to menubar
    mb.add(fileMenu);

    // Help Menu
    helpMenu = new Menu("Help");
    helpItem = new MenuItem("About");
    helpItem.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {about();}});
    helpMenu.add(helpItem);
    mb.add(helpMenu);

    // Nastavim ten menu bar
    setMenuBar(mb);

    // Kresleni 
    drawing = new Graph();
    drawing.setPreferredSize(new Dimension(400,GRAPH_HEIGHT));
    // Frame uses BorderLayout by default, so the graph sits at the top, the text areas fill the
    // centre and jPanelDown sits at the bottom.
    add(drawing, BorderLayout.NORTH);

	// Okno hlaseni?
    messagePanel = new Panel();
    // Two rows, one column: the editable outgoing area sits above the read-only incoming area.
    messagePanel.setLayout(new GridLayout(2,1));

    messageAreaOut = new TextArea();
    messagePanel.add(messageAreaOut);

    messageAreaIn = new TextArea();
    // Read-only, so only the connection and the Insert Time button put text here.
    messageAreaIn.setEditable(false);
    messagePanel.add(messageAreaIn);

    add(messagePanel, BorderLayout.CENTER);
    
    // Vytvorim panel logovani (tlacitka a komponenty)
    jLogPanel = createLogPanel();

    // Create a SerialConnection object.
    connection = new SerialConnection(
    	null, // nebudu pouzivat toho plugina
    	parameters,
        messageAreaOut, 
        messageAreaIn,
        logSizeLabel, drawing);

	// Konfiguracni panel
    configurationPanel = new ConfigurationPanel(this);

    // Panel tlacitek
    buttonPanel = new Panel();

    // Disabled while an open is attempted, and re-enabled by portClosed() or by a failed open.
    openButton = new JButton("Open Port");
    openButton.addActionListener(this);
    buttonPanel.add(openButton);

    closeButton = new JButton("Close Port");
    closeButton.addActionListener(this);
    // Starts disabled together with the three buttons below; portOpened() and portClosed() switch
    // all five as a group.
    closeButton.setEnabled(false);
    buttonPanel.add(closeButton);

	startTestButton = new JButton("Start test");
	startTestButton.addActionListener(this);
	startTestButton.setEnabled(false);
	buttonPanel.add(startTestButton);

	unlockButton = new JButton("Unlock");
	unlockButton.addActionListener(this);
	unlockButton.setEnabled(false);
	buttonPanel.add(unlockButton);

	progButton = new JButton("Upload firmware");
	progButton.addActionListener(this);
	progButton.setEnabled(false);
	buttonPanel.add(progButton);

	
    // Puzzle
    Panel puzzle = new Panel();
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    puzzle.setLayout(gridbag);

    // setConstraints stores a copy of the constraints. weightx is set only after the settings
    // panel's copy was taken, so only buttonPanel stretches horizontally. REMAINDER puts each
    // component on its own row.
    c.gridwidth = GridBagConstraints.REMAINDER; //end row
    gridbag.setConstraints(configurationPanel, c);
    c.weightx=1.0;
    puzzle.add(configurationPanel);
  
    gridbag.setConstraints(buttonPanel, c);
    puzzle.add(buttonPanel);

    jPanelDown = new JPanel();
    jPanelDown.setLayout(new BorderLayout());
    jPanelDown.add(puzzle, BorderLayout.CENTER);
	jPanelDown.add(jLogPanel, BorderLayout.WEST);

    add(jPanelDown, BorderLayout.SOUTH);

    // Runs after the settings panel exists, because a successful load ends in
    // setConfigurationPanel(), which selects values in its Choice widgets.
    parseArgs(args);
    setConfigurationPanel();
    
	// Zapinam hodiny
	timer = new Timer(3, new ClockListener());
	// Fires about every 3 ms, each tick moving ClockListener one step.
	timer.start();
}

/**
 * Shows a modal dialog owned by this frame; it returns when the user closes it.
 */
public void about() {
	JOptionPane.showMessageDialog(this,
			new URLLabel("JSerialTerminal version 1.0<br><br>(c) 2007 Example Author<br>Check new version: ","http://www.serial-terminal.example"));
}

/**
 * Builds the logging controls and also creates logSizeLabel, which the SerialConnection
 * constructor needs. With 4 rows fixed and 9 components added, GridLayout computes (9 + 4 − 1) / 4
 * = 3 columns, so the panel is laid out 4 by 3, not 4 by 2.
 */
private JPanel createLogPanel() {
	logSizeLabel = new Label();
	logSizeNameLabel= new Label();
	
	JPanel panel = new JPanel();
	panel.setLayout(new GridLayout(4, 2));
	logButton= new JButton();
	logButton.setText("start Log");
	panel.add(logButton);
	logButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent arg0) {
				// Stopping needs no dialog. Starting may be cancelled in startLog(), so the flag
				// is set before the call and the label is read from the flag afterwards.
				if (isLogging) {
					isLogging = false;
					connection.stopLogging();
					logButton.setText("start Log");
				} else {
					isLogging = true;
					startLog();
					logButton.setText(isLogging ? "stop Log" : "start Log");
				}
		}
	});
	logName = new Label();
	logName.setText("Log name:");
	panel.add(logName);
	
	logSizeNameLabel.setText("Size log:");
	panel.add(logSizeNameLabel);

	panel.add(logSizeLabel);
	
	logInCheckBox = new JCheckBox();
	// This box, labelled TX, drives setLogIn. The one below, labelled RX, drives setLogOut.
	logInCheckBox.setText("Log TX:");
	logInCheckBox.setSelected(true);
	panel.add(logInCheckBox);
	logInCheckBox.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
				parameters.setLogIn(logInCheckBox.isSelected());
		}
	});
	logOutCheckBox = new JCheckBox();
	logOutCheckBox.setText("Log RX:");
	logOutCheckBox.setSelected(true);
	panel.add(logOutCheckBox);
	logOutCheckBox.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
				parameters.setLogOut(logOutCheckBox.isSelected());
		}
	});
	// Components start enabled, so both flags begin true, which matches the two boxes starting
	// selected.
	parameters.setLogIn(logInCheckBox.isEnabled());
	parameters.setLogOut(logOutCheckBox.isEnabled());

	// Volitelne mazani bufferu v messageAreaIn
	clearRxButton = new JButton("Clear RX buffer");
	// Only the incoming text area is emptied here; no logging or connection state is touched.
	clearRxButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
				messageAreaIn.setText("");
		}
	});
	panel.add(clearRxButton);
	// mazani bufferu v messageAreaOut
	clearTxButton = new JButton("Clear TX buffer");
	clearTxButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
				messageAreaOut.setText("");
		}
	});
	panel.add(clearTxButton);
	insertTimeButton = new JButton("Insert Time");
	insertTimeButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
				// Adds the default time zone's offset at this instant to the UTC milliseconds, so
				// the formatter gets local wall-clock time. At UTC+1, 3600000 ms are added.
				long now = System.currentTimeMillis();
				messageAreaIn.append("\nTime " + Tools.millisecondsToString(now + TimeZone.getDefault().getOffset(now)));
		}
	});
	panel.add(insertTimeButton);

	return panel;
}

/**
 * Opens a save dialog and, on approval, hands the chosen file to the connection and shows its name
 * in the log panel.
 */
public void startLog() {
	JFileChooser fc = new JFileChooser();
	// When the dialog is cancelled, no log is started.
	if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
		connection.startLogging(fc.getSelectedFile());
		logName.setText("Name:" + fc.getSelectedFile().getName());
	} else {
		isLogging = false;
	}
}

/*
 * Nastaveni konfigurace
 */
void setConfig(){
	// Stores the frame's current size and screen position as decimal strings, which centerFrame()
	// parses back on the next start.
	int x = getSize().width;
	int y = getSize().height;
	config.put("fw", Integer.valueOf(x).toString());
	config.put("fh", Integer.valueOf(y).toString());

	x = getLocation().x;
	y = getLocation().y;
	config.put("lx", Integer.valueOf(x).toString());
	config.put("ly", Integer.valueOf(y).toString());
}


/**
 * Centruje frame na obrazovku
 */
void centerFrame(UploadFirmware f){
	// Reads the saved geometry. Any missing key makes parseInt receive null and throw, and a
	// non-string value fails the cast; both cases fall to the screen-based default.
	int w, h, x, y;
	
	Toolkit kit = Toolkit.getDefaultToolkit(); //   Find the default toolkit.

	try {
		w = Integer.parseInt((String) config.get("fw"));
		h = Integer.parseInt((String) config.get("fh"));
		x = Integer.parseInt((String) config.get("lx"));
		y = Integer.parseInt((String) config.get("ly"));
	} catch (Exception ex) {
		System.out.println("Spatny data");
		// Pokud neni konfigurocni soubor,tak velikost okna nastavim na 3/4 rozliseni
		Dimension screenSize = kit.getScreenSize();
		// For a 1920×1080 screen this gives w = 1440 and h = 810, then x = (1920 − 1440) / 2 = 240
		// and y = (1080 − 810) / 2 = 135.
		w = (int) (screenSize.getWidth()*3.0/4.0);
		h = (int) (screenSize.getHeight()*3.0/4.0);
		x = (int) (screenSize.getWidth() - w)/2;
		y = (int) (screenSize.getHeight() - h)/2;
		// Nastavim konfiguraci na spravne hodnoty
		setConfig();
	}
	// The parsed or computed values are applied unchecked, so a saved size or an off-screen
	// position is used exactly as stored.
	f.setSize(w, h);
	f.setLocation(x, y);
}

	// Obsluha zavreni okna
	protected void closing(WindowEvent e) {
		// Called from the window listener and from the Exit item, the latter with a null event;
		// the event is not read.
		System.out.println("closing");
        
		setConfig();
		// Ulozim configurak do souboru
		try {
			FileOutputStream out = new FileOutputStream(CONFIG_NAME);
			// Overwrites config.properties with every key in config, including any that Config
			// added.
			config.store(out, "comments");
			out.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Set the parameters displayed on the ConfigurationPanel according
	 * to the parameters stored in parameters.
	 */
	public void setConfigurationPanel() {
		// Pushes the values in parameters into the panel's Choice widgets.
		configurationPanel.setConfigurationPanel();
	}

    /**
	 * Obsluha tlacitek JSerialTerminalu :-)
	 * @param e
	 */
	public void actionPerformed(ActionEvent e) {
		// Each test below is a separate if, matched on the label text, so renaming a button or
		// menu item without changing its string here leaves that control doing nothing.
		String arg = e.getActionCommand();

		// Tlacitko Load
		if (arg.equals("Load")) {
			// Reused across clicks, so repeated Load or Start test actions call start() on the
			// same Waker.
			if( waker == null) {
				// Spustim vataka
				waker = new Waker(connection);
			}
			waker.start();
		}
		if (arg.equals("Save")) {
			if( waker != null) {
				// zastavim vataka
				waker.softStop();
			}
		}
		// Passes the chosen path as if it were a command-line argument, so the same lookup and
		// loading rules apply.
		if (arg.equals("Load configuration")) {
			JFileChooser fc = new JFileChooser();
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
				parseArgs(new String[] {fc.getSelectedFile().getPath()});
		}
		if (arg.equals("Save configuration")) {
			JFileChooser fc = new JFileChooser();
			if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
				writeFile(fc.getSelectedFile().getPath());
		}
		// Ukonceni celeho programu
		if (arg.equals("Exit")) {
            // Saves the configuration first, because shutdown() ends the process.
            closing(null);
            shutdown();
        }
		// otevreni portu
		if (arg.equals("Open Port")) {
            // Pokusim se otevrit port.
            openButton.setEnabled(false);

            // Kept so the wait cursor set below can be undone on both the failure and the success
            // path.
            Cursor oldCursor = this.getCursor();
            this.setNewCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Copies the panel's current choices into parameters so the port opens with what is
            // shown on screen.
            configurationPanel.setParameters();
            try {
        		// On success the port is open, and portOpened() then enables the buttons that
        		// write to it.
        		connection.openConnection();
            }
            catch (SerialConnectionException ex) {
            	new AlertDialog(	
            			this,"Error Opening Port!",
            			"Error opening port,",
            			ex.getMessage() + ".",
            			"Select new settings, try again.");
            	// Undoes the earlier disable and restores the cursor; the early return leaves the
            	// other buttons disabled.
            	openButton.setEnabled(true);
            	this.setNewCursor(oldCursor);
            	return;
            }
            // zacatek zpracovani dat z portu
            // nastavim tlacitka a kursor
            this.portOpened();
            // Reached only after a successful open and after portOpened() has switched the
            // buttons.
            this.setNewCursor(oldCursor);
		}
		// Zavreni portu
		if (arg.equals("Close Port")) {
			// Closes the connection, then resets the five buttons to their closed-port state.
			this.portClosed();
        }
		if (arg.equals("Start test")) {
			// x runs from 0 to DXMAX (1024) and y from −50 to DYMAX (200), starting at (0, 100),
			// the same start point ClockListener uses.
			int[] minlim = {0,-50};
			int[] maxlim = {DXMAX,DYMAX};
			int[] start = {0,100};
			drawing.setDLimits(minlim, maxlim, start);
			// Shares the same lazily made Waker as the Load action.
			if(waker == null) {
				// Spustim vataka
				waker = new Waker(connection);
			}
			waker.start();
		}

		// Tlacitko Upload firmware
		if (arg.equals("Upload firmware")) {
			// Sent from a thread of its own, so the script and the pauses between lines do not
			// freeze the window.
			new Thread() { public void run() {
			// Blocks this worker thread, not the window, until the external script exits. Its exit
			// status is not checked.
			try {
				 // Waits for the script to end, so the file read below is the one it left.
				 Runtime.getRuntime().exec("bash /media/truecrypt2/bryle/avr/workspace/pcmm/convert4bootloader").waitFor();
				 
			int fine = 1010;
			int nominal = 78125;
			long serial_32bit = 32589123L;
			double calibration = 0;
			
       	    // Two letters followed by the 32-bit constant, most significant byte first. For
       	    // 32589123 = 0x01F14543 the four writes carry 0x01, 0x1F1, 0x1F145 and 0x43, whose low
       	    // bytes are 0x01, 0xF1, 0x45 and 0x43.
       	    connection.os.write('L');
       	    connection.os.write('l');
       	    connection.os.write((int) (serial_32bit >> 24));
       	    connection.os.write((int) (serial_32bit >> 16));
       	    connection.os.write((int) (serial_32bit >> 8));
       	    connection.os.write((int) (serial_32bit & 0xff));
            connection.os.write('r');
            // Sends 2000 single 'i' bytes, flushing after each so they leave one at a time rather
            // than in one buffered block.
            for(int i=0; i<2000; i++) {
            	connection.os.write('i');
            	connection.os.flush();
            }
            
            // The 'f' byte goes out just before the file contents that follow it.
            connection.os.write('f');
       		FileInputStream in = null;
       		// read firmware   			
       		try {
       			File file = new File("/media/truecrypt2/bryle/avr/workspace/pcmm/pcmm.s");
       			in = new FileInputStream(file);            		  
       			int c;
       			// vyctu vsechny bytes a odeslu je na port
       			while ((c = in.read()) != -1) {
       				connection.os.write(c);
       				// Pauses 100 ms after each line; a file of 300 lines therefore takes at least
       				// 30 seconds to send.
       				if (c == '\n'){
       					// odeslal jsem radku a cekam nez ji AVR zpracuje
       					try {
       						Thread.sleep(100);
       					} catch (InterruptedException e1) {
       						e1.printStackTrace();
       					}
       				}
       			}
            		} catch (IOException e1) {
            			e1.printStackTrace();
            		} finally {
            			// Closes the firmware file whether the copy finished or failed part way.
            			if (in != null)
            				in.close();
            		}
			} catch (IOException | InterruptedException e1) {
				e1.printStackTrace();
			}
			}}.start();
		}

		// Unlock bili
		if (arg.equals("Unlock")) {
				// Runs on the event dispatch thread, unlike the upload, so the window waits until
				// these few writes return.
				try {
				int fine = 1010;
				int nominal = 78125;
				long serial_32bit = 32589123L;
				double calibration = 0;
				
		   	    // Begins with the same two letters and four constant bytes as the upload sequence.
		   	    connection.os.write('L');
		   	    connection.os.write('l');
		   	    connection.os.write((int) (serial_32bit >> 24));
		   	    connection.os.write((int) (serial_32bit >> 16));
		   	    connection.os.write((int) (serial_32bit >> 8));
		   	    connection.os.write((int) (serial_32bit & 0xff));
		        // Three command letters, then the constant 1010 as two bytes, high byte first:
		        // 1010 = 0x03F2 gives 3, then 0xF2 (242).
		        connection.os.write('6');
		        connection.os.write('s');
		        connection.os.write('p');
		        connection.os.write(fine >> 8);
		        connection.os.write(fine & 0xff);
   
				} catch (IOException e1) {
				e1.printStackTrace();
				}
		}
	}

    /**
     * Called only after openConnection() has returned without an exception.
     */
    public void portOpened() {
        openButton.setEnabled(false);
        closeButton.setEnabled(true);
		startTestButton.setEnabled(true);
		unlockButton.setEnabled(true);
		progButton.setEnabled(true);
    }

    /**
     * Closes the connection first, then returns the buttons to their closed-port state.
     */
    public void portClosed() {
        connection.closeConnection();
        openButton.setEnabled(true);
        closeButton.setEnabled(false);
		startTestButton.setEnabled(false);
		unlockButton.setEnabled(false);
		progButton.setEnabled(false);
    }

    /**
     * Also sets the cursor on both text areas, since each component shows its own cursor while the
     * mouse is over it.
     */
    private void setNewCursor(Cursor newCursor) {
        this.setCursor(newCursor);
        messageAreaIn.setCursor(newCursor);
        messageAreaOut.setCursor(newCursor);
    }

    /**
     * Writes the seven port settings under the same keys loadParams() reads, so a saved file can
     * be loaded back with Load configuration.
     */
    private void writeFile(String fileName) {
        FileOutputStream fos = null;
		Properties props = new Properties();

		props.put("portName", parameters.getPortName());
		props.put("baudRate", parameters.getBaudRateString());
		props.put("flowControlIn", parameters.getFlowControlInString());
		props.put("flowControlOut", parameters.getFlowControlOutString());
		props.put("parity", parameters.getParityString());
		props.put("databits", parameters.getDatabitsString());
		props.put("stopbits", parameters.getStopbitsString());

		try
		{
			fos = new FileOutputStream(fileName);
		}
		catch (IOException e)
		{
			System.out.println("Could not open file for writiing");
		}

		// Writes the settings in properties text format with the given header comment.
		props.save(fos, "Serial Demo poperties");

		try
		{
			fos.close();
		}
		catch (IOException e)
		{
			System.out.println("Could not close file for writiing");
		}
    }

    /**
     * Closes the port before exiting the JVM with status 0.
     */
    private void shutdown() {
        connection.closeConnection();

        System.exit(0);
    }

    // Zpracovani argumentu (volitelne join config. file)
    private void parseArgs(String args[]) {

        // With no argument the parameters keep their defaults.
        if (args.length < 1) return;

        File f;
        FileInputStream fis;

        // The path is tried as given first; if no file is there, it is tried again relative to the
        // user.dir directory.
        f = new File(args[0]);
        if (!f.exists()) {
			f = new
				File(System.getProperty("user.dir")+System.getProperty("file.separator")+args[0]);
        }
        // On an IOException no parameters are loaded and the defaults stay. A failed load is
        // reported.
        if (f.exists()) {
			// A read failure is only printed, so parameters keep their earlier values.
			try {
			  fis = new FileInputStream(f);
			  // Replaces any earlier props, so only keys from this file reach loadParams().
			  props = new Properties();
			  props.load(fis);
			  fis.close();
			  // Runs only after a full successful load, so parameters never see a half-read file.
			  loadParams();
			  
			} catch (IOException e) {
				System.out.println("Could not read file " + f);
			}
		}
	}

    /**
     * Each key is read with getProperty, which returns null when the file lacks it. The panel is
     * then refreshed to show the new values.
     */
    private void loadParams() {

        parameters.setPortName(props.getProperty("portName"));
        parameters.setBaudRate(props.getProperty("baudRate"));
        parameters.setFlowControlIn(props.getProperty("flowControlIn"));
        parameters.setFlowControlOut(props.getProperty("flowControlOut"));
        parameters.setParity(props.getProperty("parity"));
        parameters.setDatabits(props.getProperty("databits"));
        parameters.setStopbits(props.getProperty("stopbits"));

        setConfigurationPanel();
    }

    /**
     * Builds a fixed block of text lines, each ending in a newline, into a buffer with room for
     * 10000 characters, and returns it as a String.
     */
    String dump(){
    	StringBuffer s = new StringBuffer(10000);

    s.append("S0220000687474703A2F2F737265636F72642E736F75726365666F7267652E6E65742F1D\n");
    s.append("S12300000C94BF000C94E0000C94E0000C94E0000C94E0000C94E0000C94E0000C94E000FD\n");
    s.append("S12300200C94E0000C9495010C94E0000C94E0000C94E0000C94E0000C94E0000C94E00006\n");
    s.append("S12300400C94E2000C94E0000C94C1010C94E0000C94E0000C949F010C94E0000C94E000F8\n");
    s.append("S12300600C94E0000C94E00065056205C702C702C70269056C0570057405C702C702C70228\n");
    s.append("S1230080C702C702C702C702C702C702C702C702C702C702C702C702C7024D05C702C70243\n");
    s.append("S12300A04705C805CB05C702B705C702C702BA05C702C702C702FD051306C702C702C702AC\n");
    s.append("S12300C0C702C702C702C702C7028C05E205C7021606D705C7027905C7024A05C702C70205\n");
    s.append("S12300E0C702C005C305C7025205C702D4059005BD05C702C702EA051006206E4F6E506FEC\n");
    s.append("S1230100733A002077726974654F6E506F733A00206E4F6666506F733A00206F6E4275668B\n");
    s.append("S12301206665725B726561644F6E506F735D3A00202C20697352756E6E696E673A00202C52\n");
    s.append("S1230140206F6E4275666665725B726561644F6E506F735D203C2074433B002074433A0082\n");
    s.append("S123016031310070636D6D20763131000A50434D4D207665727A6520312E312100001124EB\n");
    s.append("S12301801FBECFEFD4E0DEBFCDBF84B78093F60214BE11E0A0E0B1E0E0E7FEE002C00590CD\n");
    s.append("S12301A00D92A430B107D9F712E0A4E0B1E001C01D92A63FB107E1F70E942F020C943607A4\n");
    s.append("S12301C00C9400001F920F920FB60F9211242F933F934F935F936F937F938F939F93AF937C\n");
    s.append("S12301E0BF93EF93FF938091020120911E01882309F482C08091B1029091B202A091B30248\n");
    s.append("S1230200B091B4020196A11DB11D8093B1029093B202A093B302B093B402222369F0109202\n");
    s.append("S12302201E010196A11DB11D8093B1029093B202A093B302B093B40280910801882309F438\n");
    s.append("S123024063C060910A01662349F170911F01E72FF0E0EE0FFF1FEE0FFF1FE751FE4F208155\n");
    s.append("S12302603181428153818091B1029091B202A091B302B091B402281739074A075B0770F425\n");
    s.append("S1230280872F8F5F80931F01823310F010921F01615060930A018BB18F798BB960910901DA\n");
    s.append("S12302A0662391F170910F01E72FF0E0EE0FFF1FEE0FFF1FEF5DFE4F20813181428153817F\n");
    s.append("S12302C08091B1029091B202A091B302B091B402281739074A075B07B8F4872F8F5F80930F\n");
    s.append("S12302E00F01823310F010920F016150609309018BB180668BB908C0222319F088B1877C1D\n");
    s.append("S123030088B981E080931E01FF91EF91BF91AF919F918F917F916F915F914F913F912F91A5\n");
    s.append("S12303200F900FBE0F901F9018951F920F920FB60F9211240F900FBE0F901F9018951F924D\n");
    s.append("S12303400F920FB60F9211248F939F93EF93FF9380917800909179009093DB028093DA02E3\n");
    s.append("S1230360EAE7F0E08081877F808381E080930701FF91EF919F918F910F900FBE0F901F9038\n");
    s.append("S123038018951F920F920FB60F9211248F939F939091C6009093DC028091C00084FD07C06A\n");
    s.append("S12303A09093D902809120018460809320019F918F910F900FBE0F901F901895982F809162\n");
    s.append("S12303C00501803288F48F5F8093050180910401E82FF0E0EB54FD4F90838F5F809304013D\n");
    s.append("S12303E0803211F4109204010895982F809164008E7F8093640081E880937A008091030133\n");
    s.append("S1230400882311F0906401C0906C90937C0087EC80937A0080917A0084FFFCCF20917800DA\n");
    s.append("S123042040917900942F80E030E0282B392BC9010895982F809164008E7F8093640081E8F4\n");
    s.append("S123044080937A0080910301882311F0906401C0906C90937C008FEC80937A0008952F9294\n");
    s.append("S12304603F924F925F926F927F928F929F92AF92BF92CF92DF92EF92FF920F931F93A8956A\n");
    s.append("S123048083EC8093800091E090938100109289001092880084B1866084B914BC82E085BD20\n");
    s.append("S12304A01092C50084E18093C40088E98093C100109269001DBA1BBA90936E008091F40201\n");
    s.append("S12304C09091F5028F5F934031F08FEF93E0909389008093880082E68AB980E387B982E036\n");
    s.append("S12304E084B978942EE088E190E00FB6F894A895809360000FBE209360008091050180321E\n");
    s.append("S123050090F48F5F8093050180910401E82FF0E0EB54FD4F9EE290838F5F80930401803279\n");
    s.append("S123052011F410920401A89580910501803238F4E0910401F0E0EB54FD4F8EE280831092F3\n");
    s.append("S1230540040110920501109206018CE691E00E94DC0688B1877C806288B9DD24BB24B39454\n");
    s.append("S1230560CC24C3942DE4822E9DE6A92E8EE6982E01E8702E1FEC612EB0EC3B2EA0E42A2ED9\n");
    s.append("S1230580F5E65F2EE2E34E2E02C0DD24BB24909105019923B9F08091C00085FF13C0915077\n");
    s.append("S12305A09093050180910601E82FF0E0EB54FD4F90819093C6008F5F80930601803211F4CB\n");
    s.append("S12305C01092060180910701882351F06091DA027091DB0280E090E00E948E06109207010E\n");
    s.append("S12305E080910801882309F477C080911001882309F472C090910901993178F5809114017A\n");
    s.append("S1230600882389F4C092140180910501803248F58F5F8093050180910401E82FF0E0EB54FE\n");
    s.append("S1230620FD4F908212C09A30E0F4C0921301809105018032B0F48F5F8093050180910401F8\n");
    s.append("S1230640E82FF0E0EB54FD4F80828F5F80930401803239F41092040104C010921401109279\n");
    s.append("S1230660130190910A01993188F580911201882389F4C092120180910501803220F58F5F72\n");
    s.append("S12306808093050180910401E82FF0E0EB54FD4FA08212C09A30B8F4C092110180910501D0\n");
    s.append("S12306A0803288F48F5F8093050180910401E82FF0E0EB54FD4F80828F5F809304018032BF\n");
    s.append("S12306C011F410920401C092080106C0C09208011092120110921101A8958091200182FF95\n");
    s.append("S12306E056CF8B7F80932001BB2009F450C0DD2009F445C080911D018C3609F048CF80919A\n");
    s.append("S1230700D90290E0A0E0B0E020911501309116014091170150911801282B392B4A2B5B2B46\n");
    s.append("S12307202093150130931601409317015093180180911B018F5F80931B01843008F4ABC0C6\n");
    s.append("S123074023543544414F514009F053C080910501803208F01ACF8F5F8093050180910401B1\n");
    s.append("S1230760E82FF0E0EB54FD4F91E390838F5F80930401803209F009CF1092040106CF809166\n");
    s.append("S1230780D9028C3609F003CF80931D01FEC1DD2009F46CC160911D016F3650F46D3608F043\n");
    s.append("S12307A059C0613609F458C1653609F0F0CE04C0603709F0ECCE1FC06091D90270E080E0B4\n");
    s.append("S12307C090E00E948E0680910501803290F48F5F8093050180910401E82FF0E0EB54FD4F93\n");
    s.append("S12307E09CE290838F5F80930401803211F410920401DD24CCCE8091D90290E0209119013E\n");
    s.append("S123080030911A01282B392B30931A012093190180911B018F5F80931B01823028F41092DC\n");
    s.append("S1230820190120931A01B3CE822F90911A019C0194E02030390710F02FEF33E08091F40285\n");
    s.append("S12308409091F50228173907A1F23093890020938800CFCF7091D902872F90E0A0E0B0E033\n");
    s.append("S123086020911501309116014091170150911801282B392B4A2B5B2B20931501309316019D\n");
    s.append("S1230880409317015093180180911B018F5F80931B01843068F4B42FA32F922F88278093DB\n");
    s.append("S12308A0150190931601A0931701B09318016FCE843009F051C06D3609F590910A019333AF\n");
    s.append("S12308C0E0F480910B01E82FF0E0EE0FFF1FEE0FFF1FE751FE4F20833183428353838F5FA1\n");
    s.append("S12308E080930B019F5F90930A01C0920801823308F47FCF10920B017CCFFFCF6E3609F0EB\n");
    s.append("S123090078CF80910901823330F520910C01E22FF0E0EE0FFF1FEE0FFF1FEF5DFE4F809118\n");
    s.append("S1230920150190911601A0911701B091180180839183A283B3832F5F20930C0180910901E7\n");
    s.append("S12309408F5F80930901C0920801223308F451CF10920C014ECFFFCF6D36B1F580910D01BA\n");
    s.append("S1230960871761F180910501803288F48F5F8093050180910401E82FF0E0EB54FD4FA0828D\n");
    s.append("S12309808F5F80930401803211F41092040190910D0180910501803288F48F5F8093050174\n");
    s.append("S12309A080910401E82FF0E0EB54FD4F90838F5F80930401803211F4109204018091D90248\n");
    s.append("S12309C08F5F80930D0115CF6E36B1F580910E01871761F180910501803288F48F5F809380\n");
    s.append("S12309E0050180910401E82FF0E0EB54FD4F90828F5F80930401803211F4109204019091CE\n");
    s.append("S1230A000E0180910501803288F48F5F8093050180910401E82FF0E0EB54FD4F90838F5FEE\n");
    s.append("S1230A2080930401803211F4109204018091D9028F5F80930E01DDCE80910501803208F0D4\n");
    s.append("S1230A40D8CE8F5F8093050180910401E82FF0E0EB54FD4F5082C6CE8091D902813319F44A\n");
    s.append("S1230A60C092100194CD1092100191CD8091D90290E0FC01F097E934F10508F088CDEC5C15\n");
    s.append("S1230A80FF4FEE0FFF1F0590F491E02D0994BB24B3947DCD83E691E002C080E691E00E94A0\n");
    s.append("S1230AA0DC0675CD80E780931D0110921B0110921A011092190188B1877C806388B9DD24DE\n");
    s.append("S1230AC0D39465CD8BB1806602C08BB18F798BB95ECD88B1877C0BC088B1877C806107C0F7\n");
    s.append("S1230AE088B1877C806203C088B1877C806388B94ECD6091B1027091B2028091B302909156\n");
    s.append("S1230B00B4026093D5027093D6028093D7029093D802C0920201FFC021E620931D01CFCF03\n");
    s.append("S1230B201092B1021092B2021092B3021092B402C0920201C0926E00C092080180910501D0\n");
    s.append("S1230B40803208F024CD8F5F8093050180910401E82FF0E0EB54FD4F93E790838F5F8093D9\n");
    s.append("S1230B600401803209F013CD1092040110CD10926E000DCDC0926E000ACD1092080107CD5D\n");
    s.append("S1230B80A0921D0102C090921D0110921B0111C080910A0102C080910901642D681B609370\n");
    s.append("S1230BA01C01C0920801B4C01092C100FFCF50921D01109215011092160110921701109247\n");
    s.append("S1230BC018017DCF1092C100E0910001F09101010995DDCC809164008E7F80936400709212\n");
    s.append("S1230BE07A0080910301882321F021E420937C0014C081EC80937C0010C0809164008E7F50\n");
    s.append("S1230C008093640070927A0080910301882319F020927C0002C030927C0060927A00B7CCF7\n");
    s.append("S1230C2010920301B4CCC0920301B1CC8BE591E00E94DC066091D5027091D6028091D702C7\n");
    s.append("S1230C409091D8020E948E068EE391E00E94DC06EE24FF248701E0910F01F0E0EE0FFF1FD0\n");
    s.append("S1230C60EE0FFF1FEF5DFE4F20813181428153818091D5029091D602A091D702B091D802CC\n");
    s.append("S1230C80281739074A075B0728F431E0E32EF12C012D112DC801B7010E948E0680E391E0CC\n");
    s.append("S1230CA00E94DC066091080170E080E090E00E948E068AE191E00E94DC06E0910F01F0E0AB\n");
    s.append("S1230CC0EE0FFF1FEE0FFF1FEF5DFE4F60817181828193810E948E0680E191E00E94DC06CB\n");
    s.append("S1230CE060910A0170E080E090E00E948E0683E091E00E94DC0660910C0170E080E090E028\n");
    s.append("S1230D000E948E068AEF90E00E94DC066091090170E080E090E00E948E0639CCBF92CF9224\n");
    s.append("S1230D20DF92EF92FF920F931F936B017C016115710581059105E9F480E38093DD02BB24D6\n");
    s.append("S1230D40B394EB2DF0E0E452FD4F80810E94DE01BA94BB20B1F78AE00E94DE018DE00E9491\n");
    s.append("S1230D60DE011F910F91FF90EF90DF90CF90BF900895BB240B2D10E003521D4FC701B60131\n");
    s.append("S1230D802AE030E040E050E00E941407605DF8016083C701B6012AE030E040E050E00E9404\n");
    s.append("S1230DA01407C901DA016C017D01B394C114D104E104F104F9F6CDCF1F93CF93DF93EC01BB\n");
    s.append("S1230DC0FC018491882381F0182F08C0812F0E94DE012196FE011491112331F01A30B1F7FF\n");
    s.append("S1230DE08DE00E94DE01F2CFDF91CF911F910895CF93DF93EC018881882339F412C02196F8\n");
    s.append("S1230E000E94DE018881882361F08A30C1F78DE00E94DE01888121960E94DE0188818823F3\n");
    s.append("S1230E20A1F7DF91CF910895A1E21A2EAA1BBB1BFD010DC0AA1FBB1FEE1FFF1FA217B30737\n");
    s.append("S1230E40E407F50720F0A21BB30BE40BF50B661F771F881F991F1A9469F760957095809596\n");
    s.append("S1170E6090959B01AC01BD01CF010895F894FFCF003801014D\n");
    s.append("S503007488\n");
    	
	    // String concatenation turns the buffer's contents into a new String.
	    return ""+s;
    }
   
        /**
         * Ends the whole program when the window's close box is used, through the frame's
         * shutdown().
         */
        class CloseHandler extends WindowAdapter {
        UploadFirmware f;

        public CloseHandler(UploadFirmware f) {
            this.f = f;
        }
        public void windowClosing(WindowEvent e) {
            f.shutdown();
        }
    }

    // By default, this uses an inner class to create an easy call back.

    class ConfigurationPanel	// inner class
    extends Panel
    implements ItemListener
    {
        /**
         * Used as the owner of the alert dialogs shown from itemStateChanged().
         */
        private Frame parent;

        private Label portNameLabel;
        private Choice portChoice;

        private Label baudLabel;
        private Choice baudChoice;

        private Label flowControlInLabel;
        private Choice flowChoiceIn;
        private Label flowControlOutLabel;
        private Choice flowChoiceOut;

        private Label databitsLabel;
        private Choice databitsChoice;

        private Label stopbitsLabel;
        private Choice stopbitsChoice;

        private Label parityLabel;
        private Choice parityChoice;
        /**
         * Seven label and choice pairs make 14 components. In a 4 by 4 grid they fill the rows
         * left to right, two pairs per row, leaving the last row half full.
         */
        public ConfigurationPanel(Frame parent) {

            this.parent = parent;

                // Put all of the configurationPanel components into a Panel.
                setLayout(new GridLayout(4,4));

                portNameLabel = new Label("Port Name:", Label.LEFT);
                add(portNameLabel);

                portChoice = new Choice();
                portChoice.addItemListener(this);
                add(portChoice);

                // Make list of ports.
                listPortChoices();
                // Choice.select(String) changes nothing when no item equals the string, so an
                // unknown port name leaves the current selection.
                portChoice.select(parameters.getPortName());

                baudLabel = new Label("Baud Rate:", Label.LEFT);
                add(baudLabel);

                baudChoice = new Choice();

                // Bodova rychlost
                baudChoice.addItem("300");
                baudChoice.addItem("2400");
                baudChoice.addItem("9600");
                baudChoice.addItem("14400");
                baudChoice.addItem("28800");
                baudChoice.addItem("38400");
                baudChoice.addItem("57600");
                baudChoice.addItem("115200");
                // A baud rate not in this list leaves the first item, 300, selected.
                baudChoice.select(Integer.toString(parameters.getBaudRate()));

                baudChoice.addItemListener(this);
                add(baudChoice);

                flowControlInLabel =
                    new Label("Flow Control In:", Label.LEFT);
                add(flowControlInLabel);

                flowChoiceIn = new Choice();
                flowChoiceIn.addItem("None");
                flowChoiceIn.addItem("Xon/Xoff In");
                flowChoiceIn.addItem("RTS/CTS In");
                flowChoiceIn.select(parameters.getFlowControlInString());
                flowChoiceIn.addItemListener(this);
                add(flowChoiceIn);

                flowControlOutLabel =
                    new Label("Flow Control Out:", Label.LEFT);
                add(flowControlOutLabel);

                flowChoiceOut = new Choice();
                flowChoiceOut.addItem("None");
                flowChoiceOut.addItem("Xon/Xoff Out");
                flowChoiceOut.addItem("RTS/CTS Out");
                flowChoiceOut.select(parameters.getFlowControlOutString());
                flowChoiceOut.addItemListener(this);
                add(flowChoiceOut);

                databitsLabel = new Label("Data Bits:", Label.LEFT);
                add(databitsLabel);

                databitsChoice = new Choice();
                databitsChoice.addItem("5");
                databitsChoice.addItem("6");
                databitsChoice.addItem("7");
                databitsChoice.addItem("8");

                databitsChoice.select(parameters.getDatabitsString());

                databitsChoice.addItemListener(this);
                add(databitsChoice);

                stopbitsLabel = new Label("Stop Bits:", Label.LEFT);
                add(stopbitsLabel);

                stopbitsChoice = new Choice();
                stopbitsChoice.addItem("1");
                stopbitsChoice.addItem("1.5");
                stopbitsChoice.addItem("2");
                stopbitsChoice.select(parameters.getStopbitsString());

                stopbitsChoice.addItemListener(this);
                add(stopbitsChoice);

                parityLabel = new Label("Parity:", Label.LEFT);
                add(parityLabel);

                parityChoice = new Choice();
                parityChoice.addItem("None");	// default
                parityChoice.addItem("Even");
                parityChoice.addItem("Odd");
                // Sets a default; the select from parameters on the next line replaces it when the
                // parity string matches an item.
                parityChoice.select("None");		// default

                parityChoice.select(parameters.getParityString());
                parityChoice.addItemListener(this);
                add(parityChoice);
        }

        /**
         * Reverse of setParameters(): copies each value from parameters into its Choice.
         */
        public void setConfigurationPanel() {

                // Sets the choices from the current parameters.
                portChoice.select(parameters.getPortName());
                baudChoice.select(parameters.getBaudRateString());
                flowChoiceIn.select(parameters.getFlowControlInString());
                flowChoiceOut.select(parameters.getFlowControlOutString());
                databitsChoice.select(parameters.getDatabitsString());
                stopbitsChoice.select(parameters.getStopbitsString());
                parityChoice.select(parameters.getParityString());

        }

        /**
         * Copies every widget's selected text into parameters; the connection reads these values
         * when it opens or when its settings are applied.
         */
        public void setParameters() {

            parameters.setPortName(portChoice.getSelectedItem());
            parameters.setBaudRate(baudChoice.getSelectedItem());
            parameters.setFlowControlIn(flowChoiceIn.getSelectedItem());
            parameters.setFlowControlOut(flowChoiceOut.getSelectedItem());
            parameters.setDatabits(databitsChoice.getSelectedItem());
            parameters.setStopbits(stopbitsChoice.getSelectedItem());
            parameters.setParity(parityChoice.getSelectedItem());
        }

        /**
         * Adds only the identifiers whose type is serial, in the order javax.comm returns them,
         * then reselects the stored port name.
         */
        void listPortChoices() {

            CommPortIdentifier portId;
            Enumeration en = CommPortIdentifier.getPortIdentifiers();

            // Iterate through the ports.
            while (en.hasMoreElements()) {

                portId = (CommPortIdentifier) en.nextElement();
                // Ports of any other type are skipped and never appear in the list.
                if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
                    portChoice.addItem(portId.getName());
            }

            portChoice.select(parameters.getPortName());
        }

        /**
         * With the port closed, any change is only stored in parameters. With it open, a port
         * change is refused, and other changes are applied at once to the live connection.
         */
        public void itemStateChanged(ItemEvent e) {

            // Set new parameters if port open;
            if (connection.isOpen()) {

                // Port name can't be changed.
                if (e.getItemSelectable() == portChoice) {

                    new AlertDialog(	parent,
                                        "Port Open!",
                                        "Port can not",
                                        "be changed",
                                        "while a port is open.");

                                        // Puts the port Choice back to the name still held in
                                        // parameters, since setParameters() was not called for
                                        // this change.
                                        setConfigurationPanel();
                                        return;
                    }

                    // Copies all of the panel's current values into parameters before they are
                    // applied to the open port.
                    setParameters();

                    try {
						// On failure a dialog is shown and the panel is redrawn from parameters.
						connection.setConnectionParameters();
				    } catch (SerialConnectionException e1) {
	                	new AlertDialog(	
	                			parent,
	                			"Unsupported Configuration!",
	                			"Configuration Parameter unsupported,",
	                			"select new value.",
	                			"Returning to previous configuration.");

                		setConfigurationPanel();
				    }
            } else {
                // Set parameters before connection is open.
                setParameters();
            }
        }
    }
    
//  Random walk on each timer tick
  class ClockListener implements ActionListener {
	  /**
	   * Current point, starting at (0, 100), the same start that Start test gives the graph.
	   */
	  int point[] = {0, 100};

	  private int x = 0;
	  public void actionPerformed(ActionEvent event) {
		  // point[0] takes x before the increment, so it runs 0, 1, … 1024; once x reaches 1025 it
		  // wraps to 0.
		  point[0] = x++;
		  if (x > DXMAX ) {x = 0;}
		  // Math.random() × 15 truncates to 0–14, so the step is −7 to +7.
		  point[1] += ((int) (Math.random() * 15)) - 7;
		  // Each bound moves the point back by only one unit per tick, so the walk can step past a
		  // bound before it is pulled back.
		  if (point[1] >= DYMAX) { point[1]--;}
		  if (point[1] <= 0) { point[1]++;}
	  }
  }

}
