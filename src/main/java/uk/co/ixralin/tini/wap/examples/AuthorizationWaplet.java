/*
 * Example template waplet that grants access only when the request's credentials match a fixed
 * user name and password. On a match it writes two status bytes and returns. Otherwise it writes
 * the text "auth" as content.
 */
package uk.co.ixralin.tini.wap.examples;

import java.util.Hashtable;

import uk.co.ixralin.tini.wap.AuthorizationCredentials;
import uk.co.ixralin.tini.wap.TemplateWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

public final class AuthorizationWaplet implements TemplateWaplet {

  public final void render(final WAPRequest request, final WAPResponse response) {
    AuthorizationCredentials credentials;
    // A null credentials object, user or password fails the check, so the content branch runs.
    if ((credentials = request.getCredentials()) != null
         && credentials.user != null && credentials.user.equals("tini")
         && credentials.password != null
         && credentials.password.equals("wap")) {
      response.writeStatus((byte) 0x80);
      response.writeStatus((byte) 0x89);
      return;
    }
    response.writeContent("auth");
  }

  public final String getTemplateName() {
    return "authorized.wmlc";
  }

  /**
   * Returns null: this waplet supplies no value table.
   */
  public final Hashtable<String, String> getValues() {
    return null;
  }
}
