package com.project.materialmessaging.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Decodes a GIF (87a or 89a) held in memory into full-size frames, each one the logical screen as
 * it looks once that frame is drawn over the ones before it, with its delay in milliseconds.
 * The GifAction hears of every decoded frame (parseOk(true, index)) and of the end of the decode
 * (parseOk(true, -1), or parseOk(false, -1) when the data is not a readable GIF); returning false
 * from a frame's call stops the decode there.
 */
public class GifDecoder implements Runnable {

	/** Browsers show frames that ask for less than this many centiseconds at 100 ms. */
	private static final int MIN_DELAY_CS = 2;
	private static final int DEFAULT_DELAY_MS = 100;
	/**
	 * LZW codes are at most 12 bits wide, so the string table holds at most 4096 entries.
	 */
	private static final int MAX_CODES = 4096;

	private final byte[] mData;
	private final int mEnd;
	private final GifAction mAction;
	private int mPos;

	private int mWidth;
	private int mHeight;
	private int[] mGlobalColorTable;

	// Graphic control of the next image
	private int mDisposal;
	private int mDelay;
	private boolean mTransparency;
	private int mTransparentIndex;

	private int[] mCanvas;
	private GifFrame mFirstFrame;
	private GifFrame mLastFrame;
	private int mFrameCount;

	public GifDecoder(byte[] data, int offset, int length, GifAction action) {
		mData = data;
		mPos = offset;
		// Every read stops at mEnd, so bytes past offset + length are never read even when the
		// array is longer.
		mEnd = offset + length;
		mAction = action;
	}

	@Override
	public void run() {
		boolean ok;
		try {
			ok = decode();
		} catch (RuntimeException e) {
			// Truncated or corrupt data
			ok = false;
		}
		if (mAction != null) {
			// Reported once, after all frame calls. A stop from the action still reports true
			// here.
			mAction.parseOk(ok, -1);
		}
	}

	public int getFrameCount() {
		return mFrameCount;
	}

	public Bitmap getFrameImage(int index) {
		GifFrame frame = getFrame(index);
		return frame == null ? null : frame.image;
	}

	/**
	 * Milliseconds, one per frame in decode order.
	 */
	public int[] getDelays() {
		int[] delays = new int[mFrameCount];
		int i = 0;
		for (GifFrame frame = mFirstFrame; frame != null; frame = frame.nextFrame) {
			delays[i++] = frame.delay;
		}
		return delays;
	}

	/**
	 * Drops the frames; bitmaps handed out before stay usable.
	 */
	public void free() {
		mFirstFrame = null;
		mLastFrame = null;
		mFrameCount = 0;
		mCanvas = null;
	}

	private GifFrame getFrame(int index) {
		GifFrame frame = mFirstFrame;
		// Walks the list from the start, so a lookup takes index steps; an index past the end
		// gives null.
		for (int i = 0; frame != null && i < index; i++) {
			frame = frame.nextFrame;
		}
		// A negative index would stop at the first frame, hence the check here.
		return index < 0 ? null : frame;
	}

	private boolean decode() {
		// 13 bytes: the 6-byte signature and version plus the 7-byte logical screen descriptor.
		if (mEnd - mPos < 13 || readByte() != 'G' || readByte() != 'I' || readByte() != 'F') {
			return false;
		}
		// 87a and 89a are both accepted without checking which one it is.
		mPos += 3; // version
		mWidth = readShort();
		mHeight = readShort();
		int packed = readByte();
		mPos += 2; // background colour index, pixel aspect ratio
		if ((packed & 0x80) != 0) {
			// The table has 2 << n entries: n = 0 gives 2, n = 7 gives 256.
			mGlobalColorTable = readColorTable(2 << (packed & 7));
		}
		if (mWidth <= 0 || mHeight <= 0) {
			return false;
		}
		// One ARGB int per screen pixel, all 0 (transparent) at first; frames draw over it in
		// order.
		mCanvas = new int[mWidth * mHeight];

		while (mPos < mEnd) {
			// 0x2C starts an image, 0x21 an extension, 0x3B the trailer.
			int block = readByte();
			if (block == 0x2C) {
				if (!readImage()) {
					// A stop from the action still counts as a successful decode.
					return true;
				}
			} else if (block == 0x21) {
				int label = readByte();
				// 0xF9 is the graphic control extension; other extensions, such as comments and
				// application data, are skipped.
				if (label == 0xF9) {
					readGraphicControl();
				} else {
					skipSubBlocks();
				}
			} else if (block == 0x3B) {
				break;
			} else {
				// Unknown block: keep what was decoded
				break;
			}
		}
		// Data that ends without a trailer keeps its frames; no frames at all is a failure.
		return mFrameCount > 0;
	}

