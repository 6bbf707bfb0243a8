/*
 * Shows an age-selection dialog on the host activity's layout and records the chosen age as
 * consent through GDPR. showDialog prepares the font and option labels, then builds the view on
 * the UI thread. Picker changes arrive in onValueChange, which enables the confirm button only for
 * a real age range. The button's click turns the label into a number, reports it and removes the
 * dialog. D-pad keys move focus between picker and button. getStoredAge and hasConsentRecorded
 * read stored preferences back.
 */
package com.taltavik.riextensions;

import android.content.Context;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltavik.riextensions.privacy.GDPR;
import com.taltavik.riextensions.utilities.Utility;

public class AgeConsentPolicy implements NumberPicker.OnValueChangeListener {
    /**
     * Shared singleton; the picker's value listener is this static field, not whichever object
     * called showDialog.
     */
    public static AgeConsentPolicy instance;
    public RelativeLayout pickerContainer;
    public RelativeLayout dialogLayout;
    /**
     * Full-screen params computed once at construction and applied each time the dialog is added.
     */
    public final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utility.getScreenWidth(), Utility.getScreenHeight());
    public boolean consentGiven = false;
    public boolean dialogDismissed = false;
    public NumberPicker agePicker;
    public TextView titleView;
    public Button confirmButton;
    /**
     * Label of the last non-placeholder picker value; the click handler turns it into ageValue.
     */
    public String selectedAge;
    /**
     * Stays 0 until a valid label is parsed, and is passed to GDPR as it stands.
     */
    public int ageValue;
    public Typeface dialogFont;
    public String[] ageOptions;

    /**
     * Lazily creates the singleton; since showDialog registers instance as the picker listener,
     * obtaining the object here keeps that listener the same object.
     */
    public static AgeConsentPolicy obtainInstance() {
        if (instance == null) {
            instance = new AgeConsentPolicy();
        }
        return instance;
    }

    public void showDialog(final boolean isGeoBlocked) {
        try {
            // An exception here, such as a missing font asset, is caught by the outer try and
            // skips posting the dialog entirely.
            dialogFont = Typeface.createFromAsset(((Context) ExtensionManager.hostActivity).getAssets(), "donotdelete/dialog_font.ttf");
            // Index 0 is the placeholder "--"; picker values 0 to 5 map one to one onto these
            // labels.
            ageOptions = new String[]{"--", "1 - 5", "6 - 8", "9 - 12", "13 - 17", "18+"};
            ageOptions[0] = "--";

            // Build and show the age consent dialog
            Utility.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LayoutInflater layoutInflater = LayoutInflater.from(((Context) ExtensionManager.hostActivity));
                        // Inflated with no parent; updateDialogVisibility attaches it later.
                        dialogLayout = (RelativeLayout) layoutInflater.inflate(R.layout.age_consent_dialog, null);

                        //<editor-fold desc="Layout Initialization">
                        pickerContainer = (RelativeLayout) dialogLayout.findViewById(R.id.picker_container);
                        titleView = (TextView) dialogLayout.findViewById(R.id.title_text);
                        agePicker = (NumberPicker) dialogLayout.findViewById(R.id.age_picker);
                        confirmButton = (Button) dialogLayout.findViewById(R.id.ok_button);
                        //</editor-fold>
                        agePicker.setDisplayedValues(ageOptions);
                        // A range of 0 to length-1 gives six positions matching ageOptions;
                        // wrapping lets scrolling past 18+ return to the placeholder.
                        agePicker.setMinValue(0);
                        agePicker.setMaxValue(ageOptions.length - 1);
                        agePicker.setWrapSelectorWheel(true);
                        agePicker.setOnValueChangedListener(instance);
                        // Starts disabled because the picker opens on the placeholder;
                        // onValueChange enables it once a range is chosen.
                        confirmButton.setEnabled(false);
                        confirmButton.setClickable(false);
                        if (dialogFont != null) {
                            titleView.setTypeface(dialogFont);
                        }

                        //<editor-fold desc="Keypad Navigation">
                        agePicker.setOnKeyListener(new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                // A centre press moves focus from picker to button; returning
                                // false leaves the event to the picker's normal handling as well.
                                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                                    // Shift focus to next element
                                    agePicker.clearFocus();
                                    confirmButton.requestFocus();
                                    confirmButton.setFocusableInTouchMode(true);
                                    confirmButton.setFocusable(true);
                                }
                                return false;
                            }
                        });

                        agePicker.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    // Swaps the background so the focused picker stands out while
                                    // navigating by keys.
                                    v.setBackgroundResource(R.drawable.picker_focused);
                                } else {
                                    v.setBackgroundResource(R.drawable.picker_unfocused);
                                }
                            }
                        });

                        confirmButton.setOnKeyListener(new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                // An up press moves focus back from button to picker, again
                                // without consuming the event.
                                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                    // Shift focus to previous element
                                    confirmButton.clearFocus();
                                    agePicker.requestFocus();
                                    agePicker.setFocusable(true);
                                    agePicker.setFocusableInTouchMode(true);
                                }
                                return false;
                            }
                        });
                        //</editor-fold>
                        confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Converts the label: 18+ becomes 18, and a range keeps the
                                    // number after the dash, so "9 - 12" gives " 12", trimmed to
                                    // 12. An empty or placeholder label leaves ageValue unchanged.
                                    if (!selectedAge.equalsIgnoreCase("") && !selectedAge.equalsIgnoreCase("--")) {
                                        if (selectedAge.equalsIgnoreCase("18+")) {
                                            ageValue = 18;
                                        } else {
                                            ageValue = Integer.parseInt(selectedAge.substring(selectedAge.indexOf("-") + 1).trim());
                                        }
                                    }
                                    // Consent is reported before the dialog is removed and
                                    // consentGiven is set; an exception in any step stops the rest
                                    // and is only printed.
                                    GDPR.setAgeConsent(ageValue, true /* Positive Consent */);

                                    ((RelativeLayout) ExtensionManager.layout).removeView(dialogLayout);
                                    consentGiven = true;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Adds the newly inflated dialog, since it is not yet shown.
                        updateDialogVisibility();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateDialogVisibility() {
        new RelativeLayout.LayoutParams(Utility.getScreenWidth(), Utility.getScreenHeight());
        // Toggles visibility: adds the dialog when not shown and removes it when shown. The add
        // happens only if pickerContainer was found, but the layout params are set either way.
        if (!dialogLayout.isShown()) {
            if (pickerContainer != null) {
                ((RelativeLayout) ExtensionManager.layout).addView(dialogLayout);
            }
            dialogLayout.setLayoutParams(layoutParams);
        } else {
            ((RelativeLayout) ExtensionManager.layout).removeView(dialogLayout);
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Ignores indices beyond the labels, and calls that arrive before showDialog has filled
        // ageOptions.
        if (ageOptions == null || newVal >= ageOptions.length) {
            return;
        }
        if (ageOptions[newVal].equalsIgnoreCase("--")) {
            if (confirmButton != null) {
                // Disabling the ok button to unset the clickability
                confirmButton.setEnabled(false);
                confirmButton.setClickable(false);
            }
        } else {
            if (confirmButton != null) {
                // Enabling the ok button to set the clickability
                confirmButton.setEnabled(true);
                confirmButton.setClickable(true);

                // Recorded only when the button exists; switching back to "--" disables the button
                // but keeps the previous label.
                selectedAge = ageOptions[newVal];
            }
        }
    }

    public void dismissDialog() {
        // Only sets the flag; it does not remove the dialog view.
        this.dialogDismissed = true;
    }

    public int getStoredAge() {
        int userAge = 0;
        try {
            // The preference defaults to "0", and an unparsable stored value is printed and also
            // yields 0.
            userAge = Integer.parseInt(Utility.getPreference("userAge","0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userAge;
    }

    public boolean hasConsentRecorded() {
        // True if consent was given this session, a userAge other than "0" is stored, or a
        // userAgeConsent other than "NA" is stored.
        return this.consentGiven || (!Utility.getPreference("userAge","0").equalsIgnoreCase("0")) || (!Utility.getPreference("userAgeConsent","NA").equalsIgnoreCase("NA"));
    }
}
