/*
 * Extends the base response with a payment-system list, which stays null until filled.
 */
package sedi.android.http_server_client.tansfer_objects;

import java.util.List;

import sedi.android.http_server_client.new_api_connector.BaseResponse;

public class PaymentSystemResponse extends BaseResponse {

    private List<PaymentSystem> PaymentSystems = null;

    public List<PaymentSystem> getPaymentSystems(){
        return PaymentSystems;
    }
}
