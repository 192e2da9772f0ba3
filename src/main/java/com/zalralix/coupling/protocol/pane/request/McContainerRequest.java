/*
 * Package-private base for requests aimed at one container pane. It keeps the pane name given at
 * construction and requires subclasses to supply the container's specification file through
 * getResource.
 */
package com.zalralix.coupling.protocol.pane.request;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.common.request.McRequest;
import com.zalralix.api.container.MiContainerRequest;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.util.McFileResource;

abstract class McContainerRequest extends McRequest implements MiContainerRequest {
  private static final long serialVersionUID = 1L;
  private final MiContainerPaneName containerPaneName;

  public McContainerRequest(MiContainerPaneName containerPaneName) {
    this.containerPaneName = containerPaneName;
  }

  public MiContainerPaneName getContainerPaneName() {
    return this.containerPaneName;
  }

  /**
   * Receives the caller's callback handler so implementations can pass it on while producing the
   * resource.
   */
  abstract protected McFileResource getResource(MiCallbackHandler callback) throws Exception;
}
