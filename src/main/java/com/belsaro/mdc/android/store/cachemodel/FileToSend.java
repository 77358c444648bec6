/*
 * Plain record describing one file queued for sending: its path, its type and the queue ids it
 * belongs to. FileCacheFileToSend stores lists of these as JSON through Gson. Gson skips the
 * static constant.
 */
package com.belsaro.mdc.android.store.cachemodel;

import com.belsaro.android.lib.model.JSONModel;

public class FileToSend extends JSONModel {

	/**
	 * File type constants
	 */
	public final static int TYPE_NOT_USED = 0;
	
	
	/**
	 * Holds the file path
	 */
	private String filepath;
	
	/**
	 * Type of the file (e.g. TYPE_NOT_USED)
	 */
	private int filetype;
	
	
	/**
	 * Id of queue table
	 */
	private int idd;
	
	/**
	 * Numerical id of the queue group
	 */
	private int idgr;
	
	/**
	 * Id of queue definition
	 */
	private int idq;
	
	/**
	 * Progressive number of the file
	 */
	private int progressivo;


	/**
	 * The argument order (idq, idgr, idd, progressivo, filepath, filetype) differs from the field
	 * order. The four ints swap silently if passed in the wrong order.
	 */
	public FileToSend(int idq, int idgr, int idd, int progressivo, String filepath, int filetype ) {
		this.filepath = filepath;
		this.filetype = filetype;
		this.idd = idd;
		this.idgr = idgr;
		this.idq = idq;
		this.progressivo = progressivo;
	}

	public String getFilepath() {
		return filepath;
	}

	public int getFiletype() {
		return filetype;
	}

	public int getIdd() {
		return idd;
	}

	public int getIdgr() {
		return idgr;
	}

	/**
	 * FileCacheFileToSend.count(int) matches entries on this value.
	 */
	public int getIdq() {
		return idq;
	}

	public int getProgressivo() {
		return progressivo;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}

	public void setIdd(int idd) {
		this.idd = idd;
	}

	public void setIdgr(int idgr) {
		this.idgr = idgr;
	}

	public void setIdq(int idq) {
		this.idq = idq;
	}

	public void setProgressivo(int progressivo) {
		this.progressivo = progressivo;
	}

	/**
	 * Lists every instance field, so log lines show the full queue identity of the file.
	 */
	@Override
	public String toString() {
		return "FileToSend{" +
				"filepath='" + filepath + '\'' +
				", filetype=" + filetype +
				", idd=" + idd +
				", idgr=" + idgr +
				", idq=" + idq +
				", progressivo=" + progressivo +
				'}';
	}
}
