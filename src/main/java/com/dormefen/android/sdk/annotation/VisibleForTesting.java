package com.dormefen.android.sdk.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>Annotates an element (a type, method or field) to be more visible than otherwise necessary.
 * This annotation is typically used when a method with protected (or more often package-private)
 * access is exposed for tests.
 */
@Retention(RetentionPolicy.CLASS)
public @interface VisibleForTesting {}
