package com.zalralix.util.timeout;

/**
 * Something that can expire (e.g. a principal whose login is no longer valid).
 */
public interface MiExpirable {

	boolean isExpired();
}
