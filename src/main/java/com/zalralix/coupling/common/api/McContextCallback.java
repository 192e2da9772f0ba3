/*
 * Wraps a callback handler so that each dispatched callback method carries this object's request
 * context and, when the network timeout system property is set, a timeout no longer than that
 * value. create always returns the delegating subclass and puts a logging no-op handler in place
 * of a null one. The context is a single mutable object owned by the instance and created empty;
 * the setters write into it and the getters read from it, so they must run before handleCallback
 * for the callback to see them. A RemoteException raised while delegating is logged and rethrown
 * as an McError.
 */
package com.zalralix.coupling.common.api;

import com.zalralix.api.callbacks.McCallbackDelegator;
import com.zalralix.api.callbacks.McRequestContext;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.callbacks.MiContextCallbackHandler;
import com.zalralix.api.callbacks.MiRequestContext;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.configuration.McSystemProperty;
import com.zalralix.util.errorhandling.McError;

import java.rmi.RemoteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class McContextCallback extends McCallbackDelegator implements MiContextCallbackHandler {

	private final static class McCallbackHandlerDelegator extends McContextCallback {

		private static final long serialVersionUID = 1L;

		public McCallbackHandlerDelegator(final MiCallbackHandler theDelegate) {
			super(theDelegate);
		}

		@Override
		public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> theMethod) throws Exception {
			MiOpt<T> returnValue = McOpt.none();
			try {
				// The context is attached before the timeout is capped and before delegation, so
				// the wrapped handler sees the current pane, window, workspace, row and request
				// type.
				theMethod.setContext(context);
				setTimeout(theMethod);

				returnValue = super.handleCallback(theMethod);
			} catch(final RemoteException e) {
				if(logger.isErrorEnabled()) {
					logger.error("Remote exception while dispatching callback: " + theMethod, e);
				}
				throw McError.create("Remote exception while dispatching callback", e);
			}
			return returnValue;
		}

		/**
		 * Only ever lowers or fills in the timeout. With the property set to 30: a callback with
		 * no timeout gets 30, one with 60 gets 30, one with 10 keeps 10. If the property is unset,
		 * the callback is left as it is.
		 */
		private void setTimeout(final MiCallbackMethod<?> callback) {
			final Integer networkTimeout = getRemainingNetworkTimeout();
			if(networkTimeout!=null) {

				final MiOpt<Integer> currentTimeout = callback.getTimeout();
				if(currentTimeout.isNone() || currentTimeout.get()>networkTimeout) {
					callback.setTimeout(networkTimeout);
				}
			}
		}

		/**
		 * Reads the property again on each call and maps an absent value to null, which setTimeout
		 * treats as meaning there is no cap.
		 */
		private Integer getRemainingNetworkTimeout() {
			final MiOpt<Integer> networkTimeoutSec = McSystemProperty.getInteger(McSystemProperty.NETWORK_TIMEOUT);
			return networkTimeoutSec.getElse(null);
		}

	}

	/**
	 * Stands in when create receives null, so every dispatch still succeeds and yields none.
	 */
	private enum NullCallbackHandler implements MiCallbackHandler {
		INSTANCE;

		@Override
		public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> theMethod) throws RemoteException, Exception {
			if(logger.isDebugEnabled()) {
				logger.debug("Callback handled by null callback handler: " + theMethod);
			}
			return McOpt.none();
		}
	}

	private static final long serialVersionUID = 2L;

	/**
	 * The logger is keyed to McCallbackDelegator, so this class's messages appear under that
	 * logger name.
	 */
	private static final Logger logger = LoggerFactory.getLogger(McCallbackDelegator.class);

	public static McContextCallback create(final MiCallbackHandler callbackHandler) {
		return new McCallbackHandlerDelegator(callbackHandler!=null ? callbackHandler : NullCallbackHandler.INSTANCE);
	}

	protected final MiRequestContext context;

	protected boolean notificationsChanged = false;

	/**
	 * The final context starts empty; later setContext calls copy values into this same object
	 * rather than replacing it.
	 */
	protected McContextCallback(final MiCallbackHandler handler) {
		super(handler);
		this.context = McRequestContext.empty();
	}

	public boolean getNotificationsChanged() {
		return notificationsChanged;
	}

	/**
	 * Copies the other context's values into the existing context object, because the field is
	 * final and shared with every callback dispatched afterwards.
	 */
	public void setContext(final MiRequestContext other) {
		this.context.setContext(other);
	}

	@Override
	public void setPaneId(final MiIdentifier paneId) {
		this.context.setPaneId(paneId);
	}

	@Override
	public void setRowNumber(final Integer rowNumber) {
		this.context.setRowNumber(rowNumber);
	}

	@Override
	public void setRequestType(final MeRequestType type) {
		this.context.setRequestType(type);
	}

	@Override
	public void setWindowId(final MiIdentifier windowId) {
		this.context.setWindowId(windowId);
	}

	@Override
	public void setWorkspaceId(final MiIdentifier workspaceId, final MiIdentifier wsRequestId) {
		this.context.setWorkspaceId(workspaceId, wsRequestId);
	}

	public MiOpt<MiIdentifier> getWindowId() {
		return this.context.getWindowId();
	}

	public MiOpt<MiIdentifier> getWorkspaceId() {
		return this.context.getWorkspaceId();
	}

	public MiOpt<MiIdentifier> getPaneId() {
		return this.context.getPaneId();
	}

	public MiOpt<Integer> getRowNumber() {
		return this.context.getRowNumber();
	}

	public MeRequestType getRequestType() {
		return this.context.getRequestType();
	}

	public MiOpt<MiIdentifier> getWorkspaceRequestId() {
		return this.context.getWorkspaceRequestId();
	}

}
