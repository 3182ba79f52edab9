/*
 * Declares an empty public class with no fields or methods.
 */
package com.galberio.net;

public class Broadcaster {
}
