/*
 * Shows a full-screen, half-dimmed dialog with a title line and one edit box, and hands the
 * entered text to native code. The constructor only stores the caller's integer codes for input
 * mode, password flag, return-key action and maximum length. onCreate builds the views, applies
 * those codes to the EditText, and posts a delayed task that focuses the field and opens the soft
 * keyboard. When the keyboard action fires, OnEditDown receives the stored callback string and the
 * text, after which the keyboard is closed and the dialog dismissed.
 */
package com.android.gbox3;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GBoxEditBoxDialog  extends Dialog {
	
	private final int kEditBoxInputModeAny                = 0;    
	private final int kEditBoxInputModeEmailAddr          = 1;    
	private final int kEditBoxInputModeNumeric            = 2;    
	private final int kEditBoxInputModePhoneNumber        = 3;    
	private final int kEditBoxInputModeUrl                = 4;    
	private final int kEditBoxInputModeDecimal            = 5;    
	private final int kEditBoxInputModeSingleLine         = 6;    

	private final int kEditBoxInputFlagPassword           = 0;
	private final int kEditBoxInputFlagSensitive          = 1;
	private final int kEditBoxInputFlagInitialCapsWord    = 2;
	private final int kEditBoxInputFlagInitialCapsSentence= 3;
	private final int kEditBoxInputFlagInitialCapsAllCharacters = 4;

	/**
	 * Return-key codes; these are the values the switch on mReturnType uses as case labels, and
	 * any other value falls to IME_ACTION_NONE.
	 */
	private final int kKeyboardReturnTypeDefault          = 0;  
	private final int kKeyboardReturnTypeDone             = 1;      
	private final int kKeyboardReturnTypeSend             = 2;        
	private final int kKeyboardReturnTypeSearch           = 3;      
	private final int kKeyboardReturnTypeGo               = 4;   

    private String mTitle;
    private String mMessage;
    private int mInputMode;    
    private int mInputFlag;
    private int mReturnType;
    private int mMaxLength;
    /**
     * Opaque string passed back unchanged as the first argument of OnEditDown when the user
     * confirms the input.
     */
    String mCallBack;

    
    /**
     * Only stores the arguments; nothing is applied until onCreate. The translucent full-screen
     * theme lets whatever is underneath show through behind the dimmed window.
     */
    public GBoxEditBoxDialog(Context context, 
    		 String callback,String title, String message, 
    		 int inputMode, int inputFlag, int returnType, int maxLength) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mCallBack = callback;
        mTitle = title;
        mMessage = message;
        mInputMode = inputMode;
        mInputFlag = inputFlag;
        mReturnType = returnType;
        mMaxLength = maxLength;
    }    

    private TextView mTextViewTitle;
    EditText mInputEditText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ARGB 0x80000000 is black at about half opacity, dimming whatever lies behind the dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x80000000));

        LinearLayout layoutMain = new LinearLayout(getContext());
        layoutMain.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams paramLayoutMain = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        
        mTextViewTitle = new TextView(getContext());
        LinearLayout.LayoutParams paramLayoutTextViewTitle = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 10 dip side margins are converted to pixels; at density 1.5 this gives round(15.0) =
        // 15 px.
        paramLayoutTextViewTitle.leftMargin = paramLayoutTextViewTitle.rightMargin = convertDipsToPixels(10.0f);
        mTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        layoutMain.addView(mTextViewTitle, paramLayoutTextViewTitle);
        
        mInputEditText = new EditText(getContext()); 
        LinearLayout.LayoutParams paramLayoutEditText = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramLayoutEditText.leftMargin = paramLayoutEditText.rightMargin = convertDipsToPixels(10.0f);
        layoutMain.addView(mInputEditText, paramLayoutEditText);
        
        this.setContentView(layoutMain,paramLayoutMain);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        //显示原始文字
        mTextViewTitle.setText(mTitle);
        mInputEditText.setText(mMessage);
        
        // Disables the full-screen extract editor. imeOption is re-read afterwards so that every
        // return-type branch below ORs its action onto a value that still carries this flag.
        int imeOption = mInputEditText.getImeOptions();
        mInputEditText.setImeOptions(imeOption | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        imeOption = mInputEditText.getImeOptions();
        
        // maps the input mode passed in by the caller to an Android input type
        int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
        // Mode 0 and any unlisted value fall to the default and get plain text, while 1 and 6 keep
        // the person-name text variation set above. For example, mode 8 yields the number class
        // with the decimal flag.
        switch (mInputMode) {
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
        
        // Any positive flag makes this a password field: the variation bits are cleared and the
        // password variation is set, while the class and flag bits stay. For example, mode 8 keeps
        // its number class and decimal flag.
        if (mInputFlag > 0)
        {

            inputType = (inputType & ~InputType.TYPE_MASK_VARIATION) | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }

    	mInputEditText.setInputType(inputType);

    	// Each branch ORs one action onto imeOption; code 0 and anything outside 1 to 4 request no
    	// action.
    	switch (mReturnType)
        {
        case kKeyboardReturnTypeDone:
        	mInputEditText.setImeOptions(imeOption | EditorInfo.IME_ACTION_DONE);
            break;
        case kKeyboardReturnTypeSend:
        	mInputEditText.setImeOptions(imeOption | EditorInfo.IME_ACTION_SEND);
            break;
        case kKeyboardReturnTypeSearch:
        	mInputEditText.setImeOptions(imeOption | EditorInfo.IME_ACTION_SEARCH);
            break;
        case kKeyboardReturnTypeGo:
        	mInputEditText.setImeOptions(imeOption | EditorInfo.IME_ACTION_GO);
            break;
        default:
        	mInputEditText.setImeOptions(imeOption | EditorInfo.IME_ACTION_NONE);
        }

        // setLength
        if (mMaxLength > 0)
        {
        	// A positive length installs a single length filter, replacing the filter array; zero
        	// or negative leaves the input unlimited.
        	mInputEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mMaxLength) });
        }
        
        // Handler bound to the thread running onCreate. The task runs 200 ms after onCreate
        // returns, then focuses the field, puts the cursor after the existing text and raises the
        // keyboard.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				mInputEditText.requestFocus();
		    	mInputEditText.setSelection(mInputEditText.length());
		    	
		    	openKeyboard();
			}
        	
        }, 200);
        

        
        mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // Any real IME action submits. IME_ACTION_UNSPECIFIED, which an Enter key reports
	            // together with a KeyEvent, submits only on the key-down event, so the paired
	            // key-up returns false and one press submits once.
	            if ((actionId != EditorInfo.IME_ACTION_UNSPECIFIED) || ((actionId == EditorInfo.IME_ACTION_UNSPECIFIED) && (event != null) && (event.getAction() == KeyEvent.ACTION_DOWN))) {
	            	// The native callback gets the caller's string and the full text, and its
	            	// return value is ignored. The keyboard is hidden before dismiss, while the
	            	// field still has a window token.
	            	OnEditDown(mCallBack, mInputEditText.getText().toString());
	            	closeKeyboard();	
	            	dismiss();
	            	return true;
	            }				
	            return false;
			}
	    });
    }
	/**
	 * Scales density-independent pixels by the display density and rounds to the nearest whole
	 * pixel.
	 */
	private int convertDipsToPixels(float dips) {
		return Math.round(dips * getContext().getResources().getDisplayMetrics().density);
	}

    /**
     * Implemented in native code; receives the callback string and the entered text.
     */
    static native int OnEditDown(String msg, String text);  
    
    /**
     * Flag 0 requests the keyboard without forcing it; called from the delayed task once the field
     * has focus.
     */
    final void openKeyboard() {
    	InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mInputEditText, 0);
	}

	/**
	 * Uses the edit box's window token, so it must run while the dialog is still attached, as the
	 * editor action does before calling dismiss.
	 */
	final void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
	}
}
