/*
 * Builds the list-and-map model of a new development project from one of two sources and carries
 * it between Android components as a Parcelable. The Mapper turns a DeveloperProject into an
 * unescaped title, location, price line, cover image, gallery and coordinates. The FeaturedMapper
 * reads a featured-project record into a smaller set of fields. Each NewProject constructor copies
 * whatever its mapper produced, and the getters serve the project, map-marker and tracking
 * interfaces. writeToParcel and the Parcel constructor must keep the same field order, because
 * Parcel reads are positional.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dormefen.android.apps.util.StringUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Class that has most common attribute for new project.
 */
public class NewProject extends Viewable implements IDeveloperProject, IMapMarker {
    private int id;
    private String title;
    private String priceLine;
    private IMediaContent coverImage;
    private String developerName;
    private String locationString;
    private String tackOwnerName;
    private IMediaContent[] mediaContents;
    private String developerLogo;
    private Double latitude;
    private Double longitude;

    /**
     * Every create call reads the mapper's wrapped DeveloperProject directly, so that project must
     * be non-null before this constructor runs.
     */
    public NewProject(Mapper mapper) {
        this.id = mapper.createId();
        this.title = mapper.createTitle();
        this.developerName = mapper.createDeveloperName();
        this.locationString = mapper.createLocationString();
        this.tackOwnerName = mapper.createTrackOwnerName();
        this.coverImage = mapper.createCoverImage();
        this.mediaContents = mapper.createMediaContents();
        this.developerLogo = mapper.createDeveloperlogo();
        this.latitude = mapper.createLatitude();
        this.longitude = mapper.createLongitude();
        this.priceLine = mapper.createPrinceLine();
    }

    /**
     * A featured record sets only id, title, price line, cover image and location string.
     * Developer name, owner name, logo, gallery and coordinates stay null. The location string
     * joins the mapped property type and the district/region text, using ", " as the separator.
     */
    public NewProject(FeaturedMapper mapper) {
        this.id = mapper.id;
        this.title = mapper.title;
        this.priceLine = mapper.price;
        this.coverImage = mapper.image;
        locationString = StringUtils.join(", ", new String[]{mapper.propertyType, mapper.location});
    }

    @Override
    public String getId() {
        // The int id becomes its decimal text, so 1234 gives "1234". The tracked object id and the
        // viewable id both reuse this value.
        return String.valueOf(id);
    }

    @Override
    public String getMarkerTitle() {
        return null;
    }

