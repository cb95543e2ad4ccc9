/*
 * Stores values of mixed types under Integer keys and reads them back through typed getters that
 * turn a missing key, a null value or a wrong type into a checked Exception with a short message.
 * Each getter first checks containsKey, so a key explicitly mapped to null passes that check and
 * reaches the conversion step. The numeric getters go through the value's toString, so any stored
 * object whose text parses as a number can be read, whatever its own type.
 */
package com.renlavex.babywork.common.web;

import java.util.Date;
import java.util.HashMap;

public class MapEntity extends HashMap<Integer, Object> {

	private static final long serialVersionUID = 1L;

	public void setValue(Integer key, Object value) {
		put(key, value);
	}

	public MapEntity getMapEntity(Integer key) throws Exception {
		if (!containsKey(key))
			throw new Exception("MapEntity: No such key.");
		try {
			return (MapEntity) get(key);
		} catch (NullPointerException e) {
			throw new Exception("MapEntity: Value is null.");
		} catch (ClassCastException e) {
			throw new Exception("MapEntity: ClassCastException.");
		}
	}

	/**
	 * A null value yields "" instead of an exception, because calling toString on it throws
	 * NullPointerException, which is caught here.
	 */
	public String getString(Integer key) throws Exception {
		if (!containsKey(key))
			throw new Exception("MapEntity: No such key.");
		try {
			return get(key).toString();
		} catch (NullPointerException e) {
			return "";
		} catch (ClassCastException e) {
			throw new Exception("MapEntity: ClassCastException.");
		}
	}

	/**
	 * Parses the value's text, so 12 reads as 12, but 130.5f gives "130.5", whose
	 * NumberFormatException is not among the caught types and escapes unchanged.
	 */
	public int getInt(Integer key) throws Exception {
		if (!containsKey(key))
			throw new Exception("MapEntity: No such key.");
		try {
			return Integer.valueOf(get(key).toString());
		} catch (NullPointerException e) {
			throw new Exception("MapEntity: Value is null.");
		} catch (ClassCastException e) {
			throw new Exception("MapEntity: ClassCastException.");
		}
	}

	public double getDouble(Integer key) throws Exception {
		if (!containsKey(key))
			throw new Exception("MapEntity: No such key.");
		try {
			return Double.valueOf(get(key).toString());
		} catch (NullPointerException e) {
			throw new Exception("MapEntity: Value is null.");
		} catch (ClassCastException e) {
			throw new Exception("MapEntity: ClassCastException.");
		}
	}

	public float getFloat(Integer key) throws Exception {
		if (!containsKey(key))
			throw new Exception("MapEntity: No such key.");
		try {
			return Float.valueOf(get(key).toString());
		} catch (NullPointerException e) {
			throw new Exception("MapEntity: Value is null.");
		} catch (ClassCastException e) {
			throw new Exception("MapEntity: ClassCastException.");
		}
	}

	public Date getDate(Integer key) throws Exception {
		if (!containsKey(key))
			throw new Exception("MapEntity: No such key.");
		try {
			return (Date) get(key);
		} catch (NullPointerException e) {
			throw new Exception("MapEntity: Value is null.");
		} catch (ClassCastException e) {
			throw new Exception("MapEntity: ClassCastException.");
		}
	}

	/**
	 * Unboxing a null Boolean throws NullPointerException, reported as "Value is null."; a stored
	 * "false" string fails the cast instead.
	 */
	public boolean getBool(Integer key) throws Exception {
		if (!containsKey(key))
			throw new Exception("MapEntity: No such key.");
		try {
			return (Boolean) get(key);
		} catch (NullPointerException e) {
			throw new Exception("MapEntity: Value is null.");
		} catch (ClassCastException e) {
			throw new Exception("MapEntity: ClassCastException.");
		}
	}

	public static void main(String[] args) {
		MapEntity me = new MapEntity();
		me.setValue(1, "Tom");
		me.setValue(2, 12);
		me.setValue(3, 130.5f);
		me.setValue(4, 230.5345);
		me.setValue(5, new Date());
		me.setValue(6, false);
		// Key 7 exists with a null value, so getString(7) returns "" while getInt(7) throws "Value
		// is null."
		me.setValue(7, null);

	}
}
