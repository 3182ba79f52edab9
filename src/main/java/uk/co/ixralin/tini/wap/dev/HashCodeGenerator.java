/*
 * Declares a final class with no members, so it carries no behaviour.
 */
package uk.co.ixralin.tini.wap.dev;

public final class HashCodeGenerator {

}
