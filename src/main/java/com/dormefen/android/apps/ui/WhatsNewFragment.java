/*
 * Frameless, transparent popup dialog with a title carrying the app version, a body built from the
 * whats_new string, a rate button that opens the Play Store and a button that just dismisses.
 * onCreate sets the style, onCreateView makes outside touches cancel the dialog, onViewCreated
 * fills the text and wires the buttons, and onActivityCreated sets the window animations. getBody
 * turns each line of the message string into a paragraph with a hanging indent.
 */
package com.dormefen.android.apps.ui;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.content.ContextWrapper;
import com.dormefen.android.apps.ui.fragment.BaseDialogFragment;
import com.dormefen.android.apps.util.AppUtils;

public class WhatsNewFragment extends BaseDialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The style is set here, before the dialog is created, so it applies to the dialog.
		setStyle(STYLE_NO_FRAME, R.style.Theme_ObroLio_Popup_Transparent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		getDialog().setCanceledOnTouchOutside(true);
		
		View view = inflater.inflate(R.layout.whats_new_fragment, container, false);
			
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		ContextWrapper contextWrapper = new ContextWrapper( getContext() );
	
		((TextView) view.findViewById(R.id.title)).setText(getString(R.string.whats_new_title, contextWrapper.getVersion()));
		
		((TextView) view.findViewById(R.id.body)).setText(getBody());
		
		// The store is reached through a wrapper built from the clicked view's context, and then
		// the popup closes.
		view.findViewById(R.id.rate).setOnClickListener(v -> {
            ContextWrapper contextWrapper1 = new ContextWrapper( v.getContext() );
            AppUtils.goToPlayStore(contextWrapper1);
            dismiss();
        });
		
		view.findViewById(R.id.no_thanks).setOnClickListener(v -> dismiss());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after the dialog window exists, which is where the enter and exit animations are
		// attached.
		getDialog().getWindow().setWindowAnimations(R.style.WhatsNew_Animation);
		
	}
	
	private CharSequence getBody() {
		
		// The lookbehind splits after each newline and keeps it, so "A\nB" gives "A\n" and "B",
		// and each piece stays one paragraph.
		String[] messages = getString(R.string.whats_new).split("(?<=\n)");
		
		CharSequence body;
		
		if (messages.length == 0)
			body = "";
		else {
			
			SpannableString[] spannableStrings = new SpannableString[messages.length];
			
			for (int i=0; i<messages.length; i++) {
				
				String msg = messages[i];
				
				SpannableString span = new SpannableString(msg);
				// Standard(0, margin) leaves the first line of each message flush and indents its
				// wrapped lines by the margin dimension; the span stops one character before the
				// end of the piece.
				span.setSpan(new LeadingMarginSpan.Standard(0, 
						getResources().getDimensionPixelSize(R.dimen.margin)), 0, 
						msg.length()-1, 
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				
				spannableStrings[i] = span;
			}
			
			// concat joins the pieces and keeps their spans.
			body = TextUtils.concat(spannableStrings);
		}
		
		return body;
	}	
}
