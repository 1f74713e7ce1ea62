/*
 * A byte-array form of Decoder that reports failure through DecoderException.
 */
package com.jallavex.ksoap.client.electronical.util.codec;

public interface BinaryDecoder extends Decoder {
    byte[] decode(byte[] source) throws DecoderException;
}
