package com.belsaro.mdc.android.network.protocol;

public class ProtocolConstants {

	/**
	 * Stands in for a line break inside a value so a record can travel on one line; the marker
	 * must not occur in real data.
	 */
	public static final String NEW_LINE_REPLACEMENT = "$#!NL!#$";
	
	//protocol
	public static final int SYNC_PROTOCOL_VERSION = 50;
	
	/**
	 * Prefix sent before the protocol version number, so version 50 goes out as "SYV:50".
	 */
	public static final String SYNC_PROTOCOL_VERSION_PREFIX = "SYV:";
	
	//datafile
	public static final int SYNC_DATAFILE_VERSION = 2;
	
	// [DATAFILE] Operation code
	public static final int SYNC_OPCODE_INSERT = 1;
	
	public static final int SYNC_OPCODE_UPDATE = 2;
	
	/**
	 * Operation codes 1 to 3 are compared as plain ints, so their values must stay distinct.
	 */
	public final static int SYNC_OPCODE_DELETE = 3;
	
	// Separator placed between field values in the data protocol
	public static final String SYNC_FIELD_VALUE_SEPARATOR = "|?|";	

	
}
