/*
 * Declares a single yes-or-no check on a file given by name.
 */
package com.wn.retail.jpos.printertools;

public interface IFileValidator {
    public boolean isValid(String fileName);
}
