/*
 * Small working replacement for the CountryCodePicker library's widget (not served here): a field
 * for the country's dialling code instead of a country list.
 */
package com.rilixtech.widget.countrycodepicker;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class CountryCodePicker extends EditText {

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
        setHint("Code");
    }

    /** Shows the dialling code, e.g. 44. */
    public void setCountryForPhoneCode(int phoneCode) {
        setText(String.valueOf(phoneCode));
    }

    /** The digits shown, e.g. "44" for "+44". */
    public String getSelectedCountryCode() {
        return getText().toString().replaceAll("\\D", "");
    }
}
