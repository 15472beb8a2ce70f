/*
 * Single-method callback through which an SMSResponse is passed to its implementer.
 */
package com.quatavel.app.orderdetails;

public interface SMSResponseCallBack {

    public void smsCallBack(SMSResponse currentResponse);

}
