package com.dormefen.android.apps.util;

import android.content.Context;
import android.os.SystemClock;

import com.dormefen.android.apps.models.Campaign;
import com.dormefen.android.apps.models.ExtendedTrackable;
import com.dormefen.android.apps.models.Trackable;
import com.dormefen.android.apps.service.ClickStreamService;
import com.obrolio.android.analytics.Gurulytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends tracking events through Gurulytics and insight events through ClickStreamService, both
 * built with Builder.
 */
public final class Analytics {

    private static final String CAMPAIGN_CONTENT        = "campaignContent";
    private static final String CAMPAIGN_MEDIUM         = "campaignMedium";
    private static final String CAMPAIGN_NAME           = "campaignName";
    private static final String CAMPAIGN_SOURCE         = "campaignSource";
    private static final String CONTEXT                 = "context";
    private static final String OBJECT_ID               = "objectId";
    private static final String OBJECT_NAME             = "objectName";
    /**
     * This key is both read from ExtendedTrackable extras and used as the key of the sent event
     * field.
     */
    public static final String  OBJECT_TIER             = "objectTier";
    private static final String OBJECT_TYPE             = "objectType";
    private static final String OWNER_ID                = "ownerId";
    private static final String OWNER_NAME              = "ownerName";
    private static final String OWNER_TYPE              = "ownerType";
    private static final String REFERRAL                = "referral";
    private static final String TRACKER_ID              = "trackerId";
    private static final String VALUE                   = "value";

    static final String TAG = Analytics.class.getSimpleName();

    /**
     * The trackableContext for the event recorded
     */
    public static interface TrackableContext {

        /**
         * Retrieves the Name of the Current trackableContext
         */
        String getName();

        /**
         * Retrieves the referral string name of the current trackableContext
         */
        String getReferral();

        /**
         * Retrieves an optional Campaign that should be attached to the generated event
         *
         * @return {@link Campaign} object data
         */
        Campaign getCampaign();
    }

    /**
     * Default events recorded within this App
     */
    public enum Event {
        view,
        share,
        contact,
        addcontact,
        save,
        unsave,
        call,
        sms,
        email,
        chat,
        reset,
        more,
        sort,
        empty,
        listview,
        mapview,
        locate,
        login,
        logout,
        register,
        feedback,
        forget,
        mortgagecalculate,
        mortgagebanner,
        price,
        app_maintenance,
    }

    /**
     * Use {@link com.dormefen.android.apps.util.Analytics.Builder} to generate tracking events.
     * {@link com.dormefen.android.apps.util.Analytics.Builder#time() } should be used to generate timing events while
     * one or many {@link com.dormefen.android.apps.util.Analytics.Builder#addAnalyticsEvent(TrackableContext, com.dormefen.android.apps.util.Analytics.Event)} should be used
     * to generate analytics event. {@link com.dormefen.android.apps.util.Analytics.Builder#send(Context) } will trigger the operation.
     *
     * Added events are not cleared after sending. Therefore, be sure to create a new instance of
     * {@link com.dormefen.android.apps.util.Analytics.Builder} for each use case.
     */
    public static class Builder {

        /**
         * Referral and context name are copied when the event is added, so later changes to the
         * TrackableContext do not affect what is sent.
         */
        private static class AnalyticsEventHolder {
            private String referral;
            private String context;
            private Event event;

            AnalyticsEventHolder(String referral,String context,Event event) {
                this.referral = referral;
                this.context = context;
                this.event = event;
            }
        }

        private static class TimingEventHolder {

            private static final String EVENT = "time";
            private static final String CONTEXT_WIFI = "wifi";
            private static final String CONTEXT_DATA = "data";

            private final long time;

            TimingEventHolder() {
                // elapsedRealtime is monotonic and counts deep sleep, so the measured duration is
                // unaffected by wall-clock changes.
                time = SystemClock.elapsedRealtime();
            }
        }
        
