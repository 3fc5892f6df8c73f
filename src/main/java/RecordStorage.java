/*
 * Persists byte arrays in per-id record stores named from a fixed prefix plus the id. Data lives
 * in record 1 of each store, which a write overwrites or adds when absent. Every operation catches
 * its exceptions and closes the store afterwards. Failures show only as a null, false or
 * zero-count result.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class RecordStorage {
   private static String recordStoreName(int storeId) {
      // Store 3 is named bonzblast_3.
      return new StringBuffer().append("bonzblast").append("_").append(storeId).toString();
   }

   public static void deleteStore(int storeId) {
      try {
         RecordStore.deleteRecordStore(recordStoreName(storeId));
      } catch (Exception e) {
      }

   }

   public static boolean hasRecords(int storeId) {
      RecordStore store = null;
      int count = 0;

      try {
         // Opens without creating, so a missing store throws, is caught, and is reported as having
         // no records.
         count = (store = RecordStore.openRecordStore(recordStoreName(storeId), false)).getNumRecords();
      } catch (Exception e) {
      }

      closeStore(store);
      return count != 0;
   }

   public static byte[] readRecord(int storeId, int index) {
      RecordStore store = null;
      byte[] data = null;

      try {
         data = (store = RecordStore.openRecordStore(recordStoreName(storeId), false)).getRecord(1);
      } catch (Exception e) {
      }

      closeStore(store);
      return data;
   }

   public static boolean writeRecord(int storeId, int index, byte[] data) {
      boolean written = false;
      RecordStore store = null;
      String name = recordStoreName(storeId);

      try {
         try {
            store = RecordStore.openRecordStore(name, false);
         } catch (Exception e) {
            // The store is created only when opening an existing one fails.
            store = RecordStore.openRecordStore(name, true);
         }

         store.setRecord(1, data, 0, data.length);
         written = true;
      } catch (InvalidRecordIDException e) {
         // the record does not exist yet
         try {
            // setRecord on a fresh store throws InvalidRecordIDException; addRecord then creates
            // the first record, which RMS numbers 1.
            store.addRecord(data, 0, data.length);
            written = true;
         } catch (Exception e1) {
         }
      } catch (Exception e) {
      }

      closeStore(store);
      return written;
   }

   private static void closeStore(RecordStore store) {
      if (store != null) {
         try {
            store.closeRecordStore();
         } catch (Exception e) {
         }
      }

   }
}
