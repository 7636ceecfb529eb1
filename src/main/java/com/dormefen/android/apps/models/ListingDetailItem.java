/*
 * Turns a parsed ListingDetails record into a flat, display-ready listing and carries it between
 * Android components as a Parcel. The nested Mapper reads the raw record and handles null checks,
 * HTML unescaping, fallback text and resource-based formatting. The constructor calls each Mapper
 * getter once to fill the final fields. The nested AgentInfo follows the same pattern with its own
 * Mapper to hold agent and agency contact data. After construction the item only hands out stored
 * values, apart from a tracking extras map built on first request, and writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.dormefen.android.apps.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.util.AgentInfoUtils;
import com.dormefen.android.apps.util.DateUtil;
import com.dormefen.android.apps.util.ReferenceDataUtil;
import com.dormefen.android.apps.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The listing itself is the tracked object, with its agent as the tracked owner and as the
 * contact.
 */
public class ListingDetailItem implements Contactable, ExtendedTrackable, ImageSummaryProvider {

	private static final String TAG = ListingDetailItem.class.getSimpleName();

	/**
	 * Rebuilds items through the Parcel constructor, which must read fields in exactly the order
	 * writeToParcel writes them.
	 */
	public static final Parcelable.Creator<ListingDetailItem> CREATOR = new Parcelable.Creator<ListingDetailItem>() {
		@Override
		public ListingDetailItem createFromParcel(Parcel source) {
			return new ListingDetailItem(source);
		}

		@Override
		public ListingDetailItem[] newArray(int size) {
			return new ListingDetailItem[size];
		}
	};

	// Properties
	private final String id;
	private final String type;
	private final String typeCode;
	private final String title;
	private final String description;
	private final IMediaContent[] mediaContents;
	private final String address;
	private final String region;
	private final String districtCode;
	private final String districtText;
	private final String postalCode;
	private final String price;
	private final String pricePerArea;
	private final String size;
	private final String bedrooms;
	private final String bathrooms;
	private final String leaseTerm;
	/**
	 * Counts only non-empty image URLs from the listing, property and floor plan groups. The cover
	 * fallback that getMediaContents may add is not counted, so this can be 0 while mediaContents
	 * holds one entry.
	 */
	private final int imageCount;
	/**
	 * Videos and virtual tours are counted together here.
	 */
	private final int videoCount;
	private final String propertyId;
	private final String propertyName;
	private final String propertyType;
	private final String propertySubType;
	private final String propertyDeveloper;
	private final String propertyTenure;
	private final String propertyCompletion;
	private final String lastPostedDate;
	private final String electricitySupply;
	private final String[] amenities;
	private final String[] facilities;
	private final String unitFurnishing;
	private final String url;
	private final Double latitude;
	private final Double longitude;
	/**
	 * Both flags come from the property's typeGroup code in the Mapper ("H" for hdb, "N" for
	 * condo), so at most one of them is true.
	 */
	private final boolean hdb;
	private final boolean condo;
	private final String trackOwnerId;
	private final String trackOwnerName;
	private final IAgentInfo agentInfo;
	/**
	 * Copied straight from the record and exposed only through the tracking extras.
	 */
	private final int tier;

	// For studio
	static final int STUDIO_BEDROOMS = 0;

	// For room rental
	static final int ROOM_RENTAL_BEDROOMS = -1;

	/**
	 * Not final and not written to the Parcel: getTrackableExtras builds it lazily, so an
	 * unparcelled copy rebuilds it from tier.
	 */
	private Map<String, String> trackableExtras;

	/**
	 * Reads one ListingDetails record for the ListingDetailItem constructor, which calls each
	 * getter once. Most getters return null when the part of the record they read is missing.
	 * Getters that take a Context resolve strings and flags from resources.
	 */
	public static class Mapper {
		/**
		 * Key looked up in price.pricePerArea. Its value selects the land-area list when it equals
		 * REFERENCE_LAND_AREA ignoring case, and the floor-area list otherwise.
		 */
		private static final String REFERENCE_KEY = "reference";
		private static final String REFERENCE_LAND_AREA = "landArea";
		ListingDetails listingDetails;

		/**
		 * One StringRef per unescaped field, passed to StringUtils.unescapeHtml together with the
		 * raw text.
		 */
		private final StringUtils.StringRef
				unescapedTitle = new StringUtils.StringRef(),
				unescapedDescription = new StringUtils.StringRef(),
				unescapedAddress = new StringUtils.StringRef(),
				unescapedRegion = new StringUtils.StringRef(),
				unescapedFurnishingText = new StringUtils.StringRef(),
				unescapedAgentName = new StringUtils.StringRef(),
				unescapedPropertyName = new StringUtils.StringRef();

