package com.wn.retail.jpos.comm;

/**
 * The DebugPrint class gives access to the native debug print feature.
 * 
 */

public class DebugPrint {
  /** indicator that Native load will only be performed once per process.
   */
  private static boolean isFirst = true; 
  private static boolean debugPrintIsUsable = false;
  
  /**
   * Create a debugPrint entry.
   * 
   * @param level Debug level.
   * @param debugFlag Debug flag.
   * @param debugMsg Message to be dumped.
   * 
   * @return Error code
   *         -1: native library not available.
   *         Other values: check SemClaimer.NdebugPrint for details.
   *         
   * @see com.wn.retail.jpos.comm.SemClaimer#NdebugPrint(int, int, String)
   */
  public int debugPrint(int level, int debugFlag, String debugMsg) {
    // Only the first call tries the load. A failed load is not retried, and every later call
    // returns -1.
    if (isFirst) {
      isFirst = false;
      // Its boolean result gates all later NdebugPrint calls.
      debugPrintIsUsable = SemClaimer.ConditionalLoadNative();
    }

    if (!debugPrintIsUsable) return -1;
      
    return SemClaimer.NdebugPrint(level, debugFlag, debugMsg);
  }
}
