/*
 * Pairs a date string with a list of Record entries and has no table or column annotations; the
 * accessors read and write the two fields directly.
 */
package com.nortatec.maipian.app.model.contacts;

import com.nortatec.maipian.core.model.BaseModel;

import java.util.List;

public class MyRecord extends BaseModel{
	
	private static final long serialVersionUID = 1L;
	private String date;
	private List<Record> array;
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public List<Record> getArray() {
		return array;
	}
	public void setArray(List<Record> array) {
		this.array = array;
	}
	@Override
	public String toString() {
		return "MyRecord [date=" + date + ", array=" + array + "]";
	}
	
	
}
