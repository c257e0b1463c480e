/*
 * Holds one contract's data as a serializable bean: identifiers, payment and POS fields, costs,
 * several coordinate pairs and string timestamps, plus the linked sender, receiver, collector and
 * parcel list. Most members only store and return a field, and the rest derive values from that
 * state. The display getters flatten the sender and receiver into strings and return an empty
 * string when a party is missing. The parcel aggregates walk tblParcels and treat null as no
 * parcels. The status getters combine fldDayDone, fldReturnSitKind and whether any parcel is
 * delivered, and equality rests on fldContractId alone.
 */
package ir.dalberen.ips.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * This model can reflect the contracts
 */
public class TblContractModel implements Serializable {
    /**
     * Sole input to equals and hashCode, so two instances with the same id are equal whatever
     * their other fields hold; a null id makes an instance equal only to itself.
     */
    private String fldContractId;
    /**
     * Boxed and explicitly null, so an unassigned number can be told apart from 0;
     * getFldContractNo can therefore return null, and unboxing it without a check throws.
     */
    private Integer fldContractNo = null;
    private int fldDeliveryCode;
    /**
     * Return coordinates, kept apart from the FldDeliver pair and the plain Latitude/Longitude
     * pair; the three pairs are set and read independently and never copied into each other.
     */
    private double fldReturnLatitude;
    private double fldReturnLongitude;
    /**
     * Times are kept as plain strings; this class neither parses nor checks their format.
     */
    private String fldReturnTime;
    private String fldRegisterTime;
    private boolean fldIsSendBack;
    private boolean fldPosSuccess;
    private String fldPosCardNumber;
    private String fldPosTerminalId;
    private String fldPosRefNum;
    private String fldPosPayDate;
    private double FldDeliverLatitude;
    private double FldDeliverLongitude;
    private String FldReceiverMelliCode;
    private String fldDeliveredTo;
    private String fldReceiverSignature;
    private int fldReturnReasonID;
    private String fldReturnDesc;
    private int fldPaidCash;
    private int fldPaymentOnDelivery;
    private String fldTrackingNum;
    private String fldDistributorID;
    private String fldDistributorSheba;
    private int fldPaymentOnCash;
    private int fldPaidMethod;
    private int fldRegisterId;
    /**
     * Read by every status getter: null or empty means no return, "R" and "S" select the return
     * states, and any other value makes all five status getters false.
     */
    private String fldReturnSitKind; // Return Situation Kind(R/S)
    private double Latitude;
    private double Longitude;
    /**
     * Separate from fldReceiverSignature; each has its own accessor pair, and neither value is
     * copied into the other.
     */
    private String Signature;
    private byte fldContractKind;

    private String fldCollectorId;
    private String fldCollectorSheba;
    private String fldSenderId;
    private String fldReceiverId;

    /**
     * Null is allowed and is treated as an empty list by the count, sum and delivered getters; the
     * setter stores the caller's list reference itself, so later changes to that list show here.
     */
    private ArrayList<TblParcelsModel> tblParcels;
    private TblOperatorModel fldCollector;
    /**
     * May be null, in which case the receiver display getters return an empty string instead of
     * throwing.
     */
    private TblShipmentPartyModel fldReceiver;
    private TblShipmentPartyModel fldSender;
    private byte fldNeedToInvoice;
    private String fldGatherTime;

    /**
     * Splits a contract that has no return kind and no delivered parcel between getIsDistributing
     * (when true) and getIsOnlyGathering (when false).
     */
    private boolean fldDayDone;

    private int fldAgentOwnerID;

    /**
     * Contract-level costs, stored as given; none of them is summed from, or compared with, the
     * per-parcel costs that getTotalParcelsTransportCost adds up.
     */
    private int fldTransportCost;
    private int fldInsuranceCost;
    private int fldMiscCost;
    private int fldOtherCost;

    private int fldDistributionShareCost;
    private int fldTransportShareCost;


