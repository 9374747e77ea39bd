package org.galmera.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * A named store of String arrays and booleans, kept as one file called name in dir, written with
 * Java serialization. put* change the store in memory until onlyWrite(); removeKeyFromDB and
 * removeDB change the file at once.
 */
public class SuperDB {
	private final File file;
	private LinkedHashMap<String, Object> values = new LinkedHashMap<>();

	public SuperDB(String name, File dir) {
		file = new File(dir, name);
		onlyRead();
	}

	@SuppressWarnings("unchecked")
	public void onlyRead() {
		values = new LinkedHashMap<>();
		if (!file.exists()) return;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			values = (LinkedHashMap<String, Object>) in.readObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public void onlyWrite() {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(values);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void refresh() {onlyRead();}

	/** Keys in storage order, or sorted when asked. */
	public String[] getKeys(boolean sorted) {
		String[] keys = values.keySet().toArray(new String[0]);
		if (sorted) Arrays.sort(keys);
		return keys;
	}

	public int getLength() {return values.size();}

	public boolean isDBContainsKey(String key) {return values.containsKey(key);}

	public String[] getStringArray(String key, String[] def) {
		return values.containsKey(key) ? (String[]) values.get(key) : def;
	}

	public void putStringArray(String key, String[] value) {values.put(key, value);}

	public boolean getBoolean(String key, boolean def) {
		return values.containsKey(key) ? (Boolean) values.get(key) : def;
	}

	public void putBoolean(String key, boolean value) {values.put(key, value);}

	public void removeKeyFromDB(String key) {
		values.remove(key);
		onlyWrite();
	}

	public void removeDB() {
		values.clear();
		file.delete();
	}
}
