package jst;

import java.util.ResourceBundle;

public class SoftResourceBundle{
	ResourceBundle rb=null;
	public SoftResourceBundle(String basename){
		rb=ResourceBundle.getBundle(basename);
	}
	/**
	 * Missing keys fall back to the key itself and print a "key =" properties line to fill in.
	 */
	public String getString(String key){
		String ret;
		try{
		   ret=rb.getString(key);
		}
		catch(Exception e){
			ret=key;
			System.out.println(key+" =");
		}
		return ret;
	}
	public String getString(String key,boolean verbose){
		String ret=key;
		try{
		   ret=rb.getString(key);
		}
		catch(Exception e){
			ret=key;
			if(verbose)System.out.println(key+" =");
		}
		return ret;
	}
}
