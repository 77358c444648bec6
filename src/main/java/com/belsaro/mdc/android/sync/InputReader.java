/*
 * Parses line-based sync text from bytes on a background thread and reports through an
 * InputReaderCallBack. A T line opens a table, TF lists its columns, RO sets the operation, each V
 * line is one row, and CMD lines carry commands. Rows are grouped per table into delete and upsert
 * maps while parsing, then handed over table by table with deletes first. onSuccess ends the run
 * with the union of touched table names, and any exception, including a failed format check, is
 * logged and reported through onFailure.
 */
package com.belsaro.mdc.android.sync;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.mdc.android.util.BytesUtil;
import com.belsaro.mdc.android.util.HashIndexedArray;
import com.belsaro.mdc.android.util.HumansUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

class InputReader {

	
	
	private static final String TAG = "INPUT_READER";
	
	/**
	 * Both maps are keyed by lowercased table name and are not cleared, so rows from several T
	 * blocks of one table, or from an earlier call on this instance, end up in one list.
	 */
	private final HashMap<String,ArrayList<DataValues>> mHsInsertOrReplace = new HashMap<>();
	private final HashMap<String,ArrayList<DataValues>> mHsDelete  	    = new HashMap<>();
	
	/**
	 * Set by the public loadData so the worker thread can report; onSuccess gets the session id
	 * and last-step flag back unchanged.
	 */
	private InputReaderCallBack mCallback;
	private int mSessionId;
	private boolean mLastStep;
	/**
	 * Changed only by CMD lines and passed to onSuccess after the parse.
	 */
	private boolean mIsRequiredToUpdateApp = false;
	private boolean mIsDeleteAll           = false;
	private String  mAppDownloadUrl        = "";
	private static final byte[] SYNC_FIELD_SEPARATOR_BYTES = "|?|".getBytes();
	private static final byte[] VERSION_BYTES = "VERSION=".getBytes();
	private static final byte[] END_BYTES     = "#!#!--END--!#!#".getBytes();
	private static final byte[] V_TOKEN_BYTES = "V=".getBytes();
	private static final byte[] VK_TOKEN_BYTES = "VK=".getBytes();
	private static final byte[] RO_TOKEN_BYTES = "RO=".getBytes();
	private static final byte[] T_TOKEN_BYTES = "T=".getBytes();
	private static final byte[] TF_TOKEN_BYTES = "TF=".getBytes();
	private static final byte[] CMD_TOKEN_BYTES = "CMD=".getBytes();

	/**
	 * Column names are plain UTF-8, while values also turn each newline marker back into a line
	 * break.
	 */
	private static final BytesUtil.StringFromBytesBuilder COLUMN_NAME_DECODER =
			(array, start, length) -> new String(array, start, length, StandardCharsets.UTF_8);
	private static final BytesUtil.StringFromBytesBuilder DATA_VALUE_DECODER = new BytesUtil.StringFromBytesBuilder() {
		public String newString(byte[] array, int start, int length) {
			return dataValueDecoder(array, start, length);
		}
	};
	private static final byte[] NEW_LINE_REPLACEMENT = "$#!NL!#$".getBytes();

	public InputReader() {
		super();
	}
		
