package com.evterel.component.result;

/**
 * Alipay's result text, "resultStatus={9000};memo={…};result={…}", read into its parts.
 */
public class PayResult {

    public String resultStatus;
    public String memo;
    public String result;

    public PayResult(String rawResult) {
        if (rawResult == null) return;
        for (String part : rawResult.split(";")) {
            int open = part.indexOf("={");
            if (open < 0 || !part.endsWith("}")) continue;
            String value = part.substring(open + 2, part.length() - 1);
            switch (part.substring(0, open)) {
                case "resultStatus": resultStatus = value; break;
                case "memo": memo = value; break;
                case "result": result = value; break;
            }
        }
    }
}
