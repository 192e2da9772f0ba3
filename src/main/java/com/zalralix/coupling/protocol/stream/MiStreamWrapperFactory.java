package com.zalralix.coupling.protocol.stream;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A interface that says that the object is a StreamWrapperFactory.
 * This a abstract giving the possibility off different stream wrappers being usable in the different places where they are used.
 *
 */
public interface MiStreamWrapperFactory {

  /**
   * This reads from the internal input stream and deliver the result out the outside stream.
   * Depending on the wrapper content this may end with errors or strange behaviour.
   *
   * @param internal the stream to wrap
   * @return the wrapping stream
   */
  InputStream wrapInputStream(InputStream internal);

  /**
   * This sends the content of the external outside stream to the internal stream.
   * Depending on the wrapper content this may end with errors or strange behaviour.
   *
   * @param internal the stream to wrap
   * @return the wrapping stream
   */
  OutputStream wrapOutputStream(OutputStream internal);

}
