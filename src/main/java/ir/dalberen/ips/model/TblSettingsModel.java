/*
 * Holds one set of application settings as Gson reads them from JSON. These cover an insurance
 * coefficient, minimum and maximum parcel value, maximum weight, VAT percent, four volume-class
 * costs, an app version string and a company account string. Gson binds most fields by their exact
 * names, so renaming a field changes the JSON key it reads. DoSharing is mapped through an
 * annotation instead. Unlike the other models in this package, the class is not Serializable.
 */
package ir.dalberen.ips.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class TblSettingsModel
{
    /**
     * Every figure is an int, so the VAT percent and insurance coefficient can hold whole numbers
     * only, and each starts at 0 on a new instance.
     */
    private int
            fldSettingId,
            fldInsurenceCoeficent,
            fldMinParcelValue,
            fldMaxParcelValue,
            fldMaxWeight,
            fldVATPercent,
            fldSmallVolCost,
            fldMediumVolCost,
            fldLargeVolCost,
            fldUltraVolCost;
    private String appVersion,
            companySheba;

    /**
     * By default Gson would look for the key "DoSharing"; the annotation binds the lowercase
     * "doSharing" key instead, without which the flag would stay false.
     */
    @SerializedName("doSharing")
    private boolean DoSharing;

    public int getFldSmallVolCost()
    {
        return fldSmallVolCost;
    }

    public void setFldSmallVolCost(int fldSmallVolCost)
    {
        this.fldSmallVolCost = fldSmallVolCost;
    }

    public int getFldMediumVolCost()
    {
        return fldMediumVolCost;
    }

    public void setFldMediumVolCost(int fldMediumVolCost)
    {
        this.fldMediumVolCost = fldMediumVolCost;
    }

    public int getFldLargeVolCost()
    {
        return fldLargeVolCost;
    }

    public void setFldLargeVolCost(int fldLargeVolCost)
    {
        this.fldLargeVolCost = fldLargeVolCost;
    }

    public int getFldUltraVolCost()
    {
        return fldUltraVolCost;
    }

    public void setFldUltraVolCost(int fldUltraVolCost)
    {
        this.fldUltraVolCost = fldUltraVolCost;
    }

    public int getFldVATPercent()
    {
        return fldVATPercent;
    }

    public void setFldVATPercent(int fldVATPercent)
    {
        this.fldVATPercent = fldVATPercent;
    }

    public int getFldSettingId()
    {
        return fldSettingId;
    }

    public void setFldSettingId(int fldSettingId)
    {
        this.fldSettingId = fldSettingId;
    }

    public int getFldMaxWeight()
    {
        return fldMaxWeight;
    }

    public void setFldMaxWeight(int fldMaxWeight)
    {
        this.fldMaxWeight = fldMaxWeight;
    }

    public int getFldMaxParcelValue()
    {
        return fldMaxParcelValue;
    }

    public void setFldMaxParcelValue(int fldMaxParcelValue)
    {
        this.fldMaxParcelValue = fldMaxParcelValue;
    }

    public int getFldInsurenceCoeficent()
    {
        return fldInsurenceCoeficent;
    }

    public void setFldInsurenceCoeficent(int fldInsurenceCoeficent)
    {
        this.fldInsurenceCoeficent = fldInsurenceCoeficent;
    }

    public int getFldMinParcelValue()
    {
        return fldMinParcelValue;
    }

    public void setFldMinParcelValue(int fldMinParcelValue)
    {
        this.fldMinParcelValue = fldMinParcelValue;
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    public String getCompanySheba()
    {
        return companySheba;
    }

    public void setCompanySheba(String companySheba)
    {
        this.companySheba = companySheba;
    }

    /**
     * There is no setter, so the value can only come from deserialization or another direct field
     * write; a newly constructed object reports false.
     */
    public boolean getDoSharing()
    {
        return DoSharing;
    }
}
