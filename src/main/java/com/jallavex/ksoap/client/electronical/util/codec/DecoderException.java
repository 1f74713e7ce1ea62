package com.jallavex.ksoap.client.electronical.util.codec;

/**
 * Reported by a Decoder when its input cannot be decoded.
 */
public class DecoderException extends Exception {
}
