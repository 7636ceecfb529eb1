/*
 * A dialog that offers contact actions (call, SMS, email, view profile, save contact) for one
 * contact. onAttach finds a parent implementing ContactOptionsCallback, builds a
 * ContactFragmentDelegate from the trackable contact in the arguments and the callback's messages,
 * and makes each delegate action close the dialog. onCreateView takes the delegate's inflated view
 * and adjusts it: it labels the call button with the phone number, hides the view button when the
 * arguments say there is no profile, and wires the view and save buttons only for agent contacts.
 * The lifecycle methods forward to the delegate.
 */
package com.dormefen.android.apps.ui.agents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.IAgentInfo;
import com.dormefen.android.apps.models.IContactInfo;
import com.dormefen.android.apps.ui.fragment.BaseDialogFragment;
import com.dormefen.android.apps.util.AgentInfoUtils;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.FragmentUtils;

public class ContactAgentDialogFragment extends BaseDialogFragment {

	public static final String EXTRA_CONTACT_INFO = "com.dormefen.android.apps.ui.agents.ContactAgentDialogFragment.EXTRA_CONTACT_INFO";
	public static final String EXTRA_HAS_AGENT_PROFILE = "com.dormefen.android.apps.ui.agents.ContactAgentDialogFragment.EXTRA_HAS_AGENT_PROFILE";

	private static final String CALL_TEXT_FORMAT = "%s (%s)";

	ContactFragmentDelegate.TrackableContact mTrackable;

	private ContactFragmentDelegate mDelegate;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching fails with IllegalArgumentException when no parent implements the callback, so
		// the dialog cannot be shown without one.
		ContactOptionsCallback callback = FragmentUtils.getParent(this, ContactOptionsCallback.class);
		if (callback == null) {
			throw new IllegalArgumentException("parent activity must implement " + ContactOptionsCallback.class.getName());
		}
		mTrackable = getArguments().getParcelable(ContactOptionsCallback.EXTRA_TRACKABLE_CONTACT);
		// The SMS and text messages come from the parent callback, whereas ContactAgentFragment
		// reads its messages from the arguments.
		mDelegate = new ContactFragmentDelegate(mTrackable, callback.getSMSMessage(),
				callback.getTextMessage(), R.layout.contact_agent_dialog_fragment);
		// Call, SMS and email each close the dialog when the delegate reports them.
		mDelegate.onAttach(getBaseActivity(), new ContactFragmentDelegate.Callbacks() {
			@Override
			public void onCall() {
				ContactAgentDialogFragment.this.dismiss();
			}

			@Override
			public void onSms() {
				ContactAgentDialogFragment.this.dismiss();
			}

			@Override
			public void onEmail() {
				ContactAgentDialogFragment.this.dismiss();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mDelegate.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDetach() {
		// The delegate is detached before the fragment itself detaches.
		mDelegate.onDetach();
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = mDelegate.onCreateView(inflater, container, savedInstanceState);
		// The call button is relabelled only when there is a phone number. With a call string of
		// "Call" and a formatted number "555-0100", the label becomes "Call (555-0100)".
		if (!TextUtils.isEmpty(mTrackable.getPhoneNumber())) {
			((TextView)view.findViewById(R.id.contact_fragment_call)).setText(
					String.format(CALL_TEXT_FORMAT, getActivity().getString(R.string.call),
							AgentInfoUtils.getPhoneNumber(getActivity(), mTrackable.getPhoneNumber())));
		}
		View viewButton = view.findViewById(R.id.contact_fragment_view);
		// The flag defaults to true, so the view button stays visible when the argument is
		// missing.
		if (!getArguments().getBoolean(EXTRA_HAS_AGENT_PROFILE, true)) {
			viewButton.setVisibility(View.GONE);
		}
		final IContactInfo contactInfo = getArguments().getParcelable(EXTRA_CONTACT_INFO);
		// The instanceof test also rejects null. For any other contact type, the view and save
		// buttons keep whatever state the layout gives them and get no click handling.
		if (contactInfo != null && contactInfo instanceof IAgentInfo) {
			final IAgentInfo agentInfo = (IAgentInfo) contactInfo;
			viewButton.setEnabled(true);
			viewButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//start new activity
					Intent intent = NewAgentDetailsActivity.newIntent(getActivity(), agentInfo);
					// Opens the agent details screen without a transition, then closes the dialog.
					getBaseActivity().startActivityWithNoTransition(intent);
					dismiss();
				}
			});
			View saveButton = view.findViewById(R.id.contact_fragment_save);
			saveButton.setEnabled(true);
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The add-contact analytics event is sent before the add-contact intent is
					// requested.
					Analytics.Builder.createInstance(mTrackable)
							.addAnalyticsEvent(getBaseActivity().getTrackableContext(), Analytics.Event.addcontact)
							.send(getActivity());

					// The intent is handed back through a callback rather than returned, which is
					// why the resume check below is needed before starting it.
					AgentInfoUtils.createAddContactIntent(getActivity(), getBaseActivity().getAnimUtils(), contactInfo,
							 new AgentInfoUtils.AddContactIntentCallbacks() {
								 @Override
								 public void onIntentCreated(Intent intent) {
									 if (isResumed()) { // because we don't want to startActivity once onPause has been called
										 startActivity(intent);
										 dismiss();
									 }
								 }
							 });
				}
			});
		}
		return view;
	}
}
