/*
 * Builds the window of a serial-port terminal and wires its controls to a SerialConnection. At
 * startup it loads window geometry from config.properties and, if a first argument is given, port
 * parameters from that properties file. Those parameters live in one shared SerialParameters
 * object that the ConfigurationPanel choices, the parameter files and the connection all read and
 * write. Buttons and menu items report to one actionPerformed dispatcher keyed on the command
 * text, which opens and closes the port, starts the Waker and writes byte sequences and a file to
 * the connection's output stream. Closing the window stores geometry, then closes the port and
 * exits.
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

public class SerialTerminal extends Frame implements ActionListener 
{

	private static final long serialVersionUID = 8050903690406655551L;
	int HEIGHT = 450;
  int WIDTH = 410;

  private final static String        RESOURCE_NAME  = "menu";
  /**
   * A relative name, so the geometry file is read from and written to the working directory.
   */
  private static final String 		 CONFIG_NAME = "config.properties";
  /**
   * Top of the graph's y range: Start test uses it as the y maximum, and ClockListener's random
   * walk is kept below it.
   */
  public static final int DYMAX = 200;
  /**
   * Top of the x range: ClockListener wraps once it passes this value, and Start test uses it as
   * the x maximum.
   */
  public static final int DXMAX = 1024;
  public static final int GRAPH_HEIGHT = 140;
  
  /**
   * Holds the fw, fh, lx and ly window geometry; it is loaded in the constructor, stored by
   * closing, and also handed to Config.
   */
  public Properties config;
  
  private MenuBar mb;
  private Menu fileMenu;
  private MenuItem openItem;
  private MenuItem saveItem;
  private MenuItem exitItem;
  private Menu helpMenu;
  private MenuItem helpItem;
  
  private JButton openButton, closeButton,startTestButton,unlockButton,progButton;
  private Panel buttonPanel;
  private Panel messagePanel;
  private TextArea messageAreaOut,messageAreaIn;
  private ConfigurationPanel configurationPanel;
  /**
   * The single parameter object shared by the configuration panel, the parameter files and the
   * connection, so a change made through any of them is what the next open uses.
   */
  private SerialParameters parameters;
  private SerialConnection connection;
  /**
   * The last parameter file read by parseArgs; loadParams takes its values from here.
   */
  private Properties props = null;
  SoftResourceBundle srb = null;
  private JPanel jPanelDown;
  private JPanel jLogPanel;
  private JButton logButton;
  /**
   * True while the log button shows stop Log; startLog sets it back to false when the save dialog
   * is cancelled.
   */
  protected boolean isLogging;
  private Label logName;
  private JCheckBox logInCheckBox;
private JCheckBox logOutCheckBox;
private Label logSizeLabel;
private Label logSizeNameLabel;
private JButton clearRxButton;
private JButton clearTxButton;
private Timer timer;
protected boolean isGraphLogging;
private JButton insertTimeButton;
/**
 * Created on the first Load or Start test and reused afterwards; Save asks it to stop.
 */
private Waker waker;
/**
 * rovinka grafu
 */
