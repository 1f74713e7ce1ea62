package com.jallavex.ksoap.client.electronical.util.codec;

/**
 * Reported by an Encoder when its input cannot be encoded.
 */
public class EncoderException extends Exception {
}
