/*
 * Builds a coupling API of type T from a server API.
 */
package com.zalralix.coupling.workspace;

import com.zalralix.api.MiServerApi;

public interface MiServerCouplingApiFactory<T> {
	T createCouplingApi(MiServerApi serverApi);
}