private Graph drawing;

	public static void main(String[] args) 
	  {
	    // Only the first argument is examined: a help flag prints usage and exits with status 1,
	    // and anything else is passed on as a parameter file.
	    if (args.length > 0 && (args[0].equals("-h") || args[0].equals("-help"))) 
	    {
	      System.out.println("usage: java SerialDemo [configuration File]");
	      System.exit(1);
	    }
	    SerialTerminal jst = new SerialTerminal(args);
	    jst.setVisible(true);
	    jst.repaint();
	  }  

  public SerialTerminal(String[] args) 
  {
    super("JSerialTerminal v1.0");
    srb=new SoftResourceBundle(RESOURCE_NAME);
    // Geometry must be loaded before centerFrame runs below; any failure, including a missing
    // file, leaves an empty set, and centerFrame then falls back to screen-based defaults.
    try {
        config = new Properties();
        FileInputStream in = new FileInputStream(CONFIG_NAME);
        config.load(in);
        in.close();
      } catch (Exception e) 
      {
        System.out.println("new Config");
        config = new Properties();
      }
    // Config receives references to the same bundle and Properties object, so later puts into
    // config are visible through Config.
    Config.srb= srb;
    Config.config= config;
    parameters = new SerialParameters();

    // Registered before CloseHandler, so the configuration is stored before shutdown() exits the
    // JVM. Leaving by the Exit menu stores it too.
    addWindowListener(new WindowAdapter() {
	public void windowClosing(WindowEvent e) {
	    SerialTerminal.this.closing(e);
	    }
	});

    this.setPreferredSize(new Dimension( 400, 400 ));
    // These bounds are replaced right away by centerFrame, which sets size and location from
    // stored or computed geometry.
    this.setBounds(new Rectangle(0,0,600,600));
    centerFrame(this);
    addWindowListener(new CloseHandler(this));
    // Setup the File Menu for load, save, exit
    mb = new MenuBar();
    fileMenu = new Menu("File");
    openItem = new MenuItem("Load configuration");
    openItem.addActionListener(this);
    fileMenu.add(openItem);  
    saveItem = new MenuItem("Save configuration");
    saveItem.addActionListener(this);
    fileMenu.add(saveItem);
    exitItem = new MenuItem("Exit");
    exitItem.addActionListener(this);
    fileMenu.add(exitItem);  
    mb.add(fileMenu);
    helpMenu = new Menu("Help");
    helpItem =new MenuItem("About");
    helpItem.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent e) 
	  {
	  about();
	  }
	});
    helpMenu.add(helpItem);
    mb.add(helpMenu);
    this.setMenuBar(mb);

    drawing= new Graph();
    drawing.setPreferredSize(new Dimension(400,GRAPH_HEIGHT));
    this.add(drawing,"North");
    
    messagePanel = new Panel();
    messagePanel.setLayout(new GridLayout(2,1));
    messageAreaOut = new TextArea();
    messagePanel.add(messageAreaOut);
    messageAreaIn = new TextArea();
    messageAreaIn.setEditable(false);
    messagePanel.add(messageAreaIn);
    this.add(messagePanel,"Center");
    
    // The log panel must be built before the connection, because createLogPanel creates
    // logSizeLabel and the connection receives that label.
    this.jLogPanel = createLogPanel();
    this.connection= new SerialConnection(this,parameters,messageAreaOut,messageAreaIn,logSizeLabel,drawing);
    
    // Create a new configuration panel.
    configurationPanel = new ConfigurationPanel(this);

    // Create a button panel and add buttons to it.
    buttonPanel = new Panel();
    // Only Open Port starts enabled; portOpened and portClosed switch the other four buttons.
    openButton = new JButton("Open Port");
    openButton.addActionListener(this);
    buttonPanel.add(openButton);
    closeButton = new JButton("Close Port");
    closeButton.addActionListener(this);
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
    // Add the configuration panel and the button panel to the frame.
    Panel lowerPanel = new Panel();
    GridBagLayout gB = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    lowerPanel.setLayout(gB);
    // REMAINDER makes each component end its row, so the configuration panel and the button panel
    // stack vertically.
    c.gridwidth = GridBagConstraints.REMAINDER;
    gB.setConstraints(configurationPanel,c);
    // GridBagLayout copies the constraints when setConstraints is called, so this weight applies
    // to the button panel only.
    c.weightx = 1;
    lowerPanel.add(configurationPanel);
    gB.setConstraints(buttonPanel,c);
    lowerPanel.add(buttonPanel);

    jPanelDown= new JPanel();
    this.jPanelDown.setLayout(new BorderLayout());
    jPanelDown.add(lowerPanel,"Center");
    jPanelDown.add(jLogPanel, "West");
    this.add(jPanelDown, "South");

    // parseArgs fills parameters from the optional file; the following call resyncs the choices
    // for the case where no file was loaded.
    parseArgs(args);
    setConfigurationPanel();
    // Fires every 3 ms on the Swing event thread, driving ClockListener.
    this.timer = new Timer(3,new ClockListener());
    timer.start();
  }
  /**
   * Moves a point whose x runs across 0..DXMAX and wraps, while its y takes a random walk; the
   * point is held only inside this listener.
   */
  class ClockListener implements ActionListener
  {
	  int point[]= {0,100};
	  private int x=0;

	public void actionPerformed(ActionEvent e) {
		// point[0] takes x before the increment, so it runs from 0 to 1024 inclusive: at x=1024 it
		// records 1024, then x becomes 1025 and wraps to 0.
		point[0]=x++;
		if (x>SerialTerminal.DXMAX)
			x =0;
		    // (int)(Math.random()*15) is 0..14, so each step is between -7 and +7.
		    point[1]+=(int)(Math.random() * 15)-7;
		    // Out-of-range y moves back by only one per tick: from 198, a step of +5 gives 203,
		    // which is stored as 202, and later steps continue from there.
		    if (point[1] >= DYMAX)
		    	point[1]--;
		    if (point[1] <= 0)
		    	point[1]++;
		
	}
	  
  }
  /**
   * Help/About...
   */
