/*
 * A general contract that maps one object to its encoded form, or throws EncoderException.
 */
package com.jallavex.ksoap.client.electronical.util.codec;

public interface Encoder {
    Object encode(Object source) throws EncoderException;
}
