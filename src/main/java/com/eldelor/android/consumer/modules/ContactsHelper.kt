/*
 * Opens the system contacts screen, filled in from a JavaScript map whose keys are the constants
 * exported by getConstants. Name, company and phone go straight into the intent. The IMAGE value
 * is treated as a URL, downloaded, and turned into PNG bytes by toByteArray. Those bytes are added
 * as a photo data row in the list stored under "data".
 */
package com.eldelor.android.consumer.modules

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL

class ContactsHelper(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {

    private val context: ReactApplicationContext

    override fun getName(): String {
        return REACT_CLASS
    }

    @SuppressLint("IntentReset", "InlinedApi")
    @ReactMethod
    fun openContactForm(contact: ReadableMap, promise: Promise) {
        // Any missing key becomes an empty string, so an empty map still opens the form, with the
        // URI "tel:".
        val name =
            if (contact.hasKey(NAME)) contact.getString(NAME) else ""
        val company =
            if (contact.hasKey(COMPANY)) contact.getString(COMPANY) else ""
        val image =
            if (contact.hasKey(IMAGE)) contact.getString(IMAGE) else ""
        val phone =
            if (contact.hasKey(PHONE)) contact.getString(PHONE) else ""

        // SHOW_OR_CREATE_CONTACT looks for a contact with this number and offers to create one if
        // none is found.
        val intent = Intent(
            ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
            Uri.parse("tel:$phone")
        )

        // NEW_TASK is needed because the activity is started from the application context, not
        // from an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("com.android.contacts.action.FORCE_CREATE", true)
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name)
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company)
        val bundle = Bundle()
        val contactData = ArrayList<ContentValues>()
        bundle.putSerializable("data", contactData)
        intent.putExtras(bundle)
        // The photo is optional; any failure loading it leaves the contact without one
        try {
            // An empty or malformed IMAGE string throws here and lands in the catch below.
            val url = URL(image)
            // The download blocks the calling thread. If the data can't be decoded, the null
            // bitmap fails the non-null parameter of toByteArray, and that exception is caught as
            // well.
            val bitmap = url.openConnection().inputStream.use { BitmapFactory.decodeStream(it) }
            val businessContact = ContentValues()
            businessContact.put(
                ContactsContract.CommonDataKinds.Photo.PHOTO,
                this.toByteArray(bitmap)
            )
            businessContact.put(
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
            )
            contactData.add(businessContact)
        } catch (ignored: Exception) {
        }
        // The promise resolves as soon as the screen is launched, not when the user saves, and it
        // always resolves with null.
        context.startActivity(intent)
        promise.resolve(null)
    }

    private fun toByteArray(bitmap: Bitmap): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        val bytes = byteArrayOutputStream.toByteArray()

        try {
            // Closing a ByteArrayOutputStream does nothing, so the empty catch can never run.
            byteArrayOutputStream.close()
        } catch (e: IOException) {
        }

        return bytes
    }

    /**
     * Each key maps to its own name, so JavaScript can build the contact map without typing the
     * strings by hand.
     */
    override fun getConstants(): MutableMap<String, Any> {
        val contact = hashMapOf<String, Any>(
            NAME to NAME,
            COMPANY to COMPANY,
            IMAGE to IMAGE,
            PHONE to PHONE,
        )
        return contact
    }

    companion object {
        private const val COMPANY = "COMPANY"
        private const val IMAGE = "IMAGE"
        private const val NAME = "NAME"
        private const val PHONE = "PHONE"
        private const val REACT_CLASS = "ContactsHelper"
    }

    init {
        this.context = context
    }
}
