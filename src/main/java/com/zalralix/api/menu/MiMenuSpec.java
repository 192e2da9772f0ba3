package com.zalralix.api.menu;

import java.io.Serializable;

/**
 * A parsed workspace menu specification (MMSL), sent to the client in a menu response.
 */
public interface MiMenuSpec extends Serializable {
}
