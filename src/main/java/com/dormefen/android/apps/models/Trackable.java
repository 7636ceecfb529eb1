package com.dormefen.android.apps.models;

import android.os.Parcelable;

/**
 * Analytics contract. Absent values come back as null, except getTrackedOwnerType, which defaults
 * to OwnerType.none.
 */
public interface Trackable extends Parcelable {
    enum InsightTrackedType {
        Listing, DeveloperProject, Property, Agent
    }
    
    /**
     * Constants keep their exact casing; renaming one changes its name() string.
     */
    enum OwnerType {
        agent, developer, user, search, project, overseas, none
    }

    enum ObjectType {
        listing, agent, property, project, overseas, screen, criteria, search, projectsearch, map, user, mortgage, request, nearby
    }

    /**
     * @return tracked object id to register against analytic
     */
    String getTrackedObjectId();
    
    /**
     * Default to null
     * @return tracked owner id to register against analytic
     */
    String getTrackedOwnerId();
    
    /**
     * Default to null
     * @return the type under which it is tracked in the insight engine
     */
    InsightTrackedType getInsightTrackedType();

    /**
     * Default to null
     * @return tracked object name to register against analytic
     */
    String getTrackedObjectName();

    /**
     * @return tracked object type to register against analytic
     */
    ObjectType getTrackedObjectType();
    
    /**
     * Default to null
     * @return tracked owner name to register against analytic
     */
    String getTrackedOwnerName();
    
    /**
     * Default to {@link OwnerType#none}
     * @return tracked owner type to register against analytic
     */
    OwnerType getTrackedOwnerType();
}
