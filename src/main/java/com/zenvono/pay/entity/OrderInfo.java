/*
 * Parcelable order passed between components. It holds four values from the game, fixed at
 * construction, and generateOrderId, which is added later through its setter. writeToParcel and
 * CREATOR must keep the same field order, because a Parcel holds values by position, not by name.
 */
package com.zenvono.pay.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** The game's order: its own order id, goods and amount in yuan (e.g. "6.00"); the SDK adds its order id. */
public class OrderInfo implements Parcelable {
    private String orderId;
    private String goodsName;
    private String goodsDesc;
    /**
     * The amount is kept as text, for example "6.00", exactly as the game passed it.
     */
    private String payAmount;
    /**
     * This is null until setGenerateOrderId is called; writeString and readString carry a null
     * through unchanged.
     */
    private String generateOrderId;

    public OrderInfo(String orderId, String goodsName, String goodsDesc, String payAmount) {
        this.orderId = orderId;
        this.goodsName = goodsName;
        this.goodsDesc = goodsDesc;
        this.payAmount = payAmount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public String getGenerateOrderId() {
        return generateOrderId;
    }

    public void setGenerateOrderId(String generateOrderId) {
        this.generateOrderId = generateOrderId;
    }

    @Override
    public int describeContents() {
        // The value is 0 because the parcel contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(goodsName);
        dest.writeString(goodsDesc);
        dest.writeString(payAmount);
        dest.writeString(generateOrderId);
    }

    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these four reads match the first four
            // writes: orderId, goodsName, goodsDesc, payAmount.
            OrderInfo info = new OrderInfo(in.readString(), in.readString(), in.readString(), in.readString());
            // Read last because it is written last. It is assigned directly because the
            // constructor has no parameter for it.
            info.generateOrderId = in.readString();
            return info;
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };

    @Override
    public String toString() {
        return "OrderInfo{orderId='" + orderId + "', goodsName='" + goodsName + "', goodsDesc='" + goodsDesc
                + "', payAmount='" + payAmount + "', generateOrderId='" + generateOrderId + "'}";
    }
}
