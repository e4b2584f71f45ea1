package com.drataza.core;

import java.nio.charset.Charset;

/**
 * One frame received from the server: a 4-byte big-endian length, then that many bytes of UTF-8
 * text.
 */
public class BetNetData {
	private final String DATA;

	public BetNetData(byte[] frame) {
		DATA = new String(frame, 4, frame.length - 4, Charset.forName("UTF-8"));
	}

	public String getDATA() {
		return DATA;
	}
}
