/*
 * A machine room as setting.xml describes it: name, a settable id and its devices in the public
 * devices list.
 */
package com.drabemex.azydc.service;

import java.util.List;

/**
 * setting.xml 中的机房
 */
public class RoomDeviceIns {
	public List<DeviceIns> devices;
	private String id;
	private String name;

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