	private void readGraphicControl() {
		readByte(); // block size, 4
		int packed = readByte();
		// Disposal is bits 2 to 4 of the packed byte and transparency is bit 0; bit 1 is not used.
		mDisposal = (packed >> 2) & 7;
		mTransparency = (packed & 1) != 0;
		mDelay = readShort();
		// Read even when the flag is off; only mTransparency decides whether it applies.
		mTransparentIndex = readByte();
		// Consumes the block terminator and any further sub-blocks.
		skipSubBlocks();
	}

	/**
	 * Reads one image and draws it onto the canvas. Returns false when the action stops the
	 * decode.
	 */
	private boolean readImage() {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = readByte();
		boolean interlaced = (packed & 0x40) != 0;
		// A local table replaces the global one for this image only.
		int[] colorTable = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : mGlobalColorTable;
		if (colorTable == null) {
			throw new IllegalStateException("no colour table");
		}

		int minCodeSize = readByte();
		// One index byte per image pixel, in stored row order; interlaced rows are put in place
		// below.
		byte[] indices = decodeLzw(minCodeSize, readSubBlocks(), iw * ih);

		// Kept for disposal 3, which restores the canvas as it was before this frame
		int[] previous = mDisposal == 3 ? mCanvas.clone() : null;

		int row = 0;
		int pass = 0;
		int step = interlaced ? 8 : 1;
		for (int i = 0; i < ih; i++) {
			int y = iy + row;
			// Rows and columns past the logical screen are dropped rather than wrapped.
			if (y < mHeight) {
				for (int j = 0; j < iw; j++) {
					int x = ix + j;
					int index = indices[i * iw + j] & 0xFF;
					// Transparent pixels leave the canvas as it was, and an index past the table
					// end is skipped instead of throwing.
					if (x < mWidth && !(mTransparency && index == mTransparentIndex) && index < colorTable.length) {
						mCanvas[y * mWidth + x] = colorTable[index];
					}
				}
			}
			row += step;
			// Interlaced rows come in four passes: every 8th from 0, every 8th from 4, every 4th
			// from 2, every 2nd from 1
			while (interlaced && row >= ih && pass < 3) {
				pass++;
				// For ih = 10: pass 0 draws rows 0 and 8, pass 1 row 4, pass 2 rows 2 and 6, pass
				// 3 rows 1, 3, 5, 7 and 9.
				row = pass == 1 ? 4 : pass == 2 ? 2 : 1;
				step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
			}
		}

		// Delays are in centiseconds: 5 becomes 50 ms, while 0 or 1 become 100 ms.
		int delay = mDelay < MIN_DELAY_CS ? DEFAULT_DELAY_MS : mDelay * 10;
		// The bitmap copies the canvas, so later frames drawn onto it do not change this one.
		Bitmap image = Bitmap.createBitmap(mCanvas, mWidth, mHeight, Bitmap.Config.ARGB_8888);
		GifFrame frame = new GifFrame(image, delay);
		if (mLastFrame == null) {
			mFirstFrame = frame;
		} else {
			mLastFrame.nextFrame = frame;
		}
		mLastFrame = frame;
		mFrameCount++;

		// Disposal before the next frame: 2 clears this frame's area, 3 restores what was there
		if (mDisposal == 2) {
			// Cleared to transparent, clipped to the screen as the drawing was.
			for (int y = iy; y < Math.min(iy + ih, mHeight); y++) {
				for (int x = ix; x < Math.min(ix + iw, mWidth); x++) {
					mCanvas[y * mWidth + x] = 0;
				}
			}
		} else if (previous != null) {
			mCanvas = previous;
		}
		// A graphic control applies to the one image that follows it
		mDisposal = 0;
		// mTransparentIndex is left as is; it counts only once a new control sets mTransparency.
		mDelay = 0;
		mTransparency = false;

		// The index is zero-based: the first frame reports 0.
		return mAction == null || mAction.parseOk(true, mFrameCount - 1);
	}