		public Mapper(ListingDetails listingDetails) {
			this.listingDetails = listingDetails;
		}

		String getId() {
			return listingDetails.id;
		}

		String getType() {
			return listingDetails.typeText;
		}

		String getTypeCode() {
			return listingDetails.typeCode;
		}

		String getTitle() {
			return StringUtils.unescapeHtml(listingDetails.localizedTitle, unescapedTitle);
		}

		String getDescription() {
			return StringUtils.unescapeHtml(listingDetails.localizedDescription, unescapedDescription);
		}

		/**
		 * Builds the gallery in a fixed order: listing images, property images, floor plans,
		 * videos, then virtual tours. Entries whose URL or embed HTML is empty are skipped.
		 * Example: two listing images, one property image with an empty URL and one video give
		 * three entries, with the images first. Returns an empty array, not null, when nothing
		 * qualifies and there is no cover.
		 */
		IMediaContent[] getMediaContents() {
			List<IMediaContent> mediaContents = new ArrayList<IMediaContent>();

			ListingDetails.Media media = listingDetails.media;

			// Images from listing
			if (media != null && media.listing != null && media.listing.length > 0) {
				for (ListingDetails.ImageMedia mediaItem : media.listing) {
					if (!TextUtils.isEmpty(mediaItem.V550)) {
						mediaContents.add(new MediaContent(mediaItem.V550, mediaItem.caption, IMediaContent.Type.IMAGE));
					}
				}
			}

			// Images from property
			if (media != null && media.property != null && media.property.length > 0) {
				for (ListingDetails.ImageMedia mediaItem : media.property) {
					if (!TextUtils.isEmpty(mediaItem.V550)) {
						mediaContents.add(new MediaContent(mediaItem.V550, mediaItem.caption, IMediaContent.Type.IMAGE));
					}
				}
			}

			// Images for floor plan
			if (media != null && media.listingFloorplans != null && media.listingFloorplans.length > 0) {
				for (ListingDetails.ImageMedia mediaItem : media.listingFloorplans) {
					if (!TextUtils.isEmpty(mediaItem.V550)) {
						mediaContents.add(new MediaContent(mediaItem.V550, mediaItem.caption, IMediaContent.Type.IMAGE));
					}
				}
			}

			// Videos from listing
			if (media != null && media.listingVideos != null && media.listingVideos.length > 0) {
				for (ListingDetails.EmbedMedia mediaItem : media.listingVideos) {
					if (!TextUtils.isEmpty(mediaItem.embed_html)) {
						mediaContents.add(new MediaContent(mediaItem.embed_html, mediaItem.caption, IMediaContent.Type.VIDEO));
					}
				}
			}
			// Virtual tours use the embed HTML like videos but are tagged TOUR, and they come
			// after the videos.
			if (media != null && media.listingVirtualTours != null && media.listingVirtualTours.length > 0) {
				for (ListingDetails.EmbedMedia mediaItem : media.listingVirtualTours) {
					if (!TextUtils.isEmpty(mediaItem.embed_html)) {
						mediaContents.add(new MediaContent(mediaItem.embed_html, mediaItem.caption, IMediaContent.Type.TOUR));
					}
				}
			}

			// if there is no image or video, add high quality image
			if (mediaContents.isEmpty()) {
				// The cover is only a fallback: once any other entry survives the filters it is
				// never added.
				IMediaContent coverImage = getHighQualityImage();
				if (coverImage != null) {
					mediaContents.add(coverImage);
				}
			}

			return mediaContents.toArray(new IMediaContent[mediaContents.size()]);
		}

		/**
		 * Returns the cover as a single image without a caption, or null when there is no media or
		 * no cover.
		 */
		private IMediaContent getHighQualityImage() {
			ListingDetails.Media media = listingDetails.media;
			return media != null && media.cover != null ? new MediaContent(media.cover.V550, IMediaContent.Type.IMAGE) : null;
		}

		String getAddress() {
			return listingDetails.location != null ? StringUtils.unescapeHtml(listingDetails.location.fullAddress, unescapedAddress) : null;
		}

		String getRegion() {
			return listingDetails.location != null ? StringUtils.unescapeHtml(listingDetails.location.regionText, unescapedRegion) : null;
		}

		String getDistrictCode() {
			return listingDetails.location != null ? listingDetails.location.districtCode : null;
		}

		String getDistrictText() {
			return listingDetails.location != null ? listingDetails.location.districtText : null;
		}

		String getPostalCode() {
			return listingDetails.location != null ? listingDetails.location.postalCode : null;
		}

