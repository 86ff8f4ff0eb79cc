// Stands in for the Java Communications API (javax.comm), handing on to jSerialComm.
package javax.comm;

import java.io.InputStream;
import java.io.OutputStream;

import com.fazecast.jSerialComm.SerialPortDataListener;

/**
 * An open serial port. Its constants are the values that jSerialComm takes.
 */
public class SerialPort {
	public static final int DATABITS_5 = 5;
	public static final int DATABITS_6 = 6;
	public static final int DATABITS_7 = 7;
	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;
	public static final int STOPBITS_1_5 = com.fazecast.jSerialComm.SerialPort.ONE_POINT_FIVE_STOP_BITS;
	public static final int STOPBITS_2 = com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS;
	public static final int PARITY_NONE = com.fazecast.jSerialComm.SerialPort.NO_PARITY;
	public static final int PARITY_ODD = com.fazecast.jSerialComm.SerialPort.ODD_PARITY;
	public static final int PARITY_EVEN = com.fazecast.jSerialComm.SerialPort.EVEN_PARITY;
	public static final int FLOWCONTROL_NONE = com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_DISABLED;
	public static final int FLOWCONTROL_RTSCTS_IN = com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_RTS_ENABLED;
	public static final int FLOWCONTROL_RTSCTS_OUT = com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_CTS_ENABLED;
	public static final int FLOWCONTROL_XONXOFF_IN = com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_XONXOFF_IN_ENABLED;
	public static final int FLOWCONTROL_XONXOFF_OUT = com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED;

	private com.fazecast.jSerialComm.SerialPort port;
	private SerialPortEventListener listener;

	SerialPort(com.fazecast.jSerialComm.SerialPort port) {
		this.port = port;
	}

	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException {
		if (!port.setComPortParameters(baudRate, dataBits, stopBits, parity))
			throw new UnsupportedCommOperationException("Port " + port.getSystemPortPath() + " refuses these settings");
	}

	public void setFlowControlMode(int flowControl) throws UnsupportedCommOperationException {
		if (!port.setFlowControl(flowControl))
			throw new UnsupportedCommOperationException("Port " + port.getSystemPortPath() + " refuses this flow control");
	}

	public int getBaudRate() {
		return port.getBaudRate();
	}

	public int getDataBits() {
		return port.getNumDataBits();
	}

	public int getStopBits() {
		return port.getNumStopBits();
	}

	public int getParity() {
		return port.getParity();
	}

	public int getFlowControlMode() {
		return port.getFlowControlSettings();
	}

	public InputStream getInputStream() {
		return port.getInputStream();
	}

	public OutputStream getOutputStream() {
		return port.getOutputStream();
	}

	public void addEventListener(SerialPortEventListener listener) {
		// A second call here replaces the listener, whereas javax.comm allows one listener and
		// throws TooManyListenersException on another.
		this.listener = listener;
	}

	/**
	 * From now on the listener hears of each arrival of data.
	 */
	public void notifyOnDataAvailable(boolean enable) {
		// The enable argument is ignored in this stub: even false adds a data listener, whereas in
		// javax.comm false turns data notification off.
		port.addDataListener(new SerialPortDataListener() {
			public int getListeningEvents() {
				return com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
			}

			public void serialEvent(com.fazecast.jSerialComm.SerialPortEvent event) {
				listener.serialEvent(new SerialPortEvent(SerialPort.this));
			}
		});
	}

	public void close() {
		port.closePort();
	}
}
