/*
 * Requests the spec of a foreign key's search container, taking the pane name and the popup flag
 * from the descriptor. For popups, unless a system property turns it off, the spec is generated
 * locally from the descriptor instead of loaded through the container repository.
 */
package com.zalralix.coupling.protocol.pane.request;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.container.McPopupContainerSpecFactory;
import com.zalralix.api.container.MiContainerSpec;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.coupling.workspace.local.couplingspec.MiLayoutNameSet;
import com.zalralix.util.McFileResource;

public class McForeignKeySearchSpecRequest extends McAbstractCachingPaneSpecRequest {

  private static final long serialVersionUID = 1L;
  private static final String ALLOW_CLIENT_GENERATION_OF_POPUP_CONTAINER_SPECS = "com.zalralix.clientGeneratesPopupContainerSpecification";

  private final MiForeignKeyDescriptor fkDescriptor;

  /**
   * Reads the name from the descriptor on each call; it is the same name the constructor passed to
   * the base class.
   */
  @Override
  public MiContainerPaneName getContainerPaneName() {
    return this.fkDescriptor.getSearchContainerPaneName();
  }

  public McForeignKeySearchSpecRequest(MiForeignKeyDescriptor fkDescriptor, MiLayoutNameSet layoutNames) {
    super(fkDescriptor.getSearchContainerPaneName(), layoutNames);
    this.fkDescriptor = fkDescriptor;
  }

  /**
   * Returns false only when the property is set and does not parse as true, ignoring case. Unset
   * or "TRUE" gives true, while "yes" gives false.
   */
  private static boolean allowClientGenerationOfPopupContainerSpecs() {
    String value = System.getProperty(ALLOW_CLIENT_GENERATION_OF_POPUP_CONTAINER_SPECS);
    if (value != null && !Boolean.parseBoolean(value)) {
      return false;
    }
    return true;
  }

  @Override
  protected McFileResource getResource(MiCallbackHandler callback) throws Exception {
    final McFileResource spec;
    // Both conditions are needed for local generation; otherwise the base class loads the spec
    // through the container repository.
    if (allowClientGenerationOfPopupContainerSpecs() && isPopup()) {
      final MiContainerSpec containerSpec = McPopupContainerSpecFactory.getPopupContainerSpec(getContainerPaneName(), this.fkDescriptor);
      spec = containerSpec.getResource();
    } else {
      spec = super.getResource(callback);
    }
    return spec;
  }

  @Override
  protected boolean isPopup() {
    return this.fkDescriptor.isPopup();
  }
}
