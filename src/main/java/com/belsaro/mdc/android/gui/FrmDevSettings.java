package com.belsaro.mdc.android.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.AppDevSettings;
import com.belsaro.mdc.android.databinding.FrmDevSettingsBinding;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;

import java.util.ArrayList;

/**
 * Developer settings: up to five bundles loaded from a development server instead of the
 * installed files. Each slot has an enable flag, the server host (host:port, loaded with http://)
 * and the bundle (module) name. The slots are stored by {@link AppDevSettings} when the form is
 * closed; the result extra {@link #RETURN_DEV_SETTINGS_CHANGED} tells whether they changed.
 */
public class FrmDevSettings extends MdcBaseActivity {

    public static final String TAG = "FRM_DEV_SETTINGS";

    public static final String RETURN_DEV_SETTINGS_CHANGED = "devsettingschanged";

    /**
     * Must match the slot views in the layout; each of the arrays below holds five entries.
     */
    private static final int SLOT_COUNT = 5;

    private FrmDevSettingsBinding mBinder;

    private CheckBox[] mChkEnable;
    private EditText[] mTxtHost;
    private EditText[] mTxtModuleName;

    // Hash of the stored settings when the form was opened
    private String mStartHash = "";

    @Override
    protected boolean isAutoSyncForm() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinder = FrmDevSettingsBinding.inflate(getLayoutInflater());
        setContentView(mBinder.getRoot());

        setTitle(R.string.item_frm_debug_settings);

        mChkEnable = new CheckBox[]{mBinder.chkEnable1, mBinder.chkEnable2, mBinder.chkEnable3, mBinder.chkEnable4, mBinder.chkEnable5};
        mTxtHost = new EditText[]{mBinder.txtHost1, mBinder.txtHost2, mBinder.txtHost3, mBinder.txtHost4, mBinder.txtHost5};
        mTxtModuleName = new EditText[]{mBinder.txtModulename1, mBinder.txtModulename2, mBinder.txtModulename3, mBinder.txtModulename4, mBinder.txtModulename5};
        final ImageButton[] btnClear = new ImageButton[]{mBinder.btnClear1, mBinder.btnClear2, mBinder.btnClear3, mBinder.btnClear4, mBinder.btnClear5};

        for (int i = 0; i < SLOT_COUNT; i++) {
            // Copy of i for the lambda, which needs an effectively final value.
            final int slot = i;
            btnClear[i].setOnClickListener(v -> clearSlot(slot));
        }

        final AppDevSettings devSettings = AppDevSettings.getInstance();
        mStartHash = devSettings.getHash();
        load(devSettings.get());
    }

    /**
     * Back and toolbar home both save. There is no way to leave without storing the slots.
     */
    @Override
    public void onBackPressed() {
        saveAndClose();
    }

    @Override
    public void onToolbarHomeClick() {
        saveAndClose();
    }

    /**
     * Fill the slots with the stored settings, in their order
     */
    private void load(ArrayList<AppDevSettings.DevSetting> settings) {
        for (int i = 0; i < SLOT_COUNT; i++) {
            // Stored settings fill the slots from the first one. Settings beyond the fifth are not
            // shown.
            AppDevSettings.DevSetting setting = (settings != null && i < settings.size()) ? settings.get(i) : null;
            mChkEnable[i].setChecked(setting != null && setting.isEnabled());
            mTxtHost[i].setText(setting != null ? StringUtils.trim(setting.getHost()) : "");
            mTxtModuleName[i].setText(setting != null ? StringUtils.trim(setting.getModuleName()) : "");
        }
    }

    private void clearSlot(int slot) {
        mChkEnable[slot].setChecked(false);
        mTxtHost[slot].setText("");
        mTxtModuleName[slot].setText("");
    }

    /**
     * Settings of the filled slots; a slot without host and module name is left out
     */
    private ArrayList<AppDevSettings.DevSetting> read() {
        ArrayList<AppDevSettings.DevSetting> settings = new ArrayList<>();
        for (int i = 0; i < SLOT_COUNT; i++) {
            String host = StringUtils.trim(mTxtHost[i].getText().toString());
            String moduleName = StringUtils.trim(mTxtModuleName[i].getText().toString());
            // The host is loaded as http://<host>: a scheme typed by the user is removed
            if (host.toLowerCase().startsWith("http://")) host = host.substring("http://".length());
            if (host.endsWith("/")) host = host.substring(0, host.length() - 1);
            // Empty slots are skipped, so later slots move up. A lone entry in slot 3 is shown in
            // slot 1 the next time.
            if (host.isEmpty() && moduleName.isEmpty()) continue;
            // A slot with only a host or only a module name is kept. Disabled slots are stored
            // too.
            settings.add(new AppDevSettings.DevSetting(mChkEnable[i].isChecked(), host, moduleName));
        }
        return settings;
    }

    /**
     * Store the settings and return whether they changed
     */
    private void saveAndClose() {
        boolean changed = false;
        try {
            final AppDevSettings devSettings = AppDevSettings.getInstance();
            final ArrayList<AppDevSettings.DevSetting> settings = read();
            // With no filled slot, the stored settings are cleared instead of storing an empty
            // list.
            if (settings.isEmpty()) {
                devSettings.clear();
            } else {
                devSettings.put(settings);
            }
            // Comparing hashes means that saving the same values reports no change. If storing
            // throws, changed stays false and the form still closes.
            changed = !mStartHash.equals(devSettings.getHash());
            Logger.d(TAG, "dev settings {}, changed {}", settings, changed);
        } catch (Exception ex) {
            Logger.e(TAG, ex, "saveAndClose");
        }

        Intent returnIntent = new Intent();
        returnIntent.putExtra(RETURN_DEV_SETTINGS_CHANGED, changed);
        // The result is always RESULT_OK. Only the extra tells whether anything changed.
        setFrmResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
