package com.evterel.personal.entity;

/**
 * An invoice application: its amount, when it was made (seconds), its remark and its status
 * (1 waiting, 2 opened, else refused).
 */
public class InvoiceRecordBean {
    public double invoiceFee;
    public long created;
    public String remark;
    public int status;
}