    @Override
    public String getPriceLine() {
        return priceLine;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public IMediaContent getCoverImage() {
        return this.coverImage;
    }

    @Override
    public String getDisplayedAddress() {
        return this.locationString;
    }

    @Override
    public String getCountryCode() {
        return null;
    }

    @Override
    public IMediaContent[] getMediaContents() {
        return this.mediaContents;
    }

    @Override
    public Double getLatitude() {
        return this.latitude;
    }

    @Override
    public Double getLongitude() {
        return this.longitude;
    }

    @Override
    public boolean isFavourite() {
        // No favourite state is held, so this returns false for every project.
        return false;
    }

    @Override
    public String getTrackedObjectId() {
        return getId();
    }

    @Override
    public String getTrackedOwnerId() {
        return null;
    }

    @Override
    public Trackable.InsightTrackedType getInsightTrackedType() {
        return null;
    }

    @Override
    public String getTrackedObjectName() {
        return title;
    }

    @Override
    public Trackable.ObjectType getTrackedObjectType() {
        return Trackable.ObjectType.project;
    }

    @Override
    public String getTrackedOwnerName() {
        return tackOwnerName;
    }

    @Override
    public Trackable.OwnerType getTrackedOwnerType() {
        return Trackable.OwnerType.developer;
    }

    @Override
    public String getDeveloperDisplayLogo() {
        return developerLogo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in this exact order and read back in the same order by the Parcel
        // constructor, so a new field must go into the same slot in both. writeValue is used for
        // the boxed coordinates so that a null latitude or longitude survives the round trip.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeParcelable(this.coverImage, flags);
        dest.writeTypedArray(this.mediaContents, flags);
        dest.writeString(this.locationString);
        dest.writeString(this.tackOwnerName);
        dest.writeString(this.developerLogo);
        dest.writeValue(this.latitude);
        dest.writeValue(this.longitude);
        dest.writeString(this.developerName);
        dest.writeString(this.priceLine);
    }

    protected NewProject(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.coverImage = in.readParcelable(MediaContent.class.getClassLoader());
        // The gallery is rebuilt through MediaContent.CREATOR, so after unparceling every gallery
        // entry is a MediaContent instance.
        this.mediaContents = in.createTypedArray(MediaContent.CREATOR);
        this.locationString = in.readString();
        this.tackOwnerName = in.readString();
        this.developerLogo = in.readString();
        // readValue returns the boxed Double that was written, or null if null was written.
        this.latitude = (Double) in.readValue(Double.class.getClassLoader());
        this.longitude = (Double) in.readValue(Double.class.getClassLoader());
        this.developerName = in.readString();
        this.priceLine = in.readString();
    }

    public static final Parcelable.Creator<NewProject> CREATOR = new Parcelable.Creator<NewProject>() {
        public NewProject createFromParcel(Parcel source) {
            return new NewProject(source);
        }

        public NewProject[] newArray(int size) {
            return new NewProject[size];
        }
    };

    @Override
    public String getViewableId() {
        return getId();
    }

    /**
     * Derives NewProject fields from a DeveloperProject on demand, so each create method
     * recomputes its value from the project every time it is called. The property type is resolved
     * only once, at construction, by looking up the project's propertyType key in the supplied
     * map.
     */
    public static class Mapper {
        DeveloperProject developerProject;
        private String propertyType;

        /**
         * A separate StringRef goes with each raw text passed to StringUtils.unescapeHtml. The
         * developer-name ref is shared by createDeveloperName and createTrackOwnerName.
         */
        private final StringUtils.StringRef unescapedDevelopmentName = new StringUtils.StringRef();
        private final StringUtils.StringRef unescapedDeveloperName = new StringUtils.StringRef();
        private final StringUtils.StringRef unescapedLocationString = new StringUtils.StringRef();

        public Mapper(DeveloperProject developerProject, HashMap<String, String> propertyTypeMap) {
            super();
            this.developerProject = developerProject;
            // If the map or the project is null, the lookup is skipped and propertyType stays
            // null. The later create calls still need a non-null project.
            if (propertyTypeMap != null && developerProject != null) {
                this.propertyType = propertyTypeMap.get(developerProject.propertyType);
            }
        }

        int createId() {
            return developerProject.id;
        }

        String createTitle() {
            return StringUtils.unescapeHtml(developerProject.developmentName, unescapedDevelopmentName);
        }

        String createDeveloperName() {
            return StringUtils.unescapeHtml(developerProject.developerName, unescapedDeveloperName);
        }

        String createLocationString() {
            // Puts the mapped property type first and the address second, joined with ", " as the
            // separator.
            return StringUtils.join(", ", new String[]{createPropertyType(), createAddress()});
        }

        private String createPropertyType() {
            return propertyType;
        }

        private String createAddress() {
            // With no location object there is no address at all; this check comes before any
            // district fallback.
            if (developerProject.location == null) {
                return null;
            }
            String address = developerProject.location.getDisplayedAddress();
            // TextUtils.isEmpty is true for both null and "", and in either case the location's
            // district text is used before unescaping.
            if (TextUtils.isEmpty(address)) {
                address = developerProject.location.districtText;
            }
            return StringUtils.unescapeHtml(address, unescapedLocationString);
        }

        String createTrackOwnerName() {
            return StringUtils.unescapeHtml(developerProject.developerName, unescapedDeveloperName);
        }

        IMediaContent[] createMediaContents() {
            // LinkedHashSet keeps insertion order, so the cover image comes first when present,
            // followed by gallery images in project order. An entry equal to one already added is
            // dropped.
            Set<IMediaContent> mediaContentsSet = new LinkedHashSet<IMediaContent>();
            IMediaContent coverImage = createCoverImage();
            if (coverImage != null) {
                mediaContentsSet.add(coverImage);
            }
            if (developerProject.media != null) {
                for (DeveloperProject.Media item : developerProject.media) {
                    // Media items whose V550 value is null or empty are skipped. Each kept image
                    // carries its caption.
                    if (!TextUtils.isEmpty(item.V550)) {
                        mediaContentsSet.add(new MediaContent(item.V550, item.caption, IMediaContent.Type.IMAGE));
                    }
                }
            }
            // An empty set yields an empty array, never null.
            return mediaContentsSet.toArray(new IMediaContent[mediaContentsSet.size()]);
        }

        IMediaContent createCoverImage() {
            // Returns null when the project has no cover image; otherwise it wraps only the
            // cover's V550 value.
            return developerProject.coverImage != null ? new MediaContent(developerProject.coverImage.V550,
                    IMediaContent.Type.IMAGE) : null;
        }

        String createDeveloperlogo() {
            // Returns "" rather than null when there are no developer images. Otherwise the sales
            // logo is preferred, and the developer logo is used only when the sales logo is null,
            // so an empty sales logo is kept.
            if (developerProject.developerImages == null) {
                return "";
            }
            String url = developerProject.developerImages.getSalesLogo();
            return url == null ? developerProject.developerImages.getDeveloperLogo() : url;
        }

        Double createLongitude() {
            return developerProject.location != null ? developerProject.location.getLongitude() : null;
        }

        Double createLatitude() {
            return developerProject.location != null ? developerProject.location.getLatitude() : null;
        }

        String createPrinceLine() {
            // A price line is built only when both the currency code and the price are non-null.
            // The currency comes first, then the price, joined by a single space; in every other
            // case the result is null.
            return developerProject.currencyCode != null && developerProject.price != null ? StringUtils.join(" ",
                    new String[]{developerProject.currencyCode, developerProject.price}) : null;
        }
    }

    /**
     * Reads a featured-project record eagerly in its constructor into final fields, which
     * NewProject(FeaturedMapper) then copies. Unlike Mapper, the property-type map must be
     * non-null here, because it is dereferenced without a check.
     */
    public static class FeaturedMapper {
        final int id;
        final String title;
        final String propertyType;
        final String price;
        final IMediaContent image;
        final String location;

        public FeaturedMapper(FeaturedProjectList.FeaturedProject project, HashMap<String, String> propertyTypeMap) {
            this.id = project.id;
            this.title = StringUtils.unescapeHtml(project.developmentName, null);
            this.propertyType = propertyTypeMap.get(project.propertyType);
            if (project.price != null) {
                // The pretty price is used when it is non-empty; otherwise priceMin is used, which
                // may itself be null.
                price = !TextUtils.isEmpty(project.price.pretty) ? project.price.pretty : project.price.priceMin;
            } else {
                price = null;
            }
            if (project.coverImage != null) {
                // Featured cards build their cover from the V350 value.
                image = new MediaContent(project.coverImage.V350, IMediaContent.Type.IMAGE);
            } else {
                image = null;
            }
            if (project.location != null) {
                // District and region are unescaped separately and then joined, using ", " as the
                // separator.
                String district = StringUtils.unescapeHtml(project.location.districtText, null);
                String region = StringUtils.unescapeHtml(project.location.regionText, null);
                location = StringUtils.join(", ", new String[]{district, region});
            } else {
                location = null;
            }
        }
    }
}
