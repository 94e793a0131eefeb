/*
 * A device from machineroom.xml: id, name and its monitor items in the public ins list; getUser
 * always returns an empty string, unlike DeviceIns.
 */
package com.drabemex.azydc;

import java.util.List;

/**
 * machineroom.xml 中的设备
 */
public class Device {
	public List<MonitorItem> ins;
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

	// machineroom.xml 不带用户列表，空表示所有用户
	public String getUser() {
		return "";
	}
}
