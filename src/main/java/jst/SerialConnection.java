package jst;

import java.awt.Color;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

/**
 * The serial line of a window: what is typed into the TX area goes out, what comes in is appended
 * to the RX area, and while logging both go into the log file as the "Log TX" and "Log RX" flags
 * say. While isWait4AD is set, the reply line is an A/D reading, drawn on the graph instead.
 */
public class SerialConnection implements SerialPortEventListener {
	public OutputStream os;
	// Set by Waker before it asks for a reading with 'w'; cleared once the reading has come.
	public volatile boolean isWait4AD;

	private SerialParameters parameters;
	private TextArea messageAreaIn;
	private Label logSizeLabel;
	private Graph drawing;
	private SerialPort sPort;
	private InputStream is;
	private boolean open = false;
	private FileOutputStream log;
	private File logFile;
	private StringBuilder reading = new StringBuilder();
	private int x = 0;

	/**
	 * The owner is not used; UploadFirmware passes null. A null TX area sends nothing typed.
	 */
	public SerialConnection(SerialTerminal owner, SerialParameters parameters, TextArea messageAreaOut,
			TextArea messageAreaIn, Label logSizeLabel, Graph drawing) {
		this.parameters = parameters;
		this.messageAreaIn = messageAreaIn;
		this.logSizeLabel = logSizeLabel;
		this.drawing = drawing;
		if (messageAreaOut != null)
			messageAreaOut.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent e) {
					send(e.getKeyChar());
				}
			});
	}

	public void openConnection() throws SerialConnectionException {
		try {
			sPort = CommPortIdentifier.getPortIdentifier(parameters.getPortName()).open("SerialTerminal", 2000);
		} catch (NoSuchPortException | PortInUseException e) {
			throw new SerialConnectionException(e.getMessage());
		}
		try {
			setPortParameters();
		} catch (UnsupportedCommOperationException e) {
			sPort.close();
			throw new SerialConnectionException(e.getMessage());
		}
		os = sPort.getOutputStream();
		is = sPort.getInputStream();
		sPort.addEventListener(this);
		sPort.notifyOnDataAvailable(true);
		open = true;
	}

	/**
	 * Applies the parameters to the open port. When the port refuses them, the previous values go
	 * back on the port and into the parameters before this throws.
	 */
	public void setConnectionParameters() throws SerialConnectionException {
		int oldBaudRate = sPort.getBaudRate();
		int oldDatabits = sPort.getDataBits();
		int oldStopbits = sPort.getStopBits();
		int oldParity = sPort.getParity();
		int oldFlowControl = sPort.getFlowControlMode();
		try {
			setPortParameters();
		} catch (UnsupportedCommOperationException e) {
			parameters.setBaudRate(oldBaudRate);
			parameters.setDatabits(oldDatabits);
			parameters.setStopbits(oldStopbits);
			parameters.setParity(oldParity);
			parameters.setFlowControlIn(oldFlowControl & (SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_XONXOFF_IN));
			parameters.setFlowControlOut(oldFlowControl & (SerialPort.FLOWCONTROL_RTSCTS_OUT | SerialPort.FLOWCONTROL_XONXOFF_OUT));
			try {
				setPortParameters();
			} catch (UnsupportedCommOperationException e2) {
				e2.printStackTrace();
			}
			throw new SerialConnectionException(e.getMessage());
		}
	}

	private void setPortParameters() throws UnsupportedCommOperationException {
		sPort.setSerialPortParams(parameters.getBaudRate(), parameters.getDatabits(), parameters.getStopbits(),
				parameters.getParity());
		sPort.setFlowControlMode(parameters.getFlowControlIn() | parameters.getFlowControlOut());
	}

	public void closeConnection() {
		if (!open)
			return;
		open = false;
		sPort.close();
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * The next reply line is a reading.
	 */
	public void startReceive() {
		reading.setLength(0);
	}

	private void send(char c) {
		if (!open)
			return;
		try {
			os.write(c);
			if (parameters.isLogIn())
				log(new byte[] { (byte) c }, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void serialEvent(SerialPortEvent event) {
		try {
			byte[] b = new byte[is.available()];
			received(b, is.read(b));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles n bytes that the port has received.
	 */
	protected void received(byte[] b, int n) {
		if (parameters.isLogOut())
			log(b, n);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < n; i++) {
			if (!isWait4AD)
				text.append((char) (b[i] & 0xFF));
			else if (b[i] == '\n')
				draw(Integer.parseInt(reading.toString().trim()));
			else if (b[i] != '\r')
				reading.append((char) b[i]);
		}
		if (text.length() > 0)
			messageAreaIn.append(text.toString());
	}

	// One step right a reading, back to 0 after SerialTerminal.DXMAX.
	private void draw(int value) {
		drawing.drawXY(new int[] { x++, value }, Color.BLACK);
		if (x > SerialTerminal.DXMAX)
			x = 0;
		isWait4AD = false;
	}

	public synchronized void startLogging(File file) {
		try {
			log = new FileOutputStream(file);
			logFile = file;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void stopLogging() {
		if (log == null)
			return;
		try {
			log.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		log = null;
	}

	private synchronized void log(byte[] b, int n) {
		if (log == null)
			return;
		try {
			log.write(b, 0, n);
		} catch (IOException e) {
			e.printStackTrace();
		}
		logSizeLabel.setText(Long.toString(logFile.length()));
	}
}
