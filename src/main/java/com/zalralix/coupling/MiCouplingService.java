/*
 * Declares a Java RMI remote service whose methods all throw RemoteException: echo returns a value
 * of its argument's type, createContext yields a MiClientContext of the kind that disposeContext
 * and executeRequest take, and executeRequest pairs a request with a callback handler.
 */
package com.zalralix.coupling;

import com.zalralix.api.McCallException;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.MiClientRequest;
import com.zalralix.api.callbacks.MiCallbackHandler;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface MiCouplingService extends Remote {

	<T> T echo(T input) throws RemoteException;

	MiClientContext createContext() throws McCallException, RemoteException;

	void disposeContext(MiClientContext context) throws RemoteException, McCallException;

	<T> MiContextResponse<T> executeRequest(MiClientRequest<T> request, MiClientContext context, MiCallbackHandler callback)
			throws McCallException, RemoteException;

}
