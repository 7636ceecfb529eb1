/*
 * Models one property record: its address, coordinates, type, tenure, agent and agency details,
 * media images, statistics and a share link, carried through Android Parcels. The Parcel
 * constructor and writeToParcel move every field in one fixed order, so they must change together.
 * Beyond plain getters, it answers several interfaces: marker position and id, image counts built
 * from the media images, and tracking ids whose owner type depends on whether trackedOwnerId is
 * set. getBasicInfo maps a view id to the display string for one detail row, and its PSF row reads
 * the nested statistics.
 */
package com.dormefen.android.apps.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.PGConfigApplication;
import com.dormefen.android.apps.util.MathUtils;

import java.util.ArrayList;

public class PropertyDetails implements IMapMarker, ImageSummaryProvider {
    /**
     * Used by getBasicInfo for the listing-id row, and by getCondoProfileId when propertyIdPg is
     * 0.
     */
    private int propertyId;
    private String propertyName;
    private String typeCode;
    private String typeCodeFullName;
    private String typeName;
    private String typeGroup;
    private String typeGroupFullName;
    private String developerName;
    private int floors;
    private int completedYear;
    private int totalUnits;
    private String postalCode;
    private String buildingName;
    private String description;
    private double latitude;
    private double longitude;
    private String districtCode;
    private String districtDescription;
    private String regionName;
    private String regionCode;
    private String areaCode;
    private String fullAddress;
    private String streetName1;
    private String streetName2;
    private String countryCode;
    private String countryName;
    /**
     * Drives getId, getTrackedObjectId and getCondoProfileId. A value of 0 marks the record as
     * external in isExternalPropertyId.
     */
    private int propertyIdPg;
    private String propertyKey;
    private String[] facilityNames;
    private String[] facilityCodes;
    private int isPrimaryBuilding;
    private String regionDescription;
    private int estateId;
    private String estateCode;
    private String estateName;
    private String coverImage;
    /**
     * Kept as text and shown unchanged by getDisplayedPsf. It is separate from the transaction PSF
     * inside statistics.
     */
    private String averagePsf;
    private String agencyLicense;
    private String agencyLogo;
    private String agencyName;
    private String agentLicense;
    private String agentMobile;
    private String agentName;
    private String agentProfileImage;
    private String tenureCode;
    private String tenureFullName;
    private Image[] mediaImages;
    private Statistics statistics;
    private Links links;
    /**
     * The only field with a setter. Whether it is empty decides getTrackedOwnerType.
     */
    private String trackedOwnerId;

    /**
     * Reads fields in the exact order writeToParcel writes them. The string arrays use
     * createStringArray, the images use Image.CREATOR, and statistics and links are read with
     * their own class loaders.
     */
    public PropertyDetails(Parcel in) {
        propertyId = in.readInt();
        propertyName = in.readString();
        typeCode = in.readString();
        typeCodeFullName = in.readString();
        typeName = in.readString();
        typeGroup = in.readString();
        typeGroupFullName = in.readString();
        developerName = in.readString();
        floors = in.readInt();
        completedYear = in.readInt();
        totalUnits = in.readInt();
        postalCode = in.readString();
        buildingName = in.readString();
        description = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        districtCode = in.readString();
        districtDescription = in.readString();
        regionName = in.readString();
        regionCode = in.readString();
        areaCode = in.readString();
        fullAddress = in.readString();
        streetName1 = in.readString();
        streetName2 = in.readString();
        countryCode = in.readString();
        countryName = in.readString();
        propertyIdPg = in.readInt();
        propertyKey = in.readString();
        facilityNames = in.createStringArray();
        facilityCodes = in.createStringArray();
        isPrimaryBuilding = in.readInt();
        regionDescription = in.readString();
        estateId = in.readInt();
        estateCode = in.readString();
        estateName = in.readString();
        coverImage = in.readString();
        averagePsf = in.readString();
        agencyLicense = in.readString();
        agencyLogo = in.readString();
        agencyName = in.readString();
        agentLicense = in.readString();
        agentMobile = in.readString();
        agentName = in.readString();
        agentProfileImage = in.readString();
        tenureCode = in.readString();
        tenureFullName = in.readString();
        // Pairs with writeTypedArray. That method writes no per-element class name, so the element
        // type read here must be Image.
        mediaImages = in.createTypedArray(Image.CREATOR);
        statistics = in.readParcelable(Statistics.class.getClassLoader());
        links = in.readParcelable(Links.class.getClassLoader());
        trackedOwnerId = in.readString();
    }

