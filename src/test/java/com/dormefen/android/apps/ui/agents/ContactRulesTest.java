/*
 * Checks the enquiry form's field rules and the rule for asking guests to log in. The form test
 * opens the popup directly on the email enquiry fragment with agent, listing and enquiry-type
 * arguments. It then tries bad input field by field and counts received enquiries by a unique
 * name, proving nothing is sent until every field is valid. The login test drives the enquiry
 * counter and preferences in UserPreferenceUtil without any screen.
 */
package com.dormefen.android.apps.ui.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.PopUpActivity;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContactRulesTest {

    /**
     * Counts the server's enquiries carrying this name; the name includes nanoTime so only this
     * run's sends are counted.
     */
    private static int sent(String name) {
        int n = 0;
        for (Map<String, String> e : AppHost.server().getEnquiries()) {
            n += name.equals(e.get("name")) ? 1 : 0;
        }
        return n;
    }

    /**
     * Reads the error from the TextInputLayout, null when the field passed.
     */
    private static CharSequence error(PopUpActivity popUp, int id) {
        return ((TextInputLayout) popUp.findViewById(id)).getError();
    }

    @Test
    public void enquiryFormRefusesMissingOrBadFields() {
        AppHost host = new AppHost();
        Context app = RuntimeEnvironment.getApplication();
        // The popup receives the fragment's class name and its argument bundle as extras, in place
        // of a listing screen opening it.
        Bundle args = new Bundle();
        args.putString(EmailAgentPopUpFragment.EXTRA_AGENT_ID, "5001");
        args.putString(EmailAgentPopUpFragment.EXTRA_LISTING_ID, "30001");
        args.putString(EmailAgentPopUpFragment.EXTRA_ENQUIRY_TYPE, "LIST");
        PopUpActivity popUp = (PopUpActivity) host.launch(new Intent(app, PopUpActivity.class)
                .putExtra(PopUpActivity.EXTRA_INITIAL_FRAGMENT, EmailAgentPopUpFragment.class.getName())
                .putExtra(PopUpActivity.EXTRA_FRAGMENT_ARGUMENTS, args));
        String name = "Rules " + System.nanoTime();
        // Every bad email case must show this one message, the empty address included.
        String badEmail = app.getString(R.string.Enquiry_PleaseEnterAValidEmailAddress);

        ContactAgentTest.type(popUp, R.id.etName, name);
        ContactAgentTest.type(popUp, R.id.etMobile, "081234567890");
        ContactAgentTest.type(popUp, R.id.etContent, "Hello");
        // Empty, missing a domain and missing an @: each send is refused with the same email
        // error.
        for (String email : Arrays.asList("", "budi@", "budi.example.com")) {
            ContactAgentTest.type(popUp, R.id.etEmail, email);
            popUp.findViewById(R.id.contact_agent_send).performClick();
            host.pump();
            assertEquals(badEmail, String.valueOf(error(popUp, R.id.etEmail)));
        }
        ContactAgentTest.type(popUp, R.id.etEmail, "budi@example.com");
        // With a valid email, an empty message and letters as the phone number, the email error
        // clears while the message and phone errors appear.
        ContactAgentTest.type(popUp, R.id.etContent, "");
        ContactAgentTest.type(popUp, R.id.etMobile, "abc");
        popUp.findViewById(R.id.contact_agent_send).performClick();
        host.pump();
        assertNull(error(popUp, R.id.etEmail));
        assertEquals(app.getString(R.string.please_enter_message), String.valueOf(error(popUp, R.id.etContent)));
        assertEquals(app.getString(R.string.Register_PleaseEnterAValidPhoneNumber), String.valueOf(error(popUp, R.id.etMobile)));
        // None of the refused attempts reached the server.
        assertEquals(0, sent(name));

        ContactAgentTest.type(popUp, R.id.etContent, "Hello");
        ContactAgentTest.type(popUp, R.id.etMobile, "081234567890");
        popUp.findViewById(R.id.contact_agent_send).performClick();
        host.pump();
        // Once every field is valid, exactly one enquiry arrives.
        assertEquals(1, sent(name));
    }

    @Test
    public void guestsAreAskedToLogInOnTheFirstAndEveryFifthEnquiry() {
        Context app = RuntimeEnvironment.getApplication();
        List<Integer> asked = new ArrayList<>();
        // The count is raised before each check, so the prompt comes on enquiries 1, 6 and 11: the
        // first, then every fifth after it.
        for (int enquiry = 1; enquiry <= 11; enquiry++) {
            UserPreferenceUtil.increaseEnquiryCount(app);
            if (UserPreferenceUtil.isNeedAsking(app)) {
                asked.add(enquiry);
            }
        }
        assertEquals(Arrays.asList(1, 6, 11), asked);

        // After reset and setNotAskAgain, even the first enquiry asks nothing; after a second
        // reset the first enquiry asks again, so reset also clears the opt-out.
        UserPreferenceUtil.reset(app);
        UserPreferenceUtil.setNotAskAgain(app);
        UserPreferenceUtil.increaseEnquiryCount(app);
        assertFalse(UserPreferenceUtil.isNeedAsking(app));
        UserPreferenceUtil.reset(app);
        UserPreferenceUtil.increaseEnquiryCount(app);
        assertTrue(UserPreferenceUtil.isNeedAsking(app));
    }
}
