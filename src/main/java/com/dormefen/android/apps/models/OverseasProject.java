/*
 * Builds the list model of an overseas development project from a DeveloperProject and carries it
 * as a Parcelable. Its Mapper follows the new-project mapper for title, gallery, logo and price
 * line. It differs in deriving the address from the project's country code, keeping that code, and
 * holding no coordinates. The constructor copies each mapper result once. writeToParcel and the
 * Parcel constructor share a fixed field order in which countryCode is third.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dormefen.android.apps.util.AppUtils;
import com.dormefen.android.apps.util.StringUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class OverseasProject extends Viewable implements Parcelable, IDeveloperProject {
    private int id;
    private String title;
    private String priceLine;
    private IMediaContent coverImage;
    private String developerName;
    private String locationString;
    private IMediaContent[] mediaContents;
    private String developerLogo;
    private String countryCode;

    /**
     * The mapper's project must be non-null, because every create call reads it.
     */
    public OverseasProject(Mapper mapper) {
        this.id = mapper.createId();
        this.title = mapper.createTitle();
        this.developerName = mapper.createDeveloperName();
        this.locationString = mapper.createLocationString();
        this.coverImage = mapper.createCoverImage();
        this.mediaContents = mapper.createMediaContents();
        this.developerLogo = mapper.createDeveloperlogo();
        this.priceLine = mapper.createPrinceLine();
        this.countryCode = mapper.createCountryCode();
    }

    @Override
    public String getId() {
        // Returns the decimal text of the int id, which is also used as the viewable id.
        return String.valueOf(id);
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
        return countryCode;
    }

    @Override
    public IMediaContent[] getMediaContents() {
        return this.mediaContents;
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
        // Fields are written in the same order the Parcel constructor reads them, so any new field
        // must go into the same slot in both.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.countryCode);
        dest.writeParcelable(this.coverImage, flags);
        dest.writeTypedArray(this.mediaContents, flags);
        dest.writeString(this.locationString);
        dest.writeString(this.developerLogo);
        dest.writeString(this.developerName);
        dest.writeString(this.priceLine);
    }

    protected OverseasProject(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.countryCode = in.readString();
        this.coverImage = in.readParcelable(MediaContent.class.getClassLoader());
        // The gallery is rebuilt through MediaContent.CREATOR, so its entries come back as
        // MediaContent instances.
        this.mediaContents = in.createTypedArray(MediaContent.CREATOR);
        this.locationString = in.readString();
        this.developerLogo = in.readString();
        this.developerName = in.readString();
        this.priceLine = in.readString();
    }

    public static final Parcelable.Creator<OverseasProject> CREATOR = new Parcelable.Creator<OverseasProject>() {
        public OverseasProject createFromParcel(Parcel source) {
            return new OverseasProject(source);
        }

        public OverseasProject[] newArray(int size) {
            return new OverseasProject[size];
        }
    };

    @Override
    public String getViewableId() {
        return getId();
    }

    /**
     * Converts a DeveloperProject into OverseasProject fields on demand. The property type is
     * looked up once in the given map, and only when both the map and the project are non-null;
     * otherwise it stays null.
     */
    public static class Mapper {
        DeveloperProject developerProject;
        private String propertyType;

        private final StringUtils.StringRef unescapedDevelopmentName = new StringUtils.StringRef();
        private final StringUtils.StringRef unescapedDeveloperName = new StringUtils.StringRef();

        public Mapper(DeveloperProject developerProject, HashMap<String, String> propertyTypeMap) {
            super();
            this.developerProject = developerProject;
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
            // Joins the property type and the country name, using ", " as the separator.
            return StringUtils.join(", ", new String[]{createPropertyType(), createAddress()});
        }

        private String createPropertyType() {
            return propertyType;
        }

        private String createAddress() {
            // With no country code there is no address. Otherwise a new AppUtils instance turns
            // the code into a country name.
            return developerProject.countryCode == null ? null : new AppUtils().getCountryName(developerProject.countryCode);
        }

        IMediaContent[] createMediaContents() {
            // Insertion order keeps the cover image first, followed by gallery images with a
            // non-empty V550 value in project order. An entry equal to an earlier one is dropped,
            // and an empty set gives an empty array rather than null.
            Set<IMediaContent> mediaContentsSet = new LinkedHashSet<IMediaContent>();
            IMediaContent coverImage = createCoverImage();
            if (coverImage != null) {
                mediaContentsSet.add(coverImage);
            }
            if (developerProject.media != null) {
                for (DeveloperProject.Media item : developerProject.media) {
                    if (!TextUtils.isEmpty(item.V550)) {
                        mediaContentsSet.add(new MediaContent(item.V550, item.caption, IMediaContent.Type.IMAGE));
                    }
                }
            }
            return mediaContentsSet.toArray(new IMediaContent[mediaContentsSet.size()]);
        }

        IMediaContent createCoverImage() {
            return developerProject.coverImage != null ? new MediaContent(developerProject.coverImage.V550,
                    IMediaContent.Type.IMAGE) : null;
        }

        String createDeveloperlogo() {
            // Returns "" when there are no developer images. Otherwise it uses the sales logo,
            // falling back to the developer logo only when the sales logo is null.
            if (developerProject.developerImages == null) {
                return "";
            }
            String url = developerProject.developerImages.getSalesLogo();
            return url == null ? developerProject.developerImages.getDeveloperLogo() : url;
        }

        String createPrinceLine() {
            // Returns null unless both the currency code and the price are present. In that case
            // the currency comes first and the price second, joined by a single space.
            return developerProject.currencyCode != null && developerProject.price != null ? StringUtils.join(" ",
                    new String[]{developerProject.currencyCode, developerProject.price}) : null;
        }

        String createCountryCode() {
            return developerProject.countryCode;
        }
    }
}
