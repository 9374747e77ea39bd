/*
 * Checks SuperDB against real files in a fresh temporary folder for each test. The tests cover
 * values surviving a write and a reread, defaults when nothing is stored, key order, and removals
 * reaching the file.
 */
package org.galmera.db;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SuperDBTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void writtenValuesComeBackExactlyInANewInstance() {
		SuperDB db = new SuperDB("notes", dir.getRoot());
		// Quotes, commas, escapes, newlines, tabs, non-ASCII text and an empty string must all
		// come back unchanged.
		String[] note = {"Title, \"quoted\"", "line one\nline two\t= ü 日本 \\n", "", "3"};
		db.putStringArray("note1", note);
		db.putBoolean("nightmode", true);
		db.onlyWrite();
		SuperDB again = new SuperDB("notes", dir.getRoot());
		assertArrayEquals(note, again.getStringArray("note1", null));
		assertTrue(again.getBoolean("nightmode", false));
		assertEquals(2, again.getLength());
	}

	@Test
	public void absentKeysAndAbsentFileGiveDefaults() {
		SuperDB db = new SuperDB("settings", dir.getRoot());
		db.putBoolean("written", true);
		// No file was written, so rereading drops the unsaved put and leaves the store empty.
		db.onlyRead();
		assertFalse(db.isDBContainsKey("written"));
		assertTrue(db.getBoolean("nightmode", true));
		String[] none = new String[0];
		// assertSame checks that the default object itself is returned when the key is absent.
		assertSame(none, db.getStringArray("note1", none));
		assertEquals(0, db.getLength());
	}

	@Test
	public void keysComeSortedOrInStorageOrder() {
		SuperDB db = new SuperDB("notes", dir.getRoot());
		db.putStringArray("note300", new String[] {"c"});
		db.putStringArray("note100", new String[] {"a"});
		db.putStringArray("note200", new String[] {"b"});
		assertArrayEquals(new String[] {"note100", "note200", "note300"}, db.getKeys(true));
		// Unsorted keys follow insertion order, since the map is a LinkedHashMap.
		assertArrayEquals(new String[] {"note300", "note100", "note200"}, db.getKeys(false));
	}

	@Test
	public void removalsReachTheFileAtOnce() {
		SuperDB db = new SuperDB("drawings", dir.getRoot());
		db.putStringArray("note1", new String[] {"a"});
		db.putStringArray("note2", new String[] {"b"});
		db.onlyWrite();
		db.removeKeyFromDB("note1");
		db.refresh();
		// A separate instance sees only note2, which shows that removeKeyFromDB wrote the file
		// without an onlyWrite call.
		assertArrayEquals(new String[] {"note2"}, new SuperDB("drawings", dir.getRoot()).getKeys(false));
		db.removeDB();
		assertFalse(new File(dir.getRoot(), "drawings").exists());
		assertEquals(0, db.getLength());
		// removeDB empties memory and deletes the file, so a new instance finds nothing to load.
		assertEquals(0, new SuperDB("drawings", dir.getRoot()).getLength());
	}
}