    private String fldDeliverTime;

    private int fldSendBackCost;

    private int fldReturnCost;
    private String fldGatherTimeJalali;


    public String getFldReturnDesc() {
        return fldReturnDesc;
    }

    /**
     * Set Value
     *
     * @param fldReturnDesc String fldReturnDesc
     */
    public void setFldReturnDesc(String fldReturnDesc) {
        this.fldReturnDesc = fldReturnDesc;
    }

    /**
     * Int ReturnReasonID
     *
     * @return
     */
    public int getFldReturnReasonID() {
        return fldReturnReasonID;
    }

    /**
     * Set Value
     *
     * @param fldReturnReasonID Int fldReturnReasonID
     */
    public void setFldReturnReasonID(int fldReturnReasonID) {
        this.fldReturnReasonID = fldReturnReasonID;
    }

    public String getFldReturnSitKind() {
        return fldReturnSitKind;
    }

    /**
     * Set Value
     *
     * @param fldReturnSitKind String fldReturnSitKind
     */
    public void setFldReturnSitKind(String fldReturnSitKind) {
        this.fldReturnSitKind = fldReturnSitKind;
    }

    public String getFldReceiverSignature() {
        return fldReceiverSignature;
    }

    /**
     * Set Value
     *
     * @param fldReceiverSignature
     */
    public void setFldReceiverSignature(String fldReceiverSignature) {
        this.fldReceiverSignature = fldReceiverSignature;
    }

    public String getFldDeliveredTo() {
        return fldDeliveredTo;
    }

    /**
     * Set Value
     *
     * @param fldDeliveredTo
     */
    public void setFldDeliveredTo(String fldDeliveredTo) {
        this.fldDeliveredTo = fldDeliveredTo;
    }

    public String getFldReceiverMelliCode() {
        return FldReceiverMelliCode;
    }

    /**
     * Set Value
     *
     * @param fldReceiverMelliCode
     */
    public void setFldReceiverMelliCode(String fldReceiverMelliCode) {
        FldReceiverMelliCode = fldReceiverMelliCode;
    }

    /**
     * Double Deliver latitude
     *
     * @return
     */
    public double getFldDeliverLatitude() {
        return FldDeliverLatitude;
    }

    /**
     * set Value
     *
     * @param fldDeliverLatitude
     */
    public void setFldDeliverLatitude(double fldDeliverLatitude) {
        FldDeliverLatitude = fldDeliverLatitude;
    }

    /**
     * Double Deliver longitude
     *
     * @return
     */
    public double getFldDeliverLongitude() {
        return FldDeliverLongitude;
    }

    /**
     * Set value
     *
     * @param fldDeliverLongitude
     */
    public void setFldDeliverLongitude(double fldDeliverLongitude) {
        FldDeliverLongitude = fldDeliverLongitude;
    }

    /**
     * Byte value
     *
     * @return
     */
    public byte getfldNeedToInvoice() {
        return fldNeedToInvoice;
    }

    /**
     * Set value
     *
     * @param fldNeedToInvoice
     */
    public void setfldNeedToInvoice(byte fldNeedToInvoice) {
        this.fldNeedToInvoice = fldNeedToInvoice;
    }

    /**
     * Byte value
     *
     * @return
     */
    public byte getfldContractKind() {
        return fldContractKind;
    }

    /**
     * Set value
     *
     * @param fldContractKind
     */
    public void setfldContractKind(byte fldContractKind) {
        this.fldContractKind = fldContractKind;
    }

    /**
     * INT delivery code
     *
     * @return
     */
    public int getfldDeliveryCode() {
        return fldDeliveryCode;
    }

    /**
     * Set Value
     *
     * @param fldDeliveryCode
     */
    public void setFldDeliveryCode(int fldDeliveryCode) {
        this.fldDeliveryCode = fldDeliveryCode;
    }

