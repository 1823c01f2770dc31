/*
 * Mirrors the EditText content into codes, one string per character, after every change, then
 * refreshes the four boxes from codes. The length filter caps typed input at LENGTH digits. Each
 * refresh notifies inputListener: onSuccess with the joined digits when all four are present,
 * onInput otherwise.
 */
package pelrivo.filetransfer.shareapp.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Four-digit code entry: one EditText takes the digits, four boxes show them.
 */
public class PhoneCode extends LinearLayout {
    public static final int LENGTH = 4;

    public EditText editText;
    /**
     * Rebuilt from scratch on each text change, so after typing it matches the EditText text
     * character for character.
     */
    public List<String> codes = new ArrayList<>();
    public TextView[] boxes = new TextView[LENGTH];
    public InputListener inputListener;

    /**
     * Both callbacks are default no-ops, so a listener overrides only what it needs.
     */
    public interface InputListener {
        default void onSuccess(String code) {
        }

        default void onInput() {
        }
    }

    public PhoneCode(Context context) {
        this(context, null);
    }

    public PhoneCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(24);
            // Width 0 with weight 1 splits the row evenly among the four boxes.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            row.addView(box, params);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // LengthFilter rejects characters beyond LENGTH, so the watcher sees at most four digits
        // from typing.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        editText.setGravity(Gravity.CENTER);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                codes.clear();
                for (int i = 0; i < s.length(); i++) {
                    codes.add(String.valueOf(s.charAt(i)));
                }
                showCode();
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The first call fills every box with "_". inputListener is still null here, so nothing is
        // notified.
        showCode();
    }

    public void showCode() {
        for (int i = 0; i < LENGTH; i++) {
            // Positions not yet typed show "_". Example: input 12 shows 1, 2, _, _.
            boxes[i].setText(i < codes.size() ? codes.get(i) : "_");
        }
        if (inputListener != null) {
            // onSuccess fires on every refresh while four digits are present, not just once.
            // Deleting a digit switches back to onInput.
            if (codes.size() == LENGTH) {
                inputListener.onSuccess(getPhoneCode());
            } else {
                inputListener.onInput();
            }
        }
    }

    public String getPhoneCode() {
        StringBuilder sb = new StringBuilder();
        for (String code : codes) {
            sb.append(code);
        }
        return sb.toString();
    }

    /**
     * Setting the listener does not replay the current state; it only hears about later changes.
     */
    public void setOnInputListener(InputListener listener) {
        this.inputListener = listener;
    }
}
