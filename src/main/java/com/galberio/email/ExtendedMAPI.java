/*
 * Declares two native methods whose bodies come from linked native code.
 */
package com.galberio.email;

public class ExtendedMAPI {

    public ExtendedMAPI() {
    }

    public native void initMAPI();

    public native boolean sendMail(String from, String address, String subject, String msgbody);
}
