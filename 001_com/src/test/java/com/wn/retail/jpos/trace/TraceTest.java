package com.wn.retail.jpos.trace;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TraceTest {

  private static String format(String mask, String val, String nk) {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      Trace.main(new String[] {"format", mask, val, nk});
    } finally {
      System.setOut(old);
    }
    return out.toString();
  }

  @Test
  public void formatConsoleFillsMaskAroundTheSeparator() {
    assertTrue(format("&&&.&&&", "12345", "3").contains("formatString returns: '012.345'"));
    // padding characters differ by placeholder; other mask characters stay
    assertTrue(format("##&,&&&.&&&", "500", "3").contains("'  0,000.500'"));
    // a value longer than the mask extends it to the left
    assertTrue(format("&.&", "12345", "1").contains("'1234.5'"));
  }
}
