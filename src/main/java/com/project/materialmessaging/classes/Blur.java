/*
 * Blurs a bitmap with RenderScript's intrinsic blur and returns the result in a new mutable copy,
 * leaving the source bitmap unchanged.
 */
package com.project.materialmessaging.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class Blur {

    public static Bitmap fastblur(Context context, Bitmap sentBitmap, float radius) {
        // The blurred pixels are written into this copy, so the caller's bitmap is only read.
        Bitmap bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);

        RenderScript rs = RenderScript.create(context);
        Allocation input =
                Allocation.createFromBitmap(
                        rs, sentBitmap, Allocation.MipmapControl.MIPMAP_NONE,
                        Allocation.USAGE_SCRIPT
                );
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // RenderScript accepts a blur radius only above 0 and up to 25.
        script.setRadius(radius);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(bitmap);
        // Each RenderScript object is destroyed once the result is copied out, so the context and
        // allocations are released on every call.
        script.destroy();
        output.destroy();
        input.destroy();
        rs.destroy();

        return bitmap;
    }

}