    /**
     * Double Latitude
     *
     * @return
     */
    public double getLatitude() {
        return Latitude;
    }

    /**
     * Set Value
     *
     * @param latitude
     */
    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    /**
     * Double Longitude
     *
     * @return
     */
    public double getLongitude() {
        return Longitude;
    }

    /**
     * Set Value
     *
     * @param longitude
     */
    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    /**
     * Signature return
     *
     * @return
     */
    public String getSignature() {
        return Signature;
    }

    /**
     * Set Value
     *
     * @param signature
     */
    public void setSignature(String signature) {
        Signature = signature;
    }

    /**
     * Other Cost
     *
     * @return
     */
    public int getFldOtherCost() {
        return fldOtherCost;
    }

    /**
     * Set Value
     *
     * @param fldOtherCost
     */
    public void setFldOtherCost(int fldOtherCost) {
        this.fldOtherCost = fldOtherCost;
    }

    /**
     * Payment On Cash
     *
     * @return
     */
    public int getFldPaymentOnCash() {
        return fldPaymentOnCash;
    }

    /**
     * Set Value
     *
     * @param fldPaymentOnCash
     */
    public void setFldPaymentOnCash(int fldPaymentOnCash) {
        this.fldPaymentOnCash = fldPaymentOnCash;
    }

    /**
     * Paid Method
     *
     * @return
     */
    public int getFldPaidMethod() {
        return fldPaidMethod;
    }

    /**
     * Set value
     *
     * @param fldPaidMethod
     */
    public void setFldPaidMethod(int fldPaidMethod) {
        this.fldPaidMethod = fldPaidMethod;
    }

    public String getFldContractId() {
        return fldContractId;
    }

    /**
     * Set Value
     *
     * @param fldContractId
     */
    public void setFldContractId(String fldContractId) {
        this.fldContractId = fldContractId;
    }

    public String getFldCollectorId() {
        return fldCollectorId;
    }

    /**
     * set Value
     *
     * @param fldCollectorId
     */
    public void setFldCollectorId(String fldCollectorId) {
        this.fldCollectorId = fldCollectorId;
    }

    /**
     * string distributor's ID
     *
     * @return
     */
    public String getFldDistributorID() {
        return fldDistributorID;
    }

    /**
     * Set Value
     *
     * @param fldDownwardID
     */
    public void setFldDistributorID(String fldDownwardID) {
        this.fldDistributorID = fldDownwardID;
    }

    /**
     * String
     *
     * @return
     */
    public String getFldSenderId() {
        return fldSenderId;
    }

    /**
     * Set value
     *
     * @param fldSenderId
     */
    public void setFldSenderId(String fldSenderId) {
        this.fldSenderId = fldSenderId;
    }

    /**
     * String
     *
     * @return
     */
    public String getFldReceiverId() {
        return fldReceiverId;
    }

    /**
     * Set Value
     *
     * @param fldReceiverId
     */
    public void setFldReceiverId(String fldReceiverId) {
        this.fldReceiverId = fldReceiverId;
    }

    /**
     * Int ContractNo
     *
     * @return
     */
    public Integer getFldContractNo() {
        return fldContractNo;
    }

    public String getFldGatherTime() {
        return fldGatherTime;
    }

    /**
     * get Value
     *
     * @return
     */
    public String getFldGatherTimeJalali() {
        return fldGatherTimeJalali;
    }

    /**
     * Set Value
     *
     * @param fldGatherTime
     */
    public void setFldGatherTime(String fldGatherTime) {
        this.fldGatherTime = fldGatherTime;
    }

    public String getFldDeliverTime() {
        return fldDeliverTime;
    }

    /**
     * Set Value
     *
     * @param fldDeliverTime
     */
    public void setFldDeliverTime(String fldDeliverTime) {
        this.fldDeliverTime = fldDeliverTime;
    }

