package com.project.materialmessaging.utils;

import android.telephony.PhoneNumberUtils;

import com.project.materialmessaging.classes.BlacklistThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks numbers against stored BlacklistThread entries, whose mTelephones hold comma-separated
 * numbers.
 */
public class BlacklistUtils
{
    public static boolean isBlacklisted(String number)
    {
        ArrayList<String> mRows = new ArrayList<>();
        mRows.add(number);
        return isBlacklisted(mRows);
    }

    /**
     * True only if some blacklist entry has the same count of numbers as mRows and every
     * comparison match adds up to that count.
     */
    public static boolean isBlacklisted(ArrayList<String> mRows)
    {
        boolean result = false;
        List<BlacklistThread> mBlacklist = BlacklistThread.listAll(BlacklistThread.class);
        for (BlacklistThread thread : mBlacklist)
        {
            String[] mRowsArray = thread.mTelephones.split(",");
            ArrayList<String> numbers = new ArrayList<>(Arrays.asList(mRowsArray));
            // An entry with a different count of numbers cannot match, so a single number only
            // matches single-number entries.
            if (mRows.size() != numbers.size())
                continue;

            // Counts each row once, at its first matching stored number; e.g. rows {a, b} against
            // entry {a, a'} where both match a gives 1.
            int rows = 0;
            for (String mRow : mRows)
                for (String mNumber : numbers)
                    if (PhoneNumberUtils.compare(mNumber, mRow)) {
                        rows++;
                        break;
                    }

            if (rows == mRows.size())
            {
                result = true;
                break;
            }
        }
        return result;
    }
}
