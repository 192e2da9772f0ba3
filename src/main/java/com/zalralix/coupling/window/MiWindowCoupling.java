/*
 * Contract for turning a window model request, handled against a given coupling backend, into a
 * window coupling response.
 */
package com.zalralix.coupling.window;

import com.zalralix.api.McCallException;
import com.zalralix.api.MiCouplingBackend;
import com.zalralix.coupling.protocol.window.request.MiWindowModelRequest;
import com.zalralix.coupling.protocol.window.response.MiWindowCouplingResponse;

public interface MiWindowCoupling {
	MiWindowCouplingResponse doWindowRequest(MiWindowModelRequest windowRequest, MiCouplingBackend couplingBackend) throws McCallException;
}
