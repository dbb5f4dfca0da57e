/*
 * Bridges an Android text field to native code. As a TextWatcher it reports appended characters to
 * nativeInsertText, and as an editor-action listener it reports the IME action to nativeOnAction.
 * beforeTextChanged snapshots the text so that afterTextChanged can compare against it. The other
 * native declarations are static entry points that other classes call directly for key, delete and
 * keyboard events.
 */
package com.android.gbox3;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

class GBoxTextInputWraper implements TextWatcher, TextView.OnEditorActionListener {
    private static native void nativeUpdateText(String text);

    private static native void nativeInsertText(String text);

    private static native void nativeOnAction();
    public static native void nativeDeleteBackward();

    public static native void nativeOnKeyDown(int keyCode);

    public static native void nativeOnKeyUp(int keyCode);

    public static native void nativeOnSysImeClosed();

    public static native void nativePopSoftKey();

    private Context mContext;
    private String mText;
    private TextView mTextView;
    public GBoxTextInputWraper(Context context,TextView textview) {
        mContext = context;
        mTextView = textview;
    }
    /**
     * Resets the snapshot; openIMEKeyboard sets it to empty before clearing the field.
     */
    public void setOriginText(String text){
    	mText = text;
    }
    
    @Override
    public void afterTextChanged(final Editable s) {
        // Only growth is reported, as the characters past the old length: "ab" becoming "abcd"
        // sends "cd". Deletions and same-length replacements send nothing, and the snapshot is
        // still updated.
        if (s.length() - mText.length() > 0) {
            nativeInsertText(s.subSequence(mText.length(), s.length()).toString());
        }
        
        mText = s.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    }

    /**
     * Always returns true, consuming every action. Only actions from the wrapped TextView reach
     * native code, and an exception there is logged rather than thrown.
     */
    @Override
    public boolean onEditorAction(TextView textview, int actionID, KeyEvent event) {  
    	Log.e("gbox3", "onEditorAction "+ actionID);
        if ( mTextView == textview) {
        
            try {
            	nativeOnAction();
            } catch (Exception e) {
                Log.e("gbox3", "nativeUpdateText Exception");
            }
        }
        return true;
    }
}
