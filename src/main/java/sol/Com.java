/*
 * Empty public class with no fields, methods or constructors of its own.
 */
package sol;

public class Com
{
}
