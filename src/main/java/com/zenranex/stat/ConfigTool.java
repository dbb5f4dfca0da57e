/*
 * Holds one year, month and day triple and persists it in the private "time_cfg" preferences as a
 * "year-month-day" string under a caller-given key. load fills the fields, the setters change
 * them, and save writes them back, so a load, set, save sequence updates one key's stored date.
 */
package com.zenranex.stat;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigTool {
    private final String TIME_CFG = "time_cfg";
    private final String YEAR = "year";
    private final String MONTH = "month";
    private final String DAY = "day";
    
    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;
    
    /**
     * A missing key defaults to "0-0-0", so a fresh key loads as 0, 0, 0. Any parse failure, such
     * as a stored value with fewer than three dash-separated parts, also resets all three fields
     * to 0.
     */
    public void load(Context context, String gameId) {
        try {
            SharedPreferences p = context.getSharedPreferences(TIME_CFG, Context.MODE_PRIVATE);
            
            String date = p.getString(gameId, "0-0-0");
            String[] dates = date.split("-");
            
            mYear = Integer.parseInt(dates[0]);
            mMonth = Integer.parseInt(dates[1]);
            mDay = Integer.parseInt(dates[2]);
        }
        catch (Exception e) {
            e.printStackTrace();
            mYear = 0;
            mMonth = 0;
            mDay = 0;
        }
    }
    
    public void save(Context context, String gameId) {
        SharedPreferences p = context.getSharedPreferences(TIME_CFG, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = p.edit();
        
        // Values are stored unpadded, so year 5, month 3, day 9 becomes "5-3-9", which load splits
        // back on the dashes.
        ed.putString(gameId, mYear+"-"+mMonth+"-"+mDay);
        
        // commit writes synchronously before returning, so a load made right after sees the new
        // value.
        ed.commit();
    }
    
    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }

    public void setYear(int mYear) {
        this.mYear = mYear;
    }

    public void setMonth(int mMonth) {
        this.mMonth = mMonth;
    }

    public void setDay(int mDay) {
        this.mDay = mDay;
    }

}
