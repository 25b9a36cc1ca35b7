/*
 * Collects the normalized phone numbers of the other parties in an MMS, leaving out the device's
 * own number from MaterialMessagingApp.getTelephoneNumber(). Both overloads fill a raw HashSet
 * from the PDU's address fields. Each address is checked against the own number with
 * PhoneNumberUtils.compare and stored in its normalizeNumber form, so differently formatted copies
 * of one number become a single entry. The MultimediaMessagePdu overload has an extra case for a
 * message the user sent to a group that includes themself, and it uses toContainsMe for that
 * check.
 */
package com.project.materialmessaging.utils;

import android.telephony.PhoneNumberUtils;

import com.project.materialmessaging.MaterialMessagingApp;
import com.project.materialmessaging.mms.pdu.EncodedStringValue;
import com.project.materialmessaging.mms.pdu.MultimediaMessagePdu;
import com.project.materialmessaging.mms.pdu.RetrieveConf;

import java.util.HashSet;

public class MmsChannelTools {

    /**
     * The first two passes add every From and To address that does not match the own number,
     * skipping a field when it is null.
     */
    public static HashSet getRecipients(MultimediaMessagePdu multimediaMessagePdu) {
        String telephone = MaterialMessagingApp.getTelephoneNumber();

        HashSet receiverTelephones = new HashSet();

        if (multimediaMessagePdu.getFrom() != null) {
            String from = multimediaMessagePdu.getFrom().getString();
            if (!PhoneNumberUtils.compare(from, telephone)) {
                receiverTelephones.add(PhoneNumberUtils.normalizeNumber(from));
            }
        }

        if (multimediaMessagePdu.getTo() != null) {
            for (EncodedStringValue to : multimediaMessagePdu.getTo()) {
                if (!PhoneNumberUtils.compare(to.getString(), telephone)) {
                    receiverTelephones.add(PhoneNumberUtils.normalizeNumber(to.getString()));
                }
            }
        }
        // When the sender is the own number and the To list also holds it, every To address is
        // added, the own number included, so a message sent to oneself still has a recipient.
        // Example: From is own and To is [own, B]. The first pass adds only B, and this block adds
        // own and B, giving {own, B}. A null From or To makes this block throw, and the catch
        // below prints the error and keeps the set built so far.
        try {
            if (PhoneNumberUtils.compare(multimediaMessagePdu.getFrom().getString(), telephone) &&
                    toContainsMe(multimediaMessagePdu.getTo())) {
                for (EncodedStringValue to : multimediaMessagePdu.getTo()) {
                    receiverTelephones.add(PhoneNumberUtils.normalizeNumber(to.getString()));
                }
            }
        } catch (Exception npe) {
            npe.printStackTrace();
        }
        return receiverTelephones;
    }

    /**
     * Unlike To and Cc, the From address is added without being compared to the own number. Cc
     * entries count as recipients here but are not read by the other overload.
     */
    public static HashSet getRecipients(RetrieveConf retrieveConf) {
        String telephone = MaterialMessagingApp.getTelephoneNumber();

        HashSet receiverTelephones = new HashSet();

        if (retrieveConf.getFrom()  != null) {
            receiverTelephones.add(PhoneNumberUtils.normalizeNumber(retrieveConf.getFrom().getString()));
        }

        if (retrieveConf.getTo() != null) {
            for (EncodedStringValue to : retrieveConf.getTo()) {
                if (!PhoneNumberUtils.compare(to.getString(), telephone)) {
                    receiverTelephones.add(PhoneNumberUtils.normalizeNumber(to.getString()));
                }
            }
        }

        if (retrieveConf.getCc() != null) {
            for (EncodedStringValue to : retrieveConf.getCc()) {
                if (!PhoneNumberUtils.compare(to.getString(), telephone)) {
                    receiverTelephones.add(PhoneNumberUtils.normalizeNumber(to.getString()));
                }
            }
        }
        return receiverTelephones;
    }

    /**
     * Linear scan that stops at the first address matching the own number. The array must be
     * non-null; the only caller runs it inside a try that catches the resulting exception.
     */
    private static boolean toContainsMe(EncodedStringValue[] tos) {
        String me = MaterialMessagingApp.getTelephoneNumber();
        boolean toContainsMe = false;
        for (EncodedStringValue to : tos) {
            if (PhoneNumberUtils.compare(to.getString(), me)) {
                toContainsMe = true;
                break;
            }
        }
        return toContainsMe;
    }
}
