package com.zalralix.api.data.datavalue;

import java.io.Serializable;

/**
 * The literal (symbolic name) of an enumeration value; equal by value, toString gives the literal.
 */
public interface MiLiteralName extends Serializable {
}