        private static class InsightEventHolder {
        	 private ClickStreamService.EventType eventType;
        	 private ClickStreamService.Channel channel;
        	 private ClickStreamService.Section section;
        	 
        	 
        	 InsightEventHolder(ClickStreamService.EventType eventType,
        			 			ClickStreamService.Section section,
        			 			ClickStreamService.Channel channel) {
        		 this.eventType = eventType;
        		 this.section = section;
        		 this.channel = channel;
        	 }
        	 
        	 /**
        	  * View insight events carry no channel.
        	  */
        	 InsightEventHolder(ClickStreamService.EventType eventType, ClickStreamService.Section section) {
        		 this(eventType,section,null);
        	 }
        }

        // GA Trackable Object
        private final Trackable mTrackable;
        /**
         * Like the event lists, mTimingEvent is kept after send. A second send reports time
         * measured from the original time() call.
         */
        private final List<AnalyticsEventHolder> mAnalyticsEvents = new ArrayList<>();
        private TimingEventHolder mTimingEvent;
        private Campaign mCampaign;
        
        // Insight data
        private final List<InsightEventHolder> mInsightEvents = new ArrayList<>();

        private Builder(Trackable trackable,Campaign campaign){
            mTrackable = trackable;
            mCampaign = campaign;
        }

        /**
         * Creates a new Builder Instance
         *
         * @param trackable {@link Trackable}
         * @return {@link Builder}
         */
        public static Builder createInstance(Trackable trackable){
            // Without a campaign, all four campaign fields are sent as null.
            return new Builder(trackable,null);
        }

        /**
         * Creates a new Builder Instance using {@link Campaign} data
         *
         * @param trackable {@link Trackable}
         * @param campaign {@link Campaign}
         * @return {@link Builder}
         */
        public static Builder createInstance(Trackable trackable,Campaign campaign){
            return new Builder(trackable,campaign);
        }

        /**
         * Mark if the current tracked object should be measured for performance
         * @return {@link Builder}
         */
        public Builder time(){
            // Calling time() again restarts the measurement. At most one timing event is sent per
            // send.
            mTimingEvent = new TimingEventHolder();
            return this;
        }

        /**
         * Add an analytics event for a specific {@link TrackableContext}
         *
         * @param trackableContext {@link TrackableContext}
         * @param event {@link com.dormefen.android.apps.util.Analytics.Event}
         * @return {@link Builder}
         */
        public Builder addAnalyticsEvent(TrackableContext trackableContext,Event event){
            // A null event is silently dropped. When an event is given, trackableContext must be
            // non-null.
            if(event != null)
                mAnalyticsEvents.add(new AnalyticsEventHolder(trackableContext.getReferral(),trackableContext.getName(),event));
            return this;
        }
        
        /**
         * Add a view insight {@link ClickStreamService.Section} occurred
         * 
         * @param section {@link ClickStreamService.Section}
         * @return {@link Builder}
         */
        public Builder addViewInsightInfo(ClickStreamService.Section section) {
        	mInsightEvents.add(new InsightEventHolder(ClickStreamService.EventType.listing_view,section));
        	return this;
        }
        
        /**
         * Add a lead insight event for the listing
         * @param section {@link ClickStreamService.Section}
         * @param channel {@link ClickStreamService.Channel}
         * @return {@link Builder}
         */
        public Builder addLeadInsightInfo(ClickStreamService.Section section,ClickStreamService.Channel channel) {
        	mInsightEvents.add(new InsightEventHolder(ClickStreamService.EventType.lead,section,channel));
        	return this;
        }