		/**
		 * Starts from the localized "price on ask" text and replaces it with price.pretty, or with
		 * price.type.pretty when pretty is empty, so the result always holds text from one of
		 * these three sources. Example: an empty pretty with type.pretty set returns type.pretty.
		 */
		String getPrice(Context context) {
			String price = context.getString(R.string.price_on_ask);

			if (listingDetails.price != null) {
				if (!TextUtils.isEmpty(listingDetails.price.pretty)) {
					price = listingDetails.price.pretty;
				} else if (listingDetails.price.type != null && !TextUtils.isEmpty(listingDetails.price.type.pretty)) {
					price = listingDetails.price.type.pretty;
				}
			}

			return price;
		}

		/**
		 * Needs a "reference" entry in price.pricePerArea and a non-null pricePerArea block, and
		 * returns null otherwise. The reference picks the land-area or floor-area list. The first
		 * entry whose unit occurs inside the application's area unit text supplies the result,
		 * with both compared in lower case.
		 */
		String getPricePerArea(Context context) {
			String pricePerSquareText = null;
			ListingDetails.Price price = listingDetails.price;
			ListingDetails.PricePerArea sizes = listingDetails.pricePerArea;
			String pricePerAreaReference;
			if (price != null && price.pricePerArea != null && price.pricePerArea.containsKey(REFERENCE_KEY) && sizes != null) {
				pricePerAreaReference = price.pricePerArea.get(REFERENCE_KEY);
				if (!TextUtils.isEmpty(pricePerAreaReference)) {
					ListingDetails.Size[] pricePerAreaArray;
					if (REFERENCE_LAND_AREA.equalsIgnoreCase(pricePerAreaReference)) {
						pricePerAreaArray = sizes.landArea;
					} else {
						pricePerAreaArray = sizes.floorArea;
					}

					// Get the default area unit for the application.
					String areaUnit = context.getResources().getString(R.string.APPLICATION_AREA_UNIT).toLowerCase();
					if (pricePerAreaArray != null) {
						for (ListingDetails.Size unitSize : pricePerAreaArray) {
							// This uses contains rather than equals, so a unit matches when it is
							// a substring of the lower-cased resource text. With a resource of
							// "sqft", a unit of "SQFT" matches, and so would "ft".
							if (unitSize != null && !TextUtils.isEmpty(unitSize.unit) && areaUnit.contains(unitSize.unit.toLowerCase())) {
								return unitSize.text;
							}
						}
					}
				}
			}
			return pricePerSquareText;
		}

		/**
		 * Joins the built-up and land sizes with " / ", each followed by a localized label in
		 * parentheses, and leaves out any missing part. Example: built-up text "A" and land text
		 * "B" give "A (built-up label) / B (land label)".
		 */
		String getSize(Context context) {
			List<String> sizes = new ArrayList<String>();

			String builtupSize = getArea(context, true);
			if (!TextUtils.isEmpty(builtupSize)) {
				sizes.add(builtupSize + " (" + context.getString(R.string.listing_area_built_up) + ')');
			}

			String landSize = getArea(context, false);
			if (!TextUtils.isEmpty(landSize)) {
				sizes.add(landSize + " (" + context.getString(R.string.listing_area_land_area) + ')');
			}

			return StringUtils.join(" / ", sizes);
		}

		/**
		 * Picks the floor or land area list and returns the text of the first entry whose unit
		 * equals the API unit string from resources, compared case-sensitively. Entries with empty
		 * text are skipped and the search goes on. Returns null when sizes, the list or a match is
		 * absent.
		 */
		private String getArea(Context context, boolean isBuiltup) {
			String size = null;
			String AREA_UNIT_PARA = context.getString(isBuiltup ? R.string.API_FLOOR_AREA_UNIT_PARA : R.string.API_LAND_AREA_UNIT_PARA);
			ListingDetails.Sizes sizes = listingDetails.sizes;
			if (sizes != null) {
				ListingDetails.AreaSize[] sizeArray = isBuiltup ? sizes.floorArea : sizes.landArea;
				if (sizeArray != null) {
					for (ListingDetails.AreaSize areaSize : sizeArray) {
						if (AREA_UNIT_PARA.equals(areaSize.unit) && !TextUtils.isEmpty(areaSize.text)) {
							size = areaSize.text;
							break;
						}
					}
				}
			}
			return size;
		}

		/**
		 * The Double from the API is truncated by intValue before matching. 0 gives the studio
		 * label, -1 gives the room rental label, and any other number gives its digits, so 3.0
		 * gives "3" and 2.5 gives "2". Returns null when the value is missing.
		 */
		String getBedrooms(Context context) {
			String bedroomsText = null;
			ListingDetails.Sizes sizes = listingDetails.sizes;
			if (sizes != null && sizes.bedrooms != null && sizes.bedrooms.value != null) {
				Double bedroomsCount = sizes.bedrooms.value;
				switch (bedroomsCount.intValue()) {
				case STUDIO_BEDROOMS:
					bedroomsText = context.getString(R.string.bedrooms_filter_studio);
					break;
				case ROOM_RENTAL_BEDROOMS:
					bedroomsText = context.getString(R.string.bedrooms_filter_room_rental);
					break;
				default:
					bedroomsText = String.valueOf(bedroomsCount.intValue());
					break;
				}
			}
			return bedroomsText;
		}

