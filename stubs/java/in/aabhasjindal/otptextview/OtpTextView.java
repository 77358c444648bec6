/*
 * Stand-in for in.aabhasjindal.otptextview.OtpTextView of the OtpTextView library
 * (com.github.aabhasr1:OtpView), which no registry reachable here serves. A real view: a row of
 * boxes showing one digit each, fed by an invisible EditText laid over them that collects the
 * digits (digits only, at most `length` of them). The number of boxes comes from the layout
 * attribute `length` (default 4, as in the library), an initial code from `otp`.
 */
package in.aabhasjindal.otptextview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OtpTextView extends FrameLayout {

    private static final int DEFAULT_LENGTH = 4;

    private final List<TextView> mBoxes = new ArrayList<>();
    private EditText mOtpChildEditText;
    private OTPListener mOtpListener;
    private int mLength = DEFAULT_LENGTH;

    public OtpTextView(Context context) {
        super(context);
        init(null);
    }

    public OtpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public OtpTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        String initialOtp = null;
        if (attrs != null) {
            // Read by name, so the attributes work whatever namespace the layout gives them
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                final String name = attrs.getAttributeName(i);
                if ("length".equals(name)) {
                    try {
                        mLength = Math.max(1, Integer.parseInt(attrs.getAttributeValue(i)));
                    } catch (NumberFormatException ignore) {
                        mLength = DEFAULT_LENGTH;
                    }
                } else if ("otp".equals(name)) {
                    initialOtp = attrs.getAttributeValue(i);
                }
            }
        }

        // Row of boxes, one digit each
        final LinearLayout boxRow = new LinearLayout(getContext());
        boxRow.setOrientation(LinearLayout.HORIZONTAL);
        boxRow.setGravity(Gravity.CENTER);
        final int boxSize = dp(48);
        final int boxMargin = dp(4);
        for (int i = 0; i < mLength; i++) {
            final TextView box = new TextView(getContext());
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            box.setBackgroundColor(Color.argb(0x20, 0, 0, 0));
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(boxSize, boxSize);
            params.setMargins(boxMargin, boxMargin, boxMargin, boxMargin);
            boxRow.addView(box, params);
            mBoxes.add(box);
        }
        addView(boxRow, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Invisible input over the boxes: it receives the keyboard input
        mOtpChildEditText = new EditText(getContext());
        mOtpChildEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mOtpChildEditText.setFilters(new InputFilter[]{digitsOnly(), new InputFilter.LengthFilter(mLength)});
        mOtpChildEditText.setTextColor(Color.TRANSPARENT);
        mOtpChildEditText.setBackgroundColor(Color.TRANSPARENT);
        mOtpChildEditText.setCursorVisible(false);
        mOtpChildEditText.setLongClickable(false);
        mOtpChildEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onOtpChanged(s.toString());
            }
        });
        addView(mOtpChildEditText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (initialOtp != null) setOTP(initialOtp);
    }

    private void onOtpChanged(String otp) {
        for (int i = 0; i < mBoxes.size(); i++) {
            mBoxes.get(i).setText(i < otp.length() ? String.valueOf(otp.charAt(i)) : "");
        }
        if (mOtpListener != null) {
            mOtpListener.onInteractionListener();
            if (otp.length() == mLength) {
                mOtpListener.onOTPComplete(otp);
            }
        }
    }

    private static InputFilter digitsOnly() {
        return (source, start, end, dest, dstart, dend) -> {
            final StringBuilder digits = new StringBuilder();
            for (int i = start; i < end; i++) {
                if (Character.isDigit(source.charAt(i))) digits.append(source.charAt(i));
            }
            // null keeps the input as it is
            return digits.length() == end - start ? null : digits.toString();
        };
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * @return the digits typed so far ("" when none)
     */
    public String getOTP() {
        return mOtpChildEditText.getText().toString();
    }

    /**
     * Replace the typed code; non digits are dropped and the code is cut to the box count
     */
    public void setOTP(String otp) {
        mOtpChildEditText.setText(otp != null ? otp : "");
    }

    public OTPListener getOtpListener() {
        return mOtpListener;
    }

    public void setOtpListener(OTPListener otpListener) {
        mOtpListener = otpListener;
    }

    /**
     * Give the input focus to the code
     */
    public void requestFocusOTP() {
        mOtpChildEditText.requestFocus();
    }
}
