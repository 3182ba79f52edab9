/*
 * Checked exception thrown by the Serial and Serial98 constructors when a port cannot be opened.
 */
package com.galberio.nsio;

public class SerialException extends Exception {
  
  SerialException(String text) {
    super(text);
  }
  
}
