/*
 * Wraps a generic list as a ksoap2 object with exactly one property, named list and typed as a
 * vector, so the whole list is written or read as that one property.
 */
package com.jallavex.ksoap.client.electronical.entity;

import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class AL<T> implements KvmSerializable {
	private List<T> list;

	/**
	 * Gets the value of the list property.
	 */
	public List<T> getList() {
		return this.list;
	}

	/**
	 * Sets the value of the list property.
	 * 
	 * @param list
	 * 
	 */
	public void setList(List<T> list) {
		this.list = list;
	}

	@Override
	public Object getProperty(int index) {
		// Any index returns the list, matching the single property reported by getPropertyCount.
		return this.list;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		default:
			info.name = "list";
			info.type = PropertyInfo.VECTOR_CLASS;
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		default:
			// The cast is unchecked; a value that is not a List throws ClassCastException here.
			this.list = (List<T>) value;
		}

	}
}
