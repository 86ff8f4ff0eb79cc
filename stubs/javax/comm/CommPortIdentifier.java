// Stands in for the Java Communications API (javax.comm), handing on to jSerialComm.
package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

import com.fazecast.jSerialComm.SerialPortInvalidPortException;

/**
 * Names a serial port. The ports are the serial ports that jSerialComm finds, then each device
 * path named in the system property javax.comm.ports (paths separated by ':').
 */
public class CommPortIdentifier {
	public static final int PORT_SERIAL = 1;

	private String name;

	private CommPortIdentifier(String name) {
		this.name = name;
	}

	public static Enumeration<CommPortIdentifier> getPortIdentifiers() {
		Vector<CommPortIdentifier> ports = new Vector<CommPortIdentifier>();
		for (com.fazecast.jSerialComm.SerialPort port : com.fazecast.jSerialComm.SerialPort.getCommPorts())
			ports.add(new CommPortIdentifier(port.getSystemPortPath()));
		String named = System.getProperty("javax.comm.ports");
		if (named != null)
			for (String path : named.split(":"))
				ports.add(new CommPortIdentifier(path));
		return ports.elements();
	}

	public static CommPortIdentifier getPortIdentifier(String name) throws NoSuchPortException {
		try {
			com.fazecast.jSerialComm.SerialPort.getCommPort(name);
		} catch (SerialPortInvalidPortException e) {
			throw new NoSuchPortException("No such port " + name);
		}
		return new CommPortIdentifier(name);
	}

	public String getName() {
		return name;
	}

	public int getPortType() {
		return PORT_SERIAL;
	}

	/**
	 * Opens the port for this program alone; writes block until the bytes are out.
	 */
	public SerialPort open(String appName, int timeout) throws PortInUseException {
		com.fazecast.jSerialComm.SerialPort port = com.fazecast.jSerialComm.SerialPort.getCommPort(name);
		port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_WRITE_BLOCKING, 0, 0);
		if (!port.openPort())
			throw new PortInUseException("Port " + name + " is in use or can not be opened");
		return new SerialPort(port);
	}
}
