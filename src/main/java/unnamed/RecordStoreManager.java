/*
 * Stores strings and ints as records in one named MIDP record store, mapping a zero-based index to
 * record ID index + 1. Each call opens the store, creating it if absent, does one read or write,
 * and closes it in finally. A RecordStoreException is logged and swallowed, so a failed save is
 * silent and a failed read gives null. Ints are saved as decimal text, and getValue yields 0 when
 * the text is absent or unparsable.
 */
package unnamed;

import com.lannolor.agave.ResourceSource;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreManager implements ResourceSource {
   private String storeName;
   private static final Logger log = Logger.create("DataManager");

   public RecordStoreManager(String storeName) {
      this.storeName = storeName;
   }

   private static void closeStore(RecordStore store) {
      if (store != null) {
         try {
            store.closeRecordStore();
         } catch (RecordStoreException e) {
            log.debug("can\'t close record");
            e.printStackTrace();
         }
      }

   }

   public final void setEntry(String value, int index) {
      log.debug("rms save (" + index + "): " + value);
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(this.storeName, true);
         int numRecords = store.getNumRecords();
         // Both this getBytes call and the new String in getString use the platform default
         // encoding.
         byte[] bytes = value.getBytes();
         // An index equal to the record count appends. E.g. with 3 records, index 3 calls
         // addRecord and index 2 overwrites ID 3. The IndexOutOfBoundsException is not caught, so
         // it reaches the caller after the store is closed.
         if (index < 0 || index > numRecords) {
            throw new IndexOutOfBoundsException("bad index");
         }

         if (index + 1 > numRecords) {
            store.addRecord(bytes, 0, bytes.length);
         } else {
            store.setRecord(index + 1, bytes, 0, bytes.length);
         }
      } catch (RecordStoreException e) {
         log.debug("couldn\'t save data");
         e.printStackTrace();
      } finally {
         closeStore(store);
      }

   }

   public final void setValue(int value, int index) {
      this.setEntry(String.valueOf(value), index);
   }

   public final String getString(int index) {
      RecordStore store = null;
      String entry = null;

      try {
         store = RecordStore.openRecordStore(this.storeName, true);
         int count = store.getNumRecords();
         // Index 0 passes even on an empty store. getRecord(1) then throws a RecordStoreException,
         // which is caught, and null is returned.
         if (index < 0 || index > 0 && index >= count) {
            throw new IndexOutOfBoundsException("bad index");
         }

         byte[] entryData = store.getRecord(index + 1);
         // getRecord returns null for a zero-length record, so an empty record also reads as null.
         if (entryData != null) {
            entry = new String(entryData);
         }
      } catch (RecordStoreException e) {
         log.debug("couldn\'t load data");
         e.printStackTrace();
      } finally {
         closeStore(store);
      }

      log.debug("rms load string (" + index + "): " + entry);
      return entry;
   }

   public final int getValue(int index) {
      String value;
      if ((value = this.getString(index)) == null) {
         log.debug("rms load int (" + index + "): [empty]");
         return 0;
      } else {
         try {
            log.debug("rms load int (" + index + "): " + value);
            return Integer.parseInt(value);
         } catch (NumberFormatException e) {
            log.debug("rms load int (" + index + "): [wrong format]");
            e.printStackTrace();
            return 0;
         }
      }
   }

   // true when the first record holds nothing
   public final boolean isReady() {
      // This also returns true for a store with no records, because the failed read of index 0
      // yields null.
      return this.getString(0) == null;
   }
}