public void about()
	{
	JOptionPane.showMessageDialog(this, new URLLabel("JSerialTerminal version 1.0<br><br>(c) 2007 Jan Novak<br>Check new version: ","http://www.serialterminal.example"));
	}
/**
 * Builds the 4x2 grid of logging controls and also creates logSizeLabel, which the constructor
 * later passes to SerialConnection, so this must run before the connection is built.
 */
private JPanel   createLogPanel()
	{
	logSizeLabel = new Label();
	logSizeNameLabel = new Label();
	JPanel lp =new JPanel();
	lp.setLayout(new GridLayout(4,2));
	logButton = new JButton();
	logButton.setText("start Log");
	lp.add(logButton);
	logButton.addActionListener( new ActionListener()
			{
			public void actionPerformed(ActionEvent e) 
			{
				// isLogging decides which way the toggle goes. Starting sets it true before
				// startLog, which resets it on cancel, so the label then shows whether logging
				// really began.
				if (isLogging )
					{
					SerialTerminal.this.isLogging= false;
					connection.stopLogging();
					logButton.setText("start Log");
					}
				else
				{
					SerialTerminal.this.isLogging	 =true;
					SerialTerminal.this.startLog();
					logButton.setText(isLogging ? "stop Log" : "start Log");
				}
			}
			});
	
	logName =new Label();
	logName.setText("Log name:");
	lp.add(logName);
	this.logSizeNameLabel.setText("Size log:");
	lp.add(logSizeNameLabel);
	lp.add(logSizeLabel);
	
	logInCheckBox = new JCheckBox();
	// The box labelled TX drives the log-in flag, and the RX box below drives the log-out flag.
	logInCheckBox.setText("Log TX:");
	logInCheckBox.setSelected(true);
	lp.add(logInCheckBox);
	logInCheckBox.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent e) 
	         {
	         parameters.setLogIn(logInCheckBox.isSelected());
	         }
	});
	logOutCheckBox = new JCheckBox();
	logOutCheckBox.setText("Log RX:");
	logOutCheckBox.setSelected(true);
	lp.add(logOutCheckBox);
	logOutCheckBox.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent e) 
	         {
	         parameters.setLogOut(logOutCheckBox.isSelected());
	         }
	});
	parameters.setLogIn(logInCheckBox.isEnabled());
	parameters.setLogOut(logOutCheckBox.isEnabled());
	
	// Each clear button empties one text area: RX clears the read-only received area, and TX
	// clears the editable outgoing one.
	this.clearRxButton = new JButton("Clear RX buffer");
	this.clearRxButton.addActionListener(new ActionListener(){

		public void actionPerformed(ActionEvent e) 
			{
			messageAreaIn.setText("");
			}
		});
	lp.add(this.clearRxButton);
	this.clearTxButton = new JButton("Clear TX buffer");
	this.clearTxButton.addActionListener(new ActionListener(){

		public void actionPerformed(ActionEvent e) 
			{
			messageAreaOut.setText("");
			}
		});
	lp.add(this.clearTxButton);
	
	this.insertTimeButton = new JButton("Insert Time");
	this.insertTimeButton.addActionListener(new ActionListener(){

		public void actionPerformed(ActionEvent e) 
			{
			// getOffset(now) gives the default zone's offset at this instant, daylight saving
			// included, and it is added to the epoch millis before formatting.
			long now = System.currentTimeMillis();
			messageAreaIn.append("\nTime " + Tools.millisecondsToString(now + TimeZone.getDefault().getOffset(now)));
			}
		});
	lp.add(this.insertTimeButton);
	
	
	return lp;
	
	}
