/*
 * Mutable user and password pair; the constructor sets only the user, so the password starts null.
 */
package uk.co.ixralin.tini.wap;

public final class AuthorizationCredentials
{
    public String user;
    public String password;

    public AuthorizationCredentials(String user)
    {
        super();
        this.user = user;
    }
}
