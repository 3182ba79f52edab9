/*
 * Declares an empty public class with no fields or methods.
 */
package com.apple.eawt;

public class Application {
}
