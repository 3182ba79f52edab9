/*
 * Declares an empty class with no members.
 */
package talbeno;

public class Constants {
}
