package com.belsaro.mdc.android.support.advancedsignature;

import com.belsaro.android.lib.model.JSONModel;

/**
 * A signature field of a PDF document. Signed fields carry only name and page; empty fields also
 * carry description, required flag and geometry (PDF units, origin and size as the SDK reports them).
 * Its JSON form (toJSONObject) has the keys name, description, required, x, y, width, height,
 * page and signed.
 */
public class AdvancedSignatureSignField extends JSONModel {

    /**
     * All fields are final, so a field's state is fixed when the object is built. A field that
     * becomes signed needs a new object.
     */
    private final String name;
    private final String description;
    private final boolean required;
    private final float x;
    private final float y;
    private final float width;
    private final float height;
    private final int page;
    private final boolean signed;

    /**
     * Field already signed: no description, geometry zero, not required.
     */
    public AdvancedSignatureSignField(String name, int page, boolean signed) {
        // For signed fields getWidth() and getHeight() return 0. Read geometry only from empty
        // fields.
        this(name, "", false, 0f, 0f, 0f, 0f, page, signed);
    }

    /**
     * Values are stored as given. Nothing checks the page number or that width and height are
     * positive.
     */
    public AdvancedSignatureSignField(String name, String description, boolean required,
                                      float x, float y, float width, float height,
                                      int page, boolean signed) {
        this.name = name;
        this.description = description;
        this.required = required;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.page = page;
        this.signed = signed;
    }

    public String getName() {
        return name;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
