/*
 * Interface with no members, so implementing it adds only the type.
 */
package uk.co.ixralin.tini.wap;

interface SystemProperties
{
}
