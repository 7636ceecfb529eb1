/*
 * Marks a type that can supply an IContactInfo describing whom to contact about it.
 */
package com.dormefen.android.apps.models;

public interface Contactable {
    IContactInfo getContactInfo();
}
