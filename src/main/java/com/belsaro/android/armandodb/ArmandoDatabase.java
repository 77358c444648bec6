/*
 * Keeps one process-wide database handle rooted at a folder, hands out one cached Table per name,
 * and passes close and transaction calls on to every cached table. A second open succeeds only
 * after the current handle is closed. The transaction flag is pushed to cached tables and also
 * handed to tables created later, so a table fetched mid-transaction starts inside it.
 */
package com.belsaro.android.armandodb;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;

public class ArmandoDatabase {
	
	/**
	 * Last handle made by open; checked so that only one open handle exists at a time.
	 */
	private static ArmandoDatabase me;
	
	private final File mDbRootFolder;
	private final HashMap<String,Table> mHmTables;
	private final Config mConfig;
	private boolean mInTransaction;
	private boolean mIsOpen;

	
	private ArmandoDatabase(File dbRootFolder, boolean autoclose, boolean compress, boolean threadsafe, boolean gcOnClose) {
		super();
		
		mDbRootFolder = dbRootFolder;
		
		mInTransaction = false;
		mIsOpen = true;
		mHmTables = new HashMap<String, Table>();
		
		mConfig = new Config (autoclose, compress, threadsafe, gcOnClose);
	}
	
	
	public static ArmandoDatabase open (File dbRootFolder, boolean autoclose, boolean compress, boolean threadsafe, boolean gcOnClose) throws Exception {
		
		if (me != null && me.isOpen())
			throw ArmandoException.databaseAlreadyOpenException ();
		
		if ( dbRootFolder.exists() == false ) FileUtils.forceMkdir(dbRootFolder);
		me = new ArmandoDatabase(dbRootFolder, autoclose, compress, threadsafe, gcOnClose);
		
		return me;
	}
	
	
	public static ArmandoDatabase open (File dbRootFolder) throws Exception {
		// Defaults: autoclose off; compression, thread safety and GC on close on.
		return open (dbRootFolder, false, true, true, true);
	}
	
	
	public boolean isOpen () {
		return mIsOpen;
	}
	
	
	public Table getTable (String tablename) {
		
		if ( mHmTables.containsKey(tablename) )
			return mHmTables.get(tablename);
		
		Table tmp = new Table(mDbRootFolder, tablename, mInTransaction, mConfig);
		mHmTables.put(tablename, tmp);
		return tmp;
	}
	
	
    public void close () {
		for (Table tb : mHmTables.values())
			tb.close();
		
		mIsOpen = false;
	}
    
    
    public void beginTransaction () {
    	mInTransaction = true;
    	for (Table tb : mHmTables.values())
			tb.beginTransaction();
    }
   
    
    public void endTransaction (boolean commit) {
    	
		for (Table tb : mHmTables.values())
			tb.endTransaction(commit);
	
		mInTransaction = false;
    }
    
    
    public void deleteAll () {
    	
    	String[] listTables = mDbRootFolder.list();
    	for (String tablename : listTables) {
    		// Each entry in the root folder is taken as a table name, and getTable creates and
    		// caches a table for any name not yet loaded.
    		Table table = getTable(tablename);
    		table.deleteAll();
    	}
    }
}
