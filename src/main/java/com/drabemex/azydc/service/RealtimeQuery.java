/*
 * Plain holder for one reading: id, value text and alarm flag.
 */
package com.drabemex.azydc.service;

public class RealtimeQuery {
	int id = 0;
	String value;
	boolean alarm = false;
	
}
