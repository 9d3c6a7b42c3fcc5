/*
 * Checks RecordStorage against an empty in-memory record store set up before each test. It covers
 * four things: messages, discarded items, photos and the profile each load back what was saved,
 * and a second save replaces the first. Records holding bytes that the loaders cannot read as text
 * come back as null entries. EULAAccepted exists only after clearEula, and exists matches names
 * case-sensitively.
 */
package app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

public class RecordStorageTest {

	@Before
	public void freshHost() {
		Common host = new Common(null);
		// A new MemoryRecordStoreManager per test keeps stores from one test out of the next,
		// which the null profile and false EULA checks depend on.
		host.setRecordStoreManager(new MemoryRecordStoreManager());
		MIDletBridge.setMicroEmulator(host);
	}

	/** Load order need not be save order, so both sides are sorted. */
	private static void assertSameItems(String[] expected, String[] actual) {
		// Sorting a clone leaves the loaded array as it was; expected is sorted in place because
		// every caller passes a fresh literal.
		String[] sorted = actual.clone();
		Arrays.sort(sorted);
		Arrays.sort(expected);
		assertArrayEquals(expected, sorted);
	}

	@Test
	public void messagesLoadBackAndASecondSaveReplaces() {
		RecordStorage.saveMessages(new String[] {"hola", "qu\u00e9 tal", "adi\u00f3s"});
		assertSameItems(new String[] {"hola", "qu\u00e9 tal", "adi\u00f3s"}, RecordStorage.loadMessages());
		RecordStorage.saveMessages(new String[] {"uno", "dos"});
		assertSameItems(new String[] {"uno", "dos"}, RecordStorage.loadMessages());
	}

	@Test
	public void discardedLoadBackAndASecondSaveReplaces() {
		RecordStorage.saveDiscarded(new String[] {"spam", "old"});
		assertSameItems(new String[] {"spam", "old"}, RecordStorage.loadDiscarded());
		RecordStorage.saveDiscarded(new String[] {"x", "y", "z"});
		assertSameItems(new String[] {"x", "y", "z"}, RecordStorage.loadDiscarded());
	}

	@Test
	public void photosLoadBackAndASecondSaveReplaces() {
		RecordStorage.savePhotos(new Object[] {new byte[] {1, 2, 3}, new byte[] {(byte) 0xFF, 0}});
		// No load happens between the two saves, so the check proves that neither {1, 2, 3} nor
		// {-1, 0} survives the second save.
		RecordStorage.savePhotos(new Object[] {new byte[] {9}, new byte[] {7, 8}});
		Object[] loaded = RecordStorage.loadPhotos();
		String[] asText = new String[loaded.length];
		for (int i = 0; i < loaded.length; i++) {
			// Byte arrays compare by identity, so each one becomes text before sorting, for
			// example {7, 8} becomes "[7, 8]".
			asText[i] = Arrays.toString((byte[]) loaded[i]);
		}
		assertSameItems(new String[] {"[9]", "[7, 8]"}, asText);
	}

	@Test
	public void profileIsNullWhenEmptyThenLoadsBackAndIsReplaced() {
		assertNull(RecordStorage.loadProfile());
		RecordStorage.saveProfile("Ana, 30");
		assertEquals("Ana, 30", RecordStorage.loadProfile());
		RecordStorage.saveProfile("Ana, 31");
		assertEquals("Ana, 31", RecordStorage.loadProfile());
	}

	@Test
	public void recordsThatAreNoStringLoadAsNull() throws Exception {
		byte[] broken = {0, 5, 'a'};
		// The test writes straight into the stores that it assumes back loadMessages,
		// loadDiscarded and loadProfile, bypassing the save methods.
		for (String store : new String[] {"megs", "msgToDiscard", "myprofile"}) {
			RecordStore rs = RecordStore.openRecordStore(store, true);
			rs.addRecord(broken, 0, broken.length);
			rs.closeRecordStore();
		}
		// Each store holds one unreadable record, which loads as a single null entry rather than
		// being skipped or throwing.
		assertArrayEquals(new String[] {null}, RecordStorage.loadMessages());
		assertArrayEquals(new String[] {null}, RecordStorage.loadDiscarded());
		assertNull(RecordStorage.loadProfile());
	}

	@Test
	public void eulaIsAcceptedOnlyAfterClearEula() {
		assertFalse(RecordStorage.exists("EULAAccepted"));
		RecordStorage.clearEula();
		assertTrue(RecordStorage.exists("EULAAccepted"));
		// A name differing only in case does not count, so exists compares store names exactly.
		assertFalse(RecordStorage.exists("eulaaccepted"));
	}
}
