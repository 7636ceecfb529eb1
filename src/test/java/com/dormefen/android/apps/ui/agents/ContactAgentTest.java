/*
 * Contacts a listing's agent from the listing details screen. The email path opens the popup
 * enquiry form, sends it, and finds the server's enquiry by an address unique to the run. The call
 * and SMS path checks the external intents and the lead events logged per channel. It then opens
 * the agent dialog from the photo and goes on to the agent's details. The two static helpers are
 * also used by ContactRulesTest.
 */
package com.dormefen.android.apps.ui.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.PopUpActivity;
import com.dormefen.android.apps.ui.listings.ListingDetailsActivity;
import com.dormefen.android.apps.ui.listings.ListingDetailsFragment;
import com.dormefen.android.apps.ui.listings.ListingScreens;
import com.dormefen.android.apps.ui.login.AskForLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContactAgentTest {

    /**
     * Sets text through the inner EditText of the TextInputLayout with that id; the layout is what
     * later carries any field error.
     */
    static void type(PopUpActivity popUp, int id, String text) {
        ((TextInputLayout) popUp.findViewById(id)).getEditText().setText(text);
    }

    /**
     * Collects the server's click events whose event_type is lead and whose channel matches, in
     * the server's order; empty when none match.
     */
    static List<Map<String, String>> leads(String channel) {
        List<Map<String, String>> out = new java.util.ArrayList<>();
        for (Map<String, String> event : AppHost.server().getClickEvents()) {
            if ("lead".equals(event.get("event_type")) && channel.equals(event.get("channel"))) {
                out.add(event);
            }
        }
        return out;
    }

    @Test
    public void emailEnquiryReachesTheAgent() {
        AppHost host = new AppHost();
        ListingDetailsActivity details = ListingScreens.openListing(host, "30003", "SALE");
        details.findViewById(R.id.full_contact_view).findViewById(R.id.contact_fragment_email).performClick();
        PopUpActivity popUp = host.waitFor(PopUpActivity.class);
        assertTrue(popUp.getSupportFragmentManager().findFragmentById(R.id.popup_content) instanceof EmailAgentPopUpFragment);

        // nanoTime makes the address unique so the lookup below cannot pick up an enquiry from
        // another send.
        String email = "enquirer." + System.nanoTime() + "@example.com";
        type(popUp, R.id.etName, "Budi Santoso");
        type(popUp, R.id.etEmail, email);
        type(popUp, R.id.etMobile, "081234567890");
        popUp.findViewById(R.id.contact_agent_send).performClick();
        host.pump();

        // Keeps the last enquiry with this address, or null if none arrived.
        Map<String, String> enquiry = null;
        for (Map<String, String> e : AppHost.server().getEnquiries()) {
            if (email.equals(e.get("email"))) {
                enquiry = e;
            }
        }
        assertNotNull(enquiry);
        assertEquals("LIST", enquiry.get("enquiry_type"));
        assertEquals("30003", enquiry.get("listing_id"));
        // The enquiry must name agent 5002 for listing 30003, and its message text must contain
        // the listing id.
        assertEquals("5002", enquiry.get("agent_id"));
        assertTrue(enquiry.get("message").contains("ID: 30003"));
        // the first enquiry of a guest asks for a login
        assertTrue(popUp.getSupportFragmentManager().findFragmentById(R.id.popup_content) instanceof AskForLoginFragment);
        assertTrue(!leads("app-form").isEmpty());
    }

    @Test
    public void callSmsAndTheAgentDialog() {
        AppHost host = new AppHost();
        ListingDetailsActivity details = ListingScreens.openListing(host, "30001", "SALE");
        View contact = details.findViewById(R.id.full_contact_view);

        contact.findViewById(R.id.contact_fragment_call).performClick();
        contact.findViewById(R.id.contact_fragment_sms).performClick();
        host.pump();
        Intent call = null;
        Intent sms = null;
        // Scans every external intent, keeping the last dial intent and the last one with the sms
        // scheme.
        for (Intent intent : host.external) {
            call = Intent.ACTION_DIAL.equals(intent.getAction()) ? intent : call;
            sms = "sms".equals(intent.getScheme()) ? intent : sms;
        }
        assertEquals("tel", call.getScheme());
        // The SMS body must mention the listing id, and both channels must have logged a lead.
        assertTrue(sms.getStringExtra("sms_body").contains("30001"));
        assertTrue(!leads("call").isEmpty() && !leads("sms").isEmpty());

        contact.findViewById(R.id.agent_photo).performClick();
        host.pump();
        DialogFragment dialog = null;
        // The agent dialog belongs to ListingDetailsFragment, so it is looked up in that
        // fragment's child manager by the tag equal to its class name.
        for (android.support.v4.app.Fragment f : details.getSupportFragmentManager().getFragments()) {
            if (f instanceof ListingDetailsFragment) {
                dialog = (DialogFragment) f.getChildFragmentManager().findFragmentByTag(ContactAgentDialogFragment.class.getName());
            }
        }
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.contact_fragment_view).performClick();
        // The test passes once waitFor returns the agent details screen opened from the dialog.
        host.waitFor(NewAgentDetailsActivity.class);
    }
}
