/*
 * Passes the base provider the same authority string as the build's content authority.
 */
package com.eldelor.android.consumer.id;

import com.dormefen.android.sqlite.ObroLioProvider;

public class IDContentProvider extends ObroLioProvider {
    public IDContentProvider() {
        super("com.eldelor.android.consumer.id.IDContentProvider");
    }
}
