/*
 * Wraps one page of EmrProcessVO results with its paging counters for exchange as the
 * "pageEmrProcessVO" element. Registering it also registers EmrProcessVO, which in turn registers
 * its nested types, so one register call prepares the envelope for the whole tree. On reading,
 * list entries arrive one at a time through index 1 and are appended by addElement.
 */
package com.jallavex.ksoap.client.electronical.entity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class PageEmrProcessVO extends BaseObject {
	private int page;
	private int pageSize;
	private int pageCount;
	private int itemCount;
	private List<EmrProcessVO> list;
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public int getItemCount() {
		return itemCount;
	}
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}
	public List<EmrProcessVO> getList() {
		return list;
	}
	public void setList(List<EmrProcessVO> list) {
		this.list = list;
	}
	public void addElement(EmrProcessVO element) {
		// The list is created lazily on the first append. Elements are added in arrival order and
		// duplicates are kept, so reusing an instance for a second read adds to the old entries.
		if (this.list == null) {
			this.list = new ArrayList<EmrProcessVO>();
		}
		this.list.add (element);
	}
	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping (BaseObject.NAMESPACE, "pageEmrProcessVO",this.getClass ());
		new EmrProcessVO().register (envelope);
	}
	@Override
	public int getPropertyCount() {
		return 5;
	}
	@Override
	public Object getProperty(int prop) {
		Object object = null;
		switch (prop){
		// The int counters are autoboxed, so they are never null; the list may be null if nothing
		// was set.
		case 0: object = this.itemCount; break;
		case 1: object = this.list; break;
		case 2: object = this.page; break;
		case 3: object = this.pageCount; break;
		case 4: object = this.pageSize; break;
		}
		return object;
	}
	@Override
	public void setProperty(int prop, Object value) {
		switch (prop){
		case 0: this.itemCount = Integer.parseInt (value.toString ()); break;
		// Index 1 appends one element per call instead of replacing the list; the value must be an
		// EmrProcessVO, or ClassCastException is thrown.
		case 1: this.addElement((EmrProcessVO) value); break;
		case 2: this.page = Integer.parseInt (value.toString ()); break;
		case 3: this.pageCount = Integer.parseInt (value.toString ()); break;
		case 4: this.pageSize = Integer.parseInt (value.toString ()); break;
		}
	}
	@Override
	public void getPropertyInfo(int prop, Hashtable properties, PropertyInfo propertyInfo) {
		propertyInfo.type = PropertyInfo.STRING_CLASS;
		switch (prop){
		case 0: propertyInfo.name = "itemCount"; propertyInfo.type = PropertyInfo.INTEGER_CLASS; break;
		// The declared type is the element class, not List.
		case 1: propertyInfo.name = "list"; propertyInfo.type = EmrProcessVO.class; break;
		case 2: propertyInfo.name = "page"; propertyInfo.type = PropertyInfo.INTEGER_CLASS; break;
		case 3: propertyInfo.name = "pageCount"; propertyInfo.type = PropertyInfo.INTEGER_CLASS; break;
		case 4: propertyInfo.name = "pageSize"; propertyInfo.type = PropertyInfo.INTEGER_CLASS; break;
		}
	}
}