		/**
		 * Zero bathrooms is treated like a missing value and yields null. Otherwise it returns the
		 * truncated count, so 2.0 gives "2".
		 */
		String getBathrooms() {
			String bathroomsText = null;
			ListingDetails.Sizes sizes = listingDetails.sizes;
			if (sizes != null && sizes.bathrooms != null && sizes.bathrooms.value != null
					&& sizes.bathrooms.value.intValue() != 0) {
				Double bathroomsCount = sizes.bathrooms.value;
				bathroomsText = String.valueOf(bathroomsCount.intValue());
			}
			return bathroomsText;
		}

		/**
		 * Only a typeCode of exactly "RENT" keeps the lease term. Every other type, including a
		 * null type code, gives null.
		 */
		String getLeaseTerm() {
			return !TextUtils.equals("RENT", listingDetails.typeCode) ?
					null : listingDetails.leaseTermText;
		}

		/**
		 * Repeats the three image loops of getMediaContents, so the count matches the image
		 * entries there apart from the cover fallback.
		 */
		int getImageCount() {
			int imageCount = 0;
			ListingDetails.Media media;

			media = listingDetails.media;
			if (media != null && media.listing != null && media.listing.length > 0) {
				for (ListingDetails.ImageMedia mediaItem : media.listing) {
					if (!TextUtils.isEmpty(mediaItem.V550)) {
						imageCount++;
					}
				}
			}

			if (media != null && media.property != null && media.property.length > 0) {
				for (ListingDetails.ImageMedia mediaItem : media.property) {
					if (!TextUtils.isEmpty(mediaItem.V550)) {
						imageCount++;
					}
				}
			}

			if (media != null && media.listingFloorplans != null && media.listingFloorplans.length > 0) {
				for (ListingDetails.ImageMedia mediaItem : media.listingFloorplans) {
					if (!TextUtils.isEmpty(mediaItem.V550)) {
						imageCount++;
					}
				}
			}
			return imageCount;
		}

		/**
		 * Uses the same empty-HTML filter as getMediaContents, so the count matches its VIDEO and
		 * TOUR entries.
		 */
		int getVideoCount() {
			int videoCount = 0;
			ListingDetails.Media media;

			media = listingDetails.media;
			if (media != null && media.listingVideos != null && media.listingVideos.length > 0) {
				for (ListingDetails.EmbedMedia mediaItem : media.listingVideos) {
					if (!TextUtils.isEmpty(mediaItem.embed_html)) {
						videoCount++;
					}
				}
			}

			media = listingDetails.media;
			if (media != null && media.listingVirtualTours != null && media.listingVirtualTours.length > 0) {
				for (ListingDetails.EmbedMedia mediaItem : media.listingVirtualTours) {
					if (!TextUtils.isEmpty(mediaItem.embed_html)) {
						videoCount++;
					}
				}
			}
			return videoCount;
		}

		/**
		 * String.valueOf runs only on a non-null id, so a missing id gives null rather than the
		 * text "null".
		 */
		String getPropertyId() {
			return listingDetails.property != null && listingDetails.property.id != null ?
					String.valueOf(listingDetails.property.id) : null;
		}

		String getPropertyName() {
			return listingDetails.property != null ? StringUtils.unescapeHtml(listingDetails.property.name, unescapedPropertyName) : null;
		}

		/**
		 * Maps the property's typeGroup code to a display label through ReferenceDataUtil.
		 */
		String getPropertyType(Context context) {
			return listingDetails.property != null ?
					ReferenceDataUtil.getPropertyGroupLabel(context, listingDetails.property.typeGroup) : null;
		}

		String getPropertySubType() {
			return listingDetails.property != null ? listingDetails.property.typeText : null;
		}

		String getPropertyDeveloper() {
			return listingDetails.property != null ? listingDetails.property.developer : null;
		}

		String getPropertyTenure() {
			return listingDetails.property != null ? listingDetails.property.tenureText : null;
		}

		/**
		 * The completion year is kept only when typeCode is "SALE". Other types get null even when
		 * topYear is set.
		 */
		String getPropertyCompletion() {
			return listingDetails.property != null && TextUtils.equals("SALE", listingDetails.typeCode) ? listingDetails.property.topYear : null;
		}

		/**
		 * DateUtil formats the date only when the date text is non-empty.
		 */
		String getLastPostedDate(Context context) {
			ListingDetails.Dates dates = listingDetails.dates;
			return dates != null && dates.lastPosted != null && !TextUtils.isEmpty(dates.lastPosted.date) ?
					DateUtil.toHumanReadableDate(dates.lastPosted.date, context) : null;
		}