    /**
     * Int Payment On Delivery
     *
     * @return
     */
    public int getFldPaymentOnDelivery() {
        return fldPaymentOnDelivery;
    }

    /**
     * Set Value
     *
     * @param fldPaymentOnDelivery
     */
    public void setFldPaymentOnDelivery(int fldPaymentOnDelivery) {
        this.fldPaymentOnDelivery = fldPaymentOnDelivery;
    }

    /**
     * Int Transport Cost
     *
     * @return
     */
    public int getFldTransportCost() {
        return fldTransportCost;
    }

    /**
     * Set Value
     *
     * @param fldTransportCost
     */
    public void setFldTransportCost(int fldTransportCost) {
        this.fldTransportCost = fldTransportCost;
    }

    /**
     * int Insurance cost
     *
     * @return
     */
    public int getFldInsuranceCost() {
        return fldInsuranceCost;
    }

    /**
     * Set Value
     *
     * @param fldInsuranceCost
     */
    public void setFldInsuranceCost(int fldInsuranceCost) {
        this.fldInsuranceCost = fldInsuranceCost;
    }

    /**
     * int miscCost
     *
     * @return
     */
    public int getFldMiscCost() {
        return fldMiscCost;
    }

    /**
     * Set Value
     *
     * @param fldMiscCost
     */
    public void setFldMiscCost(int fldMiscCost) {
        this.fldMiscCost = fldMiscCost;
    }

    /**
     * int Paid Cash
     *
     * @return
     */
    public int getFldPaidCash() {
        return fldPaidCash;
    }

    /**
     * Set Value
     *
     * @param fldPaidCash
     */
    public void setFldPaidCash(int fldPaidCash) {
        this.fldPaidCash = fldPaidCash;
    }

    public int getFldRegisterId() {
        return fldRegisterId;
    }

    public void setFldRegisterId(int fldRegisterId) {
        this.fldRegisterId = fldRegisterId;
    }

    public String getFldRegisterTime() {
        return fldRegisterTime;
    }

    /**
     * Set Value
     *
     * @param fldRegisterTime
     */
    public void setFldRegisterTime(String fldRegisterTime) {
        this.fldRegisterTime = fldRegisterTime;
    }

    public String getFldTrackingNum() {
        return fldTrackingNum;
    }

    public void setFldTrackingNum(String fldTrackingNum) {
        this.fldTrackingNum = fldTrackingNum;
    }

    public ArrayList<TblParcelsModel> getTblParcels() {
        return tblParcels;
    }

    public void setTblParcels(ArrayList<TblParcelsModel> tblParcels) {
        this.tblParcels = tblParcels;
    }

    public TblOperatorModel getFldCollector() {
        return fldCollector;
    }

    public void setFldCollector(TblOperatorModel fldCollector) {
        this.fldCollector = fldCollector;
    }

    public TblShipmentPartyModel getFldReceiver() {
        return fldReceiver;
    }

    public void setFldReceiver(TblShipmentPartyModel fldReceiver) {
        this.fldReceiver = fldReceiver;
    }

    public TblShipmentPartyModel getFldSender() {
        return fldSender;
    }

    public void setFldSender(TblShipmentPartyModel fldSender) {
        this.fldSender = fldSender;
    }

    public String getFldPosRefNum() {
        return fldPosRefNum;
    }

    public void setFldPosRefNum(String fldPosRefNum) {
        this.fldPosRefNum = fldPosRefNum;
    }

    public String getFldPosTerminalId() {
        return fldPosTerminalId;
    }

    public void setFldPosTerminalId(String fldPosTerminalId) {
        this.fldPosTerminalId = fldPosTerminalId;
    }

    public String getFldPosCardNumber() {
        return fldPosCardNumber;
    }

    public void setFldPosCardNumber(String fldPosCardNumber) {
        this.fldPosCardNumber = fldPosCardNumber;
    }

    public int getFldSendBackCost() {
        return fldSendBackCost;
    }