	/**
	 * Variable-length LZW, codes packed least significant bit first. Pixels the data leaves out
	 * stay index 0.
	 */
	private static byte[] decodeLzw(int minCodeSize, byte[] data, int pixelCount) {
		byte[] out = new byte[pixelCount];
		// Sizes 1 to 11 keep the starting width, minCodeSize + 1, within the 12-bit limit.
		if (minCodeSize < 1 || minCodeSize > 11) {
			throw new IllegalStateException("bad LZW code size " + minCodeSize);
		}
		// For minCodeSize 8: clear is 256, end is 257, the first free code is 258, and codes start
		// 9 bits wide.
		int clear = 1 << minCodeSize;
		int endOfInformation = clear + 1;
		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		// A string is at most 4096 bytes, plus one for the repeated first byte when the code is
		// the one being defined.
		byte[] stack = new byte[MAX_CODES + 1];
		for (int code = 0; code < clear; code++) {
			suffix[code] = (byte) code;
		}

		int codeSize = minCodeSize + 1;
		int available = clear + 2;
		int oldCode = -1;
		int first = 0;
		int bits = 0;
		int bitCount = 0;
		int in = 0;
		int outPos = 0;

		while (outPos < pixelCount) {
			while (bitCount < codeSize && in < data.length) {
				// New bytes go above the bits still held, so the lowest bits are always the next
				// code.
				bits |= (data[in++] & 0xFF) << bitCount;
				bitCount += 8;
			}
			// The data ran out mid-code; what was written so far is kept.
			if (bitCount < codeSize) {
				break;
			}
			int code = bits & ((1 << codeSize) - 1);
			bits >>>= codeSize;
			bitCount -= codeSize;

			if (code == clear) {
				codeSize = minCodeSize + 1;
				available = clear + 2;
				oldCode = -1;
				continue;
			}
			// A code past the next free one cannot be decoded; a code equal to it is handled
			// below.
			if (code == endOfInformation || code > available) {
				break;
			}
			// The first code after a clear must be a literal and adds no table entry.
			if (oldCode == -1) {
				if (code >= clear) {
					break;
				}
				out[outPos++] = suffix[code];
				oldCode = code;
				first = code;
				continue;
			}

			int inCode = code;
			int top = 0;
			if (code == available) {
				// The code being defined now: the previous string plus its own first byte
				stack[top++] = (byte) first;
				code = oldCode;
			}
			// Follows prefixes back to a root code, pushing suffixes, so the stack holds the
			// string reversed.
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xFF;
			stack[top++] = (byte) first;

			// With a full table no entries are added, and the width stays 12 until the next clear
			// code.
			if (available < MAX_CODES) {
				prefix[available] = (short) oldCode;
				suffix[available] = (byte) first;
				available++;
				// The width grows once the next code no longer fits: after code 511 is defined
				// with 9-bit codes, reads become 10 bits.
				if (available == (1 << codeSize) && codeSize < 12) {
					codeSize++;
				}
			}
			oldCode = inCode;

			// Output past pixelCount is dropped.
			while (top > 0 && outPos < pixelCount) {
				out[outPos++] = stack[--top];
			}
		}
		return out;
	}

	private int[] readColorTable(int entries) {
		int[] table = new int[entries];
		for (int i = 0; i < entries; i++) {
			int r = readByte();
			int g = readByte();
			int b = readByte();
			// Every entry is opaque; transparency is applied when drawing, not in the table.
			table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	private byte[] readSubBlocks() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size;
		// A zero-size sub-block ends the sequence.
		while ((size = readByte()) > 0) {
			if (mPos + size > mEnd) {
				throw new IllegalStateException("truncated data");
			}
			out.write(mData, mPos, size);
			mPos += size;
		}
		return out.toByteArray();
	}

	private void skipSubBlocks() {
		int size;
		while ((size = readByte()) > 0) {
			// The skip itself does not check mEnd; the next readByte throws if the position has
			// passed it.
			mPos += size;
		}
	}

	private int readByte() {
		if (mPos >= mEnd) {
			throw new IllegalStateException("truncated data");
		}
		return mData[mPos++] & 0xFF;
	}

	private int readShort() {
		// Little-endian: the bytes 0x40 0x01 give 320.
		return readByte() | (readByte() << 8);
	}
}
