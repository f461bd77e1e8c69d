package com.zenvono.pay;

import java.util.Map;

/** An Alipay pay result: resultStatus "9000" is paid, "8000" is being confirmed. */
public class PayResultParser {
    private String resultStatus;

    public PayResultParser(Map<String, String> result) {
        if (result != null) {
            resultStatus = result.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
