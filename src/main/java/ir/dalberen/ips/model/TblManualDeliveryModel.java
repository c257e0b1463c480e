package ir.dalberen.ips.model;

import java.io.Serializable;

/**
 * This model can reflect the ManualDelivery table
 */
public class TblManualDeliveryModel implements Serializable {
    /**
     * Every field is a primitive, a String or an Integer, so all of the state is serialized. Unset
     * ints read 0 and unset booleans read false, so an unset price, bill number or paid method
     * looks the same as an explicit zero.
     */
    private int fldManualDeliveryID;
    private int fldPrice;
    private String fldReceiverMobile;
    private String fldReceiverName;
    private String fldSenderMobile;
    private String fldSenderName;
    private int fldBillNo;
    /**
     * Boxed, unlike fldBillNo, so a missing series reads as null. Unboxing it without a check
     * throws NullPointerException.
     */
    private Integer fldBillSeries;
    private String fldOperatorID;
    /**
     * Kept as text and stored as given. No format is parsed or checked here, and the same holds
     * for fldPosPayDate.
     */
    private String fldDeliverTime;
    private boolean fldIsPostPaid;
    private int fldPaidMethod;

    /**
     * The POS fields are plain values with no link between them or to fldPaidMethod. Setting
     * fldPosSuccess does not require a reference number, terminal or card, and changing the paid
     * method clears none of them.
     */
    private String fldPosRefNum;
    private String fldPosTerminalId;
    private String fldPosCardNumber;
    private boolean fldPosSuccess;
    private String fldPosPayDate;

    /**
     * Int ManualDeliveryID
     *
     * @return
     */
    public int getFldManualDeliveryID() {
        return fldManualDeliveryID;
    }

    /**
     * String OperatorID
     *
     * @return
     */
    public String getFldOperatorID() {
        return fldOperatorID;
    }

    /**
     * Set Value
     *
     * @param fldOperatorID
     */
    public void setFldOperatorID(String fldOperatorID) {
        this.fldOperatorID = fldOperatorID;
    }

    /**
     * String value
     *
     * @return
     */
    public String getFldDeliverTime() {
        return fldDeliverTime;
    }

    /**
     * set value
     *
     * @param fldDeliverTime
     */
    public void setFldDeliverTime(String fldDeliverTime) {
        this.fldDeliverTime = fldDeliverTime;
    }

    /**
     * Int Bill No
     *
     * @return
     */
    public int getFldBillNo() {
        return fldBillNo;
    }

    /**
     * Set Value
     *
     * @param fldBillNo
     */
    public void setFldBillNo(int fldBillNo) {
        this.fldBillNo = fldBillNo;
    }

    public Integer getFldBillSeries() {
        return fldBillSeries;
    }

    /**
     * set Value
     *
     * @param billSeries
     */
    public void setFldBillSeries(Integer billSeries) {
        // Accepts null, which later reads back as a missing series.
        this.fldBillSeries = billSeries;
    }

    /**
     * String
     *
     * @return
     */
    public String getFldSenderName() {
        return fldSenderName;
    }

    /**
     * Set Value
     *
     * @param fldSenderName
     */
    public void setFldSenderName(String fldSenderName) {
        this.fldSenderName = fldSenderName;
    }

    /**
     * String
     *
     * @return
     */
    public String getFldSenderMobile() {
        return fldSenderMobile;
    }

    /**
     * Set Value
     *
     * @param fldSenderMobile
     */
    public void setFldSenderMobile(String fldSenderMobile) {
        this.fldSenderMobile = fldSenderMobile;
    }

    /**
     * String
     *
     * @return
     */
    public String getFldReceiverName() {
        return fldReceiverName;
    }

    /**
     * Set Value
     *
     * @param fldReceiverName
     */
    public void setFldReceiverName(String fldReceiverName) {
        this.fldReceiverName = fldReceiverName;
    }

    /**
     * String
     *
     * @return
     */
    public String getFldReceiverMobile() {
        return fldReceiverMobile;
    }

    /**
     * Set Value
     *
     * @param fldReceiverMobile
     */
    public void setFldReceiverMobile(String fldReceiverMobile) {
        this.fldReceiverMobile = fldReceiverMobile;
    }

    /**
     * Boolean
     *
     * @return
     */
    public boolean getFldIsPostPaid() {
        return fldIsPostPaid;
    }

    /**
     * Set Value
     *
     * @param fldIsPostPaid
     */
    public void setFldIsPostPaid(boolean fldIsPostPaid) {
        this.fldIsPostPaid = fldIsPostPaid;
    }

    /**
     * Int Price
     *
     * @return
     */
    public int getFldPrice() {
        return fldPrice;
    }

    /**
     * Set Value
     *
     * @param fldPrice
     */
    public void setFldPrice(int fldPrice) {
        this.fldPrice = fldPrice;
    }

    /**
     * Int PaidMethod
     *
     * @return
     */
    public int getFldPaidMethod() {
        return fldPaidMethod;
    }

    /**
     * set Value
     *
     * @param fldPaidMethod
     */
    public void setFldPaidMethod(int fldPaidMethod) {
        this.fldPaidMethod = fldPaidMethod;
    }

    /**
     * String
     *
     * @return
     */
    public String getFldPosRefNum() {
        return fldPosRefNum;
    }

    /**
     * set Value
     *
     * @param fldPosRefNum
     */
    public void setFldPosRefNum(String fldPosRefNum) {
        this.fldPosRefNum = fldPosRefNum;
    }

    /**
     * String
     *
     * @return
     */
    public String getFldPosTerminalId() {
        return fldPosTerminalId;
    }

    /**
     * Set value
     *
     * @param fldPosTerminalId
     */
    public void setFldPosTerminalId(String fldPosTerminalId) {
        this.fldPosTerminalId = fldPosTerminalId;
    }

    /**
     * string
     *
     * @return
     */
    public String getFldPosCardNumber() {
        return fldPosCardNumber;
    }

    /**
     * Set value
     *
     * @param fldPosCardNumber
     */
    public void setFldPosCardNumber(String fldPosCardNumber) {
        this.fldPosCardNumber = fldPosCardNumber;
    }

    /**
     * boolean
     *
     * @return
     */
    public boolean getFldPosSuccess() {
        return fldPosSuccess;
    }

    /**
     * Set Value
     *
     * @param fldPosSuccess
     */
    public void setFldPosSuccess(boolean fldPosSuccess) {
        this.fldPosSuccess = fldPosSuccess;
    }

    /**
     * String
     *
     * @return
     */
    public String getFldPosPayDate() {
        return fldPosPayDate;
    }

    /**
     * Set Value
     *
     * @param fldPosPayDate
     */
    public void setFldPosPayDate(String fldPosPayDate) {
        this.fldPosPayDate = fldPosPayDate;
    }
}
