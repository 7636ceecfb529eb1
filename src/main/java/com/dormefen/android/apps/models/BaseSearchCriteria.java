/*
 * Holds listing search filters as boxed or array fields, exposed through getters and setters. Most
 * setters store the argument as given. setMinBed, setBeds and setBaths normalise their input, and
 * setMinBed also changes maxbed, so the order of setter calls matters. hdb_type and tenure can be
 * set only by subclasses, and several fields such as distance and the centre coordinates have no
 * setter here.
 */
package com.dormefen.android.apps.models;

import java.util.List;

public abstract class BaseSearchCriteria {
	/**
	 * Compared case-insensitively by isForSale, so "SALE" and "sale" both count.
	 */
	public static final String LISTING_TYPE_SALE = "sale";
	public static final String LISTING_TYPE_RENT = "rent";

	protected static final String LISTING_SUB_TYPE_OPT = "opt";

	public static final String PROPERTY_TYPE_GROUP_ALL_COMMERCIAL = "ALL_C";
	public static final String PROPERTY_TYPE_GROUP_ALL_RESIDENTIAL = "ALL_R";

	// property
	protected String property_id;
	protected String property_type;
	/**
	 * Written through setPropertyTypeCode. There is no getter for it in this class.
	 */
	protected String[] property_type_code;
	protected String[] hdb_type;
	protected String[] tenure;
	protected String market;

	protected String freetext;
	protected String region_code;
	protected String listing_type;
	protected String listing_sub_type;

	// distance search
	protected Double distance;
	protected Double center_lat;
	protected Double center_long;

	// price
	protected Long minprice;
	protected Long maxprice;

	// pricePerSqft
	protected Long minPricePerArea;
	protected Long maxPricePerArea;

	// number bed/bath
	protected Integer minbed;
	protected Integer maxbed;
	protected Integer minbath;

	// range filter
	protected Long minsize;
	protected Long maxsize;
	protected Long minsize_land;
	protected Long maxsize_land;
	protected String mintop;
	protected String maxtop;
	protected String[] furnishing;
	protected String[] lease_term;

	protected String[] district_code;
	protected String[] area_code;
	protected String agent_id;

	/**
	 * Only setIncludeFeaturedListings writes this flag.
	 */
	protected boolean include_featured;
	protected String[] zone_ids;
	protected String[] hdb_estate;

	protected List<String> beds;
	protected List<String> baths;

	protected String interest;
	protected String similar_listing_id;
	protected String alert_id;
	protected String alert_name;
	protected String tracker;

	public String getAlertId() {
		return alert_id;
	}

	public String getAlertName() {
		return alert_name;
	}

	public String getListingType() {
		return listing_type;
	}

	public void setListingType(String listing_type) {
		this.listing_type = listing_type;
	}


	public String getListingSubType() {
		return listing_sub_type;
	}

	public void setListingSubType(String listing_sub_type) {
		this.listing_sub_type = listing_sub_type;
	}

	public String getPropertyId() {
		return property_id;
	}

	public void setPropertyId(String property_id) {
		this.property_id = property_id;
	}

	public String getPropertyType() {
		return property_type;
	}

	public void setPropertyType(String property_type) {
		this.property_type = property_type;
	}

	public void setPropertyTypeCode(String[] property_type_code) {
		this.property_type_code = property_type_code;
	}

	protected void setHdbType(String[] hdb_type) {
		this.hdb_type = hdb_type;
	}

	public String getAgentId() {
		return agent_id;
	}

