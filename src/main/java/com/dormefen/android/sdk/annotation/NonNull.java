package com.dormefen.android.sdk.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Denotes that a parameter, field or method return value can never be null.
 */
@Retention(RetentionPolicy.CLASS)
public @interface NonNull {}
