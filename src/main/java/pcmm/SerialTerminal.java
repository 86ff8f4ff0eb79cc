/*
 * Runs as a console thread that scans the serial ports for a PCMM module and unlocks the first one
 * that answers with a four-byte code. It then turns single characters read from standard input
 * into byte commands on that connection until it reads 'x' or end of input. Replies are read by
 * the connection in a receive mode that each command sets first. isPCMMConnected, set only by a
 * successful unlock, guards close, readTime and getTime.
 */
package pcmm;

import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.comm.CommPortIdentifier;
import javax.swing.Timer;

public class SerialTerminal extends Thread{

	private static final long serialVersionUID=8050903690406655551L;
	/**
	 * Counts 1 ms sleeps, so a wait gives up after roughly 200 ms.
	 */
	private static final int RCV_TIMEOUT = 200;
	public Properties config;

	// elements for the serial connection
	private SerialParameters parameters;
	private SerialConnection connection;

	SoftResourceBundle srb = null;

	protected boolean isLogging;
	private Timer timer;
	protected boolean isGraphLogging;
	private Label info;


	private boolean isPCMMConnected = false;
	
	
	
	/**
	 * A null label sends all status messages to standard output.
	 */
	public static void main(String[] args){
		SerialTerminal terminal = new SerialTerminal(null);
		terminal.start();
	}
	
	



	public void close() {
		if(isPCMMConnected){connection.closeConnection();}
	}
	
	
	/**
	 * TIME receive mode is set before 'g' is written, so the reply is read in that mode.
	 */
	private void readTime(){
	   if(isPCMMConnected){
		  connection.startReceive(SerialConnection.ReceiveMode.TIME);
		  try{
			  connection.os.write('g');
	      }catch(IOException e){e.printStackTrace();}
	   }
	}
	
	/**
	 * Prints the connection's current time without requesting a new one; readTime does the
	 * request.
	 */
	private void getTime(){
		   if(isPCMMConnected){
			   System.out.println(connection.getTime());
		   }
	}
	
	public void startPCMM(){
		  try{
			  connection.os.write('s');
	      }catch(IOException e){e.printStackTrace();}
	}
	
	public void stopPCMM(){
		try{
			connection.os.write('t');
		}catch(IOException e){e.printStackTrace();}
	}
	
	
	/**
	 * Retries startReceive with the time until it returns true, sleeping 1 ms between tries. The
	 * loop ends only when a try is accepted. The countdown only decides whether "-" is printed.
	 * The method always returns true.
	 */
	public boolean setTime(double time, boolean isOn){
	   try {
		   int timeout = RCV_TIMEOUT;
		    boolean free;
		    do{
		    	if(isOn)
		    		free = connection.startReceive(SerialConnection.ReceiveMode.ON_TIME, time);
		    	else
		    		free = connection.startReceive(SerialConnection.ReceiveMode.OFF_TIME, time);
		    	
		    	if(free)
		    		{break;}
			      else
			      {
				        try{sleep(1);timeout--;}
				        catch (InterruptedException e){e.printStackTrace();}
			      }
		    }while(!free);
		      if(timeout<=0) System.out.print ("-");
	    }catch(Exception e){e.printStackTrace();}
	    return true;
	}

	
	public void run() {
	    // Search the serial ports for a PCMM module that accepts the unlock code
	    Enumeration en = CommPortIdentifier.getPortIdentifiers();
	    // One connection object is reused for every port; only the port name in parameters
	    // changes.
	    connection = new SerialConnection(this, parameters);

	    while (en.hasMoreElements()){
	        CommPortIdentifier portId = (CommPortIdentifier) en.nextElement();
	        if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL){
	        	System.out.print(portId.getName()+",");
	        	
	        	try {
	        		parameters.setPortName(portId.getName());
	        		connection.openConnection();
	        		long lock=32589123;
	        		double time=0.0;
		            try {
		        		connection.os.write('L');
		    	        // The receive mode is set after 'L' and before 'l' and the code bytes are
		    	        // written.
		    	        connection.startReceive(SerialConnection.ReceiveMode.UNLOCK);
		                connection.os.write('l');
		                // OutputStream.write keeps only the low eight bits, so these four writes
		                // send the code most significant byte first.
		                connection.os.write((int)(lock>>24));
		                connection.os.write((int)(lock>>16));
		                connection.os.write((int)(lock>>8));
		                connection.os.write((int)(lock&0xff));
			       
		    	    	int timeout=RCV_TIMEOUT;
					    // The loop polls once per millisecond until data has arrived or the count
					    // runs out.
					    while(connection.isWaitForData() && timeout-- > 0){
					    	try{sleep(1);}catch (InterruptedException e) {e.printStackTrace();}
					    }
						// A port that times out or does not report unlocked is closed and the scan
						// moves on. The first unlocked port ends the scan.
						if(timeout <= 0 || !connection.isUnlocked()){
							connection.closeConnection();
							continue;
						}else{
							isPCMMConnected = true;
							if(info != null){info.setText("Modul PCMM p\u010f\u017c\u02ddipojen");}
							else{System.out.println("Modul PCMM p\u010f\u017c\u02ddipojen");}
							break;
						}
					} catch (IOException e){
						System.out.println("er1");
						e.printStackTrace();
						connection.closeConnection();
						continue;
					}
	        	} catch (SerialConnectionException e){
	        		System.out.println("er2");
	        		e.printStackTrace();
	        		continue;
	        	}
	        }
	    }
	    
