package com.evterel.component.result;

/**
 * What Alipay's pay call returns, a string of "key={value}" parts joined by ';', read into its
 * status ("9000" is paid).
 */
public class PayResult {

    public String resultStatus = "";

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                String value = part.substring("resultStatus=".length());
                resultStatus = value.startsWith("{") && value.endsWith("}")
                        ? value.substring(1, value.length() - 1) : value;
            }
        }
    }
}
