/*
 * Declares the remote entry point that takes a client model request plus the caller's callback
 * handler and returns the response, failing with RemoteException as RMI requires.
 */
package com.zalralix.coupling.protocol.client;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.coupling.protocol.client.request.MiClientModelRequest;
import com.zalralix.coupling.protocol.client.response.MiClientCouplingResponse;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface MiClientCoupling extends Remote {

	MiClientCouplingResponse doClientRequest(MiClientModelRequest clientRequest, MiCallbackHandler callbackHandler) throws RemoteException;

}
