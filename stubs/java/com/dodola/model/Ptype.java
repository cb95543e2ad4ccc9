// Stand-in for the dodola waterfall library's Ptype: the age type of a work ({id, name} in the JSON), a plain small replacement written here.
package com.dodola.model;

import java.io.Serializable;

public class Ptype implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public Ptype() {
	}

	public Ptype(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
