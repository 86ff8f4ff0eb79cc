/*
 * Drives the jst serial terminal window against a line whose far end the test reads and writes,
 * checking the settings panel filled from a parameters file, button states as the port opens and
 * closes, alerts, typed and received text, the log file and the firmware upload.
 */
package jst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Label;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.comm.SerialPort;
import javax.swing.JButton;

import org.junit.Test;

public class SerialTerminalTest extends WindowTests {
	/**
	 * Fixes the order of the flags that buttons() returns, so each expected list reads open,
	 * close, start test, unlock, prog.
	 */
	static final String[] BUTTONS = { "openButton", "closeButton", "startTestButton", "unlockButton", "progButton" };

	Frame open(String... args) {
		SerialTerminal w = new SerialTerminal(args);
		w.setVisible(true);
		return w;
	}

	List<Boolean> buttons() {
		List<Boolean> enabled = new ArrayList<Boolean>();
		for (String b : BUTTONS)
			enabled.add(((JButton) get(window, b)).isEnabled());
		return enabled;
	}

	@Test
	public void aParametersFileShowsInThePanelAndAMissingOneLeavesTheDefaults() throws Exception {
		// The panel lists port, baud rate, flow in, flow out, data bits, stop bits and parity;
		// flow out is not in the file, so it keeps None.
		window = open(params("portName=" + line.path + "\nbaudRate=38400\nflowControlIn=RTS/CTS In\ndatabits=7\n"
				+ "stopbits=2\nparity=Odd\n").getPath());
		assertEquals(Arrays.asList(line.path, "38400", "RTS/CTS In", "None", "7", "2", "Odd"), panel());
		window.dispose();
		window = open("no-such-file.properties");
		// subList(1, 7) skips the port name, which this test does not pin to a default.
		assertEquals(Arrays.asList("9600", "None", "None", "8", "1", "None"), panel().subList(1, 7));
	}

	@Test
	public void openAndClosePortTurnTheButtons() throws Exception {
		openOnLine();
		// While open, only the open button is off; closing flips all five.
		assertEquals(Arrays.asList(false, true, true, true, true), buttons());
		click("closeButton");
		assertEquals(Arrays.asList(true, false, false, false, false), buttons());
		assertFalse(((SerialConnection) get(window, "connection")).isOpen());
	}

	@Test
	public void aPortThatDoesNotExistGivesTheAlert() throws Exception {
		window = open(params("portName=" + missing + "\n").getPath());
		click("openButton");
		assertEquals(Arrays.asList("Error Opening Port!"), alerts);
		assertEquals(Arrays.asList(true, false, false, false, false), buttons());
	}

	@Test
	public void whileOpenThePortStaysAndAnotherBaudRateIsApplied() throws Exception {
		openOnLine();
		// Choosing another port while one is open gives the alert and leaves the selection on the
		// open port, yet a new baud rate reaches the open port at once.
		choose("portChoice", missing);
		assertEquals(Arrays.asList("Port Open!"), alerts);
		assertEquals(line.path, choice("portChoice").getSelectedItem());
		choose("baudChoice", "57600");
		SerialPort port = get(get(window, "connection"), "sPort");
		assertEquals(57600, port.getBaudRate());
	}

	@Test
	public void typedTextGoesOutAndReceivedTextShows() throws Exception {
		openOnLine();
		type("hi there");
		assertEquals("hi there", line.waitFor("hi there"));
		line.write("hello");
		assertTrue(rxOnceItHolds("hello").endsWith("hello"));
	}

	@Test
	public void theLogHoldsWhatWasSentAndReceivedAsTheFlagsSay() throws Exception {
		openOnLine();
		File log = File.createTempFile("serial", ".log");
		log.deleteOnExit();
		answer = log;
		click("logButton");
		type("ab");
		line.waitFor("ab");
		line.write("XY");
		rxOnceItHolds("XY");
		((javax.swing.JCheckBox) get(window, "logOutCheckBox")).doClick(0);
		line.write("ZZ");
		rxOnceItHolds("ZZ");
		type("c");
		line.waitFor("abc");
		assertEquals("abXYc", new String(Files.readAllBytes(log.toPath()), "ISO-8859-1"));
		assertEquals("5", ((Label) get(window, "logSizeLabel")).getText());
	}

	@Test
	public void uploadFirmwareSendsPcmmSFromTheWorkingDirectory() throws Exception {
		// ten lines, a second of pauses between them
		String firmware = "S00600004844521B\n".repeat(9) + "S9030000FC\n";
		File file = new File("pcmm.s");
		Files.write(file.toPath(), firmware.getBytes("ISO-8859-1"));
		try {
			openOnLine();
			// The click must return in under 500 while sending goes on; the far end then holds
			// KEY, 'r', 2000 'i' bytes, 'f' and the file's text, in that order.
			assertTrue(clickOnEventThread("progButton") < 500);
			assertEquals(KEY + "r" + "i".repeat(2000) + "f" + firmware, line.waitFor(firmware));
		} finally {
			file.delete();
		}
	}
}