	public void setAgentId(String agent_id) {
		this.agent_id = agent_id;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public Long getMinPrice() {
		return minprice;
	}

	public void setMinPrice(Long minprice) {
		this.minprice = minprice;
	}

	public Long getMaxPrice() {
		return maxprice;
	}

	public void setMaxPrice(Long maxprice) {
		this.maxprice = maxprice;
	}

	/**
	 * @return the minPricePerArea
	 */
	public Long getMinPricePerArea() {
		return minPricePerArea;
	}

	/**
	 * @param minPricePerArea the minPricePerArea to set
	 */
	public void setMinPricePerArea(Long minPricePerArea) {
		this.minPricePerArea = minPricePerArea;
	}

	/**
	 * @return the maxPricePerArea
	 */
	public Long getMaxPricePerArea() {
		return maxPricePerArea;
	}

	/**
	 * @param maxPricePerArea the maxPricePerArea to set
	 */
	public void setMaxPricePerArea(Long maxPricePerArea) {
		this.maxPricePerArea = maxPricePerArea;
	}

	public Integer getMinBed() {
		return minbed;
	}

	public void setMinBed(Integer minbed) {
		// A minimum of 0 pins both bounds to 0. Any other value, including null, sets the minimum
		// and clears maxbed. For example, setMaxBed(3) followed by setMinBed(2) leaves maxbed
		// null, so setMaxBed must come after setMinBed.
		if (minbed != null && minbed== 0) {
			this.minbed = 0;
			this.maxbed = 0;
		} else {
			this.minbed = minbed;
			this.maxbed = null;
		}
	}

	public Integer getMaxBed() {
		return maxbed;
	}

	public void setMaxBed(Integer maxbed) {
		this.maxbed = maxbed;
	}

	public Integer getMinBathrooms() {
		return minbath;
	}

	public void setMinBathrooms(Integer minbath) {
		this.minbath = minbath;
	}

	public Long getMinSize() {
		return minsize;
	}

	public void setMinSize(Long minsize) {
		this.minsize = minsize;
	}

	public Long getMaxSize() {
		return maxsize;
	}

	public void setMaxSize(Long maxsize) {
		this.maxsize = maxsize;
	}

	public Long getMinSizeLand() {
		return minsize_land;
	}

	public void setMinSizeLand(Long minsize_land) {
		this.minsize_land = minsize_land;
	}

	public Long getMaxSizeLand() {
		return maxsize_land;
	}

	public void setMaxSizeLand(Long maxsize_land) {
		this.maxsize_land = maxsize_land;
	}

	public String getMinTop() {
		return mintop;
	}

	public void setMinTop(String top) {
		this.mintop = top;
	}

	public String getMaxTop() {
		return maxtop;
	}

	public void setMaxTop(String top) {
		this.maxtop = top;
	}

	public String[] getFurnishing() {
		return furnishing;
	}

	public void setFurnishing(String[] furnishing_values) {
		this.furnishing = furnishing_values;
	}

	public String[] getLeaseTerm() {
		return lease_term;
	}

	public void setLeaseTerm(String[] lease_term) {
		this.lease_term = lease_term;
	}

	protected void setTenure(String[] tenure) {
		this.tenure = tenure;
	}

	public String getFreeText() {
		return freetext;
	}

	public void setFreeText(String freetext) {
		this.freetext = freetext;
	}

	public void setIncludeFeaturedListings(boolean include) {
		this.include_featured = include;
	}

	public boolean isForSale() {
		// False when the listing type is null or is anything other than "sale" in some letter
		// case.
		return LISTING_TYPE_SALE.equalsIgnoreCase(getListingType());
	}

	public List<String> getBeds() {
		return beds;
	}

	public void setBeds(final List<String> beds) {
		// An empty list is stored as null, so getBeds never returns an empty list. A non-empty
		// list is kept by reference.
		if (beds != null && beds.isEmpty()) {
			this.beds = null;
		} else {
			this.beds = beds;
		}
	}

	public List<String> getBaths() {
		return baths;
	}

	public void setBaths(final List<String> baths) {
		// Same rule as setBeds: an empty list becomes null and a non-empty list is kept as passed.
		if (baths != null && baths.isEmpty()) {
			this.baths = null;
		} else {
			this.baths = baths;
		}
	}

	public String getMarket() {
		return market;
	}

	public Double getCenterLatitude() {
		return center_lat;
	}

	public Double getCenterLongitude() {
		return center_long;
	}
}
