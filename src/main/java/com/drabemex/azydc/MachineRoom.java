/*
 * A machine room from machineroom.xml: id, name and its devices, kept in a public list that
 * callers fill and read directly.
 */
package com.drabemex.azydc;

import java.util.List;

/**
 * machineroom.xml 中的机房
 */
public class MachineRoom {
	public List<Device> devices;
	private String id;
	private String name;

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
}
