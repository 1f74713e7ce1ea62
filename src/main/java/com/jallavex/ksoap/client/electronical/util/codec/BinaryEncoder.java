/*
 * A byte-array form of Encoder that reports failure through EncoderException.
 */
package com.jallavex.ksoap.client.electronical.util.codec;

public interface BinaryEncoder extends Encoder {
    byte[] encode(byte[] source) throws EncoderException;
}
