/*
 * Checks that two SemClaimer objects on one name exclude each other: claim gives 0 when taken and
 * a negative value while the other holds it, release is negative with nothing held, and close
 * drops a held claim.
 */
package com.wn.retail.jpos.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SemClaimerTest {

  @Test(timeout = 10000)
  public void claimIsRefusedToASecondClaimerUntilReleased() throws Exception {
    // The pid keeps runs in separate processes apart.
    String name = "WN-TEST-" + ProcessHandle.current().pid();
    SemClaimer a = new SemClaimer(name);
    SemClaimer b = new SemClaimer(name);
    assertEquals(name, b.getSemName());
    assertEquals(0, a.claim(100, "appA"));
    assertTrue(b.claim(200, "appB") < 0);
    assertEquals("appA", b.getApplName());
    assertEquals(0, a.release());
    assertTrue(a.release() < 0);
    assertEquals(0, b.claim(100, "appB"));
    // close drops the held claim
    b.close();
    assertEquals(0, a.claim(100, "appA"));
    a.close();
  }
}
