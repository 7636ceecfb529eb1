/*
 * Turns a Listing into a parcelable, display-ready search result. The constructor gives the
 * listing to a Helper, which reads localized strings, colours and a resource flag once from a
 * Context. The Helper then derives each formatted field (beds/baths, price, size, image gallery,
 * sticker text/icon/colour) from the listing currently set on it. The item keeps the results in
 * final fields, except the favourite flag, which setFavorite can change later. writeToParcel and
 * the Parcel constructor must handle fields in exactly the same order, after the superclass's own
 * state.
 */
package com.dormefen.android.apps.models;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.dormefen.android.apps.ObroLioApplication;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.util.ReferenceDataUtil;
import com.dormefen.android.apps.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * VO representing a search result item.
 *
 * Listing data is converted to this Android-specific model,
 * preprocessing attributes into Android-loadable entities
 * like thumbnails and layout-ready strings.
 */
public class SearchResultItem extends Viewable implements ISearchResultMapItem {

    /**
     * Ordered gallery built by createMediaContents: cover image first, then listing images, then
     * property images, with repeats dropped by the LinkedHashSet.
     */
    private final IMediaContent[] mediaContents;
    private final IMediaContent propertyCoverImage;
    private final String bedsBaths;
    private final String price;
    private final String pricePerArea;
    private final String sizeInfo;
    private final String propertyType;

    private final String title;
    private final String address;

    private final IMediaContent highQualityImage;
    private final String id;
    private final String propertyId;
    private final String listingTypeCode;

    /**
     * Boxed so a listing without a location keeps null coordinates instead of 0.0, and they are
     * parceled with writeValue so that null survives.
     */
    private final Double latitude;
    private final Double longitude;

    /**
     * The only non-final field, so setFavorite can change it after construction; it is parceled,
     * so the change carries across a parcel round trip.
     */
    private boolean isFavorite;

    private final boolean hasFloorplans;
    private final boolean hasPropertyReport;

    private final String trackedOwnerId;
    private final String trackedOwnerName;

    /**
     * Null when no sticker rule matches, while stickerIcon and stickerColor always hold a drawable
     * and a colour even then.
     */
    private final CharSequence sticker;
    private final int stickerIcon;
    private final int stickerColor;

    private final int tier;

    private final boolean shouldShowAgentProfile;
    private final String agentPhotoUrl;

    /**
     * The Context passed here is used only for the bed and bath plural strings; every other
     * resource was already read by the Helper's own constructor.
     */
    public SearchResultItem(Context context,
                            Helper helper, Listing listing) {
        if (listing == null) {
            throw new IllegalArgumentException("Parameter cannot be null.");
        }

        // Must run before any create call, because every Helper method reads the listing (and some
        // the media) that this stores.
        helper.setListing(listing);

        this.mediaContents = helper.createMediaContents();
        this.propertyCoverImage = helper.createPropertyCoverImage();

        this.bedsBaths = helper.createBedsBaths(context);
        this.price = helper.createPrice();
        // createSizeInfo at the next line computes the same price-per-area text again and appends
        // it to the area, so this field duplicates part of sizeInfo.
        this.pricePerArea = helper.createPricePerArea();
        this.sizeInfo = helper.createSizeInfo();
        // Resolved through the application instance rather than the context argument; null when
        // that instance is null or the listing has no property type code.
        this.propertyType = helper.createPropertyTypeAsync();

        this.title = helper.createTitle();
        this.address = helper.createAddress();
        this.highQualityImage = helper.createHighQualityImage();
        this.id = helper.createId();
        this.propertyId = helper.createPropertyId();
        this.listingTypeCode = helper.createListingTypeCode();
        this.latitude = helper.createLatitude();
        this.longitude = helper.createLongitude();
        // The initial favourite state comes from the listing's shortlisted flag.
        this.isFavorite = helper.createFavorite();

        this.hasFloorplans = helper.hasFloorplans();
        this.hasPropertyReport = helper.hasPropertyReport();

        this.trackedOwnerId = helper.createTrackedOwnerId();
        this.trackedOwnerName = helper.createTrackedOwnerName();

        this.sticker = helper.createSticker();
        this.stickerIcon = helper.createStickerIcon();
        this.stickerColor = helper.createStickerColor();

        this.tier = helper.createListingTier();

        this.shouldShowAgentProfile = helper.shouldShowAgentProfile();
        this.agentPhotoUrl = helper.createAgentPhotoUrl();
    }

