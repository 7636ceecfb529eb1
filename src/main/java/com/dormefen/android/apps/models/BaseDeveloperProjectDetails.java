/*
 * Shared base for developer project details. It is filled from a Parcel here, exposes the
 * interface getters, and answers tracking and field-id queries. Each HTML-bearing text field is
 * paired with its own StringRef, and every read, write and getter passes that same pair through
 * StringUtils.unescapeHtml. Price text, country name, formatted listing date and contact info are
 * built on first request and cached in fields. The Parcel constructor and writeToParcel must list
 * the fields in the same order. topYear, psf, landarea and listedOn are not part of that order in
 * this class.
 */
package com.dormefen.android.apps.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.util.AppUtils;
import com.dormefen.android.apps.util.DateUtil;
import com.dormefen.android.apps.util.MathUtils;
import com.dormefen.android.apps.util.StringUtils;

public abstract class BaseDeveloperProjectDetails implements IDeveloperProjectDetails {

	private static final String SALE = "SALE";
	private static final String RENT = "RENT";

	IContactInfo contactInfo;
	int id;
	String description;

	String keyFeatures;
	String facilities;
	String nearbyAmenities;
	ImageOversea developerImages;
	IMediaContent[] mediaContents;
	DeveloperLocation location;
	Contact contact;

	String country;

	String coverImageUrl;
	String countryCode;
	String prices;
	String currencyCode;
	String price;

	String url;
	int userId;
	String developmentName;
	String developerName;
	String title;
	String propertyType;

	String tenure;
	int psf;

	String topYear;
	int landarea;
	String listingType;
	String listedOn;
	String propertyTypeLabel;
	private String formattedListedOn;

	/**
	 * Each StringRef belongs to exactly one text field and is passed alongside it in the
	 * constructor, in writeToParcel and in the getter. Swapping refs between fields would mix
	 * their unescaped state.
	 */
	final StringUtils.StringRef unescapedDescription = new StringUtils.StringRef();
	final StringUtils.StringRef unescapedFeatures = new StringUtils.StringRef();
	final StringUtils.StringRef unescapedFacilities = new StringUtils.StringRef();
	final StringUtils.StringRef unescapedAmenities = new StringUtils.StringRef();
	final StringUtils.StringRef unescapedTitle = new StringUtils.StringRef();
	final StringUtils.StringRef unescapedDevelopmentName = new StringUtils.StringRef();
	final StringUtils.StringRef unescapedDeveloperName = new StringUtils.StringRef();
	private String prettyPrice;

