/*
 * One monitor item of a device in machineroom.xml, holding only a string id and a name.
 */
package com.drabemex.azydc;

/**
 * machineroom.xml 中设备的监测量
 */
public class MonitorItem {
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
