/*
 * Plain mutable holder for a payment method's type, API and pay type, with no validation; toString
 * prints all three in quotes and shows unset fields as null.
 */
package com.zenvono.pay.entity;

/**
 *支付方式类
 */

public class PayMethod {
	private String type;
	private String api;

	private String payType;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getApi() {
		return api;
	}

	public void setApi(String api) {
		this.api = api;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	@Override
	public String toString() {
		return "PayMethod{" + "type='" + type + '\'' + ", api='" + api + '\''
				+ ", payType='" + payType + '\'' + '}';
	}
}
