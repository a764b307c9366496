package com.cynotor.ivr.util.LoggerConfigure;

/**
 * The Class LoggerBean.
 */
public class LoggerBean {
	
	/** The Logger_ Name. */
	public static String Logger_Name;
}
