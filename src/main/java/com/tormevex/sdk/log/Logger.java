/*
 * Writes to the Android log. isEnabled returns false, so logError, logException, logInfo,
 * logInfoIfEnabled and logDebug return without writing, while logInit and logInfoTagged write on
 * every call.
 */
package com.tormevex.sdk.log;

import android.util.Log;

public class Logger {
	public static boolean isEnabled(){
		return false;
	}
	
	/**
	 * These fields carry the caller from captureCaller to buildMessage, so each call must capture
	 * first.
	 */
	static String fileName;
	static String methodName;
	static int lineNumber;
	
	private static String buildMessage(String message) {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(methodName); 
		// Gives text such as "run(Foo.java:42)" followed by the message.
		buffer.append("(").append(fileName).append(":").append(lineNumber).append(")");  
		buffer.append(message);
		
		return buffer.toString();
	}
	
	private static void captureCaller(StackTraceElement[] stackTrace) {
		  // Index 0 is the logging method that created the Throwable, so index 1 is its caller.
		  fileName = stackTrace[1].getFileName();  
		  methodName = stackTrace[1].getMethodName();  
		  lineNumber = stackTrace[1].getLineNumber();  
	}
	
	public static void logError(String message) {
		if(!Logger.isEnabled())
			return;
		
		captureCaller(new Throwable().getStackTrace());
		Log.e(fileName, buildMessage(message));  
	}
	
	public static void logException(Exception e) {
		if(!Logger.isEnabled())
			return;
		
		captureCaller(new Throwable().getStackTrace());
		Log.e(fileName, buildMessage(e.getMessage()));
	}
	
	public static void logInfo(String message) {
		if(!Logger.isEnabled())
			return;
		
		captureCaller(new Throwable().getStackTrace());
		Log.i(fileName, buildMessage(message));
	}
	
	public static void logInfoIfEnabled(String tag, String message) {
		if(!Logger.isEnabled())
			return;
		
		Log.i(tag, message);
	}

	public static void logDebug(String message){
		if(!Logger.isEnabled())
			return;
		
		captureCaller(new Throwable().getStackTrace());
		Log.d(fileName, buildMessage(message));
	}
	
	public static void logInit(String module, Object detail){
		// detail.toString() is called, so a null detail throws.
		Log.i("SQ_Init", module + ":" + detail.toString());
	}


	public static void logInfoTagged(String tag, String message){
		Log.i(tag, message);
	}
}
