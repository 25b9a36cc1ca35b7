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
        ArrayList<String> telephones = new ArrayList<>();
        telephones.add(number);
        return isBlacklisted(telephones);
    }

    /**
     * True only if some blacklist entry has the same count of numbers as telephones and every
     * comparison match adds up to that count.
     */
    public static boolean isBlacklisted(ArrayList<String> telephones)
    {
        boolean result = false;
        List<BlacklistThread> blacklist = BlacklistThread.listAll(BlacklistThread.class);
        for (BlacklistThread thread : blacklist)
        {
            String[] numbersArray = thread.mTelephones.split(",");
            ArrayList<String> numbers = new ArrayList<>(Arrays.asList(numbersArray));
            // An entry with a different count of numbers cannot match, so a single number only
            // matches single-number entries.
            if (telephones.size() != numbers.size())
                continue;

            // Counts each telephone once, at its first matching stored number; e.g. telephones {a, b} against
            // entry {a, a'} where both match a gives 1.
            int matches = 0;
            for (String telephone : telephones)
                for (String number : numbers)
                    if (PhoneNumberUtils.compare(number, telephone)) {
                        matches++;
                        break;
                    }

            if (matches == telephones.size())
            {
                result = true;
                break;
            }
        }
        return result;
    }
}
