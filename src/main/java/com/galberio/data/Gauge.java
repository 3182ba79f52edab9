/*
 * Empty interface with no members; implementing it adds no methods to a type.
 */
package com.galberio.data;

public interface Gauge {
}
