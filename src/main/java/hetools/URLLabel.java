package hetools;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JLabel;

/**
 * Shows its text, which may hold HTML such as <br>, followed by the URL as a link; a click opens
 * the URL where the desktop can browse.
 */
public class URLLabel extends JLabel {
	public URLLabel(String text, final String url) {
		super("<html>" + text + "<a href=\"" + url + "\">" + url + "</a></html>");
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
					try {
						Desktop.getDesktop().browse(new URI(url));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
	}
}
