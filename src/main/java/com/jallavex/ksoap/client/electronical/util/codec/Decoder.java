/*
 * A general contract that maps one object to its decoded form, or throws DecoderException.
 */
package com.jallavex.ksoap.client.electronical.util.codec;

public interface Decoder {
    Object decode(Object source) throws DecoderException;
}
