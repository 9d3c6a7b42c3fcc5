/*
 * Persists lists of strings and byte arrays in MIDP record stores, one store per kind of data, and
 * appends a marker string to the "EULAAccepted" store. Each public save method opens its store
 * (creating it if missing), deletes every record the enumeration yields, appends the new records
 * and closes the store. Each load method opens the store, walks an enumeration, decodes each
 * record and closes it. Strings are stored in writeUTF form, photos as raw bytes. The private
 * helpers swallow storage errors, so callers see failures as null, -1, empty or placeholder
 * values, never as exceptions.
 */
package app.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStorage {

	/**
	 * Matches names exactly with compareTo; listRecordStores returns null when the MIDlet suite
	 * has no stores, and the loop guard then yields false.
	 */
	public static synchronized boolean exists(String recordStoreName) {
		String[] recordsets = RecordStore.listRecordStores();
		for (int i=0; recordsets!=null && i<recordsets.length; i++) {
			if (recordsets[i].compareTo(recordStoreName)==0)
				return(true);
		}
		return(false);
	}

	/**
	 * Appends an "accepted" record without deleting earlier ones, so each call adds one more
	 * record to "EULAAccepted".
	 */
	public static void clearEula() {
		RecordStore recordStore = null;
		recordStore = openStore("EULAAccepted", true);
		addString(recordStore,"accepted");
		closeStore(recordStore);
	}

	/**
	 * Returns null when openStore failed or the store is not open, and the callers' loops treat
	 * that as an empty store. With no comparator, the MIDP enumeration order is not guaranteed to
	 * match insertion order.
	 */
	private static RecordEnumeration enumerate(RecordStore recordStore) {
		RecordEnumeration re = null;
		if (recordStore!=null) {
			try {
				re = recordStore.enumerateRecords(null, null, false);
			} catch (RecordStoreNotOpenException e) { }
		}
		return re;
	}

	/**
	 * Deletes each record id the enumeration yields; a null enumeration deletes nothing.
	 */
	private static void deleteAll(RecordStore recordStore, RecordEnumeration re) {
		while (re!=null && re.hasNextElement()) {
			try {
				deleteRecord(recordStore,re.nextRecordId());
			} catch (InvalidRecordIDException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A record that cannot be read comes back from readRecord as an empty array, readUTF then hits
	 * end of stream, and readString adds a null element, so the result can hold nulls.
	 */
	public static synchronized String[] loadMessages() {
		Vector v = new Vector();
		RecordStore recordStore = null;
		recordStore = openStore("megs", true);
		RecordEnumeration re = enumerate(recordStore);
		while (re!=null && re.hasNextElement()) {
			try {
				int id_record = re.nextRecordId();
				byte[] bb = readRecord(recordStore, id_record);
				v.addElement(readString(bb,id_record));
			} catch (InvalidRecordIDException e) {
				e.printStackTrace();
				continue;
			}
		}
		closeStore(recordStore);
		String[] resultado = new String[v.size()];
		v.copyInto(resultado);
		return resultado;
	}

	/**
	 * Unreadable records are still added, as the one-byte placeholder from readRecordQuietly, so
	 * the array length matches the number of enumerated ids.
	 */
	public static synchronized Object[] loadPhotos() {
		Vector v = new Vector();
		RecordStore rs = null;
		rs = openStore("aphotos", true);
		RecordEnumeration re = enumerate(rs);
		byte[] bData = null;
		while (re!=null && re.hasNextElement()) {
			try {
				int id_record = re.nextRecordId();
				bData = readRecordQuietly(rs,id_record);
				v.addElement(bData);
			} catch (InvalidRecordIDException e) {
				continue;
			}
		}
		closeStore(rs);
		Object[] result = new Object[v.size()];
		v.copyInto(result);
		return result;
	}

	/**
	 * Each record overwrites profile, so only the last one enumerated is returned; an empty or
	 * unopenable store gives null.
	 */
	public static synchronized String loadProfile() {
		String profile = null;
		RecordStore recordStore = null;
		recordStore = openStore("myprofile", true);
		RecordEnumeration re = enumerate(recordStore);
		while (re!=null && re.hasNextElement()) {
			try {
				int id_record = re.nextRecordId();
				byte[] bb = readRecord(recordStore, id_record);
				profile = readString(bb,id_record);
			} catch (InvalidRecordIDException e) {
				continue;
			}
		}
		closeStore(recordStore);
		return profile;
	}

	/**
	 * Always opens with creation enabled and returns null on any RecordStoreException, and every
	 * public method passes that null through to enumerate and closeStore.
	 */
	private static synchronized RecordStore openStore(String name, boolean create) {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(name, true);
		} catch (RecordStoreFullException  e) {
		} catch (RecordStoreNotFoundException  e) {
		} catch (RecordStoreException e) {
		}
		return recordStore;
	}

	private static synchronized void closeStore(RecordStore recordStore) {
		if (recordStore!=null) {
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreNotOpenException e) {
			} catch (RecordStoreException e) {
			}
		}
	}

	/**
	 * writeUTF prefixes a two-byte length, so "accepted" is stored as 2 + 8 = 10 bytes; the result
	 * is the new record id, or -1 if the add fails.
	 */
	private static synchronized int addString(RecordStore recordStore, String string) {
		int recordId = -1;
		byte[] data = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			dos.writeUTF(string);
			dos.flush();
			data = bos.toByteArray();
			bos.reset();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			recordId = recordStore.addRecord(data, 0, data.length);
		} catch (RecordStoreNotOpenException e) {
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return(recordId);
	}


	/**
	 * Returns an empty array on failure rather than null, so readString still receives a stream;
	 * it then returns null.
	 */
	private static byte[] readRecord(RecordStore recordStore, int recordId) {
		try {
			return recordStore.getRecord(recordId);
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return(new byte[0]);
	}

	/**
	 * Returns null when the bytes do not hold a complete writeUTF string, such as the empty array
	 * from readRecord.
	 */
	private static synchronized String readString(byte[] rec, int te_id_mes) {
		ByteArrayInputStream bais = new ByteArrayInputStream(rec);
		DataInputStream dis = new DataInputStream(bais);
		String string = null;
		try {
			string = dis.readUTF();
		} catch (EOFException eof) {
		} catch (IOException ioe) {
		} catch (Exception e) {
		}
		return string;
	}

	/**
	 * Starts from a one-byte array so that a failed read yields that placeholder, not null.
	 */
	private static synchronized byte[] readRecordQuietly(RecordStore recordStore, int recordId) {
		byte[] rec = new byte[1];
		try {
			rec = recordStore.getRecord(recordId);
		} catch (RecordStoreNotOpenException e) {
		} catch (InvalidRecordIDException e) {
		} catch (RecordStoreException e) {
		}
		return(rec);
	}

	private static synchronized void saveRecord(RecordStore recordStore, byte[] stream) {
		try {
			recordStore.addRecord(stream, 0, stream.length);
		} catch (RecordStoreNotOpenException e) {
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreException e) {
		}
	}

	private static synchronized void deleteRecord(RecordStore recordStore, int recordId) {
		try {
			recordStore.deleteRecord(recordId);
		} catch (RecordStoreNotOpenException e) {
		} catch (InvalidRecordIDException e) {
		} catch (RecordStoreException e) {
		}
	}

	/**
	 * Replaces the whole store content; mensajes must be non-null, and each element is written as
	 * one record in array order.
	 */
	public static synchronized void saveMessages(String[] mensajes) {
		RecordStore recordStore = null;
		recordStore = openStore("megs", true);
		RecordEnumeration re = enumerate(recordStore);
		deleteAll(recordStore,re);
		for (int i=0; i<mensajes.length; i++) {
			addString(recordStore,mensajes[i]);
		}
		closeStore(recordStore);
	}

	/**
	 * Each element must be a byte[] or the cast throws ClassCastException after the old records
	 * have already been deleted.
	 */
	public static synchronized void savePhotos(Object[] fotos) {
		RecordStore recordStore = null;
		recordStore = openStore("aphotos", true);
		RecordEnumeration re = enumerate(recordStore);
		deleteAll(recordStore,re);
		for (int i=0; i<fotos.length; i++) {
			saveRecord(recordStore, (byte[])fotos[i]);
		}
		closeStore(recordStore);
	}

	public static synchronized void saveProfile(String profile) {
		RecordStore recordStore = null;
		recordStore = openStore("myprofile", true);
		RecordEnumeration re = enumerate(recordStore);
		deleteAll(recordStore,re);
		addString(recordStore,profile);
		closeStore(recordStore);
	}

	/**
	 * Same replace-all pattern as saveMessages, applied to the "msgToDiscard" store.
	 */
	public static void saveDiscarded(String[] mensajes) {
		RecordStore recordStore = null;
		recordStore = openStore("msgToDiscard", true);
		RecordEnumeration re = enumerate(recordStore);
		deleteAll(recordStore,re);
		for (int i=0; i<mensajes.length; i++) {
			addString(recordStore,mensajes[i]);
		}
		closeStore(recordStore);
	}

	/**
	 * Reads the store written by saveDiscarded; as in loadMessages, unreadable records become null
	 * elements.
	 */
	public static synchronized String[] loadDiscarded() {
		Vector v = new Vector();
		RecordStore recordStore = null;
		recordStore = openStore("msgToDiscard", true);
		RecordEnumeration re = enumerate(recordStore);
		while (re!=null && re.hasNextElement()) {
			try {
				int id_record = re.nextRecordId();
				byte[] bb = readRecord(recordStore, id_record);
				v.addElement(readString(bb,id_record));
			} catch (InvalidRecordIDException e) {
				e.printStackTrace();
				continue;
			}
		}
		closeStore(recordStore);
		String[] resultado = new String[v.size()];
		v.copyInto(resultado);
		return resultado;
	}

}
