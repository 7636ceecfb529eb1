/*
 * Holds the property-unit part of a listing, copying the twenty-seven unit* values of a
 * ListingBuilder one to one. Several builder methods set groups of these fields. withUnitFloor
 * fills floorLevelCode and floorPosition, and withUnitElectricty fills electricitySupply and
 * electricityPhase. withUnitParking, withUnitLift, withUnitCentralAircon, withUnitSeller and
 * withUnitQuota fill their own groups, so one call can reset more than one key.
 */
package com.dormefen.android.sdk.listing;

class PropertyUnitImpl {

    final String furnishingCode;

    final String description;

    final String hdbTypeCode;

    /**
     * The JSON key floorplanId uses a lower-case p, while the builder field is unitFloorPlanId.
     */
    final Integer floorplanId;

    final String floorLevelCode;

    final Integer floorPosition;

    final Integer telephoneLines;

    /**
     * An Integer rather than a boolean, so the value sent is whatever number withUnitCornerUnit
     * received, or null.
     */
    final Integer cornerUnit;

    final String facingCode;

    final String occupancyCode;

    /**
     * The builder names unitESupply and unitEPhase become electricitySupply and electricityPhase
     * here, which are the keys sent.
     */
    final Integer electricitySupply;

    final Integer electricityPhase;

    final Float ceilingHeight;

    final Float floorLoading;

    final Integer parkingSpaces;

    /**
     * The fees are a String while the number of spaces is an Integer; both come from one
     * withUnitParking call.
     */
    final String parkingFees;

    final String maintenanceFee;

    final Integer liftCargo;

    final Integer liftPassenger;

    final Float liftCapacity;

    /**
     * centralAircon and centralAirconHours take the builder's unitCentralAC and
     * unitCentralACHours, both passed as Strings to withUnitCentralAircon.
     */
    final String centralAircon;

    final String centralAirconHours;

    final String ownerTypeCode;

    final String sellerEthnic;

    final String sellerResidency;

    final Integer quotaEthnic;

    final Integer quotaSpr;

    // Empty constructor for Gson
    PropertyUnitImpl() {
        this.furnishingCode = null;
        this.description = null;
        this.hdbTypeCode = null;
        this.floorplanId = null;
        this.floorLevelCode = null;
        this.floorPosition = null;
        this.telephoneLines = null;
        this.cornerUnit = null;
        this.facingCode = null;
        this.occupancyCode = null;
        this.electricitySupply = null;
        this.electricityPhase = null;
        this.ceilingHeight = null;
        this.floorLoading = null;
        this.parkingSpaces = null;
        this.parkingFees = null;
        this.maintenanceFee = null;
        this.liftCargo = null;
        this.liftPassenger = null;
        this.liftCapacity = null;
        this.centralAircon = null;
        this.centralAirconHours = null;
        this.ownerTypeCode = null;
        this.sellerEthnic = null;
        this.sellerResidency = null;
        this.quotaEthnic = null;
        this.quotaSpr = null;
    }

    /**
     * No value is checked or defaulted; a unit field that was never set stays null and is emitted
     * as null.
     */
    PropertyUnitImpl(ListingBuilder builder) {
        this.furnishingCode = builder.unitFurnishingCode;
        this.description = builder.unitDescription;
        this.hdbTypeCode = builder.unitHdbTypeCode;
        this.floorplanId = builder.unitFloorPlanId;
        this.floorLevelCode = builder.unitFloorLevelCode;
        this.floorPosition = builder.unitFloorPosition;
        this.telephoneLines = builder.unitTelephoneLines;
        this.cornerUnit = builder.unitCornerUnit;
        this.facingCode = builder.unitFacingCode;
        this.occupancyCode = builder.unitOccupancyCode;
        this.electricitySupply = builder.unitESupply;
        this.electricityPhase = builder.unitEPhase;
        this.ceilingHeight = builder.unitCeilingHeight;
        this.floorLoading = builder.unitFloorLoading;
        this.parkingSpaces = builder.unitParkingSpaces;
        this.parkingFees = builder.unitParkingFees;
        this.maintenanceFee = builder.unitMaintenanceFee;
        this.liftCargo = builder.unitLiftCargo;
        this.liftPassenger = builder.unitLiftPassenger;
        this.liftCapacity = builder.unitLiftCapacity;
        this.centralAircon = builder.unitCentralAC;
        this.centralAirconHours = builder.unitCentralACHours;
        this.ownerTypeCode = builder.unitOwnerTypeCode;
        this.sellerEthnic = builder.unitSellerEthnic;
        this.sellerResidency = builder.unitSellerResidency;
        this.quotaEthnic = builder.unitQuotaEthnic;
        this.quotaSpr = builder.unitQuotaSpr;
    }

}
