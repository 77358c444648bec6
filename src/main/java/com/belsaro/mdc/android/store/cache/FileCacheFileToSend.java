/*
 * Keeps a list of FileToSend entries in memory, loaded from cache-filetosend.json when
 * constructed. The whole list is written back after each add, remove or clear. Reads and counts
 * use the in-memory list only, so another instance's changes made after construction are not seen.
 */
package com.belsaro.mdc.android.store.cache;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.belsaro.mdc.android.store.cachemodel.FileToSend;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FileCacheFileToSend extends AFileCache {

	private static final String CACHE_NAME = "filetosend";

	private ArrayList<FileToSend> mFileToSend;


	public FileCacheFileToSend(Context context) {
		super(context, CACHE_NAME);

		/**
		 * The cache is loaded in a internal object
		 */
		readObj();

	}

	/**
	 * An empty file makes fromJson return null, and malformed JSON throws. In both cases the null
	 * check leaves an empty list.
	 */
	private void readObj(){

		String objJson = read();

		try {

			Type modelType = new TypeToken<ArrayList<FileToSend>>(){}.getType();
			mFileToSend = mGSon.fromJson(objJson, modelType);

		} catch (Exception e) {;}

		if( mFileToSend == null )
			mFileToSend = new ArrayList<FileToSend>();


	}

	/**
	 * write handles its own I/O errors, so this catch covers serialization. If that fails, the
	 * in-memory list is discarded while the file keeps its old content.
	 */
	private void writeObj(){

		try {

			Type modelType = new TypeToken<ArrayList<FileToSend>>(){}.getType();
			String objJson = mGSon.toJson(mFileToSend, modelType);
			write(objJson);

		} catch (Exception e) {
			mFileToSend = new ArrayList<FileToSend>();
		}
	}


	/**
	 * Shallow copy: callers may add to or remove from the result without touching the cache, but
	 * the FileToSend elements are shared.
	 */
	public ArrayList<FileToSend> get(){
		return (ArrayList<FileToSend>) mFileToSend.clone();
	}

	public void add(FileToSend fileToSend ){
		mFileToSend.add(fileToSend);
		writeObj();
	}

	/**
	 * Removes the first element equal to the argument. The file is rewritten even when nothing
	 * matched.
	 */
	public void remove(FileToSend fileToSend){
		mFileToSend.remove(fileToSend);
		writeObj();
	}

	public int count(){
		return mFileToSend.size();
	}
	
	
	/**
	 * Counts entries with the given idq. For entries with idq 3, 3 and 5, count(3) returns 2.
	 */
	public int count(int idq){
		int idqCount = 0;
		for( FileToSend fileToSend : mFileToSend ) {
			if(fileToSend.getIdq() == idq)
				idqCount++;
		}
		return idqCount;
	}

	public void clear(){
		mFileToSend.clear();
		writeObj();
	}
}
