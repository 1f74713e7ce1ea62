/*
 * Common base for the namespace-mapped SOAP entities: it fixes the shared namespace string and
 * makes each subclass register its own type mapping with an envelope.
 */
package com.jallavex.ksoap.client.electronical.entity;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public abstract class BaseObject implements KvmSerializable {
	public final static String NAMESPACE = "http://electronical.jallavex.com";

	protected BaseObject() {
	}

	/**
	 * 所有复杂对象派生类都必须实现注册方法
	 * @param envelope 输入的soap格式对象
	 */
	public abstract void register(SoapSerializationEnvelope envelope);
}
