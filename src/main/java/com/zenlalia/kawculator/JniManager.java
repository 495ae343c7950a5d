/*
 * Wraps a native library, loaded with the class, behind one lazily created instance; initialize
 * runs native setup until it succeeds, and close clears the flag so setup can run again.
 */
package com.zenlalia.kawculator;

import android.content.res.AssetManager;

import java.io.Serializable;

public class JniManager implements Serializable{
	
	static private AssetManager assetManager = null;
	static private JniManager instance;
	private boolean isInitialized = false;
	private static final String LIBRARY_NAME = "kaw-jni";
	
	static{
		System.loadLibrary(LIBRARY_NAME);
	}
	
	private JniManager(){}
	
	public static JniManager getInstance(){
		if (instance == null)
			instance = new JniManager();
		return instance;
	}
	
	public boolean initialize(AssetManager assetManager){
		if (!isInitialized){
			isInitialized = initializeJNI(assetManager);
			return isInitialized;	
		}
		return true;
	}
	
	public boolean isInitialized(){
		return isInitialized;
	}

	public native boolean initializeJNI(AssetManager assetManager);
	public native byte[] stringFromJNI(int size, String msg);
	public native void closeJNI();
	
	/**
	 * Decodes the bytes as ISO-8859-1, one char per byte; returns null when the native call
	 * returns null or throws, including for a null msg.
	 */
	public synchronized String analyzeString(String msg){
		String value = null;
		byte[] buffer;
		try {
			buffer = stringFromJNI(msg.length(), msg);
			if (buffer != null){
				value = new String (buffer, "ISO-8859-1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void close() {
		closeJNI();
		isInitialized = false;
	}
}
