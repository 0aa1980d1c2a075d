/*
 * Reads one key from a properties file at the given path, falling back to the default when the
 * file or the key is missing, and logs the outcome under the caller's tag.
 */
package com.renbevex.app;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public class CommonUtils {

	public static String readValueFromFile(String tag, String name, String key, String defaultValue) {
		FileReader reader = null;
		Properties properties = null;
		String value=null;
		try {
			
			reader = new FileReader(name);
			properties = new Properties();
			properties.load(reader);
			value = properties.getProperty(key);
			
			// Only a missing key takes the default; a key present with an empty value is returned
			// as is.
			if(value == null){
				Log.d(tag, "key not found - using default value.");
				value = defaultValue;
			}
			
			Log.d(tag, "key is: " + key + ",  value is: " + value);
			
			reader.close();
		}
		catch(FileNotFoundException e){
			Log.d(tag, "file : " + name + " was not found - using default value.");
			value = defaultValue;
		} 
		catch (IOException e) {
			// On a read or parse failure the default is not applied, so null is returned unless
			// the key had already been read.
			e.printStackTrace();
		}
				
		return value;
	}
}
