/*
 * Drives a plate keyboard for one EditText: the constructor loads the province and letter layouts
 * and binds a key listener to the activity's keyboard_view. Each key press edits the field at the
 * cursor and then calls switchKeyboard, which shows the province layout while the field is empty
 * and the letter layout otherwise. showKeyboard makes the same choice before showing the view.
 */
package com.velrerio.xmatou.utils;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.velrerio.xmatou.R;

/**
 * 车牌键盘：省份简称先行，输入后换成字母数字键盘，删空后回到省份键盘。
 */
public class KeyboardUtil {
    private EditText editText;
    private KeyboardView keyboardView;
    private Keyboard provinceKeyboard;
    private Keyboard letterKeyboard;

    public KeyboardUtil(Activity activity, EditText editText) {
        this.editText = editText;
        provinceKeyboard = new Keyboard(activity, R.xml.keyboard_province);
        letterKeyboard = new Keyboard(activity, R.xml.keyboard_letter);
        keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);
        keyboardView.setPreviewEnabled(false);
        // listener is a field initializer, so it is already set when this runs, even though it is
        // declared below the constructor.
        keyboardView.setOnKeyboardActionListener(listener);
    }

    /**
     * Keeps the system keyboard from popping up for the plate field.
     */
    public void hideSoftInputMethod() {
        editText.setShowSoftInputOnFocus(false);
    }

    public void showKeyboard() {
        switchKeyboard();
        keyboardView.setVisibility(View.VISIBLE);
    }

    private void switchKeyboard() {
        // Example: an empty field picks the province layout; once 闽 is typed the length is 1, and
        // the letter layout takes over.
        Keyboard keyboard = editText.getText().length() == 0 ? provinceKeyboard : letterKeyboard;
        // Swaps the layout only when it has to change, so a press that keeps the same layout
        // leaves the view as it is.
        if (keyboardView.getKeyboard() != keyboard) {
            keyboardView.setKeyboard(keyboard);
        }
    }

    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // At the start of the text, or with no cursor (-1), there is nothing before it to
                // delete.
                if (start > 0) {
                    editable.delete(start - 1, start);
                }
            } else {
                // Looks for the pressed code only on the layout now shown; the first key whose
                // first code matches and that has a label wins, and a code with no labelled key
                // inserts nothing.
                for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
                    if (key.codes[0] == primaryCode && key.label != null) {
                        // getSelectionStart gives -1 when there is no cursor, so the text then
                        // goes to the front.
                        editable.insert(Math.max(start, 0), key.label);
                        break;
                    }
                }
            }
            switchKeyboard();
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };
}
