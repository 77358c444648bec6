package com.belsaro.android.lib.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Splits a string on every occurrence of a delimiter string. Unlike java.util.StringTokenizer,
 * empty tokens between two delimiters are kept, so positions stay aligned ("a||c" with "|" gives
 * "a", "", "c"); an empty or null text gives no tokens. Tokens can be read in sequence
 * (hasMoreElements / nextString) or by 1-based index (getString).
 */
public class StringTokenizer implements Enumeration<Object> {

    private static final String TAG = "GLIB_STRING_TOKENIZER";

    private final List<String> mTokens = new ArrayList<>();

    /**
     * Index of the next token for nextString; getString never moves it.
     */
    private int mPosition = 0;

    /**
     * @param text text to split
     * @param delimiter delimiter string; a null or empty delimiter leaves the text as one token
     */
    public StringTokenizer(final String text, final String delimiter) {
        if (text == null || text.isEmpty()) {
            return;
        }
        if (delimiter == null || delimiter.isEmpty()) {
            mTokens.add(text);
            return;
        }
        int start = 0;
        int index = text.indexOf(delimiter);
        while (index >= 0) {
            mTokens.add(text.substring(start, index));
            // Resume after the whole delimiter, so a multi-character delimiter is skipped in one
            // step.
            start = index + delimiter.length();
            index = text.indexOf(delimiter, start);
        }
        // The rest after the last delimiter is always added, even when empty: "a|" with "|" gives
        // "a", "".
        mTokens.add(text.substring(start));
    }

    /**
     * @return number of tokens
     */
    public int size() {
        return mTokens.size();
    }

    @Override
    public boolean hasMoreElements() {
        return mPosition < mTokens.size();
    }

    @Override
    public Object nextElement() {
        return nextString();
    }

    /**
     * @return the next token
     * @throws NoSuchElementException when all tokens were read
     */
    public String nextString() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException(TAG + ": no more tokens");
        }
        // Returns the current token, then advances.
        return mTokens.get(mPosition++);
    }

    /**
     * @param index 1-based token position
     * @return the token, or "" when the index is outside 1..size()
     */
    public String getString(final int index) {
        if (index < 1 || index > mTokens.size()) {
            return "";
        }
        return mTokens.get(index - 1);
    }
}
