/*
 * Runs the verify module's background tasks on one shared cached thread pool, which reuses idle
 * threads and creates new ones on demand.
 */
package com.meta.android.mpg.verify.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background executor for the module's network work.
 */
public final class TaskExecutor {

  private static final ExecutorService executor = Executors.newCachedThreadPool();

  public static void execute(Runnable runnable) {
    executor.execute(runnable);
  }
}
