package com.jallavex.ksoap.client.electronical.exception;

/**
 * Thrown when the server rejects the SOAP header token ("AUTH SOAP TOKEN ERROR."). Unchecked,
 * because the service interface declares no exceptions.
 */
public class TokenException extends RuntimeException {

	public TokenException(String message, Throwable cause) {
		super(message, cause);
	}
}
