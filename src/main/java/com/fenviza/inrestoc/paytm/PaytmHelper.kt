/*
 * Runs one Paytm payment for the order body held in reqBody. generateChecksum asks the server for
 * a checksum and credentials. On success, onStartTransaction passes them to the Paytm SDK's
 * production service. The result reaches the caller through PaytmCallback. Success returns reqBody
 * with a payment_details object added, and every other outcome returns a failure message.
 * setCallback must be called before generateChecksum, because every path ends in mCallback.
 */
package com.fenviza.inrestoc.paytm

import android.content.Context
import android.os.Bundle

import com.android.volley.Request
import com.android.volley.Response
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.common.FenviZaJSONParser
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager
import com.paytm.pgsdk.PaytmOrder
import com.paytm.pgsdk.PaytmPGService
import com.paytm.pgsdk.PaytmPaymentTransactionCallback

import java.text.DecimalFormat
import java.util.HashMap
import java.util.UUID

import org.json.JSONObject

class PaytmHelper(val context: Context, val reqBody: JSONObject) {

    private lateinit var mCallback: PaytmCallback

    fun setCallback(callback: PaytmCallback) {
        this.mCallback = callback
    }

    interface PaytmCallback {
        fun onSuccessResponse(reqBody: JSONObject)
        fun onFailureResponse(msg: String)
    }

    /**
     * Sends a new random order id, the amount formatted with FenviZaConstant.DECIMAL_FORMAT, and
     * the default restaurant id. The reply arrives later through the listeners below.
     */
    fun generateChecksum(amount: Double) {

        val body = JSONObject()
        body.put("oId", UUID.randomUUID().toString())
        body.put("amount", DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(amount))
        body.put("resId", FenviZaConstant.DefaultRestaurantID)

        val url = FenviZaConstant.serverURL + "/client/generateCheckSum"

        val request = FenviZaJsonObjectRequest(
                Request.Method.POST,
                url,
                body,
                Response.Listener { response ->
                    if (response["status"] == 1) {
                        // Reached only when status equals the integer 1. Any other value goes to
                        // the else branch, including the string "1".
                        val paytm = FenviZaJSONParser.parsePaytmCredentials(response)
                        onStartTransaction(paytm)
                    } else {
                        mCallback.onFailureResponse("Transaction Failed. Please try again")
                    }
                },
                Response.ErrorListener { e ->
                    e.printStackTrace()
                    // Network and server errors give the same message as a reply with a bad
                    // status.
                    mCallback.onFailureResponse("Transaction Failed. Please try again")
                })

        FenviZaNetworkReqManager.getInstance(context).sendRequest(request)
    }


    /**
     * Copies the parsed fields into the parameter map the SDK expects. Values pass through
     * unchanged, so an empty field is sent as an empty string.
     */
    private fun onStartTransaction(paytmParams: Paytm) {

        val Service = PaytmPGService.getProductionService()

        val paramMap = HashMap<String, String>()
        paramMap.put("MID", paytmParams.mid)
        paramMap.put("ORDER_ID", paytmParams.orderId)
        paramMap.put("CUST_ID", paytmParams.custId)
        paramMap.put("INDUSTRY_TYPE_ID", paytmParams.industryTypeId)
        paramMap.put("CHANNEL_ID", paytmParams.channelId)
        paramMap.put("TXN_AMOUNT", paytmParams.txnAmount)
        paramMap.put("WEBSITE", paytmParams.website)
        paramMap.put("CALLBACK_URL", paytmParams.callbackUrl)
        paramMap.put("CHECKSUMHASH", paytmParams.checksumHash)

        val Order = PaytmOrder(paramMap)

        Service.initialize(Order, null)

        // Each SDK callback other than a successful response reports failure. Only the network
        // case has its own message.
        Service.startPaymentTransaction(context, true, true, object : PaytmPaymentTransactionCallback {

            override fun someUIErrorOccurred(inErrorMessage: String) {
                mCallback.onFailureResponse("Transaction Failed. Please try again")
            }

            override fun onTransactionResponse(inResponse: Bundle) {
                // Success needs STATUS equal to TXN_SUCCESS and RESPCODE equal to "01". A missing
                // key fails its null check and falls through to the else branch.
                if (inResponse.getString("STATUS") != null && inResponse.getString("STATUS") == "TXN_SUCCESS" && inResponse.getString("RESPCODE") != null && inResponse.getString("RESPCODE") == "01") {

                    val paymentDetails = JSONObject()

                    paymentDetails.put("id", inResponse.getString("TXNID"))
                    paymentDetails.put("status", "success")
                    paymentDetails.put("mode", inResponse.getString("PAYMENTMODE"))
                    paymentDetails.put("PG_TYPE", inResponse.getString("GATEWAYNAME"))
                    paymentDetails.put("bank_ref_num", inResponse.getString("BANKTXNID"))
                    paymentDetails.put("bankcode", inResponse.getString("BANKNAME"))

                    // This changes the caller's reqBody itself, so onSuccessResponse receives the
                    // same object that was given to the constructor.
                    reqBody.put("payment_details", paymentDetails)

                    mCallback.onSuccessResponse(reqBody)

                } else {
                    mCallback.onFailureResponse("Transaction Failed. Please try again")
                }
            }

            override fun networkNotAvailable() {
                mCallback.onFailureResponse("Transaction Failed due to poor network connection. Please try again")
            }

            override fun clientAuthenticationFailed(inErrorMessage: String) {
                mCallback.onFailureResponse("Transaction Failed. Please try again")
            }

            override fun onErrorLoadingWebPage(iniErrorCode: Int, inErrorMessage: String, inFailingUrl: String) {
                mCallback.onFailureResponse("Transaction Failed. Please try again")
            }

            override fun onBackPressedCancelTransaction() {
                mCallback.onFailureResponse("Transaction Failed. Please try again")
            }

            override fun onTransactionCancel(inErrorMessage: String, inResponse: Bundle) {
                mCallback.onFailureResponse("Transaction Failed. Please try again")
            }
        })
    }

}
