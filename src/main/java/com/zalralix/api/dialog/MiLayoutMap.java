package com.zalralix.api.dialog;

import com.zalralix.util.typesafe.MiMap;

import java.io.Serializable;

/**
 * Layouts by name.
 */
public interface MiLayoutMap extends MiMap<MiLayoutName, MiDialogLayout>, Serializable {
}
