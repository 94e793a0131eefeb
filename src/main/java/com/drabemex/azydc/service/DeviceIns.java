/*
 * The setting.xml counterpart of Device: name, background image and user text, with the screen's
 * controls in the public inss list that callers fill directly.
 */
package com.drabemex.azydc.service;

import java.util.List;

/**
 * setting.xml 中的设备：背景图、可见用户和画面上的控件
 */
public class DeviceIns {
	public List<Ins> inss;
	private String id;
	private String name;
	private String bkimage;
	/**
	 * Unlike Device, whose getUser is fixed to empty, this returns whatever user text was set from
	 * setting.xml.
	 */
	private String user;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBkimage() {
		return bkimage;
	}

	public void setBkimage(String bkimage) {
		this.bkimage = bkimage;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
