/*
 * Stand-in for the Paytm PG SDK's client certificate (the Paytm SDK is not served here). Only the
 * type of PaytmPGService.initialize's second argument, which the app passes as null.
 */
package com.paytm.pgsdk;

public class PaytmClientCertificate {
}
