/*
 * Answers a client model request by filling one McClientCouplingResponse. The anonymous
 * dispatcher's handlers answer window, menu, global layout definition and enumeration parts,
 * collecting McCallExceptions instead of stopping. After dispatch the code adds changed popups
 * when a connected server lease exists, then mailbox messages, and then reports each collected
 * error through the callback. A server lease is reserved only when server access was enabled at
 * construction and the JAAS subject carries a McZalralixPrincipal. Meters and a timer record
 * incoming, served and failed requests and the execution time.
 */
package com.zalralix.coupling.client;

import com.codahale.metrics.Meter;
import com.codahale.metrics.Timer;
import com.zalralix.api.McCallException;
import com.zalralix.api.McResourceNotFoundException;
import com.zalralix.api.McServerApiServices;
import com.zalralix.api.MiCouplingBackend;
import com.zalralix.api.MiResourceProvider;
import com.zalralix.api.MiServerApi;
import com.zalralix.api.cache.McCachingResourceProvider;
import com.zalralix.api.cache.McClientConfigurationStrategy;
import com.zalralix.api.cache.MiClientConfigurationData;
import com.zalralix.api.callbacks.McCallbackMethod;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.callbacks.MiContextCallbackHandler;
import com.zalralix.api.container.launcher.framework.McContainerRepository;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.datavalue.provider.McPopupProviderManager;
import com.zalralix.api.mailbox.McMailbox;
import com.zalralix.api.menu.McMenuSpec;
import com.zalralix.api.security.McInvalidPrincipalException;
import com.zalralix.api.security.McZalralixPrincipal;
import com.zalralix.api.utils.container.MiContainerName;
import com.zalralix.coupling.client.configuration.McClientPreferenceUtil;
import com.zalralix.coupling.common.api.McContextCallback;
import com.zalralix.coupling.protocol.client.MiClientCoupling;
import com.zalralix.coupling.protocol.client.request.MiClientModelRequest;
import com.zalralix.coupling.protocol.client.response.McClientCouplingResponse;
import com.zalralix.coupling.protocol.client.response.MiClientCouplingResponse;
import com.zalralix.coupling.protocol.pane.request.McLayoutRequestHandler;
import com.zalralix.coupling.protocol.window.request.MiWindowModelRequest;
import com.zalralix.coupling.protocol.window.response.MiWindowCouplingResponse;
import com.zalralix.coupling.window.McWindowCoupling;
import com.zalralix.coupling.window.MiWindowCoupling;
import com.zalralix.coupling.workspace.local.McWorkspaceAccessUtil;
import com.zalralix.metrics.McMetrics;
import com.zalralix.util.McFileResource;
import com.zalralix.util.McJaasUtil;
import com.zalralix.util.McOpt;
import com.zalralix.util.MeResourceType;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.errorhandling.McErrorUtil;
import com.zalralix.util.services.McServiceException;
import com.zalralix.util.services.McUndefinedLease;
import com.zalralix.util.services.MiServiceProvider;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class McAbstractClientCoupling implements MiClientCoupling, MiCouplingBackend {

	// INTERNAL
	// ************************************************************************

	private static final Logger logger = LoggerFactory.getLogger(McAbstractClientCoupling.class);

	/**
	 * Fixed at construction; supportsDataRequests returns it, and getServerLease tries to reserve
	 * a server lease only when it is true.
	 */
	private final boolean hasServerAccess;

	// CONSTRUCTOR
	// ************************************************************************

	public McAbstractClientCoupling(boolean hasServerAccess) {
		this.hasServerAccess = hasServerAccess;
	}

	// OBJECT METHODS
	// ************************************************************************

	@Override
	public String toString() {
		return "McAbstractClientCoupling";
	}

	// MiClientCoupling/MiCouplingBackend IMPLEMENTATION
	// ************************************************************************

	@Override
	public MiClientCouplingResponse doClientRequest(final MiClientModelRequest clientRequest, final MiCallbackHandler callbackHandler) {
		// Any Throwable escaping the body, including Errors and the McError built below, is
		// rethrown unchanged by rethrowUnchecked, so this method declares no checked exceptions.
		try {
			incomingRequests.mark();
			boolean success = false;
			final Timer.Context context = requestExecutionTime.time();
			// One wrapped callback is shared by the window coupling and the error reporting below;
			// windowRequest stores the current window id on it, so each window request replaces
			// the id left by the previous one.
			final MiContextCallbackHandler callback = McContextCallback.create(callbackHandler);
			final MiWindowCoupling windowCoupling = new McWindowCoupling(callback);

			final McClientCouplingResponse clientResponse = new McClientCouplingResponse(clientRequest.getIdentity());
			try {
				// The try-with-resources releases the lease when this block ends, before the
				// finally records metrics; when the lease is undefined, every step guarded by
				// isDefined is skipped.
				try (MiServiceProvider.MiLease<MiServerApi> serverLease = getServerLease()) {
					// Handlers add failures here instead of throwing, so one failing part does not
					// stop the other parts from being answered.
					final MiList<McCallException> errors = McTypeSafe.createArrayList();
					final MiClientConfigurationData cacheConfigurationData = McClientConfigurationStrategy.getClientConfigurationData();
					clientResponse.setConfigurationData(cacheConfigurationData);
					clientRequest.dispatch(new MiClientModelRequest.MiDispatcher() {
						@Override
						public void windowRequest(final MiIdentifier windowId, final MiWindowModelRequest windowRequest) {
							// The id is set before the window request runs, so callbacks raised
							// during it carry this window's id.
							callback.setWindowId(windowId);
							try {
								final MiWindowCouplingResponse windowResponse = windowCoupling.doWindowRequest(windowRequest, McAbstractClientCoupling.this);
								clientResponse.addWindowResponse(windowId, windowResponse);
							} catch (final McCallException e) {
								addError(e);
							}
						}

						@Override
						public void menuRequest(final MiIdentifier windowId, final MiClientModelRequest.MiWorkspaceMenuRequest request) {
							try {
								final MiResourceProvider resourceProvider = McCachingResourceProvider.getResourceProvider();
								final McFileResource menuResource = getMenuSpec(request, resourceProvider);
								final McMenuSpec menuSpec = new McMenuSpec(menuResource);
								clientResponse.addMenuResponse(windowId, menuSpec);

								// Each coupling configuration resource from the same provider is
								// sent along with the menu as an MCSL resource.
								for (final McFileResource resource : McWorkspaceAccessUtil.getCouplingConfiguration(resourceProvider)) {
									clientResponse.addGeneralFileResourceResponse(resource, MeResourceType.MCSL);
								}

								addClientPreferenceResource(resourceProvider);
							} catch (final McCallException e) {
								addError(e);
							}
						}

						// A McResourceNotFoundException is only logged at debug, so a missing
						// client preference resource leaves the response unchanged and adds no
						// error.
						private void addClientPreferenceResource(final MiResourceProvider resourceProvider) throws McCallException {
							try {
								//Add the client preference resource (mcpl) if it exists
								clientResponse.addGeneralFileResourceResponse(McClientPreferenceUtil.getClientPreference(resourceProvider), MeResourceType.MCPL);
							} catch (McResourceNotFoundException e) {
								if (logger.isDebugEnabled()) {
									logger.debug("Client preference specification is not present.");
								}
							}
						}

						@Override
						public void globalDefinitionsRequest(final MiClientModelRequest.MiGlobalLayoutDefinitionsRequest request) {
							try {
								final MiResourceProvider resourceProvider = McCachingResourceProvider.getResourceProvider();
								final McFileResource globalDefinitionsResource = McLayoutRequestHandler.getLayout(request.getGlobalLayoutSpec(), resourceProvider);
								clientResponse.addGlobalDefinitionsResponse(globalDefinitionsResource);
							} catch (final McCallException e) {
								addError(e);
							}
						}

						@Override
						public void allEnumerationsRequest() {
							try {
								// Without a defined and connected server, no popup data is added
								// and no error is recorded.
								if (serverLease.isDefined() && serverLease.get().isConnected(true)) {
									final MiList<McPopupDataValue> nilPopups = serverLease.get().getEnums(true);
									final MiSet<MiContainerName> contributedPopupContainerNames = McContainerRepository.getContributedPopupContainerNames();
									for (final MiContainerName contributedPopupContainerName : contributedPopupContainerNames) {
										// The list from getEnums(true) is extended with whatever
										// enriched nil-popup value each contributed popup
										// container yields, before being added to the response.
										final MiOpt<McPopupDataValue> customNilPopupValueOpt = McPopupProviderManager.getEnrichedNilPopupValue(
												contributedPopupContainerName.asKey());
										nilPopups.addAll(customNilPopupValueOpt);
									}
									clientResponse.addPopupDataResponse(nilPopups);
								}
							} catch (final McCallException e) {
								addError(e);
							}
						}

						private void addError(final McCallException e) {
							errors.add(e);
						}
					});

					// This runs after every dispatched part, using the same lease check; an empty
					// result adds nothing, and any Exception is logged and converted with
					// McCallException.createFrom so it joins the collected errors.
					if (serverLease.isDefined() && serverLease.get().isConnected(true)) {
						try {
							final MiList<McPopupDataValue> changedPopups = serverLease.get().getEnums(false);
							if (!changedPopups.isEmpty()) {
								clientResponse.addPopupDataResponse(changedPopups);
							}
						} catch (final Exception ex) {
							if (logger.isErrorEnabled()) {
								logger.error("Error getting changed popups from server", ex);
							}
							errors.add(McCallException.createFrom(ex));
						}
					}

					// Messages are read with Action.DELETE from each mailbox that
					// McMailbox.getCurrent yields.
					for (final McMailbox mailbox : McMailbox.getCurrent()) {
						clientResponse.addMailboxMessages(mailbox.getAllMessages(McMailbox.Action.DELETE));
					}

					// Errors whose showStackTrace is false still count as served requests; only
					// errors with it true, or a failure to report one, mark the request failed.
					success = true;

					// For example, two errors both with showStackTrace false leave success true,
					// while a single error with it true makes it false.
					for (final McCallException errorToReport : errors) {
						if (errorToReport.showStackTrace()) {
							success = false;
						}
					}

					// Each error calls requestFailed on the response and sends one error callback
					// with its message and the exception itself; a failing callback does not stop
					// the remaining errors from being reported.
					if (!errors.isEmpty()) {
						Exception error = null;
						for (final McCallException errorToReport : errors) {
							try {
								clientResponse.requestFailed();
								callback.handleCallback(new McCallbackMethod.McErrorCallback(errorToReport.getMsg(), McOpt.<Throwable>opt(errorToReport)));
							} catch (final Exception cbe) {
								if (logger.isDebugEnabled()) {
									final String msg = "Error while reporting error to client: ";
									// The full stack trace of the reported error is logged only
									// when it asks for one; otherwise only its message is logged.
									if (errorToReport.showStackTrace()) {
										logger.debug(msg + cbe.getMessage(), errorToReport);
									} else {
										logger.debug(msg + "{} ({})", cbe.getMessage(), errorToReport.getMessage());
									}
								}
								// Keeps the first callback failure: failures A then B leave error
								// as A, and B is only logged.
								error = McOpt.opt(error).getElse(cbe);
							}
						}

						if (error != null) {
							success = false;
							// Thrown only after every error was attempted; success is false, so
							// the finally marks the request failed.
							throw error;
						}
					}
				}
			} catch (final Exception e) {
				// Runtime exceptions pass through unchanged; checked ones are wrapped by
				// McError.create. Either way the finally still stops the timer and marks one
				// meter.
				if (e instanceof RuntimeException) {
					throw (RuntimeException) e;
				}
				throw McError.create(e);
			} finally {
				context.stop();
				if (success) {
					servedRequests.mark();
				} else {
					failedRequests.mark();
				}
			}
			// The response is returned even when errors were reported; the client learns of them
			// through requestFailed and the error callbacks.
			return clientResponse;
		} catch (Throwable t) {
			throw rethrowUnchecked(t);
		}
	}

	// BACKEND METHODS
	// ************************************************************************

	@Override
	public boolean supportsDataRequests() {
		return hasServerAccess;
	}

	// HELPER METHODS
	// ************************************************************************

	/**
	 * Returns an absent lease if server access is not available or
	 * there is no McZalralixPrincipal in the current subject,
	 * otherwise the normal server lease.
	 */
	private MiServiceProvider.MiLease<MiServerApi> getServerLease() {
		if (supportsDataRequests()) {
			final MiOpt<McZalralixPrincipal> optPrincipal = McZalralixPrincipal.getFromSubject(McJaasUtil.getSubject());
			if (optPrincipal.isDefined()) {
				try {
					// A McServiceException whose cause chain contains a
					// McInvalidPrincipalException rethrows that cause; any other is logged at
					// debug and falls through to the undefined lease.
					return McServerApiServices.get().getServerLease(McJaasUtil.getSubject());
				} catch (final McServiceException e) {
					if (logger.isDebugEnabled()) {
						logger.debug("Server lease could not be reserved", e);
					}
					if (McErrorUtil.isCausedBy(e, McInvalidPrincipalException.class)) {
						throw McErrorUtil.getCause(e, McInvalidPrincipalException.class).get();
					}
				}
			}
		}
		// Returned when server access is off, when the subject has no principal, or when
		// reservation failed for a reason other than an invalid principal.
		return McUndefinedLease.instance();
	}

	// METRIC FIELDS
	// ************************************************************************

	private final Timer requestExecutionTime = McMetrics.timer(MiClientCoupling.class, "request-execution-time");
	private final Meter incomingRequests = McMetrics.meter(MiClientCoupling.class, "incoming-requests");
	private final Meter servedRequests = McMetrics.meter(MiClientCoupling.class, "served-requests");
	private final Meter failedRequests = McMetrics.meter(MiClientCoupling.class, "failed-requests");

	// HELPER METHODS
	// ************************************************************************

	private static McFileResource getMenuSpec(final MiClientModelRequest.MiWorkspaceMenuRequest request, final MiResourceProvider resourceProvider) throws McResourceNotFoundException {
		// Looks up the request's menu spec as an MMSL resource through the given provider.
		return resourceProvider.getResource(request.getMenuSpec(), MeResourceType.MMSL);
	}

	// Rethrows any throwable without wrapping it, bypassing checked exception declarations
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
		// At the call site T is inferred as an unchecked type, so the compiler requires no throws
		// clause; the RuntimeException return type only lets callers write throw, since the method
		// never returns.
		throw (T) thrown;
	}

}
