/*
 * Declares an empty public interface with no methods to implement.
 */
package com.apple.eawt;

public interface ApplicationListener {
}
