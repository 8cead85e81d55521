/*
 * Holds two int mode constants, 0 and 1, and a marker annotation kept only in source.
 */
package com.peltafen.module.blackbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class BlackBoxFlags {

  public static final int MODE_DEFAULT = 0;
  public static final int MODE_ALTERNATE = 1;

  @Retention(RetentionPolicy.SOURCE)
  public @interface SourceRetainedAnnotation {
  }
}
