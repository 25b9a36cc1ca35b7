package com.project.materialmessaging.mms.pdu;

/**
 * One entry of a multipart body: its content type with parameters, its part headers and its data.
 */
public class PduPart {
    /**
     * Setters keep the given arrays without copying them. Anything the PDU leaves out stays null,
     * and the charset stays 0.
     */
    private byte[] mContentType;
    private int mCharset;
    private byte[] mName;
    private byte[] mFilename;
    private byte[] mContentId;
    private byte[] mContentLocation;
    /**
     * For a non-multipart body, this is every octet after the PDU headers.
     */
    private byte[] mData;

    public byte[] getContentType() {
        return mContentType;
    }

    public void setContentType(byte[] contentType) {
        mContentType = contentType;
    }

    /**
     * IANA MIBenum of the data's character set, 0 when the part gives none.
     */
    public int getCharset() {
        return mCharset;
    }

    public void setCharset(int charset) {
        mCharset = charset;
    }

    public byte[] getName() {
        return mName;
    }

    public void setName(byte[] name) {
        mName = name;
    }

    public byte[] getFilename() {
        return mFilename;
    }

    public void setFilename(byte[] filename) {
        mFilename = filename;
    }

    public byte[] getContentId() {
        return mContentId;
    }

    public void setContentId(byte[] contentId) {
        mContentId = contentId;
    }

    public byte[] getContentLocation() {
        return mContentLocation;
    }

    public void setContentLocation(byte[] contentLocation) {
        mContentLocation = contentLocation;
    }

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] data) {
        mData = data;
    }
}
