package pcmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import jst.VirtualLine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The console on virtual lines, its commands typed on standard input; the test plays the module.
 */
public class SerialTerminalTest {
	static final String CONNECTED = "Modul PCMM p\u010f\u017c\u02ddipojen";
	static final String KEY = "Ll\u0001\u00F1\u0045\u0043";

	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PipedOutputStream keys;
	private PrintStream stdout = System.out;
	private InputStream stdin = System.in;

	@Before
	public void setUp() throws Exception {
		keys = new PipedOutputStream();
		System.setIn(new PipedInputStream(keys));
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
		System.setIn(stdin);
	}

	String printedOnceItHolds(String part) throws InterruptedException {
		for (int i = 0; i < 500 && !printed.toString().contains(part); i++)
			Thread.sleep(20);
		return printed.toString();
	}

	static String ticks(String command, long ticks) {
		return command + (char) (ticks >> 24 & 0xFF) + (char) (ticks >> 16 & 0xFF) + (char) (ticks >> 8 & 0xFF)
				+ (char) (ticks & 0xFF);
	}

	@Test
	public void findsTheModuleBehindASilentLineAndTakesItsCommands() throws Exception {
		try (VirtualLine silent = new VirtualLine(); VirtualLine module = new VirtualLine()) {
			module.replies.put('l', "1");
			module.replies.put('O', "1");
			module.replies.put('F', "1");
			module.replies.put('g', "78125");
			System.setProperty("javax.comm.ports", silent.path + ":" + module.path);
			SerialTerminal terminal = new SerialTerminal(null);
			terminal.start();
			assertTrue(printedOnceItHolds(CONNECTED).contains(CONNECTED));
			String expected = KEY + "p\u0003\u00E8";
			assertEquals(expected, module.waitFor(expected));

			keys.write("s\n".getBytes());
			expected += "6s";
			assertEquals(expected, module.waitFor(expected));

			keys.write("p\n".getBytes());
			for (int i = 0; i < 50; i++)
				expected += ticks("F", (long) (i * 9765.625)) + ticks("O", (long) ((i + 0.05) * 9765.625));
			assertTrue(expected.contains(ticks("F", 9765) + ticks("O", 10253)));
			assertEquals(expected, module.waitFor(expected));

			keys.write("t\n".getBytes());
			expected += "g";
			assertEquals(expected, module.waitFor(expected));
			Field connection = SerialTerminal.class.getDeclaredField("connection");
			connection.setAccessible(true);
			SerialConnection line = (SerialConnection) connection.get(terminal);
			for (int i = 0; i < 100 && line.isWaitForData(); i++)
				Thread.sleep(20);
			keys.write("g\n".getBytes());
			assertTrue(printedOnceItHolds("8.0").contains(CONNECTED + "\n8.0\n"));

			keys.write("q\ncZ\nx".getBytes());
			terminal.join(5000);
			expected += "tZr";
			assertEquals(expected, module.waitFor(expected));
			assertFalse(line.isOpen());
			assertEquals(KEY, silent.received());
		}
	}

	@Test
	public void theEndOfTheInputResetsTheModuleAndEnds() throws Exception {
		try (VirtualLine module = new VirtualLine()) {
			module.replies.put('l', "1");
			System.setProperty("javax.comm.ports", module.path);
			SerialTerminal terminal = new SerialTerminal(null);
			terminal.start();
			printedOnceItHolds(CONNECTED);
			keys.close();
			terminal.join(5000);
			assertFalse(terminal.isAlive());
			assertEquals(KEY + "p\u0003\u00E8r", module.waitFor("r"));
		}
	}

	@Test
	public void aModuleThatRefusesTheKeyIsNotFound() throws Exception {
		try (VirtualLine module = new VirtualLine()) {
			module.replies.put('l', "0");
			System.setProperty("javax.comm.ports", module.path);
			SerialTerminal terminal = new SerialTerminal(null);
			terminal.start();
			terminal.join(5000);
			assertTrue(printed.toString().endsWith("Modul PCMM nenalezen.\n"));
			assertEquals(KEY, module.received());
		}
	}
}
