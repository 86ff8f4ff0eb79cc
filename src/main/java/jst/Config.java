package jst;

import java.util.Properties;

/**
 * Set by each window's constructor: its menu bundle and its saved window configuration.
 */
public class Config {
	public static SoftResourceBundle srb;
	public static Properties config;
}