        /**
         * Triggers the timing, analytics and insight events.
         *
         * @param context {@link Context}
         */
        public void send(Context context) {
         // With no Trackable nothing is sent at all, including insight events.
         if(mTrackable != null) {
            //Generate Timing Event
            if (mTimingEvent != null) {
                Gurulytics.getInstance(context)
                        .track(TimingEventHolder.EVENT, null,
                                Gurulytics.mapOf(
                                        CONTEXT, AppUtils.isOnWiFi(context) ? TimingEventHolder.CONTEXT_WIFI : TimingEventHolder.CONTEXT_DATA,
                                        VALUE, SystemClock.elapsedRealtime() - mTimingEvent.time,
                                        OBJECT_ID, mTrackable.getTrackedObjectId(),
                                        OBJECT_NAME, mTrackable.getTrackedObjectName(),
                                        OBJECT_TYPE, mTrackable.getTrackedObjectType().name(),
                                        OWNER_ID, mTrackable.getTrackedOwnerId(),
                                        OWNER_NAME, mTrackable.getTrackedOwnerName(),
                                        OWNER_TYPE, mTrackable.getTrackedOwnerType().name(),
                                        TRACKER_ID, "UA-00000000-0"
                                ));
            }

            // Read once, then shared by every analytics event below.
            final String campaignSource = mCampaign == null ? null : mCampaign.getSource();
            final String campaignMedium = mCampaign == null ? null : mCampaign.getMedium();
            final String campaignName = mCampaign == null ? null : mCampaign.getName();
            final String campaignContent = mCampaign == null ? null : mCampaign.getContent();

            String objectTier = null;
            if (mTrackable instanceof ExtendedTrackable) {
                // The extras value under OBJECT_TIER must be a String or null; any other type
                // fails this cast.
                objectTier = (String) ((ExtendedTrackable) mTrackable).getTrackableExtras().get(OBJECT_TIER);
            }

            //Generate Analytics Event(s)
            for (AnalyticsEventHolder analyticsEvent : mAnalyticsEvents) {

                LogUtils.d(TAG, String.format("%s - %s", analyticsEvent.event.name(), mTrackable.getTrackedObjectType().name()));

                // One track call per added event, in the order added. Each shares the same object,
                // owner, tier and campaign fields.
                Gurulytics.getInstance(context)
                        .track(analyticsEvent.event.name(), null,
                                Gurulytics.mapOf(
                                        REFERRAL, analyticsEvent.referral,
                                        CONTEXT, analyticsEvent.context,
                                        OBJECT_ID, mTrackable.getTrackedObjectId(),
                                        OBJECT_NAME, mTrackable.getTrackedObjectName(),
                                        OBJECT_TYPE, mTrackable.getTrackedObjectType().name(),
                                        OBJECT_TIER, objectTier,
                                        OWNER_ID, mTrackable.getTrackedOwnerId(),
                                        OWNER_NAME, mTrackable.getTrackedOwnerName(),
                                        OWNER_TYPE, mTrackable.getTrackedOwnerType().name(),
                                        TRACKER_ID, "UA-00000000-0",
                                        CAMPAIGN_SOURCE, campaignSource,
                                        CAMPAIGN_MEDIUM, campaignMedium,
                                        CAMPAIGN_NAME, campaignName,
                                        CAMPAIGN_CONTENT, campaignContent
                                ));
            }
            
            // Generate Insight Event(s)
            for(InsightEventHolder insightEvent : mInsightEvents) {
            	ClickStreamService.ClickStreamIntent clickStreamIntent = null;
            	// Any event type other than lead, including listing_view, produces a view intent.
            	switch(insightEvent.eventType) {
            		case lead:
            			clickStreamIntent = ClickStreamService.ClickStreamIntent.createLeadIntent(context,mTrackable, insightEvent.channel, insightEvent.section);
            			break;
            		case listing_view:
            		default:
            			clickStreamIntent = ClickStreamService.ClickStreamIntent.createViewIntent(context,mTrackable, insightEvent.section);
            	}
            	
            	// A null intent is skipped; otherwise one service start is issued for each insight
            	// event.
            	if(clickStreamIntent != null) {
            		context.startService(clickStreamIntent);
            	}
            }
          }
        }
    }
}
