/*
 * Fetches an AppVersion, turning any extraction failure into an invalid AppVersion instead of an
 * error.
 */
package com.dormefen.android.apps.http;

import com.dormefen.android.apps.models.AppVersion;
import com.dormefen.android.apps.util.BaseAppUtils;

import java.io.IOException;

public class PlayStoreVersionRequest extends CachableRequest<AppVersion> {

    public PlayStoreVersionRequest(String url, Response.Listener<AppVersion> listener, Response.ErrorListener errorListener) {
        super(url, AppVersion.class, listener, errorListener, 1);
    }
    
    @Override
    protected AppVersion parseJson(String jsonString) throws IOException {
        AppVersion version;
        // An IOException from extraction becomes an invalid AppVersion that carries the exception,
        // so the listener still receives a value.
        try {
            version = BaseAppUtils.extractAppVersion(jsonString);
        } catch (IOException ex) {
            version = AppVersion.createInvalid(ex);
        }
        return version;
    }
}
