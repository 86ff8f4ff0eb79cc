package jst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * What both windows do, on a virtual line. Alerts are closed, and file choosers answered with
 * answer, from another thread.
 */
public abstract class WindowTests {
	static final String KEY = "Ll\u0001\u00F1\u0045\u0043";
	static final String[] CHOICES = { "portChoice", "baudChoice", "flowChoiceIn", "flowChoiceOut", "databitsChoice",
			"stopbitsChoice", "parityChoice" };
	static final List<String> alerts = new CopyOnWriteArrayList<String>();
	static volatile File answer;

	protected VirtualLine line;
	protected String missing;
	protected Frame window;

	static {
		Thread closer = new Thread() {
			public void run() {
				while (true) {
					for (Window w : Window.getWindows()) {
						if (w instanceof AlertDialog && w.isShowing()) {
							alerts.add(((AlertDialog) w).getTitle());
							w.dispose();
						}
						if (w instanceof JDialog && w.isShowing()) {
							final Component c = ((JDialog) w).getContentPane().getComponent(0);
							if (c instanceof JFileChooser)
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										((JFileChooser) c).setSelectedFile(answer);
										((JFileChooser) c).approveSelection();
									}
								});
						}
					}
					try {
						sleep(50);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		closer.setDaemon(true);
		closer.start();
	}

	/** The window as main makes it, shown. */
	abstract Frame open(String... args);

	@Before
	public void setUp() throws Exception {
		line = new VirtualLine();
		missing = line.path + "-missing";
		System.setProperty("javax.comm.ports", line.path + ":" + missing);
		alerts.clear();
	}

	@After
	public void tearDown() {
		if (window != null) {
			Waker waker = get(window, "waker");
			if (waker != null)
				waker.softStop();
			((SerialConnection) get(window, "connection")).closeConnection();
			window.dispose();
		}
		line.close();
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static File params(String text) throws Exception {
		File f = File.createTempFile("params", ".properties");
		f.deleteOnExit();
		Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
		return f;
	}

	void openOnLine() throws Exception {
		window = open(params("portName=" + line.path + "\n").getPath());
		click("openButton");
		assertTrue(((SerialConnection) get(window, "connection")).isOpen());
	}

	void click(String button) {
		((JButton) get(window, button)).doClick(0);
	}

	void type(String text) {
		TextArea tx = get(window, "messageAreaOut");
		for (char c : text.toCharArray())
			for (KeyListener k : tx.getKeyListeners())
				k.keyTyped(new KeyEvent(tx, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
	}

	Choice choice(String name) {
		return get(get(window, "configurationPanel"), name);
	}

	List<String> panel() {
		List<String> shown = new ArrayList<String>();
		for (String c : CHOICES)
			shown.add(choice(c).getSelectedItem());
		return shown;
	}

	void choose(String name, String item) {
		Choice c = choice(name);
		c.select(item);
		c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
	}

	void menu(String item) {
		MenuItem m = get(window, item);
		m.dispatchEvent(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, m.getActionCommand()));
	}

	/** Clicks on the event thread, as a user does: the milliseconds until the window answers again. */
	long clickOnEventThread(final String button) throws Exception {
		long start = System.currentTimeMillis();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				click(button);
			}
		});
		return System.currentTimeMillis() - start;
	}

	String rxOnceItHolds(String part) throws InterruptedException {
		TextArea rx = get(window, "messageAreaIn");
		for (int i = 0; i < 500 && !rx.getText().contains(part); i++)
			Thread.sleep(20);
		return rx.getText();
	}

	@Test
	public void unlockSendsTheKeyThenStartAndPwm() throws Exception {
		openOnLine();
		click("unlockButton");
		assertEquals(KEY + "6sp\u0003\u00F2", line.waitFor("p\u0003\u00F2"));
	}

	@Test
	public void aSavedConfigurationLoadsBackIntoThePanel() throws Exception {
		window = open();
		choose("baudChoice", "115200");
		choose("flowChoiceOut", "RTS/CTS Out");
		choose("parityChoice", "Even");
		List<String> saved = panel();
		assertEquals("115200", saved.get(1));
		answer = File.createTempFile("saved", ".properties");
		answer.deleteOnExit();
		menu("saveItem");
		choose("baudChoice", "300");
		choose("flowChoiceOut", "None");
		choose("parityChoice", "Odd");
		menu("openItem");
		assertEquals(saved, panel());
	}

	@Test
	public void insertTimeAppendsTheTimeOfDay() throws Exception {
		window = open();
		click("insertTimeButton");
		String text = ((TextArea) get(window, "messageAreaIn")).getText();
		assertTrue(text, text.matches("\nTime \\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d"));
		long off = Duration.between(LocalTime.parse(text.substring(6)), LocalTime.now()).getSeconds();
		assertTrue(text, off >= 0 && off < 5);
	}

	@Test
	public void startTestDrawsTheReadingsOnTheGraphOnly() throws Exception {
		line.replies.put('w', "150");
		openOnLine();
		click("startTestButton");
		assertTrue(line.waitFor("swww").startsWith("swww"));
		Graph graph = get(window, "drawing");
		int h = graph.getHeight();
		// the graph spans -50 to 200, its middle row is 100, and 150 is above it
		int y = h / 2 - 50 * h / 250;
		BufferedImage shot = new Robot().createScreenCapture(new Rectangle(graph.getLocationOnScreen(), graph.getSize()));
		boolean drawn = false;
		for (int x = 0; x < shot.getWidth(); x++)
			drawn |= shot.getRGB(x, y) == Color.BLACK.getRGB();
		assertTrue(drawn);
		assertFalse(((TextArea) get(window, "messageAreaIn")).getText().contains("150"));
	}
}
