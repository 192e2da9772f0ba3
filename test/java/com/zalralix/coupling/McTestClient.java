package com.zalralix.coupling;

import com.zalralix.api.McCallException;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.MiClientRequest;
import com.zalralix.api.callbacks.McCallbackMethod;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.credentials.McLoginCallback;
import com.zalralix.api.workspace.request.MiWorkspaceRequest;
import com.zalralix.api.workspace.response.MiWorkspaceResponse;
import com.zalralix.coupling.common.api.McContextCallback;
import com.zalralix.coupling.protocol.credentials.McLoginRequest;
import com.zalralix.coupling.protocol.window.request.McWindowModelRequest;
import com.zalralix.coupling.window.McWindowCoupling;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

/**
 * A user's client of McCouplingService in tests (users from stubs/sample/users.csv): answers the
 * login prompt on a copy, as the callbacks arrive over the connection, counts the prompts and keeps
 * the errors reported to it.
 */
public final class McTestClient implements MiCallbackHandler {

	public static final Set<MiKey> LOGIN_RULES = Set.of(McKey.key("ZalralixLogin"));

	private final McCouplingService service;
	private final String name;
	private final String password;
	public int prompts;
	public final List<String> errors = new ArrayList<>();
	/** The callback the last workspace request ran its window coupling with. */
	public McContextCallback windowCallback;

	public McTestClient(final McCouplingService service, final String name, final String password) {
		this.service = service;
		this.name = name;
		this.password = password;
	}

	@Override
	public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> method) throws Exception {
		// An error callback is recorded and then still goes through the login check, so it gets
		// McOpt.none() back unless it is also a login callback.
		if (method instanceof McCallbackMethod.McErrorCallback) {
			errors.add(((McCallbackMethod.McErrorCallback)method).getMessage());
		}
		if (!(method instanceof McLoginCallback)) {
			return McOpt.none();
		}
		// The count goes up before the copy is made, so a prompt whose callbacks fail to serialize
		// is still counted.
		prompts++;
		// The answers go into a serialized copy, as a remote handler would get it, so a callback
		// that does not survive serialization fails here. The filled array from the copy is
		// returned, not the received one.
		final Callback[] callbacks = copy((McLoginCallback)method).getCallbacks();
		for (final Callback callback : callbacks) {
			if (callback instanceof NameCallback) {
				((NameCallback)callback).setName(name);
			} else if (callback instanceof PasswordCallback) {
				((PasswordCallback)callback).setPassword(password.toCharArray());
			}
		}
		return McOpt.unsafecast(McOpt.opt(callbacks));
	}

	/** Logs the user in on a new context. */
	public MiContextResponse<MiClientContext> login() {
		return service.executeRequest(new McLoginRequest(LOGIN_RULES), service.createContext(), this);
	}

	/** Logs the user in on a new context and returns it; throws if the login fails. */
	public MiClientContext loggedIn() throws McCallException {
		final MiContextResponse<MiClientContext> response = login();
		// Called only for its exception when the login failed; the result itself is dropped.
		response.getResult();
		return response.getContext();
	}

	public <T> T request(final MiClientContext context, final MiClientRequest<T> request) throws McCallException {
		return service.executeRequest(request, context, this).getResult();
	}

	/** Runs the workspace request in a window request through McWindowCoupling; returns its one response. */
	public MiWorkspaceResponse workspaceRequest(final MiClientContext context, final MiOpt<MiIdentifier> workspaceId,
			final MiWorkspaceRequest workspaceRequest) throws McCallException {
		final McWindowModelRequest windowRequest = new McWindowModelRequest();
		windowRequest.addWorkspaceRequest(workspaceId, workspaceRequest);
		return request(context, c -> {
			// Set inside the request so it wraps the handler of the context the request runs in;
			// each workspace request overwrites it.
			windowCallback = McContextCallback.create(c.getCallbackHandler());
			return new McWindowCoupling(windowCallback).doWindowRequest(windowRequest, () -> true);
		}).getWorkspaceResponses().iterator().next().getWorkspaceResponse();
	}

	/** The object as it arrives over the connection: serialized and read back. */
	@SuppressWarnings("unchecked")
	public static <T> T copy(final T object) throws Exception {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return (T)in.readObject();
		}
	}
}
