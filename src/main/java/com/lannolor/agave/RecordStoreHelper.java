package com.lannolor.agave;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * A helper class for managing J2ME record stores. Provides convenience methods
 * for reading, writing, and managing record stores.
 */
public final class RecordStoreHelper {
	/**
	 * Record store name; deleteStore removes the store by this name alone.
	 */
	private String storeName;

	private boolean privateAuth;

	private boolean writable;

	/**
	 * When true, every open goes through the vendor and suite names, and the create, auth and
	 * writable flags are not used.
	 */
	private boolean useSuiteStore;

	private String vendorName;

	private String suiteName;

	private String encoding;

	/**
	 * Creates a private, non-writable record store with the specified name.
	 * 
	 * @param name
	 *            the name of the record store
	 * @param authFlag
	 *            not used
	 */
	public RecordStoreHelper(String name, byte authFlag) {
		storeName = name;
		privateAuth = true;
		writable = false;
		useSuiteStore = false;
		encoding = "UTF-8";
	}

	/**
	 * Creates a shared, writable record store with the specified name.
	 * 
	 * @param name
	 *            the name of the record store
	 */
	public RecordStoreHelper(String name) {
		storeName = name;
		privateAuth = false;
		writable = true;
		useSuiteStore = false;
		encoding = "UTF-8";
	}

	/**
	 * Creates a record store with the specified vendor and suite names.
	 * 
	 * @param name
	 *            the name of the record store
	 * @param originatorId
	 *            the vendor name
	 * @param appName
	 *            the suite name
	 */
	public RecordStoreHelper(String name, String originatorId, String appName) {
		storeName = name;
		vendorName = originatorId;
		suiteName = appName;
		useSuiteStore = true;
		encoding = "UTF-8";
	}

	/**
	 * Sets the character encoding used for string conversion.
	 * 
	 * @param enc
	 *            the encoding name (e.g. "UTF-8")
	 */
	public final void setEncoding(String enc) {
		encoding = enc;
	}

	/**
	 * Accepts null so finally blocks can call it when opening the store failed.
	 */
	private static void closeStore(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes a string to the specified record in the store.
	 * 
	 * @param value
	 *            the string to write
	 * @param index
	 *            0-based record index
	 */
	public final void writeRecord(String value, int index) {
		try {
			byte[] data;
			if (encoding != null) {
				data = value.getBytes(encoding);
			} else {
				data = value.getBytes();
			}

			// Indexes are 0-based but RMS record IDs start at 1, so index i maps to record i + 1.
			int recordIndex = index;
			byte[] recordData = data;

			RecordStore store = null;
			try {
				// The other branch creates the store if it is missing; this branch opens an
				// existing store by vendor and suite name.
				if (useSuiteStore) {
					store = RecordStore.openRecordStore(storeName, vendorName,
							suiteName);
				} else {
					store = RecordStore.openRecordStore(storeName, true,
							privateAuth ? RecordStore.AUTHMODE_PRIVATE
									: RecordStore.AUTHMODE_ANY, writable);
				}

				int numRecords = store.getNumRecords();
				// Valid indexes are 0..numRecords. With 3 records, index 3 appends and index 4 is
				// rejected.
				if (recordIndex < 0 || recordIndex > numRecords) {
					throw new IndexOutOfBoundsException("bad index");
				}
				// Index 1 with 3 records overwrites record ID 2, while index 3 adds record ID 4.
				if (recordIndex + 1 > numRecords) {
					store.addRecord(recordData, 0, recordData.length);
				} else {
					store.setRecord(recordIndex + 1, recordData, 0,
							recordData.length);
				}
			} catch (RecordStoreException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeStore(store);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes an integer to the specified record as a string.
	 * 
	 * @param value
	 *            the integer value
	 * @param index
	 *            0-based record index
	 */
	public final void writeInt(int value, int index) {
		writeRecord(String.valueOf(value), index);
	}

	private byte[] readRecordBytes(int index) {
		byte[] result = null;
		RecordStore store = null;
		try {
			if (useSuiteStore) {
				store = RecordStore.openRecordStore(storeName, vendorName,
						suiteName);
			} else {
				store = RecordStore.openRecordStore(storeName, true,
						privateAuth ? RecordStore.AUTHMODE_PRIVATE
								: RecordStore.AUTHMODE_ANY, writable);
			}

			final int numRecords;
			// An empty store gives null before the index is checked, so any index, even a negative
			// one, reads as null here; isEmpty relies on this.
			if ((numRecords = store.getNumRecords()) == 0) {
				return null;
			}
			if (index < 0 || (index > 0 && index >= numRecords)) {
				throw new IndexOutOfBoundsException("bad index");
			}

			// Any failure leaves result null, so null means both "no record" and "read failed".
			result = store.getRecord(index + 1);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStore(store);
		}
		return result;
	}

	/**
	 * Reads the record at the specified index as a string.
	 * 
	 * @param index
	 *            0-based record index
	 * @return the string value, or null if the record cannot be read
	 */
	public final String readRecord(int index) {
		String result = null;
		byte[] data;
		if ((data = readRecordBytes(index)) != null) {
			try {
				if (encoding != null) {
					result = new String(data, encoding);
				} else {
					result = new String(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Falls back to the platform default charset when the named encoding is not
				// supported.
				try {
					result = new String(data);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Reads the record at the specified index as an integer.
	 * 
	 * @param index
	 *            0-based record index
	 * @return the integer value, or 0 if the record is empty or invalid
	 */
	public final int readInt(int index) {
		String data;
		if ((data = readRecord(index)) == null) {
			return 0;
		}
		try {
			// A missing record and a non-numeric one both give 0, the same as a stored "0".
			return Integer.parseInt(data);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Checks whether the first record can be read.
	 * 
	 * @return true if the store has no readable first record
	 */
	public final boolean isEmpty() {
		if (readRecordBytes(0) == null) {
			return true;
		}
		return false;
	}

	/**
	 * Deletes this record store from persistent storage.
	 */
	public final void deleteStore() {
		try {
			// Each method here closes the store in its finally block, so this instance never holds
			// it open when deleting.
			RecordStore.deleteRecordStore(storeName);
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
