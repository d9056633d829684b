/*
 * Declares a one-method callback that receives an integer status, plus a shared DEFAULT holding
 * the single instance of a nested empty class.
 */
package com.torsavio.module.basecommon.tcp;

public abstract interface StatusListener
{
  public static final DefaultStatusListener DEFAULT = DefaultStatusListener.INSTANCE;
  
  public abstract void onStatusChanged(int status);
  
  final class DefaultStatusListener
  {
    static final DefaultStatusListener INSTANCE = new DefaultStatusListener();

    private DefaultStatusListener() {}
  }
}