		/**
		 * Returns text only when the display_electricity_voltage resource flag is true and the
		 * unit has a non-empty supply value. That value is inserted into the electricity_unit
		 * format string.
		 */
		String getElectricitySupply(Context context) {
			return listingDetails.propertyUnit != null
					&& !TextUtils.isEmpty(listingDetails.propertyUnit.electricitySupply)
					&& context.getResources().getBoolean(R.bool.display_electricity_voltage) ?
							context.getString(R.string.electricity_unit, listingDetails.propertyUnit.electricitySupply) : null;
		}

		/**
		 * Copies each amenity description in API order. Returns an empty array, not null, when
		 * there are none.
		 */
		String[] getPropertyAmenities() {
			List<String> amenities = new ArrayList<String>();
			if (listingDetails.property != null && listingDetails.property.amenities != null) {
				for (ListingDetails.CodeDescription amenity : listingDetails.property.amenities) {
					amenities.add(amenity.description);
				}
			}

			String[] amenityArray = new String[amenities.size()];
			amenities.toArray(amenityArray);

			return amenityArray;
		}

		/**
		 * Same pattern for unit features, which the item stores as facilities. The result is empty
		 * rather than null when there are none.
		 */
		String[] getUnitFeatures() {
			List<String> features = new ArrayList<String>();
			if (listingDetails.propertyUnit != null && listingDetails.propertyUnit.features != null) {
				for (ListingDetails.CodeDescription feature : listingDetails.propertyUnit.features) {
					features.add(feature.description);
				}
			}

			String[] amenityArray = new String[features.size()];
			features.toArray(amenityArray);

			return amenityArray;
		}

		String getUnitFurnishing() {
			return listingDetails.propertyUnit != null ?
					StringUtils.unescapeHtml(listingDetails.propertyUnit.furnishingText, unescapedFurnishingText) : null;
		}

		/**
		 * Uses the desktop listing URL, and returns null when urls or urls.listing is absent.
		 */
		String getUrl() {
			return listingDetails.urls != null && listingDetails.urls.listing != null ? listingDetails.urls.listing.desktop : null;
		}

		Double getLatitude() {
			return listingDetails.location != null ? listingDetails.location.latitude : null;
		}

		Double getLongitude() {
			return listingDetails.location != null ? listingDetails.location.longitude : null;
		}

		boolean isCondo() {
			return listingDetails.property != null && TextUtils.equals("N", listingDetails.property.typeGroup);
		}

		boolean isHdb() {
			return listingDetails.property != null && TextUtils.equals("H", listingDetails.property.typeGroup);
		}

		/**
		 * Owner id and name come from the agent, which makes the agent the tracked owner of the
		 * listing.
		 */
		String getTrackedOwnerId() {
			return listingDetails.agent == null ? null : listingDetails.agent.id;
		}

		String getTrackedOwnerName() {
			return listingDetails.agent == null ? null : StringUtils.unescapeHtml(listingDetails.agent.name, unescapedAgentName);
		}

		/**
		 * Takes the V120 value of the first agency logo. Returns an empty string when media is
		 * missing or the logo array is null or empty.
		 */
		private String getAgencyLogo() {
			ListingDetails.Media media = listingDetails.media;
			return media == null ? "" : (media.agencyLogo != null && media.agencyLogo.length != 0 ? media.agencyLogo[0].V120 : "");
		}

		/**
		 * Always returns an AgentInfo, even when agent and agency are both null, because its
		 * Mapper substitutes empty strings. The agent photo is media.agent, or an empty string
		 * when media is null.
		 */
		IAgentInfo getAgentInfo() {
			ListingDetails.Agency agency = listingDetails.agency;
			ListingDetails.Agent agent = listingDetails.agent;
			AgentInfo.Mapper agentInfoMapper = new AgentInfo.Mapper(agent, agency,
					listingDetails.media == null ? "" : listingDetails.media.agent,
					getAgencyLogo());
			return new AgentInfo(agentInfoMapper);
		}
	}

