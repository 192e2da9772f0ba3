package com.zalralix.api;

import com.zalralix.util.services.MiServiceProvider;

/**
 * A lease of the server API for the user of a subject.
 */
public interface MiUserLease extends MiServiceProvider.MiLease<MiServerApi> {
}
