/*
 * Client request that fetches the client configuration data. It runs inside the caller's client
 * context. While a user lease for the current JAAS subject is open, it asks the configuration
 * strategy for the data.
 */
package com.zalralix.coupling.protocol.clientconfigurationdata;

import com.zalralix.api.McClientContextManager;
import com.zalralix.api.McServerApiServices;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.MiClientRequest;
import com.zalralix.api.MiUserLease;
import com.zalralix.api.cache.McClientConfigurationStrategy;
import com.zalralix.api.cache.MiClientConfigurationData;
import com.zalralix.util.McJaasUtil;

public class McClientConfigurationDataRequest implements MiClientRequest<MiClientConfigurationData>
{
	private static final long serialVersionUID = 1L;

	@Override
	public MiClientConfigurationData execute(final MiClientContext clientContext) throws Exception {
		return McClientContextManager.runInContext(clientContext, () -> {
			// The user lease is held while the configuration data is obtained
			try (MiUserLease userLease = McServerApiServices.get().getUserLease(McJaasUtil.getSubject())) {
				return McClientConfigurationStrategy.getClientConfigurationData();
			}
		});
	}

	public String getRequestDescription()
	{
		// Fixed text that names this kind of request.
		return "get-client-configuration-data";
	}
}
