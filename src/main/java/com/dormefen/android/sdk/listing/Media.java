/*
 * Holds the media part of a listing: the cover id wrapped in its own Cover object, plus the
 * excluded and included id arrays, which are shared with the builder rather than copied.
 */
package com.dormefen.android.sdk.listing;

class Media {

    final Cover cover;

    final Integer[] excluded;

    final Integer[] included;

    Media() {
        this.cover = null;
        this.excluded = null;
        this.included = null;
    }

    Media(ListingBuilder build) {
        this.cover = new Cover(build);
        this.excluded = build.mediaExcluded;
        this.included = build.mediaIncluded;
    }

    class Cover {

        final Integer id;

        // Empty constructor for Gson
        Cover() {
            id = null;
        }

        Cover(ListingBuilder build) {
            this.id = build.mediaCover;
        }
    }
}
