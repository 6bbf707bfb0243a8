/*
 * Daily-pack store item that keeps its terms (days, amount per day and currency) in storage under
 * "Record_" plus its id. The terms are read from the itemInfo JSON at creation. On load they are
 * replaced by the saved record if one exists, and buying writes that record and marks today as
 * collected.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

/**
 * Store item for the daily pack, which gives an amount of a currency each day.
 */
public class DailyPackInformation extends Information {
    public boolean isPending = false;
    public int days;
    public int amountPerDay;
    public int currencyType;
    public boolean hasRecord;
    public boolean collectedToday;
    public long lastClaimTime;

    public DailyPackInformation(String id, int i, JsonValue attributes) {
        super(id, i);

        unlock();

        JsonValue itemInfo = attributes.get("itemInfo");
        // The days and amountToGiveEachDay keys must hold numbers; a missing key passes null to
        // parseInt, which throws NumberFormatException.
        days = Integer.parseInt(itemInfo.getString("days", null));
        amountPerDay = Integer.parseInt(itemInfo.getString("amountToGiveEachDay", null));
        currencyType = PlayerWallet.getCurrencyType(itemInfo.getString("currency", null));

    }
    @Override
    public void onLoad() {
        super.onLoad();
        loadRecord();
    }
    @Override
    public void applyPurchase() {
        saveRecord();
    }

    @Override
    public void refresh() {
    }

    /**
     * Restores the saved pack record, if there is one.
     */
    public final void loadRecord() {
        String record = Storage.getString("Record_" + id, null);
        if (record != null) {
            hasRecord = true;
            // The record layout is days|currency|amount|date, as written by saveRecord; the
            // currency comes before the amount, unlike the JSON reading order.
            String[] records = Utility.splitBy(record, "\\|");
            days = Integer.parseInt(records[0]);
            currencyType = Integer.parseInt(records[1]);
            amountPerDay = Integer.parseInt(records[2]);
            int diff = (int) PlatformService.daysBetween(records[3], PlatformService.getTodayDate());
            // Any positive day gap between the stored date and today sets collectedToday; nothing
            // here sets it back to false.
            if (diff > 0) collectedToday = true;
            lastClaimTime = PlatformService.hoursBetween(PlatformService.getTodayKey(), PlatformService.getTodayDate());
        }
    }

    /**
     * Saves the pack record and marks today's amount as collected.
     */
    public void saveRecord() {
        hasRecord = true;
        collectedToday = true;
        lastClaimTime = PlatformService.hoursBetween(PlatformService.getTodayKey(), PlatformService.getTodayDate());
        // The date part is yesterday's date, which loadRecord later reads as records[3].
        Storage.putString("Record_" + id, days + "|" + currencyType + "|" + amountPerDay + "|" + PlatformService.getYesterdayDate());
    }
}
