/*
 * Formats elapsed times as zero-padded "hh:mm:ss" strings; whole days are dropped because hours
 * wrap at 24.
 */
package jst;

public class Tools {
	public static String secondsToString(long time) {
		int sec = (int)(time % 60);
		int min = (int)((time / 60) % 60);
		// For example, 90000 seconds is 25 hours, so it gives "01:00:00".
		int h = (int)((time / 3600) % 24);
		String ss = ((sec < 10) ? "0" : "") + sec;
		String sm = ((min < 10) ? "0" : "") + min;
		String sh = ((h < 10) ? "0" : "") + h;
		return sh + ":" + sm + ":" + ss;
	}
	
	public static String millisecondsToString(long time) {
		int ms = (int)(time % 1000);
		int sec = (int)((time / 1000) % 60);
		int min = (int)((time / 60000) % 60);
		int h = (int)((time / 3600000) % 24);
		// Milliseconds pad to three digits: 3723045 ms gives "01:02:03.045".
		String sms = ((ms < 10) ? "00" : ((ms < 100) ? "0" : "")) + ms;
		String ss = ((sec < 10) ? "0" : "") + sec;
		String sm = ((min < 10) ? "0" : "") + min;
		String sh = ((h < 10) ? "0" : "") + h;
		return sh + ":" + sm + ":" + ss + '.' + sms;
	}
}
