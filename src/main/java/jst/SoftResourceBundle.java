/*
 * Wraps a resource bundle so that looking up a missing key returns the key itself instead of
 * throwing, and prints "key =" to standard output.
 */
package jst;

import java.util.ResourceBundle;

public class SoftResourceBundle {
	ResourceBundle rb=null;
	
	public SoftResourceBundle(String baseName) {
		rb=ResourceBundle.getBundle(baseName);
	}
	
	public String getString(String key){
		String result;
		try{
			result=rb.getString(key);
		}
		catch(Exception exc){
			result=key;
			System.out.println(key+" =");
		}
		return result;
	}
	/**
	 * Same lookup, but the missing-key line is printed only when debug is true.
	 */
	public String getString(String key,boolean debug){
		String result;
		try{
			result=rb.getString(key);
		}
		catch(Exception exc){
			result=key;
			if(debug){
				System.out.println(key+" =");
			}
		}
		return result;
	}
}
