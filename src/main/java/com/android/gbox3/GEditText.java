/*
 * An EditText used as an input sink for native text entry. openIMEKeyboard clears the field,
 * applies an input type from the caller's mode and flag codes, attaches the GBoxTextInputWraper
 * watcher and shows the soft keyboard. closeIMEKeyboard detaches the watcher, hides the keyboard,
 * notifies native code and clears the field. Key presses are forwarded to native code and always
 * consumed. The watcher is attached only between an open and a close, while the editor-action
 * listener stays set for the view's lifetime.
 */
package com.android.gbox3;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class GEditText extends EditText {

    /**
     * Serves both as the editor-action listener, set once in the constructor, and as the text
     * watcher, added and removed by the open and close calls.
     */
    private GBoxTextInputWraper mTextWatcher = null;
	private Context mContext = null;


    public GEditText(Context context) {
    	super(context);
        mContext = context;
        mTextWatcher = new GBoxTextInputWraper(context,this);
        setOnEditorActionListener(mTextWatcher);

        //transparent background
        setBackgroundColor(0x04);
        
        // Keeps the IME from replacing the view with its full-screen extract editor.
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    
    
    
    protected void onDraw2(Canvas canvas) {
    	Log.e("gbox3", "onDraw GEditText");
     
    }

    public void closeIMEKeyboard() {
    	
    	// The watcher is removed before setText("") so that clearing the field is not reported to
    	// native code.
    	removeTextChangedListener(mTextWatcher);
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);          
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        GBoxTextInputWraper.nativeOnSysImeClosed();
        setText("");
        
        GBox3.hideSystemUI();
        
    }
    
    /**
     * True when the device has no hardware keyboard or its keyboard is hidden, meaning the soft
     * keyboard is the input path.
     */
    public boolean onEvaluateInputViewShown() {
        Configuration config = getResources().getConfiguration();
        return config.keyboard == Configuration.KEYBOARD_NOKEYS
                || config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES;
    }
    
    public void openIMEKeyboard(int inputMode, int inputFlag) {

        // The snapshot and the field are emptied before the watcher is attached, so the clear
        // produces no insert and the first typed character is compared against an empty string.
        requestFocus();
    	mTextWatcher.setOriginText("");		
    	setText("");
        
    	setSingleLine();
    	
        // maps the input mode passed in by the caller to an Android input type
        int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
        // Same mode table as the edit box dialog: 0 and unlisted codes give plain text, and 1 and
        // 6 give person-name text.
        switch (inputMode) {
        case 1:
        case 6:
            break;
        case 2:
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
            break;
        case 3:
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            break;
        case 4:
            inputType = InputType.TYPE_CLASS_NUMBER;
            break;
        case 5:
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PHONETIC;
            break;
        case 7:
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            break;
        case 8:
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            break;
        default:
            inputType = InputType.TYPE_CLASS_TEXT;
            break;
        }
        
        // Any positive flag swaps the variation for password while keeping the class and flag
        // bits.
        if (inputFlag > 0)
        {

            inputType = (inputType & ~InputType.TYPE_MASK_VARIATION) | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        setInputType(inputType);
        
        addTextChangedListener(mTextWatcher);
        
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even where the system would not open it on its own.
        // Native code is told separately, through nativePopSoftKey, when the soft keyboard is the
        // input path.
        imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
        
        if (onEvaluateInputViewShown() ) {
        	GBoxTextInputWraper.nativePopSoftKey();
        }
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Default handling still runs, then the key code goes to native code; returning true marks
        // every key as consumed.
        super.onKeyDown(keyCode, event);
        GBoxTextInputWraper.nativeOnKeyDown(keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // keep the focus on this view when the back key is pressed
            requestFocus();
        }
        return true; 
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        GBoxTextInputWraper.nativeOnKeyUp(keyCode);
        return true; 
    }
    
}