    public void setFldSendBackCost(int fldSendBackCost) {
        this.fldSendBackCost = fldSendBackCost;
    }

    public boolean getFldPosSuccess() {
        return fldPosSuccess;
    }

    public void setFldPosSuccess(boolean fldPosSuccess) {
        this.fldPosSuccess = fldPosSuccess;
    }

    public String getFldPosPayDate() {
        return fldPosPayDate;
    }

    public void setFldPosPayDate(String fldPosPayDate) {
        this.fldPosPayDate = fldPosPayDate;
    }

    public boolean getFldIsSendBack() {
        return fldIsSendBack;
    }

    public void setFldIsSendBack(boolean fldIsSendBack) {
        this.fldIsSendBack = fldIsSendBack;
    }

    public String getFldReturnTime() {
        return fldReturnTime;
    }

    public void setFldReturnTime(String fldReturnTime) {
        this.fldReturnTime = fldReturnTime;
    }

    public double getFldReturnLatitude() {
        return fldReturnLatitude;
    }

    public void setFldReturnLatitude(double fldReturnLatitude) {
        this.fldReturnLatitude = fldReturnLatitude;
    }

    public double getFldReturnLongitude() {
        return fldReturnLongitude;
    }

    public void setFldReturnLongitude(double fldReturnLongitude) {
        this.fldReturnLongitude = fldReturnLongitude;
    }

    public int getFldReturnCost() {
        return fldReturnCost;
    }

    public void setFldReturnCost(int fldReturnCost) {
        this.fldReturnCost = fldReturnCost;
    }

    public String getFldDistributorSheba() {
        return fldDistributorSheba;
    }

    public String getFldCollectorSheba() {
        return fldCollectorSheba;
    }


    public int getFldDistributionShareCost() {
        return fldDistributionShareCost;
    }

    public int getFldTransportShareCost() {
        return fldTransportShareCost;
    }

    public String getSenderName() {
        // Returns an empty string when no sender is linked, but otherwise passes through whatever
        // getFldTitle returns, null included.
        return fldSender != null ? fldSender.getFldTitle() : "";
    }

    public String getSenderMobile() {
        return fldSender != null ? fldSender.getFldMobile() : "";
    }

    public String getSenderCityName() {
        // Both the sender and its city must be non-null before the city name is read; if either is
        // null, the result is an empty string.
        return fldSender != null && fldSender.getFldCity() != null ? fldSender.getFldCity().getFldCityName() : "";
    }

    public String getReceiverName() {
        return fldReceiver != null ? fldReceiver.getFldTitle() : "";
    }

    public String getReceiverMobile() {
        return fldReceiver != null ? fldReceiver.getFldMobile() : "";
    }

    public String getReceiverCityName() {
        // Same two-level null guard as getSenderCityName, applied to the receiver and its city.
        return fldReceiver != null && fldReceiver.getFldCity() != null ? fldReceiver.getFldCity().getFldCityName() : "";
    }

    /**
     * Builds the receiver's address from fldAddress, then the labelled fldPlackNo part, then the
     * labelled fldVahed part; each labelled part is added only when its text is non-empty. For
     * example, an address A with fldPlackNo "12" and an empty fldVahed yields A followed by the
     * plack label and 12 only.
     */
    public String getReceiverAddress() {
        if (fldReceiver != null) {
            // fldPlackNo and fldVahed are dereferenced through length() with no null check, so
            // this branch expects both to be non-null strings.
            String plack = fldReceiver.getFldPlackNo();
            // The label carries spaces on both sides, so the parts join directly to the address
            // without any extra separator.
            String plackNo = plack.length() > 0 ? " پ " + fldReceiver.getFldPlackNo() : "";
            String vahed = fldReceiver.getFldVahed();
            String vahedNo = vahed.length() > 0 ? " واحد " + fldReceiver.getFldVahed() : "";

            return fldReceiver.getFldAddress() + plackNo + vahedNo;
        }

        // No receiver gives an empty address rather than null.
        return "";
    }

