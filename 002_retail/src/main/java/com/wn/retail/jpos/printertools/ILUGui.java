/*
 * Declares what a device implementation may ask of the hosting window. It covers the COM port list
 * with the selected port and flow control, a key-value property store whose memorizeProperty
 * reports success as a boolean, and switching between named cards in two card areas. It also
 * covers a message area that can be read, appended to or overwritten at a position.
 */
package com.wn.retail.jpos.printertools;

import com.wn.retail.awt.FramePanel;

import java.awt.Button;
import java.awt.Frame;
import java.awt.Panel;

public interface ILUGui {

    public String[] getComPortList();

    public String getMemorizedProperty(String key);

    public boolean memorizeProperty(String key, String value);

    public boolean isWindows();

    public void setCloseButtonEnable(boolean enable);

    public void showCardOben(String card);

    public void showCardMain(String cardName);

    public String getSelectedPort();

    public void showMain();

    public Frame getFatherFrame();

    public String getSelectedFlowControl();

    public void addActionListener(Button button);

    public void addCardOben(String cardName, Panel card);

    /**
     * Two overloads let a main card be either a FramePanel or a plain Panel.
     */
    public void addCardMain(String cardName, FramePanel card);

    public void addCardMain(String cardName, Panel card);

    public String getCurrentMessageContent();

    public void appendMessage(String msg);

    public void replaceMessage(String msg, int position);

    public String getWorkingDir();
}
