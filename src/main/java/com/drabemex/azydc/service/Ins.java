/*
 * One control on a device screen from setting.xml, a plain bean filled field by field through its
 * setters. viewType picks the kind of control, and the other fields hold its position, size, text,
 * colour, font size, images and flags. Every field keeps its Java default (0, null, false, 0f)
 * until its setter runs, so an attribute that was never set reads back as that default.
 */
package com.drabemex.azydc.service;

/**
 * setting.xml 中的一个控件
 * 类型：0 数值，1 流动条，2 图片，3 报警图片，4 文字，5 控制按钮，6 数值设定
 */
public class Ins {
	/**
	 * Meant to hold one of the codes listed above; nothing here checks it, so any other int is
	 * stored as given.
	 */
	private int viewType;
	/**
	 * Numeric, unlike the string ids of Device and MonitorItem; the tests look up shown controls
	 * by such numbers, for example view 1101 for a value.
	 */
	private int id;
	private int xPos;
	private int yPos;
	private int width;
	private int height;
	private String text;
	private String insName;
	private String color;
	private int fontSize;
	private String itemImage;
	private String itemImage2;
	private boolean alarm;
	private boolean flowBarDirection;
	private float zValue;

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getxPos() {
		return xPos;
	}

	public void setxPos(int xPos) {
		this.xPos = xPos;
	}

	public int getyPos() {
		return yPos;
	}

	public void setyPos(int yPos) {
		this.yPos = yPos;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setInsName(String insName) {
		this.insName = insName;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public String getItemImage() {
		return itemImage;
	}

	public void setItemImage(String itemImage) {
		this.itemImage = itemImage;
	}

	public String getItemImage2() {
		return itemImage2;
	}

	public void setItemImage2(String itemImage2) {
		this.itemImage2 = itemImage2;
	}

	public void setAlarm(boolean alarm) {
		this.alarm = alarm;
	}

	public boolean isFlowBarDirection() {
		return flowBarDirection;
	}

	public void setFlowBarDirection(boolean flowBarDirection) {
		this.flowBarDirection = flowBarDirection;
	}

	public float getzValue() {
		return zValue;
	}

	public void setzValue(float zValue) {
		this.zValue = zValue;
	}
}
