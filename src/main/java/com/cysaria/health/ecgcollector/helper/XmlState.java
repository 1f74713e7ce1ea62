/*
 * Lists XML file states with codes 0 to 7 for comparing against stored ints. equalsInteger returns
 * false for null instead of unboxing it.
 */
package com.cysaria.health.ecgcollector.helper;

public enum XmlState {
	NO(0),		// Xml文件不存在于手机上
	HAS(1),		// Xml文件存在于手机上
	DEALING(2),	// Xml文件正在处理
	DEALED(3),	// Xml文件处理完毕
	WAITING(4),	// Xml文件等待上传
	UPDATING(5),// Xml文件上传中
	DOWNLOADING(6),// Xml文件下载中
	FINISH(7);	// Xml文件完成上传
	
	int val;
	
	XmlState(int val) {
		this.val = val;
	}
	
	public int getVal() {
		return val;
	}
	
	public boolean equals(int state) {
		return val == state;
	}
	
	public boolean equalsInteger(Integer state) {
		return state != null && val == state;
	}
	
}