    public static final Creator<PropertyDetails> CREATOR = new Creator<PropertyDetails>() {
        @Override
        public PropertyDetails createFromParcel(Parcel in) {
            return new PropertyDetails(in);
        }

        @Override
        public PropertyDetails[] newArray(int size) {
            return new PropertyDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must mirror the Parcel constructor field for field; inserting a value in only
     * one of the two shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(propertyId);
        dest.writeString(propertyName);
        dest.writeString(typeCode);
        dest.writeString(typeCodeFullName);
        dest.writeString(typeName);
        dest.writeString(typeGroup);
        dest.writeString(typeGroupFullName);
        dest.writeString(developerName);
        dest.writeInt(floors);
        dest.writeInt(completedYear);
        dest.writeInt(totalUnits);
        dest.writeString(postalCode);
        dest.writeString(buildingName);
        dest.writeString(description);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(districtCode);
        dest.writeString(districtDescription);
        dest.writeString(regionName);
        dest.writeString(regionCode);
        dest.writeString(areaCode);
        dest.writeString(fullAddress);
        dest.writeString(streetName1);
        dest.writeString(streetName2);
        dest.writeString(countryCode);
        dest.writeString(countryName);
        dest.writeInt(propertyIdPg);
        dest.writeString(propertyKey);
        dest.writeStringArray(facilityNames);
        dest.writeStringArray(facilityCodes);
        dest.writeInt(isPrimaryBuilding);
        dest.writeString(regionDescription);
        dest.writeInt(estateId);
        dest.writeString(estateCode);
        dest.writeString(estateName);
        dest.writeString(coverImage);
        dest.writeString(averagePsf);
        dest.writeString(agencyLicense);
        dest.writeString(agencyLogo);
        dest.writeString(agencyName);
        dest.writeString(agentLicense);
        dest.writeString(agentMobile);
        dest.writeString(agentName);
        dest.writeString(agentProfileImage);
        dest.writeString(tenureCode);
        dest.writeString(tenureFullName);
        // The nested values get PARCELABLE_WRITE_RETURN_VALUE, not the incoming flags.
        dest.writeTypedArray(mediaImages, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(statistics, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(links, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeString(trackedOwnerId);

    }

    public int getPropertyId() {
        return propertyId;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getTypeCodeFullName() {
        return typeCodeFullName;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTypeGroup() {
        return typeGroup;
    }

    public String getTypeGroupFullName() {
        return typeGroupFullName;
    }

    public String getDeveloperName() {
        return developerName;
    }

    public String getTenureCode() {
        return tenureCode;
    }

    public String getTenureFullName() {
        return tenureFullName;
    }

    public int getCompletedYear() {
        return completedYear;
    }

    public int getTotalUnits() {
        return totalUnits;
    }

    /**
     * Returns styled text parsed from HTML rather than the raw string. For example "a\nb" is
     * parsed as "a<br />b" and shows as two lines. A null description gives null.
     */
    public CharSequence getDescription() {
        if (description != null) {
            // line breaks are converted so they survive the HTML rendering
            return Html.fromHtml(description.replace("\n", "<br />"));
        } else {
            return null;
        }
    }

    /**
     * The marker id comes from propertyIdPg, so an external record with propertyIdPg 0 gets the id
     * "0".
     */
    @Override
    public String getId() {
        return String.valueOf(propertyIdPg);
    }

    /**
     * There is no marker title, and isFavourite below is always false.
     */
    @Override
    public String getMarkerTitle() {
        return null;
    }

    /**
     * Boxed from a primitive, so it is never null; unset coordinates come out as 0.0.
     */
    @Override
    public Double getLatitude() {
        return latitude;
    }

    @Override
    public Double getLongitude() {
        return longitude;
    }

    @Override
    public boolean isFavourite() {
        return false;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getPropertyIdPg() {
        return propertyIdPg;
    }

    /**
     * Never returns null. A missing array becomes an empty one, so callers can loop over it
     * directly.
     */
    public String[] getFacilityNames() {
        if (facilityNames != null) {
            return facilityNames;
        } else {
            return new String[0];
        }
    }

    public String getCoverImage() {
        return coverImage;
    }

    /**
     * Returns null for a null or empty averagePsf. Otherwise it joins the currency sign, a space
     * and the raw value: sign "X" with "1,250" gives "X 1,250".
     */
    public String getDisplayedPsf(Context context) {
        if (TextUtils.isEmpty(averagePsf)) {
            return null;
        }
        return PGConfigApplication.getCurrencySign(context) + " " + averagePsf;
    }

    public Image[] getMediaImages() {
        return mediaImages;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    /**
     * For example, propertyIdPg 0 with propertyId 42 gives "42", while propertyIdPg 7 gives "7"
     * whatever propertyId is.
     */
    public String getCondoProfileId() {
        // falls back to propertyId when there is no propertyIdPg
        return propertyIdPg != 0 ? String.valueOf(propertyIdPg) :
                String.valueOf(propertyId);
    }

    public boolean isExternalPropertyId() {
        return propertyIdPg == 0;
    }

    /**
     * Returns null when links is absent; otherwise the obrolio value, which may itself be null.
     */
    public String getSharedUrl() {
        return links == null ? null : links.obrolio;
    }

    @Override
    public String getTrackedObjectId() {
        return String.valueOf(propertyIdPg);
    }

    @Override
    public String getTrackedOwnerId() {
        return trackedOwnerId;
    }

    @Override
    public Trackable.InsightTrackedType getInsightTrackedType() {
        return Trackable.InsightTrackedType.Property;
    }

    @Override
    public String getTrackedObjectName() {
        return propertyName;
    }

    @Override
    public Trackable.ObjectType getTrackedObjectType() {
        return ObjectType.property;
    }

    @Override
    public String getTrackedOwnerName() {
        return null;
    }

    @Override
    public OwnerType getTrackedOwnerType() {
        // A null or empty trackedOwnerId gives none; any non-empty id gives agent.
        return TextUtils.isEmpty(trackedOwnerId) ? OwnerType.none : OwnerType.agent;
    }

    public void setTrackedOwnerId(String id) {
        this.trackedOwnerId = id;
    }

    /**
     * Builds one image entry for each media image that has a sizes array; images whose sizes are
     * null are skipped. A null images array gives an empty result.
     */
    @Override
    public IMediaContent[] getMediaContents() {
        ArrayList<IMediaContent> result = new ArrayList<>();
        Image[] images = getMediaImages();
        if (images == null) {
            return new IMediaContent[0];
        }

        for (Image image : images) {
            ImageSize[] sizes = image.getImageSizes();
            if (sizes == null) {
                continue;
            }
            String url = null;
            // If several sizes match V550 (ignoring case), the last one wins. If none matches, url
            // stays null and the entry below is still added.
            for (ImageSize size : sizes) {
                if ("V550".equalsIgnoreCase(size.getSizeCode())) {
                    url = size.getUrl();
                }
            }
            result.add(new MediaContent(url, IMediaContent.Type.IMAGE));
        }
        return result.toArray(new IMediaContent[result.size()]);
    }

    /**
     * Walks statistics, then last18months, then transactionPsf, then avg, and returns "" if any
     * step is null. A numeric avg is reformatted with MathUtils.formatValue(value, true). A
     * non-numeric one such as "n/a" is returned as it is.
     */
    public String getAverageTransactorPsf() {
        String averageTransactorPsf = "";
        if (getStatistics() != null
                && getStatistics().getLast18months() != null
                && getStatistics().getLast18months().getTransactionPsf() != null
                && getStatistics().getLast18months().getTransactionPsf().getAvg() != null) {
            averageTransactorPsf = getStatistics().getLast18months().getTransactionPsf().getAvg();
            try {
                Double psf = Double.valueOf(averageTransactorPsf);
                averageTransactorPsf = MathUtils.formatValue(psf, true);
            } catch (NumberFormatException e) {
                // not a number: keep the raw value
            }
        }
        return averageTransactorPsf;
    }

    /**
     * Counts by building the full media list. It includes images that have a sizes array but no
     * V550 URL, and leaves out images whose sizes are null.
     */
    @Override
    public int getImageCount() {
        return getMediaContents().length;
    }

    @Override
    public int getVideoCount() {
        return 0;
    }

    /**
     * Returns the display text for the row whose view id equals mappingId. It returns null when
     * the id matches no case or the value is missing.
     */
    public String getBasicInfo(Context ctx, int mappingId) {
        String result = null;
        switch (mappingId) {
            case R.id.listing_type:
                result = getTypeGroupFullName();
                break;
            case R.id.listing_sub_type:
                result = getTypeCodeFullName();
                break;
            // Uses the statistics PSF, not averagePsf. An empty PSF leaves result null, so no
            // currency sign is shown on its own.
            case R.id.listing_psf:
                String psf = getAverageTransactorPsf();
                if (!TextUtils.isEmpty(psf)) {
                    result = PGConfigApplication.getCurrencySign(ctx) + " " + psf;
                }
                break;
            case R.id.listing_build_in:
                // Zero or negative values count as missing; a completedYear of 0 gives null rather
                // than "0". The same holds for total units below.
                result = getCompletedYear() > 0 ? String.valueOf(getCompletedYear()) : null;
                break;
            case R.id.listing_total_units:
                result = getTotalUnits() > 0 ? String.valueOf(getTotalUnits()) : null;
                break;
            case R.id.listing_developer_name:
                result = getDeveloperName();
                break;
            case R.id.listing_tenure:
                result = getTenureFullName();
                break;
            case R.id.listing_listing_id:
                // Prefers propertyId and falls back to propertyIdPg only when propertyId is 0, the
                // reverse of getCondoProfileId. For example, propertyId 0 with propertyIdPg 5
                // gives "5"; both 0 gives "0".
                result = String.valueOf(getPropertyId() == 0 ? getPropertyIdPg() : getPropertyId());
                break;
        }
        return result;
    }

    /**
     * Holds the share link read by getSharedUrl. It is parceled as a nested object of
     * PropertyDetails.
     */
    private static class Links implements Parcelable {

        String obrolio;

        public Links(Parcel in) {
            obrolio = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.obrolio);
        }

        public static final Creator<Links> CREATOR = new Creator<Links>() {
            @Override
            public Links createFromParcel(Parcel source) {
                return new Links(source);
            }

            @Override
            public Links[] newArray(int size) {
                return new Links[size];
            }
        };
    }
}