	/**
	 * Fills every field from the mapper in one pass. The Context is used only by getters that need
	 * resources and is not stored, and tier is read directly from the record.
	 */
	public ListingDetailItem(Context context, Mapper mapper) {
		this.id = mapper.getId();
		this.type = mapper.getType();
		this.typeCode = mapper.getTypeCode();
		this.title = mapper.getTitle();
		this.description = mapper.getDescription();
		this.mediaContents = mapper.getMediaContents();
		this.address = mapper.getAddress();
		this.region = mapper.getRegion();
		this.districtCode = mapper.getDistrictCode();
		this.districtText = mapper.getDistrictText();
		this.postalCode = mapper.getPostalCode();
		this.price = mapper.getPrice(context);
		this.pricePerArea = mapper.getPricePerArea(context);
		this.size = mapper.getSize(context);
		this.bedrooms = mapper.getBedrooms(context);
		this.bathrooms = mapper.getBathrooms();
		this.leaseTerm = mapper.getLeaseTerm();
		this.imageCount = mapper.getImageCount();
		this.videoCount = mapper.getVideoCount();
		this.propertyId = mapper.getPropertyId();
		this.propertyName = mapper.getPropertyName();
		this.propertyType = mapper.getPropertyType(context);
		this.propertySubType = mapper.getPropertySubType();
		this.propertyDeveloper = mapper.getPropertyDeveloper();
		this.propertyTenure = mapper.getPropertyTenure();
		this.propertyCompletion = mapper.getPropertyCompletion();
		this.lastPostedDate = mapper.getLastPostedDate(context);
		this.electricitySupply = mapper.getElectricitySupply(context);
		this.amenities = mapper.getPropertyAmenities();
		this.facilities = mapper.getUnitFeatures();
		this.unitFurnishing = mapper.getUnitFurnishing();
		this.url = mapper.getUrl();
		this.latitude = mapper.getLatitude();
		this.longitude = mapper.getLongitude();
		this.hdb = mapper.isHdb();
		this.condo = mapper.isCondo();
		this.trackOwnerId = mapper.getTrackedOwnerId();
		this.trackOwnerName = mapper.getTrackedOwnerName();
		this.agentInfo = mapper.getAgentInfo();
		this.tier = mapper.listingDetails.tier;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getAddress() {
		return address;
	}

	public String getRegion() {
		return region;
	}

	public String getDistrictCode() {
		return districtCode;
	}

	public String getDistrictText() {
		return districtText;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getPrice() {
		return price;
	}

	public String getPricePerArea() {
		return pricePerArea;
	}

	public String getBedrooms() {
		return bedrooms;
	}

	public String getBathrooms() {
		return bathrooms;
	}

	public String getPropertyId() {
		return propertyId;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getPropertyType() {
		return propertyType;
	}

	@Override
	public String getTrackedObjectId() {
		return id;
	}

	@Override
	public InsightTrackedType getInsightTrackedType() {
		return InsightTrackedType.Listing;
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
	public String getTrackedOwnerId() {
		return trackOwnerId;
	}

	@Override
	public String getTrackedOwnerName() {
		return trackOwnerName;
	}

	@Override
	public OwnerType getTrackedOwnerType() {
		return OwnerType.agent;
	}

	/**
	 * Built on the first call and reused after that, so every call returns the same map instance.
	 * It holds a single "objectTier" entry with tier as text, so tier 2 gives {objectTier=2}.
	 */
	@Override
	public Map<String, String> getTrackableExtras() {
		if (trackableExtras == null) {
			trackableExtras = new HashMap<String, String>();
			trackableExtras.put("objectTier", String.valueOf(tier));
		}

		return trackableExtras;
	}

	public IAgentInfo getAgentInfo() {
		return agentInfo;
	}

	/**
	 * Returns the stored text for a detail row identified by its view resource id. Ids not listed
	 * in the switch give null, as do rows whose value the Mapper left null.
	 */
	public String getBasicInfo(int viewId) {
		String basicInfo = null;

		switch (viewId) {
		case R.id.listing_type:
			basicInfo = type;
			break;
		case R.id.listing_listing_id:
			basicInfo = id;
			break;
		case R.id.listing_property_type:
			basicInfo = propertyType;
			break;
		case R.id.listing_size:
			basicInfo = size;
			break;
		case R.id.listing_sub_type:
			basicInfo = propertySubType;
			break;
		case R.id.listing_developer_name:
			basicInfo = propertyDeveloper;
			break;
		case R.id.listing_tenure:
			basicInfo = propertyTenure;
			break;
		case R.id.listing_build_in:
			basicInfo = propertyCompletion;
			break;
		case R.id.listing_posted:
			basicInfo = lastPostedDate;
			break;
		case R.id.listing_furnishing:
			basicInfo = unitFurnishing;
			break;
		case R.id.listing_electricity_voltage:
			basicInfo = electricitySupply;
			break;
		case R.id.listing_lease_term:
			basicInfo = leaseTerm;
			break;
		default:
			break;
		}

		return basicInfo;
	}

	public String[] getAmenities() {
		return amenities;
	}

	public String[] getFacilities() {
		return facilities;
	}

	public String getUrl() {
		return url;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public boolean isCondo() {
		return condo;
	}

	public boolean isHdb() {
		return hdb;
	}


	/**
	 * The agent info also serves as this listing's contact info.
	 */
	@Override
	public IContactInfo getContactInfo() {
		return getAgentInfo();
	}

	@Override
	public int getImageCount() {
		return imageCount;
	}

	@Override
	public int getVideoCount() {
		return videoCount;
	}

	@Override
	public IMediaContent[] getMediaContents() {
		return mediaContents;
	}

	/**
	 * Snapshot of the listing's agent and agency for contact display and tracking. It is tracked
	 * as an agent object with no owner.
	 */
	private static class AgentInfo implements IAgentInfo {

		/**
		 * Turns possibly-null agent and agency records into strings, returning empty strings where
		 * a record is absent.
		 */
		static class Mapper {

			private final StringUtils.StringRef unescapedAgentName = new StringUtils.StringRef();

			private final ListingDetails.Agent agent;
			private final ListingDetails.Agency agency;
			private final String agentPhoto;
			private final String agencyLogo;

			public Mapper(ListingDetails.Agent agent, ListingDetails.Agency agency, String agentPhoto, String agencyLogo) {
				this.agent = agent;
				this.agency = agency;
				this.agentPhoto = agentPhoto;
				this.agencyLogo = agencyLogo;
			}

			String getCompanyName() {
				return agency == null ? "" : agency.name;
			}

			String getAgentPhoto() {
				return agentPhoto;
			}

			String getAgencyLogo() {
				return agencyLogo;
			}

			/**
			 * Requires both records. AgentInfoUtils derives the value from the agent's
			 * licenseNumber and the agency's ceaLicenseNumber, and either record missing gives an
			 * empty string.
			 */
			String getLicenseNumber() {
				return agent != null && agency != null ?
						AgentInfoUtils.getLicenseNumber(agent.licenseNumber, agency.ceaLicenseNumber) : "";
			}

			String getAgentId() {
				return agent == null ? "" : agent.id;
			}

			String getAgentName() {
				return agent == null ? "" : StringUtils.unescapeHtml(agent.name, unescapedAgentName);
			}

			String getPhoneNumber() {
				return agent == null ? "" : agent.mobile;
			}
		}

		private final String agentPhoto;
		private final String companyName;
		private final String companyLogo;
		private final String licenseNumber;
		private final String agentId;
		private final String agentName;
		private final String phoneNumber;

		/**
		 * Copies each mapped value once. A missing agent or agency shows up here as empty strings
		 * rather than nulls.
		 */
		AgentInfo(Mapper mapper) {
			this.agentPhoto = mapper.getAgentPhoto();
			this.companyLogo = mapper.getAgencyLogo();
			this.companyName = mapper.getCompanyName();
			this.licenseNumber = mapper.getLicenseNumber();
			this.agentId = mapper.getAgentId();
			this.agentName = mapper.getAgentName();
			this.phoneNumber = mapper.getPhoneNumber();
		}

		/**
		 * Reads in the same order as writeToParcel: photo, logo, company name, license, id, name,
		 * phone. Changing the order on one side alone shifts every later field.
		 */
		AgentInfo(Parcel in) {
			agentPhoto = in.readString();
			companyLogo = in.readString();
			companyName = in.readString();
			licenseNumber = in.readString();
			agentId = in.readString();
			agentName = in.readString();
			phoneNumber = in.readString();
		}

		@Override
		public String getCompanyName() {
			return companyName;
		}

		@Override
		public String getPhotoUrl() {
			return agentPhoto;
		}

		@Override
		public String getCompanyLogo() {
			return companyLogo;
		}

		/**
		 * Separate agent and agency license numbers are not kept and return null. The single
		 * combined value comes from getLicenseNumber.
		 */
		@Override
		public String getAgentLicenseNumber() {
			return null;
		}

		@Override
		public String getAgencyLicenseNumber() {
			return null;
		}

		@Override
		public String getLicenseNumber() {
			return licenseNumber;
		}

		@Override
		public String getAgentId() {
			return agentId;
		}

		@Override
		public String getName() {
			return agentName;
		}

		/**
		 * Email, website and description are not captured from the record, so they always return
		 * null.
		 */
		@Override
		public String getEmail() {
			return null;
		}

		@Override
		public String getPhoneNumber() {
			return phoneNumber;
		}

		@Override
		public String getWebsite() {
			return null;
		}

		@Override
		public String getDescription() {
			return null;
		}

		@Override
		public String getTrackedObjectId() {
			return agentId;
		}

		@Override
		public InsightTrackedType getInsightTrackedType() {
			return InsightTrackedType.Agent;
		}

		@Override
		public String getTrackedObjectName() {
			return agentName;
		}

		@Override
		public ObjectType getTrackedObjectType() {
			return ObjectType.agent;
		}

		/**
		 * Owner id and name are null and the owner type is none.
		 */
		@Override
		public String getTrackedOwnerId() {
			return null;
		}

		@Override
		public String getTrackedOwnerName() {
			return null;
		}

		@Override
		public OwnerType getTrackedOwnerType() {
			return OwnerType.none;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * The write order here must match the AgentInfo Parcel constructor.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(agentPhoto);
			dest.writeString(companyLogo);
			dest.writeString(companyName);
			dest.writeString(licenseNumber);
			dest.writeString(agentId);
			dest.writeString(agentName);
			dest.writeString(phoneNumber);
		}

		/**
		 * Found through the class name that writeParcelable stores when the outer item is read
		 * back.
		 */
		public static final Parcelable.Creator<AgentInfo> CREATOR = new Parcelable.Creator<AgentInfo>() {
			@Override
			public AgentInfo createFromParcel(Parcel source) {
				return new AgentInfo(source);
			}

			@Override
			public AgentInfo[] newArray(int size) {
				return new AgentInfo[size];
			}
		};
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This order is the format read back by ListingDetailItem(Parcel), so a new field must go in
	 * at the same position on both sides. Nullable Doubles use writeValue, each boolean is one
	 * byte, and the agent info goes with its class name through writeParcelable.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(type);
		dest.writeString(typeCode);
		dest.writeString(title);
		dest.writeString(description);
		// writeTypedArray stores no class names, so the reader rebuilds every element with
		// MediaContent.CREATOR. The Mapper creates only MediaContent entries, which keeps this
		// round trip consistent.
		dest.writeTypedArray(mediaContents, flags);
		dest.writeString(address);
		dest.writeString(region);
		dest.writeString(districtCode);
		dest.writeString(districtText);
		dest.writeString(postalCode);
		dest.writeString(price);
		dest.writeString(pricePerArea);
		dest.writeString(size);
		dest.writeString(bedrooms);
		dest.writeString(bathrooms);
		dest.writeString(leaseTerm);
		dest.writeInt(imageCount);
		dest.writeInt(videoCount);
		dest.writeString(propertyId);
		dest.writeString(propertyName);
		dest.writeString(propertyType);
		dest.writeString(propertySubType);
		dest.writeString(propertyDeveloper);
		dest.writeString(propertyTenure);
		dest.writeString(propertyCompletion);
		dest.writeString(lastPostedDate);
		dest.writeString(electricitySupply);
		dest.writeStringArray(amenities);
		dest.writeStringArray(facilities);
		dest.writeString(unitFurnishing);
		dest.writeString(url);
		dest.writeValue(latitude);
		dest.writeValue(longitude);
		dest.writeByte((byte) (hdb ? 1 : 0));
		dest.writeByte((byte) (condo ? 1 : 0));
		dest.writeString(trackOwnerId);
		dest.writeString(trackOwnerName);
		dest.writeParcelable(agentInfo, flags);
		dest.writeInt(tier);
	}

	/**
	 * Mirror of writeToParcel that reads every field in the same order. trackableExtras is not
	 * restored and is rebuilt from tier when first requested.
	 */
	ListingDetailItem(Parcel in) {
		id = in.readString();
		type = in.readString();
		typeCode = in.readString();
		title = in.readString();
		description = in.readString();
		mediaContents = in.createTypedArray(MediaContent.CREATOR);
		address = in.readString();
		region = in.readString();
		districtCode = in.readString();
		districtText = in.readString();
		postalCode = in.readString();
		price = in.readString();
		pricePerArea = in.readString();
		size = in.readString();
		bedrooms = in.readString();
		bathrooms = in.readString();
		leaseTerm = in.readString();
		imageCount = in.readInt();
		videoCount = in.readInt();
		propertyId = in.readString();
		propertyName = in.readString();
		propertyType = in.readString();
		propertySubType = in.readString();
		propertyDeveloper = in.readString();
		propertyTenure = in.readString();
		propertyCompletion = in.readString();
		lastPostedDate = in.readString();
		electricitySupply = in.readString();
		amenities = in.createStringArray();
		facilities = in.createStringArray();
		unitFurnishing = in.readString();
		url = in.readString();
		// readValue gives back the null that writeValue stored, so missing coordinates stay null
		// after the round trip.
		latitude = (Double) in.readValue(Double.class.getClassLoader());
		longitude = (Double) in.readValue(Double.class.getClassLoader());
		// Any byte other than 1 reads as false, and writeToParcel writes only 0 or 1.
		hdb = in.readByte() == 1;
		condo = in.readByte() == 1;
		trackOwnerId = in.readString();
		trackOwnerName = in.readString();
		// Uses AgentInfo's class loader so the private nested class can be found when the stored
		// class name is resolved.
		agentInfo = in.readParcelable(AgentInfo.class.getClassLoader());
		tier = in.readInt();
	}
}