	/**
	 * Returns at once; parsing runs on a new thread, so the callback methods are invoked there,
	 * and an exception thrown while parsing or dispatching is logged and reported through
	 * onFailure.
	 */
	public void loadData(final byte[] bdata, int sessionId, boolean lastStep, final InputReaderCallBack callBack) {		
		mCallback  = callBack;
		mSessionId = sessionId;
		mLastStep  = lastStep;
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					long beginTime = System.currentTimeMillis();
					loadData(bdata);
					long time = System.currentTimeMillis() - beginTime;
					Logger.d("load data " + HumansUtil.humanSize(bdata.length) +
							" took " + HumansUtil.humanTimeMillis(time));
				} catch (Exception e) {
					Logger.e(e);
					callBack.onFailure();
					return;
				}
			}			
		};
		t.start();
	}

	/**
	 * Returns true when no VERSION= line is found or the version is below 2; otherwise the text
	 * must contain a line that has the END marker and no '='.
	 */
	private static boolean validateFormat(byte[] bytes) {
		int version = -1;
		int len = bytes.length;
		// Only lines ending in '\n' are checked, and the scan stops at the first VERSION= line.
		for (int i = 0, lineBeginIndex = 0; i < len; i++) {
			if (bytes[i] == '\n') {
				if (BytesUtil.startsWith(bytes, lineBeginIndex, i - lineBeginIndex,
								VERSION_BYTES)) {
					lineBeginIndex += VERSION_BYTES.length;
					String versionStr = new String(bytes, lineBeginIndex, i - lineBeginIndex);
					version = NumberUtils.toInt(versionStr);
					break;
				}
				lineBeginIndex = i + 1;
			}
		}
		//old format don't have termination identifier
		if (version < 2L) return true;

		// Walks backward line by line, starting before the final byte; key=value lines are
		// skipped, and a line without '=' that contains the END marker proves the data complete.
		for (int i = len - 1, lineEndIndex = i; i >= 0; i--) {
			if (bytes[i] == '\n') {
				int curLineStartIndex = i + 1;
				int lineLength = lineEndIndex - curLineStartIndex;
				if (lineLength > 0) {
					lineEndIndex = i;
					//not a field line
					if (BytesUtil.indexOf(bytes, curLineStartIndex, lineLength,
							(byte) '=') >= 0) {
						continue;
					}
					if (BytesUtil.contains(bytes, curLineStartIndex, lineLength, END_BYTES)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Parse the byte array received in input and pass the records to the callback
	 * 
	 * @param bdata
	 * @throws Exception
	 */
	private void loadData(byte[] bdata) throws Exception {
		long stepBegin = System.currentTimeMillis();
		boolean isValid = validateFormat(bdata);
		Logger.d("validate time " + HumansUtil.humanTimeMillis(System.currentTimeMillis() - stepBegin));
		if (!isValid) {
			throw new Exception("Invalid data received, data terminator not found.");
		}
		// DEBUG
		Logger.d("DATA\n" + new String(bdata));
		int dataLength = bdata.length;
		int numRec = 0;
		SyncTable syncTable = null;
		int op = -1;
		stepBegin = System.currentTimeMillis();
		// Each '\n' closes a line, and bytes after the last '\n' are never parsed. Tags match by
		// prefix; VK= and TF= do not match V= or T= because their second byte differs.
		for (int i = 0, lineBeginIndex = 0; i < dataLength; i++) {
			if (bdata[i] == '\n') {
				int curLineLen = i - lineBeginIndex;
				if (BytesUtil.startsWith(bdata, lineBeginIndex, curLineLen,
						V_TOKEN_BYTES)) {
					// RO is accepted only after a T line, so op >= 0 also means syncTable is set;
					// the column count further needs a TF line in the same block.
					if (op < 0) {
						throw new Exception ("Invalid sync-data format. expected opCode (RO) before tag V");
					}
					List<String> fields = BytesUtil.splitAsString(bdata,
							lineBeginIndex + V_TOKEN_BYTES.length,
							curLineLen - V_TOKEN_BYTES.length,
							SYNC_FIELD_SEPARATOR_BYTES, DATA_VALUE_DECODER);
					if (fields.size() != syncTable.getColumnCount()) {
						Logger.e(TAG, "invalid data line: " + new String(bdata));
						throw new Exception("Invalid sync-data format. tag V table "+syncTable.getTableName() +
								" column mismatch expected=" +
								syncTable.getColumnCount() + " got " + fields.size());
					}

					numRec++;
					// Progress fires every 29 rows up to 100, then every 99: rows 29, 58 and 87,
					// then 198, 297 and so on; row 99 is skipped because 99 % 29 is not 0.
					int updateNotificationFreq = numRec > 100 ? 99 : 29;
					if (numRec % updateNotificationFreq == 0 && mCallback != null) {
						mCallback.onProgress(syncTable.getTableName(), numRec);
					}
					iudRecord(syncTable, op, fields);
				} else if (BytesUtil.startsWith(bdata, lineBeginIndex,
                        curLineLen, RO_TOKEN_BYTES)) {
					if (syncTable == null) {
						throw new Exception ("Invalid sync-data format. expected table (T) before tag RO");
					}
					op = Integer.parseInt(BytesUtil.newString(bdata,
							lineBeginIndex, curLineLen, RO_TOKEN_BYTES));
				} else if (BytesUtil.startsWith(bdata, lineBeginIndex,
                        curLineLen, T_TOKEN_BYTES)) {
					// A new block drops the previous columns and operation, so TF and RO must
					// follow each T before its V lines; the row counter restarts for progress.
					syncTable = new SyncTable(BytesUtil.newString(bdata,
							lineBeginIndex, curLineLen, T_TOKEN_BYTES));
					op = -1;
					numRec = 0;
				} else if (BytesUtil.startsWith(bdata, lineBeginIndex,
                        curLineLen, TF_TOKEN_BYTES)) {
					if (syncTable == null) {
						throw new Exception ("Invalid sync-data format. expected table (T) before tag TF");
					}
					syncTable.setFieldList(BytesUtil.splitAsString(bdata,
							lineBeginIndex + TF_TOKEN_BYTES.length,
							curLineLen - TF_TOKEN_BYTES.length,
							SYNC_FIELD_SEPARATOR_BYTES, COLUMN_NAME_DECODER));
				} else if (BytesUtil.startsWith(bdata, lineBeginIndex,
						curLineLen, CMD_TOKEN_BYTES)) {
					String command = BytesUtil.newString(bdata,
							lineBeginIndex, curLineLen, CMD_TOKEN_BYTES);
					// DELETE_ALL reaches onDbClear immediately, before any collected deletes or
					// upserts are dispatched after the loop.
					if (command.equals("DELETE_ALL")) {
						mCallback.onDbClear();
						mIsDeleteAll = true;
					}
					if (command.startsWith("UPDATE_APP")) {
						// substring(11) drops the ten characters of UPDATE_APP plus one separator;
						// a command that is exactly UPDATE_APP throws
						// StringIndexOutOfBoundsException and fails the load.
						updateApp(command.substring(11));
					}
				}
				lineBeginIndex = i + 1;
			}
		}
		Logger.d("parse time " + HumansUtil.humanTimeMillis(System.currentTimeMillis() - stepBegin));

		// Deletes go out before upserts; the order between tables follows HashMap iteration and is
		// unspecified.
		if (!mHsDelete.isEmpty()) {
			for (Map.Entry<String, ArrayList<DataValues>> entry : mHsDelete.entrySet()) {
				long beginTime = System.currentTimeMillis();
				mCallback.onDbDelete(entry.getKey(), entry.getValue());
				long endTime = System.currentTimeMillis();
				long diff = endTime - beginTime;
				Logger.d("db delete " + entry.getKey() + " " + entry.getValue().size() +
						" records. time " + HumansUtil.humanTimeMillis(diff));
			}
		}

		if (!mHsInsertOrReplace.isEmpty()) {
			for (Map.Entry<String, ArrayList<DataValues>> entry : mHsInsertOrReplace.entrySet()) {
				long beginTime = System.currentTimeMillis();
				mCallback.onDbInsertOrUpdate(entry.getKey(), entry.getValue());
				long endTime = System.currentTimeMillis();
				long diff = endTime - beginTime;
				Logger.d("db upsert " + entry.getKey() + " " + entry.getValue().size() +
						" records. time " + HumansUtil.humanTimeMillis(diff));
			}
		}
		final HashSet<String> tableNames = new HashSet<>();
		tableNames.addAll(mHsInsertOrReplace.keySet());
		tableNames.addAll(mHsDelete.keySet());
		mCallback.onSuccess(mSessionId, mIsRequiredToUpdateApp, mIsDeleteAll, mAppDownloadUrl, tableNames, mLastStep);
	}
	
	private void updateApp(String downloadUrl) {
		mIsRequiredToUpdateApp = true;
		mAppDownloadUrl        = downloadUrl;
	}

	/**
	 * Any code other than 3, such as 0 or 1, goes to insert-or-replace.
	 */
	private void iudRecord(SyncTable syncTable, int op,
						   List<String> fields) {
		// op 3 is the delete operation
		if (op != 3) {
			syncTable.addToInsertOrReplace(mHsInsertOrReplace, fields);
		} else {
			syncTable.addToDelete(mHsDelete, fields);
		}
	}
	/**
	 * Each marker becomes '\n', and indexOf gives an offset from start. Example: a, marker, b
	 * gives index 1; "a" and '\n' are appended, start skips the 8-byte marker, and the tail "b" is
	 * appended, giving "a\nb".
	 */
	private static String dataValueDecoder(byte[] array, int start, int length) {
		if (length == 0) return "";
		int index = BytesUtil.indexOf(array, start, length,
				NEW_LINE_REPLACEMENT);
		if (index < 0) {
			return new String(array, start, length,
					StandardCharsets.UTF_8);
		}
		int end = start + length;
		StringBuilder sb = new StringBuilder(length -
				NEW_LINE_REPLACEMENT.length + 1);
		while (index >= 0) {
			sb.append(new String(array, start, index,
					StandardCharsets.UTF_8));
			sb.append('\n');
			start += index + NEW_LINE_REPLACEMENT.length;
			index = BytesUtil.indexOf(array, start, end - start,
					NEW_LINE_REPLACEMENT);
		}
		if (start < end) sb.append(new String(array, start, end - start,
				StandardCharsets.UTF_8));
		return sb.toString();
	}
    /**
     * Tracks the current T block: its lowercased name, a lowercased column index shared by rows
     * added while it is set, and cached references to this table's lists in the two maps.
     */
    private static final class SyncTable {
		private final String tableName;
		private HashIndexedArray<String> fieldList;
		private ArrayList<DataValues> upsertRows;
		private ArrayList<DataValues> deleteRows;

		SyncTable(String tableName) {
			this.tableName = tableName.toLowerCase();
		}

		/**
		 * A later TF builds a new index, so rows already added keep the columns they were parsed
		 * with.
		 */
		void setFieldList(List<String> columns) {
			final String[] columnsArr = new String[columns.size()];
			for (int i = 0, sz = columnsArr.length; i < sz; i++) {
				columnsArr[i] = columns.get(i).toLowerCase();
			}

			this.fieldList = new HashIndexedArray<>(columnsArr);
		}

		final String getTableName() {
			return tableName;
		}

		final int getColumnCount() {
			return fieldList.size();
		}

		final void addToInsertOrReplace(final Map<String,
				ArrayList<DataValues>> upsertTables,
										final List<String> row) {
			if (upsertRows == null) {
				upsertRows = addToTableMap(upsertTables, tableName);
			}
			upsertRows.add(new DataValues(fieldList, row));
		}

		final void addToDelete(final Map<String,
				ArrayList<DataValues>> deleteTables,
							   final List<String> row) {
			if (deleteRows == null) {
				deleteRows = addToTableMap(deleteTables, tableName);
			}
			deleteRows.add(new DataValues(fieldList, row));
		}

		/**
		 * Returns the existing list when an earlier block of the same table created it, so
		 * repeated blocks append to one list.
		 */
		private ArrayList<DataValues> addToTableMap(
				final Map<String, ArrayList<DataValues>> tableMap,
				final String tableName) {
			final ArrayList<DataValues> dataList = tableMap.get(tableName);
			if (dataList != null) return dataList;
			final ArrayList<DataValues> dataRows = new ArrayList<>();
			tableMap.put(tableName, dataRows);
			return dataRows;
		}
	}
}