	BaseDeveloperProjectDetails(Parcel in) {
		id = in.readInt();
		// The read order here must match writeToParcel exactly. For example, amenities are read
		// before key features, just as they are written.
		description = StringUtils.unescapeHtml(in.readString(), unescapedDescription);
		nearbyAmenities = StringUtils.unescapeHtml(in.readString(), unescapedAmenities);
		keyFeatures = StringUtils.unescapeHtml(in.readString(), unescapedFeatures);
		facilities = StringUtils.unescapeHtml(in.readString(), unescapedFacilities);
		tenure = in.readString();
		prices = in.readString();
		mediaContents = in.createTypedArray(MediaContent.CREATOR);
		url = in.readString();
		location = in.readParcelable(DeveloperLocation.class.getClassLoader());
		listingType = in.readString();
		propertyType = in.readString();
		propertyTypeLabel = in.readString();
		title = StringUtils.unescapeHtml(in.readString(), unescapedTitle);
		developmentName = StringUtils.unescapeHtml(in.readString(), unescapedDevelopmentName);
		developerName = StringUtils.unescapeHtml(in.readString(), unescapedDeveloperName);
		countryCode = in.readString();
		userId = in.readInt();
		contact = in.readParcelable(Contact.class.getClassLoader());
		developerImages = in.readParcelable(ImageOversea.class.getClassLoader());
		currencyCode = in.readString();
		price = in.readString();
		coverImageUrl = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		// The unescaped text is written, and the constructor passes what it reads through
		// unescapeHtml again.
		dest.writeString(StringUtils.unescapeHtml(description, unescapedDescription));
		dest.writeString(StringUtils.unescapeHtml(nearbyAmenities, unescapedAmenities));
		dest.writeString(StringUtils.unescapeHtml(keyFeatures, unescapedFeatures));
		dest.writeString(StringUtils.unescapeHtml(facilities, unescapedFacilities));
		dest.writeString(tenure);
		dest.writeString(prices);
		dest.writeTypedArray(mediaContents, flags);
		dest.writeString(url);
		dest.writeParcelable(location, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeString(listingType);
		dest.writeString(propertyType);
		dest.writeString(propertyTypeLabel);
		dest.writeString(StringUtils.unescapeHtml(title, unescapedTitle));
		dest.writeString(StringUtils.unescapeHtml(developmentName, unescapedDevelopmentName));
		dest.writeString(StringUtils.unescapeHtml(developerName, unescapedDeveloperName));
		dest.writeString(countryCode);
		dest.writeInt(userId);
		dest.writeParcelable(contact, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeParcelable(developerImages, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeString(currencyCode);
		dest.writeString(price);
		dest.writeString(coverImageUrl);
	}

	@Override
	public String getDescription() {
		return StringUtils.unescapeHtml(description, unescapedDescription);
	}

	@Override
	public String getKeyFeatures() {
		return StringUtils.unescapeHtml(keyFeatures, unescapedFeatures);
	}

	@Override
	public String getPriceInText() {
		// Computed once while prettyPrice is empty. A numeric price such as "1200000" with
		// currency "SGD" becomes "SGD " followed by MathUtils.formatValue(1200000.0, true). A
		// non-numeric price is returned as it stands.
		if (TextUtils.isEmpty(prettyPrice)) {
			try {
				if (StringUtils.isNumeric(price)) {
					prettyPrice = currencyCode + " " + MathUtils.formatValue(Double.valueOf(price), true);
				} else {
					prettyPrice = price;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return prettyPrice;
	}

	@Override
	public String getPrices() {
		return prices;
	}

	@Override
	public String getFacilities() {
		return StringUtils.unescapeHtml(facilities, unescapedFacilities);
	}

	@Override
	public String getNearbyAmenities() {
		return StringUtils.unescapeHtml(nearbyAmenities, unescapedAmenities);
	}

	@Override
	public String getTenure() {
		return tenure;
	}

	@Override
	public IContactInfo getContactInfo() {
		// Built once from contact and the unescaped development name. Later changes to either are
		// not reflected.
		if (contactInfo == null) {
			contactInfo = new DeveloperProjectContactInfo(contact, getDevelopmentName());
		}
		return contactInfo;
	}

	private int getListingTypeStringResId(String listingType) {
		int resId = 0;
		// The match is case-insensitive. A result of 0 means no string resource fits.
		if (SALE.equalsIgnoreCase(listingType)) {
			resId = R.string.ANDROID_FOR_SALE;
		} else if (RENT.equalsIgnoreCase(listingType)) {
			resId = R.string.ANDROID_FOR_RENT;
		}
		return resId;
	}

	@Override
	public String getListingType(Context context) {
		int resId = getListingTypeStringResId(listingType);
		// "sale" and "RENT" both map to a resource, while any other value, including null, gives
		// null.
		return (resId > 0) ? context.getString(resId) : null;
	}

	@Override
	public String getId() {
		return String.valueOf(id);
	}

	@Override
	public String getDeveloperPropertyType() {
		return propertyType;
	}

	@Override
	public String getTitle() {
		return StringUtils.unescapeHtml(title, unescapedTitle);
	}

	@Override
	public String getDevelopmentName() {
		return StringUtils.unescapeHtml(developmentName, unescapedDevelopmentName);
	}

	@Override
	public String getDeveloperName() {
		return StringUtils.unescapeHtml(developerName, unescapedDeveloperName);
	}

	@Override
	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	@Override
	public String getCountryCode() {
		return countryCode;
	}

	@Override
	public IMediaContent[] getMediaContents() {
		return mediaContents;
	}

	@Override
	public int getImageCount() {
		// Every media entry counts as an image, and getVideoCount is fixed at 0.
		return (mediaContents == null) ? 0 : mediaContents.length;
	}

	@Override
	public int getVideoCount() {
		return 0;
	}

	@Override
	public String getDeveloperId() {
		return String.valueOf(userId);
	}

	@Override
	public String getWebpageUrl() {
		return url;
	}

	@Override
	public Double getLatitude() {
		return (location == null) ? null : location.getLatitude();
	}

	@Override
	public Double getLongitude() {
		return (location == null) ? null : location.getLongitude();
	}

	@Override
	public int getPropertyId() {
		return id;
	}

	@Override
	public String getCountry() {
		if (TextUtils.isEmpty(country)) {
			// The name is looked up from countryCode and cached. While the result is empty, each
			// call creates a new AppUtils and looks it up again.
			country = new AppUtils().getCountryName(countryCode);
		}
		return country;
	}

	@Override
	public String getTopYear() {
		return topYear;
	}

	@Override
	public String getLastPostDate(Context context) {
		// Returns null with no listing date. Otherwise the first formatted result is cached, and
		// the context is used only on that first call.
		if (TextUtils.isEmpty(listedOn)) {
			return null;
		}
		if (!TextUtils.isEmpty(formattedListedOn)) {
			return formattedListedOn;
		}
		formattedListedOn = DateUtil.toHumanReadableDate(listedOn, context);
		return formattedListedOn;
	}

	@Override
	public String getTrackedObjectId() {
		return getId();
	}

	@Override
	public String getTrackedOwnerId() {
		return getDeveloperId();
	}

	@Override
	public Trackable.InsightTrackedType getInsightTrackedType() {
		return Trackable.InsightTrackedType.DeveloperProject;
	}

	@Override
	public String getTrackedObjectName() {
		return getTitle();
	}

	@Override
	public String getTrackedOwnerName() {
		return getDeveloperName();
	}

	@Override
	public Trackable.OwnerType getTrackedOwnerType() {
		return Trackable.OwnerType.developer;
	}

	@Override
	public String getBasicInfo(Context context, int fieldId) {
		// Maps a layout field id to its display text and returns null for ids not listed. Zero
		// land area or psf is reported as null rather than "0".
		switch (fieldId) {
		case R.id.listing_listing_id:
			return getId();
		case R.id.listing_type:
			return getListingType(context);
		case R.id.listing_country:
			return getCountry();
		case R.id.listing_posted:
			return getLastPostDate(context);
		case R.id.listing_developer_name:
			return getDeveloperName();
		case R.id.listing_price:
			return getPriceInText();
		case R.id.listing_property_type:
			return getPropertyTypeLabel();
		case R.id.listing_land_area:
			int landArea = getLandArea();
			return landArea == 0 ? null : String.valueOf(landArea);
		case R.id.listing_psf:
			int psf = getPSF();
			return psf == 0 ? null : String.valueOf(psf);
		case R.id.listing_build_in:
			return getTopYear();
		case R.id.listing_tenure:
			return getTenure();
		}
		return null;
	}

	@Override
	public String getPropertyTypeLabel() {
		return propertyTypeLabel;
	}

	@Override
	public String getRegionCode() {
		return (location == null) ? null : location.getRegionCode();
	}

	@Override
	public String getDistrictCode() {
		return (location == null) ? null : location.getDistrictCode();
	}

	@Override
	public int getPSF() {
		return psf;
	}

	@Override
	public int getLandArea() {
		return landarea;
	}
}
