package com.wn.retail.jpos.printertools;

import java.awt.event.ItemListener;

public class PrinterUtilsTHxxx implements PrinterUtilsConsts, ILUDevice, ItemListener
{

  private String gPrinterName = "";

  /**
   * 999 keeps every trace message gated by "<= 3" switched off.
   */
  private int gTracePrio = 999;
  // ============================================================================
  // PRINTER SPECIFIC CONSTANTS
  // ============================================================================
  // TH220===
  private final static byte[] DISABLE_ASB = { 0x1D, 0x61, 0x00 }; // GS
  // a
  // 00h
  private final static byte[] SELECT_DEVICE_PRINTER = { 0x1B, 0x3D, 0x01 }; // ESC
  // =
  // 01h
  private final static byte[] INITIALIZE_PRINTER = { 0x1B, 0x40 }; // ESC @

  private PrinterUtilsHelper helper = null;

  private boolean usegui;
  private String deviceType = null;

  // switches the printer type emulation and the printer ID of the connected
  // device and reads the printer ID back after each change
  private void printerEmulation(String port, String printertype,
      String printerId)
  {
    boolean printtype_found = false;
    boolean printid_found = false;

    int TestNo = 1;

    if (gTracePrio <= 3)
      outMessage("TNo.250: *printerEmulation*  " + "port= " + port + "\n");

    if (usegui)
    {
      textboxAdd("******************* Printer Emulation " + gPrinterName
          + " *******************" + "\n");
      // The port is connected and the model checked only when usegui is set. Otherwise the
      // commands below are written without either check.
      if (!connect(port))
      {
        if (gTracePrio <= 3)
          outMessage("TNo.251: Error: Port " + port + " not connect" + "\n");
        else
          outMessage("Error: Port " + port + " not connect" + "\n");
        return;

      }
      String model1[] = new String[1];
      // The one-element array is an out-parameter that returns the detected model for the error
      // text.
      if (!TestForValid_Printer(model1))
      {
        outMessage("\n Error: Printer selection isn't correct. " + "\n");
        outMessage("   Selected printer : " + gPrinterName + "\n");
        outMessage("   Connected printer: " + model1[0] + "\n");
        return;
      }
    }
    textboxAdd("\n");
    // Select the printer, turn off ASB and reset it before any emulation command is sent.
    localPortWrite(SELECT_DEVICE_PRINTER, 3000);
    localPortWrite(DISABLE_ASB, 1000);
    localPortWrite(INITIALIZE_PRINTER, 1000);
    // Clear the byte count so that the read starts from an empty buffer.
    helper.numBytes = 0;
    localPortRead(500, 7006);
    // deviceType, printertype and printerId must be non-null here, because compareToIgnoreCase on
    // null throws NullPointerException. The model branches are independent ifs, so a deviceType
    // outside these four sends no emulation commands.
    if (deviceType.compareToIgnoreCase("TH210") == 0 || deviceType.compareToIgnoreCase("TH220") == 0)
    {
      if (printertype.compareToIgnoreCase("TH210") == 0)
      {
        byte[] PRINTERTYP_emulation =
        { 0x1F, 0x03, 0x07, 0x01 }; // TH210
        localPortWrite(PRINTERTYP_emulation, 2000);
        printtype_found = true;
        Test_printerEmulation(TestNo++);
      }
      if (printertype.compareToIgnoreCase("A793") == 0)
      {
        byte[] PRINTERTYP_emulation =
        { 0x1F, 0x03, 0x07, 0x00 }; // A793
        localPortWrite(PRINTERTYP_emulation, 2000);
        printtype_found = true;
        Test_printerEmulation(TestNo++);
      }
      // A type and an ID can both be applied in one call. Each write is read back with its own
      // TestNo, so a typical run logs TestNo 1 and 2.
      if (printerId.compareToIgnoreCase("Native_ID") == 0)
      {
        byte[] PRINTERID_emulation =
        { 0x1F, 0x03, 0x0C, 0x00 }; // PrinterId=00Native
        localPortWrite(PRINTERID_emulation, 2000);
        printid_found = true;
        Test_printerEmulation(TestNo++);
      }
      else if (printerId.compareToIgnoreCase("Emulations_ID") == 0)
      {
        byte[] PRINTERID_emulation =
        { 0x1F, 0x03, 0x0C, 0x01 }; // PrinterId=01Emulation
        localPortWrite(PRINTERID_emulation, 2000);
        printid_found = true;
        Test_printerEmulation(TestNo++);
      }
    }
    if (deviceType.compareToIgnoreCase("TH320") == 0)
    {
      if (printertype.compareToIgnoreCase("TH320") == 0)
      {
        byte[] PRINTERTYP_emulation =
        { 0x1F, 0x03, 0x25, 0x02, 0x01 }; // TH320
        localPortWrite(PRINTERTYP_emulation, 2000);
        printtype_found = true;
        Test_printerEmulation(TestNo++);
      }
      if (printertype.compareToIgnoreCase("A756") == 0)
      {
        byte[] PRINTERTYP_emulation =
        { 0x1F, 0x03, 0x25, 0x02, 0x02 }; // A756
        localPortWrite(PRINTERTYP_emulation, 2000);
        printtype_found = true;
        Test_printerEmulation(TestNo++);
      }

      if (printerId.compareToIgnoreCase("Native_ID") == 0)
      {
        byte[] PRINTERID_emulation =
        { 0x1F, 0x03, 0x25, 0x0F, 0x0 }; // Printer Id: Native
        localPortWrite(PRINTERID_emulation, 2000);
        printid_found = true;
        Test_printerEmulation(TestNo++);
      }
      else if (printerId.compareToIgnoreCase("760_ID") == 0)
      {
        byte[] PRINTERID_emulation =
        { 0x1F, 0x03, 0x25, 0x0F, 0x01 }; // Printer Id: TH760
        localPortWrite(PRINTERID_emulation, 2000);
        printid_found = true;
        Test_printerEmulation(TestNo++);
      }
      else if (printerId.compareToIgnoreCase("758_ID") == 0)
      {
        byte[] PRINTERID_emulation =
        { 0x1F, 0x03, 0x25, 0x0F, 0x02 }; // Printer Id: TH758
        localPortWrite(PRINTERID_emulation, 2000);
        printid_found = true;
        Test_printerEmulation(TestNo++);
      }
      else if (printerId.compareToIgnoreCase("756_ID") == 0)
      {
        byte[] PRINTERID_emulation =
        { 0x1F, 0x03, 0x25, 0x0F, 0x03 }; // Printer Id: TH756
        localPortWrite(PRINTERID_emulation, 2000);
        printid_found = true;
        Test_printerEmulation(TestNo++);
      }

    }
    // Printer Emulation HW 42xx
    if (deviceType.compareToIgnoreCase("TH420") == 0)
    {
      if (printertype.compareToIgnoreCase("TH420") == 0)
      {
        // Byte codes depend on the device family. The same 0x07 value selects A793/TH210 on
        // TH210/TH220 but TH420/A758 here, so codes must not be copied between branches.
        byte[] PRINTERTYP_emulation =
        { 0x1F, 0x03, 0x07, 0x00 }; // TH420
        localPortWrite(PRINTERTYP_emulation, 2000);
        printtype_found = true;
        Test_printerEmulation(TestNo++);
      }
      if (printertype.compareToIgnoreCase("A758") == 0)
      {
        byte[] PRINTERTYP_emulation =
        { 0x1F, 0x03, 0x07, 0x01 }; // A758
        localPortWrite(PRINTERTYP_emulation, 2000);
        printtype_found = true;
        Test_printerEmulation(TestNo++);
      }
      if (printertype.compareToIgnoreCase("A756") == 0)
      {
        byte[] PRINTERTYP_emulation =
        { 0x1F, 0x03, 0x07, 0x02 }; // A756
        localPortWrite(PRINTERTYP_emulation, 2000);
        printtype_found = true;
        Test_printerEmulation(TestNo++);
      }

      if (printerId.compareToIgnoreCase("Native_ID") == 0)
      {
        byte[] PRINTERID_emulation =
        { 0x1F, 0x03, 0x0C, 0x00 }; // 00Native
        localPortWrite(PRINTERID_emulation, 2000);
        printid_found = true;
        Test_printerEmulation(TestNo++);
      }
      else if (printerId.compareToIgnoreCase("Emulations_ID") == 0)
      {
        byte[] PRINTERID_emulation =
        { 0x1F, 0x03, 0x0C, 0x01 }; // 01Emulation
        localPortWrite(PRINTERID_emulation, 2000);
        printid_found = true;
        Test_printerEmulation(TestNo++);
      }

      // The unknown type and ID messages are issued only inside the TH420 branch.
      if (printtype_found == false)
        outMessage("printer emulation: * printer type= " + printertype + " * unknown \n");
      if (printid_found == false)
        outMessage("printer emulation: *printer Id= " + printerId + " * unknown \n");
    }
  }

  private void Test_printerEmulation(int TestNo)
  {
    byte printId = 0;
    helper.numBytes = 0;
    localPortWrite(GET_ID, 2000);
    localPortReadCount(1, 3000, 45);
    // One retry covers a printer that is still busy applying the new setting when the first query
    // arrives.
    if (helper.numBytes == 0)
    {
      localPortWrite(GET_ID, 2000);
      localPortReadCount(1, 3000, 45);

    }
    // A printId of 0 means no reply after two GET_ID attempts, but it cannot be told apart from a
    // printer that answers 0x00.
    if (helper.numBytes == 0)
    {
      printId = 0;
    }
    else
    {
      // The ID is a signed byte, so a reply of 0x85 is logged as -123.
      printId = helper.readBuffer[0];
    }

    if (gTracePrio <= 3)
      outMessage(" printer emulation: " + "TestNo= " + TestNo + " " + "printerID= " + printId + "\n");

  }
}// PrinterUtilsTHxxx
