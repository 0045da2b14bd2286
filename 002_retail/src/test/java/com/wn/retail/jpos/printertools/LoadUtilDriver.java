/*
 * Drives the LoadUtil window from within its own JVM as a user would, so a test can check that the
 * settings survive a restart. main starts PrinterUtilsGUI with every argument after the first and
 * takes the first component of the first frame as the GUI. Then it either performs the "exit"
 * sequence or prints the current selections. choose and press reach private AWT fields by
 * reflection and post synthetic events. After each event they wait for the event thread, so each
 * step sees the effect of the one before.
 */
package com.wn.retail.jpos.printertools;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Choice;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

/**
 * Test helper: starts LoadUtil's window (PrinterUtilsGUI.main with args[1..]) and, as a user would,
 * either ("exit") chooses ND77 on /dev/ttyS3, "get statistics", a 600x400 window and 19200 baud
 * (Parameter, OK), then presses Exit; or ("show") prints what the window shows and ends.
 */
public class LoadUtilDriver {

  /**
   * Set in main before field() reads any member from it.
   */
  private static PrinterUtilsGUI gui;

  public static void main(String[] args) throws Exception {
    String[] guiArgs = new String[args.length - 1];
    System.arraycopy(args, 1, guiArgs, 0, guiArgs.length);
    PrinterUtilsGUI.main(guiArgs);
    // The first frame is the window PrinterUtilsGUI.main opened; its first component is the
    // PrinterUtilsGUI panel.
    Frame frame = Frame.getFrames()[0];
    gui = (PrinterUtilsGUI) frame.getComponent(0);
    if (args[0].equals("exit")) {
      choose("choicePrinter", "ND77");
      choose("choiceComport", "/dev/ttyS3");
      choose("choiceAction", "get statistics");
      EventQueue.invokeAndWait(() -> frame.setSize(600, 400));
      press("buttonOptions");
      choose("choiceBaudrate", "19200");
      press("buttonOptionsOk");
      press("buttonQuit");
      // If the program is still running after 10 s, the code goes on to print the selections and
      // exits with 0.
      Thread.sleep(10000); // Exit ends the program
    }
    // An empty task on the event thread returns only after the events queued before it are
    // handled, so the values read next are settled.
    EventQueue.invokeAndWait(() -> {});
    System.out.println("shown: " + ((Choice) field("choicePrinter")).getSelectedItem() + "|" + gui.getSelectedPort()
        + "|" + ((Choice) field("choiceAction")).getSelectedItem() + "|" + frame.getWidth() + "x" + frame.getHeight()
        + "|" + ((Choice) field("choiceBaudrate")).getSelectedItem() + "|" + gui.getSelectedFlowControl());
    System.exit(0);
  }

  private static Object field(String name) throws Exception {
    java.lang.reflect.Field f = PrinterUtilsGUI.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(gui);
  }

  private static void post(AWTEvent e) throws Exception {
    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
    // postEvent only queues the event; the empty invokeAndWait returns once the event thread has
    // processed it.
    EventQueue.invokeAndWait(() -> {});
  }

  private static void choose(String choice, String item) throws Exception {
    Choice c = (Choice) field(choice);
    // Choice.select fires no ItemEvent, so one is posted as well to make the GUI's listener react
    // as it would to a click.
    EventQueue.invokeAndWait(() -> c.select(item));
    post(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
  }

  private static void press(String button) throws Exception {
    Button b = (Button) field(button);
    // The button's label is used as the action command, matching what a real click sends.
    post(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
  }
}
