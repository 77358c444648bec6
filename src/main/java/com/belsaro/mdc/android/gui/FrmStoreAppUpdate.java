package com.belsaro.mdc.android.gui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.databinding.FrmStoreAppUpdateBinding;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;

/**
 * Tells the user that a new version of the app is in the store and opens the store page.
 * Parameters (from AppUpdater): "mandatory" (the app cannot be used without updating: leaving the
 * form closes the app), "title" and "text" (blank keeps the texts of the layout).
 */
public class FrmStoreAppUpdate extends MdcBaseActivity {

    public static final String TAG = "FRM_STORE_APP_UPDATE";

    public static final String EXTRA_MANDATORY = "mandatory";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TEXT = "text";

    /**
     * The market scheme is handled by the store app; the web address is the fallback when no app
     * takes it.
     */
    private static final String STORE_APP_URI = "market://details?id=";
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    private FrmStoreAppUpdateBinding mBinder;

    private boolean mMandatory = false;

    @Override
    protected boolean isAutoSyncForm() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinder = FrmStoreAppUpdateBinding.inflate(getLayoutInflater());
        setContentView(mBinder.getRoot());

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without the extra the update is optional.
            mMandatory = extras.getBoolean(EXTRA_MANDATORY, false);
            final String title = StringUtils.trim(extras.getString(EXTRA_TITLE));
            final String text = StringUtils.trim(extras.getString(EXTRA_TEXT));
            // A blank title or text keeps the text of the layout.
            if (!title.isEmpty()) mBinder.updatetitle.setText(title);
            if (!text.isEmpty()) mBinder.updatetext.setText(text);
        }
        Logger.d(TAG, "update available, mandatory {}", mMandatory);

        mBinder.btnGooglePlay.setOnClickListener(v -> openStore());
    }

    /**
     * Open the app page in the store app, or in the browser when there is no store app
     */
    private void openStore() {
        final String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_APP_URI + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URL + packageName)));
            } catch (ActivityNotFoundException ex) {
                Logger.w(TAG, "no activity to open the store page of {}", packageName);
            }
        }
        // An optional update lets the user go on with the app
        if (!mMandatory) finish();
    }

    @Override
    public void onBackPressed() {
        // The toolbar home button also lands here.
        if (mMandatory) {
            // The app cannot be used without the update
            closeAppWithoutMessage(false);
        } else {
            finish();
        }
    }

    @Override
    public void onToolbarHomeClick() {
        onBackPressed();
    }
}
