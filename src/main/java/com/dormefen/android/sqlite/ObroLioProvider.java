/*
 * Extends a base content provider with three tables (listing views, project views and recent
 * locations), each reachable by a collection URI and by an item URI whose last path segment is a
 * key. buildUriMatcher adds their codes to the inherited matcher. getType, insert, bulkInsert and
 * the two selection builders switch on the matched code and pass any other URI to the superclass.
 * Single inserts notify observers through the content resolver, and recent-location inserts also
 * trim older rows.
 */
package com.dormefen.android.sqlite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public abstract class ObroLioProvider extends BaseProvider {
  
  /**
   * Codes are grouped by table in the hundreds digit; a last digit of 1 means the collection URI
   * and 2 means a single item. They share one matcher with the superclass, so each switch here
   * sees them before delegating.
   */
  private static final int LISTING_VIEWS = 1101;
  private static final int LISTING_VIEWS_ID = 1102;

  private static final int RECENT_LOCATIONS = 1201;
  private static final int RECENT_LOCATIONS_ID = 1202;

  private static final int PROJECT_VIEWS = 1301;
  private static final int PROJECT_VIEWS_ID = 1302;

  public ObroLioProvider(String contentAuthority) {
    super(contentAuthority);
  }

  @Override
  public final String getType(Uri uri) {
    // Item URIs report a cursor.item type and collection URIs a cursor.dir type; unknown codes
    // fall through to the base provider.
    final int match = sUriMatcher.match(uri);
    switch (match) {
      case LISTING_VIEWS:
        return "vnd.android.cursor.dir/vnd.agentnet.listingview";
      case LISTING_VIEWS_ID:
        return "vnd.android.cursor.item/vnd.agentnet.listingview";
      case PROJECT_VIEWS:
        return "vnd.android.cursor.dir/vnd.agentnet.projectview";
      case PROJECT_VIEWS_ID:
        return "vnd.android.cursor.item/vnd.agentnet.projectview";
      case RECENT_LOCATIONS:
        return "vnd.android.cursor.dir/vnd.agentnet.recentlocation";
      case RECENT_LOCATIONS_ID:
        return "vnd.android.cursor.item/vnd.agentnet.recentlocation";
      default:
        return super.getType(uri);
    }
  }

  @Override
  public final Uri insert(Uri uri, ContentValues values) {
    final Context context = this.getContext();
    final ContentResolver resolver = context.getContentResolver();
    // The writable database is opened before matching, so it is opened even for URIs that are
    // delegated to the superclass.
    final SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();

    final int match = sUriMatcher.match(uri);
    Uri returnUri = null;
    switch(match) {
      case LISTING_VIEWS:
        // insertOrThrow throws on a constraint failure, so no notification is sent. The returned
        // URI is built from the listing_id value, not from the new row id.
        db.insertOrThrow("listing_views", null, values);
        String listingId = values.getAsString("listing_id");
        returnUri = ObroLioContract.ListingViews.buildUri(listingId);
        resolver.notifyChange(returnUri, null);
        break;  
      case PROJECT_VIEWS:
        db.insertOrThrow("project_views", null, values);
        String projectId = values.getAsString("project_id");
        returnUri = ObroLioContract.ProjectViews.buildUri(projectId);
        resolver.notifyChange(returnUri, null);
        break;
      case RECENT_LOCATIONS:
        db.insertOrThrow("recent_locations", null, values);
        String locale = values.getAsString("locale");
        // Locale and section bind the trimming query. For one pair with ids 3, 5, 8 and 9, ORDER
        // BY _id DESC LIMIT -1 OFFSET 2 skips 9 and 8 and deletes 5 and 3. This relies on _id
        // growing with each insert.
        String section = values.getAsString("section");
        // keep only the two newest entries per locale and section
        db.delete("recent_locations", 
                  "_id IN (SELECT _id FROM recent_locations WHERE locale=? AND section=? ORDER BY _id DESC  LIMIT -1 OFFSET 2)",
                  new String[]{locale, section});
        // No item URI is built for recent locations, so the collection URI itself is notified and
        // returned.
        resolver.notifyChange(uri, null);
        returnUri = uri;
        break;
      default:
        returnUri = super.insert(uri, values);
    }
    
    return returnUri;
  }
  
  @Override
  public final int bulkInsert(Uri uri, ContentValues[] values) {
    // For the three local tables the count reported is the array length, not a value returned by
    // insertAll. A null array fails here, before any matching.
    int noOfRecords = values.length;
    final SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
    
    final int match = sUriMatcher.match(uri);
    switch(match) {
    case LISTING_VIEWS:
      insertAll(db, uri, "listing_views", values);
      break;
    case PROJECT_VIEWS:
      insertAll(db, uri, "project_views", values);
      break;
    case RECENT_LOCATIONS:
      insertAll(db, uri, "recent_locations", values);
      break;
    default:
      noOfRecords = super.bulkInsert(uri, values);
    }
    return noOfRecords;
  }

  /**
   * Returns database open helper.
   */
  @Override
  protected final SQLiteOpenHelper createDbOpenHelper() {
    // Each call builds a new helper with the provider's context.
    return new ObroLioDatabase(this.getContext());
  }

  @Override
  protected final SqlStatementBuilder buildSimpleSelection(Uri uri) {
    // Collection codes only select the table. Item codes add a where clause that binds the key
    // read from the URI by the contract's getter: listing_id or project_id for views, and _id for
    // recent locations.
    final SqlStatementBuilder builder = new SqlStatementBuilder();
    final int match = sUriMatcher.match(uri);

    switch (match) {
      case LISTING_VIEWS:
        return builder.table("listing_views");
      case LISTING_VIEWS_ID:
        return builder.table("listing_views")
                      .where("listing_id=?", ObroLioContract.ListingViews.getListingId(uri));
      case PROJECT_VIEWS:
        return builder.table("project_views");
      case PROJECT_VIEWS_ID:
        return builder.table("project_views")
                      .where("project_id=?", ObroLioContract.ProjectViews.getProjectId(uri));
      case RECENT_LOCATIONS:
        return builder.table("recent_locations");
      case RECENT_LOCATIONS_ID:
        return builder.table("recent_locations")
                      .where("_id=?", ObroLioContract.RecentLocations.getId(uri));
      default:
        break;
    }

    return super.buildSimpleSelection(uri);
  }

  @Override
  protected final SqlStatementBuilder buildExpandedSelection(Uri uri, int match) {
    // Mirrors buildSimpleSelection but takes a match code computed by the caller, so a table or
    // key change must be made in both methods.
    final SqlStatementBuilder builder = new SqlStatementBuilder();

    switch (match) {
      case LISTING_VIEWS:
        return builder.table("listing_views");
      case LISTING_VIEWS_ID:
        return builder.table("listing_views")
                      .where("listing_id=?", ObroLioContract.ListingViews.getListingId(uri));
      case PROJECT_VIEWS:
        return builder.table("project_views");
      case PROJECT_VIEWS_ID:
        return builder.table("project_views")
                      .where("project_id=?", ObroLioContract.ProjectViews.getProjectId(uri));
      case RECENT_LOCATIONS:
        return builder.table("recent_locations");
      case RECENT_LOCATIONS_ID:
        return builder.table("recent_locations")
                      .where("_id=?", ObroLioContract.RecentLocations.getId(uri));
      default:
        break;
    }

    return super.buildExpandedSelection(uri, match);
  }
  
  @Override
  protected UriMatcher buildUriMatcher() {
    // Starting from the superclass matcher keeps its routes. "*" matches exactly one segment, so
    // "listing_views/abc" maps to LISTING_VIEWS_ID while "listing_views/a/b" matches none of
    // these.
    UriMatcher matcher =  super.buildUriMatcher();
    matcher.addURI(CONTENT_AUTHORITY, "listing_views",             LISTING_VIEWS);
    matcher.addURI(CONTENT_AUTHORITY, "listing_views/*",           LISTING_VIEWS_ID);
    matcher.addURI(CONTENT_AUTHORITY, "project_views",             PROJECT_VIEWS);
    matcher.addURI(CONTENT_AUTHORITY, "project_views/*",           PROJECT_VIEWS_ID);
    matcher.addURI(CONTENT_AUTHORITY, "recent_locations",          RECENT_LOCATIONS);
    matcher.addURI(CONTENT_AUTHORITY, "recent_locations/*",        RECENT_LOCATIONS_ID);
    return matcher;
  }
}
