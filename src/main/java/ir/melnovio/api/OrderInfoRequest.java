/*
 * Loads one order's details and rebuilds them into an Order2. The same JSON is parsed twice: once
 * into OrderDetails, whose flat fields describe the sender and up to three receivers, and once
 * into Order2 for whatever maps directly. The flat fields are then copied onto the order and
 * turned into an ordered list of addresses before the callback receives it. OrderInfoV2Request and
 * ScoringRequest reuse this request for their own flows.
 */
package ir.melnovio.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import ir.melnovio.model.Address2;
import ir.melnovio.model.Order2;
import ir.melnovio.model.OrderDetails;

public class OrderInfoRequest extends ApiClient {

    public interface OrderInfoCallback {
        void onOrderInfo(Order2 order);
    }

    public OrderInfoRequest(Context context) {
        super(context);
    }

    public ApiClient loadOrderInfo(int orderId, final OrderInfoCallback callback, ErrorCallback errorCallback) {

        super.request("GET", getBaseUrl() + "/moto/GetOrderInfo?idorder="+ orderId, null, new ApiClient.SuccessCallback() {
            @Override
            public void onSuccess(String res, int currentStatus) {

                Log.i("QQQ", res);

                OrderDetails orderDetails = new Gson().fromJson(res, OrderDetails.class);
                Order2 order = new Gson().fromJson(res, Order2.class);

                order.setId(orderDetails.getId());
                order.setMotoPlaque(orderDetails.getMotoPlaque());
                order.setMotoId(orderDetails.getMotoId());
                order.setMotoName(orderDetails.getMotoName());

                Address2 senderAddress = new Address2();
                senderAddress.setLatLng(orderDetails.getSenderLatLng());
                senderAddress.setPhoneNumber(orderDetails.getTellTransmitter());
                senderAddress.setAddress(orderDetails.getAddressTransmitter());
                senderAddress.setName(orderDetails.getUserLabel());
                // The sender is always added first, so it sits at index 0 of the address list; the
                // list Gson produced must be non-null, and these entries are appended after any it
                // already holds.
                order.getAddresses().add(senderAddress);

                Address2 firstAddress = new Address2();
                firstAddress.setLatLng(orderDetails.getReceiverLatLng());
                firstAddress.setPhoneNumber(orderDetails.getTellReceiver());
                firstAddress.setAddress(orderDetails.getAddressReceiver());
                firstAddress.setName(orderDetails.getReceiverName());
                order.getAddresses().add(firstAddress);

                // Extra receivers depend on getSeveral: with 3 the list ends as sender, first,
                // second and third receiver, four entries; any value below 2 adds none. The extra
                // receivers get no name.
                if(orderDetails.getSeveral() >= 2) {
                    Address2 address = new Address2();
                    address.setLatLng(orderDetails.getReceiver2LatLng());
                    address.setPhoneNumber(orderDetails.getTellReceiver2());
                    address.setAddress(orderDetails.getAddressReceiver2());
                    order.getAddresses().add(address);
                }

                if(orderDetails.getSeveral() >= 3) {
                    Address2 address = new Address2();
                    address.setLatLng(orderDetails.getReceiver3LatLng());
                    address.setPhoneNumber(orderDetails.getTellReceiver3());
                    address.setAddress(orderDetails.getAddressReceiver3());
                    order.getAddresses().add(address);
                }

                order.setCurrentOrderState(orderDetails.getCurrentOrderState());
                order.setCreateDate(orderDetails.getDateReg());
                order.setPrice(orderDetails.getPrice());
                // Both price fields take the plain price from OrderDetails.
                order.setPriceWithCommission(orderDetails.getPrice());
                order.setPayType(orderDetails.getPayType());

                callback.onOrderInfo(order);

            }
        }, errorCallback);

        return this;

    }




}
