package com.zenvono.pay.api;

import java.util.HashMap;

/** Pay parameters handed to the dispatcher (pay_amount, goods_name, cp_order_id, goods_desc, order_id). */
public class AFParams extends HashMap<String, String> {
}