    @Override
    public ItemType getItemType() {
        return ItemType.LISTING;
    }

    @Override
    public IMediaContent[] getMediaContents() {
        return mediaContents;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    private String getPricePerArea() {
        return pricePerArea;
    }

    @Override
    public IMediaContent getHighQualityImage() {
        return highQualityImage;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getViewableId() {
        // Returns the listing id, so the viewable id and the tracked object id
        // (getTrackedObjectId) are always the same value.
        return getId();
    }

    @Override
    public String getMarkerTitle() {
        return null;
    }

    public String getPropertyId() {
        return propertyId;
    }

    @Override
    public String getListingTypeCode() {
        return listingTypeCode;
    }

    @Override
    public String getPropertyType() {
        return propertyType;
    }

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
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public boolean hasFloorplans() {
        return hasFloorplans;
    }

    public boolean hasPropertyReport() {
        return hasPropertyReport;
    }

    // Trackable

    @Override
    public String getTrackedObjectId() {
        return id;
    }

    @Override
    public String getTrackedOwnerId() {
        return trackedOwnerId;
    }

    @Override
    public InsightTrackedType getInsightTrackedType() {
        return null;
    }

    @Override
    public String getTrackedObjectName() {
        return title;
    }

    @Override
    public ObjectType getTrackedObjectType() {
        return ObjectType.listing;
    }

    @Override
    public String getTrackedOwnerName() {
        return trackedOwnerName;
    }

    @Override
    public OwnerType getTrackedOwnerType() {
        return OwnerType.agent;
    }

    IMediaContent getPropertyCoverImage() {
        return propertyCoverImage;
    }

    @Override
    public String getBedsBaths() {
        return bedsBaths;
    }

    @Override
    public String getSizeInfo() {
        return sizeInfo;
    }

    @Override
    public String getSubtitle() {
        // The subtitle is the formatted price, which createPrice fills from the pretty price, then
        // the price type, then the price-on-ask text.
        return this.price;
    }

    public CharSequence getSticker() {
        return sticker;
    }

    public int getStickerIcon() {
        return stickerIcon;
    }

    public int getStickerColor() {
        return stickerColor;
    }

    public int getTier() {
        return tier;
    }

    public boolean shouldShowAgentProfile() {
        return shouldShowAgentProfile;
    }

    public String getAgentPhotoUrl() {
        return agentPhotoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass state goes first, matching super(in) at the start of the Parcel constructor.
        super.writeToParcel(dest, flags);
        // Read back with MediaContent.CREATOR, which matches the Helper building only MediaContent
        // instances for this array.
        dest.writeTypedArray(this.mediaContents, flags);
        dest.writeParcelable(this.propertyCoverImage, flags);
        dest.writeString(this.bedsBaths);
        dest.writeString(this.price);
        dest.writeString(this.pricePerArea);
        dest.writeString(this.sizeInfo);
        dest.writeString(this.propertyType);
        dest.writeString(this.title);
        dest.writeString(this.address);
        dest.writeParcelable(this.highQualityImage, flags);
        dest.writeString(this.id);
        dest.writeString(this.propertyId);
        dest.writeString(this.listingTypeCode);
        // writeValue is used instead of writeDouble because the coordinates can be null.
        dest.writeValue(this.latitude);
        dest.writeValue(this.longitude);
        // Booleans are stored as one byte each, 1 or 0, and read back as readByte() != 0.
        dest.writeByte(this.isFavorite ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasFloorplans ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasPropertyReport ? (byte) 1 : (byte) 0);
        dest.writeString(this.trackedOwnerId);
        dest.writeString(this.trackedOwnerName);
        // Paired with TextUtils.CHAR_SEQUENCE_CREATOR in the Parcel constructor, which keeps any
        // spans of the sticker text and restores a null sticker as null.
        TextUtils.writeToParcel(this.sticker, dest, flags);
        dest.writeInt(this.stickerIcon);
        dest.writeInt(this.stickerColor);

        // Everything from here on must stay in the same order as the last reads in the Parcel
        // constructor; a field added in one place must be added at the same position in the other.
        dest.writeInt(this.tier);
        dest.writeByte(this.shouldShowAgentProfile ? (byte) 1 : (byte) 0);
        dest.writeString(this.agentPhotoUrl);
    }

    /**
     * The Parcelable creator required by Android, delegating to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<SearchResultItem> CREATOR = new Parcelable.Creator<SearchResultItem>() {
        @Override
        public SearchResultItem createFromParcel(Parcel source) {
            return new SearchResultItem(source);
        }

        @Override
        public SearchResultItem[] newArray(int size) {
            return new SearchResultItem[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering either side shifts
     * every later value into the wrong field.
     */
    protected SearchResultItem(Parcel in) {
        super(in);
        this.mediaContents = in.createTypedArray(MediaContent.CREATOR);
        // Uses MediaContent's class loader because the Helper only ever writes MediaContent
        // instances here.
        this.propertyCoverImage = in.readParcelable(MediaContent.class.getClassLoader());
        this.bedsBaths = in.readString();
        this.price = in.readString();
        this.pricePerArea = in.readString();
        this.sizeInfo = in.readString();
        this.propertyType = in.readString();
        this.title = in.readString();
        this.address = in.readString();
        this.highQualityImage = in.readParcelable(MediaContent.class.getClassLoader());
        this.id = in.readString();
        this.propertyId = in.readString();
        this.listingTypeCode = in.readString();
        // readValue returns Object, so the cast is needed; a null written at 294 comes back as
        // null.
        this.latitude = (Double) in.readValue(Double.class.getClassLoader());
        this.longitude = (Double) in.readValue(Double.class.getClassLoader());
        this.isFavorite = in.readByte() != 0;
        this.hasFloorplans = in.readByte() != 0;
        this.hasPropertyReport = in.readByte() != 0;
        this.trackedOwnerId = in.readString();
        this.trackedOwnerName = in.readString();

        // stickerIcon and stickerColor are written right after the sticker text, so they must be
        // read right after it as well.
        this.sticker = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this.stickerIcon = in.readInt();
        this.stickerColor = in.readInt();

        this.tier = in.readInt();
        this.shouldShowAgentProfile = in.readByte() != 0;
        this.agentPhotoUrl = in.readString();
    }

    /**
     * Reads every resource once in its constructor, so one Helper can serve many listings as long
     * as setListing is called before each item is built. It keeps the current listing in fields,
     * so one instance must not build two items at the same time.
     */
    public static class Helper {
        private static final String REFERENCE_KEY = "reference";
        private static final String REFERENCE_LAND_AREA = "landArea";
        /**
         * Joins the parts of beds/baths and size info, giving for example "3 beds • 2 baths" when
         * those are the plural texts.
         */
        private static final String BULLET_DELIMITER = " \u2022 ";

        private final String STRING_BEDS_STUDIO;
        private final String STRING_BEDS_RENTAL;
        private final String STRING_PRICE_ON_ASK;
        private final String STRING_BUILT_UP;
        private final String STRING_LAND_AREA;
        private final String STRING_FLOOR_AREA_UNIT;
        private final String STRING_LAND_AREA_UNIT;
        private final String STRING_APP_AREA_UNIT;
        private final String STRING_FLAG_FEATURED;
        private final String STRING_FLAG_COMPANY;
        private final String STRING_FLAG_FEATURED_AGENT;
        private final String STRING_FLAG_AUCTION;

        /**
         * When false, corporate listings get neither the company sticker nor the corporate colour.
         */
        private final boolean BOOL_DISPLAY_COMPANY_LISTINGS;

        private final int COLOR_DEFAULT;
        private final int COLOR_FEATURED_AGENT;
        private final int COLOR_CORPORATE;

        /**
         * Set by setListing; null until then, so any create call made before setListing fails.
         */
        private Listing listing;
        /**
         * Cached from the listing; createHighQualityImage reads media from the listing again
         * instead of using this field.
         */
        private Listing.Media media;

        public Helper(Context context) {
            final Resources resources = context.getResources();

            this.STRING_BEDS_STUDIO = context.getString(R.string.bedrooms_filter_studio);
            this.STRING_BEDS_RENTAL = context.getString(R.string.bedrooms_filter_room_rental);
            this.STRING_PRICE_ON_ASK = context.getString(R.string.price_on_ask);
            this.STRING_BUILT_UP = context.getString(R.string.listing_area_built_up);
            this.STRING_LAND_AREA = context.getString(R.string.listing_area_land_area);
            this.STRING_FLOOR_AREA_UNIT = context.getString(R.string.API_FLOOR_AREA_UNIT_PARA);
            this.STRING_LAND_AREA_UNIT = context.getString(R.string.API_LAND_AREA_UNIT_PARA);
            this.STRING_APP_AREA_UNIT = context.getString(R.string.APPLICATION_AREA_UNIT);

            this.STRING_FLAG_FEATURED = context.getString(R.string.flags_listing_featured);
            this.STRING_FLAG_COMPANY = context.getString(R.string.flags_listing_company);
            this.STRING_FLAG_FEATURED_AGENT = context.getString(R.string.flags_listing_featuredagent);
            this.STRING_FLAG_AUCTION = context.getString(R.string.flags_listing_auction);

            this.BOOL_DISPLAY_COMPANY_LISTINGS = resources.getBoolean(R.bool.display_company_listings);

            this.COLOR_DEFAULT = ContextCompat.getColor(context, R.color.accent);
            this.COLOR_FEATURED_AGENT = ContextCompat.getColor(context, R.color.accent_yellow);
            this.COLOR_CORPORATE = ContextCompat.getColor(context, R.color.accent_green);
        }

        void setListing(Listing listing) {
            this.listing = listing;
            this.media = listing.getMedia();
        }

        String createTitle() {
            return this.listing.getTitle();
        }

        /**
         * Takes the floor area in the configured unit, or the land area if there is no floor area,
         * then the price per area. Each part is added only when it is non-empty, so with floor
         * area "1,200 sqft" and price per area "$500 psf" the result is "1,200 sqft • $500 psf".
         * With only one of the two, the result is that part alone.
         */
        String createSizeInfo() {
            final List<String> areas = new ArrayList<>();

            String area = getArea(true);
            if (TextUtils.isEmpty(area)) {
                area = getArea(false);
            }
            if (!TextUtils.isEmpty(area)) {
                areas.add(area);
            }

            String pricePerArea = createPricePerArea();
            if (!TextUtils.isEmpty(pricePerArea)) {
                areas.add(pricePerArea);
            }

            return StringUtils.join(BULLET_DELIMITER, areas);
        }

        /**
         * Falls back in order: the listing's pretty price, then the pretty name of the price type,
         * then the localized price-on-ask text when neither is available.
         */
        String createPrice() {
            String result = this.listing.getPrettyPrice();

            if (TextUtils.isEmpty(result)) {
                // try to extract from price object, else not available
                Listing.Price price = this.listing.getPrice();
                if (price != null && price.getType() != null &&
                        !TextUtils.isEmpty(price.getType().getPretty())) {
                    result = price.getType().getPretty();
                } else {
                    result = STRING_PRICE_ON_ASK;
                }
            }

            return result;
        }

        /**
         * Bedrooms -1 shows the room-rental text, 0 shows the studio text and any other count
         * shows the count_beds plural. Bathrooms are added only when present and non-zero. So 3
         * beds with 0 baths gives just the bed text, and no bedroom value with 2 baths gives just
         * the bath text.
         */
        String createBedsBaths(Context context) {
            final List<String> list = new ArrayList<>();
            final Integer bedroomsInt = getBedrooms();
            if (bedroomsInt != null) {
                switch (bedroomsInt) {
                    case -1: // room rental
                        list.add(this.STRING_BEDS_RENTAL);
                        break;
                    case 0:
                        list.add(this.STRING_BEDS_STUDIO);
                        break;
                    default:
                        // The first count picks the plural form and the second fills the number
                        // placeholder in the string.
                        list.add(context.getResources().getQuantityString(R.plurals.count_beds, bedroomsInt, bedroomsInt));
                        break;
                }
            }

            final Integer bathroomsInt = getBathrooms();
            if (bathroomsInt != null && bathroomsInt != 0) {
                list.add(context.getResources().getQuantityString(R.plurals.count_baths, bathroomsInt, bathroomsInt));
            }

            return StringUtils.join(BULLET_DELIMITER, list);
        }

        /**
         * Only the first property image is considered; if its 550 URL is empty the result is null,
         * and later property images are not tried.
         */
        IMediaContent createPropertyCoverImage() {
            IMediaContent mediaContent = null;
            if (media != null && media.getPropertyImages() != null && media.getPropertyImages().length != 0) {
                Listing.ImageMedia propertyImage = media.getPropertyImages()[0];
                String imagePropertyUrl = propertyImage.getV550();
                if (!TextUtils.isEmpty(imagePropertyUrl)) {
                    mediaContent = new MediaContent(imagePropertyUrl, IMediaContent.Type.IMAGE);
                }
            }
            return mediaContent;
        }

        /**
         * The LinkedHashSet keeps insertion order, so the cover image stays first and listing
         * images come before property images; images with an empty 550 URL are skipped in both
         * loops.
         */
        IMediaContent[] createMediaContents() {
            final Set<IMediaContent> mediaContentsList = new LinkedHashSet<>();

            IMediaContent coverImage = createHighQualityImage();
            if (coverImage != null) {
                mediaContentsList.add(coverImage);
            }

            if (media != null && media.getListingImages() != null && media.getListingImages().length > 0) {
                for (Listing.ImageMedia mediaItem : media.getListingImages()) {
                    if (!TextUtils.isEmpty(mediaItem.getV550())) {
                        mediaContentsList.add(new MediaContent(mediaItem.getV550(), IMediaContent.Type.IMAGE));
                    }
                }
            }
            if (media != null && media.getPropertyImages() != null && media.getPropertyImages().length > 0) {
                for (Listing.ImageMedia mediaItem : media.getPropertyImages()) {
                    if (!TextUtils.isEmpty(mediaItem.getV550())) {
                        mediaContentsList.add(new MediaContent(mediaItem.getV550(), IMediaContent.Type.IMAGE));
                    }
                }
            }

            // The array is sized to the set, so the result has no trailing nulls and is empty when
            // no image was found.
            return mediaContentsList.toArray(new IMediaContent[mediaContentsList.size()]);
        }

        /**
         * Gets the area text in the configured unit.
         *
         * @param isFloorArea true to get floor area, otherwise get land area
         * @return the area text, or null if none matches the unit
         */
        private String getArea(boolean isFloorArea) {
            // Returns the text of the first entry whose unit exactly matches the API unit string
            // for floor or land area and whose text is non-empty. It returns null if the sizes,
            // the array or a match is missing.
            String areaUnitPara;
            String value;

            if (isFloorArea) {
                areaUnitPara = this.STRING_FLOOR_AREA_UNIT;
            } else {
                areaUnitPara = this.STRING_LAND_AREA_UNIT;
            }

            Listing.Sizes sizes = this.listing.getSizes();
            if (sizes != null) {
                Listing.AreaSize[] areaSizeArray;
                if (isFloorArea) {
                    areaSizeArray = sizes.getFloorArea();
                } else {
                    areaSizeArray = sizes.getLandArea();
                }

                if (areaSizeArray != null) {
                    for (Listing.AreaSize areaSize : areaSizeArray) {
                        // Calling equals on the resource string means an entry with a null unit
                        // simply does not match.
                        if (areaUnitPara.equals(areaSize.getUnit()) && ! TextUtils.isEmpty(areaSize.getText())) {
                            value = areaSize.getText();
                            return value;
                        }
                    }
                }
            }

            return null;
        }

        public String createAddress() {
            String result;
            Listing.Location location = this.listing.getLocation();
            if (location == null) {
                result = null;
            } else {
                result = location.getFullAddress();
            }

            return result;
        }

        /**
         * The price's per-area map names, under the "reference" key, which set of per-area sizes
         * applies: "landArea" (any case) picks land area, and any other value picks floor area.
         * The first non-null size whose lowercased unit is contained in the lowercased application
         * unit supplies the text. For example, unit "PSF" matches an application unit of "psf".
         */
        String createPricePerArea() {
            String result = null; // do not assume human friendly string

            // get corresponding floor/land area for human readable value
            Listing.Price price = this.listing.getPrice();
            Listing.PricePerArea pricePerArea = this.listing.getPricePerArea();

            if (price != null &&
                    price.getPricePerArea() != null &&
                    price.getPricePerArea().containsKey(REFERENCE_KEY) &&
                    pricePerArea != null) {

                String pricePerAreaReference = (String) price.getPricePerArea().get(REFERENCE_KEY);
                if (!TextUtils.isEmpty(pricePerAreaReference)) {
                    Listing.Size[] pricePerAreaArray;
                    if (REFERENCE_LAND_AREA.equalsIgnoreCase(pricePerAreaReference)) {
                        pricePerAreaArray = pricePerArea.getLandArea();
                    } else {
                        pricePerAreaArray = pricePerArea.getFloorArea();
                    }

                    // Lowercased once here so that the comparison in the loop ignores case on both
                    // sides.
                    String areaUnit = STRING_APP_AREA_UNIT.toLowerCase();
                    if (pricePerAreaArray != null) {
                        for (Listing.Size size : pricePerAreaArray) {
                            if (size != null && !TextUtils.isEmpty(size.getUnit()) && areaUnit.contains(size.getUnit()
                                    .toLowerCase())) {
                                result = size.getText();
                                break;
                            }
                        }
                    }
                }
            }

            return result; // return null if PricePerAreas are nil or reference/humanFriendly string not found
        }

        /**
         * Uses the 550 URL of the listing's cover image; null when the listing has no media or no
         * cover image.
         */
        IMediaContent createHighQualityImage() {
            MediaContent mediaContent = null;
            Listing.Media media = this.listing.getMedia();
            if (media != null && media.getCoverImage() != null) {
                final Listing.ImageMedia coverImage = media.getCoverImage();
                mediaContent = new MediaContent(coverImage.getV550(), IMediaContent.Type.IMAGE);
            }
            return mediaContent;
        }

        public String createId() {
            return this.listing.getId();
        }

        public String createPropertyId() {
            return this.listing.getPropertyId();
        }

        public String createListingTypeCode() {
            return this.listing.getTypeCode();
        }

        /**
         * Maps the property type code to a display name through ReferenceDataUtil. The lookup runs
         * on the calling thread, with the application instance as its Context.
         */
        String createPropertyTypeAsync() {
            String result = null;
            String propertyTypeCode = this.listing.getPropertyTypeCode();
            Context context = ObroLioApplication.getInstance();
            if (context != null) {
                if (!TextUtils.isEmpty(propertyTypeCode)) {
                    result = ReferenceDataUtil.getPropertyType(context, propertyTypeCode);
                }
            }
            return result;
        }

        /**
         * intValue truncates toward zero, so 2.5 bedrooms becomes 2 and takes the default plural
         * branch.
         */
        private Integer getBedrooms() {
            Integer bedrooms = null;
            Listing.Sizes sizes = this.listing.getSizes();
            if (sizes != null && sizes.getBedrooms() != null) {
                final Double bedroomsDouble = sizes.getBedrooms().getValue();
                if (bedroomsDouble != null) {
                    bedrooms = bedroomsDouble.intValue();
                }
            }
            return bedrooms;
        }

        private Integer getBathrooms() {
            Integer bathrooms = null;
            Listing.Sizes sizes = this.listing.getSizes();
            if (sizes != null && sizes.getBathrooms() != null) {
                final Double bathroomsDouble = sizes.getBathrooms().getValue();
                if (bathroomsDouble != null) {
                    // Unboxing and then casting also truncates toward zero, so 1.5 bathrooms
                    // becomes 1.
                    bathrooms = (int) ((double) bathroomsDouble);
                }
            }
            return bathrooms;
        }

        Double createLatitude() {
            Double lat;
            Listing.Location location = this.listing.getLocation();
            if (location == null) {
                lat = null;
            } else {
                lat = location.getLatitude();
            }

            return lat;
        }

        Double createLongitude() {
            Double lng;
            Listing.Location location = this.listing.getLocation();
            if (location == null) {
                lng = null;
            } else {
                lng = location.getLongitude();
            }

            return lng;
        }

        boolean createFavorite() {
            return this.listing.isShortlisted();
        }

        /**
         * The first rule that matches wins: featured, then company (only when the display flag is
         * on), then featured agent, then auction. The result is null when none applies.
         */
        CharSequence createSticker() {
            // order matters! listingFeatured > listingCompany > listingFeaturedAgent > listingAuction
            return this.listing.isFeaturedListing() ? STRING_FLAG_FEATURED :
                    isCompanyListing() ? STRING_FLAG_COMPANY :
                            this.isFeaturedAgentListing() ? STRING_FLAG_FEATURED_AGENT :
                                    this.listing.isAccountTypeAuction() ? STRING_FLAG_AUCTION : null;
        }

        /**
         * Only a featured-agent listing that no earlier rule claims gets the agent mark. Every
         * other case, including no sticker at all, gets the featured drawable.
         */
        int createStickerIcon() {
            // order matters! same precedence as the sticker text
            return this.listing.isFeaturedListing() ? R.drawable.featured :
                    isCompanyListing() ? R.drawable.featured :
                            this.isFeaturedAgentListing() ? R.drawable.ic_featured_agent_mark :
                                    this.listing.isAccountTypeAuction() ? R.drawable.featured : R.drawable.featured;
        }

        /**
         * The colour uses its own precedence, with featured agent first. A featured listing that
         * is also a featured-agent listing shows the featured text in the yellow accent. A listing
         * that is both featured and corporate gets the default accent, not green.
         */
        int createStickerColor() {
            return isFeaturedAgentListing() ? COLOR_FEATURED_AGENT :
                    isCompanyListing() && !this.listing.isFeaturedListing() ? COLOR_CORPORATE : COLOR_DEFAULT;
        }

        int createListingTier() {
            return this.listing.getTier();
        }

        boolean shouldShowAgentProfile() {
            return this.listing.shouldShowAgentProfile();
        }

        String createAgentPhotoUrl() {
            // Read from the media cached by setListing; null when the listing has no media.
            return media == null ? null : media.getAgentPhoto();
        }

        private boolean isCompanyListing() {
            // Requires both the resource flag and a corporate account type, so turning the flag
            // off removes the company sticker and the green colour together.
            return BOOL_DISPLAY_COMPANY_LISTINGS && this.listing.isAccountTypeCorporate();
        }

        private boolean isFeaturedAgentListing() {
            return this.listing.isPropertySpecialistListing();
        }

        boolean hasFloorplans() {
            return this.listing.isWithFloorPlans();
        }

        boolean hasPropertyReport() {
            return this.listing.hasFreePropertyReport();
        }

        String createTrackedOwnerId() {
            return this.listing.getAgentId();
        }

        String createTrackedOwnerName() {
            return this.listing.getAgentName();
        }
    }

}