    public boolean getFldDayDone() {
        return fldDayDone;
    }

    public void setFldDayDone(boolean fldDayDone) {
        this.fldDayDone = fldDayDone;
    }

    public void setFldAgentOwnerID(int fldAgentOwnerID) {
        this.fldAgentOwnerID = fldAgentOwnerID;
    }

    public int getParcelsCount() {
        // Returns 0 for a null list, so callers never need their own null check.
        return tblParcels != null ? tblParcels.size() : 0;
    }

    public int getScannedParcelsCount() {
        // Counts the parcels whose getIsBarcodeScanned is true and narrows the stream's long count
        // to int. For example, three parcels with two of them scanned gives 2.
        return tblParcels != null ? (int) tblParcels.stream().filter(TblParcelsModel::getIsBarcodeScanned).count() : 0;
    }

    public int getTotalParcelsValue() {
        // Sums parcel values in int arithmetic, so a total above Integer.MAX_VALUE wraps silently.
        // For example, values 1000 and 2500 give 3500.
        return tblParcels != null ? tblParcels.stream().mapToInt(TblParcelsModel::getFldValue).sum() : 0;
    }

    public double getTotalParcelsWeight() {
        // The 0 fallback widens to 0.0 to match the double stream sum.
        return tblParcels != null ? tblParcels.stream().mapToDouble(TblParcelsModel::getFldWeight).sum() : 0;
    }

    public int getTotalParcelsTransportCost() {
        // Sums the per-parcel transport costs only; the contract's own fldTransportCost field is
        // not included.
        return tblParcels != null ? tblParcels.stream().mapToInt(TblParcelsModel::getFldTransportCost).sum() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // TblContractModel, which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass()) return false;
        TblContractModel that = (TblContractModel) obj;
        // Two distinct instances with null ids compare unequal while both hash to 0, which still
        // satisfies the equals/hashCode contract.
        return fldContractId != null && fldContractId.equals(that.fldContractId);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode maps a null id to 0, so hashing never throws.
        return Objects.hashCode(fldContractId);
    }

    /**
     * True as soon as any single parcel reports delivered; a null or empty list gives false.
     */
    public boolean getIsDelivered() {
        if (tblParcels != null)
            return tblParcels.stream().anyMatch(TblParcelsModel::isFldIsDelivered);
        return false;
    }

    public boolean getIsDistributing() {
        // True only when the day is marked done, no return kind is set and no parcel is delivered.
        return fldDayDone && (fldReturnSitKind == null || fldReturnSitKind.isEmpty()) && !getIsDelivered();
    }

    /**
     * With an "R" kind and a delivered parcel, or with an empty kind and a delivered parcel, none
     * of the five status getters is true; the "S" kind is split by getIsSendToSenderReturn and
     * getIsDeliveredToSender.
     */
    public boolean getIsRedistributingReturn() {
        return fldReturnSitKind != null && fldReturnSitKind.equals("R") && !getIsDelivered();
    }

    public boolean getIsSendToSenderReturn() {
        // Differs from getIsDeliveredToSender only in the delivered test, so for kind "S" exactly
        // one of the two holds. For example, "S" with one of two parcels delivered makes this
        // false and getIsDeliveredToSender true.
        return fldReturnSitKind != null && fldReturnSitKind.equals("S") && !getIsDelivered();
    }

    public boolean getIsDeliveredToSender() {
        return fldReturnSitKind != null && fldReturnSitKind.equals("S") && getIsDelivered();
    }

    /**
     * Mirror of getIsDistributing with fldDayDone false; because the two differ only in that flag,
     * they are never true together.
     */
    public boolean getIsOnlyGathering() {
        return !fldDayDone && (fldReturnSitKind == null || fldReturnSitKind.isEmpty()) && !getIsDelivered();
    }
}