/**
 * Asks for a log file with a save dialog. On approval it hands the file to the connection and
 * shows the file's name; otherwise it clears isLogging so the caller's label update shows start
 * Log.
 */
public void startLog()
	{
	        	JFileChooser jf =new JFileChooser();
	        	
	            int returnVal = jf.showSaveDialog(this);

	            if (returnVal == JFileChooser.APPROVE_OPTION) {
	            	connection.startLogging(jf.getSelectedFile());
	            	this.logName.setText("Name:"+jf.getSelectedFile().getName());
	            }
	            else isLogging = false;
		
	}   
  /**
   * Writes the current size and location as decimal strings under fw, fh, lx and ly, the form
   * centerFrame parses back.
   */
  void setConfig(){
    // remember frame size and location for the next startup
    int w = this.getSize().width;
    int h = this.getSize().height;
    config.put("fw", Integer.toString(w));
    config.put("fh", Integer.toString(h));
    int x = this.getLocation().x;
    int y = this.getLocation().y;
    config.put("lx", Integer.toString(x));
    config.put("ly", Integer.toString(y));
  }
	/**
	 * Uses the stored geometry when all four keys parse. A missing key gives parseInt(null), which
	 * throws, as does a non-number. The frame then gets three quarters of the screen, centred; on
	 * a 1920x1080 screen that is 1440x810 at 240,135.
	 */
	void centerFrame(SerialTerminal frame) 
    	{
    		Toolkit toolkit;
    		Dimension d;
    		int lx, ly;
    		int fw, fh;

    		toolkit = Toolkit.getDefaultToolkit();
    		try 
    		{
    			fw = (Integer.parseInt(((String) config.get("fw"))));
    			fh = (Integer.parseInt(((String) config.get("fh"))));
    			lx = (Integer.parseInt(((String) config.get("lx"))));
    			ly = (Integer.parseInt(((String) config.get("ly"))));
    		} catch (Exception ex) 
    		{
    			System.out.println("Spatny data");
    			d = toolkit.getScreenSize();
    			fw = (int) (d.getWidth() * 3 / 4);
    			fh = (int) (d.getHeight() * 3 / 4);
    			lx = (int) (d.getWidth() - fw) / 2;
    			ly = (int) (d.getHeight() - fh) / 2;
    			setConfig();
    		}

    		frame.setSize(fw, fh);
    		frame.setLocation(lx, ly);
    	}

  /**
   * Copies the current geometry into config and writes it to config.properties. Write errors are
   * only printed, so the exit that follows in both callers still happens.
   */
  protected void closing(WindowEvent e) {
		System.out.println("closing");
    setConfig();

    try {
      FileOutputStream out = new FileOutputStream(CONFIG_NAME);
      this.config.store(out, "comments");
      out.close();
    } catch (FileNotFoundException e1) {
      e1.printStackTrace();
    } catch (IOException e1) {
      e1.printStackTrace();
    }
  }
  public void setConfigurationPanel() {
    configurationPanel.setConfigurationPanel();
  }
  
  public void actionPerformed( ActionEvent evt )
  {
    // Every branch is tested in turn rather than with else-if; the command texts are distinct, so
    // at most one branch matches.
    String arg = evt.getActionCommand();

    if ( arg.equals( "Load" ) ) 
    {
    	// The Waker is built once on the current connection and shared with Start test.
    	if (waker ==null)
    		this.waker= new Waker(this.connection);
      	waker.start();
      
    }
    // Save only asks an existing Waker to stop; before the first Load or Start test it does
    // nothing.
    if ( arg.equals( "Save" ) ) 
    {
      	if (waker !=null)
      		this.waker.softStop();
      
    }
    // A loaded configuration goes through parseArgs just like a start-up argument, so the same
    // path lookup and loadParams apply.
    if ( arg.equals( "Load configuration" ) ) 
    {
      JFileChooser jf = new JFileChooser();
      if (jf.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        parseArgs(new String[] { jf.getSelectedFile().getPath() });
    }
    if ( arg.equals( "Save configuration" ) ) 
    {
      JFileChooser jf = new JFileChooser();
      if (jf.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
        writeFile(jf.getSelectedFile().getPath());
    }
    if ( arg.equals( "Exit" ) ) 
    {
      // closing does not use its event argument, so null is passed.
      closing(null);
      shutdown();
    }
    if ( arg.equals( "Open Port" ) ) 
    {
      // The button is disabled first so a second click cannot start another open while this one
      // runs. The panel's choices are copied into parameters just before openConnection uses them.
      openButton.setEnabled(false);
      Cursor oldCursor = this.getCursor(); 
      setNewCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
      configurationPanel.setParameters();
      try{
        connection.openConnection();

      }catch( SerialConnectionException e ) 
      {
        new AlertDialog( this,
          "Error Opening Port!",
          "Error opening port,",
          e.getMessage() + ".",
          "Select new settings, try again." );
        // On failure the button and cursor are restored, and the return skips portOpened.
        openButton.setEnabled(true);
        setNewCursor(oldCursor);
        return;
      }
      portOpened();
      setNewCursor(oldCursor);
    }
    if ( arg.equals( "Close Port" ) ) 
    {
      portClosed();
    }
    // testovaci tlacitko
    if ( arg.equals( "Start test" ) ) 
    {
    	// Sets the graph to x 0..DXMAX and y -50..DYMAX, starting at (0,100), then starts the
    	// shared Waker.
    	int[] minlim={0,-50};
        int[] maxlim={DXMAX,DYMAX};// maxlim[0]> minlim[0] && maxlim[1] > minlim[1]
        int[] start={0,100};
    	drawing.setDLimits(minlim, maxlim,start );

       if (waker ==null)
    		this.waker= new Waker(this.connection);
       waker.start();
    }
    // tlacitko uploady firmwaru
    if ( arg.equals( "Upload firmware" ) ) 
    {
      // Sent from a thread of its own, so the pauses between lines do not freeze the window.
      new Thread()
      {
      public void run()
        {
        try 
        {
        	int fine =      	0x3f2;
        	int nominal= 0x1312d; 
        	long serial_32bit = 0x1f14543l;
        	double calibration=0;

        	// The header is 'L', 'l', then the 32-bit value as four bytes, most significant first
        	// (shifts of 24, 16 and 8, then the low byte); write(int) keeps only the low eight
        	// bits of each.
        	connection.os.write('L');
        	connection.os.write('l');
			connection.os.write((int) (serial_32bit >> 24));
			connection.os.write((int) (serial_32bit >> 16));
			connection.os.write((int) (serial_32bit >> 8));
			connection.os.write((int) (serial_32bit & 0xFF));
        	// 'r' is followed by 2000 'i' bytes, each flushed on its own, and then 'f' before the
        	// file data.
        	connection.os.write('r');
        	for (int i=0;i<2000;i++)
        	{
        		connection.os.write('i');
        		connection.os.flush();
        	}
        	connection.os.write('f');
        	
            // pcmm.s is opened relative to the working directory. A missing file throws
            // FileNotFoundException, caught below as an IOException after the header has already
            // gone out.
            FileInputStream is = new FileInputStream(new File("pcmm.s"));
            int b;
            // The file is read and sent one byte at a time, with no buffering.
            while (( b =is.read() ) != -1)
            {
          		connection.os.write(b);
            	
                // pause after each line so the device can keep up
                if (b == '\n')
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
            }
            is.close();
        	
        } catch (IOException e1) 
        {
			e1.printStackTrace();
		}
        }
      }.start();
    }
    // tlacitko odemykani
    if ( arg.equals( "Unlock" ) ) 
    {
        // Runs on the event thread, unlike the upload. It sends the same 'L', 'l' and four-byte
        // header, then '6', 's', 'p', then fine as two bytes, high byte first.
        try 
        {
        	int fine =      	0x3f2;
        	int nominal= 0x1312d; 
        	long serial_32bit = 0x1f14543l;
        	double calibration=0;

        	connection.os.write('L');
        	connection.os.write('l');
			connection.os.write((int) (serial_32bit >> 24));
			connection.os.write((int) (serial_32bit >> 16));
			connection.os.write((int) (serial_32bit >> 8));
			connection.os.write((int) (serial_32bit & 0xFF));
        	connection.os.write('6');
        	connection.os.write('s');
        	connection.os.write('p');
        	
        	connection.os.write(fine>>8);
        	connection.os.write(fine &0xFF);
  } catch (IOException e1) 
        {
			e1.printStackTrace();
		}
      
    }
}
  
  /**
   * Enables the four port-dependent buttons and disables Open Port; it does not touch the
   * connection, which openConnection has already opened.
   */
  public void portOpened()
	 {
      openButton.setEnabled(false);  // Toggle button enabled states.
      closeButton.setEnabled(true);
      this.startTestButton.setEnabled(true);
      this.unlockButton.setEnabled(true);
      this.progButton.setEnabled(true);
	 }

  /**
   * Closes the connection first, then returns the buttons to their start-up state.
   */
  public void portClosed()
	 {
      connection.closeConnection();
      openButton.setEnabled(true);  // Toggle button enabled states.
      closeButton.setEnabled(false);
      this.startTestButton.setEnabled(false);
      this.unlockButton.setEnabled(false);
      this.progButton.setEnabled(false);
	 }
  /**
   * The cursor is set on both text areas as well, since they would otherwise keep showing their
   * own cursor.
   */
  private void setNewCursor( Cursor cursor ){
    this.setCursor( cursor );
    messageAreaIn.setCursor( cursor );
    messageAreaOut.setCursor( cursor );
  }

  /**
   * Writes the seven port settings under the same keys that loadParams reads, so a file saved here
   * can be loaded through Load configuration or given as the first argument.
   */
  private void writeFile( String fileName ) {
    FileOutputStream fs   = null;
    Properties       pros = new Properties();

    pros.put( "portName",        parameters.getPortName() );
    pros.put( "baudRate",        parameters.getBaudRateString() );
    pros.put( "flowControlIn",   parameters.getFlowControlInString() );
    pros.put( "flowControlOut",  parameters.getFlowControlOutString() );
    pros.put( "parity",          parameters.getParityString() );
    pros.put( "databits",        parameters.getDatabitsString() );
    pros.put( "stopbits",        parameters.getStopbitsString() );

    try{
      fs = new FileOutputStream( fileName );
    }catch( IOException e ){
      System.out.println("Could not open file for writiing");
    }

    pros.save( fs, "Serial Demo poperties" );
    try{
      fs.close();
    }catch( IOException e ){
      System.out.println("Could not close file for writiing");
    }
  }

  /**
   * ends the program.
   * 
   */
  private void shutdown() 
	  {
	  // Closes the port before System.exit(0); reached from CloseHandler and from the Exit menu.
	  this.connection.closeConnection();
	  System.exit(0);
	  }

  /**
   * Only args[0] is used; with no arguments, parameters stay as they were.
   */
  private void parseArgs( String[] args ){
    File     file;
    FileInputStream fis;

    if( args.length < 1 )
      return;

    file = new File( args[0] );

    // Try the cannonical name.  If that fails, then try the absolute path
    // relative to the current working directory.
    if( !file.exists() )
      file = new File( System.getProperty("user.dir") +
          System.getProperty("file.separator") + args[0] );
    if( file.exists() ){
      try{
        fis = new FileInputStream( file );
        props = new Properties();
        props.load( fis );
        fis.close();
        // Parameters change only after the whole file has loaded; an IOException is reported and
        // leaves them as they were.
        loadParams();
      }catch( IOException ioe ){
        System.out.println("Could not read file " + file);
      }
    }
  }

  /**
   * getProperty returns null for any absent key, and each setter receives that value as is. The
   * panel is resynced afterwards so its choices show the new values.
   */
  private void loadParams(){
    parameters.setPortName( props.getProperty( "portName" ) );
    parameters.setBaudRate( props.getProperty( "baudRate" ) );
    parameters.setFlowControlIn( props.getProperty( "flowControlIn" ) );
    parameters.setFlowControlOut( props.getProperty( "flowControlOut" ) );
    parameters.setParity( props.getProperty( "parity" ) );
    parameters.setDatabits( props.getProperty( "databits" ) );
    parameters.setStopbits( props.getProperty( "stopbits" ) );
    setConfigurationPanel();
  }

  /**
   * Custom <code>WindowAdapter</code> to handle window closing event.
   * 
   * @see WindowAdapter
   */
  class CloseHandler extends WindowAdapter 
  {
    SerialTerminal sd;

    public CloseHandler(SerialTerminal sd) 
    {
      this.sd = sd;
    }

    public void windowClosing(WindowEvent e) 
    {
      sd.shutdown();
    }
  }

  /**
   * 
   * Custom configuration panel that allows user to select communications
   * parameters.
   * 
   */
  class ConfigurationPanel extends Panel implements ItemListener 
  {
    /**
     * Owner of the alert dialogs raised from itemStateChanged.
     */
    private Frame  parent;

    private Label          portNameLabel;
    private Choice         portChoice;
    private Label          baudLabel;
    private Choice         baudChoice;
    private Label          flowControlInLabel;
    private Choice         flowChoiceIn;
    private Label          flowControlOutLabel;
    private Choice         flowChoiceOut;
    private Label          databitsLabel;
    private Choice         databitsChoice;
    private Label          stopbitsLabel;
    private Choice         stopbitsChoice;
    private Label          parityLabel;
    private Choice         parityChoice;

    /**
     * Construct the Configuration panel object and draw it on the screen.
     * 
     * 	  @param parent
     *            Construct the panel with the parent frame.
     */
    public ConfigurationPanel(Frame parent) {
      this.parent = parent;
      // The 4x4 grid holds the seven label/choice pairs in fourteen cells, filled row by row in
      // the order they are added.
      this.setLayout(new GridLayout( 4, 4));

      /*
       *  Add the port chooser components to the configuration panel.
       */
      portNameLabel = new Label("Port Name:", Label.LEFT);
      this.add(portNameLabel);
      portChoice = new Choice();
      portChoice.addItemListener(this);
      this.add(portChoice);
      listPortChoices();
      portChoice.select(parameters.getPortName());


      /*
       * Add baud rate chooser components to the configuration panel.
       */
      baudLabel = new Label("Baud Rate:", Label.LEFT);
      this.add(baudLabel);
      baudChoice = new Choice();
      baudChoice.addItem("300");
      baudChoice.addItem("2400");
      baudChoice.addItem("9600");
      baudChoice.addItem("14400");
      baudChoice.addItem("28800");
      baudChoice.addItem("38400");
      baudChoice.addItem("57600");
      baudChoice.addItem("115200");
      
      // Choice.select(String) leaves the selection unchanged when no item matches, so a stored
      // rate missing from this list shows the first item, 300.
      baudChoice.select((Integer.toString(parameters.getBaudRate())));
      baudChoice.addItemListener(this);
      this.add(baudChoice);


      /*
       * Add data flow control components to the configuration panel.
       */
      flowControlInLabel = new Label("Flow Control In:", Label.LEFT);
      this.add(flowControlInLabel);
      flowChoiceIn = new Choice();
      flowChoiceIn.addItem("None");
      flowChoiceIn.addItem("Xon/Xoff In");
      flowChoiceIn.addItem("RTS/CTS In");
      flowChoiceIn.select(parameters.getFlowControlInString());
      flowChoiceIn.addItemListener(this);
      this.add(flowChoiceIn);
      flowControlOutLabel = new Label("Flow Control Out:", Label.LEFT);
      this.add(flowControlOutLabel);
      flowChoiceOut = new Choice();
      flowChoiceOut.addItem("None");
      flowChoiceOut.addItem("Xon/Xoff Out");
      flowChoiceOut.addItem("RTS/CTS Out");
      flowChoiceOut.select(parameters.getFlowControlOutString());
      flowChoiceOut.addItemListener(this);
      this.add(flowChoiceOut);


      /*
       * Add data characteristics components to the configuration panel.
       */
      databitsLabel = new Label("Data Bits:", Label.LEFT);
      this.add(databitsLabel);
      databitsChoice = new Choice();
      databitsChoice.addItem("5");
      databitsChoice.addItem("6");
      databitsChoice.addItem("7");
      databitsChoice.addItem("8");
      databitsChoice.select(parameters.getDatabitsString());
      databitsChoice.addItemListener(this);
      this.add(databitsChoice);
      stopbitsLabel = new Label("Stop Bits:", Label.LEFT);
      this.add(stopbitsLabel);
      stopbitsChoice = new Choice();
      stopbitsChoice.addItem("1");
      stopbitsChoice.addItem("1.5");
      stopbitsChoice.addItem("2");
      stopbitsChoice.select(parameters.getStopbitsString());
      stopbitsChoice.addItemListener(this);
      this.add(stopbitsChoice);


      /*
       * Add the parity chooser to the configuration panel.
       */
      parityLabel = new Label("Parity:", Label.LEFT);
      this.add(parityLabel);
      parityChoice = new Choice();
      parityChoice.addItem("None");
      parityChoice.addItem("Even");
      parityChoice.addItem("Odd");
      // None is selected first as the fallback for when the stored parity string matches no item.
      parityChoice.select("None");
      parityChoice.select(parameters.getParityString());
      parityChoice.addItemListener(this);
      this.add(parityChoice);
    }

    /**
     * Method to resynchronize the GUI with the serial parameters object. Used
     * when port parameters are changed by some other control besides the
     * configuration panel's choice controls.
     * 
     */
    public void setConfigurationPanel() {
      // Pushes parameters into the choices. A programmatic select fires no ItemEvent, so this does
      // not call back into itemStateChanged.
      portChoice.select(parameters.getPortName());
      baudChoice.select(parameters.getBaudRateString());
      flowChoiceIn.select(parameters.getFlowControlInString());
      flowChoiceOut.select(parameters.getFlowControlOutString());
      databitsChoice.select(parameters.getDatabitsString());
      stopbitsChoice.select(parameters.getStopbitsString());
      parityChoice.select(parameters.getParityString());
    }

    /**
     * Method store the contents of the configuration panel GUI and store them in
     * the serial parameters object. Used to make sure that the communications
     * parameters are accurate.
     */
    public void setParameters() {
      // Copies each choice's selected text into parameters, the reverse of setConfigurationPanel;
      // Open Port calls it just before opening.
      parameters.setPortName(portChoice.getSelectedItem());
      parameters.setBaudRate(baudChoice.getSelectedItem());
      parameters.setFlowControlIn(flowChoiceIn.getSelectedItem());
      parameters.setFlowControlOut(flowChoiceOut.getSelectedItem());
      parameters.setDatabits(databitsChoice.getSelectedItem());
      parameters.setStopbits(stopbitsChoice.getSelectedItem());
      parameters.setParity(parityChoice.getSelectedItem());
    }

    /**
     * Check for communications ports and add their names to the Port Chooser
     * <code>Choice</code>.
     * 
     */
    @SuppressWarnings("unchecked")
	void listPortChoices() {
      // Adds only identifiers of type PORT_SERIAL, so parallel ports are left out, in the order
      // javax.comm enumerates them; the stored port name is then selected if present.
      CommPortIdentifier portId;
      Enumeration        en =  CommPortIdentifier.getPortIdentifiers();

      while (en.hasMoreElements()) {
        portId = (CommPortIdentifier) en.nextElement();
        if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
          portChoice.addItem(portId.getName());
      }
      portChoice.select(parameters.getPortName());
    }

    /**
     * Changes the port parameters if a port is open and if the parameter change
     * is supported.
     */
    public void itemStateChanged(ItemEvent e) {
      // While the port is open, a port change is refused and the panel is reset from parameters,
      // and any other choice is applied to the open connection at once. While the port is closed,
      // choices only go into parameters and take effect at the next open.
      if (connection.isOpen()) {
        if (e.getItemSelectable() == portChoice) {
          new AlertDialog(parent,
            "Port Open!",
            "Port can not",
            "be changed",
            "while a port is open.");
          setConfigurationPanel();
          return;
        }

        // Parameters are overwritten before the connection accepts them; on refusal the connection
        // puts the previous values back, and the panel is redrawn from them.
        setParameters();
        try{
          connection.setConnectionParameters();
        }catch (SerialConnectionException ex) {
          new AlertDialog(parent,
            "Unsupported Configuration!",
            "Configuration Parameter unsupported,",
            "select new value.",
            "Returning to previous configuration.");
          setConfigurationPanel();
        }
      }
      else setParameters();
    }
  }

}
