/*
 * Refreshes the settings and city tables from the server while a progress box is shown. execute
 * saves the context for the UI steps. doInBackground downloads both lists and writes to the
 * database only when both arrived. onPostExecute or onBackgroundError then closes the progress box
 * and reports the outcome.
 */
package ir.dalberen.ips.utils;

import android.content.Context;

import java.util.ArrayList;

import ir.dalberen.ips.MyClass.AdvancedAsyncTask;
import ir.dalberen.ips.Services.CitiesService;
import ir.dalberen.ips.Services.SettingsService;
import ir.dalberen.ips.data.TblCityData;
import ir.dalberen.ips.data.TblSettingsData;
import ir.dalberen.ips.model.TblCityModel;
import ir.dalberen.ips.model.TblSettingsModel;

// Downloads the settings and the cities into the local database
public class UpdateData extends AdvancedAsyncTask<Context, Void, Boolean> {
    private Context mContext;

    @Override
    public void execute(Context context) {
        mContext = context;
        super.execute(context);
    }

    @Override
    protected void onPreExecute() {
        MessageBox.Wait(mContext, "در حال دریافت اطلاعات");
    }

    @Override
    protected Boolean doInBackground(Context context) throws Exception {
        TblSettingsModel settings = SettingsService.GetAll();
        ArrayList<TblCityModel> cities = CitiesService.GetAll();
        // Both downloads must succeed before anything is written, so a failed city download leaves
        // the stored settings unchanged.
        if (settings == null || cities == null)
            return false;
        TblSettingsData.InsertUpdate(settings);
        // The in-memory settings change only after the row has been saved.
        Config.CurrentSettings = settings;
        // Cities are written one at a time. An exception partway through goes to
        // onBackgroundError, with the earlier cities already saved.
        for (TblCityModel city : cities)
            TblCityData.InsertUpdate(city);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        MessageBox.EndWait();
        if (result)
            MessageBox.Success(mContext, "اطلاعات با موفقیت بروزرسانی شد", null);
        else
            MessageBox.Error(mContext, "دسترسی به هاست وجود ندارد", null);
    }

    @Override
    protected void onBackgroundError(Exception e) {
        // The progress box is closed first, so the error isn't hidden under it.
        MessageBox.EndWait();
        MessageBox.Error(mContext, "خطا در دریافت اطلاعات", null);
    }
}
