package com.project.materialmessaging.mms.pdu;

import java.util.ArrayList;

/**
 * The parts of a multipart MMS body, in order.
 */
public class PduBody {
    private final ArrayList<PduPart> mParts = new ArrayList<>();

    public boolean addPart(PduPart part) {
        return mParts.add(part);
    }

    public PduPart getPart(int index) {
        return mParts.get(index);
    }

    public int getPartsNum() {
        return mParts.size();
    }
}