	    // Without a module the command loop is never entered.
	    if(!isPCMMConnected){
	    	if(info != null){info.setText("Modul PCMM nenalezen.");}
			else{System.out.println("Modul PCMM nenalezen.");}
			return;
	    }
		double tm = 0;

		int c;
		setPwm(1000);
//Main Program
		try{
			// Characters other than the listed commands, including newlines, are read and ignored.
			while((c=System.in.read())!='x' && c!=-1){
				if(c=='g'){
					getTime();
				}
				if(c=='t'){
					readTime();
				}
				if(c=='s'){
					// Resets the pulse clock, then writes '6' followed by the start byte 's'.
					tm=0.0;sendChar('6');startPCMM(); 
				}
				// Queues 50 pulses one second apart: off at tm, on at tm+0.05. From tm=0 that
				// gives 0.0/0.05, 1.0/1.05, and so on. tm carries over between presses until 's'
				// resets it.
				if(c=='p'){
					for(int i=0;i<50;i++){					
					setTime(tm,false); 
					setTime(tm+0.05,true); 
					tm=tm+1.0;
					}
				}
				if(c=='q'){
					stopPCMM();
				}
				if(c=='c'){
					// Forwards the next input byte as it is.
					c=System.in.read();sendChar((char)c);
				}
			}
		}catch(IOException e){e.printStackTrace();}
		
		// On exit, 'r' is written before the connection is closed.
		try{connection.os.write('r');}catch(IOException e){e.printStackTrace();}
		close();
		this.interrupt();
	}
	



	public void sendChar(char c){
		try{ 
		connection.os.write(c);
	    	  }
	    catch(IOException e){e.printStackTrace();}
	}




	/**
	 * Sends 'p' and then the value as two bytes, high byte first; 1000 becomes 3 and 232. Only the
	 * low 16 bits of pwm reach the module.
	 */
	public void setPwm(int pwm) {try{
		connection.os.write('p');
		connection.os.write( pwm >>8  );
		connection.os.write(  pwm & 0xff);

	}catch(IOException e){e.printStackTrace();}
	}
	
	public SerialTerminal(Label info) {
		this.info = info;
		parameters = new SerialParameters();
	}

	

	class ClockListener implements ActionListener {
		private int x=0;

		public void actionPerformed(ActionEvent e) {
			}
	}
	



	public void portClosed() {
	    connection.closeConnection();
	}





	private void shutdown() {
	    connection.closeConnection();
	}

	/**
	 * Closes the connection when the window closes.
	 */
	class CloseHandler extends WindowAdapter {
		SerialTerminal sd;
		public CloseHandler(SerialTerminal sd) {
			this.sd=sd;
	    }
		public void windowClosing(WindowEvent e) {
			sd.shutdown();
		}
	}

	class ConfigurationPanel extends Panel implements ItemListener {

		private static final long serialVersionUID = -2684720154846850930L;

		/**
		 * Prints every serial port name, then the currently configured port name.
		 */
		void listPortChoices() {
		    CommPortIdentifier portId;

		    Enumeration en = CommPortIdentifier.getPortIdentifiers();

		    // iterate through the ports
		    while (en.hasMoreElements()) {
		        portId = (CommPortIdentifier) en.nextElement();
		        if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
		            System.out.print(portId.getName()+",");
		        }
		    }
		    
		    System.out.print(parameters.getPortName());
		}

		public void itemStateChanged(ItemEvent e) {
	        // New parameters are applied only while the connection is open.
	        if (connection.isOpen()) {
	            try {
	                connection.setConnectionParameters();
	            } catch (SerialConnectionException e1) {
	                e1.printStackTrace();
	            }
	        }

		}
	}

}
