package test;

/** The IRMS test program that IRMSTestResponseHandler answers for; its body is not in these sources. */
class IRMSTest {
}
