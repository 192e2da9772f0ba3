package com.zalralix.api.mailbox;

import java.io.Serializable;

/**
 * A message from a user's mailbox, handed to the client with a client coupling response.
 */
public interface MiMessage extends Serializable {
}
