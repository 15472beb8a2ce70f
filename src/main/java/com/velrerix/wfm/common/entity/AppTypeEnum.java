package com.velrerix.wfm.common.entity;

/**
 * Each constant carries its meaning in the comment above it.
 */
public enum AppTypeEnum {
    // Mobile App
    MA,
    // Desktop App (Optional)
    DA,
    // Taxi Customer Service
    TS,
    // Desktop TAximum App (DTA)
    DTA,
    // Desktop TAximum App as a Presenter (DTP)
    DTP,
}
