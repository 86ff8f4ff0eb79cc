/*
 * Each setting is held as a javax.comm int, and its string form goes through parallel name and
 * value arrays, where the name at index i stands for the value at index i. String setters look a
 * name up with value(), string getters turn the stored value back with name(), and the int setters
 * store any number unchecked, so a value missing from its array reads back as a null string.
 */
package jst;

import javax.comm.SerialPort;

/**
 * The settings of a serial line: read and set as the strings that the configuration panel lists,
 * kept as the values that javax.comm takes. A null string, a key that a parameters file lacks,
 * leaves the value as it was. logIn and logOut are the "Log TX" and "Log RX" flags.
 */
public class SerialParameters {
	/**
	 * Paired with FLOW_IN_VALUES by position: an entry added to one array needs its partner at the
	 * same index in the other, and the same holds for each pair below.
	 */
	private static final String[] FLOW_IN = { "None", "Xon/Xoff In", "RTS/CTS In" };
	private static final int[] FLOW_IN_VALUES = { SerialPort.FLOWCONTROL_NONE, SerialPort.FLOWCONTROL_XONXOFF_IN,
			SerialPort.FLOWCONTROL_RTSCTS_IN };
	private static final String[] FLOW_OUT = { "None", "Xon/Xoff Out", "RTS/CTS Out" };
	private static final int[] FLOW_OUT_VALUES = { SerialPort.FLOWCONTROL_NONE, SerialPort.FLOWCONTROL_XONXOFF_OUT,
			SerialPort.FLOWCONTROL_RTSCTS_OUT };
	private static final String[] PARITY = { "None", "Even", "Odd" };
	private static final int[] PARITY_VALUES = { SerialPort.PARITY_NONE, SerialPort.PARITY_EVEN, SerialPort.PARITY_ODD };
	private static final String[] DATABITS = { "5", "6", "7", "8" };
	private static final int[] DATABITS_VALUES = { SerialPort.DATABITS_5, SerialPort.DATABITS_6, SerialPort.DATABITS_7,
			SerialPort.DATABITS_8 };
	private static final String[] STOPBITS = { "1", "1.5", "2" };
	private static final int[] STOPBITS_VALUES = { SerialPort.STOPBITS_1, SerialPort.STOPBITS_1_5, SerialPort.STOPBITS_2 };

	private String portName = "";
	/**
	 * The defaults are 9600 baud, 8 data bits, 1 stop bit, no parity and no flow control in either
	 * direction.
	 */
	private int baudRate = 9600;
	private int flowControlIn = SerialPort.FLOWCONTROL_NONE;
	private int flowControlOut = SerialPort.FLOWCONTROL_NONE;
	private int databits = SerialPort.DATABITS_8;
	private int stopbits = SerialPort.STOPBITS_1;
	private int parity = SerialPort.PARITY_NONE;
	private boolean logIn;
	private boolean logOut;

	// The value listed under name; a name not listed, null among them, gives old.
	private static int value(String[] names, int[] values, String name, int old) {
		// A linear scan that returns the first match, e.g. the name "7" in DATABITS hits index 2
		// and gives DATABITS_7.
		for (int i = 0; i < names.length; i++)
			if (names[i].equals(name))
				return values[i];
		return old;
	}

	private static String name(String[] names, int[] values, int value) {
		// The reverse scan; a value found in no entry, such as RTS/CTS In and Xon/Xoff In or'ed
		// together, gives null.
		for (int i = 0; i < values.length; i++)
			if (values[i] == value)
				return names[i];
		return null;
	}

	public void setPortName(String portName) {
		if (portName != null)
			this.portName = portName;
	}

	public String getPortName() {
		return portName;
	}

	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}

	public void setBaudRate(String baudRate) {
		// Any integer text is taken, not just the rates the panel lists, e.g. "19200"; text that
		// is not a number makes parseInt throw NumberFormatException.
		if (baudRate != null)
			this.baudRate = Integer.parseInt(baudRate);
	}

	public int getBaudRate() {
		return baudRate;
	}

	public String getBaudRateString() {
		return Integer.toString(baudRate);
	}

	public void setFlowControlIn(int flowControlIn) {
		this.flowControlIn = flowControlIn;
	}

	public void setFlowControlIn(String flowControlIn) {
		// A string from the other direction, such as "Xon/Xoff Out", keeps the old value, since
		// only the FLOW_IN names are searched here.
		this.flowControlIn = value(FLOW_IN, FLOW_IN_VALUES, flowControlIn, this.flowControlIn);
	}

	public int getFlowControlIn() {
		return flowControlIn;
	}

	public String getFlowControlInString() {
		return name(FLOW_IN, FLOW_IN_VALUES, flowControlIn);
	}

	public void setFlowControlOut(int flowControlOut) {
		this.flowControlOut = flowControlOut;
	}

	public void setFlowControlOut(String flowControlOut) {
		this.flowControlOut = value(FLOW_OUT, FLOW_OUT_VALUES, flowControlOut, this.flowControlOut);
	}

	public int getFlowControlOut() {
		return flowControlOut;
	}

	public String getFlowControlOutString() {
		return name(FLOW_OUT, FLOW_OUT_VALUES, flowControlOut);
	}

	public void setDatabits(int databits) {
		this.databits = databits;
	}

	public void setDatabits(String databits) {
		this.databits = value(DATABITS, DATABITS_VALUES, databits, this.databits);
	}

	public int getDatabits() {
		return databits;
	}

	public String getDatabitsString() {
		return name(DATABITS, DATABITS_VALUES, databits);
	}

	public void setStopbits(int stopbits) {
		this.stopbits = stopbits;
	}

	public void setStopbits(String stopbits) {
		this.stopbits = value(STOPBITS, STOPBITS_VALUES, stopbits, this.stopbits);
	}

	public int getStopbits() {
		return stopbits;
	}

	public String getStopbitsString() {
		return name(STOPBITS, STOPBITS_VALUES, stopbits);
	}

	public void setParity(int parity) {
		this.parity = parity;
	}

	public void setParity(String parity) {
		this.parity = value(PARITY, PARITY_VALUES, parity, this.parity);
	}

	public int getParity() {
		return parity;
	}

	public String getParityString() {
		return name(PARITY, PARITY_VALUES, parity);
	}

	/**
	 * SerialConnection.send reads this flag for each typed byte it writes, and received reads
	 * logOut for incoming bytes.
	 */
	public void setLogIn(boolean logIn) {
		this.logIn = logIn;
	}

	public boolean isLogIn() {
		return logIn;
	}

	public void setLogOut(boolean logOut) {
		this.logOut = logOut;
	}

	public boolean isLogOut() {
		return logOut;
	}
}
